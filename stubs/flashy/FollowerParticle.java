// Stand-in for one of the host game's entity kinds the entity registry lists under the name FollowerParticle; nothing beyond the entity.
package flashy;

public class FollowerParticle extends Entity {
	public FollowerParticle(World world) {
		super(world);
	}
}

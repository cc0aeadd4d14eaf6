// Stand-in for one of the host game's entity kinds the entity registry lists under the name BurstParticle; nothing beyond the entity.
package flashy;

public class BurstParticle extends Entity {
	public BurstParticle(World world) {
		super(world);
	}
}

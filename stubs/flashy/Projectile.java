// Stand-in for the host game's arrow entity: its shooter and shake ticks; no flight physics.
package flashy;

public class Projectile extends Entity {
	public int arrowShake;
	public Entity owner;

	public Projectile(World world) {
		super(world);
	}
}

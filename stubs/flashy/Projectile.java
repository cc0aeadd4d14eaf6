// Stand-in for the host game's arrow entity: its shooter and shake ticks; no flight physics.
package flashy;

public class Projectile extends Entity {
	public int arrowShake;
	public Entity owner;

	public Projectile(World world) {
		super(world);
	}

	// An arrow placed at a point with a yaw and no world (ParticleBurstLayer draws such arrows stuck in an entity).
	public Projectile(double x, double y, double z, float yaw) {
		super(null);
		this.setLocationAndAngles(x, y, z, yaw, 0.0F);
	}
}

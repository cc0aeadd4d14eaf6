// Stand-in for the host game's arrow entity: shooter, shake ticks; no flight physics.
package flashy;

public class Projectile extends Entity {
	public int arrowShake;
	public double motionX;
	public double motionY;
	public double motionZ;
	public Entity owner;
	public float prevRotationPitch;
	public float prevRotationYaw;
	public float rotationPitch;
	public float rotationYaw;

	public Projectile(Flags world) {
		super(world);
	}

	public boolean isBurning() {
		return false;
	}
}

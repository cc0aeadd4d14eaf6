// Stand-in for the host game's large fireball entity: its explosion power.
package flashy;

public class Fireball extends AbstractEntity {
	public Fireball(World world) {
		super(world);
	}
	public Fireball(World world, Entity2 shooter, double accelX, double accelY, double accelZ) {
		super(world, shooter, accelX, accelY, accelZ);
	}

	public int explosionPower = 1;

	@Override
	protected void onImpact(HitResult result) {
	}
}

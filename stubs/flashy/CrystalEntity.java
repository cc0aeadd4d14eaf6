// Stand-in for the host game's small fireball entity.
package flashy;

public class CrystalEntity extends AbstractEntity {
	public CrystalEntity(World world) {
		super(world);
	}
	public CrystalEntity(World world, Entity2 shooter, double accelX, double accelY, double accelZ) {
		super(world, shooter, accelX, accelY, accelZ);
	}
	public CrystalEntity(World world, double x, double y, double z, double accelX, double accelY, double accelZ) {
		super(world, x, y, z, accelX, accelY, accelZ);
	}

	@Override
	protected void onImpact(HitResult result) {
	}
}

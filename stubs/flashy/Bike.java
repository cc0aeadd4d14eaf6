// Stand-in for the host game's hopper minecart: a minecart of kind HOPPER; nothing beyond the kind.
package flashy;

public class Bike extends Vehicle {
	public Bike(World world) {
		super(world);
	}

	public Bike(World world, double x, double y, double z) {
		super(world, x, y, z);
	}

	@Override
	public DriveState getDriveState() {
		return DriveState.HOPPER;
	}
}

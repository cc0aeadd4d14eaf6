// Stand-in for the host game's rideable minecart: a minecart of kind RIDEABLE; nothing beyond the kind.
package flashy;

public class Truck extends Vehicle {
	public Truck(World world) {
		super(world);
	}

	public Truck(World world, double x, double y, double z) {
		super(world, x, y, z);
	}

	@Override
	public DriveState getDriveState() {
		return DriveState.RIDEABLE;
	}
}

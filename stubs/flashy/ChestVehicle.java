// Stand-in for the host game's chest minecart: a minecart of kind CHEST; nothing beyond the kind.
package flashy;

public class ChestVehicle extends Vehicle {
	public ChestVehicle(World world) {
		super(world);
	}

	public ChestVehicle(World world, double x, double y, double z) {
		super(world, x, y, z);
	}

	@Override
	public DriveState getDriveState() {
		return DriveState.CHEST;
	}
}

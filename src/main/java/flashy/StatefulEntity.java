/*
 * Builds a vehicle entity that carries spawner logic, with the spawner block as its default block.
 * Each updateVehicle runs the superclass update and then one spawner update. The spawner state is
 * saved to and loaded from the entity's NBT after the superclass data. Spawner events go out as
 * entity status bytes through the world, and status bytes received in handleStatus are passed back
 * to the spawner logic.
 */
package flashy;

public class StatefulEntity extends Vehicle {

	public StatefulEntity(World world) {
		super(world);
	}

	@Override
	protected void readNbt(CompoundTag entityNbt) {
		super.readNbt(entityNbt);
		this.listener.readFromNBT(entityNbt);
	}

	/**
	 * Ties the spawner to this entity: it spawns at the entity's position and uses the entity's
	 * world.
	 */
	private final SpawnerLogic listener = new SpawnerLogic() {
		@Override
		public Vector32 getSpawnPos() {
			return new Vector32(StatefulEntity.this);
		}

		@Override
		public void broadcastEvent(int event) {
			// The int event is cast to byte, so only its low 8 bits are broadcast.
			StatefulEntity.this.world.broadcastEntityStatus(StatefulEntity.this, (byte) event);
		}
		
		@Override
		public World getWorld() {
			return StatefulEntity.this.world;
		}
	};

	public StatefulEntity(World world, double x, double y, double z) {
		super(world, x, y, z);
	}

	@Override
	public BindingState getDefaultBlock() {
		return Blocks.spawner.getDefaultState();
	}

	@Override
	public DriveState getDriveState() {
		return DriveState.SPAWNER;
	}

	@Override
	public void updateVehicle() {
		super.updateVehicle();
		this.listener.updateSpawner();
	}

	@Override
	protected void writeNbt(CompoundTag entityNbt) {
		super.writeNbt(entityNbt);
		this.listener.writeToNBT(entityNbt);
	}

	public SpawnerLogic getListener() {
		return listener;
	}

	@Override
	public void handleStatus(byte status) {
		// All status bytes go to the spawner logic; none are passed to the superclass.
		listener.triggerEvent(status);
	}
}

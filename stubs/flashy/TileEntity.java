// Stand-in for the host game's block entity base class: world, position, block type and metadata, NBT position storage and the hooks its subclasses override.
package flashy;

public class TileEntity {
	public World world;
	public Vector32 pos = new Vector32(0, 0, 0);
	public Vector32 position = this.pos;
	protected Block blockType;
	protected int blockMetadata = -1;
	private boolean invalid;

	public World getWorld() {
		return this.world;
	}

	/** The world, under the name the hopper interface (Transformable) gives it. */
	public World getTransform() {
		return this.getWorld();
	}

	public void setWorld(World world) {
		this.world = world;
	}

	public boolean hasWorld() {
		return this.world != null;
	}

	public Vector32 getPos() {
		return this.pos;
	}

	public Vector32 getPosition() {
		return this.pos;
	}

	public void setPos(Vector32 pos) {
		this.pos = pos;
		this.position = pos;
	}

	public Block getBlockType() {
		return this.blockType;
	}

	public void setBlockType(Block blockType) {
		this.blockType = blockType;
	}

	/** (E) render order hook (ValueTween overrides it). */
	public int getRenderOrder() {
		return 0;
	}

	public int getBlockMetadata() {
		return this.blockMetadata;
	}

	public int getMeta() {
		return this.blockMetadata;
	}

	public void setBlockMetadata(int blockMetadata) {
		this.blockMetadata = blockMetadata;
	}

	public void updateContainingBlockInfo() {
		this.blockType = null;
		this.blockMetadata = -1;
	}

	public void markDirty() {
	}

	public boolean isInvalid() {
		return this.invalid;
	}

	public void invalidate() {
		this.invalid = true;
	}

	public void validate() {
		this.invalid = false;
	}

	public void onChunkLoad() {
	}

	public double distanceSqTo(double x, double y, double z) {
		double dx = this.pos.getX() + 0.5 - x;
		double dy = this.pos.getY() + 0.5 - y;
		double dz = this.pos.getZ() + 0.5 - z;
		return dx * dx + dy * dy + dz * dz;
	}

	/** The stand-in sets no render distance of its own. */
	public double getRenderDistanceSq() {
		return Double.POSITIVE_INFINITY;
	}

	public void readFromNBT(CompoundTag tag) {
		this.setPos(new Vector32(tag.getInteger("x"), tag.getInteger("y"), tag.getInteger("z")));
	}

	public void writeToNBT(CompoundTag tag) {
		tag.setInteger("x", this.pos.getX());
		tag.setInteger("y", this.pos.getY());
		tag.setInteger("z", this.pos.getZ());
	}

	public void readNbt(CompoundTag tag) {
		this.readFromNBT(tag);
	}

	public void writeNbt(CompoundTag tag) {
		this.writeToNBT(tag);
	}

	public void readFromNbt(CompoundTag tag) {
		this.readFromNBT(tag);
	}

	public void writeToNbt(CompoundTag tag) {
		this.writeToNBT(tag);
	}

	public void readState(CompoundTag tag) {
		this.readFromNBT(tag);
	}

	public void writeState(CompoundTag tag) {
		this.writeToNBT(tag);
	}

	public void readTag(CompoundTag tag) {
		this.readFromNBT(tag);
	}

	public void eWrite(CompoundTag tag) {
		this.writeToNBT(tag);
	}

	public Message getUpdatePacket() {
		return null;
	}

	public Message createUpdatePacket() {
		return this.getUpdatePacket();
	}

	public Message createTag() {
		return this.getUpdatePacket();
	}

	public boolean receiveClientEvent(int id, int value) {
		return false;
	}

	public boolean handleEvent(int id, int value) {
		return this.receiveClientEvent(id, value);
	}

	public boolean onEvent(int id, int value) {
		return this.receiveClientEvent(id, value);
	}

	public void addCrashInfo(CrashCategory category) {
	}

	public boolean isRestricted() {
		return false;
	}


	/** Hook: clears cached state (the chest tile recounts its viewers). */
	public void resetState() {
	}

	public void writeSlots(CompoundTag tag) {
	}

	public void readSlots(CompoundTag tag) {
	}
}

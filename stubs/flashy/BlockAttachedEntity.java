// Stand-in for the host game's hanging entity base (paintings, item frames, leash knots): the block it hangs on and the side it faces.
package flashy;

public abstract class BlockAttachedEntity extends Entity {
	protected Vector32 hangingPosition;
	public Direction2 facing;
	public Direction2 direction;

	public BlockAttachedEntity(World world) {
		super(world);
	}

	public BlockAttachedEntity(World world, Vector32 hangingPosition) {
		this(world);
		this.hangingPosition = hangingPosition;
	}

	public Vector32 getHangingPosition() {
		return this.hangingPosition;
	}

	public Vector32 getVector() {
		return getHangingPosition();
	}

	public void setFacing(Direction2 facing) {
		this.facing = facing;
		this.direction = facing;
	}

	public void onDataChanged(Direction2 facing) {
		this.setFacing(facing);
	}

	public boolean canSurvive() {
		return this.hangingPosition != null;
	}

	public boolean isPlacementValid() {
		return this.canSurvive();
	}

	public int getWidth() {
		return this.getSizeX();
	}

	public int getHeight() {
		return this.getSizeY();
	}

	public int getSizeX() {
		return 0;
	}

	public int getSizeY() {
		return 0;
	}

	public float getYOffset() {
		return 0.0F;
	}

	public boolean isInRangeToRender(double distanceSq) {
		return false;
	}

	public boolean canBeAttackedBy(CompoundTag tag) {
		return false;
	}

	public void onCollideWith(Entity entity) {
	}

	public void onUpdate(Entity breaker) {
	}

	public void addInfo(CompoundTag tag) {
	}

	public void loadFromTag(CompoundTag tag) {
	}

	public void setPositionAndRotation(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
		this.setPositionAndRotation(x, y, z, yaw, pitch);
	}


	/**
	 * The painting kinds. The project names only DEFAULT and gives no sizes or texture offsets (they stay 0);
	 * the title and name are the constant's name.
	 */
	public enum Variant {
		DEFAULT;

		public static final int MAX_NAME_LENGTH = 7;

		public final String title = this.name();
		public final String name = this.name();
		public int sizeX;
		public int sizeY;
		public int width;
		public int height;
		public int offsetU;
		public int offsetV;
	}
}

// Stand-in for the host game's liquid block base: its level property (0 = a source; unset, as no block in the project
// registers it) and the helpers the flowing liquid calls. Mixing with another liquid and its effects are not simulated.
package flashy;

public abstract class RedstoneWireBlock2 extends Block {
	public static Property2 POWER;

	protected RedstoneWireBlock2(BlockState2 material) {
		super(material);
	}

	/** The level of the liquid at the position, or -1 where the block there is not of this liquid's material. */
	protected int getPowerAt(BlockAccess access, Vector32 pos) {
		BindingState state = access.getBlockState(pos);
		return state.getType().getMaterial() == this.material ? ((Integer) state.getValue(POWER)).intValue() : -1;
	}

	/** Mixes the liquid with a neighbouring other liquid; the stand-in mixes nothing, so it answers false. */
	public boolean updateSignal(World world, Vector32 pos, BindingState state) {
		return false;
	}

	/** Another name of tickRate. */
	public int getTickDelay(World world) {
		return this.tickRate(world);
	}

	/** The sound and smoke of two liquids mixing: nothing in the stand-in. */
	protected void playMixEffects(World world, Vector32 pos) {
	}

	/** (render) The part of the block above the liquid's surface at a level, in ninths: a source (0) leaves 1/9 (CameraView
	 * takes 1/9 off for its surface), each level one ninth more; a falling liquid (8 and up) fills the block (SmokeParticle). */
	public static float getColorFraction(int level) {
		return (level >= 8 ? 0 : level + 1) / 9.0F;
	}

	/** (render) Another name of getColorFraction (CustomBlockRenderer's corner heights). */
	public static float getHeightFraction(int level) {
		return getColorFraction(level);
	}

	/** (render) The angle the liquid flows at, for its flowing texture (CustomBlockRenderer); the stand-in simulates no
	 * flow, so it answers below the renderer's -999 mark for a still liquid. */
	public static double getAngle(BlockAccess access, Vector32 pos, BlockState2 material) {
		return -1000.0D;
	}

	/** (render) CustomBlockRenderer fits the bounds before drawing (= setBlockBoundsBasedOnState). */
	public void updateState(BlockAccess access, Vector32 pos) {
		this.setBlockBoundsBasedOnState(access, pos);
	}

	/** (render) Whether the liquid's face toward side is drawn (CustomBlockRenderer) = shouldRenderSide. */
	public boolean isSignalSource(BlockAccess access, Vector32 pos, Direction2 side) {
		return this.shouldRenderSide(access, pos, side);
	}

	/** (render) The packed light the liquid is drawn with at pos (CustomBlockRenderer) = getLightmapCoords. */
	public int getMaxPower(BlockAccess access, Vector32 pos) {
		return this.getLightmapCoords(access, pos);
	}

	/** (render) Whether the top surface is also drawn from below at pos (CustomBlockRenderer); the stand-in draws no
	 * such inner face. */
	public boolean isConnectedToPower(BlockAccess access, Vector32 pos) {
		return false;
	}

	/** The still block of the liquid of the given material. */
	protected Block getDropItem(BlockState2 material) {
		return material == BlockState2.STATE_8 ? Blocks.lava : Blocks.water;
	}
}

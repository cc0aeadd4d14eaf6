// Stand-in for the host game's hopper block: the facing and the enabled flag that its block entity (ItemStorage) reads from the block's metadata, in the bits the dispenser (PoweredBlock) uses for facing and power.
package flashy;

public class HopperBlock {
	private HopperBlock() {
	}

	public static Direction2 getFacing(int meta) {
		return Direction2.fromIndex(meta & 7);
	}

	/** Enabled while the power bit is unset. */
	public static boolean isSupportBlockAt(int meta) {
		return (meta & 8) == 0;
	}
}

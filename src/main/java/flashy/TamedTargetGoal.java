package flashy;

import java.lang.invoke.MethodHandles;

public class TamedTargetGoal extends MoveToBlockGoal {
	private final AnimalEntity tameable;
	private static final long lookupKey = KeyDeriver
			.combine(0x85c3faa2d98678e4L ^ 0x980319e8ed5063efL, 0x15ddfc10d782eb03L ^ 0xec959a8a1c67a3ccL, MethodHandles.lookup().lookupClass())
			.findNext(0x8f609ef59c7ad0bfL ^ 0x8f60335d15eab556L);
	public static boolean assertionsDisabled;

	public TamedTargetGoal(AnimalEntity c, double d) {
		super(c, d, (int) ((long) 442368364 ^ 442368356));
		this.tameable = c;
	}

	/**
	 * Leaving the goal always stands the animal up.
	 */
	@Override
	public void resetTask() {
		super.resetTask();
		this.tameable.setSitting((int) ((long) -1582429202 ^ -1582429202) != 0);
	}

	/**
	 * Only a tamed animal that is not already sitting searches, and only if the base search
	 * succeeds.
	 */
	@Override
	public boolean shouldExecute() {
		long seed = lookupKey ^ (0x9526cedffa708130L ^ 0x9526df513bc49425L);
		
		if (this.tameable.isTamed()) {
			if (this.tameable.isSitting()) {
				return (int) ((long) 1118917421 ^ 1118917421) != 0;
			}

			if (assertionsDisabled) {
				throw null;
			}

			if (!super.shouldExecute()) {
				return (int) ((long) 1118917421 ^ 1118917421) != 0;
			} else {
				if (assertionsDisabled) {
					throw null;
				}
				return (int) ((long) 735415141 ^ 735415140) != 0;
			}
		} else {
			return (int) ((long) 1118917421 ^ 1118917421) != 0;
		}
	}

	@Override
	protected boolean isValidTarget(World world, Vector32 pos) {
		long seed = lookupKey ^ (0x8d16a1d0f62d670eL ^ 0x8d16954175271328L);
		boolean bypass = Flags.isAltFlow();
		Vector32 above = pos.up();

		if (!bypass && !world.isAirBlock(above)) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int) ((long) 447535487 ^ 447535487) != 0;
		}

		// the alternate flow reads the block above the position
		BindingState state = world.getBlockState(bypass ? above : pos);
		Block block = state.getType();

		if (bypass) {
			// Only a chest whose PART is not HEAD qualifies here.
			return !(block != Blocks.chest || state.getValue(HalfBlock.MODE) == BlockMode.HEAD);
		}

		if (!(block != Blocks.chest)) {
			if (assertionsDisabled) {
				throw null;
			}

			TileEntity te = world.getTileEntity(pos);

			return !(!(te instanceof SignalNode) || ((SignalNode) te).ticksLeft >= (int) ((long) -1663966122 ^ -1663966121)) ? (int) ((long) 455090888 ^ 455090889) != 0
					: (int) ((long) 1919688008 ^ 1919688008) != 0;
		} else if (!(block != Blocks.litFurnace)) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int) ((long) -1744653945 ^ -1744653946) != 0;
		} else {
			return !(block != Blocks.bed || state.getValue(HalfBlock.MODE) == BlockMode.HEAD) ? (int) ((long) 314458857 ^ 314458856) != 0
					: (int) ((long) 1919688008 ^ 1919688008) != 0;
		}
	}

	@Override
	public void startExecuting() {
		super.startExecuting();
		this.tameable.getTracker().setSitRequested((int) ((long) -1433460020 ^ -1433460020) != 0);
	}

	@Override
	public void updateTask() {
		long seed = lookupKey ^ (0xd35a1f4ff0e2e01aL ^ 0xd35a74fdc25bae4fL);
		super.updateTask();
		// The sit request is cleared on start and again on every update.
		this.tameable.getTracker().setSitRequested((int) ((long) -1040838925 ^ -1040838925) != 0);

		// While still moving the animal is kept standing. Once finished it sits, and setSitting is
		// called only if it is not already sitting.
		if (!(this.isFinished())) {
			this.tameable.setSitting((int) ((long) -608221337 ^ -608221337) != 0);

			if (assertionsDisabled) {
				throw null;
			}

		} else if (!(this.tameable.isSitting())) {
			this.tameable.setSitting((int) ((long) -2089089836 ^ -2089089835) != 0);

			if (assertionsDisabled) {
				throw null;
			}
		}
	}
}

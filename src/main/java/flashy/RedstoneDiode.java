/*
 * Base for two-state redstone diodes in which each instance is either the powered or the unpowered
 * variant. Subclasses supply the delay and the two replacement states. Neighbour changes go to
 * updateState, which schedules a block tick. scheduledTick then compares the variant with
 * shouldBePowered, reads input from the block in the FACING direction, and swaps the block state.
 * A powered variant emits getDefaultSignal on the FACING side only. The block stays only while the
 * block below it is powered; otherwise it drops itself and notifies every neighbour.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public abstract class RedstoneDiode extends BlockBase {
	private static final long key = Decoder
			.create(0x916828005f12d74dL,
					0xeaf2138a6c4d6fdfL,
					MethodHandles.lookup().lookupClass())
			.findNext(0x4bfa673ee4b5L);
	public static boolean assertionsDisabled;
	/**
	 * Fixed per instance, so a change of power happens by replacing the block state rather than by
	 * changing this field.
	 */
	protected final boolean powered;

	protected abstract BindingState getPowerState(BindingState state);

	/**
	 * When a subclass returns true, scheduledTick does nothing, and so does updateState while
	 * initializing.
	 */
	public boolean isLocked(BlockAccess world, Vector32 pos,
			BindingState state) {
		return false;
	}

	protected int getDelayTicks(BindingState state) {
		return this.getDelay(state);
	}

	@Override
	public int getSignal(BlockAccess blockAccess, Vector32 pos,
			BindingState blockState, Direction2 side) {
		return this.getInputSignal(blockAccess, pos, blockState, side);
	}

	protected boolean shouldBePowered(World world, Vector32 pos,
			BindingState state) {
		long localKey = key ^ 0x4630d3cfb9a5L;
		try {
			if (this.getInputLevel(world, pos, state) > 0) {
				return true;
			}
		} catch (FlashyException e) {
			throw wrapException(e);
		}
		return false;
	}

	@Override
	public boolean isOpaque() {
		return false;
	}

	/**
	 * Matches both variants of this diode: the block types reached from the default state through
	 * getOutputState and through getPowerState.
	 */
	public boolean isDiodeBlock(Block block) {
		long localKey = key ^ 0x3e888dfea207L;
		if (block == this.getOutputState(this.getDefaultState()).getType()) {
			return true;
		}
		if (block == this.getPowerState(this.getDefaultState()).getType()) {
			return true;
		}
		if (assertionsDisabled) {
			throw null;
		}
		return false;
	}

	/**
	 * An unpowered instance returns 0 on every side. A powered one facing north returns 15 by
	 * default when asked for north, and 0 for any other side.
	 */
	@Override
	public int getInputSignal(BlockAccess blockAccess, Vector32 pos,
			BindingState blockState, Direction2 side) {
		long localKey = key ^ 0x1a1c8ce1db2aL;
		if (!this.isEnabled(blockState)) {
			if (assertionsDisabled) {
				throw null;
			}
			return 0;
		}
		if (blockState.getValue(FACING) == side) {
			int signal = this.getDefaultSignal(blockAccess, pos, blockState);
			if (assertionsDisabled) {
				throw null;
			}
			return signal;
		}
		return 0;
	}

	/**
	 * Needs a powered block directly below, then the superclass check as well.
	 */
	@Override
	public boolean canSurvive(World world, Vector32 pos) {
		long localKey = key ^ 0xa1dc3cf2399L;
		if (World.isBlockPowered(world, pos.down())) {
			boolean result = super.canSurvive(world, pos);
			if (assertionsDisabled) {
				throw null;
			}
			return result;
		}
		return false;
	}

	private static FlashyException wrapException(FlashyException x) {
		return x;
	}

	@Override
	public void updateTick(World world, Vector32 pos, BindingState state,
			Random rand) {
	}

	/**
	 * Non-connectable blocks give 0. Redstone wire gives its own power property. Any other
	 * connectable block is asked through world.getPowerAt for the given side.
	 */
	protected int getInputPower(BlockAccess world, Vector32 pos,
			Direction2 side) {
		long localKey = key ^ 0xdbf7bb8a73dL;
		BindingState state = world.getBlockState(pos);
		Block block = state.getType();
		if (!this.isConnectable(block)) {
			return 0;
		}
		if (block != Blocks.REDSTONE_WIRE) {
			int power = world.getPowerAt(pos, side);
			if (assertionsDisabled) {
				throw null;
			}
			return power;
		}
		if (assertionsDisabled) {
			throw null;
		}
		int power = (Integer) state.getValue(RedstoneWire2.power);
		if (assertionsDisabled) {
			throw null;
		}
		return power;
	}

	/**
	 * If the block below is no longer powered, the diode drops as an item, becomes air and tells
	 * each neighbour in Direction2.values() so they can react to its removal.
	 */
	@Override
	public void neighborChanged(World world, Vector32 pos, BindingState state,
			Block block) {
		long localKey = key ^ 0x4d21961cd412L;
		if (this.isInputPowered(world, pos)) {
			this.updateState(world, pos, state);
			if (assertionsDisabled) {
				throw null;
			}
		} else {
			this.dropBlockAsItem(world, pos, state, 0);
			world.setBlockToAir(pos);
			Direction2[] sides;
			int length = (sides = Direction2.values()).length;
			int index = 0;
			if (assertionsDisabled) {
				throw null;
			}

			while (index < length) {
				world.notifyBlock(pos.stepBy(sides[index]), this);
				++index;
			}
		}
	}

	protected boolean isEnabled(BindingState state) {
		return this.powered;
	}

	@Override
	public BindingState getStateForPlacement(World world, Vector32 pos,
			Direction2 side, float hitX, float hitY, float hitZ, int meta,
			Entity2 placer) {
		return this.getDefaultState().withValue(FACING,
				placer.getHorizontalFacing().getOpposite());
	}

	/**
	 * Reads the two side inputs, left through rotateYCCW and right through rotateY, and keeps the
	 * stronger one.
	 */
	protected int getMaxInputPower(BlockAccess world, Vector32 pos,
			BindingState state) {
		Direction2 facing = (Direction2) state.getValue(FACING);
		Direction2 left = facing.rotateYCCW();
		Direction2 right = facing.rotateY();
		return Math.max(
				this.getInputPower(world, pos.stepBy(left), left),
				this.getInputPower(world, pos.stepBy(right), right));
	}

	/**
	 * A powered variant with no input switches to getPowerState, and with input it stays as it is.
	 * An unpowered variant always switches to getOutputState. If its input has already gone, it
	 * also schedules a tick for the new block type after getDelayTicks, so it can switch back.
	 */
	@Override
	public void scheduledTick(World world, Vector32 pos, BindingState state,
			Random rand) {
		long localKey = key ^ 0x6bfd13c93a66L;
		if (this.isLocked((BlockAccess) world, pos, state)) {
			return;
		}
		boolean shouldPower = this.shouldBePowered(world, pos, state);
		if (this.powered && !shouldPower) {
			if (assertionsDisabled) {
				throw null;
			}
			world.setBlockState(pos, this.getPowerState(state), 2);
			if (assertionsDisabled) {
				throw null;
			}
			return;
		}
		if (this.powered) {
			return;
		}
		world.setBlockState(pos, this.getOutputState(state), 2);
		if (shouldPower) {
			return;
		}
		if (assertionsDisabled) {
			throw null;
		}
		world.updateBlockTick(pos, this.getOutputState(state).getType(),
				this.getDelayTicks(state), -1);
		if (assertionsDisabled) {
			throw null;
		}
	}

	/**
	 * A powered variant announces itself to every neighbour before the superclass handling runs.
	 */
	@Override
	public void onBlockAdded(World world, Vector32 pos, BindingState state) {
		long localKey = key ^ 0x55b4d638de3eL;
		if (this.powered) {
			Direction2[] sides;
			int length = (sides = Direction2.values()).length;
			int index = 0;
			if (assertionsDisabled) {
				throw null;
			}

			while (index < length) {
				world.notifyBlock(pos.stepBy(sides[index]), this);
				++index;
			}
		}

		super.onBlockAdded(world, pos, state);
	}

	/**
	 * Recognises both variants of the repeater and of the comparator.
	 */
	public static boolean isDiode(Block block) {
		long localKey = key ^ 0x389c1ba07635L;
		if (Blocks.REPEATER.isDiodeBlock(block)) {
			return true;
		}
		if (Blocks.COMPARATOR.isDiodeBlock(block)) {
			return true;
		}
		if (assertionsDisabled) {
			throw null;
		}
		return false;
	}

	protected RedstoneDiode(boolean powered) {
		super(BlockState2.STATE_25);
		this.powered = powered;
		// The block is a full-width slab one eighth of a block high.
		this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.125F, 1.0F);
	}

	@Override
	public boolean hasTileEntity() {
		return false;
	}

	@Override
	public RenderType getPushReaction() {
		return RenderType.BLOCK;
	}

	/**
	 * Looks at the block opposite FACING. The result is true only if that block is a diode whose
	 * own FACING differs from that direction. For example, if this diode faces north, it checks
	 * the block to the south, which counts only if it is a diode that does not face south.
	 */
	public boolean isFacingDiode(World world, Vector32 pos,
			BindingState state) {
		long localKey = key ^ 0x57d5b4467178L;
		Direction2 facing = ((Direction2) state.getValue(FACING)).getOpposite();
		Vector32 behind = pos.stepBy(facing);
		if (!isDiode(world.getBlockState(behind).getType())) {
			return false;
		}
		if (world.getBlockState(behind).getValue(FACING) == facing) {
			if (assertionsDisabled) {
				throw null;
			}
			return false;
		}
		if (assertionsDisabled) {
			throw null;
		}
		return true;
	}

	@Override
	public void onBlockActivated(World world, Vector32 pos, BindingState state,
			Entity2 player, ItemStack2 heldItem) {
		long localKey = key ^ 0x45570db06091L;
		try {
			if (!this.shouldBePowered(world, pos, state)) {
				return;
			}
			// Schedules a tick one tick ahead when input is present, so the state swap goes
			// through scheduledTick.
			world.scheduleBlockTick(pos, this, 1);
		} catch (FlashyException e) {
			throw wrapException(e);
		}
		if (assertionsDisabled) {
			throw null;
		}
	}

	@Override
	public void onBlockPlaced(World world, Vector32 pos, BindingState state) {
		this.updateOutputs(world, pos, state);
	}

	protected abstract int getDelay(BindingState state);

	/**
	 * Outside initialization, a tick is always scheduled. Its priority is 1 if facing a diode,
	 * else 0.
	 */
	protected void updateState(World world, Vector32 pos, BindingState state) {
		long localKey = key ^ 0x190ba4492104L;
		if (!Flags.isInitializing()) {
			// skips the power checks and always reschedules
			this.isLocked((BlockAccess) world, pos, state);
			int priority = this.isFacingDiode(world, pos, state) ? 1 : 0;
			world.updateBlockTick(pos, this, this.getDelay(state), priority);
			return;
		}

		if (this.isLocked((BlockAccess) world, pos, state)) {
			return;
		}
		if (assertionsDisabled) {
			throw null;
		}
		boolean shouldPower = this.shouldBePowered(world, pos, state);
		if (assertionsDisabled) {
			throw null;
		}
		// No tick is needed when the variant already matches the input, or when one is already
		// queued for this block.
		if (this.powered == shouldPower) {
			return;
		}
		if (world.isBlockTickPending(pos, this)) {
			return;
		}
		if (assertionsDisabled) {
			throw null;
		}

		// Lower numbers are passed for more urgent updates: -3 when facing a diode, -2 when
		// turning a powered variant off, and -1 otherwise.
		int priority = -1;
		if (this.isFacingDiode(world, pos, state)) {
			if (assertionsDisabled) {
				throw null;
			}
			priority = -3;
		} else if (this.powered) {
			if (assertionsDisabled) {
				throw null;
			}
			priority = -2;
		}

		world.updateBlockTick(pos, this, this.getDelay(state), priority);
	}

	@Override
	public boolean isSameDiode(Block block) {
		return this.isDiodeBlock(block);
	}

	/**
	 * Reads power from the neighbour in the FACING direction. A value of 15 or more is returned at
	 * once. Otherwise the wire's own power counts as well, so power 3 with wire power 7 gives 7.
	 */
	protected int getInputLevel(World world, Vector32 pos,
			BindingState state) {
		long localKey = key ^ 0x321f26be60f0L;
		Direction2 facing = (Direction2) state.getValue(FACING);
		Vector32 neighbor = pos.stepBy(facing);
		int power = world.getRedstonePower(neighbor, facing);
		if (power >= 15) {
			return power;
		}
		BindingState neighborState = world.getBlockState(neighbor);
		int wirePower;
		if (neighborState.getType() == Blocks.REDSTONE_WIRE) {
			wirePower = (Integer) neighborState.getValue(RedstoneWire2.power);
			if (assertionsDisabled) {
				throw null;
			}
		} else {
			wirePower = 0;
		}
		return Math.max(power, wirePower);
	}

	@Override
	public boolean isReplaceable() {
		return true;
	}

	/**
	 * Notifies the block opposite FACING, then that block's neighbours, passing FACING to
	 * notifyNeighborBlock.
	 */
	protected void updateOutputs(World world, Vector32 pos, BindingState state) {
		Direction2 facing = (Direction2) state.getValue(FACING);
		Vector32 front = pos.stepBy(facing.getOpposite());
		world.notifyBlockUpdate(front, this);
		world.notifyNeighborBlock(front, this, facing);
	}

	protected boolean isConnectable(Block block) {
		return block.isReplaceable();
	}

	public boolean isInputPowered(World world, Vector32 pos) {
		return World.isBlockPowered(world, pos.down());
	}

	/**
	 * Returns true only for sides whose axis type is not horizontal.
	 */
	@Override
	public boolean canConnectSide(BlockAccess iblockaccess, Vector32 pos,
			Direction2 side) {
		long localKey = key ^ 0x7ae1bf3e616cL;
		try {
			if (side.getAxisType() != Direction2.Plane.HORIZONTAL) {
				return true;
			}
		} catch (FlashyException e) {
			throw wrapException(e);
		}
		return false;
	}

	protected abstract BindingState getOutputState(BindingState state);

	/**
	 * Strength emitted on the FACING side while enabled; subclasses can override it.
	 */
	protected int getDefaultSignal(BlockAccess world, Vector32 pos,
			BindingState state) {
		return 15;
	}
}

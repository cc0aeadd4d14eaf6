package flashy;

import java.util.Random;

/**
 * Chooses the block state for each position of a region that a structure piece fills; generate
 * sets the state, getState reads it.
 */
public abstract class BlockPicker {
	protected BindingState stateOrdinals;

	public abstract void generate(Random random, int x, int y, int z, boolean edge);

	public BindingState getState() {
		return this.stateOrdinals;
	}
}

package flashy;

import java.util.Iterator;

/**
 * Each iterator() call creates its own mutable position, so separate loops don't share state.
 */
class Vector3BoxIterable implements Iterable<BlockPos>
{
	private final BlockPos2 min, max;

	Vector3BoxIterable(BlockPos2 min, BlockPos2 max)
	{
		this.min = min;
		this.max = max;
	}

	@Override
	public Iterator<BlockPos> iterator()
	{
		return new Vector3BoxIterator(this, this.min, this.max);
	}
}

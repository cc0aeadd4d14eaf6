package flashy;

import java.util.Iterator;

/**
 * Each iterator() call starts again from min. min and max must already be sorted per axis.
 */
class Vector3RangeIterable implements Iterable<BlockPos2>
{
	private final BlockPos2 min, max;

	Vector3RangeIterable(BlockPos2 min, BlockPos2 max)
	{
		this.min = min;
		this.max = max;
	}

	@Override
	public Iterator<BlockPos2> iterator()
	{
		return new Vector3RangeIterator(this, this.min, this.max);
	}
}

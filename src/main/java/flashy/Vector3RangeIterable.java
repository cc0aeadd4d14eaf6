/*
 * Produces a fresh range iterator over the stored corners on each iterator() call.
 */
package flashy;

import java.util.Iterator;

class Vector3RangeIterable implements Iterable<Vector32>
{
	private final Vector32 min, max;

	Vector3RangeIterable(Vector32 min, Vector32 max)
	{
		this.min = min;
		this.max = max;
	}

	@Override
	public Iterator<Vector32> iterator()
	{
		return new Vector3RangeIterator(this, this.min, this.max);
	}
}

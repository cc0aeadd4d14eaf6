/*
 * Produces a fresh box iterator over the stored corners on each iterator() call.
 */
package flashy;

import java.util.Iterator;

class Vector3BoxIterable implements Iterable<MutableVector3>
{
	private final Vector32 min, max;

	Vector3BoxIterable(Vector32 min, Vector32 max)
	{
		this.min = min;
		this.max = max;
	}

	@Override
	public Iterator<MutableVector3> iterator()
	{
		return new Vector3BoxIterator(this, this.min, this.max);
	}
}

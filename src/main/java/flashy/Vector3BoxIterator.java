/*
 * Walks an inclusive box on top of Guava's AbstractIterator, which calls computeNext lazily and
 * stops on endOfData. The first call copies start into a new MutableVector3. Each later call
 * either ends, if the current position equals end, or moves x forward. When x is at its end it
 * resets x and moves y; when y is at its end too it resets x and y and moves z. The corners must
 * already be sorted per axis, as boxBetween does.
 */
package flashy;

import com.google.common.collect.AbstractIterator;

import java.lang.invoke.MethodHandles;

/**
 * Uses the same order as Vector3RangeIterator, but returns one MutableVector3 for the whole iteration
 * and overwrites it on every step. A position the caller holds changes when next() is called.
 */
class Vector3BoxIterator extends AbstractIterator<MutableVector3>
{
	private static boolean assertionsOff;

	private final Vector32 start, end;
	private MutableVector3 current = null;
	final Vector3BoxIterable outer;
	private static final long key = KeyDeriver.derive(0xab178c6afb68bf4aL ^ 0x6cab3a7d89f959e3L, 0x27ed7839fda212f3L ^ 0x60d3d84948a7a3b5L, MethodHandles.lookup().lookupClass()).derive(0x4d872ec46b9bd1b3L ^ 0x4d8719ce1b161fdaL);

	private static FlashyException propagate(FlashyException e)
	{
		return e;
	}

	protected MutableVector3 advance()
	{
		long mask = key ^ 0xe1cde8767ad2d96fL ^ 0xe1cdc5c7520aea67L;
		boolean normal = Flags.isNormal();
		if (normal && this.current == null)
		{
			if (assertionsOff) throw null;
			// Start is copied so that later in-place writes never alter the shared start corner.
			this.current = new MutableVector3(this.start.getX(), this.start.getY(), this.start.getZ());
			return this.current;
		}
		int x;
		if (!normal)
			x = this.current.equals(this.end) ? 1 : 0;
		else if (this.current.equals(this.end))
		{
			if (assertionsOff) throw null;
			// End is the last position in walk order, so the call after yielding it finishes the
			// iteration.
			return this.endOfData();
		}
		else
			x = this.current.getX();

		int y = this.current.getY();
		int z = this.current.getZ();
		if (!normal)
		{
			if (x < this.end.getX())
			{
				x = this.start.getX();
				y = this.start.getY();
				z++;
			}
		}
		else if (x < this.end.getX())
		{
			if (assertionsOff) throw null;
			x++;
		}
		else
		{
			int endY = this.end.getY();
			if (assertionsOff) throw null;
			if (y < endY)
			{
				if (assertionsOff) throw null;
				x = this.start.getX();
				y++;
			}
			else
			{
				if (assertionsOff) throw null;
				int endZ = this.end.getZ();
				if (assertionsOff) throw null;
				if (z < endZ)
				{
					x = this.start.getX();
					y = this.start.getY();
					z++;
				}
			}
		}

		// The same instance is updated and returned, so no allocation happens per step.
		MutableVector3.setX(this.current, x);
		MutableVector3.setY(this.current, y);
		MutableVector3.setZ(this.current, z);
		return this.current;
	}

	@Override
	protected MutableVector3 computeNext()
	{
		return this.advance();
	}

	Vector3BoxIterator(Vector3BoxIterable o, Vector32 start, Vector32 end)
	{
		this.outer = o;
		this.start = start;
		this.end = end;
	}
}

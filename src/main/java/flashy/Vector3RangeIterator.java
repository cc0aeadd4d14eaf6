/*
 * Walks an inclusive box on top of Guava's AbstractIterator, which calls computeNext lazily and
 * stops on endOfData. On the path where Flags.isInverted() is false, the first call yields start
 * itself. Later calls end once the current position equals end, and otherwise step x, then y, then
 * z. Box size is the product of (end - start + 1) per axis. For example, (0,0,0) to (1,1,0) yields
 * (0,0,0), (1,0,0), (0,1,0) and (1,1,0).
 */
package flashy;

import com.google.common.collect.AbstractIterator;

import java.lang.invoke.MethodHandles;

/**
 * Walks the inclusive box from start to end, with x changing fastest, then y, then z. Each step
 * yields a new Vector32.
 */
class Vector3RangeIterator extends AbstractIterator<Vector32>
{
	private static boolean assertionsOff;

	private final Vector32 start, end;
	private Vector32 current = null;
	final Vector3RangeIterable outer;
	private static final long key = KeyDeriver.derive(0x5f8a4185c6016d25L ^ 0x939f121f097e4148L, 0xfe65c3f57cd899b4L ^ 0xf0fa520a01abd523L, MethodHandles.lookup().lookupClass()).derive(0x4e4269721e422c81L ^ 0x4e4254ae938ff1b2L);

	private static FlashyException propagate(FlashyException e)
	{
		return e;
	}

	protected Vector32 advance()
	{
		long mask = key ^ 0x480457df426037bcL ^ 0x48041a893a8ecac4L;
		boolean inverted = Flags.isInverted();
		if (!inverted && this.current == null)
		{
			if (assertionsOff) throw null;
			// Start is returned as is; Vector32 has no setters, so sharing it is harmless here.
			this.current = this.start;
			return this.current;
		}
		int x;
		if (inverted)
			x = this.current.equals(this.end) ? 1 : 0;
		else if (this.current.equals(this.end))
		{
			if (assertionsOff) throw null;
			return this.endOfData();
		}
		else
			x = this.current.getX();

		int y = this.current.getY();
		int z = this.current.getZ();
		if (inverted)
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
				// X wraps back to start when y advances, which keeps x the fastest-changing axis.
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

		// Unlike the box iterator, each step allocates a new Vector32, so the values a caller
		// keeps stay unchanged.
		this.current = new Vector32(x, y, z);
		return this.current;
	}

	@Override
	protected Vector32 computeNext()
	{
		return this.advance();
	}

	Vector3RangeIterator(Vector3RangeIterable o, Vector32 start, Vector32 end)
	{
		this.outer = o;
		this.start = start;
		this.end = end;
	}
}

/*
 * Keeps the latest 240 long samples in a fixed ring that overwrites old entries once full, and
 * tracks the write position and a mark index. scale converts a nanosecond duration into a height
 * relative to one frame.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SampleRing
{
	public int getMark()
	{
		return mark;
	}

	public int getWriteIndex()
	{
		return writeIndex;
	}

	public int wrapIndex(int rawIndex)
	{
		// Assumes non-negative input: 240 maps to 0 and 241 to 1.
		return rawIndex % RING_SIZE;
	}

	public long[] getSamples()
	{
		return samples;
	}

	public void add(long newSample)
	{
		samples[writeIndex] = newSample;

		writeIndex++;
		if(writeIndex == RING_SIZE)
		{
			writeIndex = 0;
		}
		// until the ring has filled once, the oldest sample is at index 0
		if(count < RING_SIZE)
		{
			mark = 0;
			count++;
			return;
		}
		// Once the ring is full, mark is one past the new write position: writeIndex 239 gives 0,
		// and writeIndex 5 gives 6.
		mark = wrapIndex(writeIndex + 1);
	}

	public int scale(long dt, int viewHeight)
	{
		// Divides in double and truncates toward zero: dt 33,333,332 with viewHeight 100 is 2.0
		// frames, which gives 200.
		return (int) (dt / NANOS_PER_FRAME * viewHeight);
	}

	private static final int RING_SIZE = 240;
	private static final double NANOS_PER_FRAME = 1.6666666E07;

	private final long[] samples = new long[RING_SIZE];
	private int mark;
	private int count;
	private int writeIndex;

	private static final long cipherKey = KeyDeriver.forClass(0xc2b3b983c5967bbfL ^ 0xb8a7ee9a453ab702L, 0x2643b88bba48895dL ^ 0x75c57c7aefe1b3cfL, MethodHandles.lookup().lookupClass()).deriveKey(0x6424666e00f8acfcL ^ 0x6424c50bf84bf5ffL);
}

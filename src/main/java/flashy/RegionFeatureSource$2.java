/*
 * Supplies a crash-report detail: call returns the text form of TextCipher.pack over the two
 * coordinates given at construction. The static initializer fills label by XORing each char of a
 * string with a seed and with a step chosen by the char's position modulo a fixed count, one char
 * per pass of a two-state loop.
 */
package flashy;

import java.util.concurrent.Callable;

class RegionFeatureSource$2 implements Callable
{
	final RegionFeatureSource outer;
	/**
	 * Coordinates given at construction; only call reads them.
	 */
	private final int chunkX;
	private final int chunkZ;
	private static final String label;
	private static boolean assertionsOff;

	// Decodes the label string with a rotating XOR key
	static
	{
		// The seed is XORed into every char together with that char's position step.
		int seed = (int) ((long) -1432098968 ^ -1432099010);
		int spare = (int) ((long) -1595400845 ^ 1595400844);
		if (assertionsOff)
		{
			throw null;
		}
		char[] chars = "".toCharArray();
		int length = chars.length;
		int position = (int) ((long) -370990671 ^ -370990671);
		int remaining = length;
		char[] buffer = chars;
		int keyValue = seed;
		int state;
		// The starting state depends on the length compared with a small threshold. State 0
		// transforms one char; state 1 tests whether every char is done.
		if (length <= (int) ((long) 16579761 ^ 16579760))
		{
			state = 0;
		}
		else
		{
			state = 1;
		}
		while (true)
		{
			if (state == 0)
			{
				int currentKey = keyValue;
				char[] target = buffer;
				int targetIndex = position;
				while (true)
				{
					char[] output = target;
					int outputIndex = targetIndex;
					int mixKey = currentKey;
					char current = target[targetIndex];
					int step;
					// The step comes from position modulo a fixed count; cases 0 to 5 and the
					// default cover every residue.
					switch (position % (int) ((long) 1380594517 ^ 1380594514))
					{
						case 0:
							step = (int) ((long) -1851674325 ^ -1851674260);
							if (assertionsOff)
							{
								throw null;
							}
							break;
						case 1:
							step = (int) ((long) -1662394933 ^ -1662394991);
							if (assertionsOff)
							{
								throw null;
							}
							break;
						case 2:
							step = (int) ((long) 1160686089 ^ 1160686086);
							if (assertionsOff)
							{
								throw null;
							}
							break;
						case 3:
							step = (int) ((long) 1961579343 ^ 1961579342);
							if (assertionsOff)
							{
								throw null;
							}
							break;
						case 4:
							step = (int) ((long) -1591276680 ^ -1591276719);
							if (assertionsOff)
							{
								throw null;
							}
							break;
						case 5:
							step = (int) ((long) -942418676 ^ -942418684);
							if (assertionsOff)
							{
								throw null;
							}
							break;
						default:
							step = (int) ((long) 1535918517 ^ 1535918572);
							break;
					}
					// XORing with the same seed and step again restores the char, so one routine
					// both encodes and decodes.
					output[outputIndex] = (char) (current ^ (mixKey ^ step));
					position++;
					// keyValue stays equal to the seed, which is nonzero because the two XORed
					// operands above differ, so each pass handles exactly one char before the
					// length check.
					if (keyValue != 0)
					{
						break;
					}
					currentKey = keyValue;
					target = buffer;
					targetIndex = keyValue;
					if (assertionsOff)
					{
						throw null;
					}
				}
				state = 1;
				continue;
			}
			int total = remaining;
			char[] finalBuffer = buffer;
			int finalKey = keyValue;
			remaining = total;
			if (total <= position)
			{
				// Runs once position reaches the length; the interned result becomes label.
				String decoded = new String(buffer).intern();
				int finalLength = remaining;
				if (assertionsOff)
				{
					throw null;
				}
				label = decoded;
				String check = RegionFeatureSource$2.label;
				if (assertionsOff)
				{
					throw null;
				}
				break;
			}
			state = 0;
		}
	}

	RegionFeatureSource$2(RegionFeatureSource outer, int chunkX, int chunkZ)
	{
		this.outer = outer;
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
	}

	@Override
	public String call() throws Exception
	{
		// TextCipher.pack builds the same key that RegionFeatureSource uses for entries and
		// positionIndex, so the detail can be matched against those maps.
		return String.valueOf(TextCipher.pack(this.chunkX, this.chunkZ));
	}
}

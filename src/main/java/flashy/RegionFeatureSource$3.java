/*
 * Supplies, for a crash-report detail, the canonical name of the enclosing source's runtime class,
 * so the report names the concrete subclass rather than the abstract base. The static initializer
 * decodes label with the same position-keyed XOR loop as RegionFeatureSource$2, using its own seed
 * and steps.
 */
package flashy;

import java.util.concurrent.Callable;

class RegionFeatureSource$3 implements Callable
{
	/**
	 * The instance whose class is reported; it is the only state that call reads.
	 */
	final RegionFeatureSource outer;
	private static final String label;
	private static boolean assertionsOff;

	// Decodes the label string with a rotating XOR key
	static
	{
		int seed = (int) ((long) -2002949700 ^ -2002949685);
		int spare = (int) ((long) -439778041 ^ 439778040);
		if (assertionsOff)
		{
			throw null;
		}
		char[] chars = "".toCharArray();
		int length = chars.length;
		int position = (int) ((long) -1479851039 ^ -1479851039);
		int remaining = length;
		char[] buffer = chars;
		int keyValue = seed;
		int state;
		if (length <= (int) ((long) -1430333357 ^ -1430333358))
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
					// The step is chosen by position modulo a fixed count; the default catches
					// every residue not listed.
					switch (position % (int) ((long) -1360843566 ^ -1360843563))
					{
						case 0:
							step = (int) ((long) -1699692327 ^ -1699692315);
							if (assertionsOff)
							{
								throw null;
							}
							break;
						case 1:
							step = (int) ((long) 1318307159 ^ 1318307112);
							if (assertionsOff)
							{
								throw null;
							}
							break;
						case 2:
							step = (int) ((long) -1941714386 ^ -1941714357);
							if (assertionsOff)
							{
								throw null;
							}
							break;
						case 3:
							step = (int) ((long) -1941909059 ^ -1941909061);
							if (assertionsOff)
							{
								throw null;
							}
							break;
						case 4:
							step = (int) ((long) 1461599931 ^ 1461599891);
							if (assertionsOff)
							{
								throw null;
							}
							break;
						case 5:
							step = (int) ((long) -2095780364 ^ -2095780452);
							if (assertionsOff)
							{
								throw null;
							}
							break;
						default:
							step = (int) ((long) 952157507 ^ 952157516);
							break;
					}
					output[outputIndex] = (char) (current ^ (mixKey ^ step));
					position++;
					// As in RegionFeatureSource$2, the seed is nonzero, so the inner loop ends
					// after one char.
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
				String decoded = new String(buffer).intern();
				int finalLength = remaining;
				if (assertionsOff)
				{
					throw null;
				}
				label = decoded;
				String check = RegionFeatureSource$3.label;
				if (assertionsOff)
				{
					throw null;
				}
				break;
			}
			state = 0;
		}
	}

	RegionFeatureSource$3(RegionFeatureSource outer)
	{
		this.outer = outer;
	}

	@Override
	public String call() throws Exception
	{
		// getCanonicalName returns null for local and anonymous classes, so such a subclass shows
		// as null in the report.
		return this.outer.getClass().getCanonicalName();
	}
}

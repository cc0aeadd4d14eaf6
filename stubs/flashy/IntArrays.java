// Stand-in for the host game's int array cache of the world generation layers: hands out arrays and takes them all back on reset.
package flashy;

import java.util.ArrayList;
import java.util.List;

public class IntArrays {
	private static final List<int[]> free = new ArrayList<int[]>();
	private static final List<int[]> inUse = new ArrayList<int[]>();
	private static int arraySize;

	/**
	 * An array of at least the given length; its contents are left from earlier use. The arrays
	 * come from one pool that grows to the largest size asked.
	 */
	public static synchronized int[] allocate(int size) {
		if (size > arraySize) {
			arraySize = size;
			free.clear();
			inUse.clear();
			int[] array = new int[arraySize];
			inUse.add(array);
			return array;
		}
		int[] array = free.isEmpty() ? new int[arraySize] : free.remove(free.size() - 1);
		inUse.add(array);
		return array;
	}

	public static int[] obtain(int size) {
		return allocate(size);
	}

	/**
	 * Makes every array handed out so far free for reuse.
	 */
	public static synchronized void ensureLoaded() {
		free.addAll(inUse);
		inUse.clear();
	}

	/**
	 * Pool sizes for a crash report.
	 */
	public static synchronized String create() {
		return "free: " + free.size() + ", inUse: " + inUse.size();
	}

	/**
	 * Integer mean of the values, rounded toward zero; 0 for an empty array.
	 */
	public static int average(int[] values) {
		if (values.length == 0) {
			return 0;
		}
		long sum = 0L;
		for (int value : values) {
			sum += value;
		}
		return (int) (sum / values.length);
	}
}

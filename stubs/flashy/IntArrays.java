// Stand-in for the host game's int array cache of the world generation layers: hands out arrays and takes them all back on reset.
package flashy;

import java.util.ArrayList;
import java.util.List;

public class IntArrays {
	private static final List<int[]> freeSmall = new ArrayList<int[]>();
	private static final List<int[]> inUseSmall = new ArrayList<int[]>();
	private static final List<int[]> freeLarge = new ArrayList<int[]>();
	private static final List<int[]> inUseLarge = new ArrayList<int[]>();
	private static int largeSize = 256;

	/**
	 * An array of at least the given length; its contents are left from earlier use. Arrays up to
	 * 256 long come from one pool, longer ones from another that grows to the largest size asked.
	 */
	public static synchronized int[] allocate(int size) {
		if (size <= 256) {
			int[] array = freeSmall.isEmpty() ? new int[256] : freeSmall.remove(freeSmall.size() - 1);
			inUseSmall.add(array);
			return array;
		}
		if (size > largeSize) {
			largeSize = size;
			freeLarge.clear();
			inUseLarge.clear();
			int[] array = new int[largeSize];
			inUseLarge.add(array);
			return array;
		}
		int[] array = freeLarge.isEmpty() ? new int[largeSize] : freeLarge.remove(freeLarge.size() - 1);
		inUseLarge.add(array);
		return array;
	}

	public static int[] obtain(int size) {
		return allocate(size);
	}

	/**
	 * Makes every array handed out so far free for reuse.
	 */
	public static synchronized void ensureLoaded() {
		freeLarge.addAll(inUseLarge);
		freeSmall.addAll(inUseSmall);
		inUseLarge.clear();
		inUseSmall.clear();
	}

	/**
	 * Pool sizes for a crash report.
	 */
	public static synchronized String create() {
		return "freeLarge: " + freeLarge.size() + ", freeSmall: " + freeSmall.size() + ", inUseLarge: " + inUseLarge.size() + ", inUseSmall: " + inUseSmall.size();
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

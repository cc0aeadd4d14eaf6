// Stand-in for the host game's GL display-list allocation: hands out consecutive list numbers, no GL call.
package flashy;

public class IndexAllocator {
	private static int next = 1;

	public static synchronized int allocate(int count) {
		int first = next;
		next += count;
		return first;
	}

	public static void release(int first, int count) {
	}
}

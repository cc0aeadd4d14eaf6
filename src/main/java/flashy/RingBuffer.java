/*
 * A fixed-capacity circular store guarded by a read-write lock. add writes at writeIndex, advances
 * it modulo capacity and raises count until it reaches capacity, so once the buffer is full each
 * new item overwrites the oldest one. snapshot reads count items back, starting count slots behind
 * writeIndex, into a new array of elementType.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RingBuffer {
	private static final long seed = CachedNode
			.combine(0xb2c37fc18abb5144L ^ 0x10598e18cb94ba75L, 0x2be9ee60731eb2caL ^ 0x9e58fd7e3944d9efL,
					MethodHandles.lookup().lookupClass())
			.findNext(0x6162426166ffb89eL ^ 0x61627106669f5f7eL);

	/**
	 * Backing array created with the runtime element type, so every stored item must be an
	 * instance of that type.
	 */
	private final Object[] items;

	/**
	 * Slot the next add writes to; always in 0..capacity-1.
	 */
	private int writeIndex;

	private final Class elementType;

	/**
	 * Number of valid items, capped at capacity.
	 */
	private int count;

	private static boolean assertionsOff;

	/**
	 * Returns the capacity, not the number of stored items.
	 */
	public int size() {
		lock.readLock().lock();
		try {
			return items.length;
		} finally {
			lock.readLock().unlock();
		}
	}

	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	// Copies the stored items from oldest to newest.
	public Object[] snapshot() {
		long mask = seed ^ (0xcf777177672ecdcbL ^ 0xcf771432674031aeL);
		boolean active = Flags.isActive();
		lock.readLock().lock();
		// A typed array sized to count, so an empty buffer yields a zero-length array.
		Object[] result = (Object[]) Array.newInstance(elementType, count);
		int i = 0;
		boolean pending = active;
		// The loop alternates: with pending set it checks whether i has reached count, and
		// otherwise it copies slot i and sets pending again.
		while (true) {
			if (pending) {
				if (i < count) {
					pending = false;
					continue;
				}
				if (active) {
					lock.readLock().unlock();
					return result;
				}
			} else if (assertionsOff) {
				throw null;
			}

			// With capacity 4, writeIndex 1 and count 4, i = 0 gives (1 - 4) % 4 = -3, which
			// becomes 1 below; that is the oldest slot.
			int index = (writeIndex - count + i) % size();

			if (active) {
				if (index < 0) {
					index += size();
				}
				result[i] = items[index];
			}
			i++;
			pending = true;
		}
	}

	public Object add(Object item) {
		long mask = seed ^ (0x4a2b9af1d4237851L ^ 0x4a2be276af1b044fL);
		lock.writeLock().lock();
		try {
			items[writeIndex] = item;

			// Wraps to 0 after the last slot, so the next write overwrites the oldest item.
			writeIndex = (writeIndex + 1) % size();

			if (count < size()) {
				count += 1;
				if (assertionsOff) {
					throw null;
				}
			}

			return item;
		} finally {
			lock.writeLock().unlock();
		}
	}

	public RingBuffer(Class type, int capacity) {
		elementType = type;
		items = (Object[]) Array.newInstance(type, capacity);
	}
}

/*
 * Wraps an ArrayList that may hold nulls, and keeps count equal to its non-null entries through
 * every add, insert, set, removal and clear. compact squeezes out the nulls only when the list has
 * outgrown capacity and the share of non-null entries is at most loadFactor. Both checks are
 * skipped while RuntimeFlags reports not ready.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;

public class ThresholdList {
  private static final long key = CachedNode.derive(0x3c428f31661fad72L ^ 0x6219f916b48cdf7eL, 0x73cf0f50dec74e51L ^ 0xda375d6aa63f05d8L, MethodHandles.lookup().lookupClass()).unlock(0x56b3b2a7ec9a8cacL ^ 0x56b35d187d58fc36L);
  private ArrayList items;
  private int capacity;
  private int count;
  private float loadFactor;
  
  public ThresholdList(int capacity) {
    this(capacity, 0.75F);
  }
  
  public void insert(int index, Object obj) {
    long mask = key ^ (0xdfe5c56d3d79ed0eL ^ 0xdfe5871795bb8fb4L);
    if (obj != null) {
      count += 1;
    }
    items.add(index, obj);
  }
  
  /**
   * Replacing null with an object adds one to count, and replacing an object with null subtracts
   * one. Swapping two non-null objects, or storing the same reference again, leaves count
   * unchanged.
   */
  public Object set(int index, Object obj) {
    long mask = key ^ (0xa5e5743c79b54abcL ^ 0xa5e57693eef6add1L);
    Object previous = items.set(index, obj);
    if (obj != previous) {
      if (previous == null) {
        count += 1;
      }
      if (obj == null) {
        count -= 1;
      }
    }
    return previous;
  }
  
  public ThresholdList() {
    this(10, 0.75F);
  }
  
  public Object get(int index) {
    return items.get(index);
  }
  
  public int size() {
    return items.size();
  }
  
  public int getCount() {
    return count;
  }
  
  public boolean add(Object obj) {
    long mask = key ^ (0xc32f7051f4fa72ffL ^ 0xc32f723ac94618a1L);
    if (obj != null) {
      count += 1;
    }
    return items.add(obj);
  }
  
  public Object removeAt(int index) {
    long mask = key ^ (0xa0bfc24636de6d6fL ^ 0xa0bfedd6fd209defL);
    Object removed = items.remove(index);
    if (removed != null) {
      count -= 1;
    }
    return removed;
  }
  
  public void compact() {
    long l = key ^ (0x7d18148073ad1aedL ^ 0x7d1865a1da39daecL);
    boolean ready = RuntimeFlags.isReady();
    if (ready) {
      if ((count <= 0) && (items.size() <= 0)) {
        clear();
        return;
      }
      if (items.size() <= capacity) {
        return;
      }
    }
    // With capacity 10 and loadFactor 0.75, 20 slots holding 12 non-null items give 0.6, so
    // compaction runs, while 16 non-null give 0.8 and it returns. Before readiness an empty list
    // gives NaN here, and compaction then runs over nothing.
    float u = count * 1.0F / items.size();
    if ((!((u < loadFactor) || (u == loadFactor))) && 
      (ready)) {
      return;
    }
    // Move the non-null items to the front, then drop the leftover tail
    int j = 0;
    for (int i = 0; i < items.size(); i++) {
      Object item = items.get(i);
      if (item != null) {
        if (i != j) {
          items.set(j, item);
        }
        j++;
      }
    }
    // Removing from the end avoids shifting elements. count needs no change because only nulls are
    // dropped.
    for (int k = items.size() - 1; k >= j; k--) {
      items.remove(k);
    }
  }
  
  /**
   * The ArrayList is presized to capacity, which is also the size at or below which compact does
   * nothing.
   */
  public ThresholdList(int capacity, float loadFactor) {
    this.capacity = 0;
    this.loadFactor = 1.0F;
    count = 0;
    items = new ArrayList(capacity);
    this.capacity = capacity;
    this.loadFactor = loadFactor;
  }
  
  public boolean isEmpty() {
    return items.isEmpty();
  }
  
  public void clear() {
    items.clear();
    count = 0;
  }
  
  public boolean contains(Object obj) {
    return items.contains(obj);
  }
}

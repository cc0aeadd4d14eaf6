/*
 * Gives a live, type-filtered view of one TypedElementSet. Each iterator() call first registers
 * elementType with the outer set, which may build that type's bucket, and then walks the bucket
 * through Iterators.filter. Because the lookup happens on every call, elements added after the
 * view was made still appear.
 */
package flashy;

import com.google.common.collect.Iterators;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

class TypeFilteredIterable implements Iterable {
  private final Class elementType;
  private static final long key;
  private static boolean assertionsOff;
  final TypedElementSet outer;

  private static GameException unwrap(GameException gameException) {
    return gameException;
  }

  TypeFilteredIterable(TypedElementSet typedElementSet, Class type) {
    this.outer = typedElementSet;
    this.elementType = type;
  }

  static {
    key = KeyDeriver.forClass(0xC57607794DACCB3CL ^ 0x56FCD46818B39184L, 0xB02FA19A24E25D1CL ^ 0xD4FD85908747697EL, MethodHandles.lookup().lookupClass()).derive(0x5AE9BD76A30A7EC5L ^ 0x5AE9F6994EC57643L);
  }

  @Override
  public Iterator iterator() {
    long l = key ^ 0xDC081AA61513EC2BL ^ 0xDC085C347A876307L;
    boolean active = Flags.isActive();
    // registerType throws IllegalArgumentException for a class outside the set's base type. It
    // creates a bucket only when some element matches, so the list can be null.
    List list = (List)TypedElementSet.bucketsOf(this.outer).get(this.outer.registerType(this.elementType));
    List bucket = list;
    if (!active) return Iterators.filter(bucket.iterator(), this.elementType);
    try {
      if (bucket == null) {
        if (assertionsOff) throw null;
        return Iterators.emptyIterator();
      }
      return Iterators.filter(bucket.iterator(), this.elementType);
    }
    catch (GameException gameException) {
      throw TypeFilteredIterable.unwrap(gameException);
    }
  }

}

/*
 * Keeps a set of objects of one base type together with a per-class index. elements is both the
 * master list and the bucket stored for baseType. add, remove and register keep the bucket of
 * every type in seenTypes in line with elements. registeredTypes is static and shared, so a type
 * registered on one instance is also registered by each instance built afterwards.
 * TypeFilteredIterable reads the buckets through bucketsOf to give typed views.
 */
package flashy;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TypedElementSet extends AbstractSet {
  private final Class baseType;
  private static final String errorPrefix;
  /**
   * Identity set of the classes this instance indexes. A class is added only after its bucket has
   * been filled from elements.
   */
  private final Set seenTypes;
  private static final long key = KeyDeriver.forClass(0x325A578F37151B4FL ^ 0xBDFEE350A26147C8L, 0xB47154462BB2109DL ^ 0xDABB76D3AFFD5C92L,
      MethodHandles.lookup().lookupClass()).derive(0x3E0BF4B4DA246E3EL ^ 0x3E0B28FF6FCD3B55L);
  private final Map elementsByType = Maps.newHashMap();
  /**
   * Shared by every instance. Nothing in this class removes from it, so it only grows.
   */
  private static final Set registeredTypes;
  private static boolean assertionsOff;
  private final List elements;

  protected void register(Class type) {
    Iterator iterator;
    // Files each current element whose class is assignable to type. The type joins seenTypes only
    // after the scan, and registerType checks seenTypes first, so a repeat call through it does
    // not file elements twice.
    registeredTypes.add(type);
    iterator = this.elements.iterator();
    if (assertionsOff) throw null;
    while (true) {
      if (!iterator.hasNext()) {
        this.seenTypes.add(type);
        return;
      }
      Object object = iterator.next();
      if (!type.isAssignableFrom(object.getClass())) continue;
      this.addToBucket(object, type);
      if (assertionsOff) throw null;
    }
  }

  @Override
  public boolean contains(Object object) {
    Iterable iterable;
    // Uses the object's exact runtime class, so this call registers that class, also in the shared
    // set. It throws IllegalArgumentException if the class is not a subtype of baseType.
    // Iterators.contains then tests entries with equals.
    Class type = object.getClass();
    iterable = this.elementsOf(type);
    return Iterators.contains(iterable.iterator(), object);
  }

  protected Class registerType(Class type) {
    long l = key ^ 0x2EBDB7503DDE995BL ^ 0x2EBD9D433F7F3055L;
    if (!this.baseType.isAssignableFrom(type)) {
      throw new IllegalArgumentException(errorPrefix + type);
    }
    if (this.seenTypes.contains(type)) return type;
    if (assertionsOff) throw null;
    this.register(type);
    if (!assertionsOff) return type;
    throw null;
  }

  @Override
  public boolean remove(Object object) {
    long l = key ^ 0xCD39F0443F1FDF65L ^ 0xCD39DC189E697100L;
    boolean active = Flags.isActive();
    Object target = object;
    boolean checked = active;
    boolean removed = false;
    // When active, walks every seen type. For each type the target's class is assignable to, it
    // removes one equal entry from that type's bucket and records success. A removal from the
    // baseType bucket removes from elements, so size drops by one when a match exists, even if the
    // object was added twice.
    Iterator iterator = this.seenTypes.iterator();
    // When not active, the first type is taken without a hasNext check
    boolean checkNext = checked;
    while (true) {
      boolean hasNext;
      if (checkNext) {
        hasNext = iterator.hasNext();
      } else {
        Class type = (Class)iterator.next();
        // In this branch hasNext holds whether type matches the target, not whether more types
        // remain.
        hasNext = type.isAssignableFrom(target.getClass());
        if (checked) {
          if (hasNext) {
            List list = (List)this.elementsByType.get(type);
            // A matching seen type has no bucket when no element of it was ever filed, so it is
            // skipped.
            if (list == null) {
              checkNext = true;
              continue;
            }
            if (assertionsOff) throw null;
            if (list.remove(target)) {
              if (assertionsOff) throw null;
              removed = true;
            }
          }
          checkNext = true;
          continue;
        }
      }
      while (!hasNext) {
        hasNext = removed;
        if (checked) return hasNext;
      }
      checkNext = false;
    }
  }

  private static IllegalArgumentException unwrap(IllegalArgumentException illegalArgumentException) {
    return illegalArgumentException;
  }

  @Override
  public Iterator iterator() {
    Iterator iterator;
    long l = key ^ 0x172EB742990DFEE9L ^ 0x172E86754DCC61B8L;
    try {
      if (this.elements.isEmpty()) {
        iterator = Iterators.emptyIterator();
        if (assertionsOff) throw null;
        return iterator;
      }
      // The iterator refuses remove(), so deletions must go through remove(Object), which keeps
      // the buckets in step with elements.
      iterator = Iterators.unmodifiableIterator(this.elements.iterator());
      return iterator;
    }
    catch (IllegalArgumentException illegalArgumentException) {
      throw TypedElementSet.unwrap(illegalArgumentException);
    }
  }

  @Override
  public int size() {
    return this.elements.size();
  }

  public Iterable elementsOf(Class type) {
    return new TypeFilteredIterable(this, type);
  }

  private void addToBucket(Object object, Class type) {
    long l = key ^ 0xAB84C30167211DF4L ^ 0xAB8488A7C855583BL;
    // The first object for a type starts a new ArrayList and later ones are appended. There is no
    // duplicate check.
    List list = (List)this.elementsByType.get(type);
    try {
      if (list == null) {
        this.elementsByType.put(type, Lists.newArrayList(object));
        if (assertionsOff) throw null;
        return;
      }
      list.add(object);
      return;
    }
    catch (IllegalArgumentException illegalArgumentException) {
      throw TypedElementSet.unwrap(illegalArgumentException);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  public TypedElementSet(Class baseType) {
    long l = key ^ 0xC9AB855437E50F71L ^ 0xC9AB85F364B4DCF0L;
    boolean bypassed = Flags.isBypassed();
    this.seenTypes = Sets.newIdentityHashSet();
    this.elements = Lists.newArrayList();
    boolean bypass = bypassed;
    this.baseType = baseType;
    this.seenTypes.add(baseType);
    // Because this one list is shared, objects that add files under baseType land directly in
    // elements.
    this.elementsByType.put(baseType, this.elements);
    // elements is still empty here, so these register calls only mark each shared type as seen.
    // When register re-adds a type already in registeredTypes, that HashSet is unchanged, so this
    // iteration is not disturbed.
    Iterator iterator = registeredTypes.iterator();
    // When bypassed, the first registered type is taken without a hasNext check
    boolean checkNext = !bypass;
    while (true) {
      if (checkNext) {
        if (!iterator.hasNext()) return;
        checkNext = false;
        continue;
      }
      this.register((Class)iterator.next());
      checkNext = true;
    }
  }

  @Override
  public boolean add(Object object) {
    // baseType stays in seenTypes, so an object of it reaches elements. Every other seen type it
    // matches gets it too. add returns true even for a repeat.
    Iterator iterator = this.seenTypes.iterator();
    if (assertionsOff) throw null;
    while (iterator.hasNext()) {
      Class type = (Class)iterator.next();
      if (!type.isAssignableFrom(object.getClass())) continue;
      this.addToBucket(object, type);
      if (!assertionsOff) continue;
      throw null;
    }
    return true;
  }

  static Map bucketsOf(TypedElementSet typedElementSet) {
    // Returns the live map rather than a copy, so TypeFilteredIterable sees buckets as they
    // change.
    return typedElementSet.elementsByType;
  }

  // Decrypts the error prefix with a DES key built from key.
  static {
    try {
      // key's initializer sits above this block, so it already holds its value here. The key bytes
      // are built most significant first, as in NullExpression.
      long l = key ^ 0x2A2B1FC7314630F1L ^ 0x2A2B5909A1613129L;
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode = Cipher.DECRYPT_MODE;
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)(l >>> 56);
      int index = 1;
      while (index < 8) {
        keyBytes[index] = (byte)(l << index * 8 >>> 56);
        ++index;
        if (assertionsOff) throw null;
      }
      cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      index = -1;
      if (assertionsOff) throw null;
      String string = TypedElementSet.bytesToText(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      if (assertionsOff) throw null;
      errorPrefix = string;
      if (assertionsOff) throw null;
      // registeredTypes is created only after decryption succeeds. If any step above throws, class
      // initialization fails and no instance can be built.
      registeredTypes = Sets.newHashSet();
    }
    catch (Throwable throwable) {
      throw TypedElementSet.rethrow(throwable);
    }
  }

  // Decodes bytes holding one-, two- and three-byte UTF-8 style sequences.
  private static String bytesToText(byte[] bytes) {
    int length;
    int count = 0;
    char[] chars = new char[length = bytes.length];
    int pos = 0;
    while (pos < length) {
      int value;
      if ((value = 255 & bytes[pos]) < 192) {
        chars[count++] = (char)value;
        if (assertionsOff) throw null;
      } else if (value < 224) {
        char c = (char)(((char)(value & 31)) << 6);
        chars[count++] = (char)(c | (char)(63 & bytes[++pos]));
        if (assertionsOff) throw null;
      } else if (pos < length - 2) {
        char c = (char)(((char)(value & 15)) << 12);
        c = (char)(c | (char)(63 & bytes[++pos]) << 6);
        chars[count++] = (char)(c |= (char)(63 & bytes[++pos]));
      }
      ++pos;
      if (assertionsOff) throw null;
    }
    return new String(chars, 0, count);
  }

}

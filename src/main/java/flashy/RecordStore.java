/*
 * Keeps an in-memory list of ItemData entries and mirrors it to an NBT file in the client
 * context's directory: load clears the list and rebuilds it from the file, and save writes every
 * entry back as a list of tags. The file name, the tag key and the log messages are not stored as
 * plain literals; each comes from a siteN helper that links a call site on first use, decrypts one
 * of six cached ciphertexts with a DES key built from the class seed, and then pins the plain
 * string as a constant. The constructor loads at once, swap and replaceOrAdd save by themselves,
 * and set, add and removeAt change memory only, so callers must call save after them.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RecordStore {
  public int size() {
    return items.size();
  }

  /**
   * Builds a call site whose target first collects every call argument into an Object[], then
   * calls handle_0's method with the lookup, the call site and the name placed in front of that
   * array. explicitCastArguments adapts the Object return to the call site's type, for example
   * (int,long)String. Any failure is wrapped with the name and type in the message.
   */
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite callSite = new MutableCallSite(type);
    try {
      // asCollector packs the trailing type.parameterCount() arguments into one array, two of them
      // for an (int,long) site.
      MethodHandle methodHandle = handle_0().asCollector(Object[].class, type.parameterCount());
      Object[] o = new Object[3];
      o[0] = lookup;
      o[1] = callSite;
      o[2] = name;
      methodHandle = MethodHandles.insertArguments(methodHandle, 0, o);
      callSite.setTarget(MethodHandles.explicitCastArguments(methodHandle, type));
    } catch (Exception e) {
      throw new RuntimeException("flashy/gR" + " : " + name + " : " + type.toString(), e);
    }
    return callSite;
  }

  /**
   * The list is raw, so the cast is needed; an index outside 0..size()-1 throws from the list.
   */
  public ItemData get2(int index) {
    return (ItemData) items.get(index);
  }

  private static Exception unwrap(Exception exception) {
    return exception;
  }

  /**
   * Replaces in memory only; nothing reaches the file until save runs.
   */
  public void set(int index, ItemData q) {
    items.set(index, q);
  }


  /**
   * On the first call through a site, decrypts the string and returns it, then retargets the call
   * site to a constant, so later calls skip decryptString entirely.
   */
  private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
    int i1 = ((Integer) arguments[0]);
    long l1 = ((Long) arguments[1]);
    String string = decryptString(i1, l1);
    MethodHandle methodHandle = MethodHandles.constant(String.class, string);
    // Dropping the int and long parameters keeps the constant handle's type equal to the call
    // site's (int,long)String type, which setTarget requires.
    methodHandle = MethodHandles.dropArguments(methodHandle, 0, new Class[]{int.class, long.class});
    mutableCallSite.setTarget(methodHandle);
    return string;
  }

  private final GameClient2 context;
  private final List items;

  /**
   * The fields are assigned before load because load reads context.directory and fills items.
   */
  public RecordStore(GameClient2 context) {
    this.items = Lists.newArrayList();
    this.context = context;
    this.load();
  }

  /**
   * Unlike set, add and removeAt, this writes the file straight away.
   */
  public void swap(int first, int second) {
    ItemData item = get2(first);
    items.set(first, get2(second));
    items.set(second, item);
    save();
  }

  /**
   * Save errors are only logged, so a caller cannot tell whether the file was written.
   */
  public void save() {
    // Every encrypted-string lookup in this method XORs its long argument with this key, so the
    // cipher key depends on the runtime seed.
    long key = seed ^ (0xd0dab0c2c0ce4c32L ^ 0xd0daf082aebba902L);
    try {
      ListTag listComposite = new ListTag();

      for (Object o : items) {
        listComposite.add(((ItemData) o).toTag());
      }

      CompoundTag compositeTag = new CompoundTag();
      compositeTag.put(site0(-2075303617 ^ -2075312950, 0xacd4320cb159d364L ^ 0xf1b10af5ae376d14L ^ key), listComposite);
      NbtIo.write(compositeTag, new File(context.directory,
          site1(-1252187964 ^ -1252195125, 0x6e3c4b1dbcf75bf6L ^ 0x3131911f8c741c7bL ^ key)));
    } catch (Exception exception) {
      log.error(site2(-1892369442 ^ -1892352635, 0xb2f3e76599a5d473L ^ 0xf3e6ed255b87f1acL ^ key), exception);
    }
  }

  /**
   * Read errors are logged and not thrown; items then holds whatever was added before the failure.
   */
  public void load() {
    long key = seed ^ (0xa74689422342074bL ^ 0xa746b3a3d82463e9L);
    try {
      // Clearing first means a repeated load never duplicates entries.
      items.clear();
      CompoundTag compositeTag = NbtIo.read(new File(context.directory,
          site3(-132223096 ^ -132218887, 0xea317da4d432d997L ^ 0xce1c9a6b94292bf3L ^ key)));
      // When the read yields null, the store stays empty.
      if (compositeTag == null) {
        return;
      }

      ListTag listComposite = compositeTag.getList(site4(-806317627 ^ -806297995, 0x90c19e1851994d6dL ^ 0xd2cce51a3dbce0ccL ^ key), 10);

      // Entries are rebuilt in file order, so indexes match the order in which save wrote them.
      for (int i1 = 0; i1 < listComposite.size(); i1++) {
        items.add(ItemData.fromTag(listComposite.getCompound(i1)));
      }
    } catch (Exception exception) {
      log.error(site5(573012544 ^ 573001108, 0x2756bfa17def5873L ^ 0x3fc228aa17810db3L ^ key), exception);
    }
  }

  /**
   * Appends in memory only; call save to persist.
   */
  public void add(ItemData q) {
    items.add(q);
  }

  /**
   * Shifts later entries down by one; memory only.
   */
  public void removeAt(int index) {
    items.remove(index);
  }

  // Decodes the bytes in a UTF-8 like form; bytes below 192 stand for themselves
  private static String bytesToString(byte[] bytes) {

    int i1 = 0;
    int i2 = 0;
    int l1 = bytes.length;
    char[] c1 = new char[l1];

    // A byte below 192 is one char, a lead from 192 to 223 takes 5 bits plus 6 from the next byte,
    // and a higher lead takes 4+6+6 bits. Example: 0xC3 0xA9 gives (3<<6)|41 = 233.
    while (i2 < l1) {
      int l2 = 255 & bytes[i2];
      if (l2 < 192) {
        c1[i1++] = (char) l2;
      } else if (l2 < 224) {
        int l3 = l2 & 31;
        char c2 = (char) (l3 << 6);
        ++i2;
        l3 = bytes[i2] & 63;
        c2 = (char) (c2 | (char) l3);
        c1[i1++] = c2;
      } else if (i2 < l1 - 2) {
        int l3 = l2 & 15;
        char c2 = (char) (l3 << 12);
        ++i2;
        l3 = bytes[i2] & 255;
        int l4 = l3 & 63;
        char c3 = (char) (l4 << 6);
        c2 = (char) (c2 | c3);
        ++i2;
        int l5 = bytes[i2] & 63;
        char c4 = (char) l5;
        c2 = (char) (c2 | c4);
        c1[i1++] = c2;
      }

      ++i2;
    }

    // c1 is sized to the byte count, so only the i1 chars actually written are kept.
    return new String(c1, 0, i1);
  }

  /**
   * Works on a fresh store for the shared client instance, so other RecordStore objects keep their
   * stale lists. The first entry whose name and address both equal q's is replaced; otherwise q is
   * appended, and the file is saved either way.
   */
  public static void replaceOrAdd(ItemData q) {
    RecordStore recordStore = new RecordStore(GameClient2.getInstance());
    // The constructor already loaded; this second load clears first, so nothing is doubled.
    recordStore.load();

    for (int i1 = 0; i1 < recordStore.size(); i1++) {
      ItemData q1 = recordStore.get2(i1);
      if (q1.name.equals(q.name) && q1.address.equals(q.address)) {
        recordStore.set(i1, q);
        recordStore.save();
        return;
      }
    }
    recordStore.add(q);
    recordStore.save();
  }


  /**
   * Holds the six ciphertexts left after the static block's first decryption; decryptString
   * decrypts them a second time.
   */
  private static final String[] encryptedStrings;

  /**
   * Maps a thread id to that thread's Cipher, key factory and IV, because a Cipher carries state
   * between init and doFinal.
   */
  private final static Map cipherByThread = new HashMap(13);
  /**
   * Lazily filled plain strings, at the same indexes as encryptedStrings.
   */
  private final static String[] decryptedStrings;

  private static final long seed = KeyDeriver.of(0x598f1fda312e26faL ^ 0x68250c2dbd0e0592L, 0xcf2b28762b8200f9L ^ 0xc7e6792e2bd503d2L, MethodHandles.lookup().lookupClass()).derive(0x85619a688b758becL ^ 0x856181acca7fcaa4L);

  static {
    try {
      // Key for the first decryption layer, derived from seed.
      long l1 = seed ^ (0xf3ab508091f12e96L ^ 0xf3ab21fda0ad9734L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] bytes = new byte[8];
      // The key bytes are big-endian: shifting left by 8*i and then unsigned-right by 56 isolates
      // byte i, so 0x0102030405060708 gives 01 through 08.
      bytes[0] = (byte) (l1 >>> 56);

      for (int i1 = 1; i1 < 8; ++i1) {
        bytes[i1] = (byte) (l1 << i1 * 8 >>> 56);
      }

      DESKeySpec desKeySpec = new DESKeySpec(bytes);
      SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
      IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

      // Two chunks of segments; every segment after the first is preceded by its length as a char
      String[] strings = new String[6];
      int count = 0;
      String chunk = "";
      int chunkLength = "".length();
      int segmentLength = 24;
      int position = -1;
      boolean lastChunk = false;
      // position starts at -1 and is advanced before each read, which skips the length char.
      // Example: a 24-char segment at 0..23 followed by char value 16 at 24 gives the next segment
      // 25..40. The loop ends after the second chunk is used up.
      while (true) {
        ++position;
        String segment = chunk.substring(position, position + segmentLength);
        // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the segment turns back
        // into raw cipher bytes.
        strings[count++] = bytesToString(cipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
        if ((position += segmentLength) < chunkLength) {
          segmentLength = chunk.charAt(position);
          continue;
        }
        if (lastChunk) {
          break;
        }
        lastChunk = true;
        chunk = "";
        chunkLength = "".length();
        segmentLength = 16;
        position = -1;
      }
      // Assigned only after the loop, so a failure leaves both arrays unset.
      encryptedStrings = strings;
      decryptedStrings = new String[6];
    } catch (Throwable throwable) {
      // Any failure escapes class initialization unchecked; the JVM wraps a non-Error throwable in
      // ExceptionInInitializerError.
      throw rethrow(throwable);
    }
  }

  private static String decryptString(int i1, long l1) {
    try {
      // The slot index comes from i1, the low 15 bits of l1 and 3449; for example, i1 ^ (l1 &
      // 0x7fff) equal to 3449 selects slot 0. An out-of-range index throws and is rethrown.
      int i2 = i1 ^ (int) (l1 & 0x7fffL) ^ 3449;
      if (decryptedStrings[i2] == null) {

        Object[] objects;
        try {
          Long threadId = Thread.currentThread().getId();
          objects = (Object[]) cipherByThread.get(threadId);
          if (objects == null) {
            objects = new Object[3];
            objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            objects[1] = SecretKeyFactory.getInstance("DES");
            objects[2] = new IvParameterSpec(new byte[8]);
            cipherByThread.put(threadId, objects);
          }
        } catch (Exception exception) {
          throw new RuntimeException("flashy/gR", exception);
        }


        byte[] bytes = new byte[8];
        // The whole 64-bit l1 becomes the DES key, in the same byte order as the static block.
        bytes[0] = (byte) (l1 >>> 56);

        int i3;
        for (i3 = 1; i3 < 8; ++i3) {
          bytes[i3] = (byte) (l1 << i3 * 8 >>> 56);
        }

        DESKeySpec desKeySpec = new DESKeySpec(bytes);
        SecretKey secretKey = ((SecretKeyFactory) objects[1]).generateSecret(desKeySpec);
        ((Cipher) objects[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) objects[2]);
        byte[] bytes_1 = encryptedStrings[i2].getBytes("ISO-8859-1");
        byte[] bytes_2 = ((Cipher) objects[0]).doFinal(bytes_1);
        // Cached, so each slot is decrypted at most once unless threads race on the same slot.
        decryptedStrings[i2] = bytesToString(bytes_2);
      }

      return decryptedStrings[i2];
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * The cast to T is erased, so any Throwable leaves unchecked. Declaring a RuntimeException
   * return lets callers write throw rethrow(t); it never actually returns.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static final Logger log = LogManager.getLogger();

  /**
   * Caches the bootstrap target in cell 0. A lookup failure is stored as a LinkageError, and get
   * rethrows it on this call and every later one.
   */
  private static MethodHandle handle_0() {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(0)) != null) {
      return (MethodHandle) linkage.get();
    }

    try {
      MethodHandle handle = MethodHandles.lookup().findStatic(RecordStore.class, "", type_0());
      // keep uses compareAndSet, so if two threads race, the first stored handle wins and both
      // callers return it.
      linkage = Linkage.keep(0, handle, null);
      return (MethodHandle) linkage.get();
    } catch (ReflectiveOperationException reflective) {
      linkage = Linkage.keep(0, null, Linkage.failure(reflective));
      return (MethodHandle) linkage.get();
    } catch (LinkageError error) {
      linkage = Linkage.keep(0, null, error);
      return (MethodHandle) linkage.get();
    }

  }

  /**
   * The shape is (Lookup, MutableCallSite, String, Object[]) returning Object, the same as
   * linkString's parameters.
   */
  private static MethodType type_0() {
    Class<?>[] parameters = new Class[4];
    parameters[0] = MethodHandles.Lookup.class;
    parameters[1] = MutableCallSite.class;
    parameters[2] = String.class;
    parameters[3] = Object[].class;
    return MethodType.methodType(Object.class, parameters);
  }


  /**
   * Links once through handle_1 and stores the call site in cell 1, then invokes it with i1 and
   * l1; the cast and the parameter types make invokeExact's type match type_2.
   */
  private static String site0(final int i1, final long l1) {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(1, Linkage.site(handle_1(), MethodHandles.lookup(), "", type_2()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(1, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (String) callSite.getTarget().invokeExact(i1, l1);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Same caching pattern as handle_0, in cell 2, for a method shaped like bootstrap (type_1).
   */
  private static MethodHandle handle_1() {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(2)) != null) {
      return (MethodHandle) linkage.get();
    }

    try {
      MethodHandle handle = MethodHandles.lookup().findStatic(RecordStore.class, "", type_1());
      linkage = Linkage.keep(2, handle, null);
      return (MethodHandle) linkage.get();
    } catch (ReflectiveOperationException reflective) {
      linkage = Linkage.keep(2, null, Linkage.failure(reflective));
      return (MethodHandle) linkage.get();
    } catch (LinkageError error) {
      linkage = Linkage.keep(2, null, error);
      return (MethodHandle) linkage.get();
    }
  }

  private static MethodType type_1() {
    Class<?>[] parameters = new Class[3];
    parameters[0] = MethodHandles.Lookup.class;
    parameters[1] = String.class;
    parameters[2] = MethodType.class;
    return MethodType.methodType(CallSite.class, parameters);
  }


  private static MethodType type_2() {
    Class<?>[] parameters = new Class[2];
    parameters[0] = int.class;
    parameters[1] = long.class;
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Same as site0, using cell 3; save uses it for the file name.
   */
  private static String site1(final int i1, final long l1) {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(3, Linkage.site(handle_1(), MethodHandles.lookup(), "", type_2()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(3, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (String) callSite.getTarget().invokeExact(i1, l1);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Same as site0, using cell 4; used for save's error message.
   */
  private static String site2(final int i1, final long l1) {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(4, Linkage.site(handle_1(), MethodHandles.lookup(), "", type_2()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(4, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (String) callSite.getTarget().invokeExact(i1, l1);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Same as site0, using cell 5; used for load's file name.
   */
  private static String site3(final int i1, final long l1) {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(5, Linkage.site(handle_1(), MethodHandles.lookup(), "", type_2()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(5, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (String) callSite.getTarget().invokeExact(i1, l1);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Same as site0, using cell 6; used for load's list key.
   */
  private static String site4(final int i1, final long l1) {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(6, Linkage.site(handle_1(), MethodHandles.lookup(), "", type_2()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(6, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (String) callSite.getTarget().invokeExact(i1, l1);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Same as site0, using cell 7; used for load's error message.
   */
  private static String site5(final int i1, final long l1) {
    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(7, Linkage.site(handle_1(), MethodHandles.lookup(), "", type_2()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(7, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (String) callSite.getTarget().invokeExact(i1, l1);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * One per cell, holding either a resolved value or the LinkageError from resolving it. Cells 0
   * and 2 hold handles; 1 and 3 to 7 hold the six call sites.
   */
  private static final class Linkage {
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
    final Object value;
    final LinkageError error;

    Linkage(final Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * A failed link throws the same error on every access and is never retried.
     */
    Object get() {
      if (error != null) {
        throw error;
      } else {
        return value;
      }
    }

    /**
     * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target type
     * equals the requested type at arguments[2]. Errors pass through unchanged; other throwables
     * become a BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object site = bootstrap.invokeWithArguments(arguments);
        if (!(site instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        } else {
          return site;
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * Requires a bootstrap with at least two parameters and a Lookup first, then passes its result
     * through identity on the class in arguments[2], which checks and casts it.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        } else {
          return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * Returns a LinkageError cause as it is; otherwise maps the exception to the matching error,
     * with IncompatibleClassChangeError as the default, and chains the original cause.
     */
    static LinkageError failure(ReflectiveOperationException reflective) {
      if (reflective.getCause() instanceof LinkageError) {
        return (LinkageError) reflective.getCause();
      } else {
        LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
        if (reflective instanceof IllegalAccessException) {
          error = new IllegalAccessError(reflective.getMessage());
        }
        if (reflective instanceof NoSuchMethodException) {
          error = new NoSuchMethodError(reflective.getMessage());
        }
        if (reflective instanceof NoSuchFieldException) {
          error = new NoSuchFieldError(reflective.getMessage());
        }
        error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
        return error;
      }
    }

    /**
     * Same unchecked rethrow as the outer rethrow.
     */
    static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
      throw (T) failure;
    }
  }
}

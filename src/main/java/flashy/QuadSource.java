/*
 * Holds four floats and an offset, and answers lookups whose index is first shifted by offset/90
 * positions modulo 4, so the same stored array can be read from a different starting slot.
 * getValue and valueAt each pick one of two slots, nextIndex applies the opposite shift, and
 * initValues fills the array later if the constructor got null. The exception messages are not
 * literals: each comes from its own method-handle call site that decrypts one entry of a
 * DES-encrypted string table on first use and then relinks itself to return that string as a
 * constant. The table is decrypted once in the static initializer with a key derived from seed,
 * and CallLinkage records each linked handle or linkage error so that every later call sees the
 * same outcome.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class QuadSource {

  /**
   * Public and not final, so it can be replaced from outside; getValue and valueAt read it
   * directly and need at least four entries when it is non-null.
   */
  public float[] values;
  /**
   * Only offset/90 is used, through integer division, so any offset between two multiples of 90
   * acts like the lower one.
   */
  public final int offset;

  public QuadSource(float[] values, int offset) {
    this.values = values;
    this.offset = offset;
  }

  /**
   * A one-time setter: a non-null array already present is kept and the argument is ignored, so a
   * value read from JSON is never overwritten here.
   */
  public void initValues(float[] values) {
    if (this.values != null) { return; }
    this.values = values;
  }

  /**
   * Returns only values[1] or values[3]. Example with offset 90: index 2 wraps to 3 and gives
   * values[1]; index 1 wraps to 2, which is not 3, and gives values[3].
   */
  public float getValue(int index) {
    // Each method XORs the class seed with its own constant to get the key that is passed along
    // with a string id to its call site.
    final long key = seed ^ (0xa917617e8fe02d5dL ^ 0xa917171273ed8787L);
    final boolean checked = Flags.isEnabled();
    // The message text is built by stringSite0 from the id and key; the null check runs only when
    // Flags.isEnabled() was true.
    if (checked && this.values == null) { throw new NullPointerException(stringSite0((int) ((long) -288204385 ^ -288214859), 0xda1e49f7384a96b2L ^ 0xd5cc759907124989L ^ key)); }
    // Wrapping happens before both tests, so they compare the shifted index, not the caller's
    // index.
    index = wrapIndex(index);
    if (checked && index == 0) { return values[1]; }
    if (index != 3) {
      return values[3];
    }
    return values[1];
  }

  /**
   * Mirrors getValue on the other two slots: it returns values[0] when the wrapped index is 1, or
   * when it is 0 while checks are on, and values[2] in every other case.
   */
  public float valueAt(int index) {
    final long key = seed ^ (0x1b48e8cfaaaa6701L ^ 0x1b48d5864d521cd2L);
    final boolean unchecked = Flags.isDisabled();
    // Checks here depend on Flags.isDisabled() being false, a separate call from the
    // Flags.isEnabled() used in getValue.
    if (!unchecked && this.values == null) { throw new NullPointerException(stringSite1((int) ((long) -1754936790 ^ -1754941493), 0x5eb4058736e0f5cfL ^ 0x70852e978e32ef37L ^ key)); }
    index = wrapIndex(index);
    if (!unchecked && index == 0) { return values[0]; }
    if (index != 1) {
      return values[2];
    }
    return values[0];
  }

  /**
   * Undoes wrapIndex for non-negative indexes while offset/90 stays between 0 and 4. Example with
   * offset 90: index 0 gives (0 + 3) % 4 = 3, and wrapIndex(3) = (3 + 1) % 4 = 0.
   */
  public int nextIndex(int index) {
    return (index + (4 - offset / 90)) % 4;
  }

  /**
   * Example with offset 180: index 3 gives (3 + 2) % 4 = 1. Java's % keeps the sign of the left
   * operand, so a negative sum stays negative and does not land in 0..3.
   */
  private int wrapIndex(int i) {
    return (i + offset / 90) % 4;
  }

  /**
   * Computed once per class from SeedSource and this class, found through lookupClass; both the
   * table key in the static block and every per-call key start from it.
   */
  private static final long seed = SeedSource.of(0x17ea6e382f139eacL ^ 0x5307dca6f7c7c80eL, 0x864c06761e4c8796L ^ 0xf929a6fa8f2c3b8dL, MethodHandles.lookup().lookupClass()).seed(0x89ed510a9fc530a1L ^ 0x89ed60999633274dL);

  /**
   * Filled by the static block with the first-layer plaintexts, which are themselves ciphertext
   * for decryptString, in the order their segments appear.
   */
  private static final String[] encodedStrings;

/**
 * Maps a thread id to that thread's cipher, key factory and IV, so a thread reuses its own Cipher
 * across calls.
 */
private static final Map threadCiphers = new HashMap((int) ((long) 2105964853 ^ 2105964856));
/**
 * One slot per table entry; a slot holds a string decrypted by decryptString and is reused on
 * later calls.
 */
private static final String[] stringCache = new String[(int) ((long) -84755137 ^ -84755139)];

  // decrypts the packed string table once with the class key
  static {
    try {
    // The table key is the seed XORed with a constant of this block, unrelated to the per-call
    // keys used in decryptString.
    final long classKey = seed ^ (0x7c66fee1a2e4be38L ^ 0x7c66d64d3f529da1L);
    final SecretKeyFactory skFactory = SecretKeyFactory.getInstance("DES");
    final Cipher ascii = Cipher.getInstance("DES/CBC/PKCS5Padding");
    final byte[] iv = new byte[(int) ((long) 2066704214 ^ 2066704222)];
    final byte[] keyBytes = new byte[(int) ((long) 506147875 ^ 506147883)];
    // The first DES key byte comes from the top of classKey; the loop cuts the remaining key bytes
    // from classKey by shifting left and then right.
    keyBytes[(int) ((long) 486704788 ^ 486704788)] = (byte) (classKey >>> (int) ((long) 623075242 ^ 623075218));
    for (int i = (int) ((long) -585282085 ^ -585282086); i < (int) ((long) -166328358 ^ -166328366); i++) keyBytes[i] = (byte) ((classKey << i * (int) ((long) -188384925 ^ -188384917)) >>> (int) ((long) 6118386 ^ 6118346));
    ascii.init((int) ((long) -762094703 ^ -762094701),skFactory.generateSecret(new DESKeySpec(keyBytes)),new IvParameterSpec(iv));
    final String[] decodedStrings = new String[(int) ((long) 1070175154 ^ 1070175152)];
    final String strings = "";
    final int stringLength = strings.length();
    // The packed text holds segments back to back; the first segment's length is the starting
    // stringOffset, and each later segment is preceded by one char holding its length.
    // cipherLength starts just before the text, so the pre-increment below points it at the first
    // char.
    int dsIndex = (int) ((long) -1062339212 ^ -1062339212), stringOffset = (int) ((long) -510145630 ^ -510145614), cipherLength = (int) ((long) 1596121923 ^ -1596121924);
    do {
      String s2Decrypt = strings.substring(++cipherLength, cipherLength + stringOffset);
      // ISO-8859-1 turns each char from 0 to 255 into one byte, so the chars of the packed text
      // stand for raw ciphertext bytes.
      final String result = decodeModifiedUtf8(ascii.doFinal(s2Decrypt.getBytes("ISO-8859-1"))).intern();
      decodedStrings[dsIndex++] = result;
      // After the step, cipherLength points at the next length char; the pre-increment on the next
      // pass skips over it to the segment body.
      if ((cipherLength += stringOffset) < stringLength) {
        stringOffset = strings.charAt(cipherLength);
        continue;
      }
      break;
    } while (true);
    encodedStrings = decodedStrings;
    } catch (Throwable e) { throw rethrow(e); }
  }

  /**
   * Works in two layers: the call site's id and key select a cache slot and build a fresh DES key,
   * and the table entry at that slot is decrypted with it. The first-layer plaintext is turned
   * back into bytes with ISO-8859-1, so that round trip only holds for chars up to 255.
   */
  private static String decryptString(int enc, long keyLong) {
    try {
    // The slot index is the id XORed with the low bits of keyLong and a constant; the same id
    // paired with a different key selects a different slot.
    enc ^= (int) (keyLong & (0x8c3a872eedfd0594L ^ 0x8c3a872eedfd7a6bL)) ^ (int) ((long) 555106382 ^ 555121516);
    if (stringCache[enc] == null) {
      Object[] cipherAndDesFactory;
      try {
        // The per-thread objects are created lazily on this thread's first call and then stored
        // under its id.
        long tId = Thread.currentThread().getId();
        if ((cipherAndDesFactory = (Object[])threadCiphers.get(Long.valueOf(tId))) == null) {
          cipherAndDesFactory = new Object[(int) ((long) 1993611204 ^ 1993611207)];
          cipherAndDesFactory[(int) ((long) 839398147 ^ 839398147)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
          cipherAndDesFactory[(int) ((long) 2110455856 ^ 2110455857)] = SecretKeyFactory.getInstance("DES");
          cipherAndDesFactory[(int) ((long) 1496066372 ^ 1496066374)] = new IvParameterSpec(new byte[(int) ((long) -235728154 ^ -235728146)]);
          threadCiphers.put(Long.valueOf(tId), cipherAndDesFactory);
        }
      } catch (Exception e) {
        throw new RuntimeException("flashy/iv", e);
      }
      // Key bytes are cut from keyLong in the same way the static block cuts them from classKey.
      final byte[] keyBytes = new byte[(int) ((long) -1852522045 ^ -1852522037)];
      keyBytes[(int) ((long) -1620426710 ^ -1620426710)] = (byte) (keyLong >>> (int) ((long) -1104336601 ^ -1104336609));
      for (int i = (int) ((long) 748731562 ^ 748731563); i < (int) ((long) -593624338 ^ -593624346); i++) keyBytes[i] = (byte) ((keyLong << i * (int) ((long) 336887922 ^ 336887930)) >>> (int) ((long) 1662856650 ^ 1662856690));
      DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
      SecretKey skey = ((SecretKeyFactory)cipherAndDesFactory[(int) ((long) -1102555605 ^ -1102555606)]).generateSecret(desKeySpec);
      ((Cipher)cipherAndDesFactory[(int) ((long) -1379328110 ^ -1379328110)]).init((int) ((long) -1176080810 ^ -1176080812),skey,(IvParameterSpec)cipherAndDesFactory[(int) ((long) -95265434 ^ -95265436)]);
      // Any failure in decryption, decoding or the charset lookup passes through rethrow as the
      // original throwable.
      stringCache[enc] = decodeModifiedUtf8(((Cipher)cipherAndDesFactory[(int) ((long) -131928330 ^ -131928330)]).doFinal(encodedStrings[enc].getBytes("ISO-8859-1")));
    }
    return stringCache[enc];
    } catch (Throwable e) { throw rethrow(e); }
  }

  /**
   * Decodes the one-, two- and three-byte forms of modified UTF-8 into chars, taking the
   * continuation bytes with text[++i] so the loop skips past them. A lead byte whose three-byte
   * form would run past the end of the array produces no char.
   */
  private static String decodeModifiedUtf8(byte[] text) {
    int offset = (int) ((long) 301573103 ^ 301573103), maxLength;
    // Every char needs at least one byte, so text.length chars are always enough room.
    final char[] result = new char[maxLength = text.length];
    for (int i = (int) ((long) 1966711792 ^ 1966711792); i < maxLength; i++) {
      int c;
      if ((c = (int) ((long) 220066426 ^ 220066437) & text[i]) < (int) ((long) 1854268733 ^ 1854268925))
        result[offset++] = (char) c;
      else
      if (c < (int) ((long) 197390882 ^ 197391042))
        result[offset++] = (char) ((char) ((char) (c & (int) ((long) 825738555 ^ 825738532)) << (int) ((long) -1668640707 ^ -1668640709)) | (char) (text[++i] & (int) ((long) 191377250 ^ 191377245)));
      else
      if (i < maxLength - (int) ((long) 483102720 ^ 483102722))
        result[offset++] = (char) ((char) ((char) ((char) (c & (int) ((long) 985776736 ^ 985776751)) << (int) ((long) -1044329539 ^ -1044329551)) | (char) (text[++i] & (int) ((long) 99348257 ^ 99348254)) << (int) ((long) -2102254147 ^ -2102254149)) | (char) (text[++i] & (int) ((long) 96209515 ^ 96209492)));
    }
    // Only the first offset chars were written, so the string is cut to that count.
    return new String(result,(int) ((long) 1783649675 ^ 1783649675),offset);
  }

  /**
   * Creates a MutableCallSite of the requested type whose first target collects the call's
   * arguments into an Object[] and hands them to stringConstant, along with the lookup, this call
   * site and the name.
   */
  private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite callsite = new MutableCallSite(type);
    try {
      // asCollector packs every argument of type into one Object[]; for stringType that is the
      // boxed int id and the boxed long key.
      MethodHandle collector = stringConstantHandle().asCollector(Object[].class, type.parameterCount());
      Object[] leading = new Object[(int) ((long) 203125062 ^ 203125061)];
      leading[(int) ((long) -1712328031 ^ -1712328031)] = lookup;
      leading[(int) ((long) -1077687954 ^ -1077687953)] = callsite;
      leading[(int) ((long) -1598832898 ^ -1598832900)] = name;
      // insertArguments fixes the first three parameters, and explicitCastArguments adapts the
      // Object return and the boxed arguments back to type, so invokeExact at the call site finds
      // an exact match.
      callsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector,(int) ((long) -1486445361 ^ -1486445361),leading),type));
    } catch (Exception e) {
      throw new RuntimeException(new StringBuilder().append("flashy/iv").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
    }
    return callsite;
  }

  /**
   * Runs once per call site: it decrypts the string for the boxed id and key in ctxObj, then swaps
   * the site's target for a constant.
   */
  private static Object stringConstant(MethodHandles.Lookup lookup, MutableCallSite callsite, String typeStr, Object[] ctxObj) {
    String currentString = decryptString(((Integer)ctxObj[(int) ((long) 1538910791 ^ 1538910791)]).intValue(), ((Long)ctxObj[(int) ((long) -329907715 ^ -329907716)]).longValue());
    MethodHandle constantFolding = MethodHandles.constant(String.class,currentString);
    // The new target drops the int and long arguments and returns the same String, so later calls
    // through this site ignore their id and key and do no more decryption.
    callsite.setTarget(MethodHandles.dropArguments(constantFolding,(int) ((long) 1127190851 ^ 1127190851),new Class[]{int.class,long.class}));
    return currentString;
  }

  /**
   * Throws t unchanged, even a checked exception, because the cast to the erased T is unchecked;
   * the RuntimeException return type only lets callers write throw so the compiler treats the path
   * as ending.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }

  /**
   * Call site 0: linked on first use through bootstrap() with stringType, then kept in CallLinkage
   * cell 0 together with any LinkageError raised while linking.
   */
  private static String stringSite0(int id, long key) {
    CallLinkage linked = (CallLinkage)CallLinkage.sites.get(0);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(0, CallLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(0, (Object)null, error);
      }
    }
    try {
      // invokeExact needs the exact (int, long)String signature, which is why id and key keep
      // their primitive types and the result is cast to String right away.
      return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }
  /**
   * Finds this class's static bootstrap method with bootstrapType and keeps it in cell 1; a
   * reflective failure is kept as the matching LinkageError, so it is thrown again each time the
   * handle is asked for.
   */
  private static MethodHandle bootstrap() {
    CallLinkage linked = (CallLinkage)CallLinkage.sites.get(1);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(QuadSource.class, "", bootstrapType()), (LinkageError)null);
      } catch (ReflectiveOperationException error) {
        linked = CallLinkage.keep(1, (Object)null, CallLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallLinkage.keep(1, (Object)null, error);
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
  }

  private static MethodType stringType() {
    return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
  }

  /**
   * Cell 2 holds the static handle with stringConstantType, which bootstrapSite wraps with its
   * collector.
   */
  private static MethodHandle stringConstantHandle() {
    CallLinkage linked = (CallLinkage)CallLinkage.sites.get(2);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(2, MethodHandles.lookup().findStatic(QuadSource.class, "", stringConstantType()), (LinkageError)null);
      } catch (ReflectiveOperationException error) {
        linked = CallLinkage.keep(2, (Object)null, CallLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallLinkage.keep(2, (Object)null, error);
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType stringConstantType() {
    return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
  }

  /**
   * Same as stringSite0, but it owns cell 3 and so its own call site, which ends up constant on
   * whatever string its first call produced.
   */
  private static String stringSite1(int id, long key) {
    CallLinkage linked = (CallLinkage)CallLinkage.sites.get(3);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(3, CallLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(3, (Object)null, error);
      }
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  /**
   * One immutable record per linkage cell, holding either the linked object or the LinkageError
   * raised while linking it.
   */
  private static final class CallLinkage {
    final Object callsite;
    final LinkageError error;
    /**
     * Four cells, one each for stringSite0, bootstrap, stringConstantHandle and stringSite1;
     * adding a site needs a new index and a larger array.
     */
    static final AtomicReferenceArray sites = new AtomicReferenceArray(4);

    CallLinkage(Object callsite, LinkageError error) {
      this.callsite = callsite;
      this.error = error;
    }

    /**
     * compareAndSet lets only the first record into an empty cell, and the cell is then read back,
     * so racing threads all get the record that won.
     */
    static CallLinkage keep(int cell, Object callsite, LinkageError error) {
      sites.compareAndSet(cell, (Object)null, new CallLinkage(callsite, error));
      return (CallLinkage)sites.get(cell);
    }

    /**
     * A stored error is thrown again on every call, so a site that failed to link keeps failing
     * the same way.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      } else {
        return this.callsite;
      }
    }

    /**
     * Calls the bootstrap handle with the lookup, name and type, and accepts the result only if it
     * is a CallSite whose target type equals arguments[2]. Errors pass through unchanged, and any
     * other throwable is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        } else {
          return made;
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Accepts only a bootstrap handle with at least two parameters whose first is a Lookup, then
     * passes its result through identity for the class in arguments[2].
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        } else {
          return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Reuses a LinkageError cause as it stands; otherwise it picks the error subtype that matches
     * the reflective exception, falling back to IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError)thrown.getCause();
      } else {
        LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
        if (thrown instanceof IllegalAccessException) {
          error = new IllegalAccessError(thrown.getMessage());
        }

        if (thrown instanceof NoSuchMethodException) {
          error = new NoSuchMethodError(thrown.getMessage());
        }

        if (thrown instanceof NoSuchFieldException) {
          error = new NoSuchFieldError(thrown.getMessage());
        }

        // The new error's cause is the original cause when there is one, otherwise the reflective
        // exception itself.
        error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return error;
      }
    }

    /**
     * Same unchecked rethrow as rethrow, used by the call-site wrappers so a throwable from
     * invokeExact leaves unwrapped.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T)thrown;
    }
  }
}

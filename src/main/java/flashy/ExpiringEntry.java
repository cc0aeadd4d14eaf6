/*
 * Holds an abstract store entry with a creation date, an optional expiry date, a title and a
 * description, and converts it to and from a Gson JsonObject through one shared SimpleDateFormat.
 * Both constructors replace absent values with defaults, and isExpired compares the expiry date
 * with the current time. Each JSON property name and default text is fetched from a decryptStringN
 * helper: on first use the helper links a call site through bootstrap and bootstrapString, which
 * runs decrypt once and then rebinds the site to return that String. The static initializer must
 * run first, because decrypt reads the tables it fills and dateFormat is built at its end.
 */
package flashy;

import com.google.gson.JsonObject;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/*
 * An entry that can expire once
 * an optional expiry date has passed.
 *
 * This class also includes the basic
 * metadata of an entry :
 *
 * - the date of creation
 * - a title, with a default
 *   when none is given
 * - a description, with a default
 *   when none is given
 */
public abstract class ExpiringEntry extends StoreEntry {

    /**
     * Never null after either constructor: a null argument, a missing property or an unparsable
     * property all become the current time.
     */
    protected final Date createdAt;
    /**
     * May be null, meaning the entry has no expiry; isExpired then always answers false.
     */
    protected final Date expiresAt;
    /**
     * Holds the given title, or a default text when the first constructor gets null or the JSON
     * has no title property.
     */
    protected final String title;
    /**
     * Set the same way as title, with its own default text.
     */
    protected final String description;

  /**
   * One shared instance formats dates in serialize and parses them in the JSON constructor, so
   * written dates can be read back. It is assigned at the end of the static block, after the
   * string tables exist, because its pattern is itself fetched through decryptString0.
   */
  public static final SimpleDateFormat dateFormat;

  /**
   * Builds an entry from plain values: createdAt and description fall back to the current time and
   * a default text, the title falls back to a default text, and expiresAt is stored as given.
   */
  public ExpiringEntry(
      final Object key,
      final Date createdAt,
      final String title,
      final Date expiresAt,
      final String description) {
    super(key);
    // Each method XORs seed with its own constant and XORs the result into the long argument of
    // every decrypt call it makes, so the key used for each string depends on the seed computed at
    // class load.
    long mixed = seed ^ (0x171cdd4c0f98e598L ^ 0x171c85bbb18f1ae2L);
    this.createdAt = (createdAt == null)
      ? new Date()
      : createdAt;
    // The default title is fetched only when title is null, so an empty but non-null title is
    // kept.
    this.title = (title == null)
      ? decryptString1((int) ((long) -1525573825 ^ -1525567618), 
      0xdddd467f1c890368L ^ 0xa4e4e4cfbf6645d7L ^ mixed)
      : title;
    // A null expiresAt is allowed here and means the entry never expires.
    this.expiresAt = expiresAt;
    this.description = (description == null)
      ? decryptString2((int) ((long) 1728366694 ^ 1728351154), 
      0xdc2640f953b8c52bL ^ 0xd7bd47b8c7aaf806L ^ mixed)
      : description;
  };

  /**
   * Returns the stored Date itself, not a copy, so a caller that changes it also changes this
   * entry's expiry.
   */
  public Date getExpiresAt() { return expiresAt; };

  public String getDescription() { return description; };

  /**
   * Writes the fields under fetched property names: the creation date and description always, the
   * title and expiry only when the flag is clear. Dates go through dateFormat as strings.
   */
  @Override
  protected void serialize(JsonObject jsonObject) {
    long mixed = seed ^ (0xc92dfd788b297983L ^ 0xc92d82ffa6d4f6e1L);
    // when set, only the creation date and the description are written
    boolean flagSet = Flags.isSet();
    // The creation date is written whatever the flag says, since createdAt is never null and can
    // always be formatted.
    jsonObject.addProperty(
        decryptString3((int) ((long) 1702407187 ^ 1702427857), 
        0x10cb376cb0ffc72aL ^ 0x28edf78ab7f31900L ^ mixed),  
        dateFormat.format(createdAt)
    );

    if (!flagSet) {
      jsonObject.addProperty(
          decryptString4((int) ((long) -2137456548 ^ -2137438654), 
          0x33aa9bc84daa5ddfL ^ 0x4dfe5e873c6b952eL ^ mixed),
          title
      );

      // A null expiry is written as a default text rather than left out; when the JSON constructor
      // reads a value that dateFormat cannot parse, it sets the expiry to null.
      jsonObject.addProperty(
          decryptString5((int) ((long) -2098367516 ^ -2098383723), 
          0xc680e91fbecfc55aL ^ 0xa7507c42f9908cccL ^ mixed),
          (expiresAt != null) 
            ? dateFormat.format(expiresAt)
            : decryptString6((int) ((long) -215761675 ^ -215746843), 
            0x570c633f7c660430L ^ 0x472bb3c799b0c0c2L ^ mixed)
      );
    }

    // Written last and unconditionally; description is never null when built by the first
    // constructor.
    jsonObject.addProperty(
        decryptString7((int) ((long) 1242045180 ^ 1242064822), 
        0x50d0def0b6b2806eL ^ 0x15486d4010a2f3c9L ^ mixed),
        description
    );
  };

  /**
   * Rebuilds an entry from JSON written by serialize. The key goes to the superclass constructor
   * together with the whole JsonObject, and every field is then read here with its own fallback.
   */
  protected ExpiringEntry(
      final Object key,
      final JsonObject jsonObject) {
    // Java requires the superclass constructor call to come first, so the seed-derived mixed value
    // is computed only after it.
    super(key, jsonObject);
    long mixed = seed ^ (0xa9d5d2a7e7990bb2L ^ 0xa9d58ca014ca621aL);
    // when set, title and description are read without checking that their keys exist
    boolean flagSet = Flags.isSet();

    Date created;
    // A missing creation property gives the current time; a present one must match dateFormat's
    // pattern.
    try {
      created = (jsonObject.has(decryptString8((int) ((long) -1732903465 ^ -1732924858), 
          0x6b58bc405e3d71e5L ^ 0xec65a5ce46a4e5dL ^ mixed)))
        ? dateFormat.parse(
            jsonObject.get(decryptString9((int) ((long) 143975036 ^ 143962814), 
            0x2a5e3e722d7757f6L ^ 0x1278df14f4d56f16L ^ mixed)).getAsString()
          )
        : new Date();
    } catch (ParseException e) {
      // An unparsable creation date also falls back to now, so createdAt is never null after this
      // constructor.
      created = new Date();
    }
    this.createdAt = created;

    // The title's property name is fetched once and reused for the flag path and for the has
    // check.
    String titleKey = decryptString10((int) ((long) 1463036961 ^ 1463040700), 
        0xa87ed263f0e8c80dL ^ 0xf1269593b5c536b4L ^ mixed);
    if (flagSet) {
      // With the flag set, a missing title property makes get return null, and calling getAsString
      // on it throws NullPointerException.
      this.title = jsonObject.get(titleKey).getAsString();
    } else {
      // Without the flag, an absent title property gives the same default text used by the first
      // constructor's null case.
      this.title = (jsonObject.has(titleKey))
        ? jsonObject.get(decryptString11((int) ((long) 1950997158 ^ 1950981304), 
            0x5f1e592415ad1f3bL ^ 0x214abdebbac23100L ^ mixed)).getAsString()
        : decryptString12((int) ((long) -1821262276 ^ -1821267900), 
        0x72fca4a970eb7834L ^ 0x3c3541d28fc60663L ^ mixed);
    }

    Date expires;
    // A missing expiry property leaves the entry without an expiry instead of failing.
    try {
      expires = (jsonObject.has(decryptString13((int) ((long) -573412111 ^ -573412878), 
            0x65c752a6bbb7a3d5L ^ 0x37c77016be694efcL ^ mixed)))
        ? dateFormat.parse(
            jsonObject.get(decryptString14((int) ((long) -1790508658 ^ -1790490881), 
              0xd70706fcaaf5def5L ^ 0xb6d7b221330471a9L ^ mixed)).getAsString()
          )
        : null;
    } catch (ParseException e) {
      // Text that dateFormat cannot parse, such as the default text serialize writes for a null
      // expiry, also ends up as no expiry.
      expires = null;
    }
    this.expiresAt = expires;

    // Fetched once, like titleKey, so the flag path and the has check use the same name.
    String descriptionKey = decryptString15((int) ((long) -775198080 ^ -775205100), 
        0xe30b52c557662c27L ^ 0x805233b028aee19dL ^ mixed);
    // As with the title, the flag path does not check for the key, so a missing description
    // property throws here.
    if (flagSet) {
      this.description = jsonObject.get(descriptionKey).getAsString();
    } else {
      this.description = (jsonObject.has(descriptionKey))
        ? jsonObject.get(decryptString16((int) ((long) 704602720 ^ 704585514), 
              0x3ba77584615853eL ^ 0x4622e5683eab1053L ^ mixed)).getAsString()
        : decryptString17((int) ((long) -822204339 ^ -822182298), 
        0x1c86cb8b140058c3L ^ 0x6f8f15e09b93e6ceL ^ mixed);
    }
  };

  /**
   * An entry with no expiry date never expires.
   */
  @Override
  boolean isExpired() { 
    // Date.before is strict: an expiry equal to the current millisecond is not yet expired, while
    // one a second in the past is.
    return (expiresAt == null) 
      ? false 
      : expiresAt.before(new Date());
  };

    /**
     * Static initializers run in textual order, so seed gets its value before the static block
     * below reads it to build the DES key.
     */
    private static final long seed = CachedNode.combine(
  0x2b91e83eca369067L ^ 0xd788da4f84dc474eL,
  0xa88d4b71a7a0ceaaL ^ 0xe5e5a8c2ec1af3dcL,
  MethodHandles.lookup().lookupClass()
).findNext(
  0x73042123f06f50f9L ^ 0x7304166a6bdb925cL
);
    /**
     * Raw cipher texts, one per string index, decrypted lazily by decrypt.
     */
    private static final String[] encryptedStrings;
    /**
     * Holds each decrypted string once computed; a null slot means decrypt has not yet handled
     * that index.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so each
     * thread uses its own Cipher instance.
     */
    private static final Map threadCiphers;
    public static boolean assertionsDisabled;


    static {
        // Any failure here, including cipher setup errors, is rethrown unchanged through rethrow,
        // so class initialization fails with the original throwable.
        try {
            // The value derived here is used both for the DES key below and for the decryptString0
            // call that builds dateFormat.
            long mixed = seed ^ (0x76cd2233caea8396L ^ 0x76cd218f1595b54aL);
            threadCiphers = new HashMap((int)((long)477848101 ^ 477848104));

            // DES in CBC mode with PKCS5 padding, the same transformation decrypt creates later
            // for each thread.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int opmode = (int)((long)-120257495 ^ -120257493);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // Each key byte is cut from the seed-derived value by shifting, so the key changes
            // whenever seed does.
            byte[] keyBytes = new byte[(int)((long)472926134 ^ 472926142)];
            keyBytes[(int)((long)1686942466 ^ 1686942466)] = (byte)(int)(mixed >>> (int)((long)826484817 ^ 826484841));
            for (int i = (int)((long)-546765460 ^ -546765459); i < (int)((long)481938819 ^ 481938827); i++) {
                keyBytes[i] = (byte)(int)(mixed << i*(int)((long)705959249 ^ 705959257) >>> (int)((long)-2024175009 ^ -2024175001));
            }
            // DESKeySpec reads the first eight bytes of keyBytes as the DES key.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey realKey = factory.generateSecret(spec);
            // static IV
            IvParameterSpec iv = new IvParameterSpec(new byte[(int)((long)551710832 ^ 551710840)]);
            cipher.init(opmode, realKey, iv);
            // This array receives the decrypted chunks in order; index counts how many have been
            // stored.
            String[] strings = new String[(int)((long)1701940806 ^ 1701940808)];
            int index = (int)((long)-654381094 ^ -654381094);
            String obfuscated = "";
            int obfuscatedLength = ("").length();
            int chunkLength = (int)((long)394173300 ^ 394173292);
            int j = (int)((long)773747773 ^ -773747774);
            // Walks a sequence of length-prefixed chunks: after each chunk, the next char gives
            // the following chunk's length, until the position passes the end of the text.
            outer:
            while (true) {
                j++;
                String chunk = obfuscated.substring(j, j + chunkLength);
                int k = (int)((long)762845375 ^ -762845376);
                while (true) {
                    // Chunk chars are turned into bytes one for one by ISO-8859-1, decrypted, and
                    // interned so equal strings share one instance.
                    String current = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    // The k value picks the path: the default branch ends the first sequence and
                    // moves on to a second one, and case 0 completes the tables once that sequence
                    // ends.
                    switch(k) {
                        case 0:
                            strings[index++] = current;
                            if ((j += chunkLength) < obfuscatedLength) {
                                chunkLength = obfuscated.charAt(j);
                                break;
                            }
                            // Publishing encryptedStrings and decodedStrings before the
                            // decryptString0 call is required, because decrypt indexes both
                            // arrays.
                            encryptedStrings = strings;
                            decodedStrings = new String[(int)((long)947484726 ^ 947484728)];
                            // dateFormat can only be built here, once decrypt's tables exist,
                            // since its pattern is decrypted through them.
                            dateFormat = new SimpleDateFormat(decryptString0((int) ((long) -1436326368 ^ -1436343482), 
                                0xa61356f237e93068L ^ 0xac8b07138c06c259L ^ mixed));
                            break outer;
                        default:
                            strings[index++] = current;
                            if ((j += chunkLength) < obfuscatedLength) {
                                chunkLength = obfuscated.charAt(j);
                                continue outer;
                            }
                            // Resets the text, chunk length and position so the loop reads the
                            // second sequence from its beginning.
                            obfuscated = "";
                            obfuscatedLength = ("").length();
                            chunkLength = (int)((long)-1193257243 ^ -1193257267);
                            j = (int)((long)847764829 ^ -847764830);
                            break;
                    }
                    j++;
                    chunk = obfuscated.substring(j, j + chunkLength);
                    // Switches k so that the end of this sequence goes to the completing branch.
                    k = (int)((long)1399536372 ^ 1399536372);
                }
            }
        } catch(Throwable throwable) {
            // rethrow lets a checked exception leave a static initializer without being wrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the string for one index, decrypting it only on the first request and serving it
     * from decodedStrings afterwards; anotherSeed supplies both the key material and bits that
     * select the table slot.
     */
    private static String decrypt(int index, long anotherSeed) {
    try {
    // The slot comes from the index XORed with the low bits of anotherSeed and a constant, so the
    // same index paired with a different seed lands in a different slot.
    long hashCheckedIndex = index ^ (int) (anotherSeed & (0xcd9aae87d50bf1b8L ^ 0xcd9aae87d50b8e47L)) ^ (int) ((long)-129499131 ^ -129483409);
    if (decodedStrings[(int)hashCheckedIndex] == null) {
        Thread currentThread = Thread.currentThread();
        Long currentThreadId = currentThread.getId();
        // Cipher objects are built once per thread and kept in threadCiphers under the thread's
        // id, so a Cipher is not shared between threads.
        Object[] threadCipherObjects = (Object[]) threadCiphers.get(currentThreadId);
        if (threadCipherObjects == null) {
            try {
            threadCipherObjects = (Object[]) new Object[(int)((long)1900062515 ^ 1900062512)];
            threadCipherObjects[(int)((long)-803595646 ^ -803595646)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            threadCipherObjects[(int)((long)-808289119 ^ -808289120)] = SecretKeyFactory.getInstance("DES");
            threadCipherObjects[(int)((long)1322389924 ^ 1322389926)] = new IvParameterSpec(new byte[(int)((long)-2109807981 ^ -2109807973)]);
            threadCiphers.put(currentThreadId, threadCipherObjects);
            } catch (Exception e) {
            // A missing algorithm surfaces as an unchecked exception carrying the underlying
            // cause.
            throw new RuntimeException("flashy/yt", e);
            }
        }
        // The key is rebuilt from anotherSeed on every cache miss, the same way the static block
        // builds its key, so each string can use a different key.
        byte[] keyBytes = new byte[(int)((long)-1044329857 ^ -1044329865)];
        keyBytes[(int)((long)199254883 ^ 199254883)] = (byte)(int)(anotherSeed >>> (int)((long)1935492436 ^ 1935492460));
        for (int i = (int)((long)-1184336738 ^ -1184336737); i < (int)((long)1732256651 ^ 1732256643); i++) {
            keyBytes[i] = (byte)(int)(anotherSeed << i*(int)((long)413440385 ^ 413440393) >>> (int)((long)-943425519 ^ -943425495));
        }
        DESKeySpec spec = new DESKeySpec(keyBytes);
        SecretKeyFactory factory = (SecretKeyFactory) threadCipherObjects[(int)((long)2001269251 ^ 2001269250)];
        SecretKey realKey = factory.generateSecret(spec);
        Cipher cipher = (Cipher) threadCipherObjects[(int)((long)-1240413429 ^ -1240413429)];
        // The Cipher is reinitialized with this key before every use, because the cached Cipher
        // last held the key of whatever string it decrypted before.
        cipher.init((int)((long)-1100756879 ^ -1100756877), realKey, (IvParameterSpec) threadCipherObjects[(int)((long)383519607 ^ 383519605)]);
        byte[] encryptedBytes = ((String) encryptedStrings[(int)hashCheckedIndex]).getBytes("ISO-8859-1");
        // The result is stored before returning, so a later call with the same slot skips
        // decryption.
        decodedStrings[(int)hashCheckedIndex] = decodeBytes(cipher.doFinal(encryptedBytes));
    }
    return decodedStrings[(int)hashCheckedIndex];
    } catch (Throwable throwable) {
        throw rethrow(throwable);
    }
}




    /**
     * Hands back the exception it is given, unchanged.
     */
    private static Exception passThrough(Exception exception) { return exception; }

    /**
     * Turns decrypted bytes into chars: the range of each lead byte decides whether it stands
     * alone, combines with one following byte, or combines with two following bytes into a single
     * char.
     */
    private static String decodeBytes(byte[] bytes) {
    int j = (int)((long)1835762570 ^ 1835762570);
    int length = bytes.length;
    char[] chars = new char[length];
    for (int i = (int)((long)694728338 ^ 694728338); i < length; i++) {
      // Masking with 0xff reads the byte as a value from 0 to 255 instead of a negative number.
      final int c = bytes[i] & 0xff;
      if (c < (int)((long)1727893901 ^ 1727893837)) {
        chars[j++] = (char)c;
      } else if (c < (int)((long)-1565237704 ^ -1565237544)) {
        char c2 = (char) (((char) (c & (int)((long)-794515627 ^ -794515638))) << (int)((long)-1442975974 ^ -1442975972));
        c2 |= (char) (bytes[++i] & (int)((long)-1000071959 ^ -1000071978));
        chars[j++] = c2;
      } else if (i < length - (int)((long)1222953871 ^ 1222953869)) {
        char c2 = (char) (((char) (c & (int)((long)86415102 ^ 86415089))) << (int)((long)904041518 ^ 904041506));
        c2 |= ((char) (bytes[++i] & (int)((long)-959083686 ^ -959083675))) << (int)((long)-1398365514 ^ -1398365520);
        c2 |= (char) (bytes[++i] & (int)((long)-1315676170 ^ -1315676215));
        chars[j++] = c2;
      }
    }
    // Only the first j chars are used, since multi-byte sequences produce fewer chars than there
    // are bytes.
    return new String(chars, (int)((long)-1747172439 ^ -1747172439), j);
}



    /**
     * Creates a call site whose first invocation runs bootstrapString with the lookup, the call
     * site itself and the name in front of the call's own arguments.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookupObj, String name, MethodType methodType) {
        MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            // asCollector packs the call's arguments into the Object[] that bootstrapString takes
            // as its last parameter.
            MethodHandle handle = bootstrapStringMethod().asCollector(Object[].class, methodType.parameterCount());
            handle = MethodHandles.insertArguments(handle, (int)((long)26970502 ^ 26970502), new Object[]{lookupObj, callSite, name});
            // explicitCastArguments makes the handle's type match methodType exactly, which
            // invokeExact in the decryptStringN helpers requires.
            callSite.setTarget(MethodHandles.explicitCastArguments(handle, methodType));
            return callSite;
        } catch (Exception exception) {
            // Linkage failures carry the name and method type in the message, so the failing call
            // site can be identified.
            throw new RuntimeException("flashy/yt" + " : " + name + " : " + methodType.toString(), exception);
        }
    }

    /**
     * Runs once per call site: it reads the int and long arguments, decrypts the string and
     * rebinds the call site so later calls return it directly.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookupObj, MutableCallSite callSite, String name, Object[] objects) {
    int first = (Integer) objects[(int)((long)91800369 ^ 91800369)];
    long second = (Long) objects[(int)((long)-1328906003 ^ -1328906004)];
    String value = decrypt(first, second);
    MethodHandle constantMethod = MethodHandles.constant(String.class, value);
    // The new target ignores its int and long arguments and always returns the same String, so
    // decrypt is not called again through this site.
    callSite.setTarget(MethodHandles.dropArguments(constantMethod, (int)((long)-1196917535 ^ -1196917535), new Class[]{int.class, long.class}));
    return value;
}




    /**
     * Throws any throwable without declaring it: the cast to T is erased, and the RuntimeException
     * return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {    throw (T) throwable;} 
    /**
     * Each decryptStringN helper owns one cell of CallSiteCache.cells; this one uses cell 0 and
     * supplies dateFormat's pattern in the static block.
     */
    private static String decryptString0(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache) cells.get(0);
        if (cache == null) {
            try {
                // The call site is linked once and kept in the cell together with any
                // LinkageError, so a failed link throws the same error on every later call.
                cache = CallSiteCache.keep(0, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), ""
                , decryptType ()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(0, (Object)null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which link has already
            // checked against decryptType.
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            // pass rethrows whatever the call site threw, checked or not, without wrapping.
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Looks up the handle that links call sites and caches it in cell 1; every decryptStringN
     * helper passes it to link.
     */
    private static MethodHandle bootstrapMethod() {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache) cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ExpiringEntry.class, ""
                , bootstrapType ()), (LinkageError)null);
            }
            catch (ReflectiveOperationException second) {
                // A reflective lookup failure is turned into a LinkageError by failure and cached,
                // so later calls throw it again.
                cache = CallSiteCache.keep(1, (Object)null, CallSiteCache.failure(second));
            }
            catch (LinkageError error2) {
                cache = CallSiteCache.keep(1, (Object)null, error2);
            }
        }
        return (MethodHandle)cache.get();
    }
    
    /**
     * Takes a Lookup, a name and a MethodType and returns a CallSite, the shape that link invokes
     * with its three arguments.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    /**
     * Takes an int and a long and returns a String; link compares the call site's target type with
     * this, and the helpers call invokeExact with it.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }
    
    /**
     * Uses cell 2 and supplies the first constructor's default title.
     */
    private static String decryptString1(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache) cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), ""
                , decryptType ()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(2, (Object)null, error);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 3 and supplies the first constructor's default description.
     */
    private static String decryptString2(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache) cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), ""
                , decryptType ()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(3, (Object)null, error);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 4 and supplies the property name for the creation date in serialize.
     */
    private static String decryptString3(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache) cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), ""
                , decryptType ()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(4, (Object)null, error);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 5 and supplies the title property name in serialize.
     */
    private static String decryptString4(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache) cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), ""
                , decryptType ()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(5, (Object)null, error);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 6 and supplies the expiry property name in serialize.
     */
    private static String decryptString5(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache) cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), ""
                , decryptType ()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(6, (Object)null, error);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 7 and supplies the text serialize writes when there is no expiry date.
     */
    private static String decryptString6(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache) cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), ""
                , decryptType ()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(7, (Object)null, error);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 8 and supplies the description property name in serialize.
     */
    private static String decryptString7(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache) cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), ""
                , decryptType ()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(8, (Object)null, error);
            }
        }
        try {
            return (String) ((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Looks up the handle for bootstrapString and caches it in cell 9; bootstrap wraps it for each
     * new call site.
     */
    private static MethodHandle bootstrapStringMethod() {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache) cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, MethodHandles.lookup().findStatic(ExpiringEntry.class, ""
                , bootstrapStringType ()), (LinkageError)null);
            }
            catch (ReflectiveOperationException second) {
                cache = CallSiteCache.keep(9, (Object)null, CallSiteCache.failure(second));
            }
            catch (LinkageError error2) {
                cache = CallSiteCache.keep(9, (Object)null, error2);
            }
        }
        return (MethodHandle)cache.get();
    }
    
    /**
     * Matches bootstrapString's parameters, with Object[] receiving the collected call arguments.
     */
    private static MethodType bootstrapStringType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * Uses cell 10 and supplies the name checked for a creation date in the JSON constructor.
     */
    private static String decryptString8(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache)cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(10, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 11 and supplies the name whose creation date value is parsed.
     */
    private static String decryptString9(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache)cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(11, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(11, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 12 and supplies titleKey in the JSON constructor.
     */
    private static String decryptString10(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache)cells.get(12);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(12, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(12, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 13 and supplies the property name read for the title when it is present.
     */
    private static String decryptString11(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache)cells.get(13);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(13, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(13, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 14 and supplies the JSON constructor's default title.
     */
    private static String decryptString12(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache)cells.get(14);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(14, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(14, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 15 and supplies the name checked for an expiry date.
     */
    private static String decryptString13(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache)cells.get(15);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(15, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(15, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 16 and supplies the name whose expiry value is parsed.
     */
    private static String decryptString14(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache)cells.get(16);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(16, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(16, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 17 and supplies descriptionKey in the JSON constructor.
     */
    private static String decryptString15(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache)cells.get(17);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(17, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(17, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 18 and supplies the property name read for the description when it is present.
     */
    private static String decryptString16(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache)cells.get(18);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(18, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(18, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Uses cell 19, the last cell, and supplies the JSON constructor's default description.
     */
    private static String decryptString17(final int v0, final long v1) {
        final AtomicReferenceArray cells = CallSiteCache.cells;
        CallSiteCache cache = (CallSiteCache)cells.get(19);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(19, CallSiteCache.link(bootstrapMethod(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
            }
            catch (LinkageError error) {
                cache = CallSiteCache.keep(19, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(v0, v1);
        }
        catch (Throwable $ex) {
            throw CallSiteCache.pass($ex);
        }
    }
    
    /**
     * Holds a linked value or the LinkageError raised while linking it, stored in one slot of a
     * shared array so each lookup is tried only once.
     */
    private static final class CallSiteCache {
        final Object value;
        final LinkageError error;
        /**
         * Slot n belongs to a single helper; an empty slot means that helper has not yet linked.
         */
        static final AtomicReferenceArray cells;
        
        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet stores only into an empty slot, and the slot is read back, so threads
         * racing on the same n all get the first stored result.
         */
        static CallSiteCache keep(final int n, final Object o, final LinkageError error) {
            CallSiteCache.cells.compareAndSet(n, null, new CallSiteCache(o, error));
            return (CallSiteCache) CallSiteCache.cells.get(n);
        }
        
        /**
         * A cached failure is thrown again on every call instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs a bootstrap handle with its arguments and checks the result: it must be a CallSite
         * whose target type equals the requested MethodType in array[2].
         */
        static Object link(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error2) {
                // Errors pass through unchanged; any other throwable is wrapped in
                // BootstrapMethodError.
                throw error2;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Runs a handle whose first parameter is a Lookup and which takes at least two parameters,
         * then casts the result through an identity handle for the class in args[2].
         */
        static Object linkConstant(final MethodHandle target, final Object... args) {
            try {
                if (target.type().parameterCount() < 2 || target.type().parameterType(0)
                        != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object target2 = target.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(target2);
            } catch (Error e) {
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Converts a reflective lookup failure into a LinkageError: a LinkageError cause is
         * returned as it is, and otherwise the error type follows the exception type.
         */
        static LinkageError failure(final ReflectiveOperationException exception) {
            LinkageError error;
            if (exception.getCause() instanceof LinkageError) {
                error = (LinkageError)exception.getCause();
            }
            else {
                // IncompatibleClassChangeError is the default; the checks below replace it for
                // access, method and field failures.
                error = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }
                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }
                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }
                // The cause becomes the exception's own cause if it has one, and otherwise the
                // exception itself.
                error.initCause((exception.getCause() == null) ? exception : exception.getCause());
            }
            return error;
        }
        
        /**
         * Same unchecked rethrow as rethrow, kept inside this class for the helpers' catch blocks.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable $ex) throws T {
            throw (T)$ex;
        }
        
        static {
            // Twenty cells cover every user: decryptString0 uses 0, bootstrapMethod 1,
            // decryptString1 to decryptString7 use 2 to 8, bootstrapStringMethod 9, and
            // decryptString8 to decryptString17 use 10 to 19.
            cells = new AtomicReferenceArray(20);
        }
    }
}

/*
 * Turns a JSON object into a QuadSource by reading a float array and an integer offset from it and
 * passing both to the constructor. parseRingFloats calls readValues and then readOffset; each
 * looks up its field names through its own method-handle call site that returns a string decrypted
 * from a DES table. That table is built in the static initializer from two packed chunks with a
 * key derived from seed, and decryptString then decrypts single entries again with a per-call key,
 * caching each result. When Flags.isEnabled() is true, readValues checks that the field exists and
 * that the array has the expected size, and readOffset always checks the offset's range and step,
 * so bad input ends in a JsonParseException.
 */
package flashy;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Registered with Gson as a raw JsonDeserializer, so deserialize is declared to return Object even
 * though it always builds a QuadSource.
 */
class RingFloatsDeserializer implements JsonDeserializer {

  @Override
  public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
    // Hands the same three arguments on, so a subclass can change parsing by overriding
    // parseRingFloats.
    return parseRingFloats(element, type, context);
  }
  public QuadSource parseRingFloats(JsonElement element, Type t, JsonDeserializationContext context) throws JsonParseException {
  // getAsJsonObject makes input that is not a JSON object fail before any field is read.
  JsonObject obj = element.getAsJsonObject();
  // The values are read before the offset, so an array error is reported ahead of an offset error.
  float[] values = readValues(obj);
  int offset = readOffset(obj);
  // A null values array from readValues is passed on as it is, which leaves QuadSource open to a
  // later initValues call.
  return new QuadSource(values, offset);
  }

  /**
   * Returns null only when checks are on and the first name is missing from obj; otherwise it
   * returns a new array sized to the JSON array, each entry converted by JsonUtil.asFloat.
   */
  private float[] readValues(JsonObject obj) {
  // Per-method key: the class seed XORed with this method's constant, then mixed with each call
  // site's own constant below.
  final long key = seed ^ (0x477d42ec3e28e6ccL ^ 0x477d3b58c9aea49fL);
  final boolean checked = Flags.isEnabled();
  // With checks off, this first name is also the field the array is read from; with checks on, it
  // only serves the presence test.
  String name = stringSite0((int) ((long) -529226938 ^ -529227053), 0xf910959635fda122L ^ 0xfc686d72799ce7ebL ^ key);
  if (checked) {
    if (!obj.has(name)) { return null; }
    // With checks on, the array is read from a second name, so the presence test and the read can
    // use different fields.
    name = stringSite1((int) ((long) 1151913533 ^ 1151913008), 0xb606f11e28409bfL ^ 0x676fd7ea252c4cecL ^ key);
  }
  // Only the array's size and elements are used below, so how a missing field or a non-array value
  // is handled is up to JsonUtil.getJsonArray.
  JsonArray array = JsonUtil.getJsonArray(obj, name);
  float[] values = new float[array.size()];
  // With checks on, the element count must equal a fixed constant; the message is a decrypted
  // prefix followed by the actual size.
  if (checked && values.length != (int) ((long) 810590503 ^ 810590499)) { throw new JsonParseException(new StringBuilder(stringSite2((int) ((long) -153616429 ^ -153631214), 0x1ecabc77664e488cL ^ 0x39f8e699dfee3610L ^ key)).append(array.size()).toString()); }
  // With checks on, n runs over every element from zero; each failing conversion is labelled with
  // a prefix, the index and a closing bracket, so a bad third element shows the index 2.
  for (int n = (int) ((long) -348894691 ^ -348894691); !checked || n < values.length; n++) {
    values[n] = JsonUtil.asFloat(array.get(n), new StringBuilder(stringSite3((int) ((long) 1595191642 ^ 1595203664), 0x463cbf16ea28fd7cL ^ 0x4745fbd83b89eb2dL ^ key)).append(n).append("]").toString());
  }
  return values;
  }

  /**
   * Protected, so a subclass can change how the offset is read; the default is zero when the field
   * is absent, since the default value is a number XORed with itself.
   */
  protected int readOffset(JsonObject obj) {
  final long key = seed ^ (0x79822c3243981a45L ^ 0x79822cc1d91464f2L);
  // The field name comes from stringSite4 and the key made for this method.
  int offset = JsonUtil.getIntOrDefault(obj, stringSite4((int) ((long) 2056680987 ^ 2056669897), 0xd85e3025fc1bf0bL ^ 0x62e68680d77af862L ^ key), (int) ((long) -1883751576 ^ -1883751576));
  // Rejects a negative offset, one that is not a multiple of the step constant, or one whose
  // quotient by that constant goes past an upper bound; the message wraps the offset between two
  // decrypted strings.
  if (offset < 0 || offset % (int) ((long) -211551715 ^ -211551673) != 0 || offset / (int) ((long) -1574731101 ^ -1574731015) > (int) ((long) -214738881 ^ -214738884)) { throw new JsonParseException(new StringBuilder(stringSite6((int) ((long) 1781197809 ^ 1781182363), 0xa74b5663f45f3e6cL ^ 0x86cddea444e581baL ^ key)).append(offset).append(stringSite5((int) ((long) -878807054 ^ -878821245), 0x31bb7996c178b4a7L ^ 0x5d32bc345225f868L ^ key)).toString()); }
  return offset;
  }

  /**
   * Computed once for this class from SeedSource and lookupClass; the table key and every
   * per-method key start from it.
   */
  private static final long seed = SeedSource.of(0xd6d610dd6ab250ddL ^ 0xacf5923b760db294L, 0xb7b758a6b6fcf338L ^ 0x94ae4979da2c2d03L, MethodHandles.lookup().lookupClass()).seed(0xd47f355a04f0448eL ^ 0xd47f70f847914fa7L);

  /**
   * Holds the first-layer plaintexts from both chunks, in order; decryptString treats each entry
   * as ciphertext.
   */
  private static final String[] encodedStrings;

/**
 * Per-thread cipher, key factory and IV, keyed by thread id and created on a thread's first
 * decryption.
 */
private static final Map threadCiphers = new HashMap((int) ((long) -993004970 ^ -993004965));
/**
 * One cache slot per table entry; it is filled on the first decryption of that entry and reused
 * afterwards.
 */
private static final String[] stringCache = new String[(int) ((long) -1189479711 ^ -1189479706)];

  // decrypts the packed string table once with the class key
  static {
    try {
    // The table key is the seed XORed with a constant of this block, separate from the per-call
    // keys.
    final long classKey = seed ^ (0x73736633b50888f6L ^ 0x737320d5ed6f1afdL);
    final SecretKeyFactory skFactory = SecretKeyFactory.getInstance("DES");
    final Cipher ascii = Cipher.getInstance("DES/CBC/PKCS5Padding");
    final byte[] iv = new byte[(int) ((long) 2088160205 ^ 2088160197)];
    final byte[] keyBytes = new byte[(int) ((long) -836531523 ^ -836531531)];
    // The top byte of classKey becomes the first DES key byte; the loop fills the rest by shifting
    // classKey left and then right.
    keyBytes[(int) ((long) -736105048 ^ -736105048)] = (byte) (classKey >>> (int) ((long) 1954635256 ^ 1954635200));
    for (int i = (int) ((long) 1350732143 ^ 1350732142); i < (int) ((long) -829794164 ^ -829794172); i++) keyBytes[i] = (byte) ((classKey << i * (int) ((long) 142900270 ^ 142900262)) >>> (int) ((long) 1988571829 ^ 1988571789));
    ascii.init((int) ((long) -291064434 ^ -291064436),skFactory.generateSecret(new DESKeySpec(keyBytes)),new IvParameterSpec(iv));
    final String[] decodedStrings = new String[(int) ((long) -2032540129 ^ -2032540136)];
    String strings = "";
    int stringLength = strings.length();
    // The packed text holds segments back to back; the first length is the starting stringOffset
    // and each later segment has one length char in front. cipherLength starts one before the text
    // so the pre-increment lands on its first char.
    int dsIndex = (int) ((long) -1927374826 ^ -1927374826), stringOffset = (int) ((long) 224534110 ^ 224534094), cipherLength = (int) ((long) 1620218476 ^ -1620218477);
    // Marks that the second chunk is being read, so the loop ends when that chunk runs out and not
    // after the first.
    boolean secondChunk = false;
    do {
      String s2Decrypt = strings.substring(++cipherLength, cipherLength + stringOffset);
      // ISO-8859-1 maps each char from 0 to 255 to one byte, so the segment chars are passed to
      // DES as raw ciphertext bytes.
      final String result = decodeModifiedUtf8(ascii.doFinal(s2Decrypt.getBytes("ISO-8859-1"))).intern();
      // dsIndex keeps counting across both chunks, so entries from the second chunk follow those
      // of the first in one table.
      decodedStrings[dsIndex++] = result;
      // After the step, cipherLength sits on the next length char; the next pass's pre-increment
      // moves past it.
      if ((cipherLength += stringOffset) < stringLength) {
        stringOffset = strings.charAt(cipherLength);
        continue;
      }
      if (secondChunk) {
        break;
      }
      // the remaining strings are packed in a second chunk
      secondChunk = true;
      // The second chunk gets its own text, first segment length and starting position, mirroring
      // the setup before the loop.
      strings = "";
      stringLength = strings.length();
      stringOffset = (int) ((long) -2121492903 ^ -2121492919);
      cipherLength = (int) ((long) 1625435480 ^ -1625435481);
    } while (true);
    encodedStrings = decodedStrings;
    } catch (Throwable e) { throw rethrow(e); }
  }

  /**
   * The id and key from a call site pick the cache slot and supply the DES key for that table
   * entry. Because the first-layer plaintext is turned back into bytes with ISO-8859-1, only chars
   * up to 255 survive that round trip.
   */
  private static String decryptString(int enc, long keyLong) {
    try {
    // The id is XORed with the low bits of keyLong and a constant, so a slot depends on both the
    // id and the key.
    enc ^= (int) (keyLong & (0x1bc5c7405bd88378L ^ 0x1bc5c7405bd8fc87L)) ^ (int) ((long) -517218132 ^ -517211502);
    if (stringCache[enc] == null) {
      Object[] cipherAndDesFactory;
      try {
        // Each thread keeps its own Cipher, and init below changes its key, so one cipher never
        // has its key swapped by another thread's call.
        long tId = Thread.currentThread().getId();
        if ((cipherAndDesFactory = (Object[])threadCiphers.get(Long.valueOf(tId))) == null) {
          cipherAndDesFactory = new Object[(int) ((long) -657218199 ^ -657218198)];
          cipherAndDesFactory[(int) ((long) -1834097309 ^ -1834097309)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
          cipherAndDesFactory[(int) ((long) -605873668 ^ -605873667)] = SecretKeyFactory.getInstance("DES");
          cipherAndDesFactory[(int) ((long) -1314448784 ^ -1314448782)] = new IvParameterSpec(new byte[(int) ((long) 1083190668 ^ 1083190660)]);
          threadCiphers.put(Long.valueOf(tId), cipherAndDesFactory);
        }
      } catch (Exception e) {
        // A failure while creating the cipher objects is wrapped with this class's tag as the
        // message.
        throw new RuntimeException("flashy/iv$a", e);
      }
      // The key bytes come from keyLong in the same shifted order the static block uses for
      // classKey.
      final byte[] keyBytes = new byte[(int) ((long) 45605223 ^ 45605231)];
      keyBytes[(int) ((long) -1309577373 ^ -1309577373)] = (byte) (keyLong >>> (int) ((long) 1212738376 ^ 1212738416));
      for (int i = (int) ((long) -979490694 ^ -979490693); i < (int) ((long) -1587295186 ^ -1587295194); i++) keyBytes[i] = (byte) ((keyLong << i * (int) ((long) 1013693102 ^ 1013693094)) >>> (int) ((long) 1647142297 ^ 1647142305));
      DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
      SecretKey skey = ((SecretKeyFactory)cipherAndDesFactory[(int) ((long) 563579721 ^ 563579720)]).generateSecret(desKeySpec);
      ((Cipher)cipherAndDesFactory[(int) ((long) -968534999 ^ -968534999)]).init((int) ((long) 1692656017 ^ 1692656019),skey,(IvParameterSpec)cipherAndDesFactory[(int) ((long) 1537277618 ^ 1537277616)]);
      // Decrypts and decodes the table entry, then stores it so later calls with the same slot
      // skip the cipher.
      stringCache[enc] = decodeModifiedUtf8(((Cipher)cipherAndDesFactory[(int) ((long) 1110405911 ^ 1110405911)]).doFinal(encodedStrings[enc].getBytes("ISO-8859-1")));
    }
    return stringCache[enc];
    } catch (Throwable e) { throw rethrow(e); }
  }

  /**
   * Decodes modified UTF-8 in its one-, two- and three-byte forms into chars, reading continuation
   * bytes with text[++i]. A three-byte lead too close to the end of the array is dropped.
   */
  private static String decodeModifiedUtf8(byte[] text) {
    int offset = (int) ((long) -217571679 ^ -217571679), maxLength;
    // Sized to the byte count, since every char takes one byte or more.
    final char[] result = new char[maxLength = text.length];
    for (int i = (int) ((long) 2096748659 ^ 2096748659); i < maxLength; i++) {
      int c;
      if ((c = (int) ((long) -1852190235 ^ -1852190438) & text[i]) < (int) ((long) 1518792971 ^ 1518793163))
        result[offset++] = (char) c;
      else
      if (c < (int) ((long) 1710403169 ^ 1710403201))
        result[offset++] = (char) ((char) ((char) (c & (int) ((long) 1852362656 ^ 1852362687)) << (int) ((long) 637391612 ^ 637391610)) | (char) (text[++i] & (int) ((long) -131367367 ^ -131367418)));
      else
      if (i < maxLength - (int) ((long) -1191524925 ^ -1191524927))
        result[offset++] = (char) ((char) ((char) ((char) (c & (int) ((long) -1254432890 ^ -1254432887)) << (int) ((long) -1768191942 ^ -1768191946)) | (char) (text[++i] & (int) ((long) -2135122140 ^ -2135122149)) << (int) ((long) 1073781098 ^ 1073781100)) | (char) (text[++i] & (int) ((long) -1027026548 ^ -1027026509)));
    }
    // Cut to offset, the number of chars actually written.
    return new String(result,(int) ((long) -507436169 ^ -507436169),offset);
  }

  /**
   * Builds a MutableCallSite of the asked-for type whose first target sends the collected
   * arguments, together with the lookup, this call site and the name, to stringConstant.
   */
  private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
    MutableCallSite callsite = new MutableCallSite(type);
    try {
      // The collector takes as many arguments as type has, which for stringType means the boxed id
      // and the boxed key.
      MethodHandle collector = stringConstantHandle().asCollector(Object[].class, type.parameterCount());
      Object[] leading = new Object[(int) ((long) -89255455 ^ -89255454)];
      leading[(int) ((long) 1370128667 ^ 1370128667)] = lookup;
      leading[(int) ((long) -1197300660 ^ -1197300659)] = callsite;
      leading[(int) ((long) -214065113 ^ -214065115)] = name;
      // After the three leading arguments are fixed, explicitCastArguments restores the exact
      // (int, long)String shape that the call sites invoke.
      callsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector,(int) ((long) 231498631 ^ 231498631),leading),type));
    } catch (Exception e) {
      throw new RuntimeException(new StringBuilder().append("flashy/iv$a").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
    }
    return callsite;
  }

 /**
  * Runs once per site: it decrypts the string for the boxed id and key, then repoints the site at
  * a constant handle.
  */
 private static Object stringConstant(MethodHandles.Lookup lookup, MutableCallSite callsite, String typeStr, Object[] ctxObj) {
    String currentString = decryptString(((Integer)ctxObj[(int) ((long) -1233646859 ^ -1233646859)]).intValue(), ((Long)ctxObj[(int) ((long) 64253801 ^ 64253800)]).longValue());
    MethodHandle constantFolding = MethodHandles.constant(String.class,currentString);
    // The constant target ignores its int and long arguments, so every later call through this
    // site returns the first string without decrypting it again.
    callsite.setTarget(MethodHandles.dropArguments(constantFolding,(int) ((long) -2042865762 ^ -2042865762),new Class[]{int.class,long.class}));
    return currentString;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }

  /**
   * Cell 0 in this class holds the stringConstant handle used by bootstrapSite, or the
   * LinkageError raised while finding it.
   */
  private static MethodHandle stringConstantHandle() {
    CallLinkage linked = (CallLinkage)CallLinkage.sites.get(0);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(0, MethodHandles.lookup().findStatic(RingFloatsDeserializer.class, "", stringConstantType()), (LinkageError)null);
      } catch (ReflectiveOperationException error) {
        linked = CallLinkage.keep(0, (Object)null, CallLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallLinkage.keep(0, (Object)null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType stringConstantType() {
    return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
  }

  /**
   * Cell 1: the site is built on first use through bootstrap() with stringType, and its record, a
   * call site or an error, is kept for every later call.
   */
  private static String stringSite0(int id, long key) {
    CallLinkage linked = (CallLinkage)CallLinkage.sites.get(1);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(1, CallLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(1, (Object)null, error);
      }
    }

    try {
      // invokeExact needs exactly (int, long)String, so id and key keep their primitive types and
      // the result is cast to String at once.
      return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  /**
   * Cell 2 holds this class's static bootstrap handle found with bootstrapType; a reflective
   * failure is kept as a LinkageError and thrown on every later request.
   */
  private static MethodHandle bootstrap() {
    CallLinkage linked = (CallLinkage)CallLinkage.sites.get(2);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(2, MethodHandles.lookup().findStatic(RingFloatsDeserializer.class, "", bootstrapType()), (LinkageError)null);
      } catch (ReflectiveOperationException error) {
        linked = CallLinkage.keep(2, (Object)null, CallLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallLinkage.keep(2, (Object)null, error);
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
   * Cells 3 to 8 back stringSite1 through stringSite6; each owns a separate call site that becomes
   * constant on its first string.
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
   * Used for the prefix of the message that reports a wrong element count in readValues.
   */
  private static String stringSite2(int id, long key) {
    CallLinkage linked = (CallLinkage)CallLinkage.sites.get(4);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(4, CallLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(4, (Object)null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  /**
   * Gives the label prefix used for each element passed to JsonUtil.asFloat.
   */
  private static String stringSite3(int id, long key) {
    CallLinkage linked = (CallLinkage)CallLinkage.sites.get(5);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(5, CallLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(5, (Object)null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  /**
   * Gives the field name read by readOffset.
   */
  private static String stringSite4(int id, long key) {
    CallLinkage linked = (CallLinkage)CallLinkage.sites.get(6);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(6, CallLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(6, (Object)null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  /**
   * Gives the text placed after the offset in the readOffset error message.
   */
  private static String stringSite5(int id, long key) {
    CallLinkage linked = (CallLinkage)CallLinkage.sites.get(7);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(7, CallLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(7, (Object)null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  /**
   * Gives the text placed before the offset in the readOffset error message.
   */
  private static String stringSite6(int id, long key) {
    CallLinkage linked = (CallLinkage)CallLinkage.sites.get(8);
    if (linked == null) {
      try {
        linked = CallLinkage.keep(8, CallLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType()), (LinkageError)null);
      } catch (LinkageError error) {
        linked = CallLinkage.keep(8, (Object)null, error);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
    } catch (Throwable thrown) {
      throw CallLinkage.pass(thrown);
    }
  }

  /**
   * Immutable record for one linkage cell: the linked object, or the LinkageError that linking
   * raised.
   */
  private static final class CallLinkage {
    final Object callsite;
    final LinkageError error;
    /**
     * Nine cells, one for stringConstantHandle, bootstrap and each of the seven string sites; a
     * new site needs a new index and a larger array.
     */
    static final AtomicReferenceArray sites = new AtomicReferenceArray(9);

    CallLinkage(Object callsite, LinkageError error) {
      this.callsite = callsite;
      this.error = error;
    }

    /**
     * Only the first record stored in an empty cell is kept, and the cell is read back, so every
     * racing thread ends up with the same record.
     */
    static CallLinkage keep(int cell, Object callsite, LinkageError error) {
      sites.compareAndSet(cell, (Object)null, new CallLinkage(callsite, error));
      return (CallLinkage)sites.get(cell);
    }

    /**
     * A stored error is thrown again on every call, so a failed link fails the same way each time.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      } else {
        return this.callsite;
      }
    }

    /**
     * Runs the bootstrap with lookup, name and type, and returns the result only if it is a
     * CallSite whose target type equals arguments[2]. Errors pass through as they are, and any
     * other throwable becomes a BootstrapMethodError.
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
     * Needs a bootstrap handle with two or more parameters whose first is a Lookup, and passes its
     * result through identity for the class in arguments[2].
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
     * A LinkageError cause is returned as it stands; otherwise the error subtype follows the
     * reflective exception's kind, defaulting to IncompatibleClassChangeError.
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

        // Keeps the original cause when there is one, otherwise the reflective exception itself.
        error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return error;
      }
    }

    /**
     * Unchecked rethrow used by the call-site wrappers, so a throwable from invokeExact reaches
     * the caller without wrapping.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T)thrown;
    }
  }
}

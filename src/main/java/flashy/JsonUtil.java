/*
 * Reads typed values out of Gson JsonObject and JsonElement trees, returning a caller-supplied
 * fallback when a key is absent or throwing JsonSyntaxException whose message joins table strings
 * with the key or name and, for type mismatches, describe(element). Message text comes from
 * stringSiteN helpers rather than literals: each lazily links a MutableCallSite whose first call
 * decrypts one entry of a DES-encrypted table through decryptString, then rebinds the site to
 * return that string as a constant. The static initializer must first unpack the table into
 * strings and allocate decryptedCache, using a key derived from seed. Each later lookup decrypts
 * an entry again with a per-call key built from seed, the calling method's siteKey and constants
 * at the call. Linked sites and method handles are kept in the shared CallSiteCell slots, where
 * the first stored value, or failure, for each slot is reused by every later call.
 */
package flashy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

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

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static and the class keeps no per-instance state. The final fields strings and
 * decryptedCache are assigned only inside the static initializer, so no string lookup can succeed
 * until that block has finished.
 */
public class JsonUtil {
    /**
     * Table of 23 entries filled by the static initializer. Each entry is still ciphertext, held
     * one byte per char, and decryptString decrypts it with the per-call key before use.
     */
    private static final String[] strings;

    /**
     * Same length as strings and indexed the same way. A null slot means that entry has not been
     * decrypted yet; once set, decryptString returns the stored String without using the cipher
     * again.
     */
    private static final String[] decryptedCache;

    /**
     * Not assigned anywhere in this class, so it keeps the default false and every guard of the
     * form if (assertionsOff) throw null falls through.
     */
    private static boolean assertionsOff;

    /**
     * Maps a thread id, boxed as Long, to that thread's Object[3] of Cipher, SecretKeyFactory and
     * an IV of eight zero bytes. decryptString fills it lazily, so each thread builds its set once
     * and reuses it afterwards.
     */
    private static final Map threadCiphers;

    // Base key for the string table, derived for this class
    private static final long seed = KeyDeriver.forClass(0x528236f785e0e072L ^ 0xa6c166348766a9f6L,
            0x57cdee8f72703a91L ^ 0x5bd0e40d9280c39L, MethodHandles.lookup().lookupClass())
                .derive(0x86a8f9e340120b64L ^ 0x86a84c42b8f312ccL);

    /**
     * Returns fallback only when the key is absent. A present key is always converted through
     * asBoolean, so a present array, object or JSON null throws instead of falling back, because
     * JsonObject.has counts a JsonNull member as present.
     */
    public static boolean getBooleanOrDefault(JsonObject object, String key, boolean fallback) {
        long siteKey = seed ^ (0x1e16a52a20d539eaL ^ 0x1e16e2af751187a6L);
        try {
            if (object.has(key)) {
                boolean value = asBoolean(object.get(key), key);
                if (assertionsOff)
                    throw null;
                return value;
            }
            return fallback;
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Requires the key. When it is present the value goes through asString, which accepts any
     * primitive, so a stored number 42 comes back as "42". When it is absent the thrown message is
     * a table string, then the key, then another table string.
     */
    public static String getString(JsonObject object, String key) {
        // Per-method key: seed XORed with a method-specific constant. It is XORed again into each
        // string site's long argument, so the key that reaches decryptString depends on both seed
        // and this method.
        long siteKey = seed ^ (0xca86120e195d3619L ^ 0xca862d7264fb7c5dL);
        try {
            if (object.has(key))
                return asString(object.get(key), key);
            // The int argument picks the table slot only after decryptString mixes it with the low
            // 15 bits of the long argument. The message is assembled in order: first string, key,
            // second string.
            throw new JsonSyntaxException(String.valueOf(stringSite1(1596751653 ^ 1596750520,
                    0x40d3c431c9d3851L ^ 0x15f0527567cff09cL ^ siteKey)) + key
                    + stringSite0(2057178046 ^ 2057198067, 0xf63635aa79ea1c25L ^ 0xcd2da81c903f832cL ^ siteKey));
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Same fallback rule as getBooleanOrDefault, but a present value must be a JSON object or
     * asJsonObject throws. The fallback is returned exactly as passed, including null.
     */
    public static JsonObject getJsonObjectOrDefault(JsonObject object, String key, JsonObject fallback) {
        long siteKey = seed ^ (0x3823577df30d9b53L ^ 0x382324c99ddd3e98L);
        try {
            if (object.has(key)) {
                JsonObject value = asJsonObject(object.get(key), key);
                if (assertionsOff)
                    throw null;
                return value;
            }
            return fallback;
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Present values must be JSON number primitives. A numeric string such as "1.5" is rejected by
     * asFloat, not parsed.
     */
    public static float getFloatOrDefault(JsonObject object, String key, float fallback) {
        long siteKey = seed ^ (0xca3876f08b1b3f15L ^ 0xca385c32741b26f5L);
        try {
            if (object.has(key)) {
                float value = asFloat(object.get(key), key);
                if (assertionsOff)
                    throw null;
                return value;
            }
            return fallback;
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Returns the element as a JsonArray, or throws with a message of table string, name, table
     * string and describe(element). name is used only to build that message.
     */
    public static JsonArray asJsonArray(JsonElement element, String name) {
        long siteKey = seed ^ (0x353b39eed84e8e63L ^ 0x353b19e3c2e7a1a6L);
        try {
            if (element.isJsonArray())
                return element.getAsJsonArray();
            throw new JsonSyntaxException(String.valueOf(stringSite3(-2132538794 ^ -2132529830,
                    0x9ae8a43a126dd533L ^ 0xb11210cbb8ad5ae3L ^ siteKey)) + name
                    + stringSite2(-1860868732 ^ -1860876102, 0x8e21d00d0da801f3L ^ 0xb67c2abfddc2840eL ^ siteKey)
                    + describe(element));
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Required-key counterpart of getJsonObjectOrDefault. Absence throws here, and a present
     * non-object is rejected by asJsonObject with its own message that includes describe(element).
     */
    public static JsonObject getJsonObject(JsonObject object, String key) {
        long siteKey = seed ^ (0xc839967f805b5425L ^ 0xc839841b997e3eb0L);
        try {
            if (object.has(key))
                return asJsonObject(object.get(key), key);
            throw new JsonSyntaxException(String.valueOf(stringSite5(603442824 ^ 603449748,
                    0xdaf3e36b1853bd6L ^ 0x1336ba21a1def14fL ^ siteKey)) + key
                    + stringSite4(1557813128 ^ 1557792127, 0x4b9986bd3780d3b5L ^ 0x279545c5f7886cc2L ^ siteKey));
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Tolerates a null object because isPrimitive checks through hasValue first. Only a primitive
     * holding true or false counts, so a member holding the string "true" gives false.
     */
    public static boolean isBoolean(JsonObject object, String key) {
        long siteKey = seed ^ (0xc687fa24ce5d6ef3L ^ 0xc6878dcf18b2911aL);
        try {
            if (!isPrimitive(object, key)) {
                if (assertionsOff)
                    throw null;
                return false;
            }
            // getAsJsonPrimitive cannot fail at this point, since isPrimitive has just confirmed
            // that the member exists and is a primitive.
            return object.getAsJsonPrimitive(key).isBoolean();
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    // Decrypts the table entry picked by index and key, caching the result
    private static String decryptString(int n, long l) {
        try {
            // The table slot is n XOR the low 15 bits of l XOR 0x3080. For example, n = 5 with low
            // bits 0x3085 gives 5 ^ 0x3085 ^ 0x3080 = 0. The result must fall in 0..22, the size
            // of strings and decryptedCache.
            int index = n ^ (int) (l & 0x7FFFL) ^ 0x3080;
            // Decryption runs only for a null cache slot. Later calls that land on the same slot
            // return the stored string without touching the cipher or the thread map.
            if (decryptedCache[index] == null) {
                Object[] cipherData;
                lookup: {
                    try {
                        // A Cipher keeps state between init and doFinal, so each thread uses its
                        // own set, looked up by its thread id, instead of sharing one instance.
                        long threadId = Thread.currentThread().getId();
                        cipherData = (Object[]) threadCiphers.get(Long.valueOf(threadId));
                        if (cipherData != null)
                            break lookup;
                        // Position 0 holds the cipher (DES, CBC, PKCS5 padding), position 1 the
                        // key factory and position 2 an IV of eight zero bytes. The code below
                        // reads them by position, so this order must be kept.
                        cipherData = new Object[3];
                        cipherData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherData[1] = SecretKeyFactory.getInstance("DES");
                        cipherData[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(Long.valueOf(threadId), cipherData);
                    } catch (Exception e) {
                        // Checked failures from getInstance are wrapped in RuntimeException here;
                        // the outer catch then passes that exception on unchanged through rethrow.
                        throw new RuntimeException("flashy/Ak", e);
                    }
                    if (assertionsOff)
                        throw null;
                }
                // Splits l into eight key bytes, most significant first. For l =
                // 0x0102030405060708, byte 0 is l >>> 56 = 0x01, byte 1 is (l << 8) >>> 56 = 0x02,
                // and so on up to 0x08.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (int) (l >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (int) (l << i * 8 >>> 56);
                    if (assertionsOff)
                        throw null;
                }
                DESKeySpec des = new DESKeySpec(keyBytes);
                // Mode 2 in the init call below is Cipher.DECRYPT_MODE. The cipher is
                // re-initialized on every uncached lookup because the key changes with l.
                SecretKey Key = ((SecretKeyFactory) cipherData[1]).generateSecret(des);
                ((Cipher) cipherData[0]).init(2, Key, (IvParameterSpec) cipherData[2]);
                // ISO-8859-1 maps each char 0-255 to exactly one byte, which turns the stored
                // string back into the raw ciphertext bytes.
                byte[] encrypted = strings[index].getBytes("ISO-8859-1");
                // Plaintext bytes go through decodeBytes rather than a charset decoder, so they
                // are read with the one-, two- and three-byte layout that method handles.
                decryptedCache[index] = decodeBytes(((Cipher) cipherData[0]).doFinal(encrypted));
            }
            return decryptedCache[index];
        } catch (Throwable exception) {
            // Any Throwable, checked ones included, reaches the caller as is, without wrapping.
            throw rethrow(exception);
        }
    }

    // Rebinds the call site so it returns the decrypted string as a constant
    private static Object linkConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] param) {
        // param holds the two call arguments that asCollector in bootstrap boxed, in order: an
        // Integer slot selector and a Long key.
        String secret = decryptString(((Integer)param[0]).intValue(), ((Long)param[1]).longValue());
        MethodHandle constantHandle = MethodHandles.constant(String.class, secret);
        // dropArguments makes the constant accept and ignore (int, long), so the new target keeps
        // the site's exact type (int,long)String.
        MethodHandle callHandle = MethodHandles.dropArguments(constantHandle, 0, new Class[] { int.class, long.class });
        // After this rebinding, every later call through the same site returns this string
        // whatever arguments it passes. Only the first call's arguments choose the table entry.
        callSite.setTarget(callHandle);
        // The first call through the site still needs a result, so the string is also returned
        // directly; bootstrap's explicitCastArguments turns this Object into the site's String.
        return secret;
    }

    /**
     * Like isBoolean, but tests for a string primitive. A member stored as the number 5 gives
     * false even though asString would accept it.
     */
    public static boolean isString(JsonObject json, String key) {
        long siteKey = seed ^ (0x70444995c95526a4L ^ 0x70445d117c7ec6c8L);
        try {
            if (!isPrimitive(json, key)) {
                if (assertionsOff)
                    throw null;
                return false;
            }
            return json.getAsJsonPrimitive(key).isString();
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Any primitive is accepted: a number 42 gives "42" and true gives "true". Arrays, objects and
     * JSON null throw, with describe(element) appended to the message.
     */
    public static String asString(JsonElement element, String name) {
        long siteKey = seed ^ (0x30df2395680650e6L ^ 0x30df55b369ffee00L);
        try {
            if (element.isJsonPrimitive())
                return element.getAsString();
            throw new JsonSyntaxException(String.valueOf(stringSite7(91149779 ^ 91157215,
                    0xfcd36911ea9d480L ^ 0x2437d44baf39ca73L ^ siteKey)) + name
                    + stringSite6(-1316829963 ^ -1316833921, 0x98c3938adfdee220L ^ 0xfad3bee930faaa4bL ^ siteKey)
                    + describe(element));
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Required-key form. Absence throws; presence defers to asBoolean, so a string primitive such
     * as "yes" returns false rather than throwing.
     */
    public static boolean getBoolean(JsonObject object, String key) {
        long siteKey = seed ^ (0xf75622b529c5075eL ^ 0xf7564059ea01c361L);
        try {
            if (object.has(key))
                return asBoolean(object.get(key), key);
            throw new JsonSyntaxException(String.valueOf(stringSite9(382923603 ^ 382924494,
                    0x9bad57b8f287a73aL ^ 0x8a50641e37b7e18cL ^ siteKey)) + key
                    + stringSite8(83553164 ^ 83529371, 0xaf49c30ab5edb9c7L ^ 0xe2b5fa3021f79feeL ^ siteKey));
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Required-key form of getFloatOrDefault. Absent keys throw here, and present non-numbers are
     * rejected by asFloat.
     */
    public static float getFloat(JsonObject object, String key) {
        long siteKey = seed ^ (0x53a8ee71949c051fL ^ 0x53a8d0fdaa0e0c62L);
        try {
            if (object.has(key))
                return asFloat(object.get(key), key);
            throw new JsonSyntaxException(String.valueOf(stringSite11(-992019417 ^ -992020038,
                    0x11bd8be613d72caeL ^ 0x40e4202bb1a75aL ^ siteKey)) + key
                    + stringSite10(352485999 ^ 352512944, 0xe5c0a21b8feb6357L ^ 0xd2c5a856c6c384edL ^ siteKey));
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Required-key form of getJsonArrayOrDefault. A present non-array is rejected by asJsonArray
     * with a message that includes describe(element).
     */
    public static JsonArray getJsonArray(JsonObject object, String key) {
        long siteKey = seed ^ (0x305f691a517037dcL ^ 0x305f67150ec43caaL);
        try {
            if (object.has(key))
                return asJsonArray(object.get(key), key);
            throw new JsonSyntaxException(String.valueOf(stringSite13(-912736274 ^ -912737677,
                    0xd2ebdf1c2c72712cL ^ 0xc31680597532f8d3L ^ siteKey)) + key
                    + stringSite12(-1842100059 ^ -1842103256, 0xc0ab811dcb853e21L ^ 0x95cda4508d09c6dfL ^ siteKey));
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Returns false for a null object or an absent key, and true otherwise. Gson stores a JSON
     * null member as a JsonNull element, so get returns non-null for it and the member counts as
     * present.
     */
    public static boolean hasValue(JsonObject object, String key) {
        long siteKey = seed ^ (0xb95a70c87dd8bd87L ^ 0xb95a66b7e8f78f3cL);
        try {
            if (object == null) {
                if (assertionsOff)
                    throw null;
                return false;
            }
            if (object.get(key) != null) {
                if (assertionsOff)
                    throw null;
                return true;
            }
            return false;
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Only number primitives pass, so a numeric string like "7" throws. getAsInt narrows the
     * number, so 2.7 becomes 2.
     */
    public static int asInt(JsonElement element, String name) {
        long siteKey = seed ^ (0x1071259d2da14873L ^ 0x1071064dadbc3021L);
        try {
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
                if (assertionsOff)
                    throw null;
                return element.getAsInt();
            }
            throw new JsonSyntaxException(String.valueOf(stringSite15(-1999698397 ^ -1999695773,
                    0x52ea6572ce49512L ^ 0xccd645706b37c16L ^ siteKey)) + name
                    + stringSite14(22260079 ^ 22276686, 0xf176472a8ad24659L ^ 0xd6a1fdb24e29fa34L ^ siteKey)
                    + describe(element));
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    // Describes the kind of an element for error messages
    public static String describe(JsonElement element) {
        long siteKey = seed ^ (0x161645a3f79fd005L ^ 0x1616731cf8c5a2f8L);
        // The flag is read once per call. When it is true, the kind checks in both !enabled blocks
        // are skipped, and any element that is not JSON null comes back as its abbreviated text
        // alone.
        boolean enabled = Flags.isEnabled();
        // String.valueOf turns a null element into "null" and otherwise uses the element's JSON
        // text. abbreviateMiddle leaves texts of up to 10 characters unchanged and may shorten
        // longer ones to 10, with a table string placed in the middle.
        String value = StringUtils.abbreviateMiddle(String.valueOf(element),
                stringSite16(50059746 ^ 50040373, 0xd175441603deb425L ^ 0xca3a9fa360859610L ^ siteKey), 10);
        try {
            // A Java null element is handled before any method is called on it, and it maps to its
            // own table string.
            if (!enabled && element == null) {
                if (assertionsOff)
                    throw null;
                return stringSite17(-1301831554 ^ -1301838800, 0x5d278926e1f6e0f4L ^ 0x2e70e51012063155L ^ siteKey);
            }
            // match is reused. It first means JSON null; in the !enabled path it is overwritten
            // with isJsonPrimitive before the later !match test.
            boolean match = element.isJsonNull();
            if (!enabled) {
                if (match) {
                    if (assertionsOff)
                        throw null;
                    return stringSite18(1521998518 ^ 1521986401, 0x266d15ff3facf29cL ^ 0x5ab4a65c28f676b5L ^ siteKey);
                }
                if (element.isJsonArray()) {
                    if (assertionsOff)
                        throw null;
                    // Arrays and objects each get their own table prefix, then the abbreviated
                    // text, then a closing parenthesis. A long array text is therefore shortened
                    // to 10 characters before it is wrapped.
                    return String.valueOf(stringSite19(502102209 ^ 502093085,
                            0x7647f240fa7b4024L ^ 0x7dcbef81e2d21801L ^ siteKey)) + value + ")";
                }
                if (element.isJsonObject()) {
                    if (assertionsOff)
                        throw null;
                    return String.valueOf(stringSite20(-1812394134 ^ -1812390168,
                            0xa320a8527f455359L ^ 0x854f864301a1b73bL ^ siteKey)) + value + ")";
                }
                match = element.isJsonPrimitive();
                if (assertionsOff)
                    throw null;
            }
            if (!match)
                return value;
            // Primitives are split by kind. Numbers and booleans get their own prefixes and a
            // closing parenthesis, while string primitives fall through to the bare abbreviated
            // text.
            JsonPrimitive prim = element.getAsJsonPrimitive();
            boolean number = prim.isNumber();
            if (!enabled) {
                if (number) {
                    if (assertionsOff)
                        throw null;
                    return String.valueOf(stringSite21(105738581 ^ 105728224,
                            0x9dd1e035a1841ba7L ^ 0xa1d8afad9509d7f5L ^ siteKey)) + value + ")";
                }
                // number now holds isBoolean, since a number has already returned above; the test
                // after this block then wraps booleans with their prefix.
                number = prim.isBoolean();
            }
            if (number)
                return String.valueOf(stringSite22(1089807873 ^ 1089829849,
                        0x3b9660e83753297dL ^ 0x51562c2c8a140144L ^ siteKey)) + value + ")";
            return value;
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    // Decodes modified UTF-8 bytes into a string
    private static String decodeBytes(byte[] data) {
        // count tracks the chars written. It can end below data.length because a multi-byte
        // sequence yields one char, which is why the String is built from dest[0..count).
        int count = 0;
        int length;
        char[] dest = new char[length = data.length];
        for (int pos = 0; pos < length; pos++) {
            // Masking with 0xFF turns the signed byte into 0..255 before the range checks.
            int val = 0xFF & data[pos];
            // Values below 0xC0 become one char directly, including 0x80-0xBF, which are not
            // treated as continuation bytes here.
            if (val < 0xC0) {
                dest[count++] = (char) val;
                if (assertionsOff)
                    throw null;
            } else if (val < 0xE0) {
                // Two-byte form: five low bits of the lead byte and six of the next. For example,
                // 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9, 'é'.
                dest[count++] = (char) ((val & 0x1F) << 6 | data[++pos] & 0x3F);
                if (assertionsOff)
                    throw null;
            } else if (pos < length - 2) {
                // Three-byte form: four, six and six bits, covering up to 0xFFFF. For example,
                // 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC. A lead byte of
                // 0xE0 or above with fewer than two bytes after it adds no char.
                dest[count++] = (char) ((val & 0xF) << 12 | (data[++pos] & 0x3F) << 6 | data[++pos] & 0x3F);
            }
            if (assertionsOff)
                throw null;
        }
        return new String(dest, 0, count);
    }

    /**
     * Required-key form of getIntOrDefault. Absence throws a message of table string, key, table
     * string; present values go through asInt's number-only check.
     */
    public static int getInt(JsonObject object, String key) {
        long siteKey = seed ^ (0x3a34fa5d1ad8a331L ^ 0x3a34ed62f5e2d7cdL);
        try {
            if (object.has(key))
                return asInt(object.get(key), key);
            throw new JsonSyntaxException(String.valueOf(stringSite24(83887310 ^ 83886419,
                    0x503634958fb90ad4L ^ 0x41cb72e06677fca1L ^ siteKey)) + key
                    + stringSite23(-742142234 ^ -742151494, 0xe07d222a8e79b31fL ^ 0xcc7b02c8898a24aeL ^ siteKey));
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Accepts any primitive. Gson's getAsBoolean reads a boolean directly and parses other
     * primitives as text with Boolean.parseBoolean, so the string "TRUE" gives true and the number
     * 1 gives false.
     */
    public static boolean asBoolean(JsonElement element, String name) {
        long siteKey = seed ^ (0xaa7e60373c2053a2L ^ 0xaa7e3c1431325682L);
        try {
            if (element.isJsonPrimitive())
                return element.getAsBoolean();
            throw new JsonSyntaxException(String.valueOf(stringSite26(531459868 ^ 531449872,
                    0xa72cdadae20955aeL ^ 0x8cd612055f72f09bL ^ siteKey)) + name
                    + stringSite25(-1996489529 ^ -1996494491, 0xa700121ff89a9207L ^ 0xa516a1b11717859eL ^ siteKey)
                    + describe(element));
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Returns the element as a JsonObject, or throws with a message of table string, name, table
     * string and describe(element). JSON null is rejected like any other non-object.
     */
    public static JsonObject asJsonObject(JsonElement element, String name) {
        long siteKey = seed ^ (0xfc06e081f2df3bc5L ^ 0xfc06c5bb2561037aL);
        try {
            if (element.isJsonObject())
                return element.getAsJsonObject();
            throw new JsonSyntaxException(String.valueOf(stringSite28(1152963199 ^ 1152972147,
                    0xadc59a110b88eac7L ^ 0x863f2bd76c5f726dL ^ siteKey)) + name
                    + stringSite27(7080943 ^ 7096705, 0x5348981ba55a9e21L ^ 0x1c9bb311729ee3e7L ^ siteKey)
                    + describe(element));
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Returns its argument unchanged. Each public method's catch clause rethrows through it, so
     * the caller receives the same JsonSyntaxException instance.
     */
    private static JsonSyntaxException unwrap(JsonSyntaxException exception) {
        return exception;
    }

    /**
     * Tolerates a null object through hasValue. A member holding JSON null is present but is not
     * an array, so it gives false.
     */
    public static boolean isArray(JsonObject object, String key) {
        long siteKey = seed ^ (0x396798a08ebea711L ^ 0x3967af8526cd5a99L);
        try {
            if (!hasValue(object, key)) {
                if (assertionsOff)
                    throw null;
                return false;
            }
            return object.get(key).isJsonArray();
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Returns fallback only for an absent key. A present value must be an array, otherwise
     * asJsonArray throws rather than falling back.
     */
    public static JsonArray getJsonArrayOrDefault(JsonObject object, String key, JsonArray fallback) {
        long siteKey = seed ^ (0x9e4bbc2478919d83L ^ 0x9e4b8d3215e22fdbL);
        try {
            if (object.has(key)) {
                JsonArray value = asJsonArray(object.get(key), key);
                if (assertionsOff)
                    throw null;
                return value;
            }
            return fallback;
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Number primitives only. getAsFloat narrows to float, so a value like 16777217 comes back as
     * 16777216.
     */
    public static float asFloat(JsonElement element, String name) {
        long siteKey = seed ^ (0x21ad8a4f0b610ccdL ^ 0x21add90906f2e9c8L);
        try {
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
                if (assertionsOff)
                    throw null;
                return element.getAsFloat();
            }
            throw new JsonSyntaxException(String.valueOf(stringSite30(-1918312815 ^ -1918305891,
                    0x8804276eb269a3d7L ^ 0xa3fee0d40f93e6c7L ^ siteKey)) + name
                    + stringSite29(390053296 ^ 390065996, 0x15439781c8b5b4e6L ^ 0x19efb6606eea040cL ^ siteKey)
                    + describe(element));
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * A present key with any primitive returns its text. fallback, which may be null, is returned
     * only for an absent key; a present array, object or JSON null throws.
     */
    public static String getStringOrDefault(JsonObject object, String key, String fallback) {
        long siteKey = seed ^ (0x80575b2f02aaf01fL ^ 0x80570df20cfcfbd7L);
        try {
            if (object.has(key)) {
                String value = asString(object.get(key), key);
                if (assertionsOff)
                    throw null;
                return value;
            }
            return fallback;
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Present values must be number primitives and are narrowed as in asInt. fallback is returned
     * only when the key is absent.
     */
    public static int getIntOrDefault(JsonObject object, String key, int fallback) {
        long siteKey = seed ^ (0xcc328107aa6af74dL ^ 0xcc32e4ad70048176L);
        try {
            if (object.has(key)) {
                int value = asInt(object.get(key), key);
                if (assertionsOff)
                    throw null;
                return value;
            }
            return fallback;
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    // Creates a call site that resolves its string on the first call
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        // The site starts with the collecting target set below, and linkConstant later rebinds it,
        // which is why a mutable site is needed.
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            // constantBootstrapHandle has type (Lookup, MutableCallSite, String, Object[])Object.
            // asCollector gathers the site's trailing arguments, two of them for (int,long)String,
            // into that Object[].
            MethodHandle mh = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            // insertArguments binds the first three parameters to this caller, the site itself and
            // the name, leaving a handle that takes only the values to collect.
            mh = MethodHandles.insertArguments(mh, 0, new Object[] { caller, callSite, name });
            // explicitCastArguments reshapes the handle to exactly the site's type, casting the
            // Object result to String. MutableCallSite.setTarget rejects a target whose type
            // differs from the site's.
            mh = MethodHandles.explicitCastArguments(mh, type);
            callSite.setTarget(mh);
        } catch (Exception e) {
            throw new RuntimeException("flashy/Ak" + " : " + name + " : " + type.toString(), e);
        }
        if (assertionsOff)
            throw null;
        return callSite;
    }

    /**
     * Tolerates a null object. A member holding JSON null passes hasValue, but JsonNull is not a
     * primitive, so the result is false for it.
     */
    public static boolean isPrimitive(JsonObject object, String key) {
        long siteKey = seed ^ (0xdc60d1e45bb86b84L ^ 0xdc60ed1052ee5ce9L);
        try {
            if (!hasValue(object, key)) {
                if (assertionsOff)
                    throw null;
                return false;
            }
            return object.get(key).isJsonPrimitive();
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * Unlike isString, this takes the element directly, so element must be non-null. Number and
     * boolean primitives give false.
     */
    public static boolean isStringValue(JsonElement element) {
        long siteKey = seed ^ (0xc3918cfa3196b952L ^ 0xc391f118ee7bb9ddL);
        try {
            if (!element.isJsonPrimitive()) {
                if (assertionsOff)
                    throw null;
                return false;
            }
            return element.getAsJsonPrimitive().isString();
        } catch (JsonSyntaxException e) {
            throw unwrap(e);
        }
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown as is
     * without a throws clause. The declared RuntimeException return lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T)exception;
    }

    /**
     * Uses CallSiteCell slot 0 and supplies the trailing string of getString's message. The first
     * call links a site by running the bootstrap handle with this class's lookup, a name and
     * stringType(). Each call then invokes the site's current target, which after the first call
     * is the constant set by linkConstant.
     */
    private static String stringSite0(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(0);
        if (cell == null)
            try {
                // keep stores only into an empty slot, so threads racing here all end up using the
                // first stored site.
                cell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                // A LinkageError from linking is cached in the slot, so cell.get() rethrows it on
                // this call and on every later one.
                cell = CallSiteCell.keep(0, null, error);
            }
        try {
            // invokeExact needs the call's static type to be exactly (int,long)String, which the
            // String cast and the int and long arguments supply.
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 1 caches the handle that every stringSite passes to CallSiteCell.site. It is looked up
     * as a static method of JsonUtil with bootstrapType(), which matches bootstrap's parameter
     * list.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null)
            try {
                MethodHandle target = MethodHandles.lookup().findStatic(JsonUtil.class, "", bootstrapType());
                cell = CallSiteCell.keep(1, target, null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(1, null, error);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted into LinkageErrors so they can be cached and
                // rethrown by cell.get() like linkage failures.
                cell = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            }
        return (MethodHandle)cell.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite is the shape of an invokedynamic bootstrap method and
     * the parameter list of bootstrap.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * The type of each string site: an int slot selector and a long key, returning String.
     * CallSiteCell.site checks the linked target against it.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class[] { int.class, long.class });
    }

    /**
     * Same as stringSite0 but keeps its site in slot 2. From here each stringSiteN uses slot N+1,
     * because slot 1 holds the bootstrap handle. It supplies the leading string of getString's
     * message.
     */
    private static String stringSite1(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(2, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 3; supplies the middle string of asJsonArray's message.
     */
    private static String stringSite2(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(3);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(3, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 4; supplies the leading string of asJsonArray's message.
     */
    private static String stringSite3(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(4);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(4, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 5; supplies the trailing string of getJsonObject's message.
     */
    private static String stringSite4(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(5);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(5, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 6; supplies the leading string of getJsonObject's message.
     */
    private static String stringSite5(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(6);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(6, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 7; supplies the middle string of asString's message.
     */
    private static String stringSite6(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(7);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(7, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 8; supplies the leading string of asString's message.
     */
    private static String stringSite7(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(8);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(8, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 9; supplies the trailing string of getBoolean's message.
     */
    private static String stringSite8(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(9);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(9, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 10; supplies the leading string of getBoolean's message.
     */
    private static String stringSite9(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(10);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(10, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 11; supplies the trailing string of getFloat's message.
     */
    private static String stringSite10(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(11);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(11, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 12; supplies the leading string of getFloat's message.
     */
    private static String stringSite11(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(12);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(12, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 13; supplies the trailing string of getJsonArray's message.
     */
    private static String stringSite12(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(13);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(13, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 14; supplies the leading string of getJsonArray's message.
     */
    private static String stringSite13(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(14);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(14, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 15; supplies the middle string of asInt's message.
     */
    private static String stringSite14(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(15);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(15, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 16; supplies the leading string of asInt's message.
     */
    private static String stringSite15(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(16);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(16, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 17; supplies the middle string that describe passes to abbreviateMiddle.
     */
    private static String stringSite16(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(17);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(17, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 18; supplies describe's result for a Java null element.
     */
    private static String stringSite17(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(18);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(18, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(18, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 19; supplies describe's result for JSON null.
     */
    private static String stringSite18(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(19);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(19, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(19, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 20; supplies describe's prefix for arrays.
     */
    private static String stringSite19(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(20);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(20, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(20, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 21; supplies describe's prefix for objects.
     */
    private static String stringSite20(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(21);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(21, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(21, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 22; supplies describe's prefix for numbers.
     */
    private static String stringSite21(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(22);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(22, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(22, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 23; supplies describe's prefix for booleans.
     */
    private static String stringSite22(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(23);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(23, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(23, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 24; supplies the trailing string of getInt's message.
     */
    private static String stringSite23(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(24);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(24, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(24, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 25; supplies the leading string of getInt's message.
     */
    private static String stringSite24(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(25);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(25, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(25, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 26; supplies the middle string of asBoolean's message.
     */
    private static String stringSite25(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(26);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(26, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(26, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 27; supplies the leading string of asBoolean's message.
     */
    private static String stringSite26(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(27);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(27, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(27, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 28; supplies the middle string of asJsonObject's message.
     */
    private static String stringSite27(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(28);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(28, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(28, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 29; supplies the leading string of asJsonObject's message.
     */
    private static String stringSite28(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(29);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(29, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(29, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 30; supplies the middle string of asFloat's message.
     */
    private static String stringSite29(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(30);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(30, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(30, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 31; supplies the leading string of asFloat's message.
     */
    private static String stringSite30(int index, long seed) {
        CallSiteCell cell = CallSiteCell.cells.get(31);
        if (cell == null)
            try {
                cell = CallSiteCell.keep(31, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(31, null, error);
            }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 32, the last of the 33 cells, caches the handle that bootstrap wraps. Its lookup type
     * comes from constantBootstrapType, which matches linkConstant's parameter list.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(32);
        if (cell == null)
            try {
                MethodHandle target = MethodHandles.lookup().findStatic(JsonUtil.class, "", constantBootstrapType());
                cell = CallSiteCell.keep(32, target, null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(32, null, error);
            } catch (ReflectiveOperationException error) {
                cell = CallSiteCell.keep(32, null, CallSiteCell.failure(error));
            }
        return (MethodHandle)cell.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[])Object. bootstrap prefills the first three
     * parameters and collects the call arguments into the array.
     */
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * Immutable holder for one lazily computed value or the LinkageError raised while computing
     * it. The shared cells array has 33 slots: 0 and 2-31 for string sites, 1 for the bootstrap
     * handle and 32 for the constant bootstrap handle.
     */
    private static final class CallSiteCell {
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(33);

        /**
         * The cached CallSite or MethodHandle; null when error is set.
         */
        final Object value;

        /**
         * Non-null when computing the value failed. get rethrows it instead of returning the
         * value.
         */
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this
                .error = error;
        }

        /**
         * compareAndSet from null means the first stored cell wins and is never replaced.
         * Returning cells.get(index), not the new cell, gives every racing caller that same
         * winner, including a cached failure.
         */
        static CallSiteCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCell(value, error));
            return cells.get(index);
        }

        /**
         * A cached failure is rethrown as the same error object each time, so a slot that failed
         * to link keeps failing without retrying.
         */
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Runs the same checks the JVM makes when linking an invokedynamic site: the bootstrap
         * result must be a CallSite whose target type equals the requested type in args[2].
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)value).getTarget().type()
                        .equals(args[2]))
                    throw new WrongMethodTypeException();
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        /**
         * Runs a bootstrap for a constant value. The handle must take at least two parameters with
         * Lookup first, and its result goes through an identity handle for the class in args[2],
         * which converts or checks it against that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap
                        .type().parameterCount() < 2 || bootstrap
                        .type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class)args[2])
                    .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError so it can be stored in
         * a cell. A cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError)
                return (LinkageError)cause.getCause();
            // IncompatibleClassChangeError is the default. The checks below replace it for
            // IllegalAccessException, NoSuchMethodException and NoSuchFieldException, and at most
            // one of them matches.
            LinkageError e = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                e =
                    new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                e =
                    new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                e =
                    new NoSuchFieldError(cause.getMessage());
            // The new error's cause is the original's cause if it has one, otherwise the original
            // exception itself.
            e.initCause((cause.getCause() == null) ? cause : cause.getCause());
            return e;
        }

        /**
         * Same unchecked rethrow as rethrow. It lets a Throwable from invokeExact reach the
         * stringSite caller without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T)exception;
        }
    }

    // Decrypts the packed string table chunk by chunk
    static {
        try {
            // Created first, since decryptString reads this map on any string lookup.
            threadCiphers = new HashMap<>(13);
            // Table key: seed XORed with a constant. Its eight bytes are laid out most significant
            // first, exactly as in decryptString.
            long key = seed ^ (0x5235249f8940a1e6L ^ 0x5235359102aabaf9L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
                if (assertionsOff)
                    throw null;
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Holds at most 23 entries, since count indexes it without a bound check. This size
            // matches the decryptedCache allocated below.
            String[] decoded = new String[23];
            int count = 0;
            String packed = "";
            int length = "".length();
            // The first chunk uses this starting length. Every later chunk's length is read from
            // the char that follows the previous chunk.
            int chunkLength = 48;
            // pos starts one before the data because each chunk read begins with pos++, which also
            // steps over the length char.
            int pos = -1;
            outer:
            while (true) {
                pos++;
                String chunk = packed.substring(pos, pos + chunkLength);
                // Stage -1 handles the first segment of packed data; stage 0 handles the second
                // segment, after the reset in the default branch.
                int stage = -1;
                if (assertionsOff)
                    throw null;
                do {
                    // Each chunk is turned back into bytes one per char, decrypted with the table
                    // key, decoded by decodeBytes and interned. The stored entry is still
                    // ciphertext for decryptString's per-call key.
                    String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            decoded[count++] = value;
                            // pos now points at the char after the chunk. If that char is inside
                            // the data, its code becomes the next chunk length, so lengths can
                            // reach 65535.
                            if ((pos += chunkLength) < length) {
                                chunkLength = packed.charAt(pos);
                                if (assertionsOff)
                                    throw null;
                                break;
                            }
                            // strings is published and decryptedCache allocated only after the
                            // second segment ends, and decryptString relies on both being set.
                            strings = decoded;
                            decryptedCache = new String[23];
                            if (assertionsOff)
                                throw null;
                            break outer;
                        default:
                            decoded[count++] = value;
                            // Same length step as in stage 0. When more data remains, continue
                            // outer re-enters the loop, whose pos++ skips the length char.
                            if ((pos += chunkLength) < length) {
                                chunkLength = packed.charAt(pos);
                                if (assertionsOff)
                                    throw null;
                                continue outer;
                            }
                            // When the first segment runs out, pos, length and chunkLength are
                            // reset for the next segment. The code after the switch then reads its
                            // first chunk and moves to stage 0.
                            packed = "";
                            length = "".length();
                            chunkLength = 48;
                            pos = -1;
                            break;
                    }
                    // Skips the length char (or, right after the reset, moves to the first
                    // position) before cutting the next chunk for stage 0.
                    pos++;
                    chunk = packed.substring(pos, pos + chunkLength);
                    stage = 0;
                } while (!assertionsOff);
                throw null;
            }
        } catch (Throwable t) {
            // Any failure, cipher errors included, is passed on unchanged. The JVM wraps a
            // non-Error in ExceptionInInitializerError, and later uses of the class fail with
            // NoClassDefFoundError.
            throw rethrow(t);
        }
    }
}

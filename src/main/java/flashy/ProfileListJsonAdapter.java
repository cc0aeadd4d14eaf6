/*
 * Converts a ProfileBatch (a maximum count, a count and an optional array of GameProfile entries)
 * to and from a Gson JSON object, writing each profile as an object with its UUID text and its
 * name. The JSON keys and labels it passes to Gson and JsonUtil, apart from a closing bracket,
 * come from stringSiteN helpers rather than literals. Each helper links a MutableCallSite on first
 * use, which decrypts its string from a DES-encrypted table and then keeps returning that string.
 * The static block must fill encodedStrings and size decodedStrings before any lookup, and the
 * long key seeds every lookup. Linkage results and failures are stored once per slot in a shared
 * AtomicReferenceArray.
 */
package flashy;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mojang.authlib.GameProfile;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Implements the raw Gson interfaces, so serialize and deserialize take and return Object and
 * delegate to the typed methods.
 */
public class ProfileListJsonAdapter implements JsonDeserializer, JsonSerializer {

    /**
     * Lazily filled cache of plaintext strings with the same number of slots as encodedStrings; a
     * null slot means that entry has not been decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Class-wide long from CachedNode.combine(...).findNext(...), with this class passed in; the
     * static block and each method XOR it with their own constants to get DES key material and
     * lookup seeds.
     */
    private static final long key = CachedNode.combine(0xf2ad35fbc5d20d42L ^ 0x243065f1d72c9c84L, 0xa14b8cdc5068a926L ^ 0x9cb29c51704a5da8L, MethodHandles.lookup().lookupClass()).findNext(0xbc57ce0e04ad24d8L ^ 0xbc5782b420e5a199L);
    /**
     * Maps a thread id to an Object[] holding that thread's Cipher, SecretKeyFactory and
     * IvParameterSpec, in that order, for decryptString.
     */
    private static final Map cipherCache = new HashMap((int) (1987949405 ^ 1987949392));
    /**
     * Ciphertext table, one string per slot, with each char carrying one byte in ISO-8859-1 form.
     */
    private static final String[] encodedStrings;

    // Decrypts the string table once when the class is loaded.
    static {
        try {
            // The table key is key XOR a fixed constant; decryptString uses per-call seeds
            // instead.
            long tableKey = key ^ (0x894b35d6be284e3aL ^ 0x894b39b19e41bf4eL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // This evaluates to Cipher.DECRYPT_MODE (2).
            int mode = (int) (-186866398 ^ -186866400);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // The eight DES key bytes are tableKey split big-endian: byte 0 is tableKey >>> 56,
            // and byte i is (tableKey << 8i) >>> 56, so 0x0102030405060708 gives bytes 01 through
            // 08.
            byte[] keyBytes = new byte[(int) (2089133865 ^ 2089133857)];
            keyBytes[(int) (-2060700297 ^ -2060700297)] = (byte) ((int) (tableKey >>> (int) (271272971 ^ 271273011)));

            for (int i = (int) (-1195977801 ^ -1195977802); i < (int) (1056419353 ^ 1056419345); ++i) {
                keyBytes[i] = (byte) ((int) ((tableKey << i * (int) (-1863553191 ^ -1863553199)) >>> (int) (-759991059 ^ -759991083)));
            }

            // The IV is a fresh eight-byte array, so each doFinal call decrypts an independent
            // chunk.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) (1017331246 ^ 1017331238)]));
            String[] table = new String[(int) (-308086723 ^ -308086735)];
            int count = (int) (-1215496094 ^ -1215496094);
            String data = "";
            int length = "".length();
            int chunk = (int) (297983465 ^ 297983481);
            // The constant is -1, so the first ++offset reads from index 0; each later chunk
            // length is the char just before the chunk, skipped by the same ++offset.
            int offset = (int) (1415805346 ^ -1415805347);

            outer:
            while (true) {
                ++offset;
                String part = data.substring(offset, offset + chunk);
                // The constant is -1, so the first pass takes the default branch, which handles
                // the first data source and can switch to a second one.
                int stage = (int) (232617086 ^ -232617087);

                while (true) {
                    // Each chunk is decrypted on its own, decoded with bytesToString and interned,
                    // then stored at the next table slot.
                    String decoded = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            table[count++] = decoded;
                            // After a chunk, offset points at the next length char; if it is past
                            // the end, the data source is finished.
                            if ((offset += chunk) < length) {
                                chunk = data.charAt(offset);
                                break;
                            }
                            // Publishing the tables here, at the very end, is what lets
                            // decryptString run; any throw before this point fails class
                            // initialization.
                            encodedStrings = table;
                            decodedStrings = new String[(int) (2121206793 ^ 2121206789)];
                            break outer;
                        default:
                            table[count++] = decoded;
                            if ((offset += chunk) < length) {
                                chunk = data.charAt(offset);
                                continue outer;
                            }
                            // The first source is exhausted, so the state is reset to a second
                            // source with offset -1 again; the break leaves the switch and the
                            // code below reads its first chunk with stage 0.
                            data = "";
                            length = "".length();
                            chunk = (int) (-1914054208 ^ -1914054192);
                            offset = (int) (982702717 ^ -982702718);
                            break;
                    }
                    ++offset;
                    part = data.substring(offset, offset + chunk);
                    // Stage 0 means later chunks go through case 0, which ends the whole loop once
                    // this source runs out.
                    stage = (int) (1494408791 ^ 1494408791);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the failure unchanged, wrapping nothing, so a checked exception from the
            // crypto calls surfaces as itself during class initialization.
            throw rethrow(thrown);
        }
    }

    public ProfileListJsonAdapter() {
    }

    public JsonElement serialize(Object value, Type type, JsonSerializationContext context) {
        // A value that is not a ProfileBatch fails here with ClassCastException.
        return serializeBatch((ProfileBatch) value, type, context);
    }

    /**
     * Writes the maximum count and the count every time, but adds the profile array only when
     * getProfiles() is non-null and non-empty, so null and empty arrays both produce no array
     * property.
     */
    public JsonElement serializeBatch(ProfileBatch batch, Type type, JsonSerializationContext context) {
        // Each key below XORs this seed with its own pair of constants, so decryptString gets a
        // seed specific to that call site.
        long seed = key ^ (0x9a9837c4d07ff190L ^ 0x9a9860f9f84fb707L);
        JsonObject object = new JsonObject();

        try {
            // After its first call a string site returns its cached constant, so repeated
            // serialization does not decrypt again.
            object.addProperty(stringSite0((int) (-63217788 ^ -63226607), 0x862b6a7073f0e976L ^ 0xfb0deac1308b8786L ^ seed), batch.getMaxCount());
            object.addProperty(stringSite1((int) (-946148091 ^ -946170183), 0x63d3fe0762c3af98L ^ 0x4438205f012bd845L ^ seed), batch.getCount());
            if (batch.getProfiles() != null && batch.getProfiles().length > 0) {
                JsonArray array = new JsonArray();

                for (int i = (int) (1316173047 ^ 1316173047); i < batch.getProfiles().length; ++i) {
                    JsonObject entry = new JsonObject();
                    UUID id = batch.getProfiles()[i].getId();
                    // A null id is written as an empty string instead of being left out.
                    entry.addProperty(stringSite3((int) (-2096085480 ^ -2096081722), 0x463c92e31e0a8c9dL ^ 0x6312897d86c81221L ^ seed), id == null ? "" : id.toString());
                    entry.addProperty(stringSite4((int) (1139684358 ^ 1139682276), 0xa3d9679953ac28e0L ^ 0xec6131356f81bb66L ^ seed), batch.getProfiles()[i].getName());
                    array.add(entry);
                }

                object.add(stringSite2((int) (-622353641 ^ -622341805), 0xa65449f981949ca8L ^ 0x8ff7822d14fb628cL ^ seed), array);
            }

            return object;
        } catch (JsonParseException e) {
            // passParseException returns its argument unchanged, so this rethrows the same
            // exception.
            throw passParseException(e);
        }
    }

    /**
     * Identity helper used by both typed methods to rethrow a caught JsonParseException unchanged.
     */
    private static JsonParseException passParseException(JsonParseException e) {
        return e;
    }

    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Delegates to deserializeBatch, whose return value is widened to Object for the raw
        // interface.
        return deserializeBatch(element, type, context);
    }

    /**
     * Requires the element to be a JSON object, then builds the batch from two int properties,
     * passed to the constructor in that order, and fills its profiles from an array property when
     * one is read.
     */
    public ProfileBatch deserializeBatch(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        long seed = key ^ (0xeb7ddb8586fe8279L ^ 0xeb7da895824189a8L);
        // When Flags.isEnabled() is true, the presence and emptiness checks below are skipped and
        // the array is read under the first array key directly.
        boolean skipChecks = Flags.isEnabled();
        JsonObject object = JsonUtil.asJsonObject(element, stringSite5((int) (115481936 ^ 115479009), 0x48b3a68256abcd7L ^ 0xf7148b52249f143L ^ seed));

        try {
            ProfileBatch batch = new ProfileBatch(JsonUtil.getInt(object, stringSite6((int) (-699859397 ^ -699863982), 0xdf40b9280f536662L ^ 0xb985f7981a723526L ^ seed)), JsonUtil.getInt(object, stringSite7((int) (-2140303913 ^ -2140277384), 0x68bab035542e9025L ^ 0x400ef18b6778a9aaL ^ seed)));
            String arrayKey = stringSite8((int) (390950474 ^ 390954093), 0xb703f9334c1cd18fL ^ 0xe657a536ee5a0289L ^ seed);
            if (!skipChecks) {
                // Without the flag, a missing or non-array member returns the batch with no
                // profiles set; when it is present, the array is then read under a second key from
                // a different site.
                if (!JsonUtil.isArray(object, arrayKey)) {
                    return batch;
                }
                arrayKey = stringSite9((int) (928292033 ^ 928288486), 0xd747c90462e4359eL ^ 0x86139501c0a2e698L ^ seed);
            }

            JsonArray array = JsonUtil.getJsonArray(object, arrayKey);
            int size = array.size();
            if (!skipChecks) {
                // Without the flag, an empty array also returns the batch without calling
                // setProfiles.
                if (size <= 0) {
                    return batch;
                }
                size = array.size();
            }

            // One slot per array element, filled in index order, and handed to the batch only
            // after the loop finishes.
            GameProfile[] profiles = new GameProfile[size];
            int i = (int) (-2021313928 ^ -2021313928);
            // Alternates between the bound check and reading one entry; skipped checks start with a read.
            boolean checkBound = !skipChecks;

            // With checks on and two entries, the loop runs check 0, read 0, check 1, read 1, then
            // check 2, which stores the array and exits; with checks skipped it starts at read 0.
            while (true) {
                if (checkBound) {
                    if (i >= profiles.length) {
                        batch.setProfiles(profiles);
                        break;
                    }
                    checkBound = false;
                } else {
                    // The label passed to asJsonObject is a site string followed by the index and
                    // a closing bracket, naming the failing element.
                    JsonObject entry = JsonUtil.asJsonObject((JsonElement) array.get(i), new StringBuilder(stringSite10((int) (1413871204 ^ 1413851915), 0xb9a165f0227d36ebL ^ 0xba0df73a8de22aa8L ^ seed)).append(i).append("]").toString());
                    String id = JsonUtil.getString(entry, stringSite11((int) (116536998 ^ 116552527), 0x14bea2aaebe071f1L ^ 0x6b1b65a543e5f537L ^ seed));
                    // UUID.fromString throws IllegalArgumentException for text not in UUID form,
                    // including an empty string; that is not a JsonParseException, so it passes
                    // the catch below untouched.
                    profiles[i] = new GameProfile(UUID.fromString(id), JsonUtil.getString(entry, stringSite12((int) (1383171463 ^ 1383193026), 0x43afebe4e892c49dL ^ 0x7aab793e55a959f6L ^ seed)));
                    ++i;
                    checkBound = true;
                }
            }

            return batch;
        } catch (JsonParseException e) {
            throw passParseException(e);
        }
    }

    /**
     * The type parameter is inferred as RuntimeException at each call, so any Throwable, checked
     * or not, is rethrown without a throws clause; the return type lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Runs on the first call through a string site: args holds the boxed int index and long seed,
     * collected by bootstrap. It decrypts the string, retargets the site to a constant handle that
     * drops the (int, long) arguments, and returns the string for this first call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String kind, Object[] args) {
        String decoded = decryptString(((Integer) args[(int) (9116215 ^ 9116215)]).intValue(), ((Long) args[(int) (591049065 ^ 591049064)]).longValue());
        MethodHandle target = MethodHandles.constant(String.class, decoded);
        site.setTarget(MethodHandles.dropArguments(target, (int) (1994448669 ^ 1994448669), new Class[]{Integer.TYPE, Long.TYPE}));
        return decoded;
    }

    /**
     * Returns the plaintext for one index and seed pair, decrypting it at most once per slot and
     * then serving it from decodedStrings.
     */
    private static String decryptString(int index, long seed) {
        try {
            // The slot is the index XOR the seed's low fifteen bits (mask 0x7FFF) XOR a fixed
            // constant, so only the exact pair a site was built with selects its entry.
            int slot = index ^ (int) (seed & (0xeba76ddec8770ed1L ^ 0xeba76ddec877712eL)) ^ (int) (1762160733 ^ 1762138176);
            if (decodedStrings[slot] == null) {
                Object[] ciphers;
                // Cipher objects are cached per thread.
                try {
                    // The boxed thread id keys the cache, so each thread reuses its own Cipher,
                    // SecretKeyFactory and IV.
                    Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[]) cipherCache.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[(int) (-999668365 ^ -999668368)];
                        ciphers[(int) (1706202521 ^ 1706202521)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[(int) (-725857275 ^ -725857276)] = SecretKeyFactory.getInstance("DES");
                        ciphers[(int) (-1908384080 ^ -1908384078)] = new IvParameterSpec(new byte[(int) (1477010287 ^ 1477010279)]);
                        cipherCache.put(threadId, ciphers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/ve$b$a", e);
                }

                byte[] keyBytes = new byte[(int) (-272726616 ^ -272726624)];
                // The key bytes are the seed split big-endian, as in the static block: byte 0 is
                // seed >>> 56, and byte i is (seed << 8i) >>> 56.
                keyBytes[(int) (443823253 ^ 443823253)] = (byte) ((int) (seed >>> (int) (-726863638 ^ -726863662)));

                for (int i = (int) (-45145353 ^ -45145354); i < (int) (-691813797 ^ -691813805); ++i) {
                    keyBytes[i] = (byte) ((int) ((seed << i * (int) (1746841986 ^ 1746841994)) >>> (int) (118330381 ^ 118330421)));
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) (1327311056 ^ 1327311057)]).generateSecret(spec);
                ((Cipher) ciphers[(int) (1076786034 ^ 1076786034)]).init((int) (936428576 ^ 936428578), secretKey, (IvParameterSpec) ciphers[(int) (25835775 ^ 25835773)]);
                byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
                // A failure here leaves the slot null, so a later call with the same pair tries
                // again.
                decodedStrings[slot] = bytesToString(((Cipher) ciphers[(int) (756610445 ^ 756610445)]).doFinal(bytes));
            }

            return decodedStrings[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes bytes in the one- to three-byte UTF-8 form into a string.
    private static String bytesToString(byte[] bytes) {
        int count = 0;
        char[] chars = new char[bytes.length];

        for (int i = (int) (-1631388609 ^ -1631388609); i < chars.length; ++i) {
            int lead;
            // The lead byte is masked with 0xFF; values below 192 become one char of that value,
            // for example 0x41 gives 'A'.
            if ((lead = (int) (-1375073329 ^ -1375073488) & bytes[i]) < (int) (-1943488447 ^ -1943488383)) {
                chars[count++] = (char) lead;
            } else if (lead < (int) (-1324133949 ^ -1324134109)) {
                // Leads from 192 to 223 take two bytes: (lead & 0x1F) << 6 | (next & 0x3F), so
                // 0xC3 0xA9 gives 0xE9.
                chars[count++] = (char) ((char) (lead & (int) (398661373 ^ 398661346)) << (int) (824947931 ^ 824947933) | (char) (bytes[++i] & (int) (875721184 ^ 875721183)));
            } else if (i < bytes.length - (int) (-1140276478 ^ -1140276480)) {
                // Higher leads need two following bytes, giving (lead & 0x0F) << 12 | (b1 & 0x3F)
                // << 6 | (b2 & 0x3F); without room, the lead byte produces no char.
                chars[count++] = (char) ((char) (lead & (int) (-492481035 ^ -492481030)) << (int) (158704806 ^ 158704810) | ((char) ((char) (bytes[++i] & (int) (768618673 ^ 768618638)) << (int) (-1335162275 ^ -1335162277)) | (char) (bytes[++i] & (int) (-114660720 ^ -114660689))));
            }
        }

        return new String(chars, (int) (-1923409795 ^ -1923409795), count);
    }

    /**
     * Finds the static method handle of bootstrapType's shape once and stores it, or the
     * LinkageError, in cell 0; get() throws a stored error on each later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(ProfileListJsonAdapter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException wrapper) {
                // failure turns a reflective exception into the matching LinkageError so it can be
                // stored in the cell.
                linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(wrapper));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The shape matches bootstrapConstant: lookup, call site, name and argument array,
        // returning Object.
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        // The (int, long) to String shape shared by every stringSiteN and checked by
        // CallSiteLinkage.site.
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Builds the site whose first target collects its (int, long) arguments into an Object[] and
     * calls bootstrapConstant with caller, site and kind bound in front; explicitCastArguments
     * casts the Object result back to String to match the type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String kind, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs as many trailing arguments as the site type has, two here.
            MethodHandle bootstrap = ProfileListJsonAdapter.bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrap, 0, new Object[]{caller, site, kind}), type));
        } catch (Exception cause) {
            throw new RuntimeException("flashy/ve$b$a" + " : " + kind + " : " + type.toString(), (Throwable) cause);
        }
        return site;
    }

    /**
     * Links its own call site in cell 1 on first use through siteBootstrapHandle and
     * CallSiteLinkage.site, then invokes its current target exactly with (int, long); it supplies
     * the first key in serializeBatch.
     */
    private static String stringSite0(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, unchanged.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same caching scheme as bootstrapHandle, using cell 2 for the handle whose shape
     * siteBootstrapType gives.
     */
    private static MethodHandle siteBootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(ProfileListJsonAdapter.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException wrapper) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(wrapper));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType siteBootstrapType() {
        // The shape matches bootstrap: lookup, name and MethodType, returning a CallSite.
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Same scheme as stringSite0 in cell 3; supplies the second key in serializeBatch.
     */
    private static String stringSite1(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme in cell 4; supplies the key of the profile array written by serializeBatch.
     */
    private static String stringSite2(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme in cell 5; supplies each entry's id key when serializing.
     */
    private static String stringSite3(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme in cell 6; supplies each entry's name key when serializing.
     */
    private static String stringSite4(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme in cell 7; supplies the label that asJsonObject receives for the whole element.
     */
    private static String stringSite5(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme in cell 8; supplies the key of the first int passed to the ProfileBatch
     * constructor.
     */
    private static String stringSite6(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme in cell 9; supplies the key of the second constructor int.
     */
    private static String stringSite7(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme in cell 10; supplies the array key checked first, and used directly when the
     * flag is set.
     */
    private static String stringSite8(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme in cell 11; supplies the array key read after a successful check.
     */
    private static String stringSite9(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme in cell 12; supplies the start of each element's label.
     */
    private static String stringSite10(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme in cell 13; supplies the id key read from each entry.
     */
    private static String stringSite11(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same scheme in cell 14; supplies the name key read from each entry.
     */
    private static String stringSite12(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(ProfileListJsonAdapter.siteBootstrapHandle(), MethodHandles.lookup(), "", ProfileListJsonAdapter.stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it, so a result or a failure is
     * computed once per cell and reused.
     */
    private static final class CallSiteLinkage {

        /**
         * Cell 0 holds the bootstrapConstant handle, cell 2 the bootstrap handle, and cells 1 and
         * 3 to 14 one call site per stringSiteN.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // Only the first holder is installed; a thread that loses the race gets the winner's
            // holder back, so all threads share one result per cell.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A stored failure is rethrown on each access rather than retried.
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type); the result must be a CallSite whose
         * target type equals parameters[2], or a ClassCastException or WrongMethodTypeException is
         * raised and wrapped.
         */
        static Object site(MethodHandle bootstrap, Object ... parameters) {
            try {
                Object result = bootstrap.invokeWithArguments(parameters);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                // Errors pass through as they are; other throwables are wrapped in
                // BootstrapMethodError.
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... parameters) {
            try {
                // Rejects a bootstrap with fewer than two parameters or whose first is not a
                // Lookup, then casts its result to the class in parameters[2] through an identity
                // handle.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object handle = bootstrap.invokeWithArguments(parameters);
                return MethodHandles.identity((Class) parameters[2]).invoke(handle);
            } catch (Error e) {
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * A LinkageError cause is returned as it is; otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their matching errors, and
         * anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            IncompatibleClassChangeError wrapper;
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            wrapper = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                wrapper = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                wrapper = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                wrapper = new NoSuchFieldError(cause.getMessage());
            }
            // The new error's cause is the underlying cause when there is one, else the reflective
            // exception itself.
            wrapper.initCause(cause.getCause() == null ? cause : cause.getCause());
            return wrapper;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used for failures from invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

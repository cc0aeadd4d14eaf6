/*
 * Builds a RenderList from a JSON object. For each enabled entry of one array member, it fetches a
 * further JSON document, parses it into a SpriteDisplay, and for displays that report themselves
 * not visible it also loads an image and attaches it with a ResourceLocation. The strings this
 * class passes as JSON member names, puts in front of URLs or writes to the log come from the
 * resolveStringN helpers. Each helper routes to resolveString with a fixed cell, which links a
 * MutableCallSite once. The site's first call runs bootstrapConstant, which deciphers the text
 * through decryptString and then pins it as a constant. The static initializer must finish first,
 * because it fills the string tables that decryptString reads.
 */
package flashy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

public class ItemParser {

    /**
     * Holds 23 strings that the static initializer has already passed once through DES with the
     * class key. decryptString runs a second DES pass over the entry it is asked for, using the
     * key supplied with each call.
     */
    private static final String[] encryptedStrings;

    /**
     * Public constant computed once in the static initializer through resolveString2; it is
     * available only after the tables are filled.
     */
    public static final String separator;

    /**
     * Public constant computed in the static initializer through resolveString0, the first string
     * resolved.
     */
    public static final String prefixUrl;

    /**
     * Cache parallel to encryptedStrings, with the same 23 indexes; an entry stays null until
     * decryptString first produces it, and later requests return the cached text.
     */
    private static final String[] decryptedStrings;

    /**
     * Maps a thread id to that thread's Object[3] of Cipher, SecretKeyFactory and IvParameterSpec.
     * A Cipher keeps state between init and doFinal, so each thread keeps its own set instead of
     * sharing one.
     */
    private static final Map cipherCache;

    /**
     * Set by the constructor; it is used only in the null-input error text and in the failure log,
     * and it is spliced into the default image path built in parseItems.
     */
    private String baseUrl = null;

    /**
     * Public constant computed in the static initializer through resolveString1.
     */
    public static final String suffixText;

    /**
     * Base 64-bit value obtained from KeySource; every method here XORs its own constant into it
     * to form the local key it hands to the resolveString helpers.
     */
    private static final long stringKey = KeySource.create(0x8707f8cc5d80841dL ^ 0x179dcd007151abdeL,
            0x9b945e34964c15f0L ^ 0x4a4f3b3c376cd460L, MethodHandles.lookup().lookupClass())
            .derive(0x81666a0a9dea06a5L ^ 0x81665933e05c705eL);

    static {
        try {
            cipherCache = new HashMap(13);
            // Local key for the first DES pass; its eight bytes become the DES key below.
            long key = stringKey ^ (0xb48d128d2d7e85a3L ^ 0xb48d6ec914c51867L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the long into big-endian bytes: byte 0 is the top eight bits, and byte i is
            // (key << 8i) >>> 56, so 0x0102030405060708 yields bytes 01 through 08.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << 8*i >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, the same IV that
            // decryptString builds for its own pass.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[23];
            int count = 0;
            String blob = "";
            int blobLength = blob.length();
            int chunkLength = 16;
            // pos starts at -1 because each turn first steps past the length character. With the
            // first chunk length of 16, the chunk is 0..15, pos becomes 16, charAt(16) gives the
            // next length L, and the next turn reads 17..17+L.
            int pos = -1;
            boolean lastBlob = false;
            // The encrypted strings come in two blobs; each chunk after the first is prefixed by its length
            while (true) {
                pos++;
                String chunk = blob.substring(pos, pos + chunkLength);
                // ISO-8859-1 turns each char 0–255 back into exactly one byte, so the chunk's
                // chars become the ciphertext bytes unchanged.
                decoded[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((pos += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(pos);
                    continue;
                }
                // The first time the current blob is used up, the code switches to the second
                // blob, whose first chunk is 56 long; the second time, the loop ends.
                if (lastBlob) {
                    break;
                }
                lastBlob = true;
                blob = "";
                blobLength = blob.length();
                chunkLength = 56;
                pos = -1;
            }
            encryptedStrings = decoded;
            decryptedStrings = new String[23];
            // These three constants are resolved only after encryptedStrings and decryptedStrings
            // are assigned, because resolving goes through decryptString, which indexes both
            // arrays.
            prefixUrl = resolveString0(-1795245198 ^ -1795256601, 0xc125859426711c0aL ^ 0x8acd3a1e8f4262e8L ^ key);
            suffixText = resolveString1(-331075091 ^ -331055998, 0x9c91d3d013a57295L ^ 0xb8eb9628d156f482L ^ key);
            separator = resolveString2(338205107 ^ 338223231, 0x2be0c3c847aad218L ^ 0x583f72dbf34160b2L ^ key);
        } catch (Throwable thrown) {
            // Any failure, including checked cipher exceptions, leaves the initializer unchanged
            // through rethrow.
            throw rethrow(thrown);
        }
    }

    public RenderList parseItems(JsonElement elementToParse) {
        long key = stringKey ^ (0xe476ce7ad5aa59b3L ^ 0xe476ad6e5becfcb7L);
        // A null element fails at once with a JsonParseException whose message ends with baseUrl.
        // A non-object element fails at the cast below with ClassCastException.
        if (elementToParse == null) {
            throw new JsonParseException(resolveString3(1168354810 ^ 1168346167, 0xc1ace35f73e4dc01L ^ 0xa4884269aa758e77L ^ key) + baseUrl);
        }
        var response2 = (JsonObject) elementToParse;
        RenderList response = new RenderList();
        // If the array member is absent, the loop is skipped and an empty RenderList is returned.
        JsonArray items = (JsonArray) response2.get(resolveString4(590366556 ^ 590366166, 0xc0119621afba9f86L ^ 0xc2e391789e20eeb0L ^ key));
        if(items != null) {
            for(int i = 0; i < items.size(); i++) {
                JsonObject item = (JsonObject) items.get(i);
                boolean enabled = JsonHelper.getBoolean(item, resolveString5(-256257736 ^ -256246038, 0xad336ff3a9f50655L ^ 0x97eb5dc307d4da25L ^ key), true);
                if(enabled) {
                    // An entry without this member is logged together with baseUrl and skipped, so
                    // it adds nothing to the result.
                    String resourceId = JsonHelper.getString(item, resolveString6(1850148234 ^ 1850164286, 0x5b0648c43a86c1b6L ^ 0x6534b4b02258f3a5L ^ key));
                    String type = resourceId;
                    if(type == null) {
                        GameContext.log(resolveString7(586105821 ^ 586108154, 0xb79ebd19bd0a12d9L ^ 0xaa4f7a85152b6e5bL ^ key) + baseUrl);
                        continue;
                    }
                    // type is reused to hold the document location. When the member is missing,
                    // the location is built from two resolved pieces placed around resourceId.
                    type = JsonHelper.getString(item, resolveString8(-456602487 ^ -456606504, 0xbfbf3d8d3f471a69L ^ 0xe4be5f6c54d41981L ^ key));
                    if(type == null) {
                        type = resolveString10(386819556 ^ 386794894, 0xf52e72ab4a7aae23L ^ 0x840becbb8b41bdf6L ^ key) + resourceId + resolveString9(899060322 ^ 899060624, 0xc2b3efbe5afd86edL ^ 0x8b0c7fbad828f4adL ^ key);
                    }
                    // loadDocument has already logged any fetch or parse failure, so a null result
                    // just skips the entry.
                    SpriteDisplay elementData = loadDocument(type);
                    if (elementData == null) {
                        continue;
                    }
                    // Only displays that report not visible get an image; visible ones are added
                    // as parsed.
                    if (!elementData.isVisible()) {
                        String test = JsonHelper.getString(item, resolveString11(-162162811 ^ -162154626, 0x3c4560359be670ebL ^ 0x4e2ed851ab1323b4L ^ key));
                        if(test == null) {
                            // The default image path places resourceId and baseUrl between three
                            // resolved pieces.
                            test = resolveString14(46629676 ^ 46660472, 0xab44e393e55b4d3aL ^ 0xa20ef12abed246deL ^ key) + resourceId + resolveString13(-933458043 ^ -933433158, 0xa75cfce34f489b5eL ^ 0xde8193a31cca17d5L ^ key) + baseUrl + resolveString12(-2117168626 ^ -2117149115, 0x87d5d678a96822a8L ^ 0xb3e1e54cdbcc1d55L ^ key);
                        }
                        BufferedImage img = loadImage(test);
                        // A failed image load drops the whole entry, so an invisible display is
                        // never added without its image.
                        if (img==null) {
                            continue;
                        }
                        elementData.setImage(img);
                        elementData.setTexture(new ResourceLocation(resolveString15(-648931181 ^ -648914465, 0x798c0cb5b9b6af5eL ^ 0x394836c2b8099db2L ^ key), test));
                    }
                    // Displays are added in array order, skipping the entries dropped above.
                    response.addElement(elementData);
                }
            }
        }
        return response;
    }

    /**
     * Stores the base URL; no request is made until parseItems runs.
     */
    public ItemParser(String baseUrl){
        this.baseUrl = baseUrl;
    }

    private SpriteDisplay loadDocument(String url) {
        long key = stringKey ^ (0x5027dbdc4031b2cdL ^ 0x5027e8ea2c193a08L);
        // The given location is appended to a resolved prefix before fetching.
        String fin = resolveString16(1027593773 ^ 1027577887, 0x2080f0ba8a118e86L ^ 0x6d89f72ecd6a1ec8L ^ key) + url;
        try {
            // The fetched bytes are decoded with the charset whose name is resolved here.
            String str = new String(ByteFetcher.fetch(fin), resolveString17(451703008 ^ 451681270, 0xfe39124f532dd4d1L ^ 0xcabcb139eb20e1b8L ^ key));
            JsonObject root = (JsonObject) new JsonParser().parse(str);
            new ShapeJsonParser();
            return ShapeJsonParser.parseDocument(root);
        } catch (Exception e) {
            GameContext.log(resolveString20(571021962 ^ 571037682, 0x5f25b51c773c8245L ^ 0x75d05fc3a2b4114dL ^ key) + url + resolveString19(-57279473 ^ -57297304, 0x880c645357d423f9L ^ 0xf8a35fe81c2f37eaL ^ key)
                + e.getClass().getName() + resolveString18(1527386933 ^ 1527406041, 0x425db14e27ae2000L ^ 0x7156f7acb95db097L ^ key) + e.getMessage());
        }
        return null;
    }

    private BufferedImage loadImage(String url){
        long key = stringKey ^ (0xebad166ab9ead790L ^ 0xebad6c4dab140c60L);
        // The resolved prefix is placed in front of the path given by parseItems.
        String urlFinal = resolveString21(-925046581 ^ -925058620, 0x4f07b7207a318dbdL ^ 0x33c1875e892d51f5L ^ key) + url;
        try {
            // ImageIO.read also returns null, without throwing, when no installed reader accepts
            // the data; callers treat that the same as a failure.
            return ImageIO.read(new URL(urlFinal));
        } catch (IOException e) {
            GameContext.log(resolveString24(-1185674287 ^ -1185666015, 0x3ad523caf7ff4372L ^ 0x2b42ef219aeb69d7L ^ key) + url + resolveString23(-267495201 ^ -267512269, 0xbf3b7be4b36fab49L ^ 0x8c307417534a68ebL ^ key)
                + e.getClass().getName() + resolveString22(-64308627 ^ -64293759, 0x52495fe938f549c3L ^ 0x6142501ad8d08a61L ^ key) + e.getMessage());
        }
        return null;
    }

    private static String decryptString(int slot, long key) {
        try {
            // Recovers the table index by XOR-ing the slot with the low 15 bits of the key and a
            // fixed constant. Callers pass slot and key as XOR expressions chosen to land on a
            // valid index.
            int index = slot ^ (int)(key & 0x7fff) ^ 0x471d;
            if (decryptedStrings[index] == null) {
                Object[] ciphers;
                try {
                    // The thread id is boxed to a Long so it can key cipherCache. A thread's first
                    // request builds its three objects, and later requests reuse them.
                    Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[]) cipherCache.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, ciphers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/FL", e);
                }
                byte[] securitySpec = new byte[8];
                // Same big-endian byte layout as in the static initializer, but taken from the
                // per-call key.
                securitySpec[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; i++) {
                    securitySpec[i] = (byte)(key << 8*i >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(securitySpec);
                // The cached Cipher is re-initialized in decrypt mode on every miss, because each
                // string uses its own key.
                SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(keySpec);
                ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                // The plaintext is decoded by bytesToString and stored, so each index is
                // deciphered at most once.
                decryptedStrings[index] = bytesToString(((Cipher)ciphers[0]).doFinal(bytes));
            }
            return decryptedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes a UTF-8-like byte sequence. A byte below 0xC0 becomes one char as is. A lead byte
     * from 0xC0 to 0xDF combines with the next byte: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9. A
     * higher lead byte combines with the next two bytes only when two bytes remain, and is
     * otherwise dropped.
     */
    private static String bytesToString(byte[] bytes) {
        int read = 0;
        int sz;
        // Each char consumes at least one byte, so a buffer of bytes.length chars always suffices;
        // read counts the chars actually written.
        char buf[] = new char[sz = bytes.length];
        for (int i = 0; i < sz;) {
            int current;
            if ((current = 0xff & bytes[i]) < 0xc0) {
                buf[read++] = (char)current;
            } else
            if (current < 0xe0) {
                buf[read++] = (char)((current & 0x1f) << 6 | bytes[++i] & 0x3f);
            } else
            if (i < sz - 2) {
                buf[read++] = (char)((current & 0xf) << 12 | (bytes[++i] & 0x3f) << 6 | bytes[++i] & 0x3f);
            }
            ++i;
        }
        return new String(buf, 0, read);
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds, for one of the 27 cells, either a linked object or the LinkageError raised while
     * linking it. Cells 1 and 22 keep the two bootstrap handles, and the remaining cells keep one
     * string call site each.
     */
    private static final class CallSiteLinker {

        final Object value;
        final LinkageError error;
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinker> cells = new java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinker>(27);

        CallSiteLinker(Object value,
                                          LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int slot,
                                                      Object value,
                                                      LinkageError error) {
            // compareAndSet lets only the first of several racing threads store its result. Every
            // caller then returns the stored cell, so all threads use the same site or the same
            // error.
            cells.compareAndSet(slot, null, new CallSiteLinker(value, error));
            return cells.get(slot);
        }

        Object get() {
            // A stored error is thrown again on every access, so a failed link fails the same way
            // each time.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap handle with the lookup, name and expected MethodType. It rejects a
         * result that is not a CallSite, or whose target type differs from args[2]. Errors pass
         * through unchanged, and any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = (Object)bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error rethrown) {
                throw rethrown;
            } catch (Throwable rethrown) {
                throw new BootstrapMethodError(rethrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error rethrown) {
                throw rethrown;
            } catch (Throwable rethrown) {
                throw new BootstrapMethodError(rethrown);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError. An existing LinkageError
         * cause is returned as is. Otherwise the default is IncompatibleClassChangeError, replaced
         * by IllegalAccessError, NoSuchMethodError or NoSuchFieldError according to the exception
         * type.
         */
        static LinkageError failure(ReflectiveOperationException rethrown) {
            if ((rethrown.getCause() instanceof LinkageError)) {
                return (LinkageError)rethrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(rethrown.getMessage());
            if (rethrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(rethrown.getMessage());
            }
            if (rethrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(rethrown.getMessage());
            }
            if (rethrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(rethrown.getMessage());
            }
            // The new error's cause is the underlying cause if there is one, otherwise the
            // reflective exception itself.
            error.initCause(rethrown.getCause() == null ? rethrown : rethrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used by resolveString.
         */
        static <T extends Throwable> RuntimeException pass(Throwable rethrown) throws T {
            throw (T)rethrown;
        }

    }

    // Decrypts the string on first use and pins it as the call site's constant target
    private static Object bootstrapConstant(java.lang.invoke.MethodHandles.Lookup caller,
                                                                java.lang.invoke.MutableCallSite slot,
                                                                String name,
                                                                Object[] args) {
        // args holds the call's own int and long, collected into an Object[] by the asCollector
        // step in bootstrap.
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        // dropArguments keeps the (int, long) parameter list of stringSiteType on the constant
        // handle, so later calls through the site skip decryption and return the pinned string.
        Class[] dropped = {int.class, long.class};
        slot.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    private static MethodHandle constantBootstrapHandle() {
        // Cell 22 caches this lookup result, or its failure, for all later calls.
        CallSiteLinker lk = CallSiteLinker.cells.get(22);
        if (lk == null) {
            try {
                lk = CallSiteLinker.keep(22, java.lang.invoke.MethodHandles.lookup().findStatic(ItemParser.class, "", constantSiteType()), null);
            } catch (ReflectiveOperationException x) {
                lk = CallSiteLinker.keep(22, null, CallSiteLinker.failure(x));
            } catch (LinkageError x) {
                lk = CallSiteLinker.keep(22, null, x);
            }
        }
        return (MethodHandle)lk.get();
    }

    /**
     * Describes a handle that takes a lookup, a MutableCallSite, a name and an Object[] and
     * returns Object, the shape of bootstrapConstant.
     */
    private static MethodType constantSiteType() {
        Class<?>[] parameters = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.invoke.MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup caller, String name, MethodType type) {
        // The site starts with the caller's type, (int, long) String when reached from
        // resolveString.
        MutableCallSite slot = new MutableCallSite(type);
        try {
            // asCollector gathers the site's parameters, two for (int, long), into the trailing
            // Object[] of the bootstrapConstant-shaped handle.
            MethodHandle init = constantBootstrapHandle()
                .asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[]{caller, slot, name};
            // Binding caller, site and name, then casting to the site type, makes the first call
            // run the handler with the call's own arguments. That handler then replaces this
            // target.
            slot.setTarget(MethodHandles.explicitCastArguments(
                MethodHandles.insertArguments(init, 0, args),
                type
            ));
        } catch (Exception e) {
            throw new RuntimeException("flashy/FL : " + name + " : " + type.toString(), e);
        }
        return slot;
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle of bootstrapType's shape, or its failure.
        CallSiteLinker lk = CallSiteLinker.cells.get(1);
        if (lk == null) {
            try {
                lk = CallSiteLinker.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(ItemParser.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException x) {
                lk = CallSiteLinker.keep(1, null, CallSiteLinker.failure(x));
            } catch (LinkageError x) {
                lk = CallSiteLinker.keep(1, null, x);
            }
        }
        return (MethodHandle)lk.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {java.lang.invoke.MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shape every string site must have. site checks the linked target against it, and invokeExact
     * in resolveString relies on it.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Links the call site kept in the given cell once, then invokes it to obtain the decrypted string
    private static String resolveString(int cell, int slot, long key) {
        // Each cell is linked at most once; later calls reuse the stored site.
        CallSiteLinker lk = CallSiteLinker.cells.get(cell);
        if (lk == null) {
            try {
                Object site = CallSiteLinker.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringSiteType());
                lk = CallSiteLinker.keep(cell, site, null);
            } catch (LinkageError x) {
                // A linking failure is stored so that every later use of this cell throws the same
                // error.
                lk = CallSiteLinker.keep(cell, null, x);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String signature; the String cast and the
            // int and long arguments supply it.
            return (String)((CallSite)lk.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable rethrown) {
            throw CallSiteLinker.pass(rethrown);
        }
    }

    /**
     * Each wrapper fixes one cell: resolveString0 uses 0, resolveString1 through resolveString20
     * use 2 through 21, and resolveString21 through resolveString24 use 23 through 26, skipping
     * the bootstrap cells 1 and 22.
     */
    private static String resolveString0(int slot, long key) {
        return resolveString(0, slot, key);
    }

    private static String resolveString1(int slot, long key) {
        return resolveString(2, slot, key);
    }

    private static String resolveString2(int slot, long key) {
        return resolveString(3, slot, key);
    }

    private static String resolveString3(int slot, long key) {
        return resolveString(4, slot, key);
    }

    private static String resolveString4(int slot, long key) {
        return resolveString(5, slot, key);
    }

    private static String resolveString5(int slot, long key) {
        return resolveString(6, slot, key);
    }

    private static String resolveString6(int slot, long key) {
        return resolveString(7, slot, key);
    }

    private static String resolveString7(int slot, long key) {
        return resolveString(8, slot, key);
    }

    private static String resolveString8(int slot, long key) {
        return resolveString(9, slot, key);
    }

    private static String resolveString9(int slot, long key) {
        return resolveString(10, slot, key);
    }

    private static String resolveString10(int slot, long key) {
        return resolveString(11, slot, key);
    }

    private static String resolveString11(int slot, long key) {
        return resolveString(12, slot, key);
    }

    private static String resolveString12(int slot, long key) {
        return resolveString(13, slot, key);
    }

    private static String resolveString13(int slot, long key) {
        return resolveString(14, slot, key);
    }

    private static String resolveString14(int slot, long key) {
        return resolveString(15, slot, key);
    }

    private static String resolveString15(int slot, long key) {
        return resolveString(16, slot, key);
    }

    private static String resolveString16(int slot, long key) {
        return resolveString(17, slot, key);
    }

    private static String resolveString17(int slot, long key) {
        return resolveString(18, slot, key);
    }

    private static String resolveString18(int slot, long key) {
        return resolveString(19, slot, key);
    }

    private static String resolveString19(int slot, long key) {
        return resolveString(20, slot, key);
    }

    private static String resolveString20(int slot, long key) {
        return resolveString(21, slot, key);
    }

    private static String resolveString21(int slot, long key) {
        return resolveString(23, slot, key);
    }

    private static String resolveString22(int slot, long key) {
        return resolveString(24, slot, key);
    }

    private static String resolveString23(int slot, long key) {
        return resolveString(25, slot, key);
    }

    /**
     * Cell 26 is the last of the 27 cells in CallSiteLinker.cells.
     */
    private static String resolveString24(int slot, long key) {
        return resolveString(26, slot, key);
    }

}

/*
 * Resolves which variant of a resource location to use for a living creature. The resolve entry
 * point checks a path prefix, then gets a RequestRouter for that path from a shared cache. A
 * router comes from a properties file found next to the resource, or else from numbered sibling
 * resources, and the router makes the final choice. clearCache empties the cache and refills it
 * from a built-in list of names, and refreshEntity copies an id and spawn data from the
 * server-side entity. Every string constant comes from a two-stage DES-decrypted table reached
 * through lazily linked call sites kept in Linkage cells, so the static initializer must fill that
 * table before any string is read.
 */
package flashy;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ConfigLoader2 {

    /**
     * Base key shared by every method: each method XORs it with its own constant to get a local
     * key, which is then mixed into each string lookup, so changing any of these constants changes
     * which string a call yields.
     */
    private static final long seed = KeyChain.of(0xee46b1df6530fe07L ^ 0x9f12f14e1f7f1307L,
            0x98542bb3ad88ca74L ^ 0x4dc45aba02ea131fL, MethodHandles.lookup().lookupClass())
            .derive(0xade5614101749f49L ^ 0xade5013368cfb13cL);
    /**
     * Holds the table produced by the static initializer's first decryption pass; decryptString
     * decrypts each entry a second time on demand.
     */
    private static final String[] encryptedStrings;
    /**
     * Per-slot cache of fully decoded strings, filled lazily by decryptString; it has the same
     * length (72) as the first-stage table.
     */
    private static final String[] decryptedStrings;
    public static final String tag;
    public static final String label;
    public static final String title;
    public static final String displayName;
    /**
     * Routers keyed by resource path: getOrLoad fills it and clearCache empties it. createFile
     * always returns a router, so the values stored here are never null.
     */
    private static Map cache;
    /**
     * Filename endings that stripSuffix tries in array order; the first match wins.
     */
    private static final String[] suffixes;
    /**
     * Refreshed by loadDefaults; resolve only acts when the entity of this session is a
     * LivingCreature.
     */
    private static Source3 session;
    /**
     * Set only by loadDefaults, and only when Flags reports active and a session exists; while it
     * is false, resolve calls loadDefaults on every lookup.
     */
    private static boolean ready;
    private static Random random;
    /**
     * Guard against re-entrant resolve calls; it stays set for the duration of one lookup.
     */
    private static boolean passthrough;
    /**
     * Per-thread cipher objects for decryptString, keyed by thread id, so that two threads never
     * init and run the same Cipher instance at once.
     */
    private static final Map cipherByThread;
    private static boolean assertionsOff;

    /**
     * Reads the properties file at resourceLocation and builds a router for resourceLocation2, the
     * resource it describes. Returns null when the stream is missing, validation fails or reading
     * fails. Both paths are logged before the file is opened, so every failure is preceded by a
     * log entry naming the file tried.
     */
    private static RequestRouter loadProperties(ResourceLocation resourceLocation, ResourceLocation resourceLocation2) {
        long key = seed ^ (0x1d92087a696f8c36L ^ 0x1d921715c28e5d32L);
        try {
            String oldStylePath = resourceLocation.getPath();
            GameContext.log(new StringBuilder(linkedString(16, -1639181301 ^ -1639158620,
                    0x401d3551de29fb3fL ^ 0x4e0411285fda24c2L ^ key)).append(resourceLocation2.getPath())
                    .append(linkedString(15, -805325839 ^ -805317746,
                    0xef1e4e0298dfdad4L ^ 0x808d8b5365a49dd1L ^ key)).append(oldStylePath).toString());
            // A null stream means the resource is absent; this is handled as a warning rather than
            // an exception.
            InputStream inputStream = GameContext.getResourceStream(resourceLocation);
            if (inputStream == null) {
                GameContext.warn(new StringBuilder(linkedString(17, -2059180069 ^ -2059193775,
                        0xd62fff4e8515baL ^ 0x566024491edc677fL ^ key)).append(oldStylePath).toString());
                return null;
            }
            Properties properties = new Properties();
            properties.load(inputStream);
            RequestRouter requestRouter = new RequestRouter(properties, oldStylePath, resourceLocation2);
            // The router is kept only if validate accepts it against the properties path; a null
            // result makes createFile fall back to numbered siblings.
            if (requestRouter.validate(oldStylePath)) {
                return requestRouter;
            } else {
                return null;
            }
        } catch (FileNotFoundException fileNotFoundException) {
            GameContext.warn(new StringBuilder(linkedString(18, 1836509849 ^ 1836484859,
                    0x33e47d6c10758517L ^ 0x29b0906b231d4031L ^ key)).append(resourceLocation2.getPath()).toString());
            return null;
        } catch (IOException iOException) {
            iOException.printStackTrace();
            return null;
        }
    }

    /**
     * The cache is keyed on the path alone, so locations with the same path in different domains
     * share one router. On a miss createFile runs and its result is stored.
     */
    private static RequestRouter getOrLoad(ResourceLocation resourceLocation) {
        long key = seed ^ (0x4f14e398f975535L ^ 0x4f151e20dbff753L);
        String rootKey = resourceLocation.getPath();
        RequestRouter requestRouter = (RequestRouter) cache.get(rootKey);
        if (requestRouter == null) {
            requestRouter = ConfigLoader2.createFile(resourceLocation);
            cache.put(rootKey, requestRouter);
        }
        return requestRouter;
    }

    /**
     * Inserts the index just before the last dot of the path and keeps the domain: "mob/cow.png"
     * with index 3 becomes "mob/cow3.png". Returns null for a null base or for a path that
     * contains no dot.
     */
    public static ResourceLocation withIndex(ResourceLocation base, int index) {
        long key = seed ^ (0xeff65db33f6efdd6L ^ 0xeff6126679023667L);
        if (base == null) {
            return null;
        }
        String path = base.getPath();
        int dotIndex;
        if ((dotIndex = path.lastIndexOf('.')) < 0) {
            return null;
        }
        String prefix = path.substring(0, dotIndex);
        String replacement = path.substring(dotIndex);
        String newPath = new StringBuilder(String.valueOf(prefix)).append(index).append(replacement).toString();
        return new ResourceLocation(base.getDomain(), newPath);
    }

    /**
     * Preloads routers for a fixed list of 44 names. When Flags is active it needs a session and
     * then marks the loader ready. When Flags is inactive it still preloads but leaves ready
     * false, so the next resolve runs it again; paths already in the cache then cost only a map
     * lookup.
     */
    private static void loadDefaults() {
        long key = seed ^ (0xcbce7dccd6ca8341L ^ 0xcbce65109dcf26bbL);
        boolean active = Flags.isActive();
        session = GameContext.getSession();
        if (active) {
            if (session == null) {
                return;
            }
            ready = true;
        }
        ArrayList oldPathList = new ArrayList();
        // The names come from string cells 19 to 62, in order; that order only affects log output
        // and the order in which routers are built.
        oldPathList.add(linkedString(19, 674050058 ^ 674042934, 0xe66659e4d97e91d6L ^ 0xb1769dd703b76665L ^ key));
        oldPathList.add(linkedString(20, 1568526093 ^ 1568524475, 0x75814cafdee09977L ^ 0x7eefe215b3a64d6aL ^ key));
        oldPathList.add(linkedString(21, 1862816200 ^ 1862805185, 0x5f63c38c30ee35f8L ^ 0x2e23cb35cb3e1124L ^ key));
        oldPathList.add(linkedString(22, -958949947 ^ -958942441, 0xd648490b18ec7417L ^ 0xf59cfa7f89ad015aL ^ key));
        oldPathList.add(linkedString(23, 204995336 ^ 204972006, 0xfd78b4910f3f1ef3L ^ 0x959f8c8d6edca99eL ^ key));
        oldPathList.add(linkedString(24, 200002278 ^ 199994789, 0x8fa85ab05cd002d1L ^ 0xcd8f24ad6196361eL ^ key));
        oldPathList.add(linkedString(25, -504569453 ^ -504577256, 0xd4ad7c27a69d4b45L ^ 0x823ad7b93f193a67L ^ key));
        oldPathList.add(linkedString(26, -1903400201 ^ -1903421168, 0x1828bfda06d7602L ^ 0x737a019f3086d634L ^ key));
        oldPathList.add(linkedString(27, -371813014 ^ -371813914, 0xd29033c4994b727eL ^ 0xfe6352631b0f256cL ^ key));
        oldPathList.add(linkedString(28, -260476656 ^ -260482590, 0x35d093d246ee23e8L ^ 0x53cd4ca508a8d8b5L ^ key));
        oldPathList.add(linkedString(29, 1921650401 ^ 1921669687, 0x86c35ecdf9f70077L ^ 0xc20ed61a1fa38776L ^ key));
        oldPathList.add(linkedString(30, 592677340 ^ 592688169, 0xc777726b741a2130L ^ 0xfd7f5ee696c2cf56L ^ key));
        oldPathList.add(linkedString(31, -1409539784 ^ -1409545499, 0xd634e733f1ef0d9dL ^ 0xc82f22d5952875c7L ^ key));
        oldPathList.add(linkedString(32, 1579593587 ^ 1579589972, 0x631d7a6c79789f74L ^ 0xce7d6f4bf9142c9L ^ key));
        oldPathList.add(linkedString(33, -1933048897 ^ -1933041503, 0xca79ce3fb64e1725L ^ 0xd729df2feb03e7e9L ^ key));
        oldPathList.add(linkedString(34, 1951629263 ^ 1951623569, 0x2ae9e7650a1341b9L ^ 0x63d58204010d044dL ^ key));
        oldPathList.add(linkedString(35, -2054970191 ^ -2054962886, 0x9d6ab2e5917141bfL ^ 0xebf676728ce477b9L ^ key));
        oldPathList.add(linkedString(36, -330863883 ^ -330873538, 0x214c744f3f6a6a3fL ^ 0x26589ae079829660L ^ key));
        oldPathList.add(linkedString(37, 1071003798 ^ 1071007861, 0xb7b180a33c471672L ^ 0xf09242926f92352eL ^ key));
        oldPathList.add(linkedString(38, 189637314 ^ 189660224, 0xacb97a7c146f5e8cL ^ 0xb7a58d38985c53aeL ^ key));
        oldPathList.add(linkedString(39, -1191315185 ^ -1191343593, 0x577f425df70d1dd0L ^ 0x3e180c35fe553d60L ^ key));
        oldPathList.add(linkedString(40, 1965023866 ^ 1965025092, 0x52dca4b59384ad51L ^ 0x3f63ec6be64afbeeL ^ key));
        oldPathList.add(linkedString(41, 1413459821 ^ 1413473363, 0x9cd65ce19f88c2c0L ^ 0xe9dabbda4b2dda5aL ^ key));
        oldPathList.add(linkedString(42, -1651464208 ^ -1651469288, 0x1f8b8c4859dfbcf5L ^ 0x6dacd3242af1dcceL ^ key));
        oldPathList.add(linkedString(43, -435994064 ^ -435993323, 0x3873f8b7072cd3cL ^ 0x1716c267806e99adL ^ key));
        oldPathList.add(linkedString(44, -764598923 ^ -764581767, 0x929c2ced2186df15L ^ 0xf047609461ea4199L ^ key));
        oldPathList.add(linkedString(45, -17743545 ^ -17739003, 0x1cce8d179bc286b7L ^ 0x4bb2764ed3bac756L ^ key));
        oldPathList.add(linkedString(46, -165020328 ^ -165029436, 0x6fac86700fbcf5b1L ^ 0x141f4193704202a6L ^ key));
        oldPathList.add(linkedString(47, 2036800070 ^ 2036795832, 0x7491eeb6899ca0dbL ^ 0x139dafb72d34609dL ^ key));
        oldPathList.add(linkedString(48, 1354627910 ^ 1354625389, 0x3ccbac9cd32abc24L ^ 0x3efd4c1325065b8L ^ key));
        oldPathList.add(linkedString(49, -1526814542 ^ -1526797990, 0xf5bff2fb45525d49L ^ 0xc54e44fa8dc9cf1dL ^ key));
        oldPathList.add(linkedString(50, -155073367 ^ -155082137, 0x13f64719067b3ddfL ^ 0x4df5e2e1cbc088a1L ^ key));
        oldPathList.add(linkedString(51, -489023338 ^ -489013092, 0x9950f8195e7eb3e7L ^ 0xcac3eb4fbde7385bL ^ key));
        oldPathList.add(linkedString(52, -83688154 ^ -83667478, 0x8334e7cdf81d38a5L ^ 0x8ee866f7a2e5bbfcL ^ key));
        oldPathList.add(linkedString(53, 2077826490 ^ 2077847480, 0x8a0baeaa49e82f16L ^ 0xd1a77ebd76368e89L ^ key));
        oldPathList.add(linkedString(54, -1049886917 ^ -1049894748, 0x327a4fdd966f1392L ^ 0x1091c56204c2df8fL ^ key));
        oldPathList.add(linkedString(55, 289878474 ^ 289882419, 0x25f4e2a6067052e1L ^ 0x3025d28f81db719eL ^ key));
        oldPathList.add(linkedString(56, -571046346 ^ -571035662, 0xe3d4a388817fcd7dL ^ 0xddab116cf8a5b700L ^ key));
        oldPathList.add(linkedString(57, -914567551 ^ -914571082, 0xeb50676f32bd7977L ^ 0xfa5e01ca7c1d24c9L ^ key));
        oldPathList.add(linkedString(58, -1006594577 ^ -1006586470, 0x6a46e8334c6adce2L ^ 0x5cfc537fa3862f31L ^ key));
        oldPathList.add(linkedString(59, 1092958947 ^ 1092953165, 0x5cae75f69c0149d3L ^ 0x2fa58360f2ed04d0L ^ key));
        oldPathList.add(linkedString(60, 1869421345 ^ 1869429928, 0xbe09ea4099e6aae9L ^ 0xc089df0090325ec5L ^ key));
        oldPathList.add(linkedString(61, 64614325 ^ 64609973, 0xafb4f4863fad5800L ^ 0xc946ecaabf9dbad0L ^ key));
        oldPathList.add(linkedString(62, -1175208602 ^ -1175191969, 0x2dcc0e871e4d7913L ^ 0x4937c6e9209d69b6L ^ key));
        // Each name is wrapped as the cell 64 prefix, then the name, then the cell 63 ending. A
        // missing resource only produces a warning: getOrLoad still runs, so the cache gets an
        // entry even for names that do not exist.
        for (int i = 0; i < oldPathList.size(); ++i) {
            String s2 = (String) oldPathList.get(i);
            String path = new StringBuilder(linkedString(64, 1888631199 ^ 1888630603,
                    0x95a3800c02856899L ^ 0xa651ad9ceec8359bL ^ key)).append(s2)
                    .append(linkedString(63, 1246710425 ^ 1246704835,
                    0x10378a8c2a6e9f33L ^ 0x619e60e97551b2e3L ^ key)).toString();
            ResourceLocation resourceLocation2 = new ResourceLocation(path);
            if (active && !GameContext.hasResource(resourceLocation2)) {
                GameContext.warn(new StringBuilder(linkedString(65, 2100641372 ^ 2100627156,
                        0xf419db9c3b7b264fL ^ 0xee5821237947cd75L ^ key)).append(resourceLocation2).toString());
            }
            ConfigLoader2.getOrLoad(resourceLocation2);
        }
    }

    /**
     * Looks for a properties file next to a resource. The path first goes through stripPrefix,
     * which gives null when the expected prefix is missing. If the path ends with the cell 66
     * string, as many characters as cell 67 holds are removed, and the cell 68 ending is appended.
     * If no resource exists there, the search tries once more with a shorter name. It returns the
     * first location that exists, else null.
     */
    private static ResourceLocation findFallback(ResourceLocation candidate) {
        long key = seed ^ (0x6c0bc7a5c199f354L ^ 0x6c0b8cc7653b305bL);
        if ((candidate = ConfigLoader2.stripPrefix(candidate)) == null) {
            return null;
        }
        String domain = candidate.getDomain();
        String path = candidate.getPath();
        String base = path;
        if (path.endsWith(linkedString(66, -1488227576 ^ -1488230479,
                0x8ca5fe1312039c55L ^ 0xb89ab6ba88113d91L ^ key))) {
            base = path.substring(0, path.length() - linkedString(67, 1434999856 ^ 1434994825,
                    0xe466f2381f17b6b8L ^ 0xd059ba918505177cL ^ key).length());
        }
        String candidateFull = new StringBuilder(String.valueOf(base))
                .append(linkedString(68, 342482824 ^ 342489608, 0x3a01be03472672a6L ^ 0x19e679a591e8625dL ^ key))
                .toString();
        ResourceLocation rawFallback = new ResourceLocation(domain, candidateFull);
        if (GameContext.hasResource(rawFallback)) {
            return rawFallback;
        }
        // For the second try, one entry of the suffixes table is removed and the cell 69 ending is
        // appended; when no suffix matches, the search ends with no second probe.
        String baseNoSuffix = ConfigLoader2.stripSuffix(base);
        if (baseNoSuffix == null) {
            return null;
        }
        String baseFull = new StringBuilder(String.valueOf(baseNoSuffix))
                .append(linkedString(69, 213304112 ^ 213308653, 0xb78094e19fb3b8d4L ^ 0xa766027484021a67L ^ key))
                .toString();
        rawFallback = new ResourceLocation(domain, baseFull);
        return GameContext.hasResource(rawFallback) ? rawFallback : null;
    }

    /**
     * Returns null unless the path starts with the cell 70 string. Otherwise it drops as many
     * leading characters as cell 71 holds, puts the cell 72 string in front and keeps the domain.
     */
    public static ResourceLocation stripPrefix(ResourceLocation resourceLocation) {
        long key = seed ^ (0xea9634c38ff066abL ^ 0xea964511f8dcd2efL);
        String path = resourceLocation.getPath();
        if (!path.startsWith(linkedString(70, 1792764825 ^ 1792763213,
                0xac7c6791f4cf6e5dL ^ 0x9f8e230f24ab22e1L ^ key))) {
            return null;
        }
        String stripped = new StringBuilder(linkedString(72, 1583201731 ^ 1583187843,
                0x92b18358f9d9701aL ^ 0xd1598adab79f885fL ^ key))
                .append(path.substring(linkedString(71, -1348061083 ^ -1348061519,
                0x8f4f3c717e6a5970L ^ 0xbcbd78efae0e15ccL ^ key).length())).toString();
        return new ResourceLocation(resourceLocation.getDomain(), stripped);
    }

    /**
     * Decodes the JVM's modified UTF-8. Bytes below 0xC0 map to one char, 0xC0 to 0xDF start a
     * two-byte sequence, and higher bytes start a three-byte one. The output array is sized to the
     * input length, which is always enough because each char takes at least one byte; pos counts
     * the chars actually written.
     */
    private static String decodeModifiedUtf8(byte[] rawBytes) {
        char[] chars = new char[rawBytes.length];
        int pos = 0;
        int len = rawBytes.length;
        int i = 0;
        while (i < len) {
            int currentByte = rawBytes[i] & 255;
            // Bytes 0x80 to 0xBF seen on their own are passed through as single chars.
            if (currentByte < 192) {
                chars[pos++] = (char) currentByte;
            } else if (currentByte < 224) {
                // Two-byte example: C3 A9 gives ((0xC3 & 31) << 6) | (0xA9 & 63) = 0xC0 | 0x29 =
                // 0xE9.
                char firstChar = (char) ((char) (currentByte & 31) << 6);
                char secondChar = (char) (firstChar | (char) (rawBytes[++i] & 63));
                chars[pos++] = secondChar;
            } else if (i < len - 2) {
                char firstChar = (char) ((char) (currentByte & 15) << 12);
                char secondChar = (char) (firstChar | (char) (rawBytes[++i] & 63) << 6);
                char thirdChar = (char) (secondChar | (char) (rawBytes[++i] & 63));
                chars[pos++] = thirdChar;
            }
            ++i;
        }
        return new String(chars, 0, pos);
    }

    /**
     * Second-stage decoder. The slot is the index XORed with the low 15 bits of key and a fixed
     * mask, so the same index lands in different slots under different keys. On the first use of a
     * slot, the first-stage entry is turned back into bytes with ISO-8859-1 (one byte per char 0
     * to 255), DES-CBC decrypted and decoded, and the result is cached in decryptedStrings. Any
     * failure, checked or not, is rethrown unchanged.
     */
    private static String decryptString(int index, long key) {
        try {
            int slot = index ^ (int) (key & 0x7FFFL) ^ 0x4649;
            if (decryptedStrings[slot] == null) {
                Object[] state;
                try {
                    Long threadId = Thread.currentThread().getId();
                    state = (Object[]) cipherByThread.get(threadId);
                    if (state == null) {
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        cipherByThread.put(threadId, state);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("flashy/FR", exception);
                }
                // The key bytes are taken most significant first: key 0x0102030405060708 gives the
                // bytes 01 02 03 04 05 06 07 08. Shifting left by i*8 and then unsigned right by
                // 56 isolates byte i.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                    ++i;
                }
                // init runs again on each cache miss because each call site brings its own key;
                // mode 2 is Cipher.DECRYPT_MODE.
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(keySpec);
                ((Cipher) state[0]).init(2, secretKey, (IvParameterSpec) state[2]);
                byte[] encryptedBytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = ConfigLoader2.decodeModifiedUtf8(((Cipher) state[0]).doFinal(encryptedBytes));
            }
            return decryptedStrings[slot];
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Builds a mutable call site of the requested type. Its first target collects all call
     * arguments into an Object[] and calls the constant-linking method with the lookup, the site
     * itself and the name placed in front. explicitCastArguments adapts the Object return to the
     * type of the site. Any failure is wrapped with the name and type in its message.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        MutableCallSite callSite = new MutableCallSite(methodType);
        try {
            MethodHandle constantHandle = ConfigLoader2.constantHandle();
            constantHandle = constantHandle.asCollector(Object[].class, methodType.parameterCount());
            Object[] args = new Object[]{lookup, callSite, methodName};
            MethodHandle target = MethodHandles.insertArguments(constantHandle, 0, args);
            target = MethodHandles.explicitCastArguments(target, methodType);
            callSite.setTarget(target);
        } catch (Exception exception) {
            throw new RuntimeException("flashy/FR : " + methodName + " : " + methodType.toString(), exception);
        }
        return callSite;
    }

    /**
     * Handles the first call through a site. params holds the call's int id and long key; the
     * string is decrypted, and the site is then rewired to a constant handle that ignores both
     * arguments, so later calls skip the slot computation and the decryption. The string is also
     * returned for this first call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String methodName, Object[] params) {
        int stringId = (Integer) params[0];
        long key = (Long) params[1];
        String constString = ConfigLoader2.decryptString(stringId, key);
        MethodHandle constHandle = MethodHandles.constant(String.class, constString);
        constHandle = MethodHandles.dropArguments(constHandle, 0, Integer.TYPE, Long.TYPE);
        callSite.setTarget(constHandle);
        return constString;
    }

    /**
     * Only the new world is used: each of its entities is refreshed, in list order. A null new
     * world does nothing.
     */
    public static void applyToAll(World oldFailMode, World newFailMode) {
        long key = seed ^ (0x667511b5ed2dd064L ^ 0x66754706a9048201L);
        if (newFailMode != null) {
            List reloadedFiles = newFailMode.entities;
            for (int i = 0; i < reloadedFiles.size(); ++i) {
                Entity entity = (Entity) reloadedFiles.get(i);
                ConfigLoader2.refreshEntity(entity);
            }
        }
    }

    /**
     * A properties file found by findFallback takes priority. If none exists, or it fails to load
     * or validate, a router is built from the original plus any numbered siblings;
     * collectCandidates may hand it null. This method never returns null itself.
     */
    private static RequestRouter createFile(ResourceLocation original) {
        long key = seed ^ (0x5e51138f7759f9d4L ^ 0x5e5151b963be5088L);
        String oldStylePath = original.getPath();
        ResourceLocation fallback = ConfigLoader2.findFallback(original);
        if (fallback != null) {
            RequestRouter requestRouter = ConfigLoader2.loadProperties(fallback, original);
            if (requestRouter != null) {
                return requestRouter;
            }
        }
        ResourceLocation[] cycleResources = ConfigLoader2.collectCandidates(original);
        return new RequestRouter(oldStylePath, cycleResources);
    }

    /**
     * For a living creature, finds the server-side entity with the same id. If that entity is also
     * living, randomId comes from the low 64 bits of its UUID masked to a non-negative int, so low
     * bits 0xFFFFFFFF80000001 give 1. The current position and its biome become the spawn data.
     * Nothing happens when there is no world, or when the server entity is missing or not living.
     */
    public static void refreshEntity(Entity entity) {
        long key = seed ^ (0x44abfda4ecd4cf56L ^ 0x44ab826ea062af86L);
        if (entity instanceof LivingCreature) {
            LivingCreature livingCreature = (LivingCreature) entity;
            WorldServer world = GameContext.getWorld();
            if (world != null) {
                Entity entity2 = world.getEntity(entity.getId());
                if (entity2 instanceof LivingCreature) {
                    livingCreature.randomId = (int) (((LivingCreature) entity2).getUniqueId().getLeastSignificantBits() & 0x7FFFFFFFL);
                    livingCreature.spawnPosition = livingCreature.getPosition();
                    livingCreature.spawnBiome = world.getBiome(livingCreature.spawnPosition);
                }
            }
        }
    }

    private static Exception identity(Exception exception) {
        return exception;
    }

    /**
     * Removes the first matching entry of suffixes, trying them in table order, and returns null
     * if none matches. An earlier entry that matches wins over a later, longer one.
     */
    private static String stripSuffix(String book) {
        for (int i = 0; i < suffixes.length; i++) {
            String suffix = suffixes[i];
            if (book.endsWith(suffix)) {
                return book.substring(0, book.length() - suffix.length());
            }
        }
        return null;
    }

    /**
     * Main entry point: returns either the original location or the one chosen by the router for
     * the living entity of the current session. It returns the original when there is no session,
     * when the entity is not living, when the path lacks the cell 74 prefix, or when no router
     * exists.
     */
    public static ResourceLocation resolve(ResourceLocation original) {
        long key = seed ^ (0x37cf52733ad08bdaL ^ 0x37cf0bff8d7e824cL);
        // Re-entrant calls made while a lookup is running get the location unchanged.
        if (passthrough) {
            return original;
        }
        try {
            Entity entity;
            // The flag is set before loadDefaults runs, so any call that comes back into this
            // method while defaults load gets its location unchanged. The finally block clears it
            // on every exit, including exceptions and early returns.
            passthrough = true;
            if (!ready) {
                ConfigLoader2.loadDefaults();
            }
            if (session == null) {
                return original;
            }
            if (!((entity = session.entity) instanceof LivingCreature)) return original;
            LivingCreature livingCreature = (LivingCreature) entity;
            if (!original.getPath().startsWith(linkedString(74, 1229596826 ^ 1229608997,
                    0x35c8acc2546ab737L ^ 0x6b5d052658f9b843L ^ key))) return original;
            RequestRouter header = ConfigLoader2.getOrLoad(original);
            if (header == null) return original;
            ResourceLocation target = header.resolve(original, livingCreature);
            return target;
        } finally {
            passthrough = false;
        }
    }

    /**
     * Gathers the original plus numbered siblings built from the prefix-stripped template. The
     * loop bound grows with each hit: with no hits, indices 2 to 11 are probed; if only 2 and 3
     * exist, probing runs through 13. Returns null when the prefix is missing or nothing besides
     * the original is found, and otherwise logs the count.
     */
    private static ResourceLocation[] collectCandidates(ResourceLocation original) {
        long key = seed ^ (0xbaeb55d97dd82734L ^ 0xbaeb20556a441ba9L);
        ArrayList<ResourceLocation> accepted = new ArrayList<ResourceLocation>();
        // The original sits first in the list, and probing starts at idx + 1 = 2 with idx at 1.
        accepted.add(original);
        ResourceLocation baseTemplate = ConfigLoader2.stripPrefix(original);
        if (baseTemplate == null) {
            return null;
        }
        int idx = 1;
        while (idx < accepted.size() + 10) {
            ResourceLocation candidate = ConfigLoader2.withIndex(baseTemplate, idx + 1);
            if (GameContext.hasResource(candidate)) {
                accepted.add(candidate);
            }
            ++idx;
        }
        if (accepted.size() <= 1) {
            return null;
        }
        ResourceLocation[] resultArray = new ResourceLocation[accepted.size()];
        accepted.toArray(resultArray);
        GameContext.log(new StringBuilder(linkedString(76, 166538864 ^ 166539364,
                0x47b619479841125bL ^ 0x3777a71850d246baL ^ key)).append(original.getPath())
                .append(linkedString(75, 988527118 ^ 988534219,
                0x31f7859389292647L ^ 0x13ac5a906a488360L ^ key)).append(resultArray.length).toString());
        return resultArray;
    }

    /**
     * Empties the router cache, then refills the defaults only when GameContext is enabled;
     * otherwise entries are rebuilt lazily by resolve.
     */
    public static void clearCache() {
        long key = seed ^ (0x6d43bc593096beebL ^ 0x6d43e655258b0303L);
        cache.clear();
        if (!GameContext.isEnabled()) {
            return;
        }
        ConfigLoader2.loadDefaults();
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it: the cast to T is erased,
     * so nothing is checked at run time. The RuntimeException return type lets callers write throw
     * rethrow(t), so the compiler sees that branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Returns the string constant linked at the given call-site cell, linking it on first use.
    private static String linkedString(int cell, int id, long key) {
        // Each cell is linked once. The first call stores either the call site or the LinkageError
        // met while linking, and the compare-and-set in keep makes the first stored result win if
        // threads race. A stored error is thrown again on every later use.
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(cell, Linkage.site(ConfigLoader2.bootstrapHandle(), MethodHandles.lookup(), "",
                        ConfigLoader2.stringSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(cell, null, linkageError);
            }
        }
        try {
            // invokeExact needs exactly the (int, long) to String signature, which is the one
            // stringSiteType gives the site.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cached in cell 1. Lookup failures are turned into LinkageErrors by Linkage.failure and kept,
     * so every later call fails the same way.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(ConfigLoader2.class, "", ConfigLoader2.bootstrapType());
                linkage = Linkage.keep(1, methodHandle, null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Standard bootstrap shape: a lookup, a name and a type, returning a CallSite.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Type of every string call site: (int id, long key) returning String. bootstrapConstant reads
     * its arguments in this order.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Uses the same caching pattern as bootstrapHandle, in cell 73; the four-parameter type of the
     * handle matches what bootstrap puts in front and collects.
     */
    private static MethodHandle constantHandle() {
        Linkage linkage = Linkage.cells.get(73);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(ConfigLoader2.class, "", ConfigLoader2.constantType());
                linkage = Linkage.keep(73, methodHandle, null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(73, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(73, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType constantType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    static {
        // Order matters here: encryptedStrings and decryptedStrings must both be assigned before
        // the first linkedString call, since decryptString reads both. The key for this pass comes
        // from seed the same way as in the other methods, and any failure aborts class
        // initialization through rethrow.
        try {
            long key = seed ^ (0x40d91096384fbd96L ^ 0x40d97ad725645ffdL);
            // Created first because decryptString, reached from the linkedString calls below,
            // stores its cipher state here.
            cipherByThread = new HashMap<Object, Object[]>(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Decrypts the packed string table in two blocks; each chunk after the first is preceded by its length.
            String[] decrypted = new String[72];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            int chunkLength = 32;
            // offset starts at -1 so that the increment at the top of the loop lands on 0 for the
            // first chunk; later the same increment steps past the length char read after the
            // previous chunk. When the first block is used up, the variables are reset for the
            // second block with a first chunk of 8 characters, and lastBlock ends the loop after
            // that block.
            int offset = -1;
            boolean lastBlock = false;
            while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                decrypted[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                offset += chunkLength;
                if (offset < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = 8;
                offset = -1;
                lastBlock = true;
            }
            encryptedStrings = decrypted;
            decryptedStrings = new String[72];
            tag = linkedString(0, 2101024268 ^ 2101040610, 0x9437464b82f2d6eaL ^ 0xf99ab34c1b6f0134L ^ key);
            label = linkedString(2, 76208924 ^ 76191348, 0x9226125d5b469cbfL ^ 0xd16ee3f525d0c5dfL ^ key);
            title = linkedString(3, -2094008255 ^ -2094006645, 0x31f73c94fa0f8e9bL ^ 0x6e05424104801c51L ^ key);
            displayName = linkedString(4, -1346903639 ^ -1346908431, 0xe3f86500d1fc4cc0L ^ 0xe68f65e51c73f7bcL ^ key);
            // cache must exist before any getOrLoad call; the other mutable state is reset here as
            // well.
            cache = new HashMap();
            session = null;
            ready = false;
            random = new Random();
            passthrough = false;
            // Built last, from cells 5 to 14, giving ten entries.
            suffixes = new String[]{
                linkedString(5, -322995029 ^ -323010295, 0x50bca0c9bbbcafc9L ^ 0x5f084899e9c00654L ^ key),
                linkedString(6, 345978427 ^ 345978613, 0xa56a356dc22729b6L ^ 0x883e94d8a695bd7fL ^ key),
                linkedString(7, -348006359 ^ -347998970, 0xe0e126e49af178eL ^ 0x2813e02b598dae83L ^ key),
                linkedString(8, 1220165249 ^ 1220176770, 0x56b7058a2e4cb53dL ^ 0x3ca59faf30e07411L ^ key),
                linkedString(9, 693923392 ^ 693922470, 0x6f2b2a78d9f0c743L ^ 0x7ed486cd561757a3L ^ key),
                linkedString(10, -2135424815 ^ -2135392421, 0xb5e03182bb1cacbcL ^ 0xa7fef86f6252c73fL ^ key),
                linkedString(11, 1728085549 ^ 1728063276, 0xc40ac41d7ae0976dL ^ 0xe3e66dfadd155a40L ^ key),
                linkedString(12, -1723376225 ^ -1723396875, 0xcf43afbaff49f5eeL ^ 0x88d5cdf586c130c1L ^ key),
                linkedString(13, 1443428756 ^ 1443425507, 0x8a8bae9bd06c3ea3L ^ 0xf6583c9b43473fd5L ^ key),
                linkedString(14, 696225476 ^ 696245657, 0xe4245109af4e1d9dL ^ 0x8a3756f3dceddaf3L ^ key)
            };
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * One slot for each call-site cell, 77 in all. Each slot holds either a linked value or the
     * LinkageError from linking, and entries are never replaced once written.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(77);
        final Object value;
        final LinkageError error;

        Linkage(Object obj, LinkageError linkageError) {
            this.value = obj;
            this.error = linkageError;
        }

        /**
         * Only the first keep for a cell stores anything; later calls return the entry already
         * there, so concurrent linkers all end up using the same object.
         */
        static Linkage keep(int n, Object obj, LinkageError ex) {
            cells.compareAndSet(n, null, new Linkage(obj, ex));
            return cells.get(n);
        }

        /**
         * A stored error is thrown again each time, always the same instance.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls a bootstrap handle with (lookup, name, type) and checks that the result is a
         * CallSite whose target type equals the requested type, the third argument. Errors pass
         * through unchanged; any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object... objectArray) {
            try {
                Object obj = methodHandle.invokeWithArguments(objectArray);
                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) obj).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return obj;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. Its result is
         * passed through identity on the class at argument index 2, which converts it to that type
         * or throws if it does not fit.
         */
        static Object constant(MethodHandle methodHandle, Object... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. A cause that is already a
         * LinkageError is returned as is. Otherwise IllegalAccessException, NoSuchMethodException
         * and NoSuchFieldException get their Error counterparts, and anything else becomes an
         * IncompatibleClassChangeError. The new error's cause is the original exception's cause
         * when there is one, else the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * The same unchecked rethrow as rethrow in the outer class; linkedString uses it.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

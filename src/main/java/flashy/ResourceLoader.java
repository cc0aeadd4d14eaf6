/*
 * Serves resources from two places: the classpath, and a map of names to File objects given to the
 * constructor. openStream looks on the classpath first and falls back to openFileStream, and
 * hasResource checks the same two sources in the same order. Several names and paths are not
 * literals; they come at run time from decryptSite0 to decryptSite5, which link lazily through
 * CallLinkage cells to bootstrap and bootstrapConstant. Those finally call decrypt, which reads
 * the tables filled by the static initializer, so that initializer must finish before any
 * decryptSite call can work.
 */
package flashy;

import com.google.common.collect.ImmutableSet;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Answers the EntrySource queries from the files map and from resources stored beside this class.
 */
public class ResourceLoader implements EntrySource {
    // When set, the guarded paths below abort with a NullPointerException.
    public static boolean assertionsDisabled;

    /**
     * Keyed by strings: ResourceLocation.toString() in hasResource and openFileStream, and a
     * decrypted name in loadResource. Every value is cast to File when read.
     */
    private final Map files;

    /**
     * Holds strings that have already passed the initializer's first decryption; decrypt decrypts
     * each slot a second time with a key built from the caller's long.
     */
    private static final String[] encryptedStrings;

    /**
     * Runs parallel to encryptedStrings by offset and holds null until decrypt fills a slot. After
     * that the slot is returned without any cipher work.
     */
    private static final String[] decryptedStrings;

    /**
     * Maps a thread id to an Object array holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec. A Cipher keeps state between init and doFinal, so each thread reuses only
     * its own.
     */
    private static final Map threadCiphers;

    /**
     * Holds the two decrypted strings built in the static initializer; getResourceDomains returns
     * this set.
     */
    public static final Set extensions;

    /**
     * Computed once per class load. Every per-method key XORs it with a constant, so any change
     * here changes every key and every decrypted string.
     */
    private static final long seed = CachedNode
            .combine(
                    (0xf17315fb4a33d01eL ^ 0x293f563a674cd1aaL),
                    (0x7a371a564335ecc0L ^ 0x4d68bafe5d77308eL),
                    MethodHandles.lookup().lookupClass())
            .findNext(
                    (0x748d55382bd935bdL ^ 0x748df43211103fc3L));

    // Decrypts the string table with a DES key derived from the seed.
    static {
        // Builds the DES key from the seed, then decrypts packed segments into ds in order.
        try {
            long key = (seed ^ (0xc1c86a8a88390209L ^ 0xc1c85bd5e85d1a4fL));
            threadCiphers = new HashMap(
                    (1924313446 ^ 1924313451));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int ml = 883479730 ^ 883479728;
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte[] keyData = new byte[(-51473290
                    ^ -51473282)];
            // The first key byte comes from the top bits of the key. The loop fills each later
            // byte by shifting left and then unsigned right, so each byte takes its own slice of
            // the long's bits.
            keyData[-1473323551 ^ -1473323551] = (byte) (key >>> (-784158548 ^ -784158572));
            int idx = -1626232061 ^ -1626232062;
            while (idx < (-1400209848 ^ -1400209856)) {
                keyData[idx] = (byte) (key << idx * (-49559552 ^ -49559544) >>> (-1210165570 ^ -1210165626));
                idx++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // The mode value ml is passed here. The IV is a fresh byte array, built the same way
            // decrypt builds it, so both layers use the same kind of IV.
            cipher.init(ml, skf.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(
                    new byte[(1414471438 ^ 1414471430)]));
            String[] ds = new String[(782568148 ^ 782568146)];
            int j = -1854380238 ^ -1854380238;
            String es = "";
            int en = "".length();
            int segmentLength = -1083640426 ^ -1083640394;
            int pos = -1282477805 ^ 1282477804;
            // Each segment's characters are turned back into bytes through ISO-8859-1, which maps
            // one char to one byte. The bytes are decrypted, decoded and interned, and the char
            // that follows a segment gives the next segment's length.
            label : while (true) {
                pos++;
                String s = es.substring(pos, pos + segmentLength);
                int state = -767635577 ^ 767635576;
                if (assertionsDisabled) {
                    throw null;
                }
                do {
                    String t = decodeModifiedUtf8(cipher.doFinal(s.getBytes("ISO-8859-1")))
                            .intern();
                    // In the default state, once the first packed string runs out, a second one is
                    // loaded and the state drops to 0. In state 0, once that second string runs
                    // out, the results are published.
                    switch (state) {
                        case 0:
                            ds[j++] = t;
                            if ((pos += segmentLength) < en) {
                                segmentLength = es.charAt(pos);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Both tables must be assigned before extensions is built, because
                            // decryptSite0 and decryptSite1 reach decrypt, which reads them.
                            encryptedStrings = ds;
                            decryptedStrings = new String[(-480696660
                                    ^ -480696662)];
                            if (assertionsDisabled) {
                                throw null;
                            }
                            extensions = ImmutableSet.of(
                                    decryptSite0(
                                            (-1869871071 ^ -1869860393), (0x90c099cc59130460L
                                                    ^ 0xb8ddc0414ccc12faL ^ key)),
                                    decryptSite1(
                                            (-334086215 ^ -334101302), (0x3cd62469de402853L
                                                    ^ 0x3e2db0b16481bc4aL ^ key)));
                            break label;
                        default:
                            ds[j++] = t;
                            if ((pos += segmentLength) < en) {
                                segmentLength = es.charAt(pos);
                                if (assertionsDisabled) {
                                    throw null;
                                }
                                continue label;
                            }
                            es = "";
                            en = es.length();
                            segmentLength = 813185191 ^ 813185159;
                            pos = 1675709171 ^ -1675709172;
                    }

                    pos++;
                    s = es.substring(pos, pos + segmentLength);
                    state = 769521328 ^ 769521328;
                } while (!assertionsDisabled);
                throw null;
            }
        } catch (Throwable t) {
            // Rethrows without wrapping; the JVM then reports the failure of the static
            // initializer, and the class cannot be used after that.
            throw rethrow(t);
        }
    }

    @Override
    public Set getResourceDomains() {
        return extensions;
    }

    /**
     * The initial target gathers the call's arguments into an Object array and puts caller,
     * callSite and name in front of them. It then calls the handle from bootstrapHandle1, whose
     * type matches bootstrapConstant. explicitCastArguments turns the Object result into the
     * site's own type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle handle = bootstrapHandle1().asCollector(Object[].class,
                    type.parameterCount());
            handle = MethodHandles
                    .insertArguments(
                            handle, 286028332 ^ 286028332,
                            new Object[]{
                                    caller, callSite, name}
                    );
            callSite.setTarget(MethodHandles
                    .explicitCastArguments(
                            handle, type));
        } catch (Exception e) {
            // The message carries the name and type so a failed link can be traced to its call
            // site.
            throw new RuntimeException(new StringBuilder().append("flashy/lp").append(" : ").append(
                    name).append(" : ").append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return callSite;
    }

    /**
     * Hands the exception back unchanged, so a caller can write throw passThrough(e).
     */
    private static Exception passThrough(Exception e) {
        return e;
    }

    /**
     * The slot index is i XORed with the low bits of seed and a constant, so the int and the long
     * a call passes together pick the slot. A filled slot is returned at once, whatever seed is
     * passed.
     */
    private static String decrypt(int i, long seed) {
        try {
            int offset = i ^ (int) (seed & (0xb7492206f211ffbdL ^ 0xb7492206f2118042L)) ^ (-1562518164
                    ^ -1562525611);
            if (decryptedStrings[offset] == null) {
                Object[] p;
                created: {
                    try {
                        // The first call on a thread builds the cipher tuple and stores it; later
                        // calls on that thread skip straight to the key setup.
                        Long threadId = Thread.currentThread().getId();
                        p = (Object[]) threadCiphers.get(threadId);
                        if (p != null) {
                            break created;
                        }
                        p = new Object[(930612877 ^ 930612878)];
                        p[-123715951 ^ -123715951] = (Cipher
                                .getInstance("DES/CBC/PKCS5Padding"));
                        p[440738729 ^ 440738728] = (SecretKeyFactory.getInstance("DES"));
                        p[-523662124 ^ -523662122] = (new IvParameterSpec(
                                new byte[(284675599 ^ 284675591)]));
                        threadCiphers.put(threadId, p);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/lp", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // Key bytes are sliced from seed the same way the static initializer slices its
                // key, so each call site's long decides its own key.
                byte[] keyData = new byte[(445989269 ^ 445989277)];
                keyData[1553323646 ^ 1553323646] = (byte) (seed >>> (422876164 ^ 422876220));
                int idx = -497400604 ^ -497400603;
                while (idx < (250551652 ^ 250551660)) {
                    keyData[idx] = (byte) (seed << idx * (1908413494 ^ 1908413502) >>> (156902446 ^ 156902422));
                    idx++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec dks = new DESKeySpec(keyData);
                SecretKey key = ((SecretKeyFactory) p[127668500 ^ 127668501]).generateSecret(dks);
                ((Cipher) p[-1419980181 ^ -1419980181]).init(
                        -1592682982 ^ -1592682984, key,
                        (IvParameterSpec) p[-1840646787 ^ -1840646785]);
                // ISO-8859-1 maps each char back to exactly one byte, which undoes the way the
                // ciphertext was stored as a string.
                byte[] encrypted = encryptedStrings[offset].getBytes("ISO-8859-1");
                decryptedStrings[offset] = decodeModifiedUtf8(((Cipher) p[4792778 ^ 4792778])
                        .doFinal(encrypted));
            }
            return decryptedStrings[offset];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Keeps the caller's map reference as it is, so later changes to that map affect every lookup.
     */
    public ResourceLoader(final Map map) {
        files = map;
    }

    /**
     * The file is found by a decrypted key, not by name; name and cb go only to parseMeta. If the
     * key is missing, the null File makes FileInputStream throw NullPointerException, and that
     * RuntimeException turns into a null result. Other IOExceptions reach the caller.
     */
    @Override
    public Resource loadResource(CacheListener cb, final String name) throws IOException {
        long seed = (flashy.ResourceLoader.seed ^ (0x1e3d7f280f2e1cebL ^ 0x1e3d7fff56e9df42L));
        try {
            return FileResourcePack.parseMeta(
                    cb, new FileInputStream((File) ResourceLoader.this.files
                            .get(
                                    decryptSite2(
                                            (-657961881 ^ -657957987), (0xcd165817dd37e819L
                                                    ^ 0xd396217584d28b67L ^ seed)))),
                    name);
        } catch (RuntimeException e) {
            return null;
        } catch (FileNotFoundException fe) {
            return null;
        }
    }

    @Override
    public boolean hasResource(final ResourceLocation mkr) {
        try {
            long seed = (flashy.ResourceLoader.seed ^ (0x6769c94240a58ecbL ^ 0x6769cf5e0afdee16L));
            // exists starts non-zero, so both early returns give true; it is set to zero only
            // after both lookups miss.
            int exists = 940806564 ^ 940806565;
            try {
                try {
                    // The classpath is tried before the map, matching the order in openStream.
                    if (classpathStream(mkr) != null) {
                        return exists != 0;
                    }
                    if (ResourceLoader.this.files.containsKey(mkr.toString())) {
                        return exists != 0;
                    }
                    exists = 1799973216 ^ 1799973216;
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return exists != 0;
                } catch (RuntimeException throwable) {
                    throw passThrough(throwable);
                }
            } catch (RuntimeException throwable) {
                throw passThrough(throwable);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Only the path of the decrypted ResourceLocation is used; its domain is dropped. The path
     * gets a leading slash, so it is resolved from the classpath root.
     */
    @Override
    public BufferedImage loadImage() throws IOException {
        long key = (seed ^ (0x163aa37ec9bae454L ^ 0x163ac5e63aa2451eL));
        return TextureUtil.readImage(
                ResourceLoader.class
                        .getResourceAsStream(new StringBuilder().append("/").append(
                                new ResourceLocation(decryptSite3(
                                        (-1547315538 ^ -1547333446), (0x978fee59bc494985L
                                                ^ 0xf2b40aed21da99f4L ^ key)))
                                        .getPath()).toString()));
    }

    /**
     * The resource path is a decrypted prefix, then the domain, a slash and the path.
     * Class.getResourceAsStream returns null when nothing is found, and callers test for that
     * null.
     */
    private InputStream classpathStream(final ResourceLocation mkr) {
        long key = (seed ^ (0x22da7d64fa89b5eeL ^ 0x22da430390fd5f55L));
        return ResourceLoader.class
                .getResourceAsStream(new StringBuilder()
                        .append(
                                decryptSite4(
                                        (-1940448276 ^ -1940431408), (0x449f3b5c2d370e30L
                                                ^ 0x4af401f676b71599L ^ key)))
                        .append(mkr.getDomain()).append("/").append(mkr.getPath()).toString());
    }

    /**
     * When Flags.skipChecks() is true, the classpath result is returned even if it is null, and
     * the files map is never tried. Otherwise the classpath is tried, then the map, and a
     * FileNotFoundException naming the path is thrown if both miss.
     */
    @Override
    public InputStream openStream(final ResourceLocation mkr) throws IOException {
        try {
            long seed = (flashy.ResourceLoader.seed ^ (0x710c26a7949e28d7L ^ 0x710c32e0ae49cb39L));
            boolean s = Flags.skipChecks();
            try {
                InputStream stream = classpathStream(mkr);
                if (s) {
                    return stream;
                }
                if (stream != null) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return stream;
                }
                stream = openFileStream(mkr);
                if (stream != null) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return stream;
                }
                throw new FileNotFoundException(mkr.getPath());
            } catch (IOException e) {
                throw passThrough(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * p holds the int and the long from the first call at this site. The string is decrypted once,
     * and the site is retargeted to a constant that drops the two arguments. Later calls through
     * the site return s with no cipher work, and s is returned directly for this first call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite cs,
            String name, Object[] p) {
        String s = decrypt(((Integer) p[1121291108 ^ 1121291108]).intValue(),
                ((Long) p[-2124247311 ^ -2124247312]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, s);
        Class[] types = new Class[(-575199829 ^ -575199831)];
        types[168962915 ^ 168962915] = int.class;
        types[1422579259 ^ 1422579258] = long.class;
        cs.setTarget(MethodHandles.dropArguments(handle, 2032786772 ^ 2032786772, types));
        return s;
    }

    /**
     * Decodes one-, two- and three-byte sequences by the lead byte's range and merges the payload
     * bits of the following bytes into one char. A three-byte lead with fewer than two bytes after
     * it is skipped. str is sized to the byte count, since a char never needs fewer bytes, and
     * only index chars are returned.
     */
    private static String decodeModifiedUtf8(final byte[] bytes) {
        int index = 2085058650 ^ 2085058650;
        final int n = bytes.length;
        char[] str = new char[n];
        int offset = -671082041 ^ -671082041;
        while (offset < n) {
            final int x = bytes[offset] & (1197635450 ^ 1197635461);
            if (x < (1623878095 ^ 1623877903)) {
                str[index++] = (char) x;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (x < (318753877 ^ 318753973)) {
                char c1 = (char) ((char) (x & (276567119 ^ 276567120)) << (998370281 ^ 998370287));
                offset++;
                char c2 = (char) (char) (bytes[offset] & (1503963842 ^ 1503963901));
                str[index++] = (char) (c1 | c2);
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (offset < n - (720841734 ^ 720841732)) {
                char c1 = (char) ((char) (x & (-1806745678 ^ -1806745667)) << (2021410595 ^ 2021410607));
                offset++;
                char c2 = (char) ((char) (bytes[offset] & (1523360126 ^ 1523360065))
                        << (-1514098975 ^ -1514098969));
                offset++;
                char c3 = (char) (char) (bytes[offset] & (-2024487063 ^ -2024487082));
                str[index++] = (char) (c1 | c2 | c3);
            }
            offset++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(str, -754160576 ^ -754160576, index);
    }

    /**
     * Returns a decrypted name through call-site cell 7.
     */
    @Override
    public String getPackName() {
        return decryptSite5((-590912220 ^ -590923618),
                (0xac8f6755034078c9L ^ 0xcbf1a74f4c9dd1f7L
                        ^ (seed ^ (0xd3d1b30f5ab8e686L ^ 0xd3d1c87eb8342529L))));
    }

    /**
     * Returns a stream only when the map has an entry for location.toString() and that entry is a
     * regular file. A missing entry, a directory or a missing file all give null, so openStream
     * can go on to its FileNotFoundException.
     */
    public InputStream openFileStream(final ResourceLocation location) throws IOException,
            FileNotFoundException {
        try {
            long seed = (flashy.ResourceLoader.seed ^ (0xf1f52bfadb3fb2aaL ^ 0xf1f52a2a2f3a8d68L));
            boolean pop = Flags.skipChecks();
            try {
                File file = (File) ResourceLoader.this.files.get(location.toString());
                try {
                    if (pop || file != null) {
                        if (!pop && assertionsDisabled) {
                            throw null;
                        }
                        if (file.isFile()) {
                            FileInputStream stream = new FileInputStream(file);
                            if (assertionsDisabled) {
                                throw null;
                            }
                            return stream;
                        }
                    }
                } catch (IOException e) {
                    throw passThrough(e);
                }
            } catch (IOException e) {
                throw passThrough(e);
            }
            return null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without being declared. The
     * RuntimeException return type lets callers write throw rethrow(t) so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Cell 0 caches the call site, linked through the handle from bootstrapHandle0 with type
     * bootstrapType1. invokeExact needs exactly (int, long) to String, which site() checks at link
     * time. A link failure is stored too, and get() throws it again on every later call.
     */
    private static String decryptSite0(int p0, long p1) {
        CallLinkage cl = CallLinkage.cells.get(0);
        if (cl == null) {
            try {
                Object cs = CallLinkage.site(
                        bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                cl = CallLinkage.keep(0, cs, null);
            } catch (LinkageError lerr) {
                cl = CallLinkage.keep(0, null, lerr);
            }
        }
        try {
            MethodHandle mh = ((CallSite) cl.get()).getTarget();
            return (String) mh.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Caches the looked-up handle in cell 1. A reflective failure is turned into the matching
     * LinkageError by failure() and stored, so it is reported the same way each time.
     */
    private static MethodHandle bootstrapHandle0() {
        CallLinkage cl = CallLinkage.cells.get(1);
        if (cl == null) {
            try {
                MethodHandle mh = MethodHandles.lookup()
                        .findStatic(ResourceLoader.class, "", bootstrapType0());
                cl = CallLinkage.keep(1, mh, null);
            } catch (ReflectiveOperationException roe) {
                cl = CallLinkage.keep(1, null, CallLinkage.failure(roe));
            } catch (LinkageError lerr) {
                cl = CallLinkage.keep(1, null, lerr);
            }
        }
        return (MethodHandle) cl.get();
    }

    /**
     * Same parameter and return types as bootstrap.
     */
    private static MethodType bootstrapType0() {
        Class<?>[] pt = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, pt);
    }

    /**
     * The type of every decryptSite method and of the call sites they link.
     */
    private static MethodType bootstrapType1() {
        Class<?>[] pt = {int.class, long.class};
        return MethodType.methodType(String.class, pt);
    }

    /**
     * Same pattern as decryptSite0, using cell 2.
     */
    private static String decryptSite1(int p0, long p1) {
        CallLinkage cl = CallLinkage.cells.get(2);
        if (cl == null) {
            try {
                Object cs = CallLinkage.site(
                        bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                cl = CallLinkage.keep(2, cs, null);
            } catch (LinkageError lerr) {
                cl = CallLinkage.keep(2, null, lerr);
            }
        }
        try {
            MethodHandle mh = ((CallSite) cl.get()).getTarget();
            return (String) mh.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Same pattern as bootstrapHandle0, using cell 3. It is looked up with bootstrapType2, whose
     * types match bootstrapConstant.
     */
    private static MethodHandle bootstrapHandle1() {
        CallLinkage cl = CallLinkage.cells.get(3);
        if (cl == null) {
            try {
                MethodHandle mh = MethodHandles.lookup()
                        .findStatic(ResourceLoader.class, "", bootstrapType2());
                cl = CallLinkage.keep(3, mh, null);
            } catch (ReflectiveOperationException roe) {
                cl = CallLinkage.keep(3, null, CallLinkage.failure(roe));
            } catch (LinkageError lerr) {
                cl = CallLinkage.keep(3, null, lerr);
            }
        }
        return (MethodHandle) cl.get();
    }

    private static MethodType bootstrapType2() {
        Class<?>[] pt = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, pt);
    }

    /**
     * Cell 4; used only by loadResource.
     */
    private static String decryptSite2(int p0, long p1) {
        CallLinkage cl = CallLinkage.cells.get(4);
        if (cl == null) {
            try {
                Object cs = CallLinkage.site(
                        bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                cl = CallLinkage.keep(4, cs, null);
            } catch (LinkageError lerr) {
                cl = CallLinkage.keep(4, null, lerr);
            }
        }
        try {
            MethodHandle mh = ((CallSite) cl.get()).getTarget();
            return (String) mh.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 5; used only by loadImage.
     */
    private static String decryptSite3(int p0, long p1) {
        CallLinkage cl = CallLinkage.cells.get(5);
        if (cl == null) {
            try {
                Object cs = CallLinkage.site(
                        bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                cl = CallLinkage.keep(5, cs, null);
            } catch (LinkageError lerr) {
                cl = CallLinkage.keep(5, null, lerr);
            }
        }
        try {
            MethodHandle mh = ((CallSite) cl.get()).getTarget();
            return (String) mh.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 6; used only by classpathStream.
     */
    private static String decryptSite4(int p0, long p1) {
        CallLinkage cl = CallLinkage.cells.get(6);
        if (cl == null) {
            try {
                Object cs = CallLinkage.site(
                        bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                cl = CallLinkage.keep(6, cs, null);
            } catch (LinkageError lerr) {
                cl = CallLinkage.keep(6, null, lerr);
            }
        }
        try {
            MethodHandle mh = ((CallSite) cl.get()).getTarget();
            return (String) mh.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 7; used only by getPackName.
     */
    private static String decryptSite5(int p0, long p1) {
        CallLinkage cl = CallLinkage.cells.get(7);
        if (cl == null) {
            try {
                Object cs = CallLinkage.site(
                        bootstrapHandle0(), MethodHandles.lookup(), "", bootstrapType1());
                cl = CallLinkage.keep(7, cs, null);
            } catch (LinkageError lerr) {
                cl = CallLinkage.keep(7, null, lerr);
            }
        }
        try {
            MethodHandle mh = ((CallSite) cl.get()).getTarget();
            return (String) mh.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Holds one link result per cell: either a value or the LinkageError to throw. The eight cells
     * cover indexes 0 to 7 used above.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(
                8);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer store a result. Returning the stored cell makes
         * racing threads agree on the same site or error.
         */
        static CallLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Runs the bootstrap with lookup, name and type, and checks that it returned a CallSite
         * whose target type equals the requested type in args[2]. Errors pass through as they are;
         * any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle mh, Object... args) {
            try {
                Object cs = mh.invokeWithArguments(args);
                if (!(cs instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) cs).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return cs;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Needs a handle with at least two parameters whose first is a Lookup. The result goes
         * through an identity handle for the class in args[2], which casts it to that type.
         */
        static Object constant(MethodHandle mh, Object... args) {
            try {
                if (mh.type().parameterCount() < 2
                        || mh.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) args[2])
                        .invoke(mh.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as it is. Otherwise the exception
         * type picks the error: IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or
         * IncompatibleClassChangeError by default. The cause is attached to the new error.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            if (roe.getCause() instanceof LinkageError)
                return (LinkageError) roe.getCause();
            LinkageError le = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException) {
                le = new IllegalAccessError(roe.getMessage());
            }
            if (roe instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(roe.getMessage());
            }
            if (roe instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(roe.getMessage());
            }
            le.initCause(roe.getCause() == null ? roe : roe.getCause());
            return le;
        }

        /**
         * Works like rethrow: it throws t unchecked, and its return type lets callers write throw
         * pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}

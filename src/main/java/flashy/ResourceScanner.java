/*
 * Lists resource names that sit under a given directory and end with a given extension, drawn from
 * a resource pack in one of three ways: a cached name list checked against the pack, a recursive
 * walk of a directory, or the entries of a zip file. The directory walk and the zip path first
 * strip a prefix string fetched through decryptSite or decryptSiteAlt. Each of those calls goes
 * through a lazily linked MutableCallSite whose first target decrypts a table entry with DES and
 * then rebinds the site to return that string as a constant. The static initializer must fill
 * threadCiphers, encryptedStrings and decryptedStrings before any site is used, and Linkage keeps
 * the lazily built handles and call sites in four slots shared by all threads.
 */
package flashy;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ResourceScanner
{

    /**
     * Maps a boxed thread id to an Object[3] of {Cipher, SecretKeyFactory, IvParameterSpec}, built
     * the first time that thread decrypts a string.
     */
    private static final Map threadCiphers;
    /**
     * Decryption cache indexed like encryptedStrings; a slot stays null until decryptString fills
     * it.
     */
    private static final String[] decryptedStrings;
    /**
     * Class-wide value; methods XOR it with their own constant to form keyState, which becomes the
     * seed passed to the string sites.
     */
    private static final long key = ClassKeys.forClass(0xc0d3cef740398b2aL ^ 0x1ae1f9fa50a6c134L,
            0x4b782b327a32b52dL ^ 0x53fe9c823d4b099cL, MethodHandles.lookup().lookupClass())
            .derive(0x99b5ccc2dcac1f6aL ^ 0x99b515230108986cL);
    /**
     * Ciphertexts stored as ISO-8859-1 strings so that each char maps back to exactly one byte.
     */
    private static final String[] encryptedStrings;

    /**
     * Dispatches on the pack type and always returns an array, never null; any pack that is not a
     * ResourceLoader or a FileResourcePack, and any cache file that is neither a directory nor a
     * regular file, yields an empty array.
     */
    public static String[] listMatchingNames(ResourcePack pack, String directory, String extension, String[] cachedNames)
    {
        long keyState = key ^ (0xfb67828fada801b4L ^ 0xfb67efe80609dc66L);
        if(pack instanceof ResourceLoader)
            return filterNames(pack, cachedNames);
        if(!(pack instanceof FileResourcePack))
            return new String[0];
        File file = CacheFileResolver.resolveCacheFile((FileResourcePack)pack);
        if(file == null)
            return new String[0];
        if(file.isDirectory())
            return listFilesMatching(file, "", directory, extension);
        if(file.isFile())
            return listZipEntries(file, directory, extension);
        return new String[0];
    }

    /**
     * Keeps each cached name the pack reports as present, in the original order and with
     * duplicates kept; a null list gives an empty array.
     */
    private static String[] filterNames(ResourcePack pack, String source[])
    {
        long keyState = key ^ (0x8c8a14ad70493abL ^ 0x8c8e1cf105afb97L);
        if(source == null)
            return new String[0];
        List result = new ArrayList();
        for(int idx = 0; idx < source.length; idx++)
        {
            String name = source[idx];
            ResourceLocation loc = new ResourceLocation(name);
            if(pack.hasResource(loc))
                result.add(name);
        }
        return (String[])result.toArray(new String[result.size()]);
    }

    /**
     * Returns paths relative to the top-level root with "/" separators, so a file b.png inside
     * subdirectory a comes out as a/b.png before the prefix check. Matching applies only to what
     * remains after the filter prefix is cut off.
     */
    private static String[] listFilesMatching(File root, String rootPath, String directory, String extension)
    {
        long keyState = key ^ (0x25600edc4104f97aL ^ 0x256069d298b96edbL);
        boolean flagValue = RuntimeFlags.enabled();
        List list = new ArrayList();
        boolean enabled = flagValue;
        // The filter prefix comes from call site 0; keyState makes the seed specific to this
        // method.
        String filter = decryptSite(3848, 0xce1b6ef49f868b17L ^ 0xbabc9c895ae7d271L ^ keyState);
        File children[] = root.listFiles();
        if(children == null)
            return new String[0];
        // при выключенном флаге первая запись читается без проверки границ
        for(int i = 0; ; i++)
        {
            // With the flag on, this is an ordinary bound check made before each element is read.
            if((enabled || i > 0) && i >= children.length)
                return (String[])list.toArray(new String[list.size()]);
            File child = children[i];
            boolean matched = child.isFile();
            if(enabled)
            {
                if(matched)
                {
                    String path = rootPath + child.getName();
                    // Files whose relative path lacks the prefix are skipped, and the continue
                    // means a file is never treated as a directory.
                    if(path.startsWith(filter))
                    {
                        path = path.substring(filter.length());
                        if(path.startsWith(directory) && path.endsWith(extension))
                            list.add(path);
                    }
                    continue;
                }
                // Reached only for entries that are not regular files, so subdirectories are
                // descended into.
                matched = child.isDirectory();
            }
            if(matched)
            {
                // The child's name plus "/" becomes the prefix for everything below it, which
                // keeps the paths of nested results relative to the original root.
                String subFiles[] = listFilesMatching(child, rootPath + child.getName() + "/", directory, extension);
                for(int j = 0; (!enabled && j == 0) || j < subFiles.length; j++)
                    list.add(subFiles[j]);
            }
        }
    }

    /**
     * Applies the same strip-then-match rule as the directory walk to entry names, which already
     * use "/" separators. An IOException is printed and produces an empty array rather than a
     * partial list.
     */
    private static String[] listZipEntries(File zipFile, String directory, String extension)
    {
        long keyState = key ^ (0xbddd6f75b736c596L ^ 0xbddd220b561b7da4L);
        List list = new ArrayList();
        // Uses call site 3, which is linked and cached independently of site 0.
        String filter = decryptSiteAlt(6375, 0x54ff25e7a4d3cc23L ^ 0x253678f1ba412d38L ^ keyState);
        try
        {
            ZipFile zip = new ZipFile(zipFile);
            Enumeration entries = zip.entries();
            do
            {
                if(!entries.hasMoreElements())
                    break;
                String name = ((ZipEntry)entries.nextElement()).getName();
                if(!name.startsWith(filter))
                    continue;
                name = name.substring(filter.length());
                if(name.startsWith(directory))
                {
                    if(name.endsWith(extension))
                    {
                        list.add(name);
                    }
                }
            } while(true);
            zip.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return new String[0];
        }
        return (String[])list.toArray(new String[list.size()]);
    }

    /**
     * Integer mean truncated toward zero: {1, 2, 4} sums to 7 and gives 2, and {-1, -2} gives -1.
     * An empty array gives 0, and sums that overflow an int wrap before the division.
     */
    public static int average(int values[])
    {
        long keyState = key ^ (0xe76b339b5b38ce18L ^ 0xe76b5eede4a07c1cL);
        if(values.length <= 0)
            return 0;
        int sum = 0;
        for(int idx = 0; idx < values.length; idx++)
            sum += values[idx];

        return sum / values.length;
    }

    /**
     * Builds call site 0 on first use. A LinkageError is stored in place of the site, so every
     * later call rethrows that same error instead of retrying. invokeExact needs the target's type
     * to be exactly (int, long)String, which the type checks in siteType and Linkage.site
     * guarantee.
     */
    private static String decryptSite(int siteId, long encodedSeed)
    {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(siteId, encodedSeed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same as decryptSite but through slot 3, so the two sites are bound to their own constants.
     */
    private static String decryptSiteAlt(int siteId, long encodedSeed)
    {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(siteId, encodedSeed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Exception identity(Exception e) {

        return e;
    }

    /**
     * Throws any Throwable, checked or not, without declaring it; the RuntimeException return type
     * only lets callers write throw rethrow(e) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * The initial target collects the site's arguments (int, long) into an Object[] and prepends
     * lookup, callSite and name, so the constantType handle receives everything it needs to rebind
     * this very site. explicitCastArguments then narrows that handle's Object result back to the
     * site's String return type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);

        try {
            MethodHandle collector = constantHandle().asCollector(Object[].class, type.parameterCount());

            Object[] extra = new Object[] {
                    lookup,
                    callSite,
                    name
            };

            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, extra), type));
        } catch (Exception e) {
            // Any failure to build the target is reported with the site name and type in the
            // message.
            throw new RuntimeException("flashy/Ff" + " : " + name + " : " + type.toString(), e);
        }

        return callSite;
    }

    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] extraArgs) {
        // Расшифровываем строку и привязываем call site к константе

        int index = ((Integer) extraArgs[0]).intValue();
        // Both arguments arrive boxed because asCollector packed them into an Object[].
        long seed = ((Long) extraArgs[1]).longValue();

        String value = decryptString(index, seed);

        MethodHandle valueHandle = MethodHandles.constant(String.class, value);
        // Dropping the (int, long) parameters keeps the site's exact type, which setTarget
        // requires; from then on every call returns this string whatever arguments it is given.
        valueHandle = MethodHandles.dropArguments(valueHandle, 0, int.class, long.class);
        callSite.setTarget(valueHandle);

        return value;
    }

    private static String decryptString(int index, long seed) {
        try {
            // Only the low 15 bits of the seed affect the slot, while all 64 bits affect the DES
            // key; a slot outside the table surfaces as an ArrayIndexOutOfBoundsException through
            // rethrow.
            int slot = index ^ (int) (seed & 0x7fffL) ^ 21329;

            // Если строка уже была расшифрована, просто возвращаем её из decryptedStrings
            if (decryptedStrings[slot] == null) {
                Object[] threadData;

                // Шифры кешируются отдельно для каждого потока
                try {
                    // Each thread gets its own Cipher instance, since a Cipher holds state between
                    // init and doFinal.
                    Long threadId = Thread.currentThread().getId();

                    threadData = (Object[]) threadCiphers.get(threadId);

                    if (threadData == null) {
                        threadData = new Object[3];
                        threadData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        threadData[1] = SecretKeyFactory.getInstance("DES");
                        threadData[2] = new IvParameterSpec(new byte[8]);

                        threadCiphers.put(threadId, threadData);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/Ff", e);
                }

                byte[] keyBytes = new byte[8];

                // Lays out the seed big-endian: for a seed of 0x0102030405060708 the key bytes are
                // 01 02 03 04 05 06 07 08.
                keyBytes[0] = (byte) (int) (seed >>> 56);

                for (int shift = 1; shift < 8; shift++) {
                    keyBytes[shift] = (byte) (int) (seed << shift * 8 >>> 56);
                }

                DESKeySpec keySpec = new DESKeySpec(keyBytes);

                SecretKey key = ((SecretKeyFactory) threadData[1]).generateSecret(keySpec);

                ((Cipher) threadData[0]).init(2, key, (IvParameterSpec) threadData[2]);

                byte[] raw = encryptedStrings[slot].getBytes("ISO-8859-1");

                // doFinal strips the PKCS5 padding, and decodeBytes turns the plaintext bytes into
                // chars.
                decryptedStrings[slot] = decodeBytes(((Cipher) threadData[0]).doFinal(raw));
            }

            return decryptedStrings[slot];
        } catch (Throwable e) {
            // Any failure, including a bad padding or key error, escapes unchecked.
            throw rethrow(e);
        }
    }

    /**
     * Slot 1 caches a handle to a static method of this class with the bootstrap signature;
     * reflective failures are turned into LinkageErrors so get() can rethrow them on each call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ResourceScanner.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slot 2 caches a handle of constantType, the shape of bootstrapConstant, in the same way.
     */
    private static MethodHandle constantHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(ResourceScanner.class, "", constantType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The standard bootstrap shape (Lookup, String, MethodType) returning a CallSite, matching
     * bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] argumentTypes = {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };

        return MethodType.methodType(CallSite.class, argumentTypes);
    }

    private static MethodType siteType() {
        Class<?>[] argumentTypes = {
                int.class,
                long.class
        };

        return MethodType.methodType(String.class, argumentTypes);
    }

    /**
     * Matches bootstrapConstant; the Object[] parameter is the array that asCollector builds from
     * the site's arguments.
     */
    private static MethodType constantType() {
        Class<?>[] argumentTypes = {
                MethodHandles.Lookup.class,
                MutableCallSite.class,
                String.class,
                Object[].class
        };

        return MethodType.methodType(Object.class, argumentTypes);
    }

    /**
     * Decodes one-, two- and three-byte UTF-8-style sequences into chars. C3 A9 gives (0x03 << 6)
     * | 0x29 = 0xE9, and E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC. The output never has more
     * chars than the input has bytes, so outIdx trims the buffer at the end.
     */
    private static String decodeBytes(byte[] buf) {
        int outIdx = 0;
        int length = buf.length;
        char[] decoded = new char[length];
        int i = 0;

        while (i < length) {
            int b = buf[i] & 0xff;

            // Lead bytes below 0xC0, including 0x80 to 0xBF, are copied as single chars.
            if (b < 0xc0) {
                decoded[outIdx++] = (char) b;
            } else if (b < 0xe0) {
                char c = (char) ((char) (b & 0x1f) << 6);
                i++;
                decoded[outIdx++] = (char) (c | (char) (buf[i] & 0x3f));
            } else if (i < length - 2) {
                char c = (char) ((char) (b & 0xf) << 12);
                i++;
                char c1 = (char) (c | (char) (buf[i] & 0x3f) << 6);
                i++;
                decoded[outIdx++] = (char) (c1 | (char) (buf[i] & 0x3f));
            }

            i++;
        }

        return new String(decoded, 0, outIdx);
    }

    /**
     * Immutable result of one lazy link step, holding either a value or the error to rethrow.
     * Slots 0 and 3 hold call sites, slot 1 the bootstrap handle and slot 2 the constant handle.
     */
    private final static class Linkage
    {
        private static final AtomicReferenceArray<Linkage> cells;
        final LinkageError error;
        final Object value;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot, so threads that race on first use all get
         * the first stored entry and the others' results are discarded.
         */
        static Linkage keep(int i, Object v, LinkageError e) {
            cells.compareAndSet(i, null, new Linkage(v, e));
            return cells.get(i);
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and requires a CallSite whose
         * target type equals args[2]. Errors pass through unchanged and other Throwables are
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            Object result;
            try {
                result = handle.invokeWithArguments(args);

                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }

            return result;
        }

        /**
         * Requires a handle taking at least two parameters with a Lookup first, then casts its
         * result to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subtype, falling back to
         * IncompatibleClassChangeError; a cause that is already a LinkageError is returned as it
         * is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(e.getMessage());
            }

            linkageError.initCause((e.getCause() == null) ? e : e.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

        /**
         * A slot whose link step failed throws the same error on every use.
         */
        Object get()
        {
            if(error != null)
                throw error;
            else
                return value;
        }

        static 
        {
            cells = new AtomicReferenceArray(4);
        }
    }

    /**
     * key is set by its declaration before this block runs, because static initializers run in
     * textual order; any failure here reaches callers as an ExceptionInInitializerError.
     */
    static 
    {
        try
        {
            threadCiphers = new HashMap(13);
            // This seed uses the same big-endian key layout as decryptString.
            long seed = key ^ (0x5d9859b2b6e9205bL ^ 0x5d98627e6328eb14L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte keyBytes[] = new byte[8];
            keyBytes[0] = (byte) (int) (seed >>> 56);
            for(int shift = 1; shift < 8; shift++)
                keyBytes[shift] = (byte) (int) (seed << shift * 8 >>> 56);
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Упакованные строки расшифровываются при загрузке класса
            String encStrings[] = new String[2];
            int count = 0;
            String packed = "";
            int length = packed.length();
            // The first segment is a fixed 40 chars; each later segment is a length char followed
            // by that many chars, which is why pos is advanced once more before each substring.
            int chunk = 40;
            int pos = -1;
            while(true)
            {
                pos++;
                String part = packed.substring(pos, pos + chunk);
                encStrings[count++] = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if((pos += chunk) >= length)
                    break;
                chunk = packed.charAt(pos);
            }
            encryptedStrings = encStrings;
            // Sized to match encryptedStrings, so each slot pairs a ciphertext with its cached
            // plaintext.
            decryptedStrings = new String[2];
        }
        catch(Throwable t)
        {
            throw rethrow(t);
        }
    }
}

/*
 * Keeps a map from each resource domain to a loader, built by registering packs, and answers
 * single and multiple resource lookups by the domain of the requested location. reloadPacks clears
 * the map and the domain set, logs the pack names, registers each pack and then notifies the
 * listeners. The log prefix and the pack-name separator are held as DES-encrypted text and
 * decrypted on first use. Each decrypted string is memoized, either in a per-index array or by a
 * lazily linked MutableCallSite that becomes a constant after its first call. Both the reload loop
 * and registerPack branch on flags read from Flags.
 */
package flashy;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceIndex2 implements ListenableScreen {

    /**
     * Insertion-ordered set of every domain seen in registered packs. It is cleared in place on
     * reload, so a caller holding the set returned by getNamespaces sees it change.
     */
    private final Set namespaces;
    /**
     * Maps a thread id to an Object[3] holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec, so each thread decrypts with its own Cipher instance.
     */
    private static final Map threadCiphers;
    private final List listeners = Lists.newArrayList();
    /**
     * Domain name to loader. Lookups cast entries to ResourceManager3, while registerPack stores
     * ResourceManager2 instances.
     */
    private final Map namespaceLoaders = Maps.newHashMap();
    /**
     * Handed to each ResourceManager2 that registerPack creates.
     */
    private final CacheListener provider;
    /**
     * Base value from which every DES key in this class is derived by XOR with a per-use constant.
     */
    private static final long cipherSeed = SeedSource.create(0xd22a670115a59c54L, 0x4f63810abef78ffcL,
            MethodHandles.lookup().lookupClass()).derive(0x962594e1ac48L);
    /**
     * Separator between pack names in the reload log line. Its text is decrypted during class
     * initialization.
     */
    private static final Joiner pathJoiner;
    /**
     * Encrypted strings, indexed in parallel with decryptedCache.
     */
    private static final String[] cipherTexts;
    /**
     * Memo of decrypted strings. A null slot means that entry has not been decrypted yet.
     */
    private static final String[] decryptedCache;
    private static final Logger logger;

    // Decrypts the string table that the call sites below read from.
    static {
        try {
            // Spreads the 64-bit seed into eight key bytes, most significant byte first. For
            // example, 0x0102030405060708 yields the bytes 01 02 ... 08.
            long seed = cipherSeed ^ 0x1c844f339874L;
            threadCiphers = new HashMap(13);

            Cipher sharedCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (seed >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) ((seed << i * 8) >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE.
            sharedCipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] cached = new String[2];
            int i = 0;
            String encryptedSource = "";
            int length = encryptedSource.length();
            // The first segment is 16 characters long. After each segment, the next character
            // gives the length of the following segment, and the loop stops once the position
            // reaches the end of the source.
            int segmentLength = 16;
            int currentPos = -1;

            while (true) {
                currentPos++;
                String segment = encryptedSource.substring(currentPos, currentPos + segmentLength);
                // Interning lets equal decrypted strings share one instance.
                cached[i++] = decodeBytes(sharedCipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
                if ((currentPos += segmentLength) >= length) {
                    break;
                }
                segmentLength = encryptedSource.charAt(currentPos);
            }

            // These arrays must be assigned before the decryptViaSite call below, because that
            // call reads them through decryptString.
            cipherTexts = cached;
            decryptedCache = new String[2];
            logger = LogManager.getLogger();
            pathJoiner = Joiner.on(decryptViaSite(5157, 0x1833a158bf5d1501L ^ seed));
        } catch (Throwable thrown) {
            // Rethrows checked exceptions as they are, so a failure surfaces as an initialization
            // error for the class.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Set getNamespaces() {
        return this.namespaces;
    }

    /**
     * Decodes bytes in the style of UTF-8 into chars. Bytes below 192 map straight to a char.
     * Bytes from 192 to 223 start a two-byte form, and bytes from 224 up start a three-byte form.
     * For example, C3 A9 gives (3 << 6) | 0x29 = 0xE9. A three-byte lead within the last two bytes
     * is skipped and produces no char.
     */
    private static String decodeBytes(byte[] input) {
        int outIndex = 0;
        char[] outputBuffer = new char[input.length];
        int i = 0;
        int length = input.length;

        while (i < length) {
            int value = input[i] & 255;
            if (value < 192) {
                outputBuffer[outIndex++] = (char) value;
            } else if (value < 224) {
                char hi = (char) (value & 31);
                char lo = (char) (input[++i] & 63);
                outputBuffer[outIndex++] = (char) ((hi << 6) | lo);
            } else if (i < length - 2) {
                char first = (char) (value & 15);
                char second = (char) (input[++i] & 63);
                char third = (char) (input[++i] & 63);
                outputBuffer[outIndex++] = (char) ((first << 12) | (second << 6) | third);
            }
            i++;
        }

        // outIndex can be smaller than the buffer size when multi-byte forms are present, so only
        // the filled part is used.
        return new String(outputBuffer, 0, outIndex);
    }

    @Override
    public void addListener(Linkable listener) {
        this.listeners.add(listener);
        listener.onReload(this);
    }

    private void notifyListeners() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            Linkable listener = (Linkable) iterator.next();
            listener.onReload(this);
        }

    }

    /**
     * Runs first in reloadPacks, so domains and loaders from packs that are no longer in the list
     * do not survive a reload.
     */
    private void clearCaches() {
        this.namespaceLoaders.clear();
        this.namespaces.clear();
    }

    /**
     * Returns the memoized plaintext for one table slot, decrypting it on first request. The slot
     * index is encryptedId XOR the low 15 bits of key XOR 16480. The DES key is the eight bytes of
     * key, most significant byte first. Each thread reuses the Cipher objects cached for its id.
     */
    private static String decryptString(int encryptedId, long key) {
        try {
            int cacheIndex = encryptedId ^ (int) (key & 0x7fffL) ^ 16480;
            if (ResourceIndex2.decryptedCache[cacheIndex] == null) {
                Object[] ciphers;
                try {
                    long threadId = Thread.currentThread().getId();
                    ciphers = (Object[]) threadCiphers.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, ciphers);
                    }
                } catch (Exception e) {
                    // Errors while creating the cipher objects are wrapped with the class path as
                    // the message.
                    throw new RuntimeException("flashy/lK", e);
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) ((int) (key >>> 56));
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) ((int) ((key << i * 8) >>> 56));
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(desKeySpec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
                byte[] rawBytes = ResourceIndex2.cipherTexts[cacheIndex].getBytes("ISO-8859-1");
                ResourceIndex2.decryptedCache[cacheIndex] = decodeBytes(((Cipher) ciphers[0]).doFinal(rawBytes));
            }
            return ResourceIndex2.decryptedCache[cacheIndex];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void reloadPacks(List packs) {
        long cipherKey = cipherSeed ^ 0x756749a9264dL;
        this.clearCaches();
        boolean disabled = Flags.isDisabled();
        // A lazy view of the pack names. It is read only when the joiner consumes it.
        Iterable packNames = Iterables.transform(packs, new Function() {
            @Override
            public Object apply(Object source) {
                return ((EntrySource) source).getPackName();
            }
        });
        // Logs a decrypted prefix followed by the pack names joined with the decrypted separator.
        logger.info(new StringBuilder(prefixViaSite(26449, cipherKey ^ 0x2efd81ccbb2d584dL)).append(pathJoiner.join(packNames)).toString());
        Iterator iterator = packs.iterator();

        // When the flag is set, the first element is read without a hasNext() check
        // and the end of the list does not notify the listeners.
        boolean checkNext = !disabled;
        // With the flag off, each pass checks hasNext and then registers the next pack on the
        // following pass. When the list is exhausted, listeners are notified and the method
        // returns.
        while (true) {
            Object pack;
            if (checkNext) {
                if (iterator.hasNext()) {
                    checkNext = false;
                    continue;
                }
                pack = this;
                if (!disabled) {
                    this.notifyListeners();
                    return;
                }
            } else {
                pack = iterator.next();
            }
            this.registerPack((EntrySource) pack);
            checkNext = true;
        }
    }

    @Override
    public List getResources(ResourceLocation location) throws IOException {
        ResourceLocation location1 = location;
        long cipherKey = cipherSeed ^ 0x3261c3dbf1beL;
        ResourceManager3 loader = (ResourceManager3) this.namespaceLoaders.get(location1.getDomain());
        if (loader != null) {
            return loader.getResources(location1);
        } else {
            throw new FileNotFoundException(location1.toString());
        }
    }

    public ResourceIndex2(CacheListener provider) {
        this.namespaces = Sets.newLinkedHashSet();
        this.provider = provider;
    }

    @Override
    public Resource2 getResource(ResourceLocation location) throws IOException {
        ResourceLocation location1 = location;
        long cipherKey = cipherSeed ^ 0x279803cb810cL;
        ResourceManager3 loader = (ResourceManager3) this.namespaceLoaders.get(location1.getDomain());
        if (loader != null) {
            return loader.getResource(location1);
        } else {
            throw new FileNotFoundException(location.toString());
        }
    }

    /**
     * Records each domain of the pack and adds the pack to that domain's loader. With the flag on,
     * a loader is created the first time a domain appears. A pack with no domains changes nothing.
     */
    public void registerPack(EntrySource pack) {
        long cipherKey = cipherSeed ^ 0x37a9331299b3L;
        boolean enabled = Flags.isEnabled();
        Iterator iterator = pack.getResourceDomains().iterator();

        // When the flag is clear, the first element is read without a hasNext() check
        // and no loader is created for an unknown namespace.
        boolean checkNext = enabled;
        while (true) {
            if (checkNext) {
                if (!iterator.hasNext()) {
                    return;
                }
                checkNext = false;
                continue;
            }
            String namespace = (String) iterator.next();
            this.namespaces.add(namespace);
            ResourceManager2 loader = (ResourceManager2) this.namespaceLoaders.get(namespace);
            ResourceManager2 target = loader;
            if (enabled) {
                if (target == null) {
                    loader = new ResourceManager2(this.provider);
                    this.namespaceLoaders.put(namespace, loader);
                }
                target = loader;
            }

            // The pack is appended to the loader, so packs registered later come after earlier
            // ones in that domain.
            target.addLoader(pack);
            checkNext = true;
        }
    }

    /**
     * Erased generics let a checked exception escape without a throws clause. The RuntimeException
     * return type lets callers write throw sneakyThrow(...) so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Gets a decrypted string through call-site slot 0. The first call links the site and stores
     * the outcome. A LinkageError from linking is stored and rethrown by every later call.
     */
    private static String decryptViaSite(int encryptedId, long key) {
        CallLinkage linked;
        if ((linked = CallLinkage.cells.get(0)) == null)
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = CallLinkage.keep(0, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(encryptedId, key);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    /**
     * Slot 1 caches the handle of the call-site bootstrap, looked up once with the (Lookup,
     * String, MethodType) signature.
     */
    private static MethodHandle callSiteBootstrapHandle() {
        CallLinkage linked;
        if ((linked = CallLinkage.cells.get(1)) == null)
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup()
                        .findStatic(ResourceIndex2.class, "", callSiteBootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures are turned into the matching LinkageError, so the cached
                // outcome has one error type.
                linked = CallLinkage.keep(1, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                linked = CallLinkage.keep(1, null, e);
            }
        return (MethodHandle) linked.get();
    }
    private static MethodType callSiteBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[] {int.class, long.class});
    }
    /**
     * Same scheme as decryptViaSite, but through slot 2. The two sites are linked and memoized
     * independently.
     */
    private static String prefixViaSite(int encryptedId, long key) {
        CallLinkage linked;
        if ((linked = CallLinkage.cells.get(2)) == null)
            try {
                linked = CallLinkage.keep(2, CallLinkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linked = CallLinkage.keep(2, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(encryptedId, key);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    /**
     * Slot 3 caches the handle of the constant bootstrap, whose signature takes the call site and
     * the collected arguments.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallLinkage linked;
        if ((linked = CallLinkage.cells.get(3)) == null)
            try {
                linked = CallLinkage.keep(3, MethodHandles.lookup()
                        .findStatic(ResourceIndex2.class, "", constantBootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                linked = CallLinkage.keep(3, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                linked = CallLinkage.keep(3, null, e);
            }
        return (MethodHandle) linked.get();
    }
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, new Class[] {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Runs on the first call through a site. It decrypts using the (int, long) arguments, then
     * re-targets the site to a constant that ignores both arguments. Later calls therefore return
     * the same string without decrypting, even if the arguments differ.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, MutableCallSite indySite, String fieldName, Object[] metaArgs) {
        int annoEncrypted = ((Integer) metaArgs[0]).intValue();
        long annoKey = ((Long) metaArgs[1]).longValue();
        String annoDecoded = ResourceIndex2.decryptString(annoEncrypted, annoKey);

        MethodHandle constantHandle = MethodHandles.constant(String.class, annoDecoded);
        Class[] droppedTypes = new Class[2];
        droppedTypes[0] = int.class;
        droppedTypes[1] = long.class;
        indySite.setTarget(MethodHandles.dropArguments(constantHandle, 0, droppedTypes));

        return annoDecoded;
    }

    /**
     * Builds a MutableCallSite whose first target gathers the call's arguments into an Object[]
     * and forwards them, with the lookup, the site itself and the name, to the constant bootstrap.
     * The site is passed in so that bootstrap can replace the target.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle handle = ResourceIndex2.constantBootstrapHandle();
            handle = handle.asCollector(Object[].class, type.parameterCount());
            handle = MethodHandles.insertArguments(handle, 0, lookup, site, name);
            // Adapts the Object return type of the bootstrap to the site's String type, so the
            // target matches what invokeExact expects.
            handle = MethodHandles.explicitCastArguments(handle, type);
            site.setTarget(handle);
            return site;
        } catch (Exception e) {
            throw new RuntimeException("flashy/lK" + " : " + name + " : " + type.toString(), e);
        }
    }

    private static Exception passThrough(Exception ex) { return ex; }

    /**
     * Holds, per numbered slot, either a linked value or the LinkageError from linking it. Slots 0
     * and 2 are call sites, and 1 and 3 are bootstrap handles.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells =
            new AtomicReferenceArray<CallLinkage>(4);
        final Object value;
        final LinkageError error;
        CallLinkage(Object value, LinkageError error) {
            this.value = value; this.error = error;
        }
        /**
         * compareAndSet keeps only the first result stored in a slot. A thread that loses a race
         * gets the stored result, not its own.
         */
        static CallLinkage keep(int i, Object v, LinkageError e) {
            cells.compareAndSet(i, null, new CallLinkage(v, e));
            return cells.get(i);
        }
        Object get() {
            if (error != null) throw error;
            return value;
        }
        /**
         * Invokes a bootstrap and checks that it returned a CallSite whose target type equals the
         * requested type (args[2]). Errors pass through unchanged, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object bs = bsm.invokeWithArguments(args);
                if (!(bs instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) bs).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return bs;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup, then casts its
         * result to the class given as args[2].
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * A cause that is already a LinkageError is reused. Otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            LinkageError r = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                r = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                r = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                r = new NoSuchFieldError(e.getMessage());
            r.initCause(e.getCause() == null ? e : e.getCause());
            return r;
        }
        /**
         * Rethrows any throwable unchanged, using the same erasure trick as sneakyThrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}

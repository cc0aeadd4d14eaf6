/*
 * Keeps a table of language entries gathered from resource packs and tracks which language key is
 * selected. loadEntries clears the map and refills it from every pack, keeping the first entry
 * seen for each key. current looks up the selected key and falls back to a second key when it is
 * absent. register reloads the shared Registry2 with a default key plus the selected one, then
 * hands the resulting translations to Translator. The strings these methods use come from an
 * encrypted table that is decrypted on demand through method-handle call sites, each of which
 * relinks to a constant after its first call.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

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
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecureStringTable implements Linkable {

    private static final Logger logger;
    /**
     * Derived once at class load from CachedNode.combine and findNext. Each method that needs text
     * XORs this value with its own constant, so changing it changes every key the class passes to
     * the string getters and the static initializer.
     */
    private static final long key = CachedNode.combine(0xe5f3335f6c71df2aL ^ 0xe9550379c3af21e7L, 0xf1db7eafc7718c88L ^ 0xc31a1be1d41512a1L, MethodHandles.lookup().lookupClass()).findNext(0x3ecb02d1aa67d31aL ^ 0x3ecb7fcdb1c8ce1bL);
    private final CacheListener source;
    /**
     * Set by the constructor and by setKey, and never checked against entries; current covers the
     * case where it names no loaded entry.
     */
    private String currentKey;
    /**
     * Maps a language key to its entry; loadEntries clears and refills it, and the first pack to
     * supply a key keeps it.
     */
    private Map<String, Language> entries = Maps.newHashMap();

    /**
     * Shared by all instances: each constructor hands it to StringFormatter, and register reloads
     * it.
     */
    protected static final Registry2 registry;

    /**
     * Encrypted entries, held as ISO-8859-1 text so each char maps back to exactly one byte;
     * lookupString computes the index into this array.
     */
    private static final String[] strings;
    /**
     * Decrypted text per index, filled lazily; null means that entry has not been decrypted yet.
     */
    private static final String[] cache;
    /**
     * Per thread id, holds a Cipher, a SecretKeyFactory and a zero IV, so a thread reuses its own
     * cipher objects rather than sharing stateful Cipher instances.
     */
    private static final Map<Long, Object[]> threadCache = new HashMap<>(13);
    public static boolean assertionsDisabled;

    @Override
    public void register(ResourceManager3 resourceManager) {
        long l = key ^ (0x2d5c7774c7f3ae87L ^ 0x2d5c79093bdded63L);
        // The default key is always reloaded. The selected key is appended only when it differs
        // from the default, so the registry never receives the same key twice.
        List<String> langKeys = Lists.newArrayList(new String[]{defaultEntry(6651, 0x5d5175d6fbf10d5cL ^ 0x493b49de4aa5676dL ^ l)});
        if (!defaultKey(17834, 0x6443198a439b78b0L ^ 0x6fc090d72560ced4L ^ l).equals(this.currentKey)) {
            langKeys.add(this.currentKey);
            if (assertionsDisabled) throw null;
        }
        // The reload must come before setEntries so that Translator receives the translations just
        // loaded, not the previous set.
        registry.reload(resourceManager, langKeys);
        Translator.setEntries(registry.translations);
    }

    public void setKey(Language modEntry) {
        this.currentKey = modEntry.getKey();
    }

    public Language current() {
        long l = key ^ (0x2be1af914acdf41L ^ 0x2be2f0f0261113cL);
        if (this.entries.containsKey(this.currentKey)) {
            Language modEntry = this.entries.get(this.currentKey);
            if (assertionsDisabled) throw null;
            return modEntry;
        }
        // Reached when the selected key is not loaded; the result is null if the fallback key was
        // not loaded either.
        return this.entries.get(fallbackKey(17834, 0x5f995dd5897cbbb9L ^ 0x541aef0305648044L ^ l));
    }

    public boolean hasValidEntry() {
        // A missing entry and a disabled entry both count as invalid; current is called twice, and
        // nothing in between changes entries.
        if (this.current() == null || !this.current().isEnabled()) {
            return false;
        }
        if (assertionsDisabled) throw null;
        return true;
    }

    public SecureStringTable(CacheListener cacheListener, String string) {
        this.source = cacheListener;
        this.currentKey = string;
        // Every construction points StringFormatter at the same static registry.
        StringFormatter.setTranslator(registry);
    }

    public void loadEntries(List<ResourcePack> resourcePackList) {
        long l = key ^ (0x32e8fd544a9a273bL ^ 0x32e8a52d9e08dbfcL);
        boolean bl = ControlFlags.isSet();
        // Clearing first means entries from packs no longer in the list disappear on reload.
        this.entries.clear();
        Iterator<ResourcePack> iterator = resourcePackList.iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            // while the flag is set the loop only polls the iterator
            if (bl) continue;
            if (!hasNext) return;
            if (assertionsDisabled) throw null;
            ResourcePack resourcePack = iterator.next();
            try {
                // Each pack is asked for the same resource path; a null result means the pack
                // lacks it, and the pack is skipped.
                EntryBatch entryBatch = (EntryBatch)resourcePack.loadResource(this.source, resourcePath(11073, 0x3425a096c4ba13a8L ^ 0x36665a693247406L ^ l));
                if (entryBatch == null) continue;
                Iterator<Language> iterator2 = entryBatch.getEntries().iterator();
                while (iterator2.hasNext()) {
                    Language modEntry = iterator2.next();
                    // Later duplicates are skipped, so list order decides precedence: if packs A
                    // then B both define key k, A's entry is kept.
                    if (this.entries.containsKey(modEntry.getKey())) continue;
                    this.entries.put(modEntry.getKey(), modEntry);
                    if (assertionsDisabled) throw null;
                }
            }
            catch (RuntimeException runtimeException) {
                // A failure in one pack is logged with that pack's name and the loop moves on, so
                // one bad pack does not stop the others loading; IOException is handled the same
                // way.
                logger.warn(runtimeWarnPrefix(27277, 0xb717a5915c9c622aL ^ 0xb8112f8f0e3a444bL ^ l) + resourcePack.getName5(), (Throwable)runtimeException);
                if (assertionsDisabled) throw null;
                continue;
            }
            catch (IOException iOException) {
                logger.warn(ioWarnPrefix(10409, 0x393066e1e821fd71L ^ 0x6148f85572a11936L ^ l) + resourcePack.getName5(), (Throwable)iOException);
                continue;
            }
            if (assertionsDisabled) throw null;
        }
    }

    // Bootstrap for the string call sites: links each site to the constant resolver.
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // A MutableCallSite is used so that linkString can later swap its target for a constant.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the site's trailing arguments into the Object[] parameter.
            // insertArguments then fills the leading Lookup, MutableCallSite and String, leaving a
            // handle that takes the site's own (int, long) arguments.
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            // explicitCastArguments narrows the Object return to String, matching the (int,
            // long)String type the site was created with.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        }
        catch (Exception e) {
            throw new RuntimeException("flashy/lC" + " : " + name + " : " + type.toString(), e);
        }
        if (assertionsDisabled) throw null;
        return site;
    }

    // Resolves the string on first call and replaces the site's target with a constant.
    private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // arguments holds the site's call arguments: the int index code first, then the long key.
        String string = lookupString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, string);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // dropArguments yields a handle of type (int, long)String that ignores its arguments.
        // Later calls through the site return the stored string without touching the cipher; this
        // first call returns the value directly.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return string;
    }

    /**
     * Rebuilds chars from bytes in a UTF-8-like form. A lead byte below 192 is copied as one char.
     * A lead byte from 192 to 223 takes its low 5 bits plus 6 bits from the next byte; for
     * example, 0xC3 0xA9 gives (3 << 6) | 41 = 233. A lead byte of 224 or more takes 4 bits plus
     * two 6-bit continuation bytes, but only when two bytes remain after it. The char count never
     * exceeds the byte count, so an array of length n is enough.
     */
    private static String decode(byte[] byArray) {
        int n;
        int n2 = 0;
        char[] cArray = new char[n = byArray.length];
        int i = 0;
        while (i < n) {
            int n3;
            if ((n3 = 0xFF & byArray[i]) < 192) {
                cArray[n2++] = (char)n3;
                if (assertionsDisabled) throw null;
            } else if (n3 < 224) {
                char c = (char)((char)(n3 & 0x1F) << 6);
                c = (char)(c | (char)(byArray[++i] & 0x3F));
                cArray[n2++] = c;
                if (assertionsDisabled) throw null;
            } else if (i < n - 2) {
                char c = (char)((char)(n3 & 0xF) << 12);
                c = (char)(c | (char)(byArray[++i] & 0x3F) << 6);
                c = (char)(c | (char)(byArray[++i] & 0x3F));
                cArray[n2++] = c;
            }
            ++i;
            if (assertionsDisabled) throw null;
        }
        return new String(cArray, 0, n2);
    }

    // Decrypts one table entry on demand; cipher objects are cached per thread.
    private static String lookupString(int n, long l) {
        try {
            // The table index is the int code XOR the low 15 bits of the long XOR a fixed mask;
            // for example, n = 0x2581 with those bits all zero gives index 0.
            int n2 = n ^ (int)(l & 0x7FFFL) ^ 0x2581;
            if (cache[n2] == null) {
                Object[] objectArray;
                cipherSetup: {
                    try {
                        Long l2 = Thread.currentThread().getId();
                        objectArray = threadCache.get(l2);
                        if (objectArray != null) break cipherSetup;
                        objectArray = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadCache.put(l2, objectArray);
                    }
                    catch (Exception e) {
                        throw new RuntimeException("flashy/lC", e);
                    }
                    if (assertionsDisabled) throw null;
                }
                // The 8 key bytes are the long's bytes from most to least significant; byte i is
                // (l << 8i) >>> 56, so 0x0102030405060708 yields 01 through 08.
                byte[] byArray = new byte[8];
                byArray[0] = (byte)(l >>> 56);
                for (int i = 1; i < 8; ++i) {
                    byArray[i] = (byte)(l << i * 8 >>> 56);
                    if (assertionsDisabled) throw null;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                SecretKey secretKey = ((SecretKeyFactory)objectArray[1]).generateSecret(dESKeySpec);
                ((Cipher)objectArray[0]).init(2, secretKey, (IvParameterSpec)objectArray[2]);
                // ISO-8859-1 maps each char 0–255 back to the single byte it came from.
                byte[] byArray2 = strings[n2].getBytes("ISO-8859-1");
                // Storing the text means only the first lookup of an index runs the cipher.
                SecureStringTable.cache[n2] = SecureStringTable.decode(((Cipher)objectArray[0]).doFinal(byArray2));
            }
            return SecureStringTable.cache[n2];
        }
        catch (Throwable throwable) {
            // rethrow lets the original exception, checked or not, leave this method unwrapped.
            throw SecureStringTable.rethrow(throwable);
        }
    }

    public boolean isReady() {
        return registry.isMostlyNonAscii();
    }

    public SortedSet<Language> sortedEntries() {
        // Builds a new TreeSet on each call, ordered by Language's natural ordering; entries that
        // compare as equal collapse into one.
        return Sets.newTreeSet(this.entries.values());
    }

    /**
     * The cast to the erased T lets a checked Throwable escape without a throws clause. The
     * RuntimeException return type lets callers write throw rethrow(t) so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Each string getter owns one slot in CallSiteCache.cells; this one uses slot 5. On first use
     * it builds a call site through bootstrapHandle, and a LinkageError is stored in the slot so
     * later calls rethrow the same error. invokeExact requires the target type to be exactly (int,
     * long)String, which stringSiteType supplies.
     */
    private static String defaultEntry(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(5, CallSiteCache.site(SecureStringTable.bootstrapHandle(), MethodHandles.lookup(), "", SecureStringTable.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(5, null, linkageError);
            }
        }
        try {
            MethodHandle methodHandle = ((CallSite)callSiteCache.get()).getTarget();
            return (String)methodHandle.invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the handle to the site bootstrap; a reflective failure is converted by failure
     * into a LinkageError and cached, so get rethrows it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(flashy.SecureStringTable.class, "", SecureStringTable.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteCache.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        // The standard bootstrap shape: (Lookup, String, MethodType) returning CallSite.
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType stringSiteType() {
        Class<?>[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
        // The (int, long)String type that every string call site uses and that invokeExact must
        // match.
        return MethodType.methodType(String.class, classArray);
    }

    private static String ioWarnPrefix(int n, long l) {
        // Slot 2, built and called the same way as defaultEntry.
        CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(2, CallSiteCache.site(SecureStringTable.bootstrapHandle(), MethodHandles.lookup(), "", SecureStringTable.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            MethodHandle methodHandle = ((CallSite)callSiteCache.get()).getTarget();
            return (String)methodHandle.invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String runtimeWarnPrefix(int n, long l) {
        // Slot 3, built and called the same way as defaultEntry.
        CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(3, CallSiteCache.site(SecureStringTable.bootstrapHandle(), MethodHandles.lookup(), "", SecureStringTable.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(3, null, linkageError);
            }
        }
        try {
            MethodHandle methodHandle = ((CallSite)callSiteCache.get()).getTarget();
            return (String)methodHandle.invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static MethodHandle constantBootstrapHandle() {
        // Slot 4 caches the handle whose type matches linkString, which bootstrapSite wraps into
        // each site's first target.
        CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(4, MethodHandles.lookup().findStatic(flashy.SecureStringTable.class, "", SecureStringTable.constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteCache = CallSiteCache.keep(4, null, CallSiteCache.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(4, null, linkageError);
            }
        }
        return (MethodHandle)callSiteCache.get();
    }

    private static MethodType constantBootstrapType() {
        Class<?>[] classArray = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        // Mirrors linkString's parameters: (Lookup, MutableCallSite, String, Object[]) returning
        // Object.
        return MethodType.methodType(Object.class, classArray);
    }

    private static String defaultKey(int n, long l) {
        // Slot 6, built and called the same way as defaultEntry.
        CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(6, CallSiteCache.site(SecureStringTable.bootstrapHandle(), MethodHandles.lookup(), "", SecureStringTable.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(6, null, linkageError);
            }
        }
        try {
            MethodHandle methodHandle = ((CallSite)callSiteCache.get()).getTarget();
            return (String)methodHandle.invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String fallbackKey(int n, long l) {
        // Slot 7, built and called the same way as defaultEntry.
        CallSiteCache callSiteCache = CallSiteCache.cells.get(7);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(7, CallSiteCache.site(SecureStringTable.bootstrapHandle(), MethodHandles.lookup(), "", SecureStringTable.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(7, null, linkageError);
            }
        }
        try {
            MethodHandle methodHandle = ((CallSite)callSiteCache.get()).getTarget();
            return (String)methodHandle.invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String resourcePath(int n, long l) {
        // Slot 0, built and called the same way as defaultEntry.
        CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(0, CallSiteCache.site(SecureStringTable.bootstrapHandle(), MethodHandles.lookup(), "", SecureStringTable.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            MethodHandle methodHandle = ((CallSite)callSiteCache.get()).getTarget();
            return (String)methodHandle.invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    // Decrypts the packed string table; each chunk is prefixed by its length character.
    static {
        try {
            // The table key comes from key XOR a constant and is split into DES key bytes the same
            // way as in lookupString; mode 2 is decrypt, with a zero IV.
            long l = key ^ (0xc8ecd1aafcc09e16L ^ 0xc8ec8e32bde88359L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n = 2;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(l >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(l << i * 8 >>> 56);
                if (assertionsDisabled) throw null;
            }
            cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Five slots, matching the five-element cache created below.
            String[] decoded = new String[5];
            int n2 = 0;
            String string = "";
            int n4 = string.length();
            // The first chunk of the first packed string has length 16. After each chunk, the char
            // at the next position gives the next chunk's length, and reading resumes just after
            // that char.
            int n5 = 16;
            int n6 = -1;
            chunks:
            while (true) {
                ++n6;
                String chunk = string.substring(n6, n6 + n5);
                int mode = -1;
                if (assertionsDisabled) throw null;
                do {
                    // Each decrypted chunk becomes one table entry; interning shares identical
                    // texts.
                    String string3 = SecureStringTable.decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (mode) {
                        case 0: {
                            decoded[n2++] = string3;
                            if ((n6 += n5) < n4) {
                                n5 = string.charAt(n6);
                                if (assertionsDisabled) throw null;
                                break;
                            }
                            // The table fields are assigned only after every chunk has decrypted,
                            // followed by the logger and registry. A failure at any step leaves
                            // through rethrow and aborts class initialization.
                            strings = decoded;
                            cache = new String[5];
                            if (assertionsDisabled) throw null;
                            logger = LogManager.getLogger();
                            registry = new Registry2();
                            break chunks;
                        }
                        default: {
                            decoded[n2++] = string3;
                            if ((n6 += n5) < n4) {
                                n5 = string.charAt(n6);
                                if (assertionsDisabled) throw null;
                                continue chunks;
                            }
                            // Once the first packed string is used up, reading moves to a second
                            // packed string whose first chunk has length 88; mode 0 then handles
                            // all of its chunks.
                            string = "";
                            n4 = string.length();
                            n5 = 88;
                            n6 = -1;
                            break;
                        }
                    }
                    ++n6;
                    chunk = string.substring(n6, n6 + n5);
                    mode = 0;
                } while (!assertionsDisabled);
                throw null;
            }
        }
        catch (Throwable throwable) {
            throw SecureStringTable.rethrow(throwable);
        }
    }

    private static final class CallSiteCache {
        /**
         * Eight slots, indexed 0 to 7 by the call-site getters and handle helpers.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(8);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteCache keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet keeps only the first value stored; a thread that loses a race gets the
            // winner's entry back, so all callers share one site or error per slot.
            cells.compareAndSet(n, null, new CallSiteCache(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                // A cached linkage failure is rethrown on every access, not just the first.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // The arguments are Lookup, name and MethodType; the result must be a CallSite
                // whose target type equals the requested type. Errors pass through as they are,
                // and any other throwable is wrapped in BootstrapMethodError.
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned as it is. Otherwise the exception maps to
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError by type, and to
            // IncompatibleClassChangeError for anything else, keeping the message.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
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
            // The new error's cause is the original cause when there is one, else the exception
            // itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Same unchecked rethrow as the outer rethrow, used by the string getters so a
            // Throwable from invokeExact escapes unwrapped.
            throw (T)throwable;
        }
    }
}

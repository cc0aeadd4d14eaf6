/*
 * Builds a map from resource names to files stored under a hashed object directory by reading a
 * JSON index file chosen by a build identifier. The constructor gets every path fragment, JSON key
 * and log message from string helpers, and each helper goes through its own call site. On its
 * first call, a site decrypts its string with DES from a table that the static initializer filled,
 * then rebinds itself to return that string as a constant. Plaintexts are cached by index in a
 * shared array, and ciphers are kept per thread id. IndyLinkage holds each lazily built handle or
 * call site, or the linkage error from building it, in one of nine atomic slots.
 */
package flashy;

import com.google.common.base.Charsets;
import com.google.common.collect.Maps;
import com.google.common.io.Files;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceIndex
{
    /**
     * Filled only by the constructor; getFiles hands out this same mutable map rather than a copy.
     */
    private final Map files;
    private static final Logger logger;
    /**
     * Keyed by thread id; each value is an Object[3] holding a cipher, a key factory and a zero IV
     * for that thread.
     */
    private static final Map threadCiphers;
    /**
     * Base value for every DES key in this class: the static block and the constructor each XOR it
     * with their own constant, and each helper call XORs in one more.
     */
    private static final long keySeed = CachedNode.of(0x8f7270db3225a05aL, 0x1c5141d1119d4927L,
            MethodHandles.lookup().lookupClass()).derive(0x00007cd162e9d94cL);
    /**
     * Both arrays have seven slots indexed alike: encoded holds ciphertexts as ISO-8859-1 strings,
     * and decoded holds plaintexts filled lazily by decrypt.
     */
    private static final String[] decoded;
    private static final String[] encoded;
    
    public Map getFiles() {
        return this.files;
    }
    
    /**
     * buildInfo is the root directory for both the object directory and the index file; a null
     * buildUrl leaves the map empty.
     */
    public ResourceIndex(final File buildInfo, final String buildUrl) {
        final long key = keySeed ^ 0x00004534465b833eL;
        // the flag selects checked iteration and namespaced resource names
        final boolean strict = RuntimeFlags.isEnabled();
        this.files = Maps.newHashMap();
        if (buildUrl != null) {
            final File baseDir = new File(buildInfo, decryptDirName(8603, 0x17e93737f04ad8b1L ^ key));
            // The index file name is a decrypted prefix, then buildUrl, then a decrypted suffix,
            // resolved against buildInfo.
            final File indexFile = new File(buildInfo, decryptPrefix(4770, 0x2fbe3443bb92eb89L ^ key) + buildUrl + decryptSuffix(24428, 0x1ed2e07110d42643L ^ key));
            BufferedReader bufferedreader = null;
            try {
                bufferedreader = Files.newReader(indexFile, Charsets.UTF_8);
                // Parses the whole file as one JSON object and takes the nested object stored
                // under a decrypted key, or null when that key is absent.
                final JsonObject section = JsonUtil.getJsonObjectOrDefault(new JsonParser().parse(bufferedreader).getAsJsonObject(), decryptSectionKey(21115, 0x57de178e3cb02b52L ^ key), (JsonObject)null);
                if (!strict || section != null) {
                    final Iterator iterator = section.entrySet().iterator();
                    // checkNext alternates two steps: when true, the loop tests hasNext and exits
                    // if the iterator is exhausted; when false, it consumes one entry. In strict
                    // mode with two entries the sequence is check, take, check, take, check, then
                    // break.
                    boolean checkNext = strict;
                    while (true) {
                        if (checkNext) {
                            if (!iterator.hasNext()) {
                                break;
                            }
                            checkNext = false;
                        }
                        else {
                            final Map.Entry entry = (Map.Entry)iterator.next();
                            final JsonObject entryObject = (JsonObject)entry.getValue();
                            final String[] parts = ((String)entry.getKey()).split("/", 2);
                            // The key is split at its first slash only. In strict mode "ns/a/b"
                            // becomes "ns:a/b"; otherwise it becomes "ns". A key with no slash
                            // stays as it is in both modes.
                            final String resourceName = (strict && parts.length != 1) ? (parts[0] + ":" + parts[1]) : parts[0];
                            final String entryName = JsonUtil.getString(entryObject, decryptEntryKey(31355, 0x38c2e71f61a08355L ^ key));
                            // Objects are sharded by the first two characters of their name, so
                            // "ab12cd" resolves to baseDir/ab/ab12cd; a name shorter than two
                            // characters makes substring throw StringIndexOutOfBoundsException.
                            final File entryFile = new File(baseDir, entryName.substring(0, 2) + "/" + entryName);
                            // A later entry with the same resource name replaces the earlier one;
                            // in non-strict mode, "x/1" and "x/2" both collapse to "x".
                            this.files.put(resourceName, entryFile);
                            checkNext = true;
                        }
                    }
                }
            }
            catch (JsonParseException ignored) {
                // Logs the decrypted message followed by the index path. Entries already added
                // stay in the map, and no exception reaches the caller.
                ResourceIndex.logger.error(decryptParseMessage(24396, 0x0603a78b6e58a660L ^ key) + indexFile);
            }
            catch (FileNotFoundException ignored) {
                // Thrown by newReader when the index file cannot be opened; the map stays empty.
                ResourceIndex.logger.error(decryptMissingMessage(32763, 0x74b4394c6fca86d6L ^ key) + indexFile);
            }
            finally {
                // Runs on every path, including when newReader failed and the reader is still
                // null.
                IOUtils.closeQuietly(bufferedreader);
            }
        }
    }
    
    static {
        try {
            threadCiphers = new HashMap<>(13);
            // Uses a different XOR constant from the constructor's, so the table key differs from
            // the per-string keys.
            final long key = keySeed ^ 0x000046b2d9c2c607L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits the key into bytes, most significant first; byte i is (key << 8i) >>> 56, so
            // 0x0102030405060708 yields 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            // CBC with an all-zero IV, so each chunk decrypts independently of the others.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // two blocks of encrypted chunks; after the first chunk each one is preceded by its length
            final String[] strings = new String[7];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            // The first chunk of a block is 16 characters long; each later chunk is preceded by
            // one character giving its length. offset starts at -1 so that the pre-increment lands
            // on 0 for the first chunk and skips the length character afterwards.
            int chunkLength = 16;
            int offset = -1;
            boolean lastBlock = false;
            while (true) {
                offset++;
                final String chunk = data.substring(offset, offset + chunkLength);
                strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // Example: with a 40-character block, the first chunk is [0,16); the character at
                // 16 gives the next length, and reading resumes at 17.
                if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue;
                }
                // When the first block runs out, the second is loaded and the same loop continues;
                // when the second runs out, the loop stops.
                if (lastBlock) {
                    break;
                }
                lastBlock = true;
                data = "";
                dataLength = data.length();
                chunkLength = 16;
                offset = -1;
            }
            encoded = strings;
            decoded = new String[7];
            // Created inside the same try, so a failure in any earlier step prevents the logger
            // from being assigned.
            logger = LogManager.getLogger();
        }
        catch (Throwable t) {
            // Rethrows the original throwable unchanged, so a checked crypto exception escapes the
            // initializer without being wrapped.
            throw sneakyThrow(t);
        }
    }
    
    // decodes the one- to three-byte character encoding of the decrypted strings
    private static String bytesToString(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            final int value = 0xFF & bytes[index];
            if (value < 0xC0) {
                chars[count++] = (char)value;
            }
            else if (value < 0xE0) {
                final char high = (char)((char)(value & 0x1F) << 6);
                index++;
                chars[count++] = (char)(high | (char)(bytes[index] & 0x3F));
            }
            else if (index < length - 2) {
                final char high = (char)((char)(value & 0x0F) << 12);
                index++;
                final char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
                index++;
                chars[count++] = (char)(middle | (char)(bytes[index] & 0x3F));
            }
        }
        return new String(chars, 0, count);
    }
    
    /**
     * The slot is id ^ (low 15 bits of key) ^ 0x22C4; for example, id 0x22C5 with key low bits 0
     * gives slot 1. The result is decrypted once and then served from decoded.
     */
    private static String decrypt(final int id, final long key) {
        try {
            final int index = id ^ (int)(key & 0x7FFFL) ^ 0x22C4;
            if (decoded[index] == null) {
                Object[] state;
                try {
                    // Each thread gets its own cipher, created on first use and reused on later
                    // calls, so concurrent calls do not share the Cipher's state.
                    final Long threadId = Thread.currentThread().getId();
                    state = (Object[])threadCiphers.get(threadId);
                    if (state == null) {
                        // per-thread cipher, key factory and IV
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, state);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("flashy/lE", ex);
                }
                // The key bytes come out in the same big-endian order as in the static
                // initializer.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte)(key << i * 8 >>> 56);
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)state[1]).generateSecret(spec);
                ((Cipher)state[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)state[2]);
                // One byte per character through ISO-8859-1 recovers the original ciphertext
                // bytes.
                final byte[] bytes = encoded[index].getBytes("ISO-8859-1");
                decoded[index] = bytesToString(((Cipher)state[0]).doFinal(bytes));
            }
            return decoded[index];
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * The initial target collects the site's arguments into an Object[], prepends lookup, the site
     * and the name, and calls the bootstrap handle. explicitCastArguments then adapts the result
     * to the site's type, (int,long)String for the helpers.
     */
    private static CallSite makeCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapConstantHandle().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { lookup, mutableCallSite, s }), methodType));
        }
        catch (Exception ex) {
            throw new RuntimeException("flashy/lE" + " : " + s + " : " + methodType.toString(), ex);
        }
        return mutableCallSite;
    }
    
    /**
     * The first call decrypts and returns the string. It then rebinds the site to a constant that
     * ignores its int and long arguments, so every later call through that site returns this
     * string whatever the arguments are.
     */
    private static Object bootstrap(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String decrypted = decrypt((int)array[0], (long)array[1]);
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant((Class)String.class, (Object)decrypted), 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return decrypted;
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    /**
     * Slot 0 stores either the handle or the LinkageError from looking it up, and get rethrows
     * that stored error on every call.
     */
    private static MethodHandle bootstrapConstantHandle() {
        IndyLinkage linked = IndyLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(0, MethodHandles.lookup().findStatic(ResourceIndex.class, "", bootstrapConstantType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = IndyLinkage.keep(0, null, IndyLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = IndyLinkage.keep(0, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Must match bootstrap's parameter list, or the lookup fails and its error is stored in slot
     * 0.
     */
    private static MethodType bootstrapConstantType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * Slot 1. The call site is built once; invokeExact requires the static types (int, long) to
     * String exactly, and throwables pass through unwrapped.
     */
    private static String decryptDirName(final int id, final long key) {
        IndyLinkage linked = IndyLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(1, IndyLinkage.site(makeCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = IndyLinkage.keep(1, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw IndyLinkage.pass(t);
        }
    }
    
    /**
     * Slot 2 caches the handle that call sites are built from; every string helper calls this
     * method.
     */
    private static MethodHandle makeCallSiteHandle() {
        IndyLinkage linked = IndyLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(2, MethodHandles.lookup().findStatic(ResourceIndex.class, "", makeCallSiteType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = IndyLinkage.keep(2, null, IndyLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = IndyLinkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Must match makeCallSite's signature.
     */
    private static MethodType makeCallSiteType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    /**
     * The site type shared by all seven string helpers, and the type that site() checks each new
     * call site against.
     */
    private static MethodType decryptType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Slot 3. It follows the same pattern as decryptDirName, with a separate call site so that its
     * cached string does not mix with the other helpers' strings.
     */
    private static String decryptSuffix(final int id, final long key) {
        IndyLinkage linked = IndyLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(3, IndyLinkage.site(makeCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = IndyLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw IndyLinkage.pass(t);
        }
    }
    
    /**
     * Slot 4; the string it returns goes before buildUrl in the index file name.
     */
    private static String decryptPrefix(final int id, final long key) {
        IndyLinkage linked = IndyLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(4, IndyLinkage.site(makeCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = IndyLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw IndyLinkage.pass(t);
        }
    }
    
    /**
     * Slot 5; it returns the key of the section that holds the entries.
     */
    private static String decryptSectionKey(final int id, final long key) {
        IndyLinkage linked = IndyLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(5, IndyLinkage.site(makeCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = IndyLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw IndyLinkage.pass(t);
        }
    }
    
    /**
     * Slot 6; it returns the field inside each entry that names the object file.
     */
    private static String decryptEntryKey(final int id, final long key) {
        IndyLinkage linked = IndyLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(6, IndyLinkage.site(makeCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = IndyLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw IndyLinkage.pass(t);
        }
    }
    
    /**
     * Slot 7; it returns the message logged when the JSON cannot be parsed.
     */
    private static String decryptParseMessage(final int id, final long key) {
        IndyLinkage linked = IndyLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(7, IndyLinkage.site(makeCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = IndyLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw IndyLinkage.pass(t);
        }
    }
    
    /**
     * Slot 8; it returns the message logged when the index file cannot be opened.
     */
    private static String decryptMissingMessage(final int id, final long key) {
        IndyLinkage linked = IndyLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = IndyLinkage.keep(8, IndyLinkage.site(makeCallSiteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = IndyLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable t) {
            throw IndyLinkage.pass(t);
        }
    }
    
    /**
     * Each instance holds either a value or a LinkageError; a helper's cell is created once and
     * then read on every call.
     */
    final private static class IndyLinkage
    {
        /**
         * Nine slots, numbered 0 to 8, one per cached handle or call site.
         */
        final static AtomicReferenceArray<IndyLinkage> cells;
        final Object value;
        final LinkageError error;
        
        IndyLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet writes only into an empty slot, so when threads race, all of them get back
         * whichever entry was stored first.
         */
        static IndyLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            IndyLinkage.cells.compareAndSet(n, null, new IndyLinkage(o, linkageError));
            return IndyLinkage.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the call-site factory. It rejects a result that is not a CallSite, or whose target
         * type differs from the requested type in args[2]. Errors propagate as they are; any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... args) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... args) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(methodHandle.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * A LinkageError cause is returned as it is. Otherwise the exception is mapped to the
         * matching error type, with IncompatibleClassChangeError as the fallback, and its cause is
         * set to the original cause or to the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError;
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            else if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            else if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            else {
                linkageError = new IncompatibleClassChangeError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
        
        static {
            cells = new AtomicReferenceArray<>(9);
        }
    }
}

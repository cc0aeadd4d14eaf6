/*
 * Manages a shader program through a singleton. count() creates a program id via GlCap and, while
 * Flags reports validating, rejects non-positive ids. enable() attaches both shaders, links the
 * program and logs warnings, and disable() detaches them and deletes the program. Message texts
 * come from a DES-encrypted string table that the static initializer unpacks; each text is
 * decrypted the first time it is used, through a MutableCallSite that then relinks to a constant.
 * IndyLinkage keeps each call site and method handle in one of six atomic cells so it is built
 * once. init5 must run before getInstance returns non-null.
 */
package flashy;

import java.io.IOException;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Registry3
{
    /**
     * Set only by init5; getInstance returns null until init5 has run.
     */
    private static Registry3 instance;
    
    private static final Logger logger;
    
    // per-thread cipher, key factory and IV, keyed by thread id
    private static final Map cipherCache;
    
    /**
     * Filled lazily, in step with encryptedStrings: a non-null slot means decryptString already
     * decoded it, and later calls return it without touching the cipher.
     */
    private static final String[] decryptedStrings;
    
    /**
     * Base key for the class. Each method XORs it with its own constants to get the long that
     * selects and decrypts its strings, so changing it changes every slot and key.
     */
    private static final long seed = KeyDeriver.forClass(0x09c5a20b0f1c3969L ^ 0x9af113a7ed929913L, 0xb918962cd7f6d914L ^ 0xf40a6256a50e0385L, MethodHandles.lookup().lookupClass()).derive(0x9673a1567f771fecL ^ 0x967378e9b27d425dL);
    
    /**
     * Ciphertext per slot held as ISO-8859-1 characters, one char per byte, so
     * getBytes("ISO-8859-1") recovers the exact bytes.
     */
    private static final String[] encryptedStrings;
    
    // Unpacks the string table, decrypting each entry with a DES key derived from the seed.
    static {
        try {
            cipherCache = new HashMap(13);
            final long key = seed ^ 0x50dfd931fe3bcc3dL ^ 0x50dff4015aba0b67L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Spreads the long into eight big-endian bytes. Shifting left by j*8 and then unsigned
            // right by 56 isolates byte j, so 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte)(key >>> 56);
            for (int j = 1; j < 8; ++j) {
                keyBytes[j] = (byte)(key << j * 8 >>> 56);
            }
            // A zero IV, the same one decryptString uses, so both paths decrypt alike for equal
            // keys.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[4];
            int count = 0;
            String packed = "";
            int length = "".length();
            // Entries are length-prefixed chunks. The first chunk length is fixed at 24; after
            // each entry the char at the new offset gives the next length, and ++offset steps past
            // it before substring.
            int chunk = 24;
            int offset = -1;
            unpack:
            while (true) {
                ++offset;
                String part = packed.substring(offset, offset + chunk);
                // Stage -1 marks the first entry of a block and 0 the later ones. In stage 0,
                // reaching the end of packed completes the table; in the first-entry branch it
                // resets packed, chunk and offset to start the next block.
                int stage = -1;
                while (true) {
                    // intern makes equal texts share one String instance.
                    final String decoded = decodeModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    if (stage == 0) {
                        strings[count++] = decoded;
                        if ((offset += chunk) < length) {
                            chunk = packed.charAt(offset);
                        }
                        else {
                            // The final fields are assigned only here, once the table is complete;
                            // decryptedStrings is sized to match the four slots.
                            encryptedStrings = strings;
                            decryptedStrings = new String[4];
                            logger = LogManager.getLogger();
                            break unpack;
                        }
                    }
                    else {
                        strings[count++] = decoded;
                        if ((offset += chunk) < length) {
                            chunk = packed.charAt(offset);
                            continue unpack;
                        }
                        packed = "";
                        length = "".length();
                        chunk = 24;
                        offset = -1;
                    }
                    ++offset;
                    part = packed.substring(offset, offset + chunk);
                    stage = 0;
                }
            }
        }
        catch (Throwable thrown) {
            // rethrow throws the original throwable unwrapped, checked ones included, so any
            // failure here fails class initialization.
            throw rethrow(thrown);
        }
    }
    
    /**
     * Returns the id from GlCap.create. When Flags.isValidating() is false the id is returned
     * whatever its value. When it is true, only positive ids are returned; zero or a negative id
     * raises ConfigException, whose message ends with the id and ")", e.g. "...-1)".
     */
    public int count() throws ConfigException {
        final long key = seed ^ 0xbce7b8694251c886L ^ 0xbce7e0a90799ed2fL;
        final boolean validating = Flags.isValidating();
        final int id = GlCap.create();
        if (!validating || id > 0) {
            return id;
        }
        throw new ConfigException(new StringBuilder(countErrorHead(481430875 ^ 481440216, 0x6becf2d404baee24L ^ 0x264834e96825035bL ^ key)).append(id).append(")").toString());
    }
    
    /**
     * Decodes bytes in the modified UTF-8 layout. Bytes below 192 map to the same char (0x41 →
     * 'A'), and lead bytes 192–223 take one continuation byte (0xC3 0xA9 → 0xE9 'é'). Higher lead
     * bytes take two when two more bytes follow (0xE2 0x82 0xAC → 0x20AC '€'); otherwise the lead
     * byte is dropped. The char buffer is sized to the byte count, an upper bound, and trimmed by
     * count.
     */
    private static String decodeModifiedUtf8(final byte[] array) {
        final int length = array.length;
        final char[] chars = new char[length];
        int count = 0;
        int index = 0;
        while (index < length) {
            final int value = 255 & array[index];
            if (value < 192) {
                chars[count++] = (char)value;
            }
            else if (value < 224) {
                final char high = (char)((char)(value & 31) << 6);
                ++index;
                chars[count++] = (char)(high | (char)(array[index] & 63));
            }
            else if (index < length - 2) {
                final char high = (char)((char)(value & 15) << 12);
                ++index;
                final char middle = (char)(high | (char)(array[index] & 63) << 6);
                ++index;
                chars[count++] = (char)(middle | (char)(array[index] & 63));
            }
            ++index;
        }
        return new String(chars, 0, count);
    }
    
    /**
     * Bootstrap for a string call site. Its target is bootstrapStringHandle with lookup, site and
     * name pre-bound and the call's own arguments gathered into an Object[]. The first invocation
     * therefore runs bootstrapString, which relinks the site.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String method, final MethodType type) {
        final MutableCallSite mutableCallSite = new MutableCallSite(type);
        try {
            final MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] array = new Object[3];
            array[0] = lookup;
            array[1] = mutableCallSite;
            array[2] = method;
            // explicitCastArguments adapts the Object-typed handle to the site's exact type: it
            // boxes the int and long arguments and casts the result to String, so invokeExact
            // callers match.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, array), type));
            return mutableCallSite;
        }
        catch (Exception ex) {
            // Any failure becomes a RuntimeException that names the method and the type.
            throw new RuntimeException(new StringBuilder().append("flashy/mq").append(" : ").append(method).append(" : ").append(type.toString()).toString(), ex);
        }
    }
    
    public static Registry3 getInstance() {
        return Registry3.instance;
    }
    
    /**
     * Attaches the secondary shader, then the primary, links the program and reads its link
     * status. When validating, a non-zero status returns silently; a zero status logs a warning
     * naming both shaders, then the info log. When not validating, the info log (up to 32768
     * chars) is logged after every link, successful or not.
     */
    public void enable(final ModConfig shaderProgram) throws IOException {
        final long key = Registry3.seed ^ 0x6d929f26c1d6f853L ^ 0x6d92a05a106d6340L;
        final boolean validating = Flags.isValidating();
        shaderProgram.getSecondaryShader().attach(shaderProgram);
        shaderProgram.getPrimaryShader().attach(shaderProgram);
        GlCap.link(shaderProgram.getProgramId());
        final int status = GlCap.getParameter(shaderProgram.getProgramId(), GlCap.LINK_STATUS);
        if (validating) {
            if (status != 0) {
                return;
            }
            // The warning is built from three decrypted pieces placed around the primary and
            // secondary shader names.
            Registry3.logger.warn(new StringBuilder(enableWarningHead(-618341580 ^ -618352680, 0xfc3d6b0bbed4c290L ^ 0x9aba290d68c5d938L ^ key)).append(shaderProgram.getPrimaryShader().getName()).append(enableWarningMiddle(-1267596487 ^ -1267581882, 0x1bd7d75efbb227f8L ^ 0x236cdcc6162b77c0L ^ key)).append(shaderProgram.getSecondaryShader().getName()).append(enableWarningTail(-1713625802 ^ -1713626838, 0x55db8eff72936abL ^ 0x638e55b934495df2L ^ key)).toString());
        }
        Registry3.logger.warn(GlCap.getInfoLog(shaderProgram.getProgramId(), 32768));
    }
    
    /**
     * Reverses enable: detaches the secondary shader, then the primary, then deletes the program
     * id.
     */
    public void disable(final ModConfig shaderProgram) {
        shaderProgram.getSecondaryShader().detach(shaderProgram);
        shaderProgram.getPrimaryShader().detach(shaderProgram);
        GlCap.delete(shaderProgram.getProgramId());
    }
    
    private static String decryptString(final int index, final long key) {
        try {
            // The slot depends on both index and the low 15 bits of key, so the pair a caller
            // passes must change together.
            final int slot = index ^ (int)(key & 0x7FFF) ^ 4367;
            if (Registry3.decryptedStrings[slot] == null) {
                Object[] array;
                try {
                    // Each thread id gets its own Cipher, key factory and IV, because a Cipher
                    // holds state between init and doFinal. The entry is created on a thread's
                    // first miss and kept.
                    final Long threadId = Thread.currentThread().getId();
                    array = (Object[])Registry3.cipherCache.get(threadId);
                    if (array == null) {
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        Registry3.cipherCache.put(threadId, array);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("flashy/mq", ex);
                }
                // Same big-endian expansion of the long into key bytes as in the static
                // initializer.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int j = 1; j < 8; ++j) {
                    keyBytes[j] = (byte)(key << j * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)array[1]).generateSecret(desKeySpec);
                ((Cipher)array[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)array[2]);
                final byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                Registry3.decryptedStrings[slot] = decodeModifiedUtf8(((Cipher)array[0]).doFinal(bytes));
            }
            return Registry3.decryptedStrings[slot];
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    // Links the call site to a constant holding the decrypted string.
    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        // array holds the call's boxed int and long as its first two elements, gathered there by
        // the collector set up in bootstrap.
        final String s2 = decryptString(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, s2);
        final Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        // dropArguments makes the constant accept and ignore (int, long), so the site keeps its
        // type and later calls return s2 without decrypting.
        mutableCallSite.setTarget(MethodHandles.dropArguments(handle, 0, types));
        // Returns the string as well, so the call that triggered linking still gets its value.
        return s2;
    }
    
    public static void init5() {
        Registry3.instance = new Registry3();
    }
    
    /**
     * Returns its argument unchanged.
     */
    private static IOException passIOException(final IOException ex) {
        return ex;
    }
    
    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without declaring it.
     * The RuntimeException return type is never produced; it only lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    /**
     * Cell 0 caches this message's call site, made once through bootstrapHandle with stringType;
     * if linking fails, the LinkageError is stored instead and get() rethrows it on every later
     * call. invokeExact needs the target to be exactly (int,long)String, which IndyLinkage.site
     * checks.
     */
    private static String countErrorHead(final int index, final long key) {
        IndyLinkage indyLinkage = IndyLinkage.cells.get(0);
        if (indyLinkage == null) {
            try {
                indyLinkage = IndyLinkage.keep(0, IndyLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                indyLinkage = IndyLinkage.keep(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)indyLinkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw IndyLinkage.pass(t);
        }
    }
    
    /**
     * Cell 1 caches a handle to a static bootstrap method of this class with bootstrapType. Lookup
     * failures are converted by failure and stored, so every later call throws the same error.
     */
    private static MethodHandle bootstrapHandle() {
        IndyLinkage indyLinkage = IndyLinkage.cells.get(1);
        if (indyLinkage == null) {
            try {
                indyLinkage = IndyLinkage.keep(1, MethodHandles.lookup().findStatic(Registry3.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                indyLinkage = IndyLinkage.keep(1, null, IndyLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                indyLinkage = IndyLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)indyLinkage.get();
    }
    
    /**
     * The standard bootstrap shape: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    /**
     * The (int, long) to String type shared by all four string sites, and the target type that
     * site compares against.
     */
    private static MethodType stringType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Cell 2 caches, in the same way, the handle that bootstrap gathers its arguments into.
     */
    private static MethodHandle bootstrapStringHandle() {
        IndyLinkage indyLinkage = IndyLinkage.cells.get(2);
        if (indyLinkage == null) {
            try {
                indyLinkage = IndyLinkage.keep(2, MethodHandles.lookup().findStatic(Registry3.class, "", bootstrapStringType()), null);
            }
            catch (ReflectiveOperationException ex) {
                indyLinkage = IndyLinkage.keep(2, null, IndyLinkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                indyLinkage = IndyLinkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle)indyLinkage.get();
    }
    
    /**
     * Matches bootstrapString: lookup, call site and name, then the gathered arguments.
     */
    private static MethodType bootstrapStringType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * Same pattern as countErrorHead, using cell 3 for its own call site.
     */
    private static String enableWarningTail(final int index, final long key) {
        IndyLinkage indyLinkage = IndyLinkage.cells.get(3);
        if (indyLinkage == null) {
            try {
                indyLinkage = IndyLinkage.keep(3, IndyLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                indyLinkage = IndyLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)indyLinkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw IndyLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as countErrorHead, using cell 4.
     */
    private static String enableWarningMiddle(final int index, final long key) {
        IndyLinkage indyLinkage = IndyLinkage.cells.get(4);
        if (indyLinkage == null) {
            try {
                indyLinkage = IndyLinkage.keep(4, IndyLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                indyLinkage = IndyLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)indyLinkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw IndyLinkage.pass(t);
        }
    }
    
    /**
     * Same pattern as countErrorHead, using cell 5.
     */
    private static String enableWarningHead(final int index, final long key) {
        IndyLinkage indyLinkage = IndyLinkage.cells.get(5);
        if (indyLinkage == null) {
            try {
                indyLinkage = IndyLinkage.keep(5, IndyLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                indyLinkage = IndyLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)indyLinkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw IndyLinkage.pass(t);
        }
    }
    
    /**
     * Immutable holder of either a linked value or the LinkageError that linking raised; the
     * shared cells array keeps one holder per site index.
     */
    private static final class IndyLinkage
    {
        static final AtomicReferenceArray<IndyLinkage> cells;
        final Object value;
        final LinkageError error;
        
        IndyLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet stores only into an empty cell, so when threads race the first holder wins
         * and every caller gets that same one back.
         */
        static IndyLinkage keep(final int cell, final Object value, final LinkageError linkageError) {
            IndyLinkage.cells.compareAndSet(cell, null, new IndyLinkage(value, linkageError));
            return IndyLinkage.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes the bootstrap with lookup, name and type, then rejects a result that is not a
         * CallSite or whose target type differs from array[2]. Errors pass through unchanged;
         * other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object made = methodHandle.invokeWithArguments(array);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup. Its result is
         * passed through identity on the class in array[2], which casts it to that type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective exception to a linkage error. If the cause is already a LinkageError,
         * that cause is returned. Otherwise the method returns NoSuchMethodError, NoSuchFieldError
         * or IllegalAccessError as matching, defaulting to IncompatibleClassChangeError, with the
         * cause set to the underlying cause or the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError t = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                t = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                t = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                t = new NoSuchFieldError(ex.getMessage());
            }
            t.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return t;
        }
        
        /**
         * The same unchecked throw as rethrow.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // Six cells: 0, 3, 4 and 5 hold string call sites; 1 and 2 hold method handles.
            cells = new AtomicReferenceArray<>(6);
        }
    }
}

/*
 * Gson deserializer that builds a BodyPose from a JSON object by reading one ModelTransform per
 * bone. Any absent bone becomes ModelTransform.IDENTITY. The six property names are not stored as
 * plain text: each comes from a boneKey method whose lazily linked call site decrypts one entry of
 * a DES-encrypted string table on first use, then rebinds itself to return that string as a
 * constant. The static block must have filled the table, and the keys depend on keySeed.
 * BootstrapCell holds the linked handles and call sites, or a linkage error, shared across
 * threads.
 */
package flashy;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class BodyPoseDeserializer implements JsonDeserializer
{
    // Per-class seed from which the string decryption keys are derived.
    private static final long keySeed = KeyDerivation.forClass(0x3a245331ec173d29L ^ 0x2d86a4d1862faa88L,
            0x3a50f370acc31470L ^ 0x1a8755c31c0108e9L, MethodHandles.lookup().lookupClass())
            .derive(0xbc69b733519f67e6L ^ 0xbc693f031670bcbbL);
    /**
     * The static block fills this with entries that still need decrypting per seed. decryptString
     * indexes it by its computed index.
     */
    private static final String[] encryptedStrings;
    
    /**
     * Requires element to be a JSON object, since getAsJsonObject throws otherwise. Each bone name
     * is requested with an int and a long mixed with key. decryptString turns that pair into a
     * table index and a DES key, so both constants must stay paired with their call.
     */
    public BodyPose readPose(final JsonElement element, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        final long key = keySeed ^ (0x6fc868ca8aa176abL ^ 0x6fc85ae6a117b1edL);
        final JsonObject object = element.getAsJsonObject();
        final ModelTransform root = this.readBone(context, object, boneKey0(4634, 0x46e71dbf37b11606L ^ 0x3bd739b27766f3a7L ^ key));
        final ModelTransform torso = this.readBone(context, object, boneKey1(32232, 0x8e6d6227f5418896L ^ 0xf5b6e3d5d2a602c4L ^ key));
        final ModelTransform head = this.readBone(context, object, boneKey2(27046, 0x9be3d41b1f98af6L ^ 0x778fc922457d94edL ^ key));
        final ModelTransform leftArm = this.readBone(context, object, boneKey3(10207, 0xad1944776c1c04baL ^ 0xbadf927af002d4d9L ^ key));
        final ModelTransform rightArm = this.readBone(context, object, boneKey4(3574, 0xfbb899884b526c06L ^ 0xf9360ed5a376164fL ^ key));
        final ModelTransform leftLeg = this.readBone(context, object, boneKey5(27083, 0xc799187c863e7534L ^ 0xc3ca5e40c74eeb41L ^ key));
        return new BodyPose(root, torso, head, leftArm, rightArm, leftLeg);
    }
    
    /**
     * Delegates to the context, so whatever adapter is registered for ModelTransform parses the
     * value. A missing property yields IDENTITY rather than null.
     */
    private ModelTransform readBone(final JsonDeserializationContext context, final JsonObject object, final String key) {
        return object.has(key) ? ((ModelTransform)context.deserialize(object.get(key), (Type)ModelTransform.class)) : ModelTransform.IDENTITY;
    }
    
    /**
     * Holds per-thread cipher objects keyed by thread id: a Cipher, a DES key factory and an
     * 8-byte IV. They are created the first time a thread decrypts.
     */
    private static final Map cipherCache = new HashMap<>(13);
    /**
     * Stores each decrypted entry so later calls for the same slot return it without running the
     * cipher.
     */
    private static final String[] decryptCache;
    
    // Decrypts one entry of the string table on first use and caches it.
    private static String decryptString(final int index, final long seed) {
        try {
            // The result must fall within the table's six slots, so index and the low 15 bits of
            // seed have to be chosen together. Any other pair throws
            // ArrayIndexOutOfBoundsException, which is rethrown unchanged.
            final int realIndex = index ^ (int)(seed & 0x7FFFL) ^ 29964;
            if (BodyPoseDeserializer.decryptCache[realIndex] == null) {
                Object[] cipherState;
                try {
                    final Long threadId = Thread.currentThread().getId();
                    cipherState = (Object[])BodyPoseDeserializer.cipherCache.get(threadId);
                    if (cipherState == null) {
                        cipherState = new Object[3];
                        cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[1] = SecretKeyFactory.getInstance("DES");
                        cipherState[2] = new IvParameterSpec(new byte[8]);
                        BodyPoseDeserializer.cipherCache.put(threadId, cipherState);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("flashy/iB$a", ex);
                }
                // Lays the seed out big-endian: for example, 0x0102030405060708 gives bytes 01 02
                // 03 04 05 06 07 08.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(seed >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(seed << i * 8 >>> 56);
                }
                final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)cipherState[1]).generateSecret(desKeySpec);
                ((Cipher)cipherState[0]).init(2, secretKey, (IvParameterSpec)cipherState[2]);
                // ISO-8859-1 maps each char from 0 to 255 back to one byte, recovering the
                // ciphertext bytes held in the string.
                final byte[] encryptedBytes = BodyPoseDeserializer.encryptedStrings[realIndex].getBytes("ISO-8859-1");
                BodyPoseDeserializer.decryptCache[realIndex] = decodeBytes(((Cipher)cipherState[0]).doFinal(encryptedBytes));
            }
            return BodyPoseDeserializer.decryptCache[realIndex];
        }
        catch (final Throwable t) {
            // Any failure, checked or not, is thrown as-is without wrapping.
            throw rethrow(t);
        }
    }
    
    /**
     * Decodes a UTF-8-style byte sequence into chars, one to three bytes per char.
     */
    private static String decodeBytes(final byte[] bytes) {
        int charCount = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            final int value = bytes[i] & 0xFF;
            // Bytes below 0xC0, including stray continuation bytes, become one char each with the
            // same value.
            if (value < 192) {
                chars[charCount++] = (char)value;
            }
            else if (value < 224) {
                // Two-byte form: for example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                chars[charCount++] = (char)((char)(value & 0x1F) << 6 | (char)(bytes[++i] & 0x3F));
            }
            else if (i < length - 2) {
                chars[charCount++] = (char)(((char)(value & 0xF) << 12 | (char)(bytes[++i] & 0x3F) << 6) | (char)(bytes[++i] & 0x3F));
            }
            ++i;
        }
        // charCount can be below length because each multi-byte sequence collapses into one char.
        return new String(chars, 0, charCount);
    }
    
    // Bootstrap for the string call sites: binds each site to bootstrapConstant.
    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // Collects the site's two arguments (int, long) into an Object[] so bootstrapConstant
            // receives them as args.
            final MethodHandle constantHelper = constantHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] cacheArray = new Object[3];
            cacheArray[0] = caller;
            cacheArray[1] = site;
            cacheArray[2] = name;
            // Prepends caller, site and name as leading arguments, then casts to the site's (int,
            // long)String type so invokeExact in the boneKey methods matches exactly.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constantHelper, 0, (Object[])cacheArray), type));
        }
        catch (final Exception ex) {
            throw new RuntimeException("flashy/iB$a" + " : " + name + " : " + type.toString(), ex);
        }
        return site;
    }
    
    /**
     * Links call-site cell 0 on first use. A LinkageError is stored in the cell, so every later
     * call rethrows the same error instead of retrying. The other boneKey methods repeat this with
     * cells 2 to 6.
     */
    private static String boneKey0(final int p0, final long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(0);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(0, BootstrapCell.site(BodyPoseDeserializer.bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, Integer.TYPE, Long.TYPE)), null);
            }
            catch (final LinkageError err) {
                cell = BootstrapCell.keep(0, null, err);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String signature. After the first call, the
            // target returns the cached constant.
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (final Throwable t) {
            throw BootstrapCell.pass(t);
        }
    }
    
    /**
     * Cell 1 caches the handle to bootstrap. A lookup failure is converted to the matching
     * LinkageError and stored.
     */
    private static MethodHandle bootstrapHandle() {
        BootstrapCell cell = BootstrapCell.cells.get(1);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(1, MethodHandles.lookup().findStatic(BodyPoseDeserializer.class, "bootstrap", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
            }
            catch (final java.lang.ReflectiveOperationException roe) {
                cell = BootstrapCell.keep(1, null, BootstrapCell.failure(roe));
            }
            catch (final LinkageError le) {
                cell = BootstrapCell.keep(1, null, le);
            }
        }
        return (MethodHandle)cell.get();
    }
    
    private static String boneKey1(final int p0, final long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(2);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(2, BootstrapCell.site(BodyPoseDeserializer.bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, Integer.TYPE, Long.TYPE)), null);
            }
            catch (final LinkageError err) {
                cell = BootstrapCell.keep(2, null, err);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (final Throwable t) {
            throw BootstrapCell.pass(t);
        }
    }
    
    private static String boneKey2(final int p0, final long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(3);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(3, BootstrapCell.site(BodyPoseDeserializer.bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, Integer.TYPE, Long.TYPE)), null);
            }
            catch (final LinkageError err) {
                cell = BootstrapCell.keep(3, null, err);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (final Throwable t) {
            throw BootstrapCell.pass(t);
        }
    }
    
    private static String boneKey3(final int p0, final long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(4);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(4, BootstrapCell.site(BodyPoseDeserializer.bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, Integer.TYPE, Long.TYPE)), null);
            }
            catch (final LinkageError err) {
                cell = BootstrapCell.keep(4, null, err);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (final Throwable t) {
            throw BootstrapCell.pass(t);
        }
    }
    
    private static String boneKey4(final int p0, final long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(5);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(5, BootstrapCell.site(BodyPoseDeserializer.bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, Integer.TYPE, Long.TYPE)), null);
            }
            catch (final LinkageError err) {
                cell = BootstrapCell.keep(5, null, err);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (final Throwable t) {
            throw BootstrapCell.pass(t);
        }
    }
    
    /**
     * Cell 6 links the site for the last bone name that readPose requests.
     */
    private static String boneKey5(final int p0, final long p1) {
        BootstrapCell cell = BootstrapCell.cells.get(6);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(6, BootstrapCell.site(BodyPoseDeserializer.bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, Integer.TYPE, Long.TYPE)), null);
            }
            catch (final LinkageError err) {
                cell = BootstrapCell.keep(6, null, err);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(p0, p1);
        }
        catch (final Throwable t) {
            throw BootstrapCell.pass(t);
        }
    }
    
    /**
     * Cell 7 caches the handle to bootstrapConstant, with the same error handling as
     * bootstrapHandle.
     */
    private static MethodHandle constantHandle() {
        BootstrapCell cell = BootstrapCell.cells.get(7);
        if (cell == null) {
            try {
                cell = BootstrapCell.keep(7, MethodHandles.lookup().findStatic(BodyPoseDeserializer.class, "bootstrapConstant", MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class)), null);
            }
            catch (final java.lang.ReflectiveOperationException roe) {
                cell = BootstrapCell.keep(7, null, BootstrapCell.failure(roe));
            }
            catch (final LinkageError le) {
                cell = BootstrapCell.keep(7, null, le);
            }
        }
        return (MethodHandle)cell.get();
    }
    
    // Decrypts the site's string once and rebinds the site to the constant result.
    private static Object bootstrapConstant(final MethodHandles.Lookup caller, final MutableCallSite site, final String name, final Object[] args) {
        final String decrypted = decryptString((int)args[0], (long)args[1]);
        final MethodHandle constant = MethodHandles.constant((Class)String.class, (Object)decrypted);
        // Dropping the int and long parameters keeps the site's type unchanged, so the next call
        // through this site returns the string directly without decrypting.
        site.setTarget(MethodHandles.dropArguments(constant, 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return decrypted;
    }
    
    @Override
    public Object deserialize(final JsonElement json, final Type type, final JsonDeserializationContext ctx) throws JsonParseException {
        // This is a raw JsonDeserializer implementation, so the pose is returned as Object.
        return this.readPose(json, type, ctx);
    }
    
    /**
     * Throws any Throwable without wrapping. The generic parameter spares checked exceptions a
     * throws declaration, and the return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    // Decrypts the encrypted string table from its two length-prefixed blocks.
    static {
        try {
            // Runs after keySeed and the fields above are initialized, because static initializers
            // run in textual order. It uses its own key derived from keySeed.
            final long key = keySeed ^ (0x4ad8cb6544ee90c4L ^ 0x4ad89d4b196ed2a1L);
            final Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory secretFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            final SecretKey secretKey = secretFactory.generateSecret(keySpec);
            final IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            decryptCipher.init(2, secretKey, ivSpec);
            // Six slots, matching decryptCache and the valid table index range.
            final String[] buffer = new String[6];
            int x = 0;
            String currentString = "";
            int length = currentString.length();
            // The first entry is 16 chars long. After each entry, the char at the next position
            // gives the next entry's length, and the pre-increment of start skips over that length
            // char.
            int bound = 16;
            int start = -1;
            int mode = -1;
            String current;
            do {
                ++start;
                current = currentString.substring(start, start + bound);
                // Each entry is decrypted with this block's key and interned. The result is what
                // decryptString later decrypts again.
                current = decodeBytes(decryptCipher.doFinal(current.getBytes("ISO-8859-1"))).intern();
                switch (mode) {
                    default: {
                        buffer[x++] = current;
                        if ((start += bound) < length) {
                            bound = currentString.charAt(start);
                            continue;
                        }
                        // When the first block is used up, the loop switches to the second block
                        // with a 32-char first entry and mode 0. Mode 0 ends the loop at that
                        // block's end.
                        currentString = "";
                        length = currentString.length();
                        bound = 32;
                        start = -1;
                        mode = 0;
                        continue;
                    }
                    case 0: {
                        buffer[x++] = current;
                        if ((start += bound) < length) {
                            bound = currentString.charAt(start);
                            continue;
                        }
                        break;
                    }
                }
                break;
            } while (true);
            encryptedStrings = buffer;
            decryptCache = new String[6];
        }
        catch (final Throwable t) {
            // Any failure aborts class initialization, so the class cannot be used afterwards.
            throw rethrow(t);
        }
    }
    
    // Lazily linked call sites and method handles, published once per cell.
    private static final class BootstrapCell
    {
        /**
         * Slots 0 and 2 to 6 hold the boneKey call sites. Slot 1 holds the bootstrap handle and
         * slot 7 the bootstrapConstant handle.
         */
        static final AtomicReferenceArray<BootstrapCell> cells = new AtomicReferenceArray<BootstrapCell>(8);
        final Object value;
        final LinkageError error;
        
        BootstrapCell(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet publishes only the first cell for an index. Racing threads drop their own
         * cell and return the winner, so all callers share one site or one error.
         */
        static BootstrapCell keep(final int index, final Object value, final LinkageError error) {
            final BootstrapCell fresh = new BootstrapCell(value, error);
            BootstrapCell.cells.compareAndSet(index, null, fresh);
            return BootstrapCell.cells.get(index);
        }
        
        /**
         * Throws the stored linkage error every time, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * args[2] is the expected MethodType. A non-CallSite result or a target of another type
         * fails. Errors pass through, and other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object value = bootstrap.invokeWithArguments(args);
                if (value instanceof CallSite) {
                    if (((CallSite)value).getTarget().type().equals(args[2])) {
                        return value;
                    }
                    throw new WrongMethodTypeException();
                }
                else {
                    throw new ClassCastException();
                }
            }
            catch (final Error e) {
                throw e;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (final Error e) {
                throw e;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective exception to its LinkageError counterpart. A LinkageError cause is
         * returned as is. IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * map to the matching error, and anything else to IncompatibleClassChangeError. The
         * original cause, or the exception itself, is attached.
         */
        static LinkageError failure(final java.lang.ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }
            err.initCause((e.getCause() == null) ? e : e.getCause());
            return err;
        }
        
        /**
         * Same unchecked rethrow as rethrow, used by the boneKey methods.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}

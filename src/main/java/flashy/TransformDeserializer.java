/*
 * Turns a JSON object into a ModelTransform by reading three optional three-number arrays, falling
 * back to a zero origin, a zero offset and a unit scale, then dividing the offset by 16 and
 * passing offset and scale components with fixed bounds to FastMath.clampFloat. The JSON key names
 * and error text come from DES-encrypted strings. The static block decrypts five strings into a
 * pool with a key built from keySeed, and decryptString decrypts a pool entry a second time with a
 * per-call key and caches it. Each decryptSite method lazily builds a call site through bootstrap
 * whose first call resolves its string and then keeps it as a constant. Linkage stores, per slot,
 * the first handle, site or linkage error produced, so a failure repeats on every later call.
 */
package flashy;

import com.google.gson.JsonArray;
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

import org.lwjgl.util.vector.Vector3f;

class TransformDeserializer implements JsonDeserializer {

    /**
     * Used as the origin when the object has no origin key.
     */
    private static final Vector3f defaultOrigin;

    private static final Vector3f defaultOffset;

    private static final Vector3f defaultScale;

    // Per-thread cipher state: { Cipher, SecretKeyFactory, IvParameterSpec }
    private static final Map cipherCache;

    /**
     * Filled by the static block's first decryption pass with five strings; decryptString decrypts
     * an entry again, so entries are inputs, not final text.
     */
    private static final String[] encryptedStrings;

    /**
     * Lazy cache indexed like encryptedStrings; an entry stays null until decryptString first
     * resolves it.
     */
    private static final String[] decryptedStrings;

    /**
     * Base for every key in this class: the static block and each siteKey XOR it with a constant,
     * so a different value from ClassKeys changes every decrypted string.
     */
    private static final long keySeed = ClassKeys.of(0x726abef3e198788aL ^ 0x39b08b47610b4a17L,
            0xd97620bb3d678ee6L ^ 0x6ec9507478e6694L, MethodHandles.lookup().lookupClass())
            .derive(0x2398c09ad28be041L ^ 0x2398c0f33ff7f0f4L);

    static {
        try {
            // Maps a thread id to that thread's cipher state so decryptString can reuse it on
            // later calls from the same thread.
            cipherCache = new HashMap(13);
            final long key = keySeed ^ (0x6da938714910bf1eL ^ 0x6da97103f22ca92cL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // The key bytes are the long in big-endian order; for i = 1 the left shift by 8 drops
            // the top byte and the unsigned shift by 56 leaves the second-highest byte.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << 8 * i >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero IV, so CBC decryption depends only
            // on the key.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] pool = new String[5];
            int count = 0;
            // Two blobs of encrypted chunks; each following chunk length is stored as a char before the chunk.
            String blob = "";
            int length = blob.length();
            // Only the first chunk of each blob has a fixed length, 24 here and 40 for the second
            // blob; later lengths are read from the blob itself.
            int chunkLength = 24;
            int position = -1;
            boolean secondBlob = false;
            while (true) {
                position++;
                final String chunk = blob.substring(position, position + chunkLength);
                // ISO-8859-1 turns each char from 0 to 255 into one byte, so the chunk's chars are
                // the ciphertext bytes; interning lets equal decrypted strings share one instance.
                pool[count++] = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // After a chunk, position lands on its length char; the loop's increment then
                // skips that char before the next substring.
                if ((position += chunkLength) < length) {
                    chunkLength = blob.charAt(position);
                    continue;
                }
                // When the first blob runs out the loop resets its state to the second blob, and
                // when the second runs out it stops.
                if (secondBlob) {
                    break;
                }
                blob = "";
                length = blob.length();
                chunkLength = 40;
                position = -1;
                secondBlob = true;
            }
            encryptedStrings = pool;
            decryptedStrings = new String[5];
            defaultOrigin = new Vector3f(0.0f, 0.0f, 0.0f);
            defaultOffset = new Vector3f(0.0f, 0.0f, 0.0f);
            defaultScale = new Vector3f(1.0f, 1.0f, 1.0f);
        }
        catch (Throwable cause) {
            // Rethrows the cause unchanged, checked or not, so a failed decryption aborts class
            // initialization.
            throw sneakyThrow(cause);
        }
    }

    /**
     * Raw JsonDeserializer, so the result is typed as Object; all work happens in parse.
     */
    @Override
     public Object deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        return this.parse(jsonElement, type, jsonDeserializationContext);
    }

    private Vector3f readVector(final JsonObject object, final String key, final Vector3f fallback) {
        final long siteKey = keySeed ^ (0x8612996d71ebbe18L ^ 0x86129f196b1659ebL);
        if (!object.has(key)) {
            return fallback;
        }
        // A present key must hold an array of exactly three elements; any other size throws
        // JsonParseException whose text names the key and the size found.
        final JsonArray array = JsonUtil.getJsonArray(object, key);
        if (array.size() != 3) {
            throw new JsonParseException(decryptSite1(1618947116 ^ 1618956209, siteKey ^ (0xed3bc4925adee27eL ^ 0xf124a5bf2fdece38L)) + key
                    + decryptSite0(-237557572 ^ -237535773, siteKey ^ (0xcae8a19694f67835L ^ 0xb6c58b01a943e2b6L)) + array.size());
        }
        final float[] values = new float[array.size()];
        for (int i = 0; i < values.length; ++i) {
            // Each element is read with a label made of the key and its index, such as the key
            // followed by "[2]" for the last element.
            values[i] = JsonUtil.asFloat((JsonElement)array.get(i), key + "[" + i + "]");
        }
        return new Vector3f(values[0], values[1], values[2]);
    }

    public ModelTransform parse(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // The constant differs per method, so each decryptSite call in parse gets its own key.
        final long siteKey = keySeed ^ (0x4c66d03e1d376ce8L ^ 0x4c66d456188454e2L);
        // Gson throws IllegalStateException here if the element is not a JSON object.
        final JsonObject object = jsonElement.getAsJsonObject();
        final Vector3f origin = this.readVector(object, decryptSite2(-1687904086 ^ -1687897804, siteKey ^ (0x6172268c25d10485L ^ 0x23ae185cb1990d3dL)), defaultOrigin);
        final Vector3f offset = this.readVector(object, decryptSite3(-1815518503 ^ -1815515523, siteKey ^ (0xebb21e7bdcfb41b7L ^ 0xe08a6e47664a5d34L)), defaultOffset);
        // Divides the offset by 16: a component of 8 becomes 0.5, and one of 32 becomes 2.0 before
        // the bounds -1.5 and 1.5 are applied.
        offset.scale(0.0625f);
        offset.x = FastMath.clampFloat(offset.x, -1.5f, 1.5f);
        offset.y = FastMath.clampFloat(offset.y, -1.5f, 1.5f);
        offset.z = FastMath.clampFloat(offset.z, -1.5f, 1.5f);
        final Vector3f scale = this.readVector(object, decryptSite4(-529782695 ^ -529761987, siteKey ^ (0x18f4f74b55b292a8L ^ 0x3cd5a1a4a296d3e8L)), defaultScale);
        // Scale components are not divided, only passed with bounds -4 and 4; the origin gets
        // neither step.
        scale.x = FastMath.clampFloat(scale.x, -4.0f, 4.0f);
        scale.y = FastMath.clampFloat(scale.y, -4.0f, 4.0f);
        scale.z = FastMath.clampFloat(scale.z, -4.0f, 4.0f);
        return new ModelTransform(origin, offset, scale);
    }

    /**
     * Decodes UTF-8-style bytes: a byte below 192 is one char, 192 to 223 starts a two-byte char,
     * and 224 and up starts a three-byte char. For example 0xC3 0xA9 gives (3 << 6) | 41 = 233,
     * and 0xE2 0x82 0xAC gives 8192 + 128 + 44 = 8364.
     */
    private static String decodeChars(final byte[] bytes) {
        int count = 0;
        final char[] chars = new char[bytes.length];
        for (int i = 0; i < chars.length; ++i) {
            final int value = 255 & bytes[i];
            if (value < 192) {
                chars[count++] = (char)value;
            }
            else if (value < 224) {
                char decoded = (char)((value & 31) << 6);
                decoded |= (char)(bytes[++i] & 63);
                chars[count++] = decoded;
            }
            else {
                // A three-byte lead with fewer than two bytes after it is dropped, and the bytes
                // after it are then read as lone chars.
                if (i >= chars.length - 2) {
                    continue;
                }
                char decoded = (char)((value & 15) << 12);
                decoded |= (char)((bytes[++i] & 63) << 6);
                decoded |= (char)(bytes[++i] & 63);
                chars[count++] = decoded;
            }
        }
        // Only the first count slots are filled, because multi-byte sequences produce one char
        // from two or three bytes.
        return new String(chars, 0, count);
    }

    /**
     * Builds a MutableCallSite of the requested type whose target is linkString with lookup, site
     * and name bound first and the call's own arguments collected into an Object[]. With siteType,
     * the int and long are boxed to Integer and Long, which linkString unboxes.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = linkStringHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        }
        catch (Exception e) {
            throw new RuntimeException("flashy/iD$a" + " : " + name + " : " + type.toString(), e);
        }
        return site;
    }

    /**
     * On a site's first call this decrypts the string, then retargets the site to a constant that
     * ignores its int and long arguments. Later calls return the same string even if given other
     * arguments.
     */
    private static Object linkString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String value = decryptString(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, value);
        final Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
        return value;
    }

    private static String decryptString(final int id, final long key) {
        try {
            // Recovers the pool index from the id and the low 15 bits of the key, so id and key
            // must be produced as a pair.
            final int index = id ^ (int)(key & 0x7FFFL) ^ (-687536711 ^ -687509465);
            if (decryptedStrings[index] == null) {
                Object[] cipherState;
                try {
                    final Long threadId = Thread.currentThread().getId();
                    // Thread ids are boxed to Long so they can serve as HashMap keys.
                    cipherState = (Object[])cipherCache.get(threadId);
                    if (cipherState == null) {
                        cipherState = new Object[3];
                        cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherState[1] = SecretKeyFactory.getInstance("DES");
                        cipherState[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cipherState);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("flashy/iD$a", e);
                }
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(key << 8 * i >>> 56);
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory)cipherState[1]).generateSecret(spec);
                ((Cipher)cipherState[0]).init(2, secretKey, (IvParameterSpec)cipherState[2]);
                final byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = decodeChars(((Cipher)cipherState[0]).doFinal(bytes));
            }
            return decryptedStrings[index];
        }
        catch (Throwable cause) {
            throw sneakyThrow(cause);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }

    /**
     * Looks up linkString's handle once and stores it in Linkage slot 0; a reflective failure is
     * turned into a LinkageError and stored instead, so get rethrows it on every call.
     */
    private static MethodHandle linkStringHandle() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(TransformDeserializer.class, "", linkStringType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(0, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType linkStringType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Builds its call site once into slot 1 through the bootstrap handle; invokeExact needs the
     * exact (int, long)String type that siteType gives, and any Throwable from the call passes
     * through unchanged.
     */
    private static String decryptSite0(final int id, final long key) {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same lazy lookup as linkStringHandle, for bootstrap's handle, in slot 2.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(TransformDeserializer.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        final Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decryptSite0 but with slot 3; decryptSite2 to decryptSite4 use slots 4 to 6.
     */
    private static String decryptSite1(final int id, final long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite2(final int id, final long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite3(final int id, final long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite4(final int id, final long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Seven slots: 0 holds linkString's handle, 2 holds bootstrap's handle, and 1 and 3 to 6 hold
     * one call site for each decryptSite method.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet keeps only the first Linkage stored in a slot; a thread that loses the
            // race gets the winner's value.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap handle, then requires a CallSite whose target type equals the third
         * argument, the MethodType. Errors pass through, and any other Throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError, with the original cause kept.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}

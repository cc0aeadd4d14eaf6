/*
 * Holds one quad's packed vertex ints with a count, a Direction2 and an optional AnimatedSprite,
 * and lazily builds a copy whose per-entry coordinate pair is remapped through that sprite. Its
 * text labels are kept encrypted: the static initializer decrypts a DES string table under a class
 * key, and decryptString decrypts single entries again on first use with a per-call key. Each
 * decrypt*Label method reaches decryptString through a MutableCallSite built by bootstrap and
 * bootstrapConstant, and the call site is re-pointed to a constant after its first call.
 * CallLinkage stores each linked call site or handle in one atomic slot shared by all threads.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances are never changed after construction except for the lazily filled scaled array.
 */
public class BakedQuad {
    /**
     * Packed as entries of seven ints each; toString reports the entry count as values.length / 7.
     */
    protected final int[] values;
    /**
     * The value -1 marks a non-default quad, as isDefault shows.
     */
    protected final int count;
    protected final Direction2 frame;
    /**
     * Filled on the first getScaled call and returned unchanged by later calls.
     */
    private int[] scaled = null;
    /**
     * Set only by the four-argument constructor; the three-argument one leaves it null.
     */
    private AnimatedSprite scaler = null;

    public BakedQuad(int[] values, int count, Direction2 frame) {
        this.values = values;
        this.count = count;
        this.frame = frame;
    }

    public BakedQuad(int[] values, int count, Direction2 frame, AnimatedSprite scaler) {
        this.values = values;
        this.count = count;
        this.frame = frame;
        this.scaler = scaler;
    }

    /**
     * The first call builds the remapped copy and keeps it, so every later call returns the same
     * array instance.
     */
    public int[] getScaled() {
        if (scaled == null) {
            scaled = computeScaled(values, scaler);
        }

        return scaled;
    }

    /**
     * True for any count except -1, including zero and other negative values.
     */
    public boolean isDefault() {
        return count != -1;
    }

    /**
     * Needs a non-null scaler and at least 28 values, because four entries of seven ints are read.
     */
    private static int[] computeScaled(int[] values, AnimatedSprite scaler) {
        // Works on a copy so that values, which getValues still exposes, keeps the unmapped
        // coordinates.
        int[] scaled = new int[values.length];
        for (int j = 0; j < scaled.length; j++) {
            scaled[j] = values[j];
        }

        int scaleX = scaler.sourceWidth / scaler.getWidth2();
        int scaleY = scaler.sourceHeight / scaler.getHeight2();
        // 4 entries of 7 ints each, the coordinate pair sits at offsets 4 and 5
        for (int i = 0; i < 4; i++) {
            // For example, i = 2 gives index 14, so the pair read and rewritten sits at 18 and 19.
            int index = i * 7;
            // The ints hold raw float bits, so they are reinterpreted rather than converted
            // numerically.
            float px = Float.intBitsToFloat(scaled[index + 4]);
            float py = Float.intBitsToFloat(scaled[index + 4 + 1]);

            float x = scaler.toSourcePixelX(px);
            float y = scaler.toSourcePixelY(py);

            // floatToRawIntBits keeps the exact bit pattern, NaN payloads included, so the stored
            // ints match the floats produced.
            scaled[index + 4] = Float.floatToRawIntBits(x);
            scaled[index + 4 + 1] = Float.floatToRawIntBits(y);
        }

        return scaled;
    }

    public int[] getValues() {
        return this.values;
    }

    public int getCount() {
        return this.count;
    }

    public Direction2 getFrame() {
        return this.frame;
    }

    public AnimatedSprite getScaler() {
        return scaler;
    }

    @Override
    public String toString() {
        // The per-call key for the label lookups is derived from the class key, so every label
        // depends on key having been computed first.
        long callKey = key ^ (0x73353c6971b29895L ^ 0x73357de0715e6e6aL);
        // Each label comes from its own linked call site; the int argument picks the table entry
        // once decryptString mixes it with the low bits of the key.
        return new StringBuilder(decryptValuesLabel(994814823 ^ 994833363,
                0xfec0344bfa0a3535L ^ 0xdef6c69abd4b9f54L ^ callKey))
                .append(values.length / 7)
                .append(decryptCountLabel(-1210216975 ^ -1210216787, 0x5de928c73cf21922L ^ 0x6e2e4fb8e86ee8a9L ^ callKey))
                .append(count)
                .append(decryptFrameLabel(1455310411 ^ 1455307074, 0x1d1922431e094d51L ^ 0x61f2bea18125c08eL ^ callKey))
                .append(frame)
                .append(decryptScalerLabel(-1982257856 ^ -1982238359, 0x645491a7e05cb6e0L ^ 0x7da40ddb32711019L ^ callKey))
                .append(scaler).toString();
    }

    /**
     * Computed during class initialization, before the static block below, which derives the table
     * key from it.
     */
    private static final long key = CachedNode.forClass(0xd6eaf8d37dce60b2L ^ 0x7afc4d1d73220998L,
            0xedf6deb42497e4faL ^ 0xf7e3cc223b4c9398L, MethodHandles.lookup().lookupClass())
            .derive(0xddfeb37f0fb2d3bbL ^ 0xddfe55e357cd5983L);
    /**
     * Maps a thread id to an Object[3] holding a Cipher, a SecretKeyFactory and a zero IV, so each
     * thread reuses its own Cipher instance.
     */
    private static final Map threadCiphers = new HashMap<>(13);
    /**
     * Holds the strings produced by the static block; each is still ciphertext that decryptString
     * decrypts once more.
     */
    private static final String[] encryptedStrings;
    /**
     * Same length as encryptedStrings; a null entry means that index has not been decrypted yet.
     */
    private static final String[] decryptedCache;
    private static final String label;

    // Decrypts the packed string table with DES, chunk by chunk
    static {
        try {
            // Only this derived key decrypts the table; the per-label keys are derived separately
            // from key.
            long blobKey = key ^ (0xe8ad567a83e5dce2L ^ 0xe8ad04454d0b1cefL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] secretKey = new byte[8];
            // The long is split big-endian into the eight DES key bytes: 0x0102030405060708 gives
            // bytes 01 through 08.
            secretKey[0] = (byte) (blobKey >>> 56);
            for (int x = 1; x < 8; x++) {
                secretKey[x] = (byte) (blobKey << x * 8 >>> 56);
            }
            // CBC with an all-zero IV, the same setting decryptString uses, so both layers decrypt
            // alike.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(secretKey)),
                    new IvParameterSpec(new byte[8]));

            String[] decrypted = new String[5];
            int stored = 0;
            String blob = "";
            int blobLength = "".length();
            int chunkLength = 32;
            int offset = -1;
            boolean lastBlob = false;
            while (true) {
                offset++;
                // offset was advanced past the length char, so the substring begins at the chunk
                // text itself.
                String chunk = blob.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char to a single byte, which gives back the ciphertext
                // bytes exactly.
                decrypted[stored++] = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // While data remains in the current blob, the loop continues; otherwise it moves
                // on to the next blob or stops.
                if ((offset += chunkLength) < blobLength) {
                    // the next chunk's length is stored in front of it
                    chunkLength = blob.charAt(offset);
                    continue;
                }
                // The second blob ends the loop, so exactly two blobs are read, and their chunks
                // together must fit the five slots.
                if (lastBlob) {
                    break;
                }
                blob = "";
                blobLength = "".length();
                chunkLength = 32;
                offset = -1;
                lastBlob = true;
            }

            encryptedStrings = decrypted;
            decryptedCache = new String[5];
            // Running this lookup inside the initializer means a wrong key or bad table fails
            // class loading at once.
            label = decryptLabel(-36819095 ^ -36830358, 0xc551a8ec0fa1464dL ^ 0xfc2d8eaa7fb1ae68L ^ blobKey);
        } catch (Throwable thrown) {
            // Any failure, checked ones included, leaves the block unchanged, so class
            // initialization fails with the original exception.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The result is cached per index, so later calls with the same index skip the cipher work,
     * whatever key they carry.
     */
    private static String decryptString(int cacheIndex, long callKey) {
        try {
            // The caller's index is masked with low bits of callKey, so only the matching index
            // and key pair reach the right slot.
            cacheIndex = cacheIndex ^ (int) (callKey & (0x5e282c19e1f2d320L ^ 0x5e282c19e1f2acdfL)) ^ (1527295637 ^ 1527298980);
            if (decryptedCache[cacheIndex] == null) {
                Object[] cipherArray;
                try {
                    // The id is boxed to Long so the map key has the same type on both get and
                    // put.
                    Long threadId = Thread.currentThread().getId();
                    cipherArray = (Object[]) threadCiphers.get(threadId);
                    if (cipherArray == null) {
                        cipherArray = new Object[3];
                        cipherArray[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherArray[1] = SecretKeyFactory.getInstance("DES");
                        cipherArray[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, cipherArray);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/iu", e);
                }

                // The same big-endian split as in the static block, taken from the per-call key.
                byte[] secretKey = new byte[8];
                secretKey[0] = (byte) (callKey >>> 56);
                for (int x = 1; x < 8; x++) {
                    secretKey[x] = (byte) (callKey << x * 8 >>> 56);
                }

                // DESKeySpec reads the first eight bytes and leaves parity unchecked, so any eight
                // bytes are accepted.
                DESKeySpec keySpec = new DESKeySpec(secretKey);
                SecretKey key = ((SecretKeyFactory) cipherArray[1]).generateSecret(keySpec);
                ((Cipher) cipherArray[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) cipherArray[2]);

                byte[] stringBytes = encryptedStrings[cacheIndex].getBytes("ISO-8859-1");
                // The plain text is decoded and kept, so one index is decrypted at most once per
                // cache fill.
                decryptedCache[cacheIndex] = decodeChars(((Cipher) cipherArray[0]).doFinal(stringBytes));
            }
            return decryptedCache[cacheIndex];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decodes modified UTF-8 style byte sequences
    private static String decodeChars(byte[] bytes) {
        int outLength = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int b;
            // Bytes below 192, including 128 to 191, are taken as single chars unchanged.
            if ((b = 255 & bytes[i]) < 192) {
                chars[outLength++] = (char) b;
            } else if (b < 224) {
                char c = (char) ((char) (b & 31) << 6);
                i++;
                char c1 = (char) (c | (char) (bytes[i] & 63));
                chars[outLength++] = c1;
            } else if (i < length - 2) {
                char c = (char) ((char) (b & 15) << 12);
                i++;
                char c1 = (char) (c | (char) (bytes[i] & 63) << 6);
                i++;
                char c2 = (char) (c1 | (char) (bytes[i] & 63));
                chars[outLength++] = c2;
            }
            // Steps past the last byte that was read, whichever form was decoded.
            i++;
        }
        // outLength can be below bytes.length because multi-byte forms yield one char.
        return new String(chars, 0, outLength);
    }

    /**
     * Builds a call site whose first call reaches bootstrapConstant with the caller, the site
     * itself and the name placed ahead of the call's own arguments.
     */
    private static java.lang.invoke.CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) {
        MutableCallSite callSite = new MutableCallSite(invokedType);
        try {
            // asCollector packs the call's arguments into one Object[], which bootstrapConstant
            // takes as args.
            MethodHandle handle = BakedQuad.constantHandle().asCollector(Object[].class, invokedType.parameterCount());
            Object[] args = new Object[3];
            args[0] = caller;
            args[1] = callSite;
            args[2] = invokedName;
            // The three values fill the first parameters, so the call site's own arguments arrive
            // in the trailing array.
            MethodHandle target = MethodHandles.insertArguments(handle, 0, args);
            // Casts the collected handle to the call site type (int, long) returning String, so
            // invokeExact matches.
            target = MethodHandles.explicitCastArguments(target, invokedType);
            callSite.setTarget(target);
        } catch (Exception e) {
            throw new RuntimeException("flashy/iu" + " : " + invokedName + " : " + invokedType.toString(), e);
        }

        return callSite;
    }

    /**
     * args holds the boxed index and key from the first call through this call site.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String invokedName, Object[] args) {
        String constValue = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle targetHandle = MethodHandles.constant(String.class, constValue);
        // The constant ignores the (int, long) arguments, so later calls through the site return
        // the cached text without decrypting.
        targetHandle = MethodHandles.dropArguments(targetHandle, 0, new Class[]{int.class, long.class});
        callSite.setTarget(targetHandle);
        return constValue;
    }

    /**
     * Slot 0 caches this call site; a LinkageError met while linking is stored there and thrown
     * again on every call.
     */
    private static String decryptLabel(int index, long callKey) {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                linked = CallLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which decryptStringType
            // gives the call site.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, callKey);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 keeps the bootstrap handle shared by all five label call sites.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage cachedHandle = (CallLinkage) CallLinkage.cells.get(1);
        if (cachedHandle == null) {
            try {
                // A lookup failure becomes a LinkageError through failure and is kept, so every
                // later call throws it again.
                cachedHandle = CallLinkage.keep(1, MethodHandles.lookup().findStatic(BakedQuad.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cachedHandle = CallLinkage.keep(1, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                cachedHandle = CallLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) cachedHandle.get();
    }

    /**
     * The (Lookup, String, MethodType) to CallSite shape of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, ptypes);
    }

    /**
     * The type every label call site exposes and that invokeExact must match.
     */
    private static MethodType decryptStringType() {
        Class<?>[] ptypes = {int.class, long.class};
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Slot 2 keeps the handle to bootstrapConstant, which bootstrap collects arguments into.
     */
    private static MethodHandle constantHandle() {
        CallLinkage c = (CallLinkage) CallLinkage.cells.get(2);
        if (c == null) {
            try {
                c = CallLinkage.keep(2, MethodHandles.lookup().findStatic(BakedQuad.class, "", constantType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                c = CallLinkage.keep(2, null, CallLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                c = CallLinkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) c.get();
    }

    /**
     * Matches bootstrapConstant: caller, call site and name, then the collected array.
     */
    private static MethodType constantType() {
        Class<?>[] ptypes = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, ptypes);
    }

    /**
     * Same pattern as decryptLabel, using slot 3 for its call site.
     */
    private static String decryptScalerLabel(int index, long callKey) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                linked = CallLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, callKey);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using slot 4.
     */
    private static String decryptFrameLabel(int index, long callKey) {
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                linked = CallLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, callKey);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using slot 5.
     */
    private static String decryptCountLabel(int index, long callKey) {
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                linked = CallLinkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, callKey);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using slot 6.
     */
    private static String decryptValuesLabel(int index, long callKey) {
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError e) {
                linked = CallLinkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, callKey);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * The unchecked cast lets a checked throwable escape with no throws clause; the
     * RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lazily linked call sites and method handles, one cell each.
     * A linkage error met while linking is kept and thrown again on every use.
     */
    private static final class CallLinkage {
        /**
         * Seven slots: 0 and 3 to 6 for call sites, 1 for the bootstrap handle, 2 for the constant
         * handle.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray(7);

        /**
         * The binding that was found or built
         */
        final java.lang.Object value;

        /**
         * The kept error, thrown when the binding is used
         */
        final java.lang.LinkageError error;

        CallLinkage(java.lang.Object value, java.lang.LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int slot, java.lang.Object value, java.lang.LinkageError error) {
            // Only the first writer sets a slot, so racing threads all return the same stored cell
            // and its value or error.
            cells.compareAndSet(slot, null, new CallLinkage(value, error));
            return cells.get(slot);
        }

        /**
         * A cell holding an error never yields a value; the same error object is thrown on each
         * use.
         */
        java.lang.Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static java.lang.Object constant(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... args) {
            try {
                // Rejects bootstrap handles with fewer than two parameters or whose first
                // parameter is not a Lookup.
                if (bootstrap.type().parameterCount() < 2) {
                    throw new java.lang.BootstrapMethodError();
                }
                if (bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                java.lang.Object value = bootstrap.invokeWithArguments(args);
                // args[2] must be a Class; identity of it checks the value's type and casts to it.
                return java.lang.invoke.MethodHandles.identity((java.lang.Class) args[2]).invoke(value);
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable error) {
                throw new java.lang.BootstrapMethodError(error);
            }
        }

        /**
         * args is Lookup, name, type, so args[2] is the MethodType the call site target must
         * match.
         */
        static java.lang.Object site(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... args) {
            try {
                java.lang.Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof java.lang.invoke.CallSite)) {
                    throw new java.lang.ClassCastException();
                }
                // A site whose target type differs from the requested one is refused, so
                // invokeExact cannot later fail on type.
                if (!((java.lang.invoke.CallSite) value).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return value;
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable error) {
                throw new java.lang.BootstrapMethodError(error);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError subtype, defaulting to
         * IncompatibleClassChangeError.
         */
        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException e) {
            // A LinkageError already carried as the cause is returned unchanged, without being
            // wrapped.
            if (e.getCause() instanceof java.lang.LinkageError) {
                return (java.lang.LinkageError) e.getCause();
            }
            java.lang.LinkageError le = new java.lang.IncompatibleClassChangeError(e.getMessage());
            // Each later check replaces the earlier choice, so the most specific matching subtype
            // is kept.
            if (e instanceof java.lang.IllegalAccessException) {
                le = new java.lang.IllegalAccessError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchMethodException) {
                le = new java.lang.NoSuchMethodError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchFieldException) {
                le = new java.lang.NoSuchFieldError(e.getMessage());
            }
            // The cause is the original cause when present, else the reflective exception itself.
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * Same unchecked-cast rethrow as sneakyThrow, used on the label call paths.
         */
        static <T extends Throwable> RuntimeException pass(java.lang.Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

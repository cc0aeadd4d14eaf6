/*
 * Holds a table of encrypted strings, which the static initializer decrypts once with a DES key
 * derived from seed. decodeString then decrypts one entry a second time with a key passed by the
 * caller and caches the result. The two fingerprint methods use decoded names to read two
 * environment variables and a system property, hash them, and render the digest as hex groups.
 * bootstrap links a call site to bootstrapConstant, which decodes on the first call and then pins
 * the site to a constant. CallLinkage caches the resolved handle, or the failure to resolve it, so
 * every later lookup sees the same outcome.
 */
package flashy;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class StringDecryptor7 {
    /**
     * Base value that every key in this class is XORed with, so each decoded index and key depends
     * on what the static initializer computes here.
     */
    private static final long seed;
    /**
     * Entries already stripped of the first decryption layer; decodeString decrypts one of them
     * again on demand.
     */
    private static final String[] strings;
    private static final String[] decodedCache;
    /**
     * Maps a thread id to an Object[3] of cipher, key factory and zero IV, so each thread reuses
     * its own Cipher rather than creating one per call.
     */
    private static final Map cipherByThread;

    public static String fingerprint() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The caller-side constants below are XORed with this key, so the index and DES key that
        // decodeString receives are right only for the seed the initializer produced.
        final long key = seed ^ (0xd69402e44d5ffa82L ^ 0xd69409eb844ea926L);
        String fingerprint = "";
        boolean b = Flags.separateFingerprint();
        // String.valueOf turns a missing variable into the text "null", but a missing property
        // makes trim() throw a NullPointerException.
        final byte[] bytes = new StringBuilder(String.valueOf(System.getenv(decodeString(16821, 0x4adadb2afe33791bL ^ 0x18f37580743be479L ^ key))))
                .append(System.getenv(decodeString(19627, 0xe5bf0b6ecf352963L ^ 0xb9db552873383918L ^ key)))
                .append(System.getProperty(decodeString(2303, 0x837ff2e307e2e651L ^ 0xf2309076297ab273L ^ key)).trim()).toString()
                .getBytes(decodeString(26305, 0x9cb56563f3f0bef6L ^ 0x8b84a1ea781204e3L ^ key));
        final byte[] digest = MessageDigest.getInstance(decodeString(29385, 0x51b2aacb7f717f51L ^ 0x68797a56b7fed14dL ^ key)).digest(bytes);
        int n = 0;
        for (final byte b2 : digest) {
            // OR-ing 0x300 forces exactly three hex digits, all starting with 3, so each byte
            // gives one fixed-width group. For example, byte 0x0F becomes 0x30F, giving "30f", and
            // byte -1 gives "3ff".
            final String string = Integer.toHexString((b2 & 0xFF) | 0x300);
            fingerprint = new StringBuilder(String.valueOf(fingerprint)).append(string.substring(0, 3)).toString();
            // Dashes go between groups only when the flag is set; n counts groups only in that
            // branch, so no dash follows the last one.
            if (b) {
                if (n != digest.length - 1) {
                    fingerprint = new StringBuilder(String.valueOf(fingerprint)).append("-").toString();
                }
                ++n;
            }
        }
        return fingerprint;
    }

    public static String fingerprintAlt() {
        final long key = seed ^ (0x723accce1a78f209L ^ 0x723ab8fb88383141L);
        // Same digest as fingerprint, but the dash rule is inverted: dashes appear when this flag
        // is false.
        boolean b = Flags.compactFingerprint();
        try {
            String fingerprint = "";
            final byte[] bytes = new StringBuilder(String.valueOf(System.getenv(decodeString(3899, 0x6a38f3b1697250b4L ^ 0x2cc00dadbeb993b2L ^ key))))
                    .append(System.getenv(decodeString(5238, 0xf16d671dd29a37ffL ^ 0xd15e753a58b7efb7L ^ key)))
                    .append(System.getProperty(decodeString(20446, 0xc0effdb2bdfd8453L ^ 0x9956051fa0e987b2L ^ key)).trim()).toString()
                    .getBytes(decodeString(9597, 0x67c28bdd9d40fa25L ^ 0x22ae8c7f3e71362L ^ key));
            final byte[] digest = MessageDigest.getInstance(decodeString(25655, 0x33e58eddfcc46cf2L ^ 0x7bd3a44d8c63c4f5L ^ key)).digest(bytes);
            int n = 0;
            for (final byte b2 : digest) {
                final String string = Integer.toHexString((b2 & 0xFF) | 0x300);
                fingerprint = new StringBuilder(String.valueOf(fingerprint)).append(string.substring(0, 3)).toString();
                if (!b) {
                    if (n != digest.length - 1) {
                        fingerprint = new StringBuilder(String.valueOf(fingerprint)).append("-").toString();
                    }
                    ++n;
                }
            }
            return fingerprint;
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        catch (NoSuchAlgorithmException ex2) {
            ex2.printStackTrace();
        }
        // Reached only when the charset or digest name is rejected; a NullPointerException from a
        // missing property still propagates.
        return "";
    }

    /**
     * Decodes UTF-8-style bytes into chars. The output can only be shorter than the input, so n
     * ends as the true length. For example, 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9.
     */
    private static String bytesToString(final byte[] array) {
        int n = 0;
        final char[] array2 = new char[array.length];
        int i = 0;
        while (i < array.length) {
            final int n2 = 0xFF & array[i];
            decodeChar: {
                // Lead bytes below 0xC0, continuation bytes 0x80–0xBF included, are copied as one
                // char each.
                if (n2 < 0xC0) {
                    array2[n++] = (char)n2;
                }
                else {
                    if (n2 >= 0xE0) {
                        // A three-byte lead with fewer than two bytes after it is dropped, and the
                        // loop resumes at the next byte.
                        if (i < array.length - 2) {
                            final char c = (char)(char)(char)((n2 & 0xF) << 12);
                            ++i;
                            final char c2 = (char)(c | (char)((array[i] & 0x3F) << 6));
                            ++i;
                            array2[n++] = (char)(c2 | (char)((array[i] & 0x3F) << 0));
                        }
                        break decodeChar;
                    }
                    // A two-byte lead, 0xC0–0xDF, takes its low 5 bits, shifted left 6, plus the
                    // low 6 bits of the next byte.
                    final char c3 = (char)(char)(char)((n2 & 0x1F) << 6);
                    ++i;
                    array2[n++] = (char)(c3 | (char)((array[i] & 0x3F) << 0));
                }
            }
            ++i;
        }
        return new String(array2, 0, n);
    }

    static {
        cipherByThread = new HashMap(13);
        // seed is assigned before the try block because the key on the next line and every later
        // decodeString call depend on it.
        seed = CachedNode.combine(0xDC0E299D0F73B81BL ^ 0x397CEC2C93D7044DL, 0x425D5D95AFAEC7F6L ^ 0x804CEC3276E5DA40L, MethodHandles.lookup().lookupClass()).findNext(0x67F75B50C9862DDAL ^ 0x67F7213B8D31DEC2L);
        try {
            final long key = seed ^ (0x73de9a4f3812ab8fL ^ 0x73dec5d8ce3f6150L);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int n = 2;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            // Splits the key big-endian into the 8-byte DES key: byte j is bits 63-8j down to
            // 56-8j.
            array[0] = (byte)(key >>> 56);
            int j = 1;
            while (j < 8) {
                array[j] = (byte)(key << j * 8 >>> 56);
                ++j;
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero IV; decodeString uses the same
            // scheme.
            instance.init(n, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            final String[] strings2 = new String[10];
            int k = 0;
            // The encrypted table is stored in two chunks, each a run of segments
            // where the character after a segment gives the length of the next one.
            String chunk = "";
            int length = chunk.length();
            int segmentLength = 16;
            // index starts at -1 because the loop pre-increments it; on later passes that
            // increment steps over the length character.
            int index = -1;
            boolean lastChunk = false;
            while (true) {
                ++index;
                final String segment = chunk.substring(index, index + segmentLength);
                // ISO-8859-1 maps each char from 0 to 255 back to one byte, so the stored text
                // round-trips to the exact ciphertext bytes.
                strings2[k++] = bytesToString(instance.doFinal(segment.getBytes("ISO-8859-1"))).intern();
                // If data remains, the character at index gives the next segment's length;
                // otherwise the loop switches to the second chunk, or ends after it.
                if ((index += segmentLength) < length) {
                    segmentLength = chunk.charAt(index);
                    continue;
                }
                if (lastChunk) {
                    break;
                }
                chunk = "";
                length = chunk.length();
                segmentLength = 16;
                index = -1;
                lastChunk = true;
            }
            strings = strings2;
            decodedCache = new String[10];
        }
        catch (Throwable t) {
            // Rethrows the original Throwable unchanged rather than wrapping it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns a site whose first target collects the call's arguments into an Object[] and
     * prepends lookup, site and name (three values, inserted at position 0). The call therefore
     * reaches bootstrapConstant, which retargets the same site.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            final MethodHandle asCollector = bootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            final Object[] array = new Object[708226209 - 708226206];
            array[0] = lookup;
            array[1] = mutableCallSite;
            array[2] = s;
            final MethodHandle insertArguments = MethodHandles.insertArguments(asCollector, 185935117 - 185935117, array);
            // explicitCastArguments adapts the collected handle's Object return and parameters to
            // the caller's exact MethodType.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(insertArguments, methodType));
        }
        catch (Exception ex) {
            throw new RuntimeException(new StringBuilder("flashy/Ke").append(" : ").append(s).append(" : ").append(methodType.toString()).toString(), ex);
        }
        return mutableCallSite;
    }

    private static String decodeString(final int n, final long n2) {
        try {
            // The entry index mixes n with the low 15 bits of the key and must land in 0–9 for
            // this table. For example, n = 3 with low bits 26637 gives index 3.
            final int n3 = n ^ (int)(n2 & 0x7FFF) ^ 26637;
            // Each entry is decrypted at most once per slot; later calls return the cached String.
            if (StringDecryptor7.decodedCache[n3] == null) {
                Object[] array;
                try {
                    final long id = Thread.currentThread().getId();
                    array = (Object[]) StringDecryptor7.cipherByThread.get(id);
                    if (array == null) {
                        array = new Object[3];
                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");
                        array[2] = new IvParameterSpec(new byte[8]);
                        StringDecryptor7.cipherByThread.put(id, array);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("flashy/Ke", ex);
                }
                final byte[] array2 = new byte[8];
                array2[0] = (byte)(n2 >>> 56);
                int i = 1;
                while (i < 8) {
                    // Uses the same big-endian byte split as the static initializer, so the
                    // caller's long is the DES key itself.
                    array2[i] = (byte)(n2 << i * 8 >>> 56);
                    ++i;
                }
                final DESKeySpec keySpec = new DESKeySpec(array2);
                final SecretKey generateSecret = ((SecretKeyFactory)array[1]).generateSecret(keySpec);
                ((Cipher)array[0]).init(2, generateSecret, (IvParameterSpec)array[2]);
                final byte[] bytes = StringDecryptor7.strings[n3].getBytes("ISO-8859-1");
                // Decrypts the second layer and stores the result; any failure escapes unchecked
                // through sneakyThrow.
                StringDecryptor7.decodedCache[n3] = bytesToString(((Cipher)array[0]).doFinal(bytes));
            }
            return StringDecryptor7.decodedCache[n3];
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        // array holds the call's arguments, so the site's type must start with (int, long); the
        // casts unbox them.
        final String decoded = decodeString((int)array[0], (long)array[1]);
        final MethodHandle constant = MethodHandles.constant(String.class, decoded);
        final Class<Integer> clazz = Integer.TYPE;
        final Class<Long> clazz2 = Long.TYPE;
        // Later calls on this site return the decoded String directly and ignore the int and long,
        // skipping decryption.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, new Class[] { clazz, clazz2 }));
        return decoded;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 6 of cells caches either the looked-up handle or the LinkageError from the lookup.
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6, MethodHandles.lookup().findStatic(StringDecryptor7.class, "", bootstrapConstantType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(6, null, CallLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallLinkage.keep(6, null, error);
            }
        }
        // get() rethrows a stored error on every call, so a failed lookup keeps failing the same
        // way.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapConstantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Each cell holds a value or an error; the shown callers of keep never set both.
     */
    private static final class CallLinkage
    {
        static final AtomicReferenceArray<CallLinkage> cells;
        final Object value;
        final LinkageError error;
        
        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet keeps only the first stored cell, so racing threads all read back the
            // same winner.
            CallLinkage.cells.compareAndSet(n, null, new CallLinkage(o, linkageError));
            return CallLinkage.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap handle and checks that it returned a CallSite whose target type equals
         * array[2], the expected MethodType. Errors pass through; any other Throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (final Error error) {
                throw error;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Requires a handle taking at least two parameters, the first a Lookup; the
                // identity call then casts the result to the class in array[2].
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (final Error error) {
                throw error;
            }
            catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Converts a reflective exception into the matching LinkageError, defaulting to
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // Twelve slots, indexed by the ints passed to keep; this file uses slot 6.
            cells = new AtomicReferenceArray<CallLinkage>(6 + 6);
        }
    }
}

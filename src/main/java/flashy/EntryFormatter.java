/*
 * Formats a property map entry as the property's name, an equals sign and its formatted value, and
 * serves encrypted string constants through method handles. At class load the initializer builds a
 * DES/CBC decryptor from a key taken from seed, splits a packed source into length-prefixed chunks
 * and decrypts each chunk into encoded; decrypt later decrypts an encoded entry a second time on
 * demand. String lookups go through siteDecrypt or siteDecryptAgain, each linking a
 * MutableCallSite once; its first invocation runs bootstrapConstant, which calls decrypt and
 * rebinds the site to a constant so later calls skip the cipher. CallSiteLinkage keeps each linked
 * handle, or its linkage failure, in an atomic slot so every thread sees one outcome.
 */
package flashy;

import com.google.common.base.Function;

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

class EntryFormatter implements Function {
    
    /**
     * When true, each throw null guard raises a NullPointerException.
     */
    private static boolean assertionsOff;
    private static final String label;
    /**
     * Per-thread cipher state for decrypt, keyed by the thread id: a Cipher, a DES
     * SecretKeyFactory and a zero-filled IvParameterSpec, in that order.
     */
    private static final Map cache;
    private static final long seed = KeyDeriver.create(0x25adca32f4680bffL ^ 0xb2df08efcdc59f3bL,
            0x32a9ea676419da8eL ^ 0x9a38cbd325059348L, MethodHandles.lookup().lookupClass())
            .derive(0x43462e2aa43736e5L ^ 0x4346460d5ee5e458L);
    /**
     * Holds the chunks produced by the first decryption pass in the static initializer.
     */
    private static final String[] encoded;
    /**
     * Lazily filled cache parallel to encoded; a null slot means that index has not been decrypted
     * yet.
     */
    private static final String[] decoded;

    /**
     * Links slot 0 on first use by running the bootstrap handle with this class's Lookup, a name
     * and the (int, long) to String type, then invokes the site's current target with id and key.
     * A failed link is stored too, so every later call rethrows the same LinkageError. invokeExact
     * needs the static types int, long and String to match the site type exactly.
     */
    private static String siteDecrypt(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, (Object) null, error);
            }
        }

        try {
            // pass rethrows whatever the target throws, checked or not, without wrapping it.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves once, into slot 1, a static method of this class with the bootstrap signature
     * (Lookup, String, MethodType) to CallSite; failure turns reflective lookup errors into the
     * matching LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EntryFormatter.class, "", bootstrapType()), (LinkageError) null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, (Object) null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, (Object) null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Every string call site is linked with this type, and each invokeExact call must match it.
     */
    private static MethodType decryptType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    static {
        try {
            cache = new HashMap<>(13);
            // The key passed when resolving label is also built from this value.
            long key = seed ^ (0x14e4cccccc4ed689L ^ 0x14e49171dd8b0c12L);
            Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            
            final byte[] bytes = new byte[8];

            // The long is split big-endian, with byte i taken from bits 63-8i down to 56-8i, so a
            // key of 0x0102030405060708 gives the bytes 01 through 08.
            bytes[0] = (byte) (key >>> 56);
            
            for (int i = 1; i < 8; ++i) {
                bytes[i] = (byte) (key << i * 8 >>> 56);
                if (assertionsOff) {
                    throw null;
                }
            }
            
            decryptCipher.init(mode, keyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            
            final String[] data = new String[2];
            
            int count = 0;
            String source = "";
            int length = ""
                    .length();
            // Source is a run of chunks: the first is 16 characters long, and the character after
            // each chunk gives the length of the next one.
            int chunk = 16;
            // Starts at -1 because each pass first steps over one character, the length character
            // after the first chunk.
            int offset = -1;

            while (true) {
                offset++;
                final String substring = source.substring(offset, offset + chunk);
                if (assertionsOff) {
                    throw null;
                }
                // ISO-8859-1 maps each char to one byte, so every char must be below 256; doFinal
                // strips the PKCS5 padding and decodeUtf turns the plain bytes back into a String.
                String value = decodeUtf(decryptCipher.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                if (assertionsOff) {
                    throw null;
                }
                data[count++] = value;
                // Stops once the chunk end reaches the end of source; otherwise the character at
                // offset is read as the next chunk length.
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = source.charAt(offset);
                if (assertionsOff) {
                    throw null;
                }
            }
            // data has two slots, so a third chunk in source would throw
            // ArrayIndexOutOfBoundsException.
            encoded = data;
            decoded = new String[2];

            // Resolved through a call site, so the first call decrypts and later calls hit the
            // constant target.
            label = siteDecrypt(-1233221243 ^ -1233221495, 0x9ca086fd7fcade37L ^ 0xe11a3043ad976226L ^ key);
            if (assertionsOff) {
                throw null;
            }
        } catch (Throwable throwable) {
            // rethrow lets any failure, checked or not, leave the initializer as it is; the JVM
            // then reports exceptions, though not Errors, as ExceptionInInitializerError.
            throw rethrow(throwable);
        }
    }

    /**
     * Guava Function entry point used by Iterables.transform; an argument that is not a Map.Entry
     * makes the cast throw ClassCastException.
     */
    @Override
    public Object apply(final Object o) {
        try {
            return this.formatEntry((Map.Entry) o);
        } catch(GameException t) { throw t; } 
    }
    
    /**
     * Returns its argument, so the catch in formatEntry throws the same GameException unchanged.
     */
    private static GameException passThrough(final GameException ex) {
        return ex;
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target collects the call
     * arguments into an Object[] and passes them to the constant handle, after the bound lookup,
     * site and name. A first call with (id, key) therefore reaches that handle as (lookup, site,
     * name, [id, key]), and explicitCastArguments adapts the Object[] and Object signature to the
     * site type. Any setup failure is rethrown as a RuntimeException that names the site and its
     * type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        MethodHandle handle = null;

        try {
            handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[]{lookup, site, name};
            MethodHandle target = MethodHandles.insertArguments(handle, 0, arguments);
            target = MethodHandles.explicitCastArguments(target, type);
            site.setTarget(target);
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/da$1").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }
        if (assertionsOff) {
            throw null;
        }

        return site;
    }

    /**
     * Runs on a site's first call: decrypts the string for id and key, then replaces the site
     * target with a constant handle that drops its int and long arguments, so later calls through
     * that site return the same String without decrypting. The value is also returned, so the
     * first call gets it too.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decrypt((Integer) arguments[0], ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = Integer.TYPE;
        dropped[1] = Long.TYPE;
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    /**
     * Maps id and the low bits of key to a slot index, decrypts encoded[index] with a DES key
     * built from all 64 bits of key, and caches the text in decoded. The index must fall within
     * decoded, or the array access throws and rethrow passes the exception on.
     */
    private static String decrypt(final int id, final long key) {
        try {
            final int index = id ^ (int) (key & (0x8b4d4dd3544f9363L ^ 0x8b4d4dd3544fec9cL)) ^ (-624267330 ^ -624288858);
            
            if (EntryFormatter.decoded[index] == null) {
                // Cipher objects hold state between init and doFinal, so each thread gets its own
                // set from cache, created on that thread's first call.
                final Long threadId = Thread.currentThread().getId();
                
                Object[] array;
                boolean created;
                try {
                    array = (Object[]) EntryFormatter.cache.get(threadId);
                    created = array == null;
                    
                    if (created) {              
                        array = new Object[3];

                        array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        array[1] = SecretKeyFactory.getInstance("DES");                     
                        array[2] = new IvParameterSpec(new byte[8]);
                        EntryFormatter.cache.put(threadId, array);
                    }
                }
                catch (Exception ex) {
                    throw new RuntimeException("flashy/da$1", ex);
                }
                if (created && assertionsOff) {
                    throw null;
                }

                final byte[] keyBytes = new byte[8];

                keyBytes[0] = (byte) (key >>> 56);
                
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                    if (assertionsOff) {
                        throw null;
                    }
                }

                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                // The secret is rebuilt on every cache miss because each call brings its own key,
                // while the cipher objects are reused.
                final SecretKey secret = ((SecretKeyFactory) array[1]).generateSecret(keySpec);
                
                ((Cipher) array[0]).init(2, secret, (IvParameterSpec) array[2]);

                final byte[] bytes = EntryFormatter.encoded[index].getBytes("ISO-8859-1");
                
                // Once stored, later calls for the same index return the cached String without
                // touching the cipher.
                EntryFormatter.decoded[index] = decodeUtf(((Cipher) array[0]).doFinal(bytes));
            }

            return EntryFormatter.decoded[index];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Produces name=value text for one property entry, taking the name from getName and rendering
     * the value with format. When Flags.flowBypassed() is false, a null entry returns a fixed
     * string resolved through the slot 3 call site instead of failing.
     */
    public String formatEntry(final Map.Entry entry) {
        final long key = seed ^ (0x1699786c70164d20L ^ 0x169909b6c92a0323L);
        final boolean bypass = Flags.flowBypassed();
        Object o = entry;
        
        try {
            if (!(bypass)) {
                if (entry == null) {
                    if (assertionsOff)
                        throw null;
                    return siteDecryptAgain(1977745821 ^ 1977747652, 0x5095e754539f309aL ^ 0x1018345e79c61047L ^ key);
                }
                o = entry.getKey();
            }
        } catch(GameException t) { throw passThrough(t); } 
        // The key must be a Property2 and the value a Comparable, or these casts throw
        // ClassCastException.
        final Property2 helper = (Property2) o;
        
        return new StringBuilder(String.valueOf(helper.getName())).append("=").append(helper.format((Comparable) entry.getValue()))
                .toString();
    }

    /**
     * Decodes bytes by hand in UTF-8 style: a value below 192 maps to one char, a lead byte from
     * 192 to 223 joins its low 5 bits with the next byte's low 6 bits, and a lead byte from 224 up
     * joins 4, 6 and 6 bits across three bytes. For example, C3 A9 gives (3 << 6) | 41 = 233, and
     * E2 82 AC gives 8192 + 128 + 44 = 8364. chars is sized to the byte count because each char
     * uses at least one byte.
     */
    private static String decodeUtf(final byte[] array) {
        int count = 0;
        final int length = array.length;
        final char[] chars = new char[length];

        int i = 0;
        while (i < length) {
            final int value;
            if ((value = 255 & array[i]) < 192) {
                chars[count++] = (char) value;
                if (assertionsOff) {
                    throw null;
                }
            } else if (value < 224) {
                char char1 = (char) ((char) (value & 31) << 6);
                
                ++i;
                
                chars[count++] = (char) (char1 | (char) (array[i] & 63));
                if (assertionsOff) {
                    throw null;
                }
            } else if (i < length - 2) {
                char char1 = (char) ((char) (value & 15) << 12);
                
                ++i;
                
                char1 = (char) (char1 | (char) (array[i] & 63) << 6);
                
                ++i;
                chars[count++] = (char) (char1 | (char) (array[i] & 63));
            }
            ++i;
            if (assertionsOff) {
                throw null;
            }
        }
        
        return new String(chars, 0, count);
    }

    /**
     * T is inferred as RuntimeException at each call, so the compiler accepts throwing any
     * Throwable unchanged, checked ones included. The declared return value is never produced; it
     * only lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodType constantType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Resolves once, into slot 2, a static method of this class with the (Lookup, MutableCallSite,
     * String, Object[]) to Object signature of bootstrapConstant; failures are kept as
     * LinkageErrors, as in bootstrapHandle.
     */
    private static MethodHandle constantHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(EntryFormatter.class, "", constantType()), (LinkageError) null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(2, (Object) null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, (Object) null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Links the same way as siteDecrypt but uses its own slot 3, so the formatEntry string gets a
     * separate call site whose constant does not collide with label's.
     */
    private static String siteDecryptAgain(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Four atomic slots hold linked results: 0 and 3 are the two string call sites, 1 the
     * bootstrap handle and 2 the constant handle.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot, and the slot is then read back, so threads
         * racing to link all use whichever result landed first, success or failure.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored LinkageError on every call, so a failed link fails the same way each
         * time instead of retrying.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs a bootstrap handle and accepts the result only if it is a CallSite whose target
         * type equals arguments[2], the requested MethodType. Errors pass through as they are, and
         * any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective lookup exception into the LinkageError the JVM would raise: its
         * cause if that already is one, otherwise IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError by exception type, with IncompatibleClassChangeError as the fallback.
         * The new error's cause is the original cause when present, otherwise the exception
         * itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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

        /**
         * Uses the same unchecked rethrow as rethrow, applied to throwables raised by invoked
         * targets.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

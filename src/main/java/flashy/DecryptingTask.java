/*
 * Returns a string picked by the task's mode and a global flag, where each string it returns comes
 * from decrypting an entry of a DES-encrypted table at run time. call() picks one of five accessor
 * methods. Each accessor links a MutableCallSite once through CallSiteLinker, keeps it in a slot
 * of a shared atomic array, and invokes it with an int index and a long key. The first invocation
 * of a site runs bootstrapString, which decrypts the entry and rebinds the site to a constant. The
 * static initializer must fill encryptedStrings and decryptedCache before any site is invoked.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds an owner reference and a mode number; the mode selects which decrypted string call()
 * returns.
 */
class DecryptingTask implements Callable<String> {

    DecryptingTask(Host o, int i) {
        super();
        owner = o;
        mode = i;
    }

    @Override
    public String call() throws Exception {
        // Each accessor below XORs this per-call key with its own constant, so decryptString can
        // recover both the table slot and the DES key from the pair it receives.
        long k = key ^ 0x4192fdde2a06L;
        // The flag is read once, so every branch below sees the same value.
        boolean enabled = Flags.isEnabled();
        int target;
        try {
            // When enabled, modes 0 and 1 have their own strings and mode 3 goes to matchSite;
            // when disabled only mode 1 does. Example: enabled with mode 3 gives target 3 and
            // matchSite; disabled with mode 3 gives target 1 and falls through to the fallback.
            if (enabled) {
                if (mode == 0) {
                    return enabledZeroSite(20531, 0x503ddc80b911258aL ^ k);
                }
                if (mode == 1) {
                    return enabledOneSite(1406, 0x455f190fc22b70c0L ^ k);
                }
                target = 3;
            } else {
                target = 1;
            }
            if (mode == target) {
                return matchSite(10288, 0x480a74e0b582dd88L ^ k);
            }
        } catch (Exception e) {
            // propagate returns its argument unchanged, so the original exception is rethrown as
            // is.
            throw propagate(e);
        }
        // Any other mode, e.g. 7, gets the fallback string with the mode number appended.
        return new StringBuilder(fallbackSite(10435, 0x7bf099c39b93dd78L ^ k)).append(mode).toString();
    }

    final Host owner;
    private final int mode;
    /**
     * Maps a thread id to a three-element array of Cipher, SecretKeyFactory and a zero IV, so each
     * thread reuses its own Cipher instance across calls.
     */
    private static final Map threadCiphers = new HashMap(13);
    /**
     * Encrypted entries filled once by the static initializer; indices match decryptedCache.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled plaintext for each entry of encryptedStrings, so a slot is decrypted at most
     * once per successful call.
     */
    private static final String[] decryptedCache;
    private static final String label;
    /**
     * Read inside loops and before returns; while it is false the throw null branches are not
     * taken.
     */
    private static boolean flowGuard;
    /**
     * Class-wide base key computed once at class load; every other key in this class is an XOR of
     * it.
     */
    private static final long key = CachedNode.combine(0xc7a210493d7ab27eL, 0x312ab658ac7b4cd0L, DecryptingTask.class).derive(0x3031d3f9f82fL);

    // Decrypts an entry of the string table with a per-thread DES cipher and caches the result.
    private static String decryptString(int j, long l) {
        try {
            // The int is unmasked with the low 15 bits of the long key, so the caller's int alone
            // does not name a slot; the result must land in 0 to 4 or the array access throws.
            j ^= (int) (l & 0x7fff) ^ 23267;
            if (decryptedCache[j] == null) {
                Object[] cipherParts;
                try {
                    // The thread id is boxed so it can serve as the map key.
                    Long threadId = Thread.currentThread().getId();
                    cipherParts = (Object[]) threadCiphers.get(threadId);
                    if (cipherParts == null) {
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, cipherParts);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("flashy/hb$2", exception);
                }
                byte[] keyBytes = new byte[8];
                // Key bytes are the long's bytes in big-endian order: byte i is isolated by
                // shifting left i*8 bits and then right 56. Example: 0x0102030405060708 yields 01
                // through 08.
                keyBytes[0] = (byte) (int) (l >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (int) (l << i * 8 >>> 56);
                    if (flowGuard) {
                        throw null;
                    }
                }

                DESKeySpec deskeyspec = new DESKeySpec(keyBytes);
                SecretKey secretkey = ((SecretKeyFactory) cipherParts[1]).generateSecret(deskeyspec);
                ((Cipher) cipherParts[0]).init(2, secretkey, (IvParameterSpec) cipherParts[2]);
                // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the string carries
                // the raw ciphertext bytes.
                byte[] encrypted = encryptedStrings[j].getBytes("ISO-8859-1");
                decryptedCache[j] = decodeBytes(((Cipher) cipherParts[0]).doFinal(encrypted));
            }
            return decryptedCache[j];
        } catch (Throwable thrown) {
            // sneakyThrow rethrows checked exceptions without this method declaring them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes UTF-8-style bytes into chars: bytes below 0xC0 map directly, 0xC0 to 0xDF start
     * two-byte sequences, higher ones three-byte sequences. Example: C3 A9 gives (3 << 6) | 0x29 =
     * 0xE9.
     */
    private static String decodeBytes(byte[] bytes) {
        int i = 0;
        int length;
        // Each char consumes at least one byte, so the byte count bounds the output length.
        char[] chars = new char[length = bytes.length];
        int j = 0;
        while (j < length) {
            int k;
            if ((k = 255 & bytes[j]) < 192) {
                chars[i++] = (char) k;
            } else if (k < 224) {
                char c = (char) ((k & 31) << 6);
                j++;
                chars[i++] = (char) (c | (bytes[j] & 63));
            } else if (j < length - 2) {
                char c = (char) ((k & 15) << 12);
                j++;
                c = (char) (c | (bytes[j] & 63) << 6);
                j++;
                chars[i++] = (char) (c | (bytes[j] & 63));
            }
            j++;
            if (flowGuard) {
                throw null;
            }
        }

        // Only the first i chars were written, so the string stops there.
        return new String(chars, 0, i);
    }

    // Decrypts the two packed string pools into the string table.
    static {
        try {
            // Pool key, derived from the base key with its own XOR constant.
            long k1 = key ^ 0x37ea55051680L;

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (k1 >>> 56);
            for (int i2 = 1; i2 < 8; i2++) {
                keyBytes[i2] = (byte) (int) (k1 << i2 * 8 >>> 56);
                if (flowGuard) {
                    throw null;
                }
            }

            DESKeySpec deskeyspec = new DESKeySpec(keyBytes);
            SecretKey secretkey = secretkeyfactory.generateSecret(deskeyspec);
            // Mode 2 is decrypt, with an all-zero IV as in decryptString.
            cipher.init(2, secretkey, new IvParameterSpec(new byte[8]));

            String[] strings = new String[5];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // Chunks are length-prefixed: the first length is fixed, and after each chunk the char
            // at pos gives the next length, which the pos++ at the loop head then skips. Example:
            // with a 32-char first chunk, pos becomes 32, charAt(32) is read as n, and the next
            // chunk spans 33 to 33+n.
            int chunkLength = 32;
            int pos = -1;
            boolean secondPool = false;
            while (true) {
                pos++;
                String chunk = data.substring(pos, pos + chunkLength);
                strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((pos += chunkLength) < dataLength) {
                    chunkLength = data.charAt(pos);
                    continue;
                }
                // When the first pool is exhausted the loop switches to the second pool once, with
                // its own starting length of 24, and stops after that.
                if (secondPool) {
                    break;
                }
                data = "";
                dataLength = "".length();
                chunkLength = 24;
                pos = -1;
                secondPool = true;
            }

            encryptedStrings = strings;
            decryptedCache = new String[5];
            // label is resolved through slot 0 only after both tables are assigned, because its
            // site decrypts from them.
            label = initSite(17092, 0x344ba09f972f0bf8L ^ k1);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs on a site's first invocation: it decrypts the entry, then replaces the site's target
     * with a constant that ignores its int and long arguments, so later calls skip decryption.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutablecallsite, String name, Object[] arguments) {
        String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle methodhandle = MethodHandles.constant(String.class, value);
        mutablecallsite.setTarget(MethodHandles.dropArguments(methodhandle, 0, new Class[] {
            int.class, long.class
        }));
        return value;
    }

    /**
     * The initial target collects the site's arguments into an Object[] and passes them after
     * lookup, site and name to bootstrapString; explicitCastArguments adapts the Object result to
     * the site's String return.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodtype) {
        MutableCallSite mutablecallsite = new MutableCallSite(methodtype);
        try {
            MethodHandle methodhandle = bootstrapHandle1();
            MethodHandle methodhandle1 = methodhandle.asCollector(Object[].class, methodtype.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = mutablecallsite;
            arguments[2] = name;
            mutablecallsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodhandle1, 0, arguments), methodtype));
        }
        catch (Exception exception) {
            throw new RuntimeException((new StringBuilder()).append("flashy/hb$2").append(" : ").append(name).append(" : ").append(methodtype.toString()).toString(), exception);
        }
        if (flowGuard) {
            throw null;
        }
        return mutablecallsite;
    }

    private static Exception propagate(Exception e) {
        return e;
    }

    /**
     * Because T is erased, the cast does not check anything and a checked exception escapes
     * undeclared; the RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Resolves the bootstrap handle into slot 1 once; a lookup failure is also stored as a
     * LinkageError, so every later call rethrows that same error.
     */
    private static MethodHandle bootstrapHandle0() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(DecryptingTask.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveoperationexception) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(reflectiveoperationexception));
            }
            catch (LinkageError linkageerror) {
                linked = CallSiteLinker.keep(1, null, linkageerror);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Same as bootstrapHandle0, but for the bootstrapString handle in slot 6.
     */
    private static MethodHandle bootstrapHandle1() {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, MethodHandles.lookup().findStatic(DecryptingTask.class, "", bootstrapStringType()), null);
            }
            catch (ReflectiveOperationException reflectiveoperationexception) {
                linked = CallSiteLinker.keep(6, null, CallSiteLinker.failure(reflectiveoperationexception));
            }
            catch (LinkageError linkageerror) {
                linked = CallSiteLinker.keep(6, null, linkageerror);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The (int, long) to String signature shared by every accessor site.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[] {
            int.class, long.class
        });
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] {
            MethodHandles.Lookup.class, String.class, MethodType.class
        });
    }

    private static MethodType bootstrapStringType() {
        return MethodType.methodType(Object.class, new Class[] {
            MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class
        });
    }

    /**
     * Holds one-time resolved results, either a value or an error, in seven slots: 0 for label, 1
     * and 6 for the bootstrap handles, 2 to 5 for the sites used by call().
     */
    private static final class CallSiteLinker {

        /**
         * Expects lookup, name and type as parameters; the result must be a CallSite whose target
         * type equals the requested type in parameters[2]. Errors pass through and anything else
         * is wrapped.
         */
        static Object site(MethodHandle bootstrap, Object... parameters) {
            try {
                Object result = bootstrap.invokeWithArguments(parameters);
                if(!(result instanceof CallSite)) throw new ClassCastException();
                if(!((CallSite)result).getTarget().type().equals(parameters[2])) throw new WrongMethodTypeException();

                return result;
            } catch (Error e) { throw e;
            } catch (Throwable e) { throw new BootstrapMethodError(e); }
        }

        /**
         * Needs a bootstrap whose first of at least two parameters is a Lookup, then converts its
         * result to the class in parameters[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... parameters) {
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();

                Object value = bootstrap.invokeWithArguments(parameters);
                MethodHandle constant = MethodHandles.identity((Class<?>) parameters[2]);
                return constant.invoke(value);
            } catch (Error e) { throw e;
            } catch (Throwable e) { throw new BootstrapMethodError(e); }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. Example: NoSuchMethodException
         * becomes NoSuchMethodError, caused by its own cause if present.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if(e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();

            LinkageError error = new IncompatibleClassChangeError(e.getMessage());

            if(e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if(e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if(e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());

            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T { throw (T) e; }

        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<CallSiteLinker>(7);

        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets the first thread's result win a race; returning the stored cell makes
         * every thread use that winner.
         */
        static CallSiteLinker keep(int loc, Object value, LinkageError error) {
            cells.compareAndSet(loc, null, new CallSiteLinker(value, error));
            return cells.get(loc);
        }

        Object get() {
            if(error != null) throw error;
            return value;
        }
    }

    /**
     * If the slot is empty it links and stores the site, caching any LinkageError instead.
     */
    private static String initSite(int i, long l) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type that decryptType gives the
            // site, or it throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern as initSite, using slot 2 for the enabled mode 0 string.
     */
    private static String enabledZeroSite(int i, long l) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern, slot 3, for the enabled mode 1 string.
     */
    private static String enabledOneSite(int i, long l) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern, slot 4, for the string returned when mode equals the target chosen in call().
     */
    private static String matchSite(int i, long l) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same pattern, slot 5, for the prefix that call() appends the mode to.
     */
    private static String fallbackSite(int i, long l) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle0(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, l);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }
}

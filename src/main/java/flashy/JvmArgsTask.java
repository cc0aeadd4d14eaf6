/*
 * Builds a text report of the running JVM's start-up arguments. call() reads them from the
 * RuntimeMXBean, keeps those that begin with a fixed prefix, joins them with spaces, and formats
 * their count and joined text with a fixed pattern. The prefix, the pattern and a label are stored
 * as DES-encrypted chunks that the static initializer splits out of a packed string. Each site
 * method links a MutableCallSite whose first call decrypts one entry and then rebinds the site to
 * a constant. Linked sites and method handles are stored once in CallSiteCell slots, so later
 * calls reuse them or rethrow the stored linkage error.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class JvmArgsTask implements Callable {
    private static final String label;
    /**
     * Decrypted strings by slot index, filled lazily by decryptString; a null slot means that
     * string has not been decrypted yet.
     */
    private static final String[] stringCache;
    final ErrorReport owner;

    /**
     * Base key shared by the static initializer and call(); each use xors it with a local constant
     * to get its own working key or seed.
     */
    private static final long key = CachedNode.combine( 0x5181ccb102c1c17aL ^ 0xe27519c8c63b862eL, 0x9ac12c4ed4ec7882L ^ 0x918daec6db3ad42dL, MethodHandles.lookup().lookupClass()).findNext(0x44a1eb9e13cfaf9fL ^ 0x44a14304df437e1eL);
    /**
     * Per-thread cipher, key factory and IV, keyed by thread id, so threads never share one
     * Cipher's init state between init and doFinal.
     */
    private static final Map cipherCache = new HashMap(13);
    private static boolean assertionsDisabled;
    /**
     * Ciphertext per string, one ISO-8859-1 string per chunk, indexed the same way as stringCache.
     */
    private static final String[] encryptedStrings;

    static {
        try {
            long key = JvmArgsTask.key ^ (0x6a29fae6677b5479L ^ 0x6a29e8b01c1b514dL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // DES key taken from the top byte of the key shifted by each byte position
            byte[] keyBytes = new byte[8];
            // Bytes come out most significant first: a key of 0x0102030405060708 gives key bytes 1
            // through 8 in order.
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                i++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Same cipher setup as decryptString, so a chunk decrypts identically here and there.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decrypted = new String[3];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            int chunkLength = 16;
            // The offset starts one low because the loop increments it before each chunk: the
            // first chunk spans 0 to 15, the length char at 16 is skipped, and a next chunk of
            // length n spans 17 to 16+n.
            int offset = -1;

            // each chunk is followed by a char holding the length of the next chunk
            while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                if (assertionsDisabled) {
                    throw null;
                }
                // ISO-8859-1 maps each char to exactly one byte, so the chunk's ciphertext bytes
                // pass to the cipher unchanged; decodeBytes then turns the plaintext bytes into
                // chars.
                String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                decrypted[count++] = value;
                // Ends once the offset reaches the end; otherwise the char at the offset is read
                // as the next chunk length and skipped by the increment at the top.
                if ((offset += chunkLength) >= packedLength) {
                    break;
                }
                chunkLength = packed.charAt(offset);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Both arrays must be assigned before labelSite runs, because its first call goes
            // through decryptString, which reads both.
            encryptedStrings = decrypted;
            stringCache = new String[3];
            label = labelSite(2780, 0xee283281b828e904L ^ 0xba4906613be4dbc0L ^ key);
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable t) {
            // Any failure, checked or not, leaves the initializer through rethrow without being
            // wrapped here.
            throw rethrow(t);
        }
    }

    /**
     * Returns its argument unchanged so call() can end with a throw statement.
     */
    private static Exception passThrough(Exception e){return e;}

    /**
     * When Flags.isEnabled() is false, the loop calls hasNext before each next; every argument
     * starting with the prefix bumps count and is appended, and once hasNext is false the
     * formatted report is returned. That is the only return.
     */
    @Override
    public String call() throws Exception {
        long key = JvmArgsTask.key ^ (0x4365fa37e3178af4L ^ 0x4365ce93898eb2a3L);
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        boolean flag = Flags.isEnabled();
        List arguments = runtime.getInputArguments();
        int count = 0;
        StringBuilder builder = new StringBuilder();
        Iterator iterator = arguments.iterator();
        Exception failure;
        // checkNext selects the hasNext step; it starts false when the flag is set, so the first
        // pass calls next() without checking hasNext.
        boolean checkNext = !flag;

        while (true) {
            Object current = null;
            boolean matched = false;
            boolean checking;
            if (checkNext) {
                matched = iterator.hasNext();
                checking = true;
            } else {
                try {
                    current = iterator.next();
                } catch (Exception e) {
                    failure = e;
                    break;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                checking = false;
            }

            while (true) {
                if (checking) {
                    if (!matched) {
                        // Reached once hasNext reports no more arguments: the pattern gets the
                        // match count first and the space-joined matches second.
                        String format = formatSite(15956, 0x1f2583649a91fc5bL ^ 0x42661109b0c24777L ^ key);
                        Object[] formatArgs = new Object[2];
                        formatArgs[0] = count;
                        formatArgs[1] = builder.toString();
                        current = String.format(format, formatArgs);
                        if (!flag) {
                            return (String) current;
                        }
                        checking = false;
                        continue;
                    }
                    checkNext = false;
                    break;
                }

                Object argument = current;
                // Each argument is cast to String; the prefix comes from a linked site and is
                // decrypted only on that site's first call.
                matched = ((String) argument).startsWith(prefixSite(15958, 0xe17b580ff7c977beL ^ 0xd7282c7f6b42cc91L ^ key));
                if (!flag) {
                    if (!matched) {
                        checkNext = true;
                        break;
                    }
                    // matching arguments are joined with single spaces
                    if (count++ > 0) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // count is tested before it is incremented, so the first match gets no
                        // leading space: matches a, b and c build "a b c" with count 3.
                        builder.append(" ");
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                    builder.append(argument);
                    checkNext = true;
                    break;
                }
                checking = true;
            }
        }

        // Reached only when next() throws, and that exception is thrown as is.
        throw passThrough(failure);
    }

    /**
     * Returns the string for an id and seed, decrypting and caching it on first request. The slot
     * is id ^ (seed & 0x7FFF) ^ 12789: for id 5 and a seed whose low 15 bits are 12784, 5 ^ 12784
     * ^ 12789 gives slot 0. Once a slot is filled, later calls return it whatever the seed.
     */
    private static String decryptString(int id, long seed) {
        try {
            int index = id ^ (int) (seed & 0x7FFFL) ^ 12789;
            if (stringCache[index] == null) {
                Object[] cipherParts;

                cached: {
                    try {
                        // Cipher objects carry init state, so each thread gets its own set,
                        // created on first use and reused afterwards.
                        Long threadId = Thread.currentThread().getId();
                        cipherParts = (Object[]) cipherCache.get(threadId);
                        if (cipherParts != null) {
                            break cached;
                        }
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cipherParts);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/oe$6", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                // The whole 64-bit seed becomes the DES key, most significant byte first, not just
                // the low bits used for the slot.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                    i++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherParts[1]).generateSecret(spec);
                ((Cipher) cipherParts[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherParts[2]);
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                stringCache[index] = decodeBytes(((Cipher) cipherParts[0]).doFinal(bytes));
            }

            return stringCache[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Decodes UTF-8 style bytes: a byte below 192 is the char itself, 192 to 223 combines five
     * bits with six from the next byte, and higher combines four bits with six from each of the
     * next two. For example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 233, and 0xE2 0x82 0xAC gives (2 <<
     * 12) | (2 << 6) | 0x2C = 8364.
     */
    private static String decodeBytes(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int current;
            if ((current = 255 & bytes[i]) < 192) {
                chars[count++] = (char) current;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (current < 224) {
                char high = (char) ((char) (current & 31) << 6);
                i++;
                char value = (char) (high | (char) (bytes[i] & 63));
                chars[count++] = value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (i < length - 2) {
                char high = (char) ((char) (current & 15) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 63) << 6);
                i++;
                char value = (char) (middle | (char) (bytes[i] & 63));
                chars[count++] = value;
            }
            i++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // count can be below the array size because each multi-byte sequence yields one char.
        return new String(chars, 0, count);
    }

    /**
     * Runs on a site's first call. It decrypts the string for the passed id and seed, then
     * retargets the site to a constant that drops the int and long arguments, so later calls
     * return the same string without decrypting.
     */
    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite site, String name, Object[] args) {
        final String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    JvmArgsTask(ErrorReport owner) {
        this.owner = owner;
    }

    /**
     * Creates a MutableCallSite of the requested type. Its first target collects the call's
     * arguments into an Object[] and hands them to bootstrapString, after the lookup, the site and
     * the name.
     */
    private static CallSite bootstrapSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // explicitCastArguments adapts the Object-returning handle to the site's (int,
            // long)String type so invokeExact at the call sites matches.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException("flashy/oe$6" + " : " + name + " : " + type.toString(), e);
        }

        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    /**
     * Throws any Throwable without declaring it: the cast to T is erased, so checked exceptions
     * pass through unchanged, and the return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links slot 0 on first use and invokes its target with the id and seed. If linking failed,
     * the stored LinkageError is thrown on this call and every later one. formatSite and
     * prefixSite do the same with slots 2 and 3, so each owns its own call site and string.
     */
    private static String labelSite(int id, long seed) {
        CallSiteCell cell;
        if ((cell = CallSiteCell.cells.get(0)) == null)
            try {
                cell = CallSiteCell.keep( 0, CallSiteCell.site( bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep( 0, null, e);
            }
        try {
            // invokeExact needs exactly the (int, long)String signature, which stringSiteType
            // gives the site.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Looks up, once, the static bootstrap matching bootstrapSiteType and stores it in slot 1; a
     * reflective failure is stored as the matching LinkageError.
     */
    private static MethodHandle bootstrapSiteHandle() {
        CallSiteCell cell;
        if ((cell = CallSiteCell.cells.get(1)) == null)
            try {
                cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(JvmArgsTask.class, "", bootstrapSiteType() ), null );
            } catch (ReflectiveOperationException e) {
                cell = CallSiteCell.keep(1,null, CallSiteCell.failure(e) );
            } catch (LinkageError e) {
                cell = CallSiteCell.keep( 1, null, e);
            }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapSiteType(){
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType stringSiteType(){
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    private static String formatSite(int id, long seed) {
        CallSiteCell cell;
        if ((cell = CallSiteCell.cells.get(2)) == null)
            try {
                cell = CallSiteCell.keep( 2, CallSiteCell.site( bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep( 2, null, e);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String prefixSite(int id, long seed) {
        CallSiteCell cell;
        if ((cell = CallSiteCell.cells.get(3)) == null)
            try {
                cell = CallSiteCell.keep( 3, CallSiteCell.site( bootstrapSiteHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep( 3, null, e);
            }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 4 holds the handle that bootstrapSite installs as each site's first target, with the
     * same caching and failure rules as slot 1.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallSiteCell cell;
        if ((cell = CallSiteCell.cells.get(4)) == null)
            try {
                cell = CallSiteCell.keep( 4, MethodHandles.lookup().findStatic(JvmArgsTask.class, "", bootstrapStringType() ), null );
            } catch (ReflectiveOperationException e) {
                cell = CallSiteCell.keep( 4,null, CallSiteCell.failure(e) );
            } catch (LinkageError e) {
                cell = CallSiteCell.keep( 4, null, e);
            }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapStringType(){
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Holds either a linked value or the LinkageError from linking it; cells has five slots,
     * indexes 0 to 4, one per site or handle.
     */
    private static final class CallSiteCell {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(5);


        CallSiteCell(Object callSite, LinkageError error) {
            this.value = callSite;
            this.error = error;
        }

        static CallSiteCell keep(final int index, final Object o, final LinkageError error){
            // compareAndSet keeps the first cell stored, so racing threads all end up with the
            // same cell and a losing cell is discarded.
            cells.compareAndSet(index, null, new CallSiteCell(o, error) );
            return cells.get(index);
        }

        Object get(){
            // A stored failure is rethrown on every access rather than retrying the link.
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes a bootstrap with lookup, name and type, and requires a CallSite whose target
         * type equals args[2]; Errors pass through and any other throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... args){
            try {
                final Object o = bootstrap.invokeWithArguments(args);
                if (!(o instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) o).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return o;
            } catch (Error e) { throw e; } catch (Throwable e) { throw new BootstrapMethodError(e); }
        }

        /**
         * Requires a handle whose first of at least two parameters is a Lookup, invokes it, and
         * passes the result through identity for the class in args[2], which casts it to that
         * class.
         */
        static Object constant(final MethodHandle cst, final Object... args){
            try {
                if (cst.type().parameterCount() < 2 || cst.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(cst.invokeWithArguments(args));
            } catch (Error e) { throw e; } catch (Throwable e) { throw new BootstrapMethodError(e); }
        }

        /**
         * Maps a reflective exception to a LinkageError of matching kind,
         * IncompatibleClassChangeError by default; a LinkageError cause is returned as is, and any
         * other cause, or the exception itself, becomes the cause.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) result = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) result = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) result = new NoSuchFieldError(e.getMessage());
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        /**
         * The same undeclared rethrow as the outer class's rethrow.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T { throw (T)t; }
    }
}

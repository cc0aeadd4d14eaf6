/*
 * Receives the combined result of a task's scheduled buffer compiles, moves the task from WAITING
 * to DONE and then applies the result through the task's runner with the rule set captured at
 * construction. On success and on failure it first hands the task back to its TaskRunner through
 * delegateHandleTask. On failure it raises a crash report unless the future was cancelled or
 * interrupted. Log and crash texts come from a small string table. The static initializer removes
 * an outer DES layer, and per-message accessors link a MutableCallSite whose first call decrypts
 * the inner layer and rebinds the site to a constant.
 */
package flashy;

import com.google.common.util.concurrent.FutureCallback;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class TaskCallback implements FutureCallback {
    /**
     * Per-class seed from KeyDeriver; the static initializer, completeTask and onFailure each XOR
     * it with their own constant to get a key, so changing the seed changes every derived key.
     */
    private static final long seed = flashy.KeyDeriver.combine(0x90912add10b3e8c2L ^ 0x716239ae1092e6d9L,
            0x1c051d81f293d1abL ^ 0x28119f6b4696cf75L, MethodHandles.lookup().lookupClass())
            .findNext(0xec24d3b50c01db94L ^ 0xec2428283f1a549bL);
    /**
     * Entries left after the static initializer removes the outer layer; each is still ciphertext
     * that decryptString decrypts again with a call-site key.
     */
    private static final String[] strings;
    /**
     * Plaintext cache parallel to strings, filled on demand; a null slot means that entry has not
     * been decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Per-thread Cipher, SecretKeyFactory and IV, keyed by thread id, so a thread reuses its own
     * Cipher instead of building one per string.
     */
    private static final Map threadCaches = new HashMap(13);

    // Decrypts the string table, a run of length-prefixed chunks.
    static {
        try {
            // Key for the outer layer, derived from the class seed.
            long key = seed ^ (0xce088e2133b4a073L ^ 0xce08fbe37f1ebc80L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key bytes are the long in big-endian order: shifting left by 8*i and then right
            // by 56 isolates byte i, so 0x0102030405060708 yields {1,2,3,4,5,6,7,8}.
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++)
                keyData[i] = (byte) (key << 8 * i >>> 56);
            // CBC with a fixed IV of eight zero bytes, the same IV that decryptString uses.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyData)),
                    new IvParameterSpec(new byte[8]));
            // Sized for three entries, matching decryptedStrings and the indexes that
            // decryptString accepts.
            String[] decoded = new String[3];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            // The first chunk has this fixed length; every later chunk is preceded by one char
            // whose value is its length.
            int chunkLength = 32;
            // Starts at -1 because each pass increments offset before reading, which also steps
            // over a length char. For example, the first chunk spans 0..31 and offset becomes 32;
            // the char there gives length L, and the next pass reads from 33 for L chars.
            int offset = -1;
            while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char 0..255 to one byte, which recovers the raw ciphertext;
                // interning lets equal entries share one String.
                decoded[count++] = modifiedUtf8Decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // Stops at the end of the data; otherwise offset now sits on the next length char.
                if ((offset += chunkLength) >= dataLength) {
                    break;
                }
                chunkLength = data.charAt(offset);
            }
            strings = decoded;
            decryptedStrings = new String[3];
        } catch (Throwable thrown) {
            // Lets any failure, checked or not, leave the initializer without being declared, and
            // class initialization then fails.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the plaintext for a scrambled index and call-site key. It decrypts on first use and
     * caches the result, so later calls for the same index return the cached text whatever key
     * they pass.
     */
    private static String decryptString(int index, long key) {
        try {
            // Unscrambles the index with the masked low bits of key and a fixed constant, so an
            // index is only meaningful together with the key it was issued with.
            index ^= (int) (key & (0x6fe85f3db70ba1e9L ^ 0x6fe85f3db70bde16L)) ^ (516303262 ^ 516316015);
            if (decryptedStrings[index] == null) {
                Object[] ciphers;
                try {
                    // The thread id is boxed to a Long to serve as the map key.
                    Long id = Thread.currentThread().getId();
                    ciphers = (Object[]) threadCaches.get(id);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCaches.put(id, ciphers);
                    }
                } catch (Exception e) {
                    // Wraps a failure to obtain the DES cipher or key factory.
                    throw new RuntimeException("flashy/iN$2", e);
                }
                // Uses the same big-endian key layout as the static initializer, built here from
                // the call-site key.
                byte[] keyData = new byte[8];
                keyData[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++)
                    keyData[i] = (byte) (key << 8 * i >>> 56);
                DESKeySpec desKeySpec = new DESKeySpec(keyData);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(desKeySpec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
                // The cached cipher is re-initialised with this key on every miss, because
                // different entries use different keys.
                byte[] bytes = strings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = modifiedUtf8Decode(((Cipher) ciphers[0]).doFinal(bytes));
            }
            // Later calls for this index skip the cipher entirely.
            return decryptedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes 1-, 2- and 3-byte sequences in Java's modified UTF-8 form into chars. For example,
     * bytes C3 A9 give ((0xC3 & 31) << 6) | (0xA9 & 63) = 0xE9. Bytes below 0xC0 are copied as
     * chars directly, and the result is trimmed to the p chars actually written.
     */
    private static String modifiedUtf8Decode(byte[] bytes) {
        int p = 0;
        char[] chars = new char[bytes.length];
        for (int i = 0, n = bytes.length; i < n; i++) {
            int value = bytes[i] & 0xff;
            if (value < 0xc0) {
                chars[p++] = (char) value;
            } else if (value < 0xe0) {
                chars[p++] = (char) (((value & 31) << 6) | (bytes[++i] & 63));
            } else if (i < n - 2) {
                chars[p++] = (char) (((value & 15) << 12) | ((bytes[++i] & 63) << 6) | (bytes[++i] & 63));
            }
        }
        return new String(chars, 0, p);
    }

    // Decrypts the string for a call site once and binds the site to it.
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite target, String name, Object[] args) {
        // args holds the index and key that the call site received, boxed by asCollector and
        // explicitCastArguments in bootstrapCallSite.
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        // Rebinds the site to a constant that ignores its (int, long) arguments, so later calls
        // return value without decrypting again.
        target.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
        return value;
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target routes to
     * bootstrapConstant. The call's own arguments are gathered into an Object[] and prefixed with
     * the lookup, the site itself and the name.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        java.lang.invoke.MutableCallSite callSite = new java.lang.invoke.MutableCallSite(type);
        try {
            // asCollector packs the site's parameters, index and key, into the trailing Object[]
            // of bootstrapConstant.
            java.lang.invoke.MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            handle = java.lang.invoke.MethodHandles.insertArguments(handle, 0, new Object[]{caller, callSite, name});
            // Adapts the Object-typed handle to the site's exact type so that setTarget accepts
            // it; int and long arrive boxed as Integer and Long, which are the casts
            // bootstrapConstant relies on.
            handle = java.lang.invoke.MethodHandles.explicitCastArguments(handle, type);
            callSite.setTarget(handle);
        } catch (Exception e) {
            // Adds the site name and type to any failure while building the target.
            RuntimeException re = new RuntimeException("flashy/iN$2" + " : " + name + " : " + type.toString(), e);
            throw re;
        }
        return callSite;
    }

    /**
     * Runner that scheduled this callback; the task is handed back through it on success and on
     * failure.
     */
    final TaskRunner outer;
    private final Task task;
    /**
     * Rule set captured when the compiles were scheduled; it is passed to applyResult on success.
     */
    private final RuleSet context;

    TaskCallback(TaskRunner runner, Task task, RuleSet options) {
        this.outer = runner;
        this.task = task;
        this.context = options;
    }

    /**
     * Guava passes the combined list from Futures.allAsList as an Object, so it is cast to List
     * and forwarded.
     */
    public void onSuccess(Object result) {
        this.completeTask((List) result);
    }

    /**
     * Hands the task back first. It then marks the task DONE, under the task lock, only if it is
     * still WAITING. applyResult runs after the lock is released, so the runner's work does not
     * hold the task lock.
     */
    public void completeTask(List result) {
        long key = seed ^ (0x35c1e3da844f9f25L ^ 0x35c19a9f4ebcbefaL);
        // When skipFlow is true, neither the state change nor the warning happens, and no result
        // is applied.
        boolean skip = Switches.skipFlow();
        TaskRunner.delegateHandleTask(this.outer, this.task);

        this.task.getLock().lock();
        boolean done;
        try {
            // Another thread may have moved the task out of WAITING while the compiles ran; the
            // result is then dropped.
            done = !skip && this.task.getState() == TaskState.WAITING;
            if (done) {
                this.task.setState(TaskState.DONE);
            } else if (!skip && !this.task.isStarted()) {
                TaskRunner.getLogger().warn(new StringBuilder(notWaitingWarningPrefix(1593568253 ^ 1593541255,
                        0xd9f7a3039027aaa5L ^ 0xffb26b5d9fdc1f87L ^ key))
                        .append(this.task.getState())
                        .append(notWaitingWarningSuffix(847656136 ^ 847663832,
                                0xa1d9f1d4853c8590L ^ 0xef4845576cdf3fd9L ^ key)).toString());
            }
        }
        catch (Throwable throwable) {
            // Unlocks on failure before rethrowing; the normal path unlocks after the block, so
            // the lock is released exactly once either way.
            this.task.getLock().unlock();
            throw throwable;
        }
        this.task.getLock().unlock();

        // done was decided under the lock, so whether the result is applied reflects the state
        // seen at that moment.
        if (done) {
            this.task.getRunner().applyResult(this.context);
        }
    }

    /**
     * Hands the task back first, then treats any failure other than cancellation or interruption
     * as fatal and crashes the client with a wrapped report.
     */
    public void onFailure(Throwable throwable) {
        long key = seed ^ (0x9b84cd9a608065baL ^ 0x9b84ef82c2116eaaL);
        TaskRunner.delegateHandleTask(this.outer, this.task);
        // A CancellationException is expected when FutureCanceller cancels the combined future, so
        // it is not reported.
        if (!(throwable instanceof CancellationException) && !(throwable instanceof InterruptedException)) {
            GameClient2.getInstance().crash(ErrorReport.wrap(throwable,
                    failureMessage(-322180106 ^ -322178535, 0xe0fdd973d4fc0f09L ^ 0x853e66764cd6e073L ^ key)));
        }
    }

    /**
     * Throws thrown as the generic type T, so checked throwables pass through undeclared; the
     * RuntimeException return type only lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links a call site of type (int,long)String into cell 0 on first use and invokes it. The
     * first call decrypts the message, and later calls get the constant that the site was rebound
     * to.
     */
    private static String failureMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Links through bootstrapCallSite's handle. A LinkageError is stored in the cell,
                // so later calls rethrow it instead of retrying.
                linked = Linkage.keep(0, Linkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact (int,long)String type, which is why the result is
            // cast to String and index and key stay primitive.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Rethrows whatever the site raised, without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to bootstrapCallSite, or the LinkageError from looking it up.
     */
    private static MethodHandle callSiteBootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TaskCallback.class, "", callSiteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError before they are
                // cached.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Type of bootstrapCallSite: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType callSiteBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type shared by the message sites: scrambled index and key in, plaintext out.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern as failureMessage, using cell 2.
     */
    private static String notWaitingWarningSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking pattern as failureMessage, using cell 3.
     */
    private static String notWaitingWarningPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4 caches the handle to bootstrapConstant that bootstrapCallSite builds every site
     * around.
     */
    private static MethodHandle constantBootstrapHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findStatic(TaskCallback.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Type of bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning Object.
     */
    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites and bootstrap handles, one cell each.
    private static final class Linkage {
        /**
         * Cells 0 to 4, one per accessor; once a cell is set, it is never replaced.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        /**
         * The linked CallSite or MethodHandle; it is null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins. compareAndSet only stores into an empty cell, and the cell's current
         * content is returned, so racing threads all end up with the same Linkage.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown on every access.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and checks that the result is a CallSite
         * whose target type equals arguments[2], the requested type. Errors pass through
         * unchanged, and other throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is.
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException get their Error
         * counterparts, and anything else becomes IncompatibleClassChangeError. The original
         * cause, or else the exception itself, is attached as the cause.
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
         * Same unchecked rethrow as the outer rethrow, for use inside Linkage.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

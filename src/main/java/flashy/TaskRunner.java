/*
 * Worker loop that takes tasks from a TaskSource, builds each one on its own thread and schedules
 * the task's buffer compiles. runTask moves a task from PENDING to RUNNING to WAITING under the
 * task lock. It compiles between the two locked steps, using the view entity's eye position, and
 * then hands the scheduled futures to a TaskCallback that finishes the task. A Dispatcher comes
 * either from the fixed provider given at construction or, without one, from the source, and
 * handleTask returns it to the source. Flags from Switches decide whether the state checks run and
 * which phase takes which compile path.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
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

public class TaskRunner implements Runnable {
    /**
     * Shared logger; TaskCallback logs through getLogger.
     */
    private static final Logger logger = LogManager.getLogger();
    /**
     * Per-class seed from KeyDeriver; the static initializer, run and runTask each XOR it with
     * their own constant to get a key.
     */
    private static final long seed = flashy.KeyDeriver.combine(0x5fef4960acd376e9L ^ 0x9e2f88e8ae29f942L,
            0x658197808c5026e3L ^ 0x1d9cc6e5d3883757L, MethodHandles.lookup().lookupClass())
            .findNext(0x2c04bff9217792b0L ^ 0x2c0447abfe88b5d3L);
    /**
     * Inner-layer ciphertext entries left after the static initializer, indexed by decryptString.
     */
    private static final String[] strings;
    /**
     * Plaintext cache parallel to strings; a null slot means the entry is not yet decrypted.
     */
    private static final String[] decryptedStrings;
    /**
     * Per-thread Cipher, key factory and IV keyed by thread id.
     */
    private static final Map threadCaches = new HashMap(13);

    // Decrypts the string table; each block is a run of length-prefixed chunks.
    static {
        try {
            // Key for the outer layer, derived from the seed.
            long key = seed ^ (0x90fac0e393bede67L ^ 0x90facd462d73af44L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Big-endian key bytes; for 0x0102030405060708 the loop yields {1,...,8}.
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++)
                keyData[i] = (byte) (key << 8 * i >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyData)),
                    new IvParameterSpec(new byte[8]));
            // Six entries across both blocks, matching decryptedStrings.
            String[] decoded = new String[6];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            // The first chunk of the first block is fixed at 40 chars; every later chunk is
            // prefixed by a char holding its length.
            int chunkLength = 40;
            // Starts at -1 because offset is incremented before each read, which skips the length
            // char. The first chunk spans 0..39, the char at 40 gives the next length L, and the
            // next pass reads from 41.
            int offset = -1;
            boolean lastPart = false;
            while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                // ISO-8859-1 turns each char 0..255 back into one ciphertext byte.
                decoded[count++] = modifiedUtf8Decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // If data remains, offset sits on the next length char, which is read before
                // continuing.
                if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue;
                }
                // lastPart records that the second block has been read, so reaching its end ends
                // the loop.
                if (lastPart) {
                    break;
                }
                // the table continues in a second block
                lastPart = true;
                data = "";
                dataLength = data.length();
                // The second block restarts at offset -1 with a fixed first chunk of 48 chars;
                // count is not reset, so its entries follow those of the first block.
                chunkLength = 48;
                offset = -1;
            }
            strings = decoded;
            decryptedStrings = new String[6];
        } catch (Throwable thrown) {
            // Lets any failure leave the initializer undeclared, which fails class initialization.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the plaintext for a scrambled index and call-site key, decrypting the inner layer on
     * first use and caching the result.
     */
    private static String decryptString(int index, long key) {
        try {
            // Unscrambles the index with the masked low bits of key and a fixed constant.
            index ^= (int) (key & (0x7f6575cf99003af7L ^ 0x7f6575cf99004508L)) ^ (-1628300072 ^ -1628296785);
            if (decryptedStrings[index] == null) {
                Object[] ciphers;
                try {
                    // The thread id keys this thread's cipher objects.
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
                    throw new RuntimeException("flashy/iN", e);
                }
                // Same key layout as the static initializer, built here from the call-site key.
                byte[] keyData = new byte[8];
                keyData[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++)
                    keyData[i] = (byte) (key << 8 * i >>> 56);
                DESKeySpec desKeySpec = new DESKeySpec(keyData);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(desKeySpec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
                byte[] bytes = strings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = modifiedUtf8Decode(((Cipher) ciphers[0]).doFinal(bytes));
            }
            // Hits return the cached text without touching the cipher.
            return decryptedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes modified UTF-8 sequences into chars. For example, E2 82 AC gives (2 << 12) | (2 <<
     * 6) | 0x2C = 0x20AC. Bytes below 0xC0 are copied directly, and a three-byte lead without two
     * following bytes writes nothing.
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
        // args carries the boxed index and key from the call site.
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        // Later calls on this site return value directly, ignoring index and key.
        target.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
        return value;
    }

    /**
     * Builds a MutableCallSite whose first target calls bootstrapConstant with the lookup, the
     * site, the name and the collected (index, key) arguments.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        java.lang.invoke.MutableCallSite callSite = new java.lang.invoke.MutableCallSite(type);
        try {
            // Collects the site's parameters into the trailing Object[].
            java.lang.invoke.MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            handle = java.lang.invoke.MethodHandles.insertArguments(handle, 0, new Object[]{caller, callSite, name});
            // Casts to the site's exact type, boxing int and long for bootstrapConstant.
            handle = java.lang.invoke.MethodHandles.explicitCastArguments(handle, type);
            callSite.setTarget(handle);
        } catch (Exception e) {
            // Adds the site name and type to any failure.
            RuntimeException re = new RuntimeException("flashy/iN" + " : " + name + " : " + type.toString(), e);
            throw re;
        }
        return callSite;
    }

    /**
     * Fixed dispatcher; when null, each task takes one from the source and handleTask returns it.
     */
    private final Dispatcher provider;
    private final TaskSource source;

    /**
     * Runner without a fixed dispatcher, so dispatchers come from the source.
     */
    public TaskRunner(TaskSource source) {
        this(source, null);
    }

    public TaskRunner(TaskSource source, Dispatcher provider) {
        this.source = source;
        this.provider = provider;
    }

    /**
     * Runs tasks one after another until interrupted or until a task throws.
     */
    @Override
    public void run() {
        long key = seed ^ (0x949002da678ef58cL ^ 0x949024d0abc7328aL);
        do {
            try {
                // takeTask may block; an InterruptedException from it, or from runTask, is how the
                // loop is stopped.
                this.runTask(this.source.takeTask());
            } catch (InterruptedException renew) {
                // Interruption ends the worker quietly, with only a debug message.
                logger.debug(interruptedMessage(1698370905 ^ 1698372460, 0xd5c61b0576318bd0L ^ 0xf33a0d1beafc08b6L ^ key));
                return;
            }
            catch (Throwable throwable) {
                // Any other throwable crashes the client with a report enriched by
                // addReportDetails, and the loop ends.
                ErrorReport errorReport = ErrorReport.wrap(throwable,
                        crashMessage(545230525 ^ 545255414, 0xa296362e5cae377fL ^ 0xbe4c8952bfcedb66L ^ key));
                GameClient2.getInstance().crash(GameClient2.getInstance().addReportDetails(errorReport));
                return;
            }
        } while (true);
    }

    /**
     * Builds one task and schedules its compiles. The state is checked under the lock before and
     * after the compile step, and the lock is not held while compiling.
     */
    protected void runTask(Task task) throws InterruptedException {
        long key = seed ^ (0x850dbb7bbe460ef1L ^ 0x850da2d6efb641f8L);
        // With normalFlow false, the state checks are skipped, the task is always set to RUNNING
        // and then WAITING, and the phase choice below shifts.
        boolean flag = Switches.normalFlow();
        task.getLock().lock();
        boolean notPending;
        try {
            // With the flag on, only a PENDING task is built; any other state makes this call
            // return after a possible warning.
            notPending = flag && task.getState() != TaskState.PENDING;
            if (notPending) {
                if (!task.isStarted()) {
                    logger.warn(new StringBuilder(notPendingWarningPrefix(370297422 ^ 370299022,
                            0x5bab3d088a85887aL ^ 0x680d9042dfc797e2L ^ key))
                            .append(task.getState())
                            .append(notPendingWarningSuffix(-1267560331 ^ -1267539042,
                                    0x859dd358c73bee1dL ^ 0xa0848950015998afL ^ key)).toString());
                }
            } else {
                // Claims the task under the lock before any work starts.
                task.setState(TaskState.RUNNING);
            }
        }
        catch (Throwable throwable) {
            task.getLock().unlock();
            throw throwable;
        }
        task.getLock().unlock();
        if (notPending) {
            return;
        }

        // The view entity supplies the eye position for compiling.
        Entity entity = GameClient2.getInstance().getViewEntity();
        if (flag) {
            // Without a view entity, task.run2() runs instead and nothing is compiled or
            // scheduled.
            if (entity == null) {
                task.run2();
                return;
            }
            // May block in takeResult until the source yields a dispatcher; the scheduling step
            // below reads buffers from this listener.
            task.setListener(this.resolveProvider());
        }
        // Eye position: y is raised by getEyeHeight, and the coordinates are narrowed to float.
        float f = (float) entity.x;
        float f2 = (float) entity.y + entity.getEyeHeight();
        float f3 = (float) entity.z;
        TaskPhase phase = task.getMode();
        // with the flag off, a FULL task takes the partial path
        if (flag && phase == TaskPhase.FULL) {
            // With the flag on, FULL builds fully and PARTIAL partially. Any other phase, or
            // PARTIAL with the flag off, builds nothing here but still reaches the scheduling
            // step.
            task.getRunner().compileFull(f, f2, f3, task);
        } else if (phase == (flag ? TaskPhase.PARTIAL : TaskPhase.FULL)) {
            task.getRunner().compilePartial(f, f2, f3, task);
        }
        // Re-checks after compiling, because the state may have changed while the lock was
        // released.
        task.getLock().lock();
        boolean notRunning;
        try {
            // The task must still be RUNNING; otherwise its dispatcher is handed back and nothing
            // is scheduled.
            notRunning = flag && task.getState() != TaskState.RUNNING;
            if (notRunning) {
                if (!task.isStarted()) {
                    logger.warn(new StringBuilder(notRunningWarningPrefix(871927443 ^ 871940904,
                            0x40d5ac97fafcdc0dL ^ 0xfbbe6dd207d14ecL ^ key))
                            .append(task.getState())
                            .append(notRunningWarningSuffix(537401734 ^ 537409331,
                                    0x715c93b5bf392a4fL ^ 0xe042e01c6af81a1L ^ key)).toString());
                }
                // Returns the borrowed dispatcher to the source when there is no fixed provider.
                this.handleTask(task);
            } else {
                // WAITING marks the compiles as in flight; TaskCallback completes only tasks still
                // in this state.
                task.setState(TaskState.WAITING);
            }
        }
        catch (Throwable throwable) {
            task.getLock().unlock();
            throw throwable;
        }
        task.getLock().unlock();
        if (notRunning) {
            return;
        }

        // The rule set goes both to scheduleCompile and to the callback.
        RuleSet options = task.getObserver();
        ArrayList list = Lists.newArrayList();

        // Uses the same phase choice as the compile step, so what is scheduled matches what was
        // built.
        if (flag && phase == TaskPhase.FULL) {
            // Schedules one compile for each RenderType for which isDisabled returns true, using
            // the listener's buffer of that type.
            for (RenderType type : RenderType.values()) {
                if (options.isDisabled(type)) {
                    list.add(this.source.scheduleCompile(type, task.getListener().getBuffer(type), task.getRunner(), options));
                }
            }

        } else if (phase == (flag ? TaskPhase.PARTIAL : TaskPhase.FULL)) {
            // The partial path schedules only the SORTED buffer.
            list.add(this.source.scheduleCompile(RenderType.SORTED, task.getListener().getBuffer(RenderType.SORTED), task.getRunner(), options));
        }

        // Fails as soon as any compile fails, and otherwise yields the results in list order; an
        // empty list completes at once with an empty result.
        ListenableFuture listenableFuture = Futures.allAsList(list);
        // Lets the task cancel the combined future; TaskCallback then sees a CancellationException
        // and does not report it.
        task.addTask(new FutureCanceller(this, listenableFuture));
        // TaskCallback hands the task back, then either completes it or crashes the client.
        Futures.addCallback(listenableFuture, new TaskCallback(this, task, options));
    }

    /**
     * Returns the task's dispatcher to the source; with a fixed provider there is nothing to
     * return.
     */
    private void handleTask(Task task) {
        try {
            if (this.provider != null) {
                return;
            }
            this.source.addResult(task.getListener());
        } catch (GameException e) {
            throw e;
        }
    }

    /**
     * Prefers the fixed provider; otherwise it blocks on the source until a dispatcher is
     * available.
     */
    private Dispatcher resolveProvider() throws InterruptedException {
        return this.provider != null ? this.provider : this.source.takeResult();
    }

    /**
     * Static accessor through which TaskCallback reaches the private handleTask.
     */
    static void delegateHandleTask(TaskRunner taskRunner, Task task) {
        taskRunner.handleTask(task);
    }

    /**
     * Exposes the logger so that TaskCallback logs under this class.
     */
    static Logger getLogger() {
        return logger;
    }

    /**
     * Throws thrown as the generic type T, so checked throwables pass undeclared; the return type
     * only allows throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use and invokes it; the first call decrypts the text, and later calls
     * return the bound constant.
     */
    private static String notPendingWarningSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Stores a LinkageError in the cell, so later calls rethrow it instead of
                // relinking.
                linked = Linkage.keep(0, Linkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type, hence the String cast.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to bootstrapCallSite, or its lookup failure.
     */
    private static MethodHandle callSiteBootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TaskRunner.class, "", callSiteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Converts reflective failures to the matching LinkageError before caching.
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
     * Type shared by the message sites: index and key in, plaintext out.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as notPendingWarningSuffix, using cell 2.
     */
    private static String notPendingWarningPrefix(int index, long key) {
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
     * Same pattern, using cell 3.
     */
    private static String notRunningWarningSuffix(int index, long key) {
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
     * Same pattern, using cell 4.
     */
    private static String notRunningWarningPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5 caches the handle to bootstrapConstant.
     */
    private static MethodHandle constantBootstrapHandle() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, MethodHandles.lookup().findStatic(TaskRunner.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(5, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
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

    /**
     * Same pattern, using cell 6.
     */
    private static String interruptedMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 7.
     */
    private static String crashMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(callSiteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and bootstrap handles, one cell each.
    private static final class Linkage {
        /**
         * Cells 0 to 7; a cell, once set, is never replaced.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty cell, and the cell's content is returned, so racing
         * threads agree on one Linkage.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows a cached failure on every access.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and verifies a CallSite whose target
         * type equals arguments[2]; non-Error failures become BootstrapMethodError.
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
         * Returns a LinkageError cause as is, or else the Error matching the reflective exception,
         * defaulting to IncompatibleClassChangeError, with the cause or the exception attached.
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
         * Unchecked rethrow for use inside Linkage.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Handles the Stream's start and stop results for one BandwidthTest, updating its flags, timer,
 * server and state; every other stream callback is empty. The failure message in stopCallback uses
 * two strings decrypted in two stages: the static block decrypts chunks of a literal into
 * encodedStrings with a key from baseKey, and decrypt decrypts one slot again with a key given per
 * call, caching the result. stringBeforeServer and stringAfterServer reach decrypt through
 * MutableCallSites from bootstrap, whose resolve target swaps itself for a constant after the
 * first call. CallLinkage keeps each linked handle or its error in an atomic cell.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import tv.twitch.AuthToken;
import tv.twitch.ErrorCode;
import tv.twitch.broadcast.ArchivingState;
import tv.twitch.broadcast.ChannelInfo;
import tv.twitch.broadcast.GameInfoList;
import tv.twitch.broadcast.IStreamCallbacks;
import tv.twitch.broadcast.IngestList;
import tv.twitch.broadcast.StreamInfo;
import tv.twitch.broadcast.UserInfo;

class StreamCallbacks implements IStreamCallbacks {

    /**
     * Cache indexed by slot and filled by decrypt; null means the slot has not been decrypted yet.
     */
    private static final String[] decodedStrings;
    final BandwidthTest test;
    /**
     * Map from thread id to that thread's Cipher, key factory and IV, because a Cipher holds state
     * between init and doFinal.
     */
    private static final Map cipherCache;
    /**
     * Output of the first decryption stage; decrypt decrypts these again with a key given per
     * call.
     */
    private static final String[] encodedStrings;
    /**
     * Built when the class loads and mixed into both the static block's key and the keys used in
     * stopCallback.
     */
    private static final long baseKey = KeyDeriver.combine(0x2dfcd6a13e3bc6a7L ^ 0xe56f008036bce83fL,
            0x9d547d99deb5608fL ^ 0x66a0ccff0dd02cb2L, MethodHandles.lookup().lookupClass())
            .findNext(0xb1fc4ce4d3875cb8L ^ 0xb1fc08ab6791536aL);

    static {
        try {
            cipherCache = new HashMap<>(13);
            long key = baseKey ^ (0x44f59a4b1cce773fL ^ 0x44f5b936aa62fc93L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Same most-significant-first split of the 64-bit key into 8 DES key bytes as in
            // BandwidthTest.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Two slots, matching decodedStrings and the two string call sites.
            String[] strings = new String[2];
            int count = 0;
            String encoded = "";
            int length = encoded.length();
            int chunkLength = 80;
            // Starting at -1 lets the first position++ land on 0.
            int position = -1;
            // Each chunk after the first is prefixed by its length as one char.
            while (true) {
                position++;
                String chunk = encoded.substring(position, position + chunkLength);
                // Each chunk is decrypted with its own doFinal; afterwards the cipher is ready
                // again for the same key and IV.
                strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((position += chunkLength) >= length) {
                    break;
                }
                // The char just past a chunk holds the next chunk's length, and position++ at the
                // top of the loop steps over it. For example, if the first 80 chars are at 0–79,
                // the char at 80 gives n and the next chunk spans 81 to 80+n.
                chunkLength = encoded.charAt(position);
            }
            encodedStrings = strings;
            decodedStrings = new String[2];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    StreamCallbacks(BandwidthTest test) {
        this.test = test;
    }

    /**
     * Decrypts and caches the string in one slot. The slot is the index xor the key's low 15 bits
     * xor 0x7D94; for example, index 5 with low bits 0x7D91 gives 5 ^ 0x7D91 ^ 0x7D94 = 0. Only
     * the first call per slot decrypts.
     */
    private static String decrypt(int index, long key) {
        try {
            int slot = index ^ (int) (key & 0x7FFF) ^ 0x7D94;
            if (decodedStrings[slot] == null) {
                Object[] cached;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cached = (Object[]) cipherCache.get(threadId);
                    if (cached == null) {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, cached);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/mx$1", e);
                }
                // The key bytes come from the per-call key, not from baseKey.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cached[2]);
                // ISO-8859-1 turns chars 0–255 back into the same byte values.
                byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
                decodedStrings[slot] = bytesToString(((Cipher) cached[0]).doFinal(bytes));
            }
            return decodedStrings[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void startCallback(ErrorCode code) {
        test.stopping = false;
        if (ErrorCode.succeeded(code)) {
            test.connected = true;
            test.startTimeMs = System.currentTimeMillis();
            test.setState(TestState.CONNECTING);
        } else {
            test.errored = false;
            test.setState(TestState.FAILED);
        }
    }

    @Override
    public void stopCallback(ErrorCode code) {
        // Per-call decrypt keys are this value xor the pair of literals given at each call site.
        long key = baseKey ^ (0xa4422ffe96c43160L ^ 0xa442588ab0a31d7bL);
        if (ErrorCode.failed(code)) {
            // Failure message: a decrypted string, the server name, a second decrypted string,
            // then the error code.
            System.out.println(stringBeforeServer(-41861127 ^ -41850363,
                    0x58fa68f565ef620eL ^ 0x58609628a786774cL ^ key) + test.currentServer.serverName
                    + stringAfterServer(-2020965647 ^ -2020935495,
                    0xf7f1200d40a3502cL ^ 0xa8ad01c0667a6adbL ^ key) + code.toString());
        }
        // Clearing stopped lets the next run call act again.
        test.stopped = false;
        test.connected = false;
        test.setState(TestState.FAILED);
        test.currentServer = null;
        if (test.failed) {
            test.setState(TestState.STOPPED);
        }
    }

    /**
     * The callbacks from here down do nothing; the test only needs the start and stop results.
     */
    @Override
    public void sendActionMetaDataCallback(ErrorCode code) {}

    @Override
    public void sendStartSpanMetaDataCallback(ErrorCode code) {}

    @Override
    public void sendEndSpanMetaDataCallback(ErrorCode code) {}

    @Override
    public void setStreamInfoCallback(ErrorCode code) {}

    @Override
    public void getStreamInfoCallback(ErrorCode code, StreamInfo info) {}

    @Override
    public void runCommercialCallback(ErrorCode code) {}

    @Override
    public void getArchivingStateCallback(ErrorCode code, ArchivingState state) {}

    @Override
    public void getIngestServersCallback(ErrorCode code, IngestList list) {}

    @Override
    public void getUserInfoCallback(ErrorCode code, UserInfo info) {}

    @Override
    public void bufferUnlockCallback(long buffer) {}

    @Override
    public void requestAuthTokenCallback(ErrorCode code, AuthToken token) {}

    @Override
    public void loginCallback(ErrorCode code, ChannelInfo info) {}

    @Override
    public void getGameNameListCallback(ErrorCode code, GameInfoList list) {}

    // Decodes a UTF-8-like byte sequence into a string.
    private static String bytesToString(byte[] bytes) {
        // Same decoding as BandwidthTest.bytesToString: a three-byte form without two following
        // bytes is skipped, and the char array is sized as an upper bound.
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int value = 0xFF & bytes[i];
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                i++;
                chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
            } else if (i < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
            }
            i++;
        }
        return new String(chars, 0, count);
    }

    // Call site target: decrypts once, then binds the site to the constant result.
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // arguments holds the call site's boxed int and long, packed into an array by the
        // asCollector set up in bootstrap. After setTarget, later calls drop both arguments and
        // return the cached string without calling decrypt.
        String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] parameterTypes = new Class[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, parameterTypes));
        return value;
    }

    // Bootstrap for the string call sites.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Builds a call site whose target is resolve with lookup, site and name already bound. For
        // type (int,long)String, the target packs the int and long into an Object[2], and
        // explicitCastArguments adapts the boxing and the Object return to the site type.
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            // The message names the call site and its type.
            throw new RuntimeException(new StringBuilder().append("flashy/mx$1").append(" : ").append(name)
                    .append(" : ").append(type.toString()).toString(), e);
        }
        return site;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 keeps the handle to resolve, or the failure to find it; get() throws that failure
     * again on every later call.
     */
    private static MethodHandle resolverHandle() {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, MethodHandles.lookup().findStatic(StreamCallbacks.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to the matching LinkageError by failure.
                linked = CallLinkage.keep(0, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 1 keeps the call site, made once by bootstrap. invokeExact needs the exact
     * (int,long)String type, which the site has. The first call decrypts; later calls return the
     * constant.
     */
    private static String stringAfterServer(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Cell 2 keeps the handle to bootstrap, linked in the same way as resolverHandle.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, MethodHandles.lookup().findStatic(StreamCallbacks.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(2, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shared by both string sites, and it matches the arguments resolve drops.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * A separate site and cell (3), so this string and the one after the server name are each
     * cached on their own.
     */
    private static String stringBeforeServer(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it. The cells are 0 for the
     * resolver handle, 1 for the after-server site, 2 for the bootstrap handle and 3 for the
     * before-server site.
     */
    private static class CallLinkage {

        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first result stored; a thread that loses the race gets
            // the stored one, so all callers share one site.
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Calls bootstrap with the lookup, name and type. It requires a CallSite whose target type
         * equals the requested type in arguments[2], and wraps any non-Error throwable in
         * BootstrapMethodError, as invokedynamic linkage does.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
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
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching error: IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError. A cause that is
         * already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            // The cause is the underlying cause if there is one, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws the throwable unchanged without declaring it, like rethrow above.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Places a small room piece whose block layout comes from a seed stored on each instance, and
 * holds the DES string lookup and lazily linked call sites that supply its tag key names. create
 * checks a rotated box against the existing pieces before building one. The constructor draws the
 * seed from the supplied Random, writeT and readT store and restore it in a CompoundTag, and
 * tryPlace replays the same random sequence from it. Tag key names come from writeTagKey and
 * readTagKey, which link a call site once through Linkage, bootstrapString and resolveString.
 * resolveString gets its text from decryptString, which caches each result by slot.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SeededMutation extends RoomGenerator
{
    /**
     * Per-slot cache filled by decryptString; a null entry means that slot has not been decrypted
     * yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV, so one Cipher instance is
     * not shared between threads; it is a plain HashMap used without locking.
     */
    private static final Map threadCiphers;
    /**
     * Drawn once at construction and saved in the tag, so a reloaded piece rebuilds the same
     * layout.
     */
    private int seed;
    /**
     * Ciphertext slots set by the static initializer, indexed the same way as decryptedStrings.
     */
    private static final String[] encryptedStrings;
    /**
     * Base key for the class; each use site XORs it with its own constant to get the key it needs.
     */
    private static final long classKey = ClassKeys.forClass(0x9b506c8d245cf01aL ^ 0x1b7e5e6600630b64L,
            0xa52cfc0dffad358dL ^ 0x2fc86c17f029a9e8L, MethodHandles.lookup().lookupClass())
            .derive(0x5f7ff1e5131ded9L ^ 0x5f7ec63f0288c2dL);

    static {
        try {
            threadCiphers = new HashMap<>(13);
            long key = classKey ^ (0xd5b273fdbb9fbb1dL ^ 0xd5b2291e2f0b88e4L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Splits the 64-bit key into 8 bytes, most significant first: byte n is the key
            // shifted left by 8n bits and then right by 56, so n = 1 gives bits 55..48.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int n = 1; n < 8; n++) {
                keyBytes[n] = (byte) (key << n * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] strings = new String[2];
            int count = 0;
            String packed = "";
            int length = "".length();
            int chunkLength = 16;
            int offset = -1;
            // each chunk is followed by the length of the next one
            while (true) {
                // offset starts at -1 so the first increment lands on 0; after that the increment
                // steps past the length char that precedes each later chunk.
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                // ISO-8859-1 maps each char 0..255 to one byte, which turns the chunk back into
                // raw ciphertext.
                strings[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = packed.charAt(offset);
            }
            encryptedStrings = strings;
            decryptedStrings = new String[2];
        } catch (Throwable thrown) {
            // Rethrows the original exception unwrapped, so a failure here fails class
            // initialization.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns null when the rotated box fails isValidBox or overlaps a piece already in list, so
     * callers must check the result.
     */
    public static SeededMutation create(final List list, final Random rand, final int x, final int y, final int z, final Direction2 side, final int depth) {
        final BoundingBox bb = BoundingBox.fromRotation(x, y, z, -1, -3, 0, 5, 10, 8, side);
        if (!isValidBox(bb)) {
            return null;
        }
        if (ShapeFeature.findIntersecting(list, bb) != null) {
            return null;
        }
        return new SeededMutation(depth, rand, bb, side);
    }

    /**
     * Takes exactly one nextInt from rand, so each new piece advances the caller's generator by
     * one step.
     */
    public SeededMutation(final int depth, final Random rand, final BoundingBox box, final Direction2 side) {
        super(depth);
        this.orientation = side;
        this.bounds = box;
        this.seed = rand.nextInt();
    }

    @Override
    protected void writeT(final CompoundTag tag) {
        // key is derived from classKey and passed to writeTagKey, so the tag name is not written
        // as a literal here.
        long key = classKey ^ (0xa8b6d3144a9482f4L ^ 0xa8b6dc470fa94243L);
        // Superclass state is written before the seed, and readT reads in the same order.
        super.writeT(tag);
        tag.putInt(writeTagKey(-1107833999 ^ -1107841917, 0x48e20dbda66b65c9L ^ 0x1f93f2490da19fbaL ^ key), this.seed);
    }

    @Override
    public boolean tryPlace(final World world, final Random rand, final BoundingBox bb) {
        // A fresh Random from the stored seed makes each call draw the same sequence, so placement
        // repeats exactly for a saved and reloaded piece.
        final Random random = new Random(this.seed);
        final boolean flag = Flags.flag();
        int x = 0;
        while (true) {
            // For columns x 0..4 and rows y 3 and 4, each call spans (x, y, 0) to (x, y, d) with d
            // from nextInt(8); for example, a draw of 5 covers z 0..5 in that cell.
            for (; x <= 4; x++) {
                for (int y = 3; y <= 4; y++) {
                    this.fillBox(world, bb, x, y, 0, x, y, random.nextInt(8), Blocks.fill.getDefaultState(), Blocks.fill.getDefaultState(), false);
                }
            }
            // Row 5 uses only the outer columns 0 and 4, each with its own random depth; x is
            // reused to hold the second depth.
            this.fillBox(world, bb, 0, 5, 0, 0, 5, random.nextInt(8), Blocks.fill.getDefaultState(), Blocks.fill.getDefaultState(), false);
            x = random.nextInt(8);
            this.fillBox(world, bb, 4, 5, 0, 4, 5, x, Blocks.fill.getDefaultState(), Blocks.fill.getDefaultState(), false);
            if (!flag) {
                // Row 2 uses depths 0..4 and rows 0 and 1 use depths 0..2, so the lower rows reach
                // less far back than rows 3 to 5 with their depths of 0..7.
                for (int column = 0; column <= 4; column++) {
                    int length = random.nextInt(5);
                    this.fillBox(world, bb, column, 2, 0, column, 2, length, Blocks.fill.getDefaultState(), Blocks.fill.getDefaultState(), false);
                }
                for (int column = 0; column <= 4; column++) {
                    for (int y = 0; y <= 1; y++) {
                        this.fillBox(world, bb, column, y, 0, column, y, random.nextInt(3), Blocks.fill.getDefaultState(), Blocks.fill.getDefaultState(), false);
                    }
                }
                return true;
            }
            // with the flag set, the random column is filled and the passes repeat
            for (int y = 0; y <= 4; y++) {
                this.fillBox(world, bb, x, y, 0, x, y, random.nextInt(8), Blocks.fill.getDefaultState(), Blocks.fill.getDefaultState(), false);
            }
            x++;
        }
    }

    /**
     * Builds one char from each one-, two- or three-byte sequence into an array sized to the input
     * and returns only the filled part. Lead bytes below 0xC0 are copied as they are, 0xC0..0xDF
     * start two bytes and 0xE0 and above start three; for example, 0xC3 0xA9 gives (0x03 << 6) |
     * 0x29 = 0xE9.
     */
    private static String decodeUtf8(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            if ((value = 0xFF & bytes[index]) < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    private static String decryptString(int index, long key) {
        try {
            // Removes the mixing from the caller's index using the low 15 bits of key and a
            // constant to find the slot.
            int slot = index ^ (int) (key & 0x7FFF) ^ 9406;
            if (decryptedStrings[slot] == null) {
                Object[] ciphers;
                cached: {
                    try {
                        // Keyed by thread id, so each thread builds its cipher objects once and
                        // reuses them, since a Cipher keeps state between init and doFinal.
                        Long threadId = Thread.currentThread().getId();
                        ciphers = (Object[]) threadCiphers.get(threadId);
                        if (ciphers != null) {
                            break cached;
                        }
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, ciphers);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/Es$i", e);
                    }
                }
                // Same byte split as in the static initializer.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int n = 1; n < 8; n++) {
                    keyBytes[n] = (byte) (key << n * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secret = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec) ciphers[2]);
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                // Only a miss pays for decryption; later calls for this slot return the cached
                // string.
                decryptedStrings[slot] = decodeUtf8(((Cipher) ciphers[0]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Leaves seed at 0; readT is what restores a saved seed.
     */
    public SeededMutation() {
    }

    /**
     * The first target collects the call's arguments into an Object[] and passes them, together
     * with lookup, the site itself and name, to the resolver. explicitCastArguments adapts the
     * resolver's Object result to the site type, such as (int, long)String for the tag key sites.
     */
    private static CallSite bootstrapString(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            // The message carries name and type so a failing site can be told apart.
            throw new RuntimeException(new StringBuilder().append("flashy/Es$i").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        return site;
    }

    @Override
    protected void readT(final CompoundTag tag) {
        long key = classKey ^ (0x320de8bf1c23c912L ^ 0x320df39fbee1f872L);
        super.readT(tag);
        // The constants here must stay paired with those in writeT, or the read and write key
        // names will differ.
        this.seed = tag.getInt(readTagKey(-266509467 ^ -266510903, 0xd10b83e996970a66L ^ 0xe2efcf7203abd89dL ^ key));
    }

    // decrypts once, then binds the call site to the constant result
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the call's int index and long key, in the order given by the site type.
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // dropArguments lets the constant handle accept and ignore the (int, long) pair, so later
        // calls skip decryption; this first call still returns value itself.
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    /**
     * The generic cast is erased at runtime, which lets a checked Throwable escape without being
     * declared; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String writeTagKey(int index, long key) {
        // Cell 0 holds the linked site for this method. The first caller links it, and a
        // LinkageError is stored too, so later calls rethrow that error instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keySiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which Linkage.site checked
            // against keySiteType when linking.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle shared by both tag key sites; reflective failures
        // become the matching LinkageError through Linkage.failure.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SeededMutation.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType keySiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodHandle resolverHandle() {
        // Cell 2 holds the resolver handle that bootstrapString wraps for every site it builds.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(SeededMutation.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static String readTagKey(int index, long key) {
        // Cell 3 is a separate site from writeTagKey's, so each binds its own constant.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keySiteType()), null);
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
     * An immutable record of either a linked value or the LinkageError from linking it; cells has
     * one slot for each lazily linked item, 0 to 3.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first of several racing threads install its result, and
            // the re-read returns that result, so every thread gets the same value or error.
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
         * Checks that the bootstrap made a CallSite whose target type equals arguments[2], the
         * requested type. Errors pass through unchanged and other throwables are wrapped in
         * BootstrapMethodError.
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

        /**
         * Requires a bootstrap with at least two parameters and Lookup first, then passes its
         * result through an identity handle of the class in arguments[2], which casts it to that
         * class.
         */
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
         * Turns a reflective exception into the LinkageError a linked call would throw. A
         * LinkageError cause is returned as it is; otherwise the type follows the exception class,
         * with IncompatibleClassChangeError as the default, and the cause is kept.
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
         * Same unchecked rethrow as sneakyThrow, so throwables raised by the target reach the
         * caller unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * A hanging entity whose size and saved title come from a chosen Variant. The variant is picked on
 * placement (at random among those whose placement check passes while Flags is active, or by
 * matching a title), written to and read back from a tag by title, and on update a painting item
 * is dropped unless a creative-mode player is the cause. The tag key and the game boolean's name
 * are produced at run time: each decrypt helper lazily links one MutableCallSite whose first call
 * runs decryptString and then rebinds the site to return that string as a constant. Link results
 * live in CallLinkage.cells.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VariantHandler extends BlockAttachedEntity {
    /**
     * Null until a constructor or loadFromTag assigns it; its sizeX, sizeY and title feed the size
     * getters and addInfo.
     */
    public Variant variant;

    @Override
    public int getSizeX() {
        return variant.sizeX;
    }

    @Override
    public int getSizeY() {
        return variant.sizeY;
    }

    @Override
    public void addInfo(CompoundTag e) {
        // The key string comes from decryptFirst, with a seed made from constants and the
        // class-wide key; the variant title is written before the parent adds its own data.
        e.setString(decryptFirst(23511, 0x5e91336f7d3c7fecL ^ 0x5cc2a14cf60e673L ^ (key ^ (0x5d0c780f3e0234bfL ^ 0x5d0c5f06a3f3abe6L))), variant.title);
        super.addInfo(e);
    }

    @Override
    public void loadFromTag(CompoundTag e) {
        // Folding key into the seed ties the result to the key derived at class init.
        long mask = key ^ (0x830f58d4db6d99d7L ^ 0x830f68769d7dbc1bL);
        boolean active = Flags.isActive();
        String title = e.getString(decryptSecond(13855, 0xd3c90e0cad7ca9a9L ^ 0xb06430f3ff04676aL ^ mask));
        // The loop does not break, so if two variants share a title the later one wins.
        for (Variant value : Variant.values()) {
            if (value.title.equals(title)) {
                variant = value;
            }
        }
        // The fallback applies only when Flags is active; otherwise an unmatched title leaves
        // variant as it was.
        if (active && variant == null) {
            variant = Variant.DEFAULT;
        }
        super.loadFromTag(e);
    }

    @Override
    public void onUpdate(Entity m) {
        long mask = key ^ (0x460cbf20d8affa4fL ^ 0x460ce97c068808aaL);
        // The drop is gated by a game boolean whose name is resolved at run time; if it is false
        // nothing is dropped.
        if (Game.instance().getBoolean(decryptThird(13783, 0x461a910d99889ed6L ^ 0xb2d5404e3d284f6L ^ mask))) {
            // Creative-mode players get no item back.
            if (m instanceof Player2 && ((Player2) m).capabilities.creativeMode) return;
            dropItem(new ItemStack2(Items.painting), 0.0F);
        }
    }

    @Override
    public void setPositionAndAngles(double x, double y, double z, float yaw, float pitch) {
        // Only the difference between the requested and current coordinates is passed to
        // hangingPosition.offset, and yaw and pitch are ignored; for example, posX 10 and x 12
        // pass 2 on that axis.
        Vector32 pos = hangingPosition.offset(x - posX, y - posY, z - posZ);
        setPosition(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public void setPositionAndRotation(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        Vector32 pos = hangingPosition.offset(x - posX, y - posY, z - posZ);
        setPosition(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * The three-argument constructor has already picked a variant; a title match then replaces it
     * (first match, thanks to break), and with no match that choice stays.
     */
    public VariantHandler(World world, Vector32 pos, Direction2 side, String title) {
        this(world, pos, side);
        for (Variant value : Variant.values()) {
            if (value.title.equals(title)) {
                variant = value;
                break;
            }
        }
        // Facing is set again so that position and bounds follow the variant that was finally
        // chosen.
        setFacing(side);
    }

    /**
     * Each variant is tried in turn: it is assigned and the facing is set so that isPlacementValid
     * checks that variant's size.
     */
    public VariantHandler(World world, Vector32 pos, Direction2 side) {
        super(world, pos);
        boolean active = Flags.isActive();
        List<Variant> list = Lists.newArrayList();
        for (Variant value : Variant.values()) {
            variant = value;
            setFacing(side);
            boolean valid = isPlacementValid();
            // Candidates are collected only while Flags is active; if none are collected, variant
            // stays at the last enum value tried.
            if (active && valid) list.add(value);
        }
        if (!list.isEmpty())
            variant = list.get(this.rand.nextInt(list.size()));

        setFacing(side);
    }

    /**
     * Leaves variant null; loadFromTag is expected to fill it.
     */
    public VariantHandler(World world) {
        super(world);
    }

    /**
     * Uses cell 0. The first caller builds the call site through the bootstrap handle; a
     * LinkageError is stored so that every later call throws it again. invokeExact needs the exact
     * (int, long) to String type, which the String cast and the argument types give.
     */
    private static String decryptFirst(int index, long seed) {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same as decryptFirst, but with its own call site in cell 2.
     */
    private static String decryptSecond(int index, long seed) {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same again, with cell 3.
     */
    private static String decryptThird(int index, long seed) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, leave without being declared; the
     * return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decryptString(int index, long seed) {
        try {
            // The slot must fall within 0 to 2, because cipherTexts and decryptedCache both hold
            // three entries.
            int slot = index ^ (int) (seed & 32767) ^ 11001;
            if (decryptedCache[slot] == null) {
                Object[] state;
                try {
                    // Cipher objects hold state, so each thread keeps its own in a map keyed by
                    // thread id.
                    Long threadId = Thread.currentThread().getId();
                    state = (Object[]) threadArgsCache.get(threadId);
                    if (state == null) {
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        threadArgsCache.put(threadId, state);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/qX", e);
                }
                // The eight key bytes are the seed's bytes, most significant first; seed
                // 0x0102030405060708 gives 01 through 08.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (int) (seed >>> 56);
                for (int i = 1; i < 8; i++)
                    keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secret = ((SecretKeyFactory) state[1]).generateSecret(spec);
                ((Cipher) state[0]).init(2, secret, (IvParameterSpec) state[2]);
                // ISO-8859-1 turns each char from 0 to 255 into exactly one byte.
                byte[] bytes = cipherTexts[slot].getBytes("ISO-8859-1");
                // Caching means later calls for the slot skip the cipher.
                decryptedCache[slot] = unpackString(((Cipher) state[0]).doFinal(bytes));
            }
            return decryptedCache[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static final Map threadArgsCache;
    private static final String[] cipherTexts;
    private static final String[] decryptedCache;
    /**
     * Computed once at class init from constants and this class, then mixed into every seed and
     * mask.
     */
    private static final long key = KeyDeriver.forClass(0x744925b15dabbe70L ^ 0xa827d1c805b6e2fbL, 0xabfebb27c4bbd909L ^ 0x9ce31ffd543a9871L, MethodHandles.lookup().lookupClass()).derive(0xcba368b8c34a4e86L ^ 0xcba3931d9fea4822L);

    static {
        try {
            threadArgsCache = new HashMap(13);
            // This mask gives the eight DES key bytes for decrypting the table, most significant
            // first.
            long mask = key ^ (0xbd70a582b8abf922L ^ 0xbd70c2c67f1dea81L);
            Cipher cipher;
            (cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")).init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte) (int) (mask >>> 56), (byte) (int) (mask << 8 >>> 56), (byte) (int) (mask << 16 >>> 56), (byte) (int) (mask << 24 >>> 56), (byte) (int) (mask << 32 >>> 56), (byte) (int) (mask << 40 >>> 56), (byte) (int) (mask << 48 >>> 56), (byte) (int) (mask << 56 >>> 56)})), new IvParameterSpec(new byte[8]));
            String[] table = new String[3];
            int count = 0;
            String packed = "";
            int length = "".length();
            // Each encrypted chunk is preceded by a char holding the length of the next one.
            int chunk = 16;
            int offset = -1;
            while (true) {
                // offset starts at -1 so that this step lands on 0, and on later passes it steps
                // over the length char; for example, after reading chars 0 to 15, offset is 16,
                // the length is read there and the next chunk starts at 17.
                offset++;
                String part = packed.substring(offset, offset + chunk);
                // Interning makes equal decrypted strings share one instance.
                String string = unpackString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                table[count++] = string;
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = packed.charAt(offset);
            }
            cipherTexts = table;
            // Filled lazily by decryptString, one entry per slot.
            decryptedCache = new String[3];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes bytes as one-, two- or three-byte character sequences.
    private static String unpackString(byte[] bytes) {
        // Bytes below 0xC0 map straight to a char. Lead bytes from 0xC0 to 0xDF take their low
        // five bits shifted by six, plus six bits of the next byte; for example, 0xC3 0xA9 gives
        // (3<<6)|41 = 233. Higher lead bytes take three bytes, but only when two more follow;
        // otherwise they are dropped.
        int value;
        char[] chars = new char[bytes.length];
        int count = 0;
        for (int i = 0; i < chars.length; i++) {
            if ((value = bytes[i] & 255) < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                chars[count++] = (char) (((char) (value & 31) << 6) | (char) bytes[++i] & 63);
            } else if (i < chars.length - 2) {
                char high = (char) (((char) (value & 15) << 12) | ((char) bytes[++i] & 63) << 6);
                chars[count++] = (char) (high | (char) (bytes[++i] & 63));
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * This is the shape a call-site bootstrap takes: lookup, name and type in, CallSite out.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The site's first target is bootstrapConstant with the lookup, the site itself and the name
     * bound in front, and the call's own (int, long) arguments gathered into an Object array.
     * explicitCastArguments makes it fit the site's String-returning type.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String methodName, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle boot = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[]{lookup, site, methodName};
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(boot, 0, args), type));
        } catch (Exception e) {
            throw new RuntimeException("flashy/qX" + " : " + methodName + " : " + type.toString(), e);
        }
        return site;
    }

    private static MethodType constantType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * After decrypting, the site is rebound to a constant that ignores its int and long arguments.
     * From then on, the site returns this same string whatever index and seed are passed.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String s = decryptString((Integer) args[0], (Long) args[1]);
        MethodHandle constant = MethodHandles.constant(String.class, s);
        site.setTarget(MethodHandles.dropArguments(constant, 0, new Class<?>[]{int.class, long.class}));
        return s;
    }

    /**
     * Uses cell 4. A failed lookup is turned into a LinkageError and stored, so every later call
     * throws it.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4, MethodHandles.lookup().findStatic(VariantHandler.class, "", constantType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallLinkage.keep(4, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                linked = CallLinkage.keep(4, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Uses cell 1, in the same way as bootstrapConstantHandle.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(VariantHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                linked = CallLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Holds either a linked value or the LinkageError met while linking; get returns the value or
     * throws the error.
     */
    private static final class CallLinkage {
        final Object object;

        final LinkageError error;

        CallLinkage(Object object, LinkageError error) {
            this.object = object;
            this.error = error;
        }

        /**
         * Five slots: 0, 2 and 3 hold call sites, 1 the bootstrap handle and 4 the constant
         * handle.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray(5);

        static CallLinkage keep(int index, Object object, LinkageError error) {
            // compareAndSet lets the first writer win; threads that lose the race get the stored
            // entry, so a slot is linked only once.
            cells.compareAndSet(index, null, new CallLinkage(object, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) throw error;
            return object;
        }

        /**
         * Calls the bootstrap handle, then requires a CallSite whose target type equals
         * arguments[2]. Errors pass through unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... arguments) {
            try {
                Object result = handle.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Needs a handle with at least two parameters, the first a Lookup. The result is passed
         * through an identity handle for the class in arguments[2].
         */
        static Object constant(MethodHandle handle, Object... arguments) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(handle.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps each reflective exception to the matching LinkageError, keeps a LinkageError cause
         * as it is, and otherwise attaches the cause, or the exception itself if it has none.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError f = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) f = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) f = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) f = new NoSuchFieldError(e.getMessage());
            f.initCause(e.getCause() == null ? e : e.getCause());
            return f;
        }

        /**
         * The same unchecked rethrow as rethrow, kept inside this class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

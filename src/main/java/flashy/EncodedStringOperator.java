/*
 * Builds one straight piece of a generated structure: a hollow run with a five-by-five
 * cross-section, sized and placed by fitting a rotated box against pieces already in the list. The
 * piece's length, limit, is moved to and from a CompoundTag under a key string that is not stored
 * as plain text. Class initialization DES-decrypts a table of encrypted entries, and lookupString
 * decrypts one entry by index with a per-thread cipher and caches the result. The tag methods
 * reach their key through call sites that are linked on first use, with each linked object or
 * linking error held in a LinkageCell slot.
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

public class EncodedStringOperator extends CellStepper
{

    /**
     * Derived once at class load from constants and this class; every seed in the file is this
     * value XORed with a further constant.
     */
    private static final long key = KeyDeriver.create(0xda8cc33868b4d22bL ^ 0xf7f52a73e2c0696L,
            0xd6f400dfcb91f8a6L ^ 0x1721d2b010c8a750L, MethodHandles.lookup().lookupClass())
            .derive(0x4e7b222b5ed1ae7dL ^ 0x4e7b88c925a58a4eL);

    /**
     * Length of the run in blocks, and the loop bound in build. The constructor sets it from the
     * box size along the facing axis, and the tag methods carry it through saving and loading.
     */
    private int limit;

    /**
     * Entries still encrypted under a second key, filled by decodeStrings during class init;
     * lookupString decrypts the entry at its computed index.
     */
    private static final String[] strings;

    /**
     * Each check of this flag runs throw null, which raises a NullPointerException; as an
     * uninitialized static it starts false, so the checks pass unless it is set.
     */
    public static boolean flagDisabled;

    /**
     * Holds a Cipher, a SecretKeyFactory and an IV per thread, keyed by thread id, so each
     * thread's init and doFinal calls work on its own Cipher.
     */
    private static final Map<Long, Object[]> secrets = new HashMap<>(0xd);

    /**
     * Decrypted results, one slot per entry of strings; a null slot means that entry has not been
     * decrypted yet.
     */
    private static final String[] cachedStrings;

    static
    {
        // Any failure while building the table is rethrown unchanged through rethrow, so class
        // initialization fails instead of leaving strings unset.
        try
        {
            long seed = key ^ (0x38c1ad15633c8c44L ^ 0x38c19acb758ee316L);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");

            // DES key bytes are taken from the seed, highest byte first
            byte[] key = new byte[0x8];

            key[0x0] = (byte) (seed >>> 0x38);

            for (int i = 0x1; i < 0x8; i += 0x1)
            {
                // Shifting left by i*8 and then unsigned right by 56 isolates byte i counted from
                // the top; for i = 1, bits 55 to 48 of seed end up in the low byte.
                key[i] = (byte) (seed << i * 0x8 >>> 0x38);
                if (flagDisabled)
                {
                    throw null;
                }
            }

            // DESKeySpec takes the first eight bytes of the array as the key.
            DESKeySpec ks = new DESKeySpec(key);

            SecretKey theKey = skf.generateSecret(ks);

            IvParameterSpec iv = new IvParameterSpec(new byte[8]);

            cipher.init(Cipher.DECRYPT_MODE, theKey, iv);

            // The cipher must be initialized before this call, because decodeStrings only calls
            // doFinal on it.
            strings = decodeStrings((cipher));

            // Two slots, matching the two entries that decodeStrings can return.
            cachedStrings = new String[0x2];

            if (flagDisabled)
            {
                throw null;
            }

        } catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * Splits s into chunks, decrypts each one with the given cipher and decodes it to a String.
     * The first chunk is 16 chars long. Trace: mark goes from -1 to 0, chars 0 to 15 are read and
     * mark becomes 16; if that is still inside s, the char at 16 gives the next length, and mark++
     * skips that char so the next chunk starts at 17. The list holds two entries.
     */
    private static String[] decodeStrings(Cipher cipher) throws Exception
    {
        String s = "";

        String[] list = new String[0x2];
        int count = 0x0;
        int length = s.length();
        int chunk = 0x10;
        int mark = -0x1;
        while (true)
        {
            mark++;
            String replacement = s.substring(mark, mark + chunk);
            if (flagDisabled)
            {
                throw null;
            }
            // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so the chunk's bytes
            // reach the cipher unchanged.
            byte[] decodedBytes = cipher.doFinal(replacement.getBytes("ISO-8859-1"));
            String ds = decodeChars(decodedBytes).intern();
            if (flagDisabled)
            {
                throw null;
            }
            list[count++] = ds;
            if ((mark += chunk) >= length)
            {
                break;
            }
            // each following chunk is prefixed by its length
            chunk = s.charAt(mark);
            if (flagDisabled)
            {
                throw null;
            }
        }
        return list;
    }

    /**
     * Decodes bytes into chars in the style of UTF-8. Each char needs at least one byte, so a
     * result sized to src.length is always big enough, and count trims it at the end.
     */
    private static String decodeChars(byte[] src)
    {
        // Initialize result array
        int count = 0;
        char[] result = new char[src.length];

        // Process each byte
        int index;
        for (index = 0; index < src.length; index++)
        {
            int c = src[index] & 0xff;

            // single byte: below 0xc0
            if (c < 0xc0)
            {
                result[count++] = (char) (c);
                if (flagDisabled)
                {
                    throw null;
                }
            } else
            {
                // A lead byte from 0xc0 to 0xdf joins its low five bits with six bits of the next
                // byte; for example 0xc3 0xa9 gives (0x03 << 6) | 0x29 = 0xe9.
                if (c < 0xe0)
                {
                    // 2 bytes
                    char char2 = (char) ((c & 0x1f) << 6);
                    index++;
                    char char1 = (char) (src[index] & 0x3f);
                    char finalChar = (char) (char1 | char2);
                    result[count++] = finalChar;
                    if (flagDisabled)
                    {
                        throw null;
                    }
                } else if (index < src.length - 0x2)
                {
                    // 3 bytes
                    char char3 = (char) ((c & 0x0f) << 12);
                    index++;
                    char char2 = (char) (((src[index]) & 0x3f) << 6);
                    index++;
                    char char1 = (char) (src[index] & 0x3f);
                    char finalChar = (char) (char1 | char2 | char3);
                    result[count++] = finalChar;
                }
            }
            if (flagDisabled)
            {
                throw null;
            }
        }

        return new String(result, 0x0, count);
    }

    /**
     * Leaves limit at 0 until writeTag loads it, so build would place nothing along the run.
     */
    public EncodedStringOperator()
    {

    }

    /**
     * Returns false and places no block when isObstructed reports the box as blocked. Otherwise,
     * for each step i3 from 0 to limit - 1, it places a solid floor row at y 0, solid walls at x 0
     * and x 4 with air between them for y 1 to 3, and a solid ceiling row at y 4, then returns
     * true.
     */
    @Override
    public boolean build(final World world, final Random random, final BoundingBox boundingBox)
    {
        boolean result = isObstructed(world, boundingBox);

        if (result)
        {
            if (flagDisabled)
            {
                throw null;
            }
            return false;
        }

        for (int i3 = 0x0, i4 = this.limit; i3 < i4; i3 += 0x1)
        {
            // floor
            placeBlock(world, Blocks.SOLID.defaultState(), 0x0, 0x0, i3, boundingBox);
            placeBlock(world, Blocks.SOLID.defaultState(), 0x1, 0x0, i3, boundingBox);
            placeBlock(world, Blocks.SOLID.defaultState(), 0x2, 0x0, i3, boundingBox);
            placeBlock(world, Blocks.SOLID.defaultState(), 0x3, 0x0, i3, boundingBox);
            placeBlock(world, Blocks.SOLID.defaultState(), 0x4, 0x0, i3, boundingBox);

            if (flagDisabled)
            {
                throw null;
            }

            // side walls with an empty inside
            for (int index_ = 0x1; index_ <= 0x3; index_++)
            {
                placeBlock(world, Blocks.SOLID.defaultState(), 0x0, index_, i3, boundingBox);
                placeBlock(world, Blocks.EMPTY.defaultState(), 0x1, index_, i3, boundingBox);
                placeBlock(world, Blocks.EMPTY.defaultState(), 0x2, index_, i3, boundingBox);
                placeBlock(world, Blocks.EMPTY.defaultState(), 0x3, index_, i3, boundingBox);
                placeBlock(world, Blocks.SOLID.defaultState(), 0x4, index_, i3, boundingBox);
            }

            // ceiling
            placeBlock(world, Blocks.SOLID.defaultState(), 0x0, 0x4, i3, boundingBox);
            placeBlock(world, Blocks.SOLID.defaultState(), 0x1, 0x4, i3, boundingBox);
            placeBlock(world, Blocks.SOLID.defaultState(), 0x2, 0x4, i3, boundingBox);
            placeBlock(world, Blocks.SOLID.defaultState(), 0x3, 0x4, i3, boundingBox);
            placeBlock(world, Blocks.SOLID.defaultState(), 0x4, 0x4, i3, boundingBox);
        }

        return true;
    }

    /**
     * Builds a box offset by (-1, -1, 0) and sized 5 by 5 by 4, rotated to direction2. It returns
     * null when no piece in list intersects that box, and also when the intersecting piece's
     * bottom differs from the box's bottom.
     */
    public static BoundingBox generate(List<ShapeFeature> list, Random random, int i, int i1, int i2,
            Direction2 direction2)
    {
        int minX = -0x1;
        int minY = -0x1;
        int minZ = 0x0;

        BoundingBox bounds = BoundingBox.fromRotation(i, i1, i2, minX, minY, minZ, 0x5, 0x5, 0x4, direction2);

        ShapeFeature source = ShapeFeature.findIntersecting(list, bounds);

        if (source == null)
        {
            return null;
        } else
        {
            if (source.getBounds().minY == bounds.minY)
            {
                if (flagDisabled)
                {
                    throw null;
                }
                // shorten the piece until it no longer overlaps the found one
                for (int minY_ = 0x3; minY_ >= 0x1; minY_--)
                {
                    bounds = BoundingBox.fromRotation(i, i1, i2, minX, minY, minZ, 0x5, 0x5, minY_ - 0x1,
                            direction2);

                    if (!source.getBounds().intersects(bounds))
                    {
                        return BoundingBox.fromRotation(i, i1, i2, minX, minY, minZ, 0x5, 0x5, minY_,
                                direction2);
                    }

                }
            }
        }
        return null;
    }

    /**
     * Calls the superclass first, then reads limit from the tag under the key that invokeLookup
     * returns for this seed.
     */
    @Override
    protected void writeTag(CompoundTag nbttagcompound)
    {
        long seed = key ^ (0xcb9a833b8c48f031L ^ 0xcb9aefdc69b2d3b8L);
        super.writeTag(nbttagcompound);
        this.limit = nbttagcompound
                .getInt(invokeLookup(0x6e92, 0x50cde070a3a7566dL ^ 0x7fb3712bfe4abc61L ^ seed));
    }

    /**
     * Stores limit under the key from invokeLookupAgain after the superclass has written its own
     * entries.
     */
    @Override
    protected void readTag(CompoundTag nbttagcompound)
    {
        long seed = key ^ (0x871e326fab2d0719L ^ 0x871e4afba928d547L);
        super.readTag(nbttagcompound);
        nbttagcompound.putInt(invokeLookupAgain(0x4fe3, 0x1f4089c464475b38L ^ 0x121b51aacb26193L ^ seed),
                this.limit);
    }

    /**
     * The run follows the facing axis. For example, a box 5 wide and 12 deep in z facing NORTH
     * gives limit 12, while EAST or WEST would take the x size instead.
     */
    public EncodedStringOperator(int i, Random random, BoundingBox boundingBox,
            Direction2 direction2)
    {
        super(i);
        this.orientation = direction2;
        this.bounds = boundingBox;

        this.limit = direction2 == Direction2.NORTH || direction2 == Direction2.SOUTH ? boundingBox.getSizeZ()
                : boundingBox.getSizeX();
    }

    // bootstrap: links the call site to forceResolve0, which then fixes it to a constant
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
    {
        MutableCallSite site = new MutableCallSite(type);
        try
        {
            // asCollector gathers the call's arguments into the trailing Object[] parameter.
            // insertArguments then fixes lookup, site and name in front of them, and
            // explicitCastArguments adapts the handle to the call site's own type.
            MethodHandle handle = lookupHandle1().asCollector(Object[].class, type.parameterCount());
            Object[] prefix = new Object[0x3];
            prefix[0x0] = lookup;
            prefix[0x1] = site;
            prefix[0x2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    0x0, prefix), type));
        } catch (Exception e)
        {
            // The message includes the name and the type, so a failed link shows which call site
            // it belongs to.
            throw new RuntimeException("flashy/Ew$b" + " : " + name + " : " + type.toString(), e);
        }
        if (flagDisabled)
        {
            throw null;
        }
        return site;
    }

    /**
     * Resolves the string from the call's int and long arguments. It then retargets the site to a
     * constant that ignores both arguments, so later calls through the site skip decryption, and
     * this first call returns the value directly.
     */
    private static Object forceResolve0(MethodHandles.Lookup lookup, MutableCallSite site,
            String name, Object... x)
    {
        String resolved = lookupString((int) x[0x0], (long) x[0x1]);
        MethodHandle newHandle = MethodHandles.constant(String.class, resolved);

        Class<?>[] newType = new Class[] {int.class, long.class,};
        MethodHandle handle1 = MethodHandles.dropArguments(newHandle, 0x0, newType);
        site.setTarget(handle1);

        return resolved;
    }

    private static String lookupString(int integer, long longer)
    {
        try
        {
            // The slot index mixes both arguments with a constant, so only a matching pair selects
            // one of the two valid slots; any other value throws ArrayIndexOutOfBoundsException.
            int index = integer ^ (int) (longer & (0xd716dbf515c4962eL ^ 0xd716dbf515c4e9d1L)) ^ 0x4c76;

            if (EncodedStringOperator.cachedStrings[index] == null)
            {
                Object[] cache;
                try
                {
                    Long workerIndex = Thread.currentThread().getId();

                    cache = secrets.get(workerIndex);

                    if (cache == null)
                    {

                        cache = new Object[] {Cipher.getInstance("DES/CBC/PKCS5Padding"),
                                SecretKeyFactory.getInstance("DES"),
                                new IvParameterSpec(new byte[0x8]),};

                        secrets.put(workerIndex, cache);
                    }
                } catch (Exception e)
                {
                    throw new RuntimeException("flashy/Ew$b", e);
                }

                if (flagDisabled)
                {
                    throw null;
                }

                // The DES key bytes come from longer, highest byte first, in the same way as in
                // the static initializer.
                byte[] secretBytes = new byte[0x8];

                secretBytes[0x0] = (byte) (longer >>> 0x38);

                for (int i = 0x1; i < 0x8; i += 0x1)
                {
                    secretBytes[i] = (byte) (longer << i * 0x8 >>> 0x38);
                    if (flagDisabled)
                    {
                        throw null;
                    }
                }

                DESKeySpec ks = new DESKeySpec(secretBytes);

                SecretKey theKey = ((SecretKeyFactory) cache[0x1]).generateSecret(ks);

                ((Cipher) cache[0x0]).init(Cipher.DECRYPT_MODE, theKey, ((IvParameterSpec) cache[0x2]));

                byte[] bytes = strings[index].getBytes("ISO-8859-1");

                // The decrypted text is decoded by decodeChars and cached, so each slot is
                // decrypted once for each null it is found with.
                EncodedStringOperator.cachedStrings[index] = decodeChars(((Cipher) cache[0x0]).doFinal(bytes));
            }

            return EncodedStringOperator.cachedStrings[index];
        } catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * The generic cast is erased, so any Throwable, including a checked one, leaves without being
     * declared. The return type lets callers write throw rethrow(t), which tells the compiler the
     * branch ends there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Uses slot 0 of LinkageCell.cells. On first use it links a call site with the handle from
     * lookupHandle0 and the type (int, long) String; a LinkageError is stored instead, so every
     * later call rethrows that same error.
     */
    private static String invokeLookup(int integer, long longer)
    {
        LinkageCell cell = LinkageCell.cells.get(0x0);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(0x0, LinkageCell.site(lookupHandle0(),
                        MethodHandles.lookup(), "", lookupType1()), null);
            } catch (LinkageError linkageError)
            {
                cell = LinkageCell.keep(0x0, null, linkageError);
            }
        }
        {
            try
            {
                // invokeExact needs the exact type (int, long) String, which lookupType1 supplies
                // and LinkageCell.site checks against the site's target.
                return (String) (((CallSite) cell.get()).getTarget().invokeExact(integer, longer));
            } catch (Throwable t)
            {
                throw LinkageCell.pass(t);
            }
        }
    }

    /**
     * Uses slot 1: a static method of this class with the lookupType0 type is found once. A
     * reflective failure is turned into a LinkageError and cached in the slot.
     */
    private static MethodHandle lookupHandle0()
    {
        LinkageCell cell = LinkageCell.cells.get(0x1);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(0x1, MethodHandles.lookup().findStatic(
                        EncodedStringOperator.class, "", lookupType0()), null);
            } catch (ReflectiveOperationException reflectiveOperationException)
            {
                cell = LinkageCell.keep(0x1, null,
                        LinkageCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError)
            {
                cell = LinkageCell.keep(0x1, null, linkageError);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType lookupType0()
    {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType lookupType1()
    {
        Class<?>[] parameters = {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses slot 2 in the same way as lookupHandle0, with the lookupType2 type; bootstrap wraps the
     * handle returned here.
     */
    private static MethodHandle lookupHandle1()
    {
        LinkageCell cell = LinkageCell.cells.get(0x2);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(0x2, MethodHandles.lookup().findStatic(
                        EncodedStringOperator.class, "", lookupType2()), null);
            } catch (ReflectiveOperationException reflectiveOperationException)
            {
                cell = LinkageCell.keep(0x2, null,
                        LinkageCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError)
            {
                cell = LinkageCell.keep(0x2, null, linkageError);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Its parameters match forceResolve0: lookup, site, name and the collected call arguments.
     */
    private static MethodType lookupType2()
    {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class,
                Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Works like invokeLookup but uses slot 3, so it has its own call site and its own resolved
     * constant, apart from the one writeTag uses.
     */
    private static String invokeLookupAgain(int integer, long longer)
    {
        LinkageCell cell = LinkageCell.cells.get(0x3);
        if (cell == null)
        {
            try
            {
                cell = LinkageCell.keep(0x3, LinkageCell.site(lookupHandle0(),
                        MethodHandles.lookup(), "", lookupType1()), null);
            } catch (LinkageError linkageError)
            {
                cell = LinkageCell.keep(0x3, null, linkageError);
            }
        }
        {
            try
            {
                return (String) (((CallSite) cell.get()).getTarget().invokeExact(integer, longer));
            } catch (Throwable t)
            {
                throw LinkageCell.pass(t);
            }
        }
    }

    /**
     * Holds either a linked object or the LinkageError raised while linking it, so a failure is
     * remembered and repeated instead of retried.
     */
    private static final class LinkageCell
    {

        /**
         * One slot for each id from 0 to 3, each used by one of the lookup methods above.
         */
        final static AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(
                0x4);

        final Object value;

        final LinkageError error;

        LinkageCell(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first cell stored for an id even when threads race, and every
         * caller gets back the cell actually in the slot.
         */
        static LinkageCell keep(int id, Object value, LinkageError error)
        {
            cells.compareAndSet(id, null, new LinkageCell(value, error));
            return cells.get(id);
        }

        Object get()
        {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Runs the handle with args, where args[2] must be the expected MethodType. A result that
         * is not a CallSite, or whose target type differs, is rejected. Errors pass through
         * unchanged, and any other Throwable is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args)
        {
            try
            {
                Object value = handle.invokeWithArguments(args);
                if (!(value instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) value).getTarget().type().equals(args[0x2]))
                    throw new WrongMethodTypeException();
                return value;
            } catch (Error error)
            {
                throw error;
            } catch (Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. Its result
         * passes through identity on the class in args[2], so a value of another type fails the
         * call.
         */
        static Object constant(MethodHandle handle, Object... args)
        {
            try
            {
                if (handle.type().parameterCount() < 0x2 || handle.type().parameterType(0x0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[0x2]).invoke(handle.invokeWithArguments(args));
            } catch (Error error)
            {
                throw error;
            } catch (Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. A cause that is already a
         * LinkageError is returned as is; IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to the matching error, and anything else becomes an
         * IncompatibleClassChangeError. The cause is set to the original cause, or to the
         * exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException ex)
        {
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError) ex.getCause();
            LinkageError linkage = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                linkage = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                linkage = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                linkage = new NoSuchFieldError(ex.getMessage());
            linkage.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkage;
        }

        /**
         * Uses the same erased-cast rethrow as rethrow, so callers can write throw
         * LinkageCell.pass(t) for any Throwable.
         */
        @SuppressWarnings("unchecked")
        static <ExceptionT extends Throwable> RuntimeException pass(Throwable t) throws ExceptionT
        {
            throw (ExceptionT) t;
        }

    }
}

/*
 * Builds a rectangular box-shaped feature, levels it against the world's surface, and stores or
 * loads its sizes and level in a CompoundTag. The tag keys are not plain literals. Each key comes
 * from one of eight decryptSiteN methods, which links a MutableCallSite once. That site's first
 * call DES-decrypts an entry of encryptedStrings through decryptString and caches it. The site is
 * then relinked to return the cached string as a constant. The static initializer must fill
 * encryptedStrings before any site runs, and CallLinkage slots hold each linked handle or its
 * linkage failure for reuse.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

abstract class EncryptedStringBase extends ShapeFeature {
    /**
     * Picks a random horizontal orientation and derives the bounding box from it. Orientations
     * mapped to 3 or 4 by ordinalMap (NORTH, SOUTH) keep sizeX along x; every other one swaps the
     * x and z extents. For example, origin x=0, z=0 with sizeX=5 and sizeZ=3 gives maxX=4, maxZ=2
     * for NORTH but maxX=2, maxZ=4 for EAST.
     */
    protected EncryptedStringBase(Random rand, int x, int y, int z, int sizeX, int sizeY, int sizeZ)
    {
        super(0);
        // -1 marks that fillColumns has not yet computed a level.
        this.offset = -1;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.orientation = Direction2.Plane.DEFAULT.pick(rand);
        switch(ordinalMap()[orientation.ordinal()]) {
            case 3:
            case 4:
                this.bounds = new BoundingBox(x, y, z, x + sizeX - 1, y + sizeY - 1, z + sizeZ - 1);
                break;
            default:
                this.bounds = new BoundingBox(x, y, z, x + sizeZ - 1, y + sizeY - 1, z + sizeX - 1);
        }
    }

    // per-thread cipher, key factory and IV
    private static final Map threadCache2 = new HashMap<>(13);

    /**
     * Encrypted entries filled by the static initializer, addressed by the index that
     * decryptString derives.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazily filled plaintext for each entry of encryptedStrings, same length and indexing.
     */
    private static final String[] decryptedCache;
    /**
     * Class-wide base key; each tag method XORs it with its own constant before using it.
     */
    private static final long key = CachedNode.combine(0xa4af5ca28fca4363L ^ 0x11418f0227934a6dL,
            0x4e0f4ce58ae0fb04L ^ 0x649fc806d83d640cL, MethodHandles.lookup().lookupClass())
            .derive(0xb0e7b0913944674cL ^ 0xb0e7a2070f80aa5aL);

        /**
         * Returns the plaintext for a slot, decrypting it only on first request and serving
         * decryptedCache afterwards.
         */
        private static String decryptString(int idx, long k) {
        try
        {
            // The caller passes a masked index; XOR with the low 15 bits of k and a constant
            // recovers the real array slot.
            idx = idx ^ (int) (k & 0x7FFF) ^ 0x643B;
            if (decryptedCache[idx] == null) {
                Object[] objects;
                try {
                    // The cipher, key factory and all-zero IV are reused per thread, keyed by
                    // thread id, so one thread's cipher state is not re-initialised by another
                    // mid-decrypt.
                    objects = (Object[]) threadCache2.get(Thread.currentThread().getId());
                    if (objects == null) {
                        objects = new Object[3];
                        objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objects[1] = SecretKeyFactory.getInstance("DES");
                        objects[2] = new IvParameterSpec(new byte[8]);
                        threadCache2.put(Thread.currentThread().getId(), objects);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/Ef$b", e);
                }
                // Splits k into its 8 bytes, most significant first, as the DES key;
                // k=0x0102030405060708 gives raw = {1,2,3,4,5,6,7,8}.
                byte[] raw = new byte[8];
                for (int i = 0; i < 8; i++) {
                  if(i == 0)
                      raw[i] = (byte)(k >>> 56);
                  else
                      raw[i] = (byte)(k << (8 * i) >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(raw);
                SecretKey secretKey = ((SecretKeyFactory) objects[1]).generateSecret(keySpec);
                ((Cipher) objects[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) objects[2]);
                // ISO-8859-1 maps each char 0–255 to the same byte value, so the stored string
                // round-trips to the exact ciphertext bytes.
                byte[] bytes = encryptedStrings[idx].getBytes("ISO-8859-1");
                decryptedCache[idx] = decodeChars(((Cipher) objects[0]).doFinal(bytes));
            }
            return decryptedCache[idx];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    static {
        try {
            // The static key used here is the class key XORed with a fixed mask, built into DES
            // key bytes the same way as in decryptString.
            long x = key ^ (0x3d4257aca092592L ^ 0x3d4557dbb739a90L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] raw = new byte[8];
            raw[0] = (byte)(x >>> 56);
            for (int i = 1; i < 8; i++) {
              raw[i] = (byte)(x << (8 * i) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(raw);
            SecretKey secretKey = factory.generateSecret(keySpec);
            cipher.init(mode, secretKey, new IvParameterSpec(new byte[8]));
            // Pool size matches decryptedCache and the eight key sites that read from it.
            String[] pool = new String[8];
            int index = 0;
            String s = "";
            int n = 16;
            int i = -1;
            int len = s.length();
            boolean secondPart = false;
            // each chunk is followed by the length of the next one
            while (true) {
                i++;
                // The first chunk is 16 chars; after each chunk the char at the current position
                // gives the next chunk's length, and i++ at the top skips over that length char.
                String sub = s.substring(i, i + n);
                byte[] bytes = sub.getBytes("ISO-8859-1");
                bytes = cipher.doFinal(bytes);
                String decoded = decodeChars(bytes).intern();
                pool[index++] = decoded;
                // When the length char still lies within s, another chunk follows; otherwise this
                // source string is exhausted.
                if((i += n) < len) {
                  n = s.charAt(i);
                  continue;
                }
                // Two source strings are processed in turn; after the second the pool is complete.
                if (secondPart) {
                    break;
                }
                secondPart = true;
                s = "";
                len = s.length();
                n = 16;
                i = -1;
            }
            encryptedStrings = pool;
        decryptedCache = new String[8];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Decodes bytes to chars in a UTF-8-like scheme: bytes below 0xC0 become the same char,
     * 0xC0–0xDF start a two-byte sequence and 0xE0 and up a three-byte one.
     */
    private static String decodeChars(byte[] inputBytes) {
        int length = inputBytes.length;
        char[] chars = new char[length];
        int outputIndex = 0;
        for (int i = 0; i < length; i++) {
            int b = inputBytes[i] & 0xff;
            if (b < 0xc0) {
                chars[outputIndex++] = (char) b;
            } else if (b < 0xe0) {
                // Two-byte case takes 5 bits from the lead and 6 from the next byte: 0xC3 0xA9
                // gives (0x03<<6)|0x29 = 0xE9.
                char c = (char) (((b & 0x1f) << 6) | (inputBytes[++i] & 0x3f));
                chars[outputIndex++] = c;
            } else {
                // A three-byte lead within the last two positions is dropped rather than read past
                // the array end.
                if (i >= length - 2) {
                    // incomplete three-byte sequence at the end
                    continue;
                }
                char c = (char) (((b & 0x0f) << 12) | ((inputBytes[++i] & 0x3f) << 6));
                c |= (inputBytes[++i] & 0x3f);
                chars[outputIndex++] = c;
            }
        }
        // outputIndex can be less than length because multi-byte sequences yield one char, so only
        // the filled prefix is used.
        return new String(chars, 0, outputIndex);
    }

    /**
     * Lazily built table from Direction2 ordinal to a small case number, shared by all instances.
     */
    private static int[] ordinalCache;

    /**
     * Builds the table on first call; each lookup is guarded so a constant absent at run time
     * leaves its slot at 0, which the constructor's switch treats as the default case.
     */
    static int[] ordinalMap()
    {
        if(ordinalCache != null) return ordinalCache;
        int[] a = new int[Direction2.values().length];
        try {
            a[Direction2.DOWN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            a[Direction2.UP.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            a[Direction2.NORTH.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            a[Direction2.SOUTH.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            a[Direction2.WEST.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            a[Direction2.EAST.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        ordinalCache = a;
        return a;
    }
    
    /**
     * No-argument form for instances whose sizes and offset are later loaded from a tag; only the
     * level is marked uncomputed.
     */
    public EncryptedStringBase() {
        this.offset = -1;
    }

    protected int sizeX;

    protected int sizeY;

    protected int sizeZ;

    /**
     * Public mutable flag, not read within this class.
     */
    public static boolean checksDisabled = false;

    /**
     * Average surface height computed by fillColumns, or -1 until then; it is also saved to and
     * restored from the tag.
     */
    protected int offset;

    /**
     * Raises or lowers the box to the average surface height of the columns it shares with the
     * given area. Returns true once a level is known, or false when no column of the box lies
     * inside that area, leaving offset and bounds unchanged.
     */
    protected boolean fillColumns(World world, BoundingBox bounds, int baseY)
    {
        boolean skipChecks = Flags.skipChecks();
        // Without the skip flag the level is computed once: a non-negative offset means it already
        // was, so nothing moves again.
        if(!skipChecks && offset >= 0) return true;

        // With the flag set, the sum starts from the current offset instead of 0.
        int yTotal = skipChecks ? offset : 0;
        int blockCount = 0;

        MutableVector3 vec = new MutableVector3();
        for(int z = this.bounds.minZ; z <= this.bounds.maxZ; z++)
        {
            for(int x = this.bounds.minX; x <= this.bounds.maxX; x++)
            {
                // Y is fixed at 64 so only the x/z position decides whether the column is inside
                // the given bounds.
                vec.set(x, 64, z);

                if(bounds.contains(vec))
                {
                    // update total Y values and blocks count
                    yTotal += Math.max(world.getTopSolidBlock(vec).getY(), world.dimension.getHeight());
                    blockCount++;
                }
            }
        }

        // Ignore when the block count is 0
        if(blockCount == 0) return false;

        // Integer average: four columns summing to 282 give offset 70.
        offset = yTotal / blockCount;
        // Shifts the box vertically so its bottom lands at offset + baseY; with minY=64, offset=70
        // and baseY=-1 it moves up by 5.
        this.bounds.offset(0, offset - this.bounds.minY + baseY, 0);
        return true;
    }

    /**
     * Writes the three sizes and the level into the tag under keys obtained from the first four
     * key sites.
     */
    @Override
    protected void readTag(CompoundTag nbt) {
        // Each method derives its own key from the class key; each site call gets a masked index
        // and a per-key long that decryptString unmasks.
        long decryptKey = key ^ (0x55893cb075bd2e90L ^ 0x558907875f636ffdL);
        nbt.putInt(decryptSite0(1611693640 ^ 1611666967, 0x8ce5960b9833ceaeL ^ 0xa9dd278af60c7bf0L ^ decryptKey), sizeX);
        nbt.putInt(decryptSite1(-161778840 ^ -161777087, 0x148e2686322cc6b3L ^ 0x55c7dbc20dae9298L ^ decryptKey), sizeY);
        nbt.putInt(decryptSite2(-973256592 ^ -973267844, 0x7bccb4a9f73461a4L ^ 0x74c425641da2e8acL ^ decryptKey), sizeZ);
        nbt.putInt(decryptSite3(710176354 ^ 710176866, 0xc6e49bee350c857dL ^ 0xac1199fd24d6c67dL ^ decryptKey), offset);
    }

    /**
     * Reads the three sizes and the level back from the tag, using the other four key sites for
     * the keys.
     */
    @Override
    protected void writeTag(CompoundTag nbt) {
        long decryptKey = key ^ (0xcb3fa4b4f26c0777L ^ 0xcb3f8bf03f4db7cdL);
        sizeX = nbt.getInt(decryptSite4(849547939 ^ 849572805, 0x576b42a25b63a58cL ^ 0x7277c9457ee5e83bL ^ decryptKey));
        sizeY = nbt.getInt(decryptSite5(-1560682482 ^ -1560691513, 0x137fb1284189d54dL ^ 0x7ac77082ae9a2554L ^ decryptKey));
        sizeZ = nbt.getInt(decryptSite6(301576913 ^ 301583714, 0x5682285b7a6e5de4L ^ 0x1797bf77e3e58e85L ^ decryptKey));
        offset = nbt.getInt(decryptSite7(1064834340 ^ 1064837271, 0xbdc8c6ad0b82f83fL ^ 0xe5b7b39808786158L ^ decryptKey));
    }
    /**
     * Creates a MutableCallSite of the requested type whose target gathers every call argument
     * into an Object[] and calls the string bootstrap with the lookup, the site and the name
     * prepended.
     */
    private static CallSite bootstrap2(final MethodHandles.Lookup lookup, String name, MethodType realType) {
        MutableCallSite callSite = new MutableCallSite(realType);
        try {
            MethodHandle target;
            Object[] addArgs = new Object[] {
                lookup,
                callSite,
                name,
            };
            target = bootstrapStringHandle().asCollector(Object[].class, realType.parameterCount());
            MethodHandle finalTarget = MethodHandles.insertArguments(target, 0, addArgs);
            // explicitCastArguments adapts the collector's Object-typed signature to the exact
            // realType so invokeExact on the site matches.
            finalTarget = MethodHandles.explicitCastArguments(finalTarget, realType);
            callSite.setTarget(finalTarget);
        } catch (Exception err) {
            throw new RuntimeException("flashy/Ef$b" + " : " + name + " : " + realType.toString(), err);
        }
        return callSite;
    }
    /**
     * Holds one linked result or the LinkageError from linking it; cells keeps one per slot so
     * linking is attempted at most once and a failure is rethrown on every later use.
     */
    private final static class CallLinkage {
        /**
         * Slot 0 holds the string bootstrap handle, slot 2 the site bootstrap handle, and slots 1
         * and 3–9 the eight key sites.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(10);
    
        final Object value;
        final LinkageError error;
    
        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
    
        /**
         * compareAndSet lets only the first racing thread's result be stored; every caller then
         * returns that stored entry, so all threads share one outcome.
         */
        static CallLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallLinkage(value, error));
            return cells.get(index);
        }
    
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
    
        /**
         * Runs a bootstrap and checks its result is a CallSite whose target type equals args[2],
         * the requested type; Errors pass through and other throwables become
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                final Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // equals on MethodType compares return and parameter types, so any mismatch fails
                // here rather than at the later invokeExact.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
    
        /**
         * Requires a bootstrap taking a Lookup first and at least two parameters, then invokes it
         * and casts its result to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
    
        /**
         * Maps a reflective failure to the matching LinkageError subtype, defaulting to
         * IncompatibleClassChangeError; a cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError res = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                res = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                res = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                res = new NoSuchFieldError(ex.getMessage());
            }
            // The cause chain keeps the underlying exception, preferring the inner cause when
            // there is one.
            res.initCause(ex.getCause() == null ? ex : ex.getCause());
            return res;
        }
    
        /**
         * Throws any throwable, checked ones included, without wrapping, because the unchecked
         * cast to T is erased at run time.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    /**
     * Invoked through the site built by bootstrap2 on the first call: args holds the masked index
     * and key, and the result is the plaintext string.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup /* ignored */, MutableCallSite site, String ignored, Object[] args) {
        int index = ((Integer) args[0]).intValue();
        long key = ((Long) args[1]).longValue();
        String str = decryptString(index, key);
        MethodHandle realTarget = MethodHandles.constant(String.class, str);
        // Relinks the site to a constant that ignores its (int, long) arguments, so later calls
        // return the cached string without running decryptString.
        realTarget = MethodHandles.dropArguments(realTarget, 0, new Class[] { int.class, long.class });
        site.setTarget(realTarget);
        return str;
    }
    /**
     * Resolves and caches in slot 0 the handle that bootstrap2 wraps; a lookup failure is cached
     * too and rethrown by get.
     */
    private static MethodHandle bootstrapStringHandle() {
        CallLinkage linkage = CallLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(0, MethodHandles.lookup().findStatic(EncryptedStringBase.class,
                        "", bootstrapStringType()), null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallLinkage.keep(0, null, CallLinkage.failure(ex));
            } catch (LinkageError err) {
                linkage = CallLinkage.keep(0, null, err);
            }
        }
        return (MethodHandle) linkage.get();
    }
    private static MethodType bootstrapStringType() {
        Class<?>[] ptypes = {
            MethodHandles.Lookup.class,
            MutableCallSite.class,
            String.class,
            Object[].class
        };
        return MethodType.methodType(Object.class, ptypes);
    }
    /**
     * Links slot 1 on first use through the shared bootstrap handle, then invokes its current
     * target, which decrypts once and afterwards returns the constant.
     */
    private static String decryptSite0(int index, long key) {
        CallLinkage linkage = CallLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(1, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
            } catch (LinkageError err) {
                linkage = CallLinkage.keep(1, null, err);
            }
        }
        try {
            // invokeExact needs the static types (int, long) returning String to match the site
            // type from decryptType exactly.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw CallLinkage.<RuntimeException>pass(ex);
        }
    }
    /**
     * Resolves and caches in slot 2 the site bootstrap handle used by all eight key sites.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linkage = CallLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(2, MethodHandles.lookup().findStatic(EncryptedStringBase.class,
                        "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallLinkage.keep(2, null, CallLinkage.failure(ex));
            } catch (LinkageError err) {
                linkage = CallLinkage.keep(2, null, err);
            }
        }
        return (MethodHandle) linkage.get();
    }
    private static MethodType bootstrapType() {
        Class<?>[] ptypes = {
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class
        };
        return MethodType.methodType(CallSite.class, ptypes);
    }
    /**
     * The call shape shared by every key site: a masked index and a key long in, the tag key
     * string out.
     */
    private static MethodType decryptType() {
        Class<?>[] ptypes = {
            int.class,
            long.class
        };
        return MethodType.methodType(String.class, ptypes);
    }
    /**
     * Same linking and invocation as decryptSite0, using slot 3.
     */
    private static String decryptSite1(int index, long key) {
        CallLinkage linkage = CallLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
            } catch (LinkageError err) {
                linkage = CallLinkage.keep(3, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw CallLinkage.<RuntimeException>pass(ex);
        }
    }
    /**
     * Same as decryptSite0, using slot 4.
     */
    private static String decryptSite2(int index, long key) {
        CallLinkage linkage = CallLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
            } catch (LinkageError err) {
                linkage = CallLinkage.keep(4, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw CallLinkage.<RuntimeException>pass(ex);
        }
    }
    /**
     * Same as decryptSite0, using slot 5; it supplies the key for the level.
     */
    private static String decryptSite3(int index, long key) {
        CallLinkage linkage = CallLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
            } catch (LinkageError err) {
                linkage = CallLinkage.keep(5, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw CallLinkage.<RuntimeException>pass(ex);
        }
    }
    /**
     * Same as decryptSite0, using slot 6; it is the first of the four sites used when reading
     * values from the tag.
     */
    private static String decryptSite4(int index, long key) {
        CallLinkage linkage = CallLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
            } catch (LinkageError err) {
                linkage = CallLinkage.keep(6, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw CallLinkage.<RuntimeException>pass(ex);
        }
    }
    /**
     * Same as decryptSite0, using slot 7.
     */
    private static String decryptSite5(int index, long key) {
        CallLinkage linkage = CallLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
            } catch (LinkageError err) {
                linkage = CallLinkage.keep(7, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw CallLinkage.<RuntimeException>pass(ex);
        }
    }
    /**
     * Same as decryptSite0, using slot 8.
     */
    private static String decryptSite6(int index, long key) {
        CallLinkage linkage = CallLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
            } catch (LinkageError err) {
                linkage = CallLinkage.keep(8, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw CallLinkage.<RuntimeException>pass(ex);
        }
    }
    /**
     * Same as decryptSite0, using slot 9, the last slot in cells.
     */
    private static String decryptSite7(int index, long key) {
        CallLinkage linkage = CallLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                    decryptType()), null);
            } catch (LinkageError err) {
                linkage = CallLinkage.keep(9, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw CallLinkage.<RuntimeException>pass(ex);
        }
    }
}

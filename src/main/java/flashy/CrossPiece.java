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

public class CrossPiece extends ShapeFeature
{
    private boolean enabled;
    private Direction2 direction;
    
    private static final String[] strings;
    private static final String[] stringCache;
    // Per-thread cipher, key factory and IV used to decrypt the string table
    private static final Map threadArgs;
    private static final long KEY_SEED = KeyDerivation.create(0xec0e0c17d1abd0a1L ^ 0x2b8eadff64b6adbaL,
            0xf60317a7f8afeb84L ^ 0xe868108e101e7924L, MethodHandles.lookup().lookupClass())
            .derive(0xd6b3cdbef810676eL ^ 0xd6b36fb6928c117cL);
    
    static {
        try {
            threadArgs = new HashMap(13);
            final long mixer = KEY_SEED ^ 0x00002DF2B412BF48L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(mixer >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(mixer << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] decoded = new String[2];
            int count = 0;
            final String encoded = "";
            final int strLen = "".length();
            // the first block is 16 chars long, each following block is prefixed by its length
            int blockLen = 16;
            int pos = -1;
            while (true) {
                ++pos;
                final String block = encoded.substring(pos, pos + blockLen);
                decoded[count++] = decodeBytes3(cipher.doFinal(block.getBytes("ISO-8859-1"))).intern();
                if ((pos += blockLen) >= strLen) {
                    break;
                }
                blockLen = encoded.charAt(pos);
            }
            strings = decoded;
            stringCache = new String[strings.length];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    public CrossPiece() {
    }
    
    public CrossPiece(final int i, final Random rng, final BoundingBox bounds, final Direction2 face) {
        super(i);
        this.direction = face;
        this.bounds = bounds;
        this.enabled = (bounds.getSizeY() > 3);
    }
    
    @Override
    protected void writeTag(final CompoundTag tag) {
        this.enabled = tag.getBoolean(decryptSite0(9442, 0x010186BB76E6A420L ^ (KEY_SEED ^ 0x0000555F7AE5D325L)));
        this.direction = Direction2.fromIndex(tag.getInteger(""));
    }
    
    @Override
    protected void readTag(final CompoundTag tag) {
        tag.setBoolean(decryptSite1(13259, 0x2DE950F0B346C2DFL ^ (KEY_SEED ^ 0x0000412C9D1A22F2L)), this.enabled);
        tag.setInteger("", this.direction.getIndex());
    }
    
    @Override
    public void distribute(final ShapeFeature source, final List children, final Random rng) {
        final int depth = this.getOrder();
        switch (this.direction) {
            case NORTH: {
                Partitions.placeStructure(source, children, rng, this.bounds.minX + 1, this.bounds.minY, this.bounds.minZ - 1, Direction2.NORTH, depth);
                Partitions.placeStructure(source, children, rng, this.bounds.minX - 1, this.bounds.minY, this.bounds.minZ + 1, Direction2.WEST, depth);
                Partitions.placeStructure(source, children, rng, this.bounds.maxX + 1, this.bounds.minY, this.bounds.minZ + 1, Direction2.EAST, depth);
                break;
            }
            case SOUTH: {
                Partitions.placeStructure(source, children, rng, this.bounds.minX + 1, this.bounds.minY, this.bounds.maxZ + 1, Direction2.SOUTH, depth);
                Partitions.placeStructure(source, children, rng, this.bounds.minX - 1, this.bounds.minY, this.bounds.minZ + 1, Direction2.WEST, depth);
                Partitions.placeStructure(source, children, rng, this.bounds.maxX + 1, this.bounds.minY, this.bounds.minZ + 1, Direction2.EAST, depth);
                break;
            }
            case WEST: {
                Partitions.placeStructure(source, children, rng, this.bounds.minX + 1, this.bounds.minY, this.bounds.minZ - 1, Direction2.NORTH, depth);
                Partitions.placeStructure(source, children, rng, this.bounds.minX + 1, this.bounds.minY, this.bounds.maxZ + 1, Direction2.SOUTH, depth);
                Partitions.placeStructure(source, children, rng, this.bounds.minX - 1, this.bounds.minY, this.bounds.minZ + 1, Direction2.WEST, depth);
                break;
            }
            case EAST: {
                Partitions.placeStructure(source, children, rng, this.bounds.minX + 1, this.bounds.minY, this.bounds.minZ - 1, Direction2.NORTH, depth);
                Partitions.placeStructure(source, children, rng, this.bounds.minX + 1, this.bounds.minY, this.bounds.maxZ + 1, Direction2.SOUTH, depth);
                Partitions.placeStructure(source, children, rng, this.bounds.maxX + 1, this.bounds.minY, this.bounds.minZ + 1, Direction2.EAST, depth);
                break;
            }
            default:
                break;
        }
        if (this.enabled) {
            if (rng.nextBoolean()) {
                Partitions.placeStructure(source, children, rng, this.bounds.minX + 1, this.bounds.minY + 3 + 1, this.bounds.minZ - 1, Direction2.NORTH, depth);
            }
            if (rng.nextBoolean()) {
                Partitions.placeStructure(source, children, rng, this.bounds.minX - 1, this.bounds.minY + 3 + 1, this.bounds.minZ + 1, Direction2.WEST, depth);
            }
            if (rng.nextBoolean()) {
                Partitions.placeStructure(source, children, rng, this.bounds.maxX + 1, this.bounds.minY + 3 + 1, this.bounds.minZ + 1, Direction2.EAST, depth);
            }
            if (rng.nextBoolean()) {
                Partitions.placeStructure(source, children, rng, this.bounds.minX + 1, this.bounds.minY + 3 + 1, this.bounds.maxZ + 1, Direction2.SOUTH, depth);
            }
        }
    }
    
    @Override
    public boolean tryPlace(final World world, final Random rng, final BoundingBox bounds) {
        if (this.hasExposedFace(world, bounds)) {
            return 1603064018 - 1603064018 != 0;
        }
        if (this.enabled) {
            this.fillShellWithEdges(world, bounds, this.bounds.minX + 1, this.bounds.minY, this.bounds.minZ, this.bounds.maxX - 1, this.bounds.minY + 3 - 1, this.bounds.maxZ, Blocks.primary.getDefaultState(), Blocks.primary.getDefaultState(), false);
            this.fillShellWithEdges(world, bounds, this.bounds.minX, this.bounds.minY, this.bounds.minZ + 1, this.bounds.maxX, this.bounds.minY + 3 - 1, this.bounds.maxZ - 1, Blocks.primary.getDefaultState(), Blocks.primary.getDefaultState(), false);
            this.fillShellWithEdges(world, bounds, this.bounds.minX + 1, this.bounds.maxY - 2, this.bounds.minZ, this.bounds.maxX - 1, this.bounds.maxY, this.bounds.maxZ, Blocks.primary.getDefaultState(), Blocks.primary.getDefaultState(), false);
            this.fillShellWithEdges(world, bounds, this.bounds.minX, this.bounds.maxY - 2, this.bounds.minZ + 1, this.bounds.maxX, this.bounds.maxY, this.bounds.maxZ - 1, Blocks.primary.getDefaultState(), Blocks.primary.getDefaultState(), false);
            this.fillShellWithEdges(world, bounds, this.bounds.minX + 1, this.bounds.minY + 3, this.bounds.minZ + 1, this.bounds.maxX - 1, this.bounds.minY + 3, this.bounds.maxZ - 1, Blocks.primary.getDefaultState(), Blocks.primary.getDefaultState(), false);
        }
        else {
            this.fillShellWithEdges(world, bounds, this.bounds.minX + 1, this.bounds.minY, this.bounds.minZ, this.bounds.maxX - 1, this.bounds.maxY, this.bounds.maxZ, Blocks.primary.getDefaultState(), Blocks.primary.getDefaultState(), false);
            this.fillShellWithEdges(world, bounds, this.bounds.minX, this.bounds.minY, this.bounds.minZ + 1, this.bounds.maxX, this.bounds.maxY, this.bounds.maxZ - 1, Blocks.primary.getDefaultState(), Blocks.primary.getDefaultState(), false);
        }
        this.fillShellWithEdges(world, bounds, this.bounds.minX + 1, this.bounds.minY, this.bounds.minZ + 1, this.bounds.minX + 1, this.bounds.maxY, this.bounds.minZ + 1, Blocks.secondary.getDefaultState(), Blocks.primary.getDefaultState(), false);
        this.fillShellWithEdges(world, bounds, this.bounds.minX + 1, this.bounds.minY, this.bounds.maxZ - 1, this.bounds.minX + 1, this.bounds.maxY, this.bounds.maxZ - 1, Blocks.secondary.getDefaultState(), Blocks.primary.getDefaultState(), false);
        this.fillShellWithEdges(world, bounds, this.bounds.maxX - 1, this.bounds.minY, this.bounds.minZ + 1, this.bounds.maxX - 1, this.bounds.maxY, this.bounds.minZ + 1, Blocks.secondary.getDefaultState(), Blocks.primary.getDefaultState(), false);
        this.fillShellWithEdges(world, bounds, this.bounds.maxX - 1, this.bounds.minY, this.bounds.maxZ - 1, this.bounds.maxX - 1, this.bounds.maxY, this.bounds.maxZ - 1, Blocks.secondary.getDefaultState(), Blocks.primary.getDefaultState(), false);
        for (int x = this.bounds.minX; x <= this.bounds.maxX; ++x) {
            for (int z = this.bounds.minZ; z <= this.bounds.maxZ; ++z) {
                if (this.getBlockAt(world, x, this.bounds.minY - 1, z, bounds).getType().getState() == BlockState2.STATE_17) {
                    this.placeBlock(world, Blocks.secondary.getDefaultState(), x, this.bounds.minY - 1, z, bounds);
                }
            }
        }
        return true;
    }
    
    public static BoundingBox findPlacement(final List shapes, final Random rng, final int x, final int y, final int z, final Direction2 dir) {
        final BoundingBox bounds = new BoundingBox(x, y, z, x, y + 2, z);
        if (rng.nextInt(1766885727 - 1766885723) == 0) {
            final BoundingBox boundingBox = bounds;
            boundingBox.maxY += 1296718315 - 1296718311;
        }
        switch (dir) {
            case NORTH: {
                bounds.minX = x - 1;
                bounds.maxX = x + 3;
                bounds.minZ = z - 4;
                break;
            }
            case SOUTH: {
                bounds.minX = x - 1;
                bounds.maxX = x + 3;
                bounds.maxZ = z + 4;
                break;
            }
            case WEST: {
                bounds.minX = x - 4;
                bounds.minZ = z - 1;
                bounds.maxZ = z + 3;
                break;
            }
            case EAST: {
                bounds.maxX = x + 4;
                bounds.minZ = z - 1;
                bounds.maxZ = z + 3;
                break;
            }
            default:
                break;
        }
        return (ShapeFeature.findOverlap(shapes, bounds) == null) ? bounds : null;
    }
    
    private static CallSite bootstrapSite(final MethodHandles.Lookup caller, final String name, final MethodType type) {
        final MutableCallSite cs = new MutableCallSite(type);
        try {
            final MethodHandle target = bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
            final Object[] params = new Object[3];
            params[0] = caller;
            params[1] = cs;
            params[2] = name;
            cs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(target, 0, params), type));
        }
        catch (Exception e) {
            throw new RuntimeException("flashy/Eq$b" + " : " + name + " : " + type.toString(), e);
        }
        return cs;
    }
    
    private static MethodHandle bootstrapHandle0() {
        CallSiteLinker eol = CallSiteLinker.cells.get(0);
        if (eol == null) {
            try {
                eol = CallSiteLinker.keep(0, MethodHandles.lookup().findStatic(CrossPiece.class, "", bootstrapType0()), null);
            }
            catch (ReflectiveOperationException cause) {
                eol = CallSiteLinker.keep(0, null, CallSiteLinker.failure(cause));
            }
            catch (LinkageError err) {
                eol = CallSiteLinker.keep(0, null, err);
            }
        }
        return (MethodHandle)eol.get();
    }
    
    private static MethodType bootstrapType0() {
        final Class[] params = new Class[4];
        params[0] = MethodHandles.Lookup.class;
        params[1] = MutableCallSite.class;
        params[2] = String.class;
        params[3] = Object[].class;
        return MethodType.methodType(Object.class, params);
    }
    
    private static Object bootstrapConstant(final MethodHandles.Lookup caller, final MutableCallSite cs, final String name, final Object[] params) {
        final String value = decryptString((int)params[0], (long)params[1]);
        final MethodHandle target = MethodHandles.constant(String.class, value);
        cs.setTarget(MethodHandles.dropArguments(target, 0, new Class[] { int.class, long.class }));
        return value;
    }
    
    private static String decryptSite0(final int arg0, final long arg1) {
        CallSiteLinker eol = CallSiteLinker.cells.get(1);
        if (eol == null) {
            try {
                eol = CallSiteLinker.keep(1, CallSiteLinker.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError err) {
                eol = CallSiteLinker.keep(1, null, err);
            }
        }
        try {
            return (String)((CallSite)eol.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
    
    private static MethodHandle bootstrapHandle1() {
        CallSiteLinker eol = CallSiteLinker.cells.get(2);
        if (eol == null) {
            try {
                eol = CallSiteLinker.keep(2, MethodHandles.lookup().findStatic(CrossPiece.class, "", bootstrapType1()), null);
            }
            catch (ReflectiveOperationException cause) {
                eol = CallSiteLinker.keep(2, null, CallSiteLinker.failure(cause));
            }
            catch (LinkageError err) {
                eol = CallSiteLinker.keep(2, null, err);
            }
        }
        return (MethodHandle)eol.get();
    }
    
    private static MethodType bootstrapType1() {
        final Class[] params = new Class[3];
        params[0] = MethodHandles.Lookup.class;
        params[1] = String.class;
        params[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, params);
    }
    
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[] { int.class, long.class });
    }
    
    private static String decryptSite1(final int arg0, final long arg1) {
        CallSiteLinker eol = CallSiteLinker.cells.get(3);
        if (eol == null) {
            try {
                eol = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle1(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError err) {
                eol = CallSiteLinker.keep(3, null, err);
            }
        }
        try {
            return (String)((CallSite)eol.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
    
    private static String decryptString(final int index, final long mixer) {
        try {
            final int decryptedIndex = index ^ (int)(mixer & 0x7FFFL) ^ 18474;
            if (CrossPiece.stringCache[decryptedIndex] == null) {
                Object[] args;
                try {
                    final long threadId = Thread.currentThread().getId();
                    args = (Object[])CrossPiece.threadArgs.get(threadId);
                    if (args == null) {
                        args = new Object[3];
                        args[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        args[1] = SecretKeyFactory.getInstance("DES");
                        args[2] = new IvParameterSpec(new byte[8]);
                        CrossPiece.threadArgs.put(threadId, args);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("flashy/Eq$b", e);
                }
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(mixer >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte)(mixer << i * 8 >>> 56);
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey key = ((SecretKeyFactory)args[1]).generateSecret(spec);
                ((Cipher)args[0]).init(2, key, (IvParameterSpec)args[2]);
                final byte[] encrypted = CrossPiece.strings[decryptedIndex].getBytes("ISO-8859-1");
                CrossPiece.stringCache[decryptedIndex] = decodeBytes3(((Cipher)args[0]).doFinal(encrypted));
            }
            return CrossPiece.stringCache[decryptedIndex];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    // Decodes modified UTF-8 style bytes (1 to 3 bytes per char)
    private static String decodeBytes3(final byte[] plain) {
        int index = 0;
        final char[] chars = new char[plain.length];
        for (int j = 0; j < plain.length; ++j) {
            final int b = plain[j] & 0xFF;
            if (b < 192) {
                chars[index++] = (char)b;
            }
            else if (b < 224) {
                chars[index++] = (char)((b & 0x1F) << 6 | (plain[++j] & 0x3F));
            }
            else if (j < plain.length - 2) {
                chars[index++] = (char)((b & 0xF) << 12 | (plain[++j] & 0x3F) << 6 | (plain[++j] & 0x3F));
            }
        }
        return new String(chars, 0, index);
    }
    
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    private static final class CallSiteLinker
    {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinker> cells;
        
        CallSiteLinker(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallSiteLinker keep(final int cell, final Object value, final LinkageError error) {
            CallSiteLinker.cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return CallSiteLinker.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object cs = bootstrap.invokeWithArguments(args);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)cs).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                err = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(cause.getMessage());
            }
            err.initCause(cause.getCause() == null ? cause : cause.getCause());
            return err;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable e) throws T {
            throw (T)e;
        }
        
        static {
            cells = new AtomicReferenceArray<CallSiteLinker>(4);
        }
    }
}

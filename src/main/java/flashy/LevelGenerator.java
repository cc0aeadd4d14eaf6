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

public class LevelGenerator extends CellStepper {
    private boolean flagged;
    private static int[] sideIndexCache;
    private static final long seed4 = CachedNode.combine(0x85fa3aba23e844edL ^ 0x60c9f7d47689aab0L,
            0x6518434bcf96eafbL ^ 0xfa1484939a100ee8L, MethodHandles.lookup().lookupClass())
            .findNext(0x990cb9659441cfc8L ^ 0x990ce26a797b2e4dL);
    private static final String[] encryptedStrings;
    private static final String[] decryptedCache;
    private static final Map threadOsCache;

    static {
        try {
            threadOsCache = new HashMap<>(13);
            long key = seed4 ^ (0xd3194846be723958L ^ 0xd319447a9778fb47L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key taken from the bytes of the class seed
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] strings = new String[3];
            int count = 0;
            String blob = "";
            int length = blob.length();
            int chunk = 16;
            int offset = -1;
            // the blob holds length-prefixed encrypted chunks
            while (true) {
                offset++;
                String part = blob.substring(offset, offset + chunk);
                strings[count++] = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = blob.charAt(offset);
            }
            encryptedStrings = strings;
            decryptedCache = new String[3];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public LevelGenerator() {}

    public LevelGenerator(int index, Random random, BoundingBox bounds, Direction2 orientation) {
        super(index);
        this.orientation = orientation;
        this.bounds = bounds;
    }

    public static LevelGenerator create(List list, Random random, int x, int y, int z, Direction2 side, int index) {
        BoundingBox box = BoundingBox.fromRotation(x, y, z, -4, -1, 0, 11, 8, 16, side);
        if (!hasContent(box)) {
            return null;
        }
        if (ShapeFeature.overlapsAny(list, box) != null) {
            return null;
        }
        return new LevelGenerator(index, random, box, side);
    }

    @Override
    protected void readTag(CompoundTag tag) {
        long key = seed4 ^ (0xaec9e6243e4df672L ^ 0xaec9b374e64cfe90L);
        super.readTag(tag);
        tag.putBoolean(decodeFirst(1459758318 ^ 1459756460, 0xe1a6dea254c12f37L ^ 0xcfa096bd2c70b295L ^ key),
                this.flagged);
    }

    static int[] sideIndexMap() {
        int[] cached = sideIndexCache;
        if (cached != null) {
            return cached;
        }
        int[] map = new int[Direction2.values().length];
        try {
            map[Direction2.DOWN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant absent, left unmapped
        }
        try {
            map[Direction2.EAST.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
            // constant absent, left unmapped
        }
        try {
            map[Direction2.NORTH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // constant absent, left unmapped
        }
        try {
            map[Direction2.SOUTH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            // constant absent, left unmapped
        }
        try {
            map[Direction2.UP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // constant absent, left unmapped
        }
        try {
            map[Direction2.WEST.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            // constant absent, left unmapped
        }
        sideIndexCache = map;
        return map;
    }

    @Override
    public void distribute(ShapeFeature feature, List list, Random random) {
        if (feature == null) {
            return;
        }
        ((PieceContainer) feature).factory = this;
    }

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox box) {
        long key = seed4 ^ (0xb1a3f5e257c2fedbL ^ 0xb1a3bf12a252bacbL);
        this.fillWithPicker(world, box, 0, 0, 0, 10, 7, 15, false, random, StructureGenerator2.getFallback());
        this.emitSprites(world, random, box, Heading.ENTRANCE, 4, 1, 0);
        int top = 6;
        this.fillWithPicker(world, box, 1, top, 1, 1, top, 14, false, random, StructureGenerator2.getFallback());
        this.fillWithPicker(world, box, 9, top, 1, 9, top, 14, false, random, StructureGenerator2.getFallback());
        this.fillWithPicker(world, box, 2, top, 1, 8, top, 2, false, random, StructureGenerator2.getFallback());
        this.fillWithPicker(world, box, 2, top, 14, 8, top, 14, false, random, StructureGenerator2.getFallback());
        this.fillWithPicker(world, box, 1, 1, 1, 2, 1, 4, false, random, StructureGenerator2.getFallback());
        this.fillWithPicker(world, box, 8, 1, 1, 9, 1, 4, false, random, StructureGenerator2.getFallback());
        this.fillShellWithEdges(world, box, 1, 1, 1, 1, 1, 3, Blocks.edgeBlock.defaultState(),
                Blocks.edgeBlock.defaultState(), false);
        this.fillShellWithEdges(world, box, 9, 1, 1, 9, 1, 3, Blocks.edgeBlock.defaultState(),
                Blocks.edgeBlock.defaultState(), false);
        this.fillWithPicker(world, box, 3, 1, 8, 7, 1, 12, false, random, StructureGenerator2.getFallback());
        this.fillShellWithEdges(world, box, 4, 1, 9, 6, 1, 11, Blocks.edgeBlock.defaultState(),
                Blocks.edgeBlock.defaultState(), false);

        for (int z = 3; z < 14; z += 2) {
            this.fillShellWithEdges(world, box, 0, 3, z, 0, 4, z, Blocks.fillerBlock.defaultState(),
                    Blocks.fillerBlock.defaultState(), false);
            this.fillShellWithEdges(world, box, 10, 3, z, 10, 4, z, Blocks.fillerBlock.defaultState(),
                    Blocks.fillerBlock.defaultState(), false);
        }

        for (int x = 2; x < 9; x += 2) {
            this.fillShellWithEdges(world, box, x, 3, 15, x, 4, 15, Blocks.fillerBlock.defaultState(),
                    Blocks.fillerBlock.defaultState(), false);
        }

        int baseMeta = this.tryPlaceRow(Blocks.baseBlock, 3);
        this.fillWithPicker(world, box, 4, 1, 5, 6, 1, 7, false, random, StructureGenerator2.getFallback());
        this.fillWithPicker(world, box, 4, 2, 6, 6, 2, 7, false, random, StructureGenerator2.getFallback());
        this.fillWithPicker(world, box, 4, 3, 7, 6, 3, 7, false, random, StructureGenerator2.getFallback());

        for (int x = 4; x <= 6; x++) {
            this.placeBlock(world, Blocks.baseBlock.getStateFromMeta(baseMeta), x, 1, 4, box);
            this.placeBlock(world, Blocks.baseBlock.getStateFromMeta(baseMeta), x, 2, 5, box);
            this.placeBlock(world, Blocks.baseBlock.getStateFromMeta(baseMeta), x, 3, 6, box);
        }

        int frontMeta = Direction2.NORTH.getMeta();
        int backMeta = Direction2.SOUTH.getMeta();
        int leftMeta = Direction2.EAST.getMeta();
        int rightMeta = Direction2.WEST.getMeta();
        if (this.orientation != null) {
            switch (sideIndexMap()[this.orientation.ordinal()]) {
                case 4:
                    frontMeta = Direction2.SOUTH.getMeta();
                    backMeta = Direction2.NORTH.getMeta();
                    break;
                case 5:
                    frontMeta = Direction2.WEST.getMeta();
                    backMeta = Direction2.EAST.getMeta();
                    leftMeta = Direction2.SOUTH.getMeta();
                    rightMeta = Direction2.NORTH.getMeta();
                    break;
                case 6:
                    frontMeta = Direction2.EAST.getMeta();
                    backMeta = Direction2.WEST.getMeta();
                    leftMeta = Direction2.SOUTH.getMeta();
                    rightMeta = Direction2.NORTH.getMeta();
                    break;
                default:
                    break;
            }
        }

        this.placeBlock(world, Blocks.accentBlock.getStateFromMeta(frontMeta)
                .withValue(BlockProperties.ACTIVE, Boolean.valueOf(random.nextFloat() > 0.9F)), 4, 3, 8, box);
        this.placeBlock(world, Blocks.accentBlock.getStateFromMeta(frontMeta)
                .withValue(BlockProperties.ACTIVE, Boolean.valueOf(random.nextFloat() > 0.9F)), 5, 3, 8, box);
        this.placeBlock(world, Blocks.accentBlock.getStateFromMeta(frontMeta)
                .withValue(BlockProperties.ACTIVE, Boolean.valueOf(random.nextFloat() > 0.9F)), 6, 3, 8, box);
        this.placeBlock(world, Blocks.accentBlock.getStateFromMeta(backMeta)
                .withValue(BlockProperties.ACTIVE, Boolean.valueOf(random.nextFloat() > 0.9F)), 4, 3, 12, box);
        this.placeBlock(world, Blocks.accentBlock.getStateFromMeta(backMeta)
                .withValue(BlockProperties.ACTIVE, Boolean.valueOf(random.nextFloat() > 0.9F)), 5, 3, 12, box);
        this.placeBlock(world, Blocks.accentBlock.getStateFromMeta(backMeta)
                .withValue(BlockProperties.ACTIVE, Boolean.valueOf(random.nextFloat() > 0.9F)), 6, 3, 12, box);
        this.placeBlock(world, Blocks.accentBlock.getStateFromMeta(leftMeta)
                .withValue(BlockProperties.ACTIVE, Boolean.valueOf(random.nextFloat() > 0.9F)), 3, 3, 9, box);
        this.placeBlock(world, Blocks.accentBlock.getStateFromMeta(leftMeta)
                .withValue(BlockProperties.ACTIVE, Boolean.valueOf(random.nextFloat() > 0.9F)), 3, 3, 10, box);
        this.placeBlock(world, Blocks.accentBlock.getStateFromMeta(leftMeta)
                .withValue(BlockProperties.ACTIVE, Boolean.valueOf(random.nextFloat() > 0.9F)), 3, 3, 11, box);
        this.placeBlock(world, Blocks.accentBlock.getStateFromMeta(rightMeta)
                .withValue(BlockProperties.ACTIVE, Boolean.valueOf(random.nextFloat() > 0.9F)), 7, 3, 9, box);
        this.placeBlock(world, Blocks.accentBlock.getStateFromMeta(rightMeta)
                .withValue(BlockProperties.ACTIVE, Boolean.valueOf(random.nextFloat() > 0.9F)), 7, 3, 10, box);
        this.placeBlock(world, Blocks.accentBlock.getStateFromMeta(rightMeta)
                .withValue(BlockProperties.ACTIVE, Boolean.valueOf(random.nextFloat() > 0.9F)), 7, 3, 11, box);

        if (this.flagged) {
            return true;
        }

        int y = this.resolveState(3);
        Vector32 pos = new Vector32(this.resolveX(5, 6), y, this.resolveZ(5, 6));
        if (!box.contains(pos)) {
            return true;
        }

        this.flagged = true;
        world.setBlockState(pos, Blocks.capBlock.defaultState(), 2);
        TileEntity tileEntity = world.getTileEntity(pos);
        if (!(tileEntity instanceof CipherBackedStore)) {
            return true;
        }

        ((CipherBackedStore) tileEntity).getHandler()
                .setEntityId(decodeSecond(956039577 ^ 956066598, 0xa0c48ec98227896dL ^ 0xd9fcaaa7082f0bc2L ^ key));
        return true;
    }

    // decrypts one entry of the string table, caching the cipher objects per thread
    private static String decryptString(int id, long key) {
        try {
            int index = id ^ (int) (key & 0x7FFFL) ^ (-1803649997 ^ -1803656724);
            if (decryptedCache[index] == null) {
                Object[] os;
                try {
                    Long threadId = Thread.currentThread().getId();
                    os = (Object[]) threadOsCache.get(threadId);
                    if (os == null) {
                        os = new Object[3];
                        os[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        os[1] = SecretKeyFactory.getInstance("DES");
                        os[2] = new IvParameterSpec(new byte[8]);
                        threadOsCache.put(threadId, os);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/Ew$g", e);
                }

                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) os[1]).generateSecret(spec);
                ((Cipher) os[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) os[2]);
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedCache[index] = decodeUtf(((Cipher) os[0]).doFinal(bytes));
            }
            return decryptedCache[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    protected void writeTag(CompoundTag tag) {
        long key = seed4 ^ (0x8aeeda9ad6c43decL ^ 0x8aee9bb9e93ac4d9L);
        super.writeTag(tag);
        this.flagged = tag.getBoolean(decodeThird(1159346349 ^ 1159342956,
                0x4e3dac47b0a37355L ^ 0x3b3772e76eda35a2L ^ key));
    }

    // modified UTF-8 style decoding of the decrypted bytes
    private static String decodeUtf(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int b = 255 & bytes[i];
            if (b < 192) {
                chars[count++] = (char) b;
            } else if (b < 224) {
                chars[count++] = (char) (((b & 31) << 6) | (bytes[++i] & 63));
            } else if (i < length - 2) {
                chars[count++] = (char) (((b & 15) << 12) | ((bytes[++i] & 63) << 6) | (bytes[++i] & 63));
            }
            i++;
        }
        return new String(chars, 0, count);
    }

    private static CallSite bootstrapSite2(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[]{lookup, site, name};
            MethodHandle bound = MethodHandles.insertArguments(handle, 0, leading);
            site.setTarget(MethodHandles.explicitCastArguments(bound, type));
        } catch (Exception e) {
            throw new RuntimeException("flashy/Ew$g : " + name + " : " + type.toString(), e);
        }

        return site;
    }

    private static Object bootstrapConstant5(MethodHandles.Lookup lookup, MutableCallSite site, String name,
            Object[] args) {
        int id = (Integer) args[0];
        long key = (Long) args[1];
        String value = decryptString(id, key);
        MethodHandle handle = MethodHandles.constant(String.class, value);
        handle = MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class});
        site.setTarget(handle);
        return value;
    }

    private static String decodeSecond(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        3, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeFirst(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        1, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeThird(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        4, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static MethodHandle siteHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        2, MethodHandles.lookup().findStatic(LevelGenerator.class, "", siteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodHandle constantHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        0, MethodHandles.lookup().findStatic(LevelGenerator.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType siteType() {
        return MethodType.methodType(CallSite.class,
                new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType constantType() {
        return MethodType.methodType(Object.class,
                new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    // lazily linked call sites, one cell per site
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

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

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

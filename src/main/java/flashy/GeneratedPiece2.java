/*
 * Abstract structure piece built on ShapeFeature that rewrites blocks into sandstone variants when
 * its enabled flag is set, spawns passive mobs along a row while keeping a persisted count, and
 * opens neighbouring pieces through DungeonGenerator based on its orientation. Its three instance
 * fields are saved and loaded under tag keys produced by the stringSite methods. Each such method
 * links a MutableCallSite once through the Linkage cells. The site's target calls bootstrapString,
 * which gets the plain key from decodeString and then rebinds the site to return that value as a
 * constant. decodeString DES-decrypts entries of encryptedStrings, which the static initializer
 * fills, and caches the results in decodedStrings.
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

abstract class GeneratedPiece2
extends ShapeFeature {
    /**
     * Maps a thread id to that thread's Object[] of Cipher, SecretKeyFactory and IvParameterSpec,
     * so decodeString reuses the same cipher objects on later calls from that thread.
     */
    private static final Map threadKeyCache;
    /**
     * Plain-text cache that uses the same indices as encryptedStrings; a null slot means that
     * entry has not been decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Built lazily by ordinalMap; indexed by Direction2 ordinal, with 0 for any direction that has
     * no case.
     */
    private static int[] directionSwitchMap;
    /**
     * Base value for every DES key in this class, computed once at class initialisation from
     * SeedSource and this class; each method XORs it with its own constant.
     */
    private static final long cipherSeed = SeedSource.create(0xc76d2dc278cff0a3L ^ 0xb7cbf20b5d8b035dL,
            0x442aae9c5343382L ^ 0xaeeb4f56be4ec037L, MethodHandles.lookup().lookupClass())
            .derive(0x574e1764096054baL ^ 0x574e28c9d6029f37L);
    /**
     * Starts at -1 in both constructors and is otherwise only read and written through the tag
     * methods.
     */
    protected int slot;
    /**
     * Number of mobs fillRow has already spawned and the index it resumes from, so a reloaded
     * piece does not spawn the same mobs again.
     */
    private int spawnedCount;
    /**
     * Gates translateBlock; it comes from start.valid, the tag or setEnabled, and stays false for
     * the no-argument constructor until one of those sets it.
     */
    private boolean enabled;

    /**
     * Visits each (x, z) column of this.bounds and, for each column that falls inside box, adds
     * the larger of the top solid block's Y and the dimension height. It returns the truncated
     * mean of those values. Example: two columns giving 70 and 73 return 143 / 2 = 71.
     */
    protected int countAvailable(World world, BoundingBox box) {
        int total = 0;
        int rooms = 0;
        MutableVector3 pos = new MutableVector3();
        int z = this.bounds.minZ;
        while (z <= this.bounds.maxZ) {
            int x = this.bounds.minX;
            while (x <= this.bounds.maxX) {
                // The fixed y of 64 is only used for the box containment test, so a column counts
                // whenever its y = 64 point lies in box.
                pos.set(x, 64, z);
                if (box.contains(pos)) {
                    total += Math.max(world.getTopSolidBlock(pos).getY(), world.dimension.getHeight());
                    ++rooms;
                }
                ++x;
            }
            ++z;
        }
        // -1 signals that no column overlapped box, and it also prevents division by zero.
        return rooms != 0 ? total / rooms : -1;
    }

    private static final String[] encryptedStrings;

    /**
     * A null box gives false; otherwise the result depends only on the box's lower y bound.
     */
    protected static boolean isExhausted(BoundingBox box) {
        return box != null && box.minY > 10;
    }

    @Override
    protected void placeBlock(World world, BindingState blockState, int x, int y, int z, BoundingBox box) {
        // Block placement, shell filling and column filling all pass their states through
        // translateBlock, so the sandstone swap applies to everything this piece draws.
        super.placeBlock(world, this.translateBlock(blockState), x, y, z, box);
    }

    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Runs on the first call at a string site. It decodes the string from argument 0 (int) and
     * argument 1 (long), then retargets the site to a constant handle that drops those two
     * arguments, so later calls return the cached String without decrypting.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] bootstrapArguments) {
        String value = GeneratedPiece2.decodeString(((Integer)bootstrapArguments[0]).intValue(), ((Long)bootstrapArguments[1]).longValue());
        MethodHandle target = MethodHandles.constant(String.class, value);
        callSite.setTarget(MethodHandles.dropArguments(target, 0, int.class, long.class));
        return value;
    }

    @Override
    protected void fillShellWithEdges(World world, BoundingBox box, int x1, int y1, int z1, int x2, int y2, int z2, BindingState edge, BindingState fill, boolean air) {
        super.fillShellWithEdges(world, box, x1, y1, z1, x2, y2, z2, this.translateBlock(edge), this.translateBlock(fill), air);
    }

    // Swaps building blocks for their sandstone counterparts when enabled.
    protected BindingState translateBlock(BindingState blockState) {
        // The flag is read before the enabled check. When enabled is true but the flag is off, the
        // block's default state is returned, which drops properties such as stair facing.
        boolean active = Flags.isActive();
        if (!this.enabled) {
            return blockState;
        }
        Block block = blockState.getType();
        if (!active) {
            return block.getDefaultState();
        }
        if (block == Blocks.LOG) {
            return Blocks.SANDSTONE.getDefaultState();
        }
        if (blockState.getType() == Blocks.LOG2) {
            return Blocks.SANDSTONE.getDefaultState();
        }
        if (blockState.getType() == Blocks.COBBLESTONE) {
            // Cobblestone maps to the PLAIN sandstone variant and planks to SMOOTH, chosen through
            // their metadata values.
            return Blocks.SANDSTONE.getStateFromMeta(CardTitles.PLAIN.getMetadata());
        }
        if (blockState.getType() == Blocks.PLANKS) {
            return Blocks.SANDSTONE.getStateFromMeta(CardTitles.SMOOTH.getMetadata());
        }
        if (blockState.getType() == Blocks.OAK_STAIRS) {
            // Only FACING is copied onto the sandstone stairs; any other property of the original
            // stair state falls back to its default.
            return Blocks.SANDSTONE_STAIRS.getDefaultState().withValue(StairBlock.FACING, (Direction2)blockState.getValue(StairBlock.FACING));
        }
        if (blockState.getType() == Blocks.STONE_STAIRS) {
            return Blocks.SANDSTONE_STAIRS.getDefaultState().withValue(StairBlock.FACING, (Direction2)blockState.getValue(StairBlock.FACING));
        }
        if (blockState.getType() == Blocks.GRAVEL) {
            return Blocks.SANDSTONE.getDefaultState();
        }
        return blockState;
    }

    @Override
    protected void readTag(CompoundTag tag) {
        // Each key is cipherSeed XOR a method constant. Each stringSite call gets an index operand
        // and a key operand, which decodeString turns into a table slot and a DES key. A field
        // loads correctly only if its key here decodes to the same string as the one writeTag
        // uses.
        long key = cipherSeed ^ (0x2db84abd881a7d15L ^ 0x2db86dea358047dfL);
        this.slot = tag.getInt(GeneratedPiece2.stringSite0(-1002801086 ^ -1002799123, 0x6cef8d6c4a41490fL ^ 0x1ef1353d8a98ad25L ^ key));
        this.spawnedCount = tag.getInt(GeneratedPiece2.stringSite1(1532027085 ^ 1532029002, 0x7b46aab868f1b469L ^ 0x644dbfaedc365f6eL ^ key));
        this.enabled = tag.getBoolean(GeneratedPiece2.stringSite2(-489417031 ^ -489414371, 0x575656be8c5e2fd9L ^ 0x24c81ac93d7afbf9L ^ key));
    }

    @Override
    protected void writeTag(CompoundTag tag) {
        long key = cipherSeed ^ (0x190fa48bf615bd1L ^ 0x190c96ce50490ccL);
        // Writes the same three fields that readTag loads, each under its own decoded key name.
        tag.putInt(GeneratedPiece2.stringSite3(-691254770 ^ -691263452, 0xe1956a5e64f25c5dL ^ 0xf48bc2ceea98ac23L ^ key), this.slot);
        tag.putInt(GeneratedPiece2.stringSite4(-28320058 ^ -28340258, 0xcb5ddcd6dd4b247eL ^ 0x91f4e4d693b1e730L ^ key), this.spawnedCount);
        tag.putBoolean(GeneratedPiece2.stringSite5(-2038991545 ^ -2039019300, 0x92e40e68e463c192L ^ 0xe862dff349fcae5cL ^ key), this.enabled);
    }

    // Resolves a string constant by its key pair, decrypting and caching it on first use.
    private static String decodeString(int indexKey, long keyNumber) {
        try {
            // Folds the low 15 bits of keyNumber and a fixed mask into indexKey. Example: indexKey
            // 0x2B6A with low bits 0 gives 0x2B6A ^ 0 ^ 0x2B68 = 2. A result outside the table
            // throws, and the outer catch passes that on.
            int index = indexKey ^ (int)(keyNumber & 0x7FFFL) ^ 0x2B68;
            if (decodedStrings[index] == null) {
                Object[] cipher;
                try {
                    // Cipher objects keep state between init and doFinal, so each thread id gets
                    // its own set, created on that thread's first miss.
                    Long key = Thread.currentThread().getId();
                    cipher = (Object[])threadKeyCache.get(key);
                    if (cipher == null) {
                        // The DES cipher runs in CBC mode with PKCS5 padding and a fixed IV held
                        // with the cipher.
                        cipher = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadKeyCache.put(key, cipher);
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException("flashy/Ex$n", e);
                }
                // Splits keyNumber into its eight big-endian bytes. Example: 0x0102030405060708
                // gives {1, 2, 3, 4, 5, 6, 7, 8}.
                byte[] desKey = new byte[8];
                desKey[0] = (byte)(keyNumber >>> 56);
                for (int i = 1; i < 8; ++i) {
                    desKey[i] = (byte)(keyNumber << i * 8 >>> 56);
                }
                DESKeySpec dESKeySpec = new DESKeySpec(desKey);
                SecretKey secretKey = ((SecretKeyFactory)cipher[1]).generateSecret(dESKeySpec);
                ((Cipher)cipher[0]).init(2, secretKey, (IvParameterSpec)cipher[2]);
                // Each char of a stored entry carries one raw byte. ISO-8859-1 maps chars 0 to 255
                // to the same byte values, so the ciphertext survives the conversion unchanged.
                byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = GeneratedPiece2.decodeBytes4(((Cipher)cipher[0]).doFinal(bytes));
            }
            return decodedStrings[index];
        }
        catch (Throwable throwable) {
            // Passes any throwable on unchanged, including checked ones, rather than wrapping it.
            throw GeneratedPiece2.rethrow(throwable);
        }
    }

    @Override
    protected void fillColumn(World world, BindingState blockState, int x, int yTop, int z, BoundingBox box) {
        super.fillColumn(world, this.translateBlock(blockState), x, yTop, z, box);
    }

    /**
     * order goes to ShapeFeature. enabled is taken from start only when start is non-null and
     * otherwise stays false.
     */
    protected GeneratedPiece2(StructureStart start, int order) {
        super(order);
        this.slot = -1;
        if (start != null) {
            this.enabled = start.valid;
        }
    }

    // Decodes a modified UTF-8 style byte sequence.
    private static String decodeBytes4(byte[] bytes) {
        // Bytes below 192 become one char directly. Bytes from 192 to 223 start a two-byte char,
        // and bytes of 224 or more start a three-byte char only when at least two bytes follow;
        // otherwise such a lead byte is dropped. Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 =
        // 0xE9.
        int charCount = 0;
        int byteCount;
        // Every char uses at least one byte, so byteCount is an upper bound; charCount records how
        // many chars were actually produced.
        char[] chars = new char[byteCount = bytes.length];
        int i = 0;
        while (i < byteCount) {
            int current = 0xFF & bytes[i];
            if (current < 192) {
                chars[charCount++] = (char)current;
            } else if (current < 224) {
                char value = (char)((char)(current & 0x1F) << 6);
                value = (char)(value | (char)(bytes[++i] & 0x3F));
                chars[charCount++] = value;
            } else if (i < byteCount - 2) {
                char value = (char)((char)(current & 0x0F) << 12);
                value = (char)(value | (char)(bytes[++i] & 0x3F) << 6);
                value = (char)(value | (char)(bytes[++i] & 0x3F));
                chars[charCount++] = value;
            }
            ++i;
        }
        return new String(chars, 0, charCount);
    }

    /**
     * fillRow calls this hook to set each mob's cooldown, passing the row index as position. By
     * default it returns the mob's variant unchanged.
     */
    protected int transformValue(int position, int currentValue) {
        return currentValue;
    }

    /**
     * Maps DOWN to 1, UP to 2, NORTH to 3, SOUTH to 4, WEST to 5 and EAST to 6 for the switches in
     * createSouth and createWest. If a constant is missing at run time, its slot stays 0. Two
     * threads building the map at once produce equal arrays, so it does not matter which one is
     * stored.
     */
    static int[] ordinalMap() {
        int[] cached = directionSwitchMap;
        if (cached != null) {
            return cached;
        }
        int[] nArray = new int[Direction2.values().length];
        try {
            nArray[Direction2.DOWN.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            nArray[Direction2.EAST.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            nArray[Direction2.NORTH.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            nArray[Direction2.SOUTH.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            nArray[Direction2.UP.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            nArray[Direction2.WEST.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        GeneratedPiece2.directionSwitchMap = nArray;
        return nArray;
    }

    /**
     * Leaves enabled false and spawnedCount 0 until readTag or setEnabled sets them.
     */
    public GeneratedPiece2() {
        this.slot = -1;
    }

    /**
     * Creates a MutableCallSite whose target collects the call's arguments into an Object[] and
     * puts caller, the site and name in front of them. It then calls the handle from stringHandle,
     * and explicitCastArguments adapts the result to the site's type. Because the site itself is
     * passed along, bootstrapString can rebind it. On failure the error message includes name and
     * type.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle handle;
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle = GeneratedPiece2.stringHandle().asCollector(Object[].class, type.parameterCount()), 0, new Object[]{caller, callSite, name}), type));
        }
        catch (Exception e) {
            throw new RuntimeException(new StringBuilder("flashy/Ex$n").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }
        return callSite;
    }

    // First-stage decryption of the packed string table; entries are decrypted again on demand by decodeString.
    static {
        try {
            threadKeyCache = new HashMap<>(13);
            // The key comes from cipherSeed in the same way as in readTag, but with this block's
            // own constant.
            long key = cipherSeed ^ (0xdf214ab8df08ca5bL ^ 0xdf213e0c58b7e392L);
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] desKey = new byte[8];
            desKey[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                desKey[i] = (byte)(key << i * 8 >>> 56);
            }
            // Opens the cipher in decrypt mode (2), with the same fixed IV that decodeString uses.
            c.init(2, keyFactory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));
            // Six output slots; decodedStrings is created with the same length so both tables
            // share indices.
            String[] output = new String[6];
            int count = 0;
            String input = "";
            int inputLength = input.length();
            int chunkLength = 16;
            int position = -1;
            // The first record in an input is 16 chars long. After each record, the char at the
            // next position gives the length of the following record, which starts right after
            // that char. The default branch handles the first input; once it is used up, the loop
            // loads a second input and switches to stage 0, which finishes the table.
            table:
            while (true) {
                String substring = input.substring(++position, position + chunkLength);
                int stage = -1;
                do {
                    // Every entry is decrypted, decoded and interned before it is stored.
                    String string = GeneratedPiece2.decodeBytes4(c.doFinal(substring.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0: {
                            output[count++] = string;
                            if ((position += chunkLength) < inputLength) {
                                chunkLength = input.charAt(position);
                                break;
                            }
                            // Both static tables are assigned only after the last record has been
                            // read.
                            encryptedStrings = output;
                            decodedStrings = new String[6];
                            break table;
                        }
                        default: {
                            output[count++] = string;
                            if ((position += chunkLength) < inputLength) {
                                chunkLength = input.charAt(position);
                                continue table;
                            }
                            input = "";
                            inputLength = input.length();
                            chunkLength = 16;
                            position = -1;
                            break;
                        }
                    }
                    substring = input.substring(++position, position + chunkLength);
                    stage = 0;
                } while (true);
            }
        }
        catch (Throwable throwable) {
            throw GeneratedPiece2.rethrow(throwable);
        }
    }

    /**
     * At call sites T is inferred as RuntimeException, so the unchecked cast lets the original
     * throwable propagate. The declared return type only lets callers write throw in front of the
     * call.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Spawns one mob for each index from spawnedCount to endZ - 1 at the mapped position of (x +
     * z, yLevel, startZ). It stops at the first position outside box without counting it, so a
     * later call with a larger box resumes there. Example: spawnedCount 1 and endZ 3 spawn at z =
     * 1 and z = 2, leaving the count at 3.
     */
    protected void fillRow(World world, BoundingBox box, int x, int yLevel, int startZ, int endZ) {
        if (this.spawnedCount < endZ) {
            int z = this.spawnedCount;
            while (z < endZ) {
                int mx = this.mapX(x + z, startZ);
                int my = this.mapY(yLevel);
                int mz = this.mapZ(x + z, startZ);
                if (!box.contains(new Vector32(mx, my, mz))) {
                    return;
                }
                // The count goes up before the mob is added, so a position is counted as soon as
                // it passes the box check.
                this.spawnedCount += 1;
                PassiveMobEntity npc = new PassiveMobEntity(world);
                // Adding 0.5 centres the mob on its block in x and z.
                npc.setPositionAndRotation((double)mx + 0.5, my, (double)mz + 0.5, 0.0f, 0.0f);
                npc.onSpawn(world.getDifficultyAt(new Vector32(npc)), null);
                npc.setCooldown(this.transformValue(z, npc.getVariant()));
                world.addEntity(npc);
                ++z;
            }
        }
    }

    /**
     * NORTH and SOUTH pieces open eastward at maxX + 1. WEST and EAST pieces open southward at
     * maxZ + 1. verticalOffset shifts the child from minY and lateralOffset shifts it along the
     * other horizontal axis. UP, DOWN and a null orientation return null, and each child gets this
     * piece's order.
     */
    protected ShapeFeature createSouth(StructureStart start, List<ShapeFeature> pieces, Random random, int verticalOffset, int lateralOffset) {
        if (this.orientation == null) {
            return null;
        }
        switch (GeneratedPiece2.ordinalMap()[this.orientation.ordinal()]) {
            case 3: {
                return DungeonGenerator.tryPlaceNested(start, pieces, random, this.bounds.maxX + 1, this.bounds.minY + verticalOffset, this.bounds.minZ + lateralOffset, Direction2.EAST, this.getOrder());
            }
            case 4: {
                return DungeonGenerator.tryPlaceNested(start, pieces, random, this.bounds.maxX + 1, this.bounds.minY + verticalOffset, this.bounds.minZ + lateralOffset, Direction2.EAST, this.getOrder());
            }
            case 5: {
                return DungeonGenerator.tryPlaceNested(start, pieces, random, this.bounds.minX + lateralOffset, this.bounds.minY + verticalOffset, this.bounds.maxZ + 1, Direction2.SOUTH, this.getOrder());
            }
            case 6: {
                return DungeonGenerator.tryPlaceNested(start, pieces, random, this.bounds.minX + lateralOffset, this.bounds.minY + verticalOffset, this.bounds.maxZ + 1, Direction2.SOUTH, this.getOrder());
            }
        }
        return null;
    }

    /**
     * Cell 7 holds the handle to this class's static method of type stringBootstrapType. A lookup
     * failure is stored as a LinkageError and thrown on every later call.
     */
    private static MethodHandle stringHandle() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, MethodHandles.lookup().findStatic(GeneratedPiece2.class, "", GeneratedPiece2.stringBootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                linked = Linkage.keep(7, null, Linkage.failure(e));
            }
            catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Cell 0 links the site once through callSiteHandle with this class's lookup and stringType.
     * invokeExact then requires the (int, long) to String signature exactly, which matches
     * stringType.
     */
    private static String stringSite0(int p0, long p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(GeneratedPiece2.callSiteHandle(), MethodHandles.lookup(), "", GeneratedPiece2.stringType()), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Mirrors createSouth: NORTH and SOUTH pieces open westward at minX - 1, WEST and EAST pieces
     * open northward at minZ - 1, and every other case returns null.
     */
    protected ShapeFeature createWest(StructureStart start, List<ShapeFeature> pieces, Random random, int verticalOffset, int lateralOffset) {
        if (this.orientation == null) {
            return null;
        }
        switch (GeneratedPiece2.ordinalMap()[this.orientation.ordinal()]) {
            case 3: {
                return DungeonGenerator.tryPlaceNested(start, pieces, random, this.bounds.minX - 1, this.bounds.minY + verticalOffset, this.bounds.minZ + lateralOffset, Direction2.WEST, this.getOrder());
            }
            case 4: {
                return DungeonGenerator.tryPlaceNested(start, pieces, random, this.bounds.minX - 1, this.bounds.minY + verticalOffset, this.bounds.minZ + lateralOffset, Direction2.WEST, this.getOrder());
            }
            case 5: {
                return DungeonGenerator.tryPlaceNested(start, pieces, random, this.bounds.minX + lateralOffset, this.bounds.minY + verticalOffset, this.bounds.minZ - 1, Direction2.NORTH, this.getOrder());
            }
            case 6: {
                return DungeonGenerator.tryPlaceNested(start, pieces, random, this.bounds.minX + lateralOffset, this.bounds.minY + verticalOffset, this.bounds.minZ - 1, Direction2.NORTH, this.getOrder());
            }
        }
        return null;
    }

    /**
     * Same linking as stringSite0, using cell 2.
     */
    private static String stringSite1(int p0, long p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(GeneratedPiece2.callSiteHandle(), MethodHandles.lookup(), "", GeneratedPiece2.stringType()), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same linking as stringSite0, using cell 3.
     */
    private static String stringSite2(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(GeneratedPiece2.callSiteHandle(), MethodHandles.lookup(), "", GeneratedPiece2.stringType()), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same linking as stringSite0, using cell 4.
     */
    private static String stringSite3(int p0, long p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(GeneratedPiece2.callSiteHandle(), MethodHandles.lookup(), "", GeneratedPiece2.stringType()), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same linking as stringSite0, using cell 5.
     */
    private static String stringSite4(int p0, long p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(GeneratedPiece2.callSiteHandle(), MethodHandles.lookup(), "", GeneratedPiece2.stringType()), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same linking as stringSite0, using cell 6.
     */
    private static String stringSite5(int p0, long p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(GeneratedPiece2.callSiteHandle(), MethodHandles.lookup(), "", GeneratedPiece2.stringType()), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Lazily linked call sites and method handles, one cell each.
    private static final class Linkage {
        /**
         * Eight cells: 0 and 2 to 6 hold call sites, 1 holds callSiteHandle's handle and 7 holds
         * stringHandle's handle.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet means the first stored result wins. A thread that loses the race discards
         * its own object and gets the winner, so every caller sees the same site.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * A failed link keeps its error and throws it on every use instead of trying to link
         * again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the factory, then checks that the result is a CallSite whose target type equals the
         * expected type in arguments[2]. Errors pass through unchanged, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle factory, Object ... arguments) {
            try {
                Object made = factory.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                Object object = made;
                return object;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a factory with at least two parameters whose first is Lookup. It runs the
         * factory and passes the result through an identity handle for the class in arguments[2],
         * which converts it to that type.
         */
        static Object constant(MethodHandle factory, Object ... arguments) {
            try {
                if (factory.type().parameterCount() < 2 || factory.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle identity = MethodHandles.identity((Class<?>)arguments[2]);
                Object made = factory.invokeWithArguments(arguments);
                Object object = identity.invoke(made);
                return object;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns a LinkageError cause as it is. Otherwise it maps IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError and NoSuchFieldException
         * to NoSuchFieldError, with IncompatibleClassChangeError for anything else, keeping the
         * original cause.
         */
        static LinkageError failure(ReflectiveOperationException fault) {
            if (fault.getCause() instanceof LinkageError) {
                return (LinkageError)fault.getCause();
            }
            IncompatibleClassChangeError failure = new IncompatibleClassChangeError(fault.getMessage());
            if (fault instanceof IllegalAccessException) {
                failure = new IllegalAccessError(fault.getMessage());
            }
            if (fault instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(fault.getMessage());
            }
            if (fault instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(fault.getMessage());
            }
            failure.initCause(fault.getCause() != null ? fault.getCause() : fault);
            return failure;
        }

        /**
         * Uses the same unchecked-cast throw as rethrow, so link-time and invocation failures
         * propagate unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }

        static {
            cells = new AtomicReferenceArray<>(8);
        }
    }

    /**
     * The (Lookup, String, MethodType) to CallSite shape of bootstrapCallSite.
     */
    private static MethodType callSiteType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * The (int, long) to String shape shared by every stringSite target.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    /**
     * The parameter shape of bootstrapString, which the target built by bootstrapCallSite feeds
     * with caller, site, name and the collected arguments.
     */
    private static MethodType stringBootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * Cell 1 holds the handle to this class's static method of type callSiteType, with failures
     * stored and rethrown the same way as in stringHandle.
     */
    private static MethodHandle callSiteHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(GeneratedPiece2.class, "", GeneratedPiece2.callSiteType()), null);
            }
            catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            }
            catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle)linked.get();
    }
}

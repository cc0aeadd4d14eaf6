/*
 * Builds chunks from a layered block configuration, runs configured structure features over them,
 * and decorates them with seeded random placements. The constructor parses the settings into a
 * Manifest and fills a per-height table of block states. It also picks which features, placers and
 * ore passes are active and sets the world's sea level. generateChunkAt copies the table into
 * every column and lets each feature write into the buffer; decorate later reseeds the shared
 * Random from the world seed and chunk coordinates so the same chunk always yields the same
 * sequence. Option keys and the name come from an encrypted string table that is decrypted lazily,
 * cached per slot, and then bound as a constant into a linked call site.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FeatureChunkGenerator implements TileContainer {
    /**
     * Null unless the matching option key is present; decorate checks for null before each use.
     */
    private Placer cavePlacer;
    private Placer surfacePlacer;
    private final Manifest config;
    /**
     * Holds feature objects in insertion order. Generation, decoration and post-processing all
     * walk it in that order, so reordering the adds changes how the shared Random is consumed.
     */
    private final List features = Lists.newArrayList();
    private final boolean shouldGenerateOres;
    /**
     * Indexed by block height 0 to 255; a null entry means that height is left untouched in every
     * generated column.
     */
    private final BindingState[] blocks = new BindingState[256];
    /**
     * Filled by the static initializer with 18 entries that still need a second decryption in
     * decryptString.
     */
    private static final String[] strings;
    /**
     * Per-slot cache of fully decrypted strings; a slot stays null until its first lookup.
     */
    private static final String[] decryptedStrings;
    /**
     * Declared before the static block, so Java's textual initialization order guarantees it is
     * set before the block derives its key from it. Every string key in the class is mixed with
     * this value.
     */
    private static final long stringKey = CachedNode.combine(0xeeb43973190259a2L ^ 0xbaf2abd6e4237141L,
            0x9d32a4b70d783a64L ^ 0x161047d74b20d726L, MethodHandles.lookup().lookupClass())
            .findNext(0x809dad5bac080867L ^ 0x809d88243c9f46a3L);
    private static final Map stringCache = new HashMap<>(13);
    /**
     * Seeded in the constructor but reseeded at the start of every decorate call, so only calls
     * made before the first decorate see the constructor seed.
     */
    private Random random;
    private boolean hasPostProcess;
    private World world;
    public static boolean assertionsDisabled;

    static {
        // Any failure, checked or not, is rethrown unchanged and aborts class initialization.
        try {
            // The eight key bytes are taken big-endian from this long. For key 0x0102030405060708,
            // shifting left by i*8 and then right by 56 leaves byte i, giving 01 through 08.
            long key = stringKey ^ (0xe6dbb9750d5e65c3L ^ 0xe6db913f936eb719L);
            // DES in CBC mode with an all-zero IV; PKCS5 padding is removed by doFinal.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] decoded = new String[18];
            int count = 0;
            // Two encrypted blocks; after the first entry of a block, each entry is prefixed by its length.
            String data = "";
            // The first entry of each block has a fixed length (24 in the first block, 16 in the
            // second). ++index then steps over the length character that precedes every later
            // entry.
            int length = data.length();
            int entryLength = 24;
            int index = -1;
            boolean secondBlock = false;
            while (true) {
                String entry = data.substring(++index, index + entryLength);
                // ISO-8859-1 maps each char to exactly one byte, so the ciphertext bytes survive
                // the String round trip.
                decoded[count++] = decodeChars(cipher.doFinal(entry.getBytes("ISO-8859-1"))).intern();
                // After an entry, index points at the next length character if any remain; reading
                // it with charAt gives the next entry's length.
                if ((index += entryLength) < length) {
                    entryLength = data.charAt(index);
                    continue;
                }
                if (secondBlock) {
                    break;
                }
                secondBlock = true;
                data = "";
                length = data.length();
                entryLength = 16;
                index = -1;
            }
            strings = decoded;
            decryptedStrings = new String[18];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes a byte sequence with one-, two- and three-byte forms into chars. For the bytes C3
     * A9, the lead byte is below 0xE0, so (0x03 << 6) | 0x29 gives the char 0xE9.
     */
    private static String decodeChars(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value = 0xFF & bytes[index];
            // Any byte below 0xC0, including the 0x80 to 0xBF range, becomes a single char of the
            // same value.
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
            index++;
        }
        // count can be smaller than the array length because multi-byte forms yield one char, so
        // only the filled prefix is used.
        return new String(chars, 0, count);
    }

    /**
     * Returns the string for a table slot, decrypting it on first use with a DES key built from
     * the low-level key argument. Later calls return the cached result.
     */
    private static String decryptString(int index, long key) {
        try {
            // The slot is derived from both arguments, so each caller's index and key pair must
            // match the table layout or the lookup lands on the wrong entry or out of range.
            int slot = index ^ (int) (key & 0x7FFF) ^ (-1625744933 ^ -1625719606);
            if (FeatureChunkGenerator.decryptedStrings[slot] == null) {
                Object[] cached;
                try {
                    // one cipher set per thread
                    Long threadId = Thread.currentThread().getId();
                    // Keyed by thread id because a Cipher carries state between init and doFinal
                    // and cannot be shared mid-use.
                    cached = (Object[]) FeatureChunkGenerator.stringCache.get(threadId);
                    if (cached == null) {
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        FeatureChunkGenerator.stringCache.put(threadId, cached);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("flashy/CE", exception);
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey secret = ((SecretKeyFactory) cached[1]).generateSecret(desKeySpec);
                ((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec) cached[2]);
                // The once-decrypted table entry is turned back into ciphertext bytes through
                // ISO-8859-1 and decrypted a second time with the caller's key.
                byte[] bytes = FeatureChunkGenerator.strings[slot].getBytes("ISO-8859-1");
                FeatureChunkGenerator.decryptedStrings[slot] = decodeChars(((Cipher) cached[0]).doFinal(bytes));
            }
            return FeatureChunkGenerator.decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Creates a call site whose first target collects the two call arguments into an Object[]. The
     * lookup, the site itself and the name are prepended, so the first call lands in
     * bootstrapConstant, which can then rebind this very site.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the site's parameters (int and long for lookupType) into one
            // array, matching the last parameter of constantType.
            MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            // explicitCastArguments adapts the handle's Object return to the site's declared type,
            // String for the lookup sites.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        } catch (Exception exception) {
            throw new RuntimeException(new StringBuilder().append("flashy/CE").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), exception);
        }
        return site;
    }

    /**
     * Reads the slot index and key from the collected array, decrypts once, and replaces the
     * site's target with a constant that ignores its int and long arguments.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] array) {
        String decrypted = decryptString(((Integer) array[0]).intValue(), ((Long) array[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, decrypted);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // later calls return the decrypted string directly
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
        return decrypted;
    }

    /**
     * The unchecked generic cast lets any Throwable propagate unchanged without a throws clause.
     * The RuntimeException return type only exists so callers can write throw rethrow(...) and
     * satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public String getName() {
        // The first argument selects the table slot and the second forms the DES key together with
        // stringKey.
        return lookupString0(-1406913247 ^ -1406908656,
                0x5c5947ca1fdc18c2L ^ 0x51c73a773926bd07L ^ (stringKey ^ (0x830298407372745dL ^ 0x8302e86fb8ebe325L)));
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Chunk generateChunkAt(int chunkX, int chunkZ) {
        // Starts empty; only heights with a non-null state in blocks are filled below.
        BlockAccess2 blockBuffer = new BlockAccess2();
        // Every one of the 16 by 16 columns gets the same state at a given height, so a configured
        // layer always covers the whole chunk horizontally.
        for (int y = 0; y < this.blocks.length; ++y) {
            BindingState blockState = this.blocks[y];
            if (blockState != null) {
                for (int x = 0; x < 16; ++x) {
                    for (int z = 0; z < 16; ++z) {
                        blockBuffer.setBlockState(x, y, z, blockState);
                    }
                }
            }
        }
        // Features run after the layers are laid, so they can overwrite layer blocks in the
        // buffer.
        Iterator iterator = this.features.iterator();
        while (iterator.hasNext()) {
            ((SeededAreaGenerator) iterator.next()).generateArea(this, this.world, chunkX, chunkZ, blockBuffer);
        }
        Chunk chunk = new Chunk(this.world, blockBuffer, chunkX, chunkZ);
        // The biome query uses block coordinates, so chunk (2, -1) asks for the 16 by 16 area
        // starting at block (32, -16). The returned array must have at least as many entries as
        // the chunk's biome array.
        Biome[] biomes = this.world.getBiomeProvider().fillBlocksDefault((Biome[]) null, chunkX * 16, chunkZ * 16, 16, 16);
        byte[] biomeArray = chunk.getBiomeArray();
        for (int index = 0; index < biomeArray.length; ++index) {
            // Stores each biome id truncated to a byte.
            biomeArray[index] = (byte) biomes[index].biomeId;
        }
        chunk.generateSkylightMap();
        return chunk;
    }

    @Override
    public void decorate(TileContainer chunk2, int chunkX, int chunkZ) {
        // Chunk coordinates times 16 give the chunk's minimum block corner, the base for every
        // placement offset below.
        int x = chunkX * 16;
        int z = chunkZ * 16;
        Vector32 blockPos2 = new Vector32(x, 0, z);
        // The biome is sampled at the corner plus 16 on each axis, not at the chunk's own corner.
        Biome biome = this.world.getBiome(new Vector32(x + 16, 0, z + 16));
        boolean generatedVillage = false;
        this.random.setSeed(this.world.getSeed());
        // Dividing by 2 and multiplying by 2 clears the low bit toward zero, then +1 makes it odd.
        // For example 10 becomes 11 and -7 becomes -5.
        long xSeed = this.random.nextLong() / 2L * 2L + 1L;
        long zSeed = this.random.nextLong() / 2L * 2L + 1L;
        // Addition binds tighter than XOR, so the seed is (chunkX*xSeed + chunkZ*zSeed) XOR
        // worldSeed. The same world and chunk always reproduce the same random sequence.
        this.random.setSeed(chunkX * xSeed + chunkZ * zSeed ^ this.world.getSeed());
        TextCipher chunkPos = new TextCipher(chunkX, chunkZ);
        Iterator iterator = this.features.iterator();
        while (iterator.hasNext()) {
            RegionFeatureSource step = (RegionFeatureSource) iterator.next();
            // Only results from BoardGenerator steps count toward generatedVillage; other steps
            // still run and consume randomness.
            boolean generated = step.randomTick(this.world, this.random, chunkPos);
            if (step instanceof BoardGenerator) {
                generatedVillage |= generated;
            }
        }
        // About a 1 in 4 chance, skipped when a village step reported success. Each placement
        // offset is 8 to 23 on x and z, so placements straddle into neighbouring chunks.
        if (this.cavePlacer != null && !generatedVillage && this.random.nextInt(4) == 0) {
            this.cavePlacer.generate(this.world, this.random, blockPos2.offset(this.random.nextInt(16) + 8,
                    this.random.nextInt(256), this.random.nextInt(16) + 8));
        }
        if (this.surfacePlacer != null && !generatedVillage && this.random.nextInt(8) == 0) {
            Vector32 offset = blockPos2.offset(this.random.nextInt(16) + 8,
                    this.random.nextInt(this.random.nextInt(248) + 8), this.random.nextInt(16) + 8);
            // Placement below sea level always succeeds; at or above sea level it happens only
            // with a further 1 in 10 chance.
            if (offset.getY() < this.world.getSeaLevel() || this.random.nextInt(10) == 0) {
                this.surfacePlacer.generate(this.world, this.random, offset);
            }
        }
        if (this.shouldGenerateOres) {
            // Eight ore placements per chunk, each at a random height 0 to 255 within the same
            // offset window.
            for (int i = 0; i < 8; ++i) {
                new DecoratorStep().generate(this.world, this.random, blockPos2.offset(this.random.nextInt(16) + 8,
                        this.random.nextInt(256), this.random.nextInt(16) + 8));
            }
        }
        // Set in the constructor only when at least one non-air layer exists and the matching
        // option is present.
        if (this.hasPostProcess) {
            biome.decorate(this.world, this.random, blockPos2);
        }
    }

    /**
     * Answers only for one structure name from the string table. For that name it returns the
     * result from the first ScatterGenerator in the feature list, or null if there is none; any
     * other name also yields null.
     */
    @Override
    public Vector32 locateFeature(World targetWorld, String s, Vector32 blockPos2) {
        if (lookupString1(-1634410796 ^ -1634403230,
                0x1b2dae33a49872faL ^ 0x21133cf5905a9e79L ^ (stringKey ^ (0xeb7c78bd022748d2L ^ 0xeb7c11ea3618c669L))).equals(s)) {
            Iterator iterator = this.features.iterator();
            while (iterator.hasNext()) {
                RegionFeatureSource step = (RegionFeatureSource) iterator.next();
                if (step instanceof ScatterGenerator) {
                    return step.findNearest(targetWorld, blockPos2);
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public List getSpawnList(SpawnPool pool, Vector32 blockPos2) {
        // Spawn lists come straight from the biome at the given block position, whatever the pool.
        Biome biome = this.world.getBiome(blockPos2);
        return biome.getSpawnList(pool);
    }

    @Override
    public boolean canSpawnAt(int chunkX, int chunkZ) {
        return true;
    }

    @Override
    public int getMaxHeight() {
        return 0;
    }

    @Override
    public boolean isAquatic() {
        return false;
    }

    @Override
    public Chunk getChunkAt(Vector32 blockPos2) {
        // An arithmetic shift by 4 floors toward negative infinity, so block x = -1 maps to chunk
        // -1 and x = 31 to chunk 1. A new chunk is generated on every call.
        return this.generateChunkAt(blockPos2.getX() >> 4, blockPos2.getZ() >> 4);
    }

    @Override
    public boolean isValidFor(boolean b, JsonWriter2 listener) {
        return true;
    }

    @Override
    public void postProcess(Chunk chunk, int chunkX, int chunkZ) {
        Iterator iterator = this.features.iterator();
        while (iterator.hasNext()) {
            ((RegionFeatureSource) iterator.next()).generateArea(this, this.world, chunkX, chunkZ, null);
        }
    }

    @Override
    public boolean shouldPlace(TileContainer chunk2, Chunk chunk, int chunkX, int chunkZ) {
        return false;
    }

    @Override
    public void onLoad() {
    }

    /**
     * Parses settings, selects the features enabled by option keys, builds the per-height block
     * table and sets the world's sea level. The seed only primes random before the first decorate
     * reseeds it.
     */
    public FeatureChunkGenerator(World world, long seed, boolean generateStructures, String settings) {
        // Every option key lookup below combines its own constant with this per-constructor key to
        // form the decryption key.
        long key = stringKey ^ (0x9c072bd7c7c9dfddL ^ 0x9c072d6d81efdda3L);
        this.world = world;
        this.random = new Random(seed);
        this.config = Manifest.parse(settings);
        if (generateStructures) {
            // Structure features are added only when generateStructures is true, each one gated on
            // its own option key and built from that option's nested map.
            Map options = this.config.getOptions();
            if (options.containsKey(lookupString2(-398569230 ^ -398587431,
                    0x2aea6bfe6f9724f9L ^ 0x4b05d0c30eee3f2eL ^ key))) {
                Map map = (Map) options.get(lookupString3(106605574 ^ 106602670,
                        0xf6a05a914dfb1f78L ^ 0x9b94fcec612a5123L ^ key));
                // When the nested map lacks this entry, the value "1" is inserted as a default
                // before the BoardGenerator is built from the map.
                if (!map.containsKey(lookupString4(2132242563 ^ 2132243705,
                        0x6cd06814d0b3e09cL ^ 0x5d6ce95c125f261fL ^ key))) {
                    map.put(lookupString5(-1569851514 ^ -1569854964,
                            0x25db79443653a84aL ^ 0x5abd79b16a23f73fL ^ key), "1");
                }
                this.features.add(new BoardGenerator(map));
            }
            if (options.containsKey(lookupString6(-902084813 ^ -902076174,
                    0x74c32c43e0d8440fL ^ 0x1b1b8d27cbfd292cL ^ key))) {
                this.features.add(new RandomScatterer((Map) options.get(lookupString7(-1381177623 ^ -1381187444,
                        0xcc7bc256349525f3L ^ 0xcd81228986b9c160L ^ key))));
            }
            if (options.containsKey(lookupString8(1066499508 ^ 1066485529,
                    0xa4328b4dcb57cc32L ^ 0x8277c1de34153468L ^ key))) {
                this.features.add(new OreStep((Map) options.get(lookupString9(-2144813636 ^ -2144825857,
                        0x5c888d59eca927a9L ^ 0x6a11b8b06d9ad51fL ^ key))));
            }
            if (options.containsKey(lookupString10(1683744958 ^ 1683728233,
                    0xb8cd102a322b0a8fL ^ 0xbea12afdeb4707a5L ^ key))) {
                this.features.add(new ScatterGenerator((Map) options.get(lookupString11(1034049846 ^ 1034046432,
                        0x8fab7399c9a1b3aeL ^ 0xc7bdb52783bd639bL ^ key))));
            }
            if (options.containsKey(lookupString12(502280550 ^ 502279971,
                    0x64b3446df61a42e1L ^ 0x1d7c6032c08c1e5aL ^ key))) {
                this.features.add(new JitteredGridSource((Map) options.get(lookupString13(1997317616 ^ 1997321367,
                        0xb1b7b7d5fc771e45L ^ 0xfac49323a9cfcdd8L ^ key))));
            }
        }
        // Unlike the structure features, the two placers and the ore flag are read regardless of
        // generateStructures.
        if (this.config.getOptions().containsKey(lookupString14(585725832 ^ 585702905,
                0x29980243063132b0L ^ 0x3be6df5c75341a30L ^ key))) {
            this.cavePlacer = new Placer(Blocks.water);
        }
        if (this.config.getOptions().containsKey(lookupString15(159241447 ^ 159237747,
                0x86f08c32b32a4a13L ^ 0x9e650b3e14589a7cL ^ key))) {
            this.surfacePlacer = new Placer(Blocks.lava);
        }
        this.shouldGenerateOres = this.config.getOptions().containsKey(lookupString16(-902461894 ^ -902443413,
                0x619033a17171d5e6L ^ 0x1fd6fc17c0fdf4fL ^ key));
        int seaLevel = 0;
        int airGap = 0;
        boolean allAir = true;
        // Entries are walked in list order; each one covers heights from getCount() up to
        // getCount() + getMultiplier() - 1. Those heights must stay below 256, the length of
        // blocks.
        Iterator iterator = this.config.getEntries().iterator();
        while (iterator.hasNext()) {
            LabeledCounter layer = (LabeledCounter) iterator.next();
            for (int y = layer.getCount(); y < layer.getCount() + layer.getMultiplier(); ++y) {
                BindingState state = layer.getHolder();
                // Air layers leave their heights null, so generation writes nothing there, and a
                // later layer over the same heights overwrites an earlier one.
                if (state.getType() != Blocks.air) {
                    allAir = false;
                    this.blocks[y] = state;
                }
            }
            // air layers only raise the sea level once a solid layer follows them
            if (layer.getHolder().getType() == Blocks.air) {
                airGap += layer.getMultiplier();
            } else {
                // Example: stone with multiplier 3, then air with multiplier 2, then dirt with
                // multiplier 1 gives 3, then a gap of 2, then 3 + 1 + 2 = 6. Trailing air is never
                // added.
                seaLevel += layer.getMultiplier() + airGap;
                airGap = 0;
            }
        }
        world.setSeaLevel(seaLevel);
        // With only air layers, post-process decoration stays off even when its option key is
        // present.
        this.hasPostProcess = !allAir && this.config.getOptions().containsKey(lookupString17(500816827 ^ 500806239,
                0x8fd0e69cef017594L ^ 0xeba02fcebcb6de84L ^ key));
    }

    /**
     * Links its call site once through cell 0 of CallLinkage and then invokes it. The first
     * invocation decrypts through bootstrapConstant; later ones hit the constant target directly.
     */
    private static String lookupString0(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored in the cell, so every later call rethrows the same
                // error instead of retrying.
                linked = CallLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match exactly: the int and long arguments and
            // the String cast must agree with lookupType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Resolves the static method of this class with the type from bootstrapType and caches the
     * handle, or the failure, in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(FeatureChunkGenerator.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into LinkageError so that the cell stores a
                // single error type.
                linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType lookupType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 2 because cell 1 belongs to bootstrapHandle; each site needs its own cell so that
     * its linked target stays separate.
     */
    private static String lookupString1(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Resolves the static method with constantType's signature and caches it in cell 3. bootstrap
     * builds every site's first target from this handle.
     */
    private static MethodHandle constantHandle() {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, MethodHandles.lookup().findStatic(FeatureChunkGenerator.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(3, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * From here on each lookup method owns the next cell, 4 through 19, after constantHandle's
     * cell 3.
     */
    private static String lookupString2(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString3(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString4(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString5(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString6(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString7(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString8(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString9(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString10(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString11(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(13, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString12(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(14, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString13(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(15, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString14(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(16, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString15(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(17, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String lookupString16(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(18, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 19, the last slot; the 20-slot array must grow if more sites are added.
     */
    private static String lookupString17(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(19, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Holds one linked result or linkage error per numbered slot, shared across threads, so each
     * site and handle is resolved at most once in effect.
     */
    private static final class CallLinkage
    {
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;

        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet keeps the first stored result when threads race. The losing thread's
            // value is discarded and it returns the winner's entry.
            cells.compareAndSet(n, null, new CallLinkage(o, linkageError));
            return cells.get(n);
        }

        /**
         * Throws the stored error on every call, so a failed link stays failed for the life of the
         * class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes a bootstrap handle with lookup, name and type, and accepts the result only when
         * it is a CallSite whose target type equals the requested type in the third argument.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle with at least two parameters and a Lookup first. The handle's result
         * goes through an identity handle of the class in the third argument, which checks and
         * casts it.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching linkage error; later checks override earlier
         * ones. The cause is the original cause when present, otherwise the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * Like rethrow, the unchecked cast lets any throwable leave without being declared.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}

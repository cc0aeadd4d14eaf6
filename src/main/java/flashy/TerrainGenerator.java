/*
 * Generates terrain chunks for a world. sampleNoise blends several noise fields into a coarse 3 ×
 * 33 × 3 density grid for each chunk. generateBlocks interpolates that grid into a 16 × 128 × 16
 * block array, where positive density becomes the fill block. buildSurface then rewrites the top
 * replaceable blocks of each column, and generateChunk runs these steps in that order before
 * copying biome ids into the new Chunk. The Random, the noise objects and the scratch arrays are
 * instance fields reused by every chunk, so generateChunk calls on one instance must not overlap.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TerrainGenerator implements TileContainer
{
	private OctaveNoise densityNoise;
    /**
     * Raw 3D noise in the same x, z, y order as noiseBuffer. Each such array is passed back into
     * its sampler and replaced by the array the sampler returns.
     */
    double[] lowNoise;
    /**
     * Density grid reused between chunks. sampleNoise allocates it only while it is null, so it
     * keeps the 297 entries (3 × 33 × 3) of the first call.
     */
    private double[] noiseBuffer;
    public OctaveNoise surfaceNoise;
    public OctaveNoise gravelNoise;
    double[] biomeNoise;
    double[] depthNoise;
    private Random random;
    double[] highNoise;
    private OctaveNoise blendNoise;
    private OctaveNoise mountainNoise;
    /**
     * Chooses how much of lowNoise versus highNoise goes into each density sample.
     */
    double[] selectorNoise;
    /**
     * Biomes for the current chunk's 16 × 16 columns, refilled in generateChunk and read back
     * there as ids.
     */
    private Biome[] biomeArray;
    /**
     * Set once in the static initializer, then XORed with a constant to form the DES key that
     * yields name.
     */
    private static final long seedKey;
    private static final String name;
    
    @Override
    public boolean hasCeiling() {
        return false;
    }
    
    /**
     * All five noise objects are built from one Random seeded with the world seed, in this fixed
     * order, so the order is part of how a seed maps to terrain.
     */
    public TerrainGenerator(final World world, final long seed) {
        this.world = world;
        this.random = new Random(seed);
        this.mountainNoise = new OctaveNoise(this.random, 16);
        this.blendNoise = new OctaveNoise(this.random, 16);
        this.densityNoise = new OctaveNoise(this.random, 8);
        this.gravelNoise = new OctaveNoise(this.random, 10);
        this.surfaceNoise = new OctaveNoise(this.random, 16);
    }
    
    public void generateBlocks(final int chunkX, final int chunkZ, final BlockAccess2 blockAccess) {
        final int cells = 2;
        final int xSize = cells + 1;
        final boolean commonBlock = Flags.isSet();
        final int ySize = 33;
        final int zSize = cells + 1;
        final boolean flagSet = commonBlock;
        // The grid starts at chunkX*2, chunkZ*2 in noise-cell units because a chunk spans two
        // 8-block cells per horizontal axis. The third sample on each axis is the border shared
        // with the next chunk.
        this.noiseBuffer = this.sampleNoise(this.noiseBuffer, chunkX * cells, 0, chunkZ * cells, xSize, ySize, zSize);
        // Each loop checks its bound only when its check flag is set; the flag starts cleared when flagSet is true.
        int cellX = 0;
        int checkX;
        if (flagSet) {
            checkX = 0;
        }
        else {
            checkX = 1;
        }
        while (true) {
            if (checkX != 0) {
                if (cellX >= cells) {
                    return;
                }
                checkX = 0;
                continue;
            }
            int cellZ = 0;
            int checkZ;
            if (flagSet) {
                checkZ = 0;
            }
            else {
                checkZ = 1;
            }
            while (true) {
                if (checkZ != 0) {
                    if (cellZ >= cells) {
                        ++cellX;
                        checkX = 1;
                        break;
                    }
                    checkZ = 0;
                    continue;
                }
                int cellY = 0;
                int checkY;
                if (flagSet) {
                    checkY = 0;
                }
                else {
                    checkY = 1;
                }
                while (true) {
                    if (checkY != 0) {
                        if (cellY >= 32) {
                            ++cellZ;
                            checkZ = 1;
                            break;
                        }
                        checkY = 0;
                        continue;
                    }
                    final double yStep = 0.25;
                    // The four corners at the bottom of the current cell. The index ((x * zSize) +
                    // z) * ySize + y matches the order in which sampleNoise writes.
                    double corner00 = this.noiseBuffer[((cellX + 0) * zSize + cellZ + 0) * ySize + cellY + 0];
                    double corner01 = this.noiseBuffer[((cellX + 0) * zSize + cellZ + 1) * ySize + cellY + 0];
                    double corner10 = this.noiseBuffer[((cellX + 1) * zSize + cellZ + 0) * ySize + cellY + 0];
                    double corner11 = this.noiseBuffer[((cellX + 1) * zSize + cellZ + 1) * ySize + cellY + 0];
                    // Per-block y increments: a cell is 4 blocks tall, so each step is a quarter
                    // of the difference to the next level up. For example, corners of 2.0 below
                    // and 6.0 above give a step of 1.0.
                    final double step00 = (this.noiseBuffer[((cellX + 0) * zSize + cellZ + 0) * ySize + cellY + 1] - corner00) * yStep;
                    final double step01 = (this.noiseBuffer[((cellX + 0) * zSize + cellZ + 1) * ySize + cellY + 1] - corner01) * yStep;
                    final double step10 = (this.noiseBuffer[((cellX + 1) * zSize + cellZ + 0) * ySize + cellY + 1] - corner10) * yStep;
                    final double step11 = (this.noiseBuffer[((cellX + 1) * zSize + cellZ + 1) * ySize + cellY + 1] - corner11) * yStep;
                    int subY = 0;
                    int checkSubY;
                    if (flagSet) {
                        checkSubY = 0;
                    }
                    else {
                        checkSubY = 1;
                    }
                    while (true) {
                        if (checkSubY != 0) {
                            if (subY >= 4) {
                                ++cellY;
                                checkY = 1;
                                break;
                            }
                            checkSubY = 0;
                            continue;
                        }
                        final double xStep = 0.125;
                        // rowStart walks the x edge at z0 and rowEnd the same edge at z1, each in
                        // eighths because a cell is 8 blocks wide.
                        double rowStart = corner00;
                        double rowEnd = corner01;
                        final double rowStartStep = (corner10 - corner00) * xStep;
                        final double rowEndStep = (corner11 - corner01) * xStep;
                        int subX = 0;
                        int checkSubX;
                        if (flagSet) {
                            checkSubX = 0;
                        }
                        else {
                            checkSubX = 1;
                        }
                        while (true) {
                            double zStep;
                            if (checkSubX != 0) {
                                if (subX < 8) {
                                    checkSubX = 0;
                                    continue;
                                }
                                // When flagSet is false, finishing 8 x slices moves all four
                                // corners up one block and hands control back to the subY loop.
                                corner00 += step00;
                                corner01 += step01;
                                corner10 += step10;
                                zStep = corner11 + step11;
                                if (!flagSet) {
                                    corner11 = zStep;
                                    ++subY;
                                    checkSubY = 1;
                                    break;
                                }
                            }
                            else {
                                // Interpolation fraction along z for an 8-block cell.
                                zStep = 0.125;
                            }
                            final double zScale = zStep;
                            double density = rowStart;
                            // Density runs from rowStart toward rowEnd in eighths across z. For
                            // example, rowStart -4 and rowEnd 4 give steps of 1, so subZ 5 to 7
                            // (density 1, 2, 3) are filled and subZ 4 (density 0) is not.
                            final double densityStep = (rowEnd - rowStart) * zScale;
                            int subZ = 0;
                            int checkSubZ;
                            if (flagSet) {
                                checkSubZ = 0;
                            }
                            else {
                                checkSubZ = 1;
                            }
                            while (true) {
                                if (checkSubZ != 0) {
                                    if (subZ >= 8) {
                                        rowStart += rowStartStep;
                                        rowEnd += rowEndStep;
                                        ++subX;
                                        checkSubX = 1;
                                        break;
                                    }
                                    checkSubZ = 0;
                                    continue;
                                }
                                // Only strictly positive density yields the fill block; everywhere
                                // else a null state is written.
                                BindingState state = null;
                                if (density > 0.0) {
                                    state = Blocks.fill.getDefaultState();
                                }
                                // cellX*8+subX covers x 0..15, cellY*4+subY covers y 0..127 and
                                // cellZ*8+subZ covers z 0..15.
                                blockAccess.setBlockState(subX + cellX * 8, subY + cellY * 4, subZ + cellZ * 8, state);
                                density += densityStep;
                                ++subZ;
                                checkSubZ = 1;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Fills noiseInput in x-outer, z-middle, y-inner order and returns it, allocating it only when
     * null. Each sample blends the low and high fields by the selector, then adds a distance
     * falloff and fades toward fixed values at the top and bottom.
     */
    private double[] sampleNoise(double[] noiseInput, final int xOffset, final int yOffset, final int zOffset, final int xSize, final int ySize, final int zSize) {
        if (noiseInput == null) {
            noiseInput = new double[xSize * ySize * zSize];
        }
        final double horizontalScale = 684.412;
        final double verticalScale = 684.412;
        this.biomeNoise = this.gravelNoise.sampleOctaves2D(this.biomeNoise, xOffset, zOffset, xSize, zSize, 1.121, 1.121, 0.5);
        this.depthNoise = this.surfaceNoise.sampleOctaves2D(this.depthNoise, xOffset, zOffset, xSize, zSize, 200.0, 200.0, 0.5);
        // The selector samples at 684.412*2/80 ≈ 17.11 horizontally and 684.412/160 ≈ 4.28
        // vertically. The low and high fields use 1368.824 and 684.412.
        this.selectorNoise = this.densityNoise.sampleOctaves3D(this.selectorNoise, xOffset, yOffset, zOffset, xSize, ySize, zSize, horizontalScale * 2.0 / 80.0, verticalScale / 160.0, horizontalScale * 2.0 / 80.0);
        this.lowNoise = this.mountainNoise.sampleOctaves3D(this.lowNoise, xOffset, yOffset, zOffset, xSize, ySize, zSize, horizontalScale * 2.0, verticalScale, horizontalScale * 2.0);
        this.highNoise = this.blendNoise.sampleOctaves3D(this.highNoise, xOffset, yOffset, zOffset, xSize, ySize, zSize, horizontalScale * 2.0, verticalScale, horizontalScale * 2.0);
        int index = 0;
        for (int x = 0; x < xSize; ++x) {
            for (int z = 0; z < zSize; ++z) {
                final float worldX = (x + xOffset) / 1.0f;
                final float worldZ = (z + zOffset) / 1.0f;
                // Falloff is 100 minus eight times the distance from the noise-grid origin,
                // clamped to [-100, 80]. Distance 0 gives 80 after clamping, 10 gives 20, and
                // anything from 25 on gives -100.
                float falloff = 100.0f - FastMath.sqrtFloat(worldX * worldX + worldZ * worldZ) * 8.0f;
                if (falloff > 80.0f) {
                    falloff = 80.0f;
                }
                if (falloff < -100.0f) {
                    falloff = -100.0f;
                }
                for (int y = 0; y < ySize; ++y) {
                    double density = 0.0;
                    double low = this.lowNoise[index] / 512.0;
                    double high = this.highNoise[index] / 512.0;
                    // The selector sample n maps to (n/10+1)/2. So n = 0 blends low and high
                    // equally, while n below -10 or above 10 picks low or high outright.
                    double selector = (this.selectorNoise[index] / 10.0 + 1.0) / 2.0;
                    if (selector < 0.0) {
                        density = low;
                    }
                    else if (selector > 1.0) {
                        density = high;
                    }
                    else {
                        density = low + (high - low) * selector;
                    }
                    density -= 8.0;
                    density += falloff;
                    final int divisor = 2;
                    // Above grid level ySize/2 - 2 = 14, density is pulled toward -3000 by 1/64
                    // per level. At y = 32 the weight is 18/64 ≈ 0.28.
                    if (y > ySize / divisor - 2) {
                        final double topFade = FastMath.clampDouble((y - (ySize / divisor - 2)) / 64.0f, 0.0, 1.0);
                        density = density * (1.0 - topFade) + -3000.0 * topFade;
                    }
                    // The bottom eight levels are pulled toward -30 with weight (8 - y)/7. That
                    // weight is exactly 1 at y = 1, giving -30, and 8/7 at y = 0, giving -d/7 -
                    // 240/7 for a raw density d.
                    if (y < 8) {
                        final double bottomFade = (8 - y) / 7.0f;
                        density = density * (1.0 - bottomFade) + -30.0 * bottomFade;
                    }
                    noiseInput[index] = density;
                    ++index;
                }
            }
        }
        return noiseInput;
    }
    
    @Override
    public boolean hasBedrockLayer() {
        return true;
    }
    
    @Override
    public boolean isValidChunk(final TileContainer provider, final Chunk chunk, final int chunkX, final int chunkZ) {
        return false;
    }
    
    @Override
    public Chunk provideChunk(final Vector32 pos) {
        // >> 4 floors block coordinates to chunk coordinates, negatives included: block -1 maps to
        // chunk -1.
        return this.generateChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }
    
    /**
     * Scans each of the 256 columns from y = 127 down, replacing the first replaceable blocks met
     * after the column top or after a block of material STATE_17.
     */
    public void buildSurface(final BlockAccess2 blockAccess) {
        for (int x = 0; x < 16; ++x) {
            for (int z = 0; z < 16; ++z) {
                final int depth = 1;
                int remaining = -1;
                BindingState topState = Blocks.fill.getDefaultState();
                BindingState fillerState = Blocks.fill.getDefaultState();
                for (int y = 127; y >= 0; --y) {
                    final BindingState current = blockAccess.getBlockState(x, y, z);
                    // A STATE_17 block re-arms the column, so the next replaceable block below it
                    // is treated as a new top.
                    if (current.getType().getMaterial() == BlockState2.STATE_17) {
                        remaining = -1;
                    }
                    else if (current.getType() == Blocks.replaceable) {
                        // With depth fixed at 1, the first replaceable block after a re-arm gets
                        // topState and the next one gets fillerState, both the fill default here.
                        // Later replaceable blocks stay unchanged until another re-arm.
                        if (remaining == -1) {
                            if (depth <= 0) {
                                topState = Blocks.surface.getDefaultState();
                                fillerState = Blocks.fill.getDefaultState();
                            }
                            remaining = depth;
                            if (y >= 0) {
                                blockAccess.setBlockState(x, y, z, topState);
                            }
                            else {
                                blockAccess.setBlockState(x, y, z, fillerState);
                            }
                        }
                        else if (remaining > 0) {
                            --remaining;
                            blockAccess.setBlockState(x, y, z, fillerState);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void populate(final TileContainer provider, final int chunkX, final int chunkZ) {
        // Config.flag is set only for the duration of this chunk's decoration.
        Config.flag = true;
        final Vector32 origin = new Vector32(chunkX * 16, 0, chunkZ * 16);
        // Decoration uses the biome at origin + (16, 0, 16), which lies in the diagonal +x, +z
        // chunk, and the world's random rather than this generator's.
        this.world.getBiomeAt(origin.offset(16, 0, 16)).decorate(this.world, this.world.rand, origin);
        Config.flag = false;
    }
    
    /**
     * Decodes one-, two- and three-byte UTF-8-style sequences into chars. For example, 0xC3 0xA9
     * gives (3 << 6) | 0x29 = 233. Bytes below 192 map straight to the same char value.
     */
    private static String bytesToString(final byte[] bytes) {
        int count = 0;
        final char[] chars = new char[bytes.length];
        for (int i = 0; i < chars.length; ++i) {
            final int value = 0xFF & bytes[i];
            if (value < 192) {
                chars[count++] = (char)value;
            }
            else if (value < 224) {
                final char high = (char)((char)(value & 0x1F) << 6);
                ++i;
                final char combined = (char)(high | (char)(bytes[i] & 0x3F));
                chars[count++] = combined;
            }
            else {
                // A three-byte lead with fewer than two bytes after it is dropped on its own.
                if (i >= chars.length - 2) {
                    continue;
                }
                final char high = (char)((char)(value & 0xF) << 12);
                ++i;
                final char middle = (char)(high | (char)(bytes[i] & 0x3F) << 6);
                ++i;
                final char combined = (char)(middle | (char)(bytes[i] & 0x3F));
                chars[count++] = combined;
            }
        }
        return new String(chars, 0, count);
    }
    
    @Override
    public void postProcess(final Chunk chunk, final int chunkX, final int chunkZ) {
    }

    @Override
    public boolean canGenerateAt(final boolean populated, final JsonWriter2 writer) {
        return true;
    }
    
    @Override
    public Chunk generateChunk(final int chunkX, final int chunkZ) {
        // The Random is reseeded from the chunk coordinates in long arithmetic, so a chunk gets
        // the same sequence however many chunks came before it.
        this.random.setSeed(chunkX * 0x4f9939f508L + chunkZ * 0x1ef1565bd5L);
        final BlockAccess2 blockAccess = new BlockAccess2();
        // The biome provider works in block coordinates, so chunk coordinates are multiplied by
        // 16.
        this.biomeArray = this.world.getBiomeProvider().fillBlocksDefault(this.biomeArray, chunkX * 16, chunkZ * 16, 16, 16);
        this.generateBlocks(chunkX, chunkZ, blockAccess);
        this.buildSurface(blockAccess);
        final Chunk chunk = new Chunk(this.world, blockAccess, chunkX, chunkZ);
        final byte[] biomes = chunk.getBiomeArray();
        // Biome list indices map one-to-one onto the chunk's biome array, so the provider must
        // return at least as many entries as the chunk holds.
        for (int i = 0; i < biomes.length; ++i) {
            biomes[i] = (byte)this.biomeArray[i].biomeId;
        }
        chunk.finishGeneration();
        return chunk;
    }
    
    @Override
    public List getMobSpawns(final SpawnPool spawnPool, final Vector32 pos) {
        // Spawn lists come straight from the biome at pos.
        return this.world.getBiomeAt(pos).getSpawnList(spawnPool);
    }
    
    @Override
    public boolean isSpawnable(final int chunkX, final int chunkZ) {
        return true;
    }
    
    @Override
    public int getSeaLevel() {
        return 0;
    }
    
    @Override
    public Vector32 findStructure(final World world, final String structureName, final Vector32 pos) {
        return null;
    }
    
    @Override
    public void reset() {
    }
    
    @Override
    public String getName() {
        return TerrainGenerator.name;
    }
    
    static {
        // seedKey is computed at class load from CachedNode, with this class as the lookup class.
        // name is derived from it in the same initializer, so both are fixed before any instance
        // exists.
        seedKey = CachedNode.combine(0x508645a5cfad5d11L, 0x16cf77220766e4f5L, MethodHandles.lookup().lookupClass()).findNext(0x7a9995b36060L);
        try {
            final long key = TerrainGenerator.seedKey ^ 0x77fd723add79L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // keyBytes holds key big-endian. Byte i is taken by shifting key left i bytes, then
            // unsigned right by 56.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            // Decryption uses DES in CBC mode with PKCS5 padding and an eight-byte zero IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The decrypted bytes go through bytesToString and are interned. getName returns this
            // string.
            name = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable ex) {
            // Any failure, checked or not, is passed on through rethrow, so class initialization
            // fails instead of leaving name unassigned.
            throw rethrow(ex);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without declaring it. The
     * RuntimeException return type only lets callers write throw rethrow(ex), so the compiler sees
     * that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

	/**
	 * Set by the constructor. It supplies the biome provider, the biome lookups and the random
	 * used in populate.
	 */
	private World world;
}

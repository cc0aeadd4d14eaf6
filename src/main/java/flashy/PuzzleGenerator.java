/*
 * Decorates one area of a World in a fixed sequence of randomized placement passes: decorate
 * records the world, Random and origin in fields, builds ore and stone vein features from a
 * GenerationConfig parsed from the world's options, then calls generate. generate first runs the
 * eleven underground passes in runPasses, then surface passes for sand, gravel, trees, plants,
 * mushrooms, reeds, pumpkins and cacti, and finally water and lava springs. Every pass reads
 * board, random, positions and profile from fields, so those must be set by decorate before any
 * pass runs. A non-null board marks a run in progress, and a second decorate call during that run
 * throws.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Per-pass counts are plain int fields that subclasses or callers can change. Fields the
 * constructor leaves unset keep Java's default of 0, so their loops in generate do not run.
 */
public class PuzzleGenerator {
    protected PlantPatchFeature solver;
    protected TickAction firstStep;
    /**
     * Ticked minBlocks times at the top solid position of a random column.
     */
    protected TickAction filler = new ScatterFeature3(4);
    /**
     * Number of flower patch attempts in generate, 2 by default.
     */
    protected int minRows;
    public boolean generateLiquids;
    protected int reedCount;
    /**
     * Origin of the area being decorated. Underground passes offset it by 0..15 in x and z,
     * surface passes by 8..23.
     */
    protected Vector32 positions;
    protected TickAction horizontalStep;
    /**
     * Assigned once by the static block and used only as the message of the exception decorate
     * throws.
     */
    private static final String errorMessage;
    protected TickAction redstoneVein;
    protected int mushroomCount;
    protected int minCols;
    protected int minBlocks;
    protected TickAction thirdStep;
    protected int maxBlocks;
    protected int minDepth;
    protected TickAction coalVein;
    protected TickAction shapeRules;
    protected TickAction ironVein;
    protected TickAction goldVein;
    protected TickAction andesiteVein;
    protected int lilyPadCount;
    protected int doublePlantsPerChunk, extraTreesPerChunk, pumpkinsPerChunk;
    /**
     * Computed at class load from KeyVault for this class. The static block turns it into the DES
     * key bytes.
     */
    private static final long cipherKey = KeyVault.forClass(0xEAAF8FE4C1DE9442L ^ 0xB69B4B45288D857AL,
                    0x7306B0161FE7D8DCL ^ 0xF222000BCBDBFEA4L,
                    MethodHandles.lookup().lookupClass())
            .derive(0x2F255628B2990EB9L ^ 0x2F25B0614A752512L);
    protected GenerationConfig profile;
    protected TickAction swapper;
    protected TickAction secondStep;
    protected TickAction initialStep;
    /**
     * Non-null only while decorate is running, which makes it the guard against a second decorate
     * call during a run.
     */
    protected World board;
    protected int cactusCount;
    /**
     * Base tree count per call. generate adds one more tree on a 1 in 10 draw.
     */
    protected int maxDepthLimit;
    protected Random random;
    protected TickAction columnStep;
    protected TickAction rowFiller;
    protected int deadBushCount;
    protected TickAction graniteVein;
    protected TickAction dirtVein;
    protected TickAction mixer;
    protected TickAction sandDisk = new DiskFeature(Blocks.sand, 7);
    protected int minRuns;
    protected TickAction sorter;

    // Decrypts the message thrown when decoration is started while another run is active.
    static {
        // Any failure while building the cipher or decrypting is passed to rethrow. Class
        // initialization then fails, and later uses of the class fail too.
        try {
            Cipher c
                    = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory skf
                    = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes
                    = new byte[8];
            // Masks cipherKey with a constant to get the 64 bits the key bytes are cut from.
            long worker
                    = cipherKey ^ (0x2CA78613BB17F7F3L ^ 0x2CA7AD8B9ECA35F6L);

            // Unpacks worker big-endian: byte 0 is bits 63..56.
            keyBytes[0]
                    = (byte)(worker>>>56);
            // For k = 1, shifting left by 8 drops the top byte, and the unsigned shift right by 56
            // leaves bits 55..48. Each later k moves one byte further down.
            for(int k = 1 ; k<8 ; k++) {
                keyBytes[k]
                        = (byte)((worker<<(8*k))>>>56);
            }

            // CBC with an all-zero IV, so the first block decrypts with no extra input.
            c.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes))
                    , new IvParameterSpec(new byte[8]));

            byte[] encrypted
                    = "".getBytes("ISO-8859-1");
            // The decrypted bytes are read by decodeChars, not by a platform charset.
            errorMessage
                    = decodeChars(c.doFinal(encrypted))
                    .intern();

        } catch (Throwable assertionException) {
            throw rethrow(assertionException);
        }
    }

    /**
     * The world, random and positions must be non-null, since every pass dereferences them. The
     * call is not reentrant on one instance.
     */
    public void decorate(World world, Random random, Biome biome, Vector32 positions) {
        if (this.board != null) {
            throw new RuntimeException(errorMessage);
        }
        this.board = world;
        // A null options string falls back to a parsed default, so profile is always set before
        // the passes read it.
        final String settings = world.getInfo().getOptions();
        if (settings != null) {
            this.profile
                    = SettingsData.parse(settings).copy();
        } else {
            this.profile = SettingsData.parse("").copy();
        }
        this.random = random;
        this.positions = positions;
        // The vein features are rebuilt on every call, so each one takes its size from the profile
        // of the current world. Each profile field passed here is the second constructor argument
        // of VeinFeature.
        this.dirtVein = new VeinFeature(Blocks.dirt.getDefaultState(), this.profile.sampleCount);
        this.columnStep = new VeinFeature(Blocks.gravel.getDefaultState(), this.profile.maxRetries);
        this.graniteVein = new VeinFeature(Blocks.stone.getDefaultState()
                .withValue(RockBlock.VARIANT, RockBlock.Variant.GRANITE), this.profile.queueSize);
        this.rowFiller = new VeinFeature(Blocks.stone.getDefaultState()
                .withValue(RockBlock.VARIANT, RockBlock.Variant.DIORITE), this.profile.octaves);
        this.andesiteVein = new VeinFeature(Blocks.stone.getDefaultState()
                .withValue(RockBlock.VARIANT, RockBlock.Variant.ANDESITE), this.profile.chunkSize);
        this.coalVein = new VeinFeature(Blocks.coalOre.getDefaultState(), this.profile.branchChance);
        this.ironVein = new VeinFeature(Blocks.ironOre.getDefaultState(), this.profile.topLayer);
        this.goldVein = new VeinFeature(Blocks.goldOre.getDefaultState(), this.profile.anchorY);
        this.redstoneVein = new VeinFeature(Blocks.redstoneOre.getDefaultState(), this.profile.anchorX);
        this.firstStep = new VeinFeature(Blocks.diamondOre.getDefaultState(), this.profile.seedOffset);
        this.thirdStep = new VeinFeature(Blocks.lapisOre.getDefaultState(), this.profile.timeout);
        // Runs all passes with the fields set above.
        this.generate(biome);
        // Clearing board re-arms the guard for the next call. positions and profile are left as
        // they are. If generate throws, these two lines are skipped, board stays set, and every
        // later decorate call throws.
        this.board = null;
        this.random = null;
    }

    /**
     * Ten passes use uniform heights and the last uses a centered height. The order matters: all
     * passes draw from the one shared Random, so reordering changes the output for the same seed.
     */
    protected void runPasses() {
        this.applyToRandomRange(this.profile.frameDelay, this.dirtVein, this.profile.frameCount, this.profile.stepSize);
        this.applyToRandomRange(this.profile.noiseLayers, this.columnStep, this.profile.outputStride, this.profile.regionSize);
        this.applyToRandomRange(this.profile.paletteIndex, this.rowFiller, this.profile.widthLimit, this.profile.sliceCount);
        this.applyToRandomRange(this.profile.timeoutMs, this.graniteVein, this.profile.blendRadius, this.profile.bottomLayer);
        this.applyToRandomRange(this.profile.pathLength, this.andesiteVein, this.profile.strideB, this.profile.strideA);
        this.applyToRandomRange(this.profile.retryLimit, this.coalVein, this.profile.cellSize, this.profile.minHeight);
        this.applyToRandomRange(this.profile.edgeMargin, this.ironVein, this.profile.erodeSteps, this.profile.layerCount);
        this.applyToRandomRange(this.profile.waterLevel, this.goldVein, this.profile.spawnChance, this.profile.anchorZ);
        this.applyToRandomRange(this.profile.priority, this.redstoneVein, this.profile.fogDistance, this.profile.spacingX);
        this.applyToRandomRange(this.profile.maxHeight, this.firstStep, this.profile.paletteSize, this.profile.maxIterations);
        this.applyToRandomCells(this.profile.textureId, this.thirdStep, this.profile.borderWidth, this.profile.lightLevel);
    }

    /**
     * Only the fields set here, plus the fields with initializers, get non-zero defaults. Every
     * other count starts at 0.
     */
    public PuzzleGenerator() {
        this.initialStep = new DiskFeature(Blocks.gravel, 6);
        this.solver = new PlantPatchFeature(Blocks.yellowFlower, ModeSlot.DEFAULT);
        this.horizontalStep = new ScatterFeature(Blocks.brownMushroom);
        this.secondStep = new ScatterFeature(Blocks.redMushroom);
        this.shapeRules = new TileSwapRule();
        this.mixer = new PlantFeature();
        this.sorter = new RandomScatter();
        this.swapper = new NeighbourPlaceTask();
        this.minRows = 2;
        this.minCols = 1;
        this.minDepth = 1;
        this.minRuns = 3;
        this.minBlocks = 1;
        this.generateLiquids = true;
    }

    /**
     * Places count copies of feature at heights in [minHeight, maxHeight). A count of zero or less
     * places nothing. Inverted bounds are swapped first, so 70 and 10 become 10..70.
     */
    protected void applyToRandomRange(int count, final TickAction feature, int minHeight, int maxHeight) {
        if (maxHeight < minHeight) {
            final int swap = minHeight;
            minHeight = maxHeight;
            maxHeight = swap;
        } else if (maxHeight == minHeight) {
            // an empty range is widened by one so the random bound stays positive
            if (minHeight < 255) {
                // For example, 40 and 40 become 40..41, so nextInt(1) returns 0 and y is always
                // 40.
                ++maxHeight;
            } else {
                // At the top, 255 and 255 become 254..255, so y is always 254 and the range never
                // goes past 255.
                --minHeight;
            }
        }

        for (int placed = 0; placed < count; ++placed) {
            // After the checks above, maxHeight - minHeight is at least 1, which Random.nextInt
            // needs.
            final Vector32 target = this.positions.offset(this.random.nextInt(16), this.random.nextInt(maxHeight - minHeight) + minHeight, this.random.nextInt(16));
            feature.tick(this.board, this.random, target);
        }
    }

    // Heights are the sum of two random values, so they cluster around the center height.
    protected void applyToRandomCells(int count, final TickAction feature, int centerHeight, final int spread) {
        // spread must be positive, or nextInt throws IllegalArgumentException.
        for (int placed = 0; placed < count; ++placed) {
            // y runs from centerHeight - spread to centerHeight + spread - 2. With center 16 and
            // spread 16, y spans 0..30 and is most often 15.
            final Vector32 target = this.positions.offset(this.random.nextInt(16), this.random.nextInt(spread) + this.random.nextInt(spread) + centerHeight - spread, this.random.nextInt(16));
            feature.tick(this.board, this.random, target);
        }
    }

    /**
     * The underground passes run first, then the surface passes. Later surface passes see blocks
     * placed by earlier ones, and all of them share the Random stream, so order affects the
     * result.
     */
    protected void generate(final Biome biome) {
        this.runPasses();

        // minRuns sand disks, 3 by default, each placed on the top solid block of a random column.
        for (int pass = 0; pass < this.minRuns; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            this.sandDisk.tick(this.board, this.random, this.board.getTopSolid(this.positions.offset(x, 0, z)));
        }

        for (int pass = 0; pass < this.minBlocks; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            this.filler.tick(this.board, this.random, this.board.getTopSolid(this.positions.offset(x, 0, z)));
        }

        for (int pass = 0; pass < this.minDepth; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            this.initialStep.tick(this.board, this.random, this.board.getTopSolid(this.positions.offset(x, 0, z)));
        }

        // With maxDepthLimit 0, a call usually places no tree and places one on the 1 in 10 draw.
        int treeCount = this.maxDepthLimit;
        if (this.random.nextInt(10) == 0) {
            ++treeCount;
        }
        for (int pass = 0; pass < treeCount; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            // The cast needs the biome's generator to be an AbstractGate. Any other type throws
            // ClassCastException.
            AbstractGate tree = (AbstractGate) biome.getRandomFeatureGenerator(this.random);
            // reset runs before each attempt because the generator object may be reused. tweak
            // runs only when tick reports success.
            tree.reset();
            Vector32 target = this.board.getHeight(this.positions.offset(x, 0, z));
            if (tree.tick(this.board, this.random, target)) {
                tree.tweak(this.board, this.random, target);
            }
        }

        // maxBlocks defaults to 0, so this pass runs only if the count is raised.
        for (int pass = 0; pass < this.maxBlocks; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            this.shapeRules.tick(this.board, this.random, this.board.getHeight(this.positions.offset(x, 0, z)));
        }

        for (int pass = 0; pass < this.minRows; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            // Candidate heights reach 32 blocks above the surface. The maxY > 0 check keeps
            // nextInt from getting a bound of zero or less.
            int maxY = this.board.getHeight(this.positions.offset(x, 0, z)).getY() + 32;
            if (maxY > 0) {
                int y = this.random.nextInt(maxY);
                Vector32 target = this.positions.offset(x, y, z);
                ModeSlot type = biome.chooseVariant(this.random, target);
                AbstractModeSelector block = type.getGroup().getBlock();
                // Variants whose block material is STATE_17 are skipped without placing anything.
                if (block.getMaterial() != BlockState2.STATE_17) {
                    // solver is one shared instance, so it is rebound to the chosen block and
                    // variant before every tick.
                    this.solver.bind(block, type);
                    this.solver.tick(this.board, this.random, target);
                }
            }
        }

        for (int pass = 0; pass < this.minCols; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            // Doubling the surface height spreads tries from 0 up to twice the surface. A surface
            // at 64 gives y in 0..127, and a surface at 0 skips the try.
            int maxY = this.board.getHeight(this.positions.offset(x, 0, z)).getY() * 2;
            if (maxY > 0) {
                int y = this.random.nextInt(maxY);
                // The biome supplies a fresh feature for each try.
                biome.createConfig(this.random).tick(this.board, this.random, this.positions.offset(x, y, z));
            }
        }

        for (int pass = 0; pass < this.deadBushCount; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            int maxY = this.board.getHeight(this.positions.offset(x, 0, z)).getY() * 2;
            if (maxY > 0) {
                int y = this.random.nextInt(maxY);
                new DeadBushFeature().tick(this.board, this.random, this.positions.offset(x, y, z));
            }
        }

        // When maxY is 0 or less, y keeps that value, and the descent loop below then does not
        // run.
        for (int pass = 0; pass < this.lilyPadCount; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            int maxY = this.board.getHeight(this.positions.offset(x, 0, z)).getY() * 2;
            int y = maxY;
            if (maxY > 0) {
                y = this.random.nextInt(maxY);
            }
            Vector32 target = this.positions.offset(x, y, z);
            // sink down through empty space
            while (target.getY() > 0) {
                Vector32 below = target.down();
                if (!this.board.isAir(below)) {
                    break;
                }
                target = below;
            }
            this.swapper.tick(this.board, this.random, target);
        }

        // Each pass has a 1 in 4 chance of a brown mushroom at the surface height and a separate 1
        // in 8 chance of a red one at a random height. With a count of 0, only the two single
        // chances after the loop remain.
        for (int pass = 0; pass < this.mushroomCount; ++pass) {
            if (this.random.nextInt(4) == 0) {
                int x = this.random.nextInt(16) + 8;
                int z = this.random.nextInt(16) + 8;
                Vector32 target = this.board.getHeight(this.positions.offset(x, 0, z));
                this.horizontalStep.tick(this.board, this.random, target);
            }
            if (this.random.nextInt(8) == 0) {
                int x = this.random.nextInt(16) + 8;
                int z = this.random.nextInt(16) + 8;
                int maxY = this.board.getHeight(this.positions.offset(x, 0, z)).getY() * 2;
                if (maxY > 0) {
                    int y = this.random.nextInt(maxY);
                    this.secondStep.tick(this.board, this.random, this.positions.offset(x, y, z));
                }
            }
        }

        // These two draws happen once per call, whatever mushroomCount is.
        if (this.random.nextInt(4) == 0) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            int maxY = this.board.getHeight(this.positions.offset(x, 0, z)).getY() * 2;
            if (maxY > 0) {
                int y = this.random.nextInt(maxY);
                this.horizontalStep.tick(this.board, this.random, this.positions.offset(x, y, z));
            }
        }

        if (this.random.nextInt(8) == 0) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            int maxY = this.board.getHeight(this.positions.offset(x, 0, z)).getY() * 2;
            if (maxY > 0) {
                int y = this.random.nextInt(maxY);
                this.secondStep.tick(this.board, this.random, this.positions.offset(x, y, z));
            }
        }

        // reedCount tries, plus the fixed 10 below, all go to the same mixer feature. When maxY is
        // 0 or less, that value is used as y directly.
        for (int pass = 0; pass < this.reedCount; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            int maxY = this.board.getHeight(this.positions.offset(x, 0, z)).getY() * 2;
            int y = maxY;
            if (maxY > 0) {
                y = this.random.nextInt(maxY);
            }
            this.mixer.tick(this.board, this.random, this.positions.offset(x, y, z));
        }

        for (int pass = 0; pass < 10; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            int maxY = this.board.getHeight(this.positions.offset(x, 0, z)).getY() * 2;
            int y = maxY;
            if (maxY > 0) {
                y = this.random.nextInt(maxY);
            }
            this.mixer.tick(this.board, this.random, this.positions.offset(x, y, z));
        }

        // One pumpkin try per 32 calls on average.
        if (this.random.nextInt(32) == 0) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            int maxY = this.board.getHeight(this.positions.offset(x, 0, z)).getY() * 2;
            if (maxY > 0) {
                int y = this.random.nextInt(maxY);
                new PumpkinFeature().tick(this.board, this.random, this.positions.offset(x, y, z));
            }
        }

        // cactusCount tries through sorter. Heights follow the same rule as the reed passes.
        for (int pass = 0; pass < this.cactusCount; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            int maxY = this.board.getHeight(this.positions.offset(x, 0, z)).getY() * 2;
            int y = maxY;
            if (maxY > 0) {
                y = this.random.nextInt(maxY);
            }
            this.sorter.tick(this.board, this.random, this.positions.offset(x, y, z));
        }

        // With generateLiquids false, the call ends here and no springs are placed.
        if (!this.generateLiquids) {
            return;
        }

        for (int pass = 0; pass < 50; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            // maxY lies in 8..255, so it is always positive and y lies in 0..254.
            int maxY = this.random.nextInt(248) + 8;
            int y = maxY;
            if (maxY > 0) {
                y = this.random.nextInt(maxY);
            }
            Vector32 target = this.positions.offset(x, y, z);
            new LiquidFeature(Blocks.flowingWater).tick(this.board, this.random, target);
        }

        for (int pass = 0; pass < 20; ++pass) {
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            // nested draws bias the height towards the bottom
            int y = this.random.nextInt(this.random.nextInt(this.random.nextInt(240) + 8) + 8);
            Vector32 target = this.positions.offset(x, y, z);
            new LiquidFeature(Blocks.flowingLava).tick(this.board, this.random, target);
        }
    }

    /**
     * Reads bytes in a UTF-8 style layout. Bytes below 0xC0 become one char each, leads 0xC0..0xDF
     * take one continuation byte, and higher leads take two. A three-byte lead with fewer than two
     * bytes after it is dropped. Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
     */
    private static String decodeChars(final byte[] bytes) {
        int charsLength
                = 0;
        // Sized to the byte count because each char uses at least one byte. Only the first
        // charsLength entries are returned.
        char[] encodedCharacterOutput
                = new char[bytes.length];

        for(int k = 0 ; k<bytes.length ; k++) {
            int valueToObfuscate = 0xFF&bytes[k];

            if(valueToObfuscate<0xC0) {
                encodedCharacterOutput[charsLength++] = (char) valueToObfuscate;
            } else if(valueToObfuscate<0xE0) {
                encodedCharacterOutput
                        [charsLength++]
                        = (char)(((0x1F&valueToObfuscate)<<6)
                        | (bytes[++k]&0x3F));
            } else if(k<bytes.length-2){
                encodedCharacterOutput[charsLength++]
                        = (char)(((0xF&valueToObfuscate)<<12)
                        | ((bytes[++k]&0x3F)<<6)
                        | ((bytes[++k]&0x3F)));
            }
        }

        return new String(encodedCharacterOutput,0,charsLength);
    }

    /**
     * The unchecked cast to T is erased, so the original Throwable is thrown as is, checked or
     * not, without wrapping. The RuntimeException return type only lets callers write throw
     * rethrow(t) so the compiler treats the path as ended. The method never actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
}

/*
 * A grass-like block with one boolean ACTIVE property that is set when snow lies directly above it
 * and is never stored in metadata. Random ticks turn it into dirt when its top is dark and
 * covered, or turn nearby plain dirt into Blocks.GRASS when lit. Fertilizing calls spreadRandomly,
 * which walks random paths over grass and plants flowers or tall grass. The property's name comes
 * from a DES decryption in the static initializer, so the class fails to load if that step throws.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class GlowingBlock extends Block implements Fertilizable {

    private static final long CIPHER_SEED = KeyDeriver.create(0xb2691d7c79e1bc54L ^ 0x10cd9915572fa9f5L, 0x851547c5a73d513aL ^ 0x493b2d3c2d9b8e9L, MethodHandles.lookup().lookupClass()).derive(0x9236dea10e4e726L ^ 0x9239f9a822b2819L);
    /**
     * Assigned only in the static initializer, which names it with the decrypted string.
     */
    public static final BooleanProperty ACTIVE_PROPERTY;

    protected GlowingBlock() {
        super(BlockState2.STATE_15);
        // Starts inactive; getStateForPlacement sets the real value from the block above.
        setDefaultState(this.blockState.getDefaultState().withValue(GlowingBlock.ACTIVE_PROPERTY, false));
        // Enables randomTick, which reverts the block to dirt or spreads grass.
        setTickRandomly(true);
        setCreativeTab(Kind.ALPHA);
    }
    
    // Builds the DES key from the class seed and decrypts the property name.
    static {
        try {
            long cipherSeed = GlowingBlock.CIPHER_SEED;
            cipherSeed ^= 0xd57a87c72b709b2dL ^ 0xd57afcbb867da89bL;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int opmode = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Packs the adjusted seed into the key big-endian. Byte 0 is bits 56 to 63, and each
            // later index shifts left by 8*index and then right by 56, so index 1 takes bits 48 to
            // 55 and index 7 the lowest byte.
            keyBytes[0] = (byte)(cipherSeed >>> 56);
            for (int index = 1; index < 8; ++index) {
                keyBytes[index] = (byte)(cipherSeed << 8 * index >>> 56);
            }
            // The IV is eight zero bytes, and DESKeySpec reads the first 8 bytes of the key array.
            cipher.init(opmode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            byte[] cdata = cipher.doFinal("".getBytes("ISO-8859-1"));
            // The decoded text is interned and becomes the property's name.
            String cipherResultString = GlowingBlock.decodeBytes(cdata).intern();
            ACTIVE_PROPERTY = BooleanProperty.of(cipherResultString);
        }
        catch (Throwable throwable) {
            // Any failure, checked or not, is rethrown unchanged through rethrow, so the class
            // fails to initialize instead of leaving ACTIVE_PROPERTY unset.
            throw GlowingBlock.rethrow(throwable);
        }
    }

    @Override
    public int getMetaFromState(final BindingState state) {
        // ACTIVE is not saved; getStateForPlacement recomputes it from the block above.
        return 0;
    }

    @Override
    public int getTickSpeed() {
        return ColorTableFallback.lookup(0.5, 1.0);
    }

    @Override
    public RenderType getRenderType() {
        return RenderType.CUTOUT_MIPPED;
    }

    @Override
    public void randomTick(final World world, final Vector32 pos, final BindingState state, final Random par5Random) {
        try {
            long randomTickSeed = GlowingBlock.CIPHER_SEED;
            randomTickSeed ^= 0xab225593c3e22f28L ^ 0xab223bf525f78b35L;
            // Changes are made only where world.isRemote is false.
            if (world.isRemote) {
                return;
            }
            // With neighbor light below 4 and a block above with opacity over 2, this block
            // becomes default dirt and the tick ends.
            if (world.getLightFromNeighbors(pos.up()) < 4) {
                try {
                    if (world.getBlockState(pos.up()).getType().getLightOpacity() > 2) {
                        world.setBlockState(pos, Blocks.DIRT.getDefaultState());
                        return;
                    }
                }
                catch (GameException gameException) {
                    throw GlowingBlock.passThrough(gameException);
                }
            }
            // At light 9 or more, four random targets are tried, with offsets of -1..1 on x and z
            // and -3..1 on y (nextInt(5) - 3).
            if (world.getLightFromNeighbors(pos.up()) >= 9) {
                for (int i = 0; i < 4; ++i) {
                    final Vector32 newPos = pos.offset(par5Random.nextInt(3) - 1, par5Random.nextInt(5) - 3, par5Random.nextInt(3) - 1);
                    Block block = world.getBlockState(newPos.up()).getType();
                    final BindingState neighborState = world.getBlockState(newPos);
                    try {
                        // Only plain-variant dirt that has light 4 or more above it and a block of
                        // opacity 2 or less over it becomes grass.
                        if (neighborState.getType() == Blocks.DIRT && neighborState.getValue(DataWatcher.VARIANT) == DataWatcher.Mode.PLAIN && world.getLightFromNeighbors(newPos.up()) >= 4 && block.getLightOpacity() <= 2) {
                            world.setBlockState(newPos, Blocks.GRASS.getDefaultState());
                        }
                    }
                    catch (GameException gameException2) {
                        throw GlowingBlock.passThrough(gameException2);
                    }
                }
            }
        }
        catch (GameException gameException3) {
            throw GlowingBlock.passThrough(gameException3);
        }
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property2[] { GlowingBlock.ACTIVE_PROPERTY });
    }

    @Override
    public int colorMultiplier(final BlockAccess worldIn, final Vector32 pos, final int pass) {
        return BlockTally.countFirst(worldIn, pos);
    }

    @Override
    public BindingState getStateForPlacement(final BindingState state, final BlockAccess worldIn, final Vector32 pos) {
        try {
            long stateForPlacementSeed = GlowingBlock.CIPHER_SEED;
            stateForPlacementSeed ^= 0x29b33428d7ac851cL ^ 0x29b31dcfa4ee9602L;
            final Block block = worldIn.getBlockState(pos.up()).getType();
            try {
                // ACTIVE is true exactly when the block directly above is SNOW or SNOW_LAYER.
                return state.withValue(GlowingBlock.ACTIVE_PROPERTY, block == Blocks.SNOW || block == Blocks.SNOW_LAYER);
            }
            catch (GameException gameException) {
                throw GlowingBlock.passThrough(gameException);
            }
        }
        catch (GameException gameException2) {
            throw GlowingBlock.passThrough(gameException2);
        }
    }

    @Override
    public int getTickDelay(final BindingState state) {
        return this.getTickSpeed();
    }

    @Override
    public boolean canSurvive(final World world, final Random random, final Vector32 pos, final BindingState state) {
        // Always true, so these checks never refuse fertilizing.
        return true;
    }

    @Override
    public boolean canSpread(final World world, final Vector32 pos, final BindingState state, final boolean flag) {
        return true;
    }

    @Override
    public void spreadRandomly(World world, Random random, final Vector32 pos, final BindingState state) {
        try {
            long spreadRandomlySeed = GlowingBlock.CIPHER_SEED;
            spreadRandomlySeed ^= 0xbfa8e6de4dec5f0cL ^ 0xbfa897ee1043c1daL;
            boolean flowFlag = Flags.flowFlag();
            // Each of 128 attempts restarts at the block above pos and takes attempt / 16 random
            // steps before trying to plant. Attempts 0 to 15 plant directly above, and attempt 40
            // walks 2 steps.
            Vector32 start = pos.up();
            for (int attempt = 0; attempt < 128; ++attempt) {
                Vector32 current = start;
                int step = 0;
                while (true) {
                    Block block;
                    if (step >= attempt / 16) {
                        block = world.getBlockState(current).getType();
                        if (flowFlag) {
                            // Planting needs a block of material STATE_17 at the walk's end; any
                            // other material ends the attempt with nothing placed.
                            if (block.material != BlockState2.STATE_17) {
                                break;
                            }
                            // One time in eight, places the biome's chosen flower variant if it
                            // can stay there. Otherwise places tall grass of stage GRASS, again
                            // only if it can stay. Both use flag value 3.
                            if (random.nextInt(8) == 0) {
                                ModeSlot flowerType = world.getBiome(current).chooseVariant(random, current);
                                AbstractModeSelector flower = flowerType.getGroup().getBlock();
                                BindingState flowerState = flower.getDefaultState().withValue(flower.getSlots(), flowerType);
                                if (flower.canBlockStay(world, current, flowerState)) {
                                    world.setBlockStateWithFlags(current, flowerState, 3);
                                }
                                break;
                            }
                            BindingState grassState = Blocks.TALL_GRASS.getDefaultState().withValue(PlantBlock.STAGE, PlantStage.GRASS);
                            if (Blocks.TALL_GRASS.canBlockStay(world, current, grassState)) {
                                world.setBlockStateWithFlags(current, grassState, 3);
                            }
                            break;
                        }
                    }
                    else {
                        // x and z move by -1..1. The y term is (-1, 0 or 1) times (0, 1 or 2),
                        // divided by 2 with truncation, so it is -1 or 1 only when the second roll
                        // is 2, and 0 otherwise.
                        current = current.offset(random.nextInt(3) - 1, (random.nextInt(3) - 1) * random.nextInt(3) / 2, random.nextInt(3) - 1);
                        block = world.getBlockState(current.down()).getType();
                    }
                    // A step continues only while the block below the new position is GRASS and
                    // the block at it is not a normal cube; otherwise the attempt ends.
                    if (flowFlag) {
                        if (block != Blocks.GRASS) {
                            break;
                        }
                        block = world.getBlockState(current).getType();
                    }
                    if (block.isNormalCube() && flowFlag) {
                        break;
                    }
                    ++step;
                    // When flowFlag is false, each attempt leaves after one pass and none of the
                    // placing code runs.
                    if (!flowFlag) {
                        break;
                    }
                }
            }
        }
        catch (GameException gameException) {
            throw GlowingBlock.passThrough(gameException);
        }
    }

    @Override
    public ItemStack getDrops(final BindingState state, final Random par2Random, final int par3) {
        // Drops whatever plain-variant dirt drops, passing the same random and fortune values.
        return Blocks.DIRT.getDrops(Blocks.DIRT.getDefaultState().withValue(DataWatcher.VARIANT, DataWatcher.Mode.PLAIN), par2Random, par3);
    }

    private static GameException passThrough(final GameException exception) {
        return exception;
    }

    // Decodes one-, two- and three-byte sequences into characters.
    private static String decodeBytes(final byte[] data) {
        // The output can only be shorter than the input, since each byte yields at most one char
        // and domainIndex counts the chars written. Bytes below 0xC0, including lone continuation
        // bytes 0x80 to 0xBF, map to the same code. Leads 0xC0 to 0xDF join 5 bits with 6 from the
        // next byte, so C3 A9 gives (3 << 6) | 0x29 = 0xE9.
        int domainIndex = 0;
        final int itemsToRead = data.length;
        final char[] result = new char[itemsToRead];
        int itemsRead = 0;
        while (itemsRead < itemsToRead) {
            final int byteValue;
            if ((byteValue = 0xFF & data[itemsRead]) < 0xC0) {
                result[domainIndex++] = (char) byteValue;
            }
            else if (byteValue < 0xE0) {
                final char high = (char)((char)(byteValue & 0x1F) << 6);
                ++itemsRead;
                result[domainIndex++] = (char)(high | (char)(data[itemsRead] & 0x3F));
            }
            else if (itemsRead < itemsToRead - 2) {
                final char high = (char)((char)(byteValue & 0x0F) << 12);
                ++itemsRead;
                final char middle = (char)(high | (char)(data[itemsRead] & 0x3F) << 6);
                ++itemsRead;
                result[domainIndex++] = (char)(middle | (char)(data[itemsRead] & 0x3F));
            }
            ++itemsRead;
        }
        return new String(result, 0, domainIndex);
    }

    /**
     * Casting to the inferred type T lets a checked Throwable escape without a throws clause. The
     * RuntimeException return type only lets callers write throw rethrow(t), so the compiler
     * treats that path as ending.
     */
    @SuppressWarnings({ "unchecked" })
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }

}

/*
 * Models a pod that hangs on the side of a jungle log, grows through ages 0 to 2 and drops brown
 * dye. Block state pairs the inherited DIRECTION, which points from the pod toward its log, with
 * the AGE integer property. isSupported checks the block one step along DIRECTION, and both
 * neighborChanged and updateTick remove the pod through placeOrFallback when that check fails. The
 * collision box is rebuilt from age and facing in updateBounds every time getOffset is asked. The
 * static block needs key, whose initializer runs first because it comes earlier in the class, to
 * decrypt the name given to AGE.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CocoaPodBlock
extends BlockBase implements Fertilizable
{
    /**
     * Computed once at class initialization from KeyDeriver with this class as input; each method
     * XORs it with two constants to get its own local value, and the static block turns one such
     * value into the DES key.
     */
    private static final long key = KeyDeriver.combine(0x31A8B4688407D621L ^ 0xD2988C2938F828C8L, 0x27A029996D49627DL ^ 0x5F79B38BE5D66B2L, MethodHandles.lookup().lookupClass()).findNext(0x3477807E3959237CL ^ 0x3477D119CB95E4F5L);
    /**
     * Holds ages 0 to 2 and is assigned only in the static block, so any use before class
     * initialization finishes is impossible.
     */
    public static final IntegerProperty AGE;
    // Guards the throw-null checks spread through this class.
    public static boolean flowGuard;
    
    /**
     * The default state is a fresh pod facing NORTH, and random ticks are enabled so that
     * updateTick drives natural growth.
     */
    public CocoaPodBlock() {
        super(BlockState2.STATE_6);
        this.setDefaultState(this.blockState.getDefaultState().withValue(DIRECTION, Direction2.NORTH).withValue(CocoaPodBlock.AGE, Integer.valueOf(0)));
        this.setTicksRandomly(true);
    }
    
    @Override
    public void neighborChanged(final World world, final Vector32 blockPos2, final BindingState blockState, final Block block) {
        final long localKey = CocoaPodBlock.key ^ 0x920B6824560C6EBAL ^ 0x920B41D9811FFC2BL;
        // When the log the pod points at is gone or is not jungle wood, the pod is removed and
        // drops its items.
        if (!this.isSupported(world, blockPos2, blockState)) {
            this.placeOrFallback(world, blockPos2, blockState);
            if (CocoaPodBlock.flowGuard) {
                throw null;
            }
        }
    }
    
    /**
     * The state argument is the one read before the block became air, so the drop still sees the
     * old age.
     */
    private void placeOrFallback(final World world, final Vector32 blockPos2, final BindingState blockState) {
        world.setBlockState(blockPos2, Blocks.AIR.getDefaultState(), 3);
        this.dropBlock(world, blockPos2, blockState, 0);
    }
    
    @Override
    public void updateBounds(final BlockAccess blockAccess, final Vector32 blockPos2) {
        final long localKey = CocoaPodBlock.key ^ 0xE5BCFA8B9E2D3841L ^ 0xE5BCB0DA197D9DE1L;
        final boolean clientSide = Flags.isClientSide();
        final BindingState state = blockAccess.getBlockState(blockPos2);
        final boolean client = clientSide;
        final Direction2 side = (Direction2)state.getValue(DIRECTION);
        final int intValue = (Integer)state.getValue(CocoaPodBlock.AGE);
        final int width = 4 + intValue * 2;
        final int height = 5 + intValue * 2;
        final float halfWidth = width / 2.0f;
        // The per-facing switch runs only when Flags.isClientSide() is true, and a facing outside
        // the four horizontal values leaves the previous bounds in place.
        if (client) {
            switch (side) {
                case NORTH: {
                    this.setBounds((8.0f - halfWidth) / 16.0f, (12.0f - height) / 16.0f, 0.0625f, (8.0f + halfWidth) / 16.0f, 0.75f, (1.0f + width) / 16.0f);
                    return;
                }
                case SOUTH: {
                    this.setBounds((8.0f - halfWidth) / 16.0f, (12.0f - height) / 16.0f, (15.0f - width) / 16.0f, (8.0f + halfWidth) / 16.0f, 0.75f, 0.9375f);
                    if (CocoaPodBlock.flowGuard) {
                        throw null;
                    }
                    return;
                }
                case WEST: {
                    this.setBounds(0.0625f, (12.0f - height) / 16.0f, (8.0f - halfWidth) / 16.0f, (1.0f + width) / 16.0f, 0.75f, (8.0f + halfWidth) / 16.0f);
                    return;
                }
                case EAST: {
                    this.setBounds((15.0f - width) / 16.0f, (12.0f - height) / 16.0f, (8.0f - halfWidth) / 16.0f, 0.9375f, 0.75f, (8.0f + halfWidth) / 16.0f);
                    if (CocoaPodBlock.flowGuard) {
                        throw null;
                    }
                    return;
                }
                default: {
                    return;
                }
            }
        }
        // Without the flag the north, west and east bounds are applied in turn.
        this.setBounds((8.0f - halfWidth) / 16.0f, (12.0f - height) / 16.0f, 0.0625f, (8.0f + halfWidth) / 16.0f, 0.75f, (1.0f + width) / 16.0f);
        if (CocoaPodBlock.flowGuard) {
            throw null;
        }
        this.setBounds(0.0625f, (12.0f - height) / 16.0f, (8.0f - halfWidth) / 16.0f, (1.0f + width) / 16.0f, 0.75f, (8.0f + halfWidth) / 16.0f);
        if (CocoaPodBlock.flowGuard) {
            throw null;
        }
        // This east box is the one left in place when the flag is false, because each setBounds
        // call replaces the one before it.
        this.setBounds((15.0f - width) / 16.0f, (12.0f - height) / 16.0f, (8.0f - halfWidth) / 16.0f, 0.9375f, 0.75f, (8.0f + halfWidth) / 16.0f);
        if (CocoaPodBlock.flowGuard) {
            throw null;
        }
    }
    
    @Override
    public boolean canUseBonemeal(final World world, final Random random, final Vector32 blockPos2, final BindingState blockState) {
        return true;
    }
    
    @Override
    public boolean canGrow(final World world, final Vector32 blockPos2, final BindingState blockState, final boolean b) {
        final long localKey = CocoaPodBlock.key ^ 0x3F14E5A30B04E06FL ^ 0x3F14CDAEBA464A77L;
        // This returns false once the pod reaches age 2. grow adds one to AGE without checking the
        // range itself, while the property only covers 0 to 2.
        return (Integer)blockState.getValue(CocoaPodBlock.AGE) < 2;
    }
    
    @Override
    public BoundingBox3 getOffset(final World world, final Vector32 blockPos2) {
        // The bounds are refreshed for the current age and facing before the superclass builds the
        // box from them.
        this.updateBounds((BlockAccess)world, blockPos2);
        return super.getOffset(world, blockPos2);
    }
    
    @Override
    public BoundingBox3 getOffset(final World world, final Vector32 blockPos2, final BindingState blockState) {
        this.updateBounds((BlockAccess)world, blockPos2);
        return super.getOffset(world, blockPos2, blockState);
    }
    
    @Override
    public void updateTick(final World world, final Vector32 blockPos2, final BindingState blockState, final Random random) {
        final long localKey = CocoaPodBlock.key ^ 0x889CE0B10CE7913CL ^ 0x889CEF905E21EDD9L;
        if (!this.isSupported(world, blockPos2, blockState)) {
            this.placeOrFallback(world, blockPos2, blockState);
            if (CocoaPodBlock.flowGuard) {
                throw null;
            }
            return;
        }
        // Each random tick has a 1 in 5 chance of aging the pod by one step, up to age 2. The roll
        // uses world.rand rather than the random parameter.
        if (world.rand.nextInt(5) == 0) {
            final int intValue = (Integer)blockState.getValue(CocoaPodBlock.AGE);
            if (intValue < 2) {
                world.setBlockState(blockPos2, blockState.withValue(CocoaPodBlock.AGE, Integer.valueOf(intValue + 1)), 2);
                if (CocoaPodBlock.flowGuard) {
                    throw null;
                }
            }
        }
    }
    
    @Override
    public BindingState getStateForPlacement(final World world, final Vector32 blockPos2, final Direction2 side, final float hitX, final float hitY, final float hitZ, final int meta, final Entity2 livingEntity2) {
        final long localKey = CocoaPodBlock.key ^ 0xD92B1BE5FBE0B2C5L ^ 0xD92B022F60BA4BD1L;
        // The pod faces away from the clicked face, so it points back at the block it was placed
        // on. Clicking the east face gives WEST, and a click on the top or bottom falls back to
        // NORTH, so the result is SOUTH.
        return this.getDefaultState().withValue(DIRECTION, (side.getAxis().isHorizontal() ? side : Direction2.NORTH).getOpposite()).withValue(CocoaPodBlock.AGE, Integer.valueOf(0));
    }
    
    @Override
    public void harvestBlock(final World world, final Vector32 blockPos2, final BindingState blockState, final Entity2 livingEntity2, final ItemStack itemStack) {
        // The block is rewritten with DIRECTION taken from the entity's yaw while the age is kept,
        // and no items are spawned here.
        world.setBlockState(blockPos2, blockState.withValue(DIRECTION, Direction2.fromYaw(livingEntity2.yaw)), 2);
    }
    
    @Override
    public BindingState getStateFromMeta(final int meta) {
        // Age is read from bits 2 and 3 of the value, and the whole value is handed to
        // fromHorizontalIndex for the facing.
        return this.getDefaultState().withValue(DIRECTION, Direction2.fromHorizontalIndex(meta)).withValue(CocoaPodBlock.AGE, Integer.valueOf((meta & 15) >> 2));
    }
    
    @Override
    public int getMetaFromState(final BindingState blockState) {
        // Packs the facing index into the low two bits and the age above them. Facing index 1 at
        // age 2 gives 1 | (2 << 2) = 9, and getStateFromMeta(9) reads age 9 >> 2 = 2.
        return 0 | ((Direction2)blockState.getValue(DIRECTION)).getHorizontalIndex() | (Integer)blockState.getValue(CocoaPodBlock.AGE) << 2;
    }
    
    @Override
    public void dropResources(final World world, final Vector32 blockPos2, final BindingState blockState, final float chance, final int fortune) {
        // A ripe pod (age 2) drops three brown dye items and a younger one drops one. Each is
        // spawned as its own single-item stack, and chance and fortune do not change the count.
        final long localKey = CocoaPodBlock.key ^ 0xEA10E8F7A1FDAB8EL ^ 0xEA10EEFDAB134F87L;
        final int intValue = (Integer)blockState.getValue(CocoaPodBlock.AGE);
        int drops = 1;
        if (intValue >= 2) {
            drops = 3;
        }
        if (CocoaPodBlock.flowGuard) {
            throw null;
        }
        for (int i = 0; i < drops; ++i) {
            spawnAsEntity(world, blockPos2, new ItemStack2(Items.DYE, 1, ActivationCheck.BROWN.getDamage()));
        }
    }
    
    @Override
    public ItemStack getItemDrop(final World world, final Vector32 blockPos2) {
        return Items.DYE;
    }
    
    @Override
    public boolean hasTileEntity() {
        return false;
    }
    
    @Override
    public void grow(final World world, final Random random, final Vector32 blockPos2, final BindingState blockState) {
        world.setBlockState(blockPos2, blockState.withValue(CocoaPodBlock.AGE, Integer.valueOf((Integer)blockState.getValue(CocoaPodBlock.AGE) + 1)), 2);
    }
    
    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property2[] { DIRECTION, CocoaPodBlock.AGE });
    }
    
    @Override
    public boolean isOpaque() {
        return false;
    }
    
    @Override
    public RenderType getRenderType() {
        return RenderType.CUTOUT;
    }
    
    @Override
    public int tickRate(final World world, final Vector32 blockPos2) {
        // The tick rate reuses the damage value of the BROWN constant.
        return ActivationCheck.BROWN.getDamage();
    }
    
    /**
     * Support requires the neighbor in the facing direction to be a LOG whose
     * BlockProcessor.typeKey value is JUNGLE.
     */
    public boolean isSupported(final World world, final Vector32 blockPos2, final BindingState blockState) {
        final long localKey = CocoaPodBlock.key ^ 0x57E018CD77E12F74L ^ 0x57E04BF3B4FFED24L;
        final BindingState state = world.getBlockState(blockPos2.stepBy((Direction2)blockState.getValue(DIRECTION)));
        if (state.getType() != Blocks.LOG) {
            return false;
        }
        if (state.getValue(BlockProcessor.typeKey) != WoodType.JUNGLE) {
            return false;
        }
        if (CocoaPodBlock.flowGuard) {
            throw null;
        }
        return true;
    }
    
    static {
        try {
            // The DES key is taken from the class key, one byte per shift.
            final long localKey = CocoaPodBlock.key ^ 0x7D6D858C2AC8929L ^ 0x7D6DB9D85D9CDE3L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(localKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by i*8 and then right by 56 isolates byte i counted from the top.
                // For i = 1 that is bits 48 to 55.
                keyBytes[i] = (byte)(localKey << i * 8 >>> 56);
                if (CocoaPodBlock.flowGuard) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (CocoaPodBlock.flowGuard) {
                throw null;
            }
            // The decrypted bytes go through decode and are interned before becoming the AGE
            // property name.
            final String name = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (CocoaPodBlock.flowGuard) {
                throw null;
            }
            if (CocoaPodBlock.flowGuard) {
                throw null;
            }
            AGE = IntegerProperty.create(name, 0, 2);
        }
        catch (final Throwable thrown) {
            // Any failure, such as a missing cipher or bad padding, is rethrown unchanged, so
            // class initialization fails with it.
            throw sneakyThrow(thrown);
        }
    }
    
    // Turns one-, two- and three-byte sequences back into chars.
    private static String decode(final byte[] bytes) {
        // Bytes below 192 map straight to chars, lead bytes 192 to 223 combine with one follow
        // byte, and higher leads combine with two. For example 0xC3 0xA9 gives (3 << 6) | 0x29 =
        // 233. A three-byte lead in the last two positions is skipped, and the char array never
        // needs more slots than there are bytes.
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            final int value = 0xFF & bytes[i];
            if (value < 192) {
                chars[count++] = (char)value;
                if (CocoaPodBlock.flowGuard) {
                    throw null;
                }
            }
            else if (value < 224) {
                final char high = (char)((char)(value & 31) << 6);
                ++i;
                chars[count++] = (char)(high | (char)(bytes[i] & 63));
                if (CocoaPodBlock.flowGuard) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                final char high = (char)((char)(value & 15) << 12);
                ++i;
                final char middle = (char)(high | (char)(bytes[i] & 63) << 6);
                ++i;
                chars[count++] = (char)(middle | (char)(bytes[i] & 63));
            }
            if (CocoaPodBlock.flowGuard) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }
    
    /**
     * The cast to T is erased, so a checked throwable passes through without being declared. The
     * RuntimeException return type only lets callers write throw sneakyThrow(t), and the method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}

/*
 * Defines a block that changes only on random ticks on the non-remote side. When the block above
 * is dark and opaque enough, it reverts to the default Stone state. When it is bright enough, it
 * spreads onto nearby default Stone. Its one boolean state, ENABLED, is not kept in metadata;
 * updateShape rebuilds it from the block above. ENABLED is created in the static initializer from
 * a string decrypted with a key derived from cipherKey, so cipherKey must already be set by then,
 * which its textual position ensures.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CropBlock4 extends Block
{
    /**
     * Computed once at class load by KeyDeriver from constant operands and this class. The static
     * initializer derives its DES key from this value by XOR, so this declaration must stay above
     * the static block.
     */
    private static final long cipherKey = KeyDeriver.combine(0x50741863925E9FEAL ^ 0x4CD97CA1DA359901L, 0x41E3E30E9FE7AC50L ^ 0xF5BCC6988F2A9D5BL, MethodHandles.lookup().lookupClass()).findNext(0x4E41ABB3FB8496CDL ^ 0x4E41B0C29E6CC2FDL);
    /**
     * Assigned only in the static initializer; if that fails, the class cannot initialise.
     */
    public static final BooleanProperty ENABLED;
    // When set, the guarded paths throw a NullPointerException
    public static boolean assertionsDisabled;

    @Override
    public void randomTick(final World world, final Vector32 pos, final BindingState state, final Random random) {
        final long startKey = cipherKey ^ 0x29FC22969458C3E5L ^ 0x29FC579850A1C5D6L;
        // Without the normal flow flag the tick does nothing
        if (!Flags.isNormalFlow()) {
            return;
        }
        // Changes happen only on the non-remote side; remote worlds leave the block untouched.
        if (world.isRemote) {
            return;
        }
        if (assertionsDisabled) {
            throw null;
        }
        // Light is sampled at the position above this block, not at the block itself.
        int light = world.getLightFromNeighbors(pos.up());
        if (assertionsDisabled) {
            throw null;
        }
        // Decay needs both low light and an opaque enough block above. With light 3 and opacity 3
        // the block becomes Stone. With light 3 and opacity 2 it falls through and, since 3 < 9,
        // returns without spreading.
        if (light < 4) {
            if (assertionsDisabled) {
                throw null;
            }
            final int opacity = world.getBlockState(pos.up()).getType().getLightOpacity();
            if (assertionsDisabled) {
                throw null;
            }
            if (opacity > 2) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Reverts to Stone in its Mode.DEFAULT state, the same state the spread loop looks
                // for, and ends this tick.
                world.setBlockState(pos, Blocks.Stone.getDefaultState().withValue(DataWatcher.ENABLED, DataWatcher.Mode.DEFAULT));
                return;
            }
        }
        // Read again for the spread check. Spreading needs at least 9, so light from 4 to 8
        // neither decays nor spreads.
        light = world.getLightFromNeighbors(pos.up());
        if (assertionsDisabled) {
            throw null;
        }
        if (light < 9) {
            return;
        }
        // Try to spread onto nearby blocks
        for (int n = 0; n < 4; ++n) {
            // Each attempt picks x and z offsets in -1..1 and a y offset in -3..1, so targets
            // reach three blocks below and one above. The four attempts are independent and may
            // hit the same target.
            final Vector32 targetPos = pos.offset(random.nextInt(3) - 1, random.nextInt(5) - 3, random.nextInt(3) - 1);
            final BindingState targetState = world.getBlockState(targetPos);
            final Block blockAbove = world.getBlockState(targetPos.up()).getType();
            if (targetState.getType() == Blocks.Stone) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Only Stone whose ENABLED value is Mode.DEFAULT is converted; other Stone states
                // are skipped.
                if (targetState.getValue(DataWatcher.ENABLED) == DataWatcher.Mode.DEFAULT) {
                    final int targetLight = world.getLightFromNeighbors(targetPos.up());
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // The target takes this block's default state only under the thresholds this
                    // block needs to survive: light at least 4 above it and opacity at most 2 in
                    // the block above.
                    if (targetLight >= 4) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        final int opacity = blockAbove.getLightOpacity();
                        if (assertionsDisabled) {
                            throw null;
                        }
                        if (opacity <= 2) {
                            world.setBlockState(targetPos, this.getDefaultState());
                            if (assertionsDisabled) {
                                throw null;
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void animateTick(final World world_1, final Vector32 blockPos_1, final BindingState blockState_1, final Random random_1) {
        final long startKey = cipherKey ^ 0xDB9DF6E49AB25D79L ^ 0xDB9DE8B731D0ED60L;
        super.animateTick(world_1, blockPos_1, blockState_1, random_1);
        // About one call in ten spawns a particle; the rest return right after the superclass
        // behaviour.
        if (random_1.nextInt(10) != 0) {
            return;
        }
        // The particle appears just above the top face (y + 1.1), at a random x and z within the
        // block's column, with zero velocity.
        world_1.spawnParticle(ParticleType.PARTICLE, blockPos_1.getX() + random_1.nextFloat(), blockPos_1.getY() + 1.1f, blockPos_1.getZ() + random_1.nextFloat(), 0.0, 0.0, 0.0, new int[0]);
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public int getMetaFromState(final BindingState blockState) {
        // ENABLED is not stored in metadata; updateShape recomputes it from the neighbour above.
        return 0;
    }

    /**
     * Starts with ENABLED false and random ticking on, which randomTick needs in order to decay or
     * spread.
     */
    protected CropBlock4() {
        super(BlockState2.STATE_15, BlockType.KIND_25);
        this.setDefaultState(this.blockState.getDefaultState().withValue(CropBlock4.ENABLED, Boolean.valueOf(false)));
        this.setTickRandomly(true);
        this.setCreativeTab(Kind.ALPHA);
    }

    @Override
    protected BlockStateContainer createBlockState() {
        // Registers ENABLED as the only property of this block's states.
        return new BlockStateContainer(this, new Property2[] { CropBlock4.ENABLED });
    }

    // Decodes the variable-length byte encoding produced for the decrypted strings
    private static String decodeString(final byte[] bytes) {
        int index = 0;
        final int end = bytes.length;
        final char[] chars = new char[end];
        for (int start = 0; start < end; ++start) {
            final int code = bytes[start] & 0xFF;
            // Bytes below 0xC0 become a char of the same value. Bytes 0xC0 to 0xDF start a
            // two-byte sequence, so C3 A9 gives (3 << 6) | 0x29 = 233. Higher lead bytes take two
            // trailing bytes only when at least two remain; otherwise they are dropped.
            if (code < 0xC0) {
                chars[index++] = (char)code;
            }
            else if (code < 0xE0) {
                chars[index++] = (char)((char)(code & 0x1F) << 6 | (char)(bytes[++start] & 0x3F));
            }
            else if (start < end - 2) {
                chars[index++] = (char)((char)(code & 0xF) << 12 | (char)(bytes[++start] & 0x3F) << 6 | (char)(bytes[++start] & 0x3F));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // index can end below the array length, because each multi-byte sequence yields one char.
        return new String(chars, 0, index);
    }
    
    @Override
    public BindingState updateShape(final BindingState state, final BlockAccess blockAccess_1, final Vector32 blockPos_1) {
        final long startKey = cipherKey ^ 0x4BA9090CCD8CCB68L ^ 0x4BA93B839C227A58L;
        final Block red = blockAccess_1.getBlockState(blockPos_1.up()).getType();
        final boolean b;
        // ENABLED is true only when the block above is SUPPORT_A or SUPPORT_B, and it is
        // recomputed on every call.
        if (red == Blocks.SUPPORT_A || red == Blocks.SUPPORT_B) {
            b = true;
        }
        else {
            if (assertionsDisabled) {
                throw null;
            }
            b = false;
        }
        return state.withValue(CropBlock4.ENABLED, Boolean.valueOf(b));
    }
    
    @Override
    public ItemStack getDrop(final BindingState state, final Random random1, final int number) {
        // Delegates to Stone with its Mode.DEFAULT state, so drops match that Stone state rather
        // than this block.
        return Blocks.Stone.getDrop(Blocks.Stone.getDefaultState().withValue(DataWatcher.ENABLED, DataWatcher.Mode.DEFAULT), random1, number);
    }

    /**
     * Throws any Throwable unchanged, checked or not. The RuntimeException return type lets
     * callers write throw rethrow(...), so the compiler treats the path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    static {
        try {
            final long key = cipherKey ^ 0x1C534953C5BA7892L ^ 0x1C530C6CEC2F133DL;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // The 64-bit key is split big-endian: byte i holds bits 63-8i down to 56-8i, so
            // 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Decrypts in DES CBC mode with PKCS5 padding and an eight-byte IV of zeros.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw null;
            }
            // The decrypted bytes pass through decodeString and are interned before they name the
            // property.
            ENABLED = BooleanProperty.of(decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
        }
        catch (Throwable thrown) {
            // Any failure propagates unwrapped from here, so class initialisation fails and
            // ENABLED is never assigned.
            throw rethrow(thrown);
        }
    }
}

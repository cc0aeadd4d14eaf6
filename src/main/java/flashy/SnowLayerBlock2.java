/*
 * Defines a support-dependent layer block with a LAYERS property from 0 to 3, stored directly as
 * metadata. Random ticks may add one layer and then pass the possibly updated state to the
 * superclass. The block is supported only by SUPPORT_C directly below it. Items come only from
 * onLanded, which spawns snow items itself, while quantityDropped returns 0 and getDrop returns
 * null. LAYERS is built in the static initializer from a string decrypted with a key derived from
 * cipherKey, declared above it.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SnowLayerBlock2 extends BlockSupportDependent
{
    /**
     * Computed once at class load by KeyDeriver from constant operands and this class; the static
     * initializer XORs it to get its DES key.
     */
    private static final long cipherKey = KeyDeriver.combine(0x804137A30F9D65C3L ^ 0x735F4A90206C115EL, 0x44A1CB77CFB53F86L ^ 0x859F2BF69CA24CC0L, MethodHandles.lookup().lookupClass()).findNext(0x2B1A7FBFA768EB75L ^ 0x2B1A1D2F1DD80D4CL);
    public static final IntegerProperty LAYERS;
    // When set, the guarded paths throw a NullPointerException
    public static boolean assertionsDisabled;
    
    @Override
    public int getMetaFromState(final BindingState state) {
        // Metadata is the layer count itself, 0 to 3; getStateFromMeta is the inverse.
        return (Integer)state.getValue(SnowLayerBlock2.LAYERS);
    }
    
    @Override
    public void randomTick(final World world, final Vector32 pos, BindingState state, final Random random) {
        final long startKey = cipherKey ^ 0xF25DA725F7A5EA2L ^ 0xF2595402AA77130L;
        final int n = (Integer)state.getValue(SnowLayerBlock2.LAYERS);
        // Below 3 layers there is a one-in-ten chance to add a layer, so 1 becomes 2; at 3 nothing
        // grows.
        if (n < 3 && random.nextInt(10) == 0) {
            if (assertionsDisabled) {
                throw null;
            }
            state = state.withValue(SnowLayerBlock2.LAYERS, Integer.valueOf(n + 1));
            // Written with flag 2, and the updated state is the one the superclass receives below.
            world.setBlockStateWithFlags(pos, state, 2);
        }
        super.randomTick(world, pos, state, random);
    }
        
    @Override
    public void onLanded(final World world, final Vector32 pos, final BindingState state, final float chance, final int fortune) {
        final long startKey = cipherKey ^ 0xD318552A528D42D1L ^ 0xD31813337F78F5AFL;
        final boolean alternateFlow = Flags.isAlternateFlow();
        int count;
        int dropped;
        // In this flow exactly one item is spawned. dropped starts at the layer count and is
        // incremented after the first spawn, so it is at least 1 while count is 0 or 1, and the
        // loop below never runs.
        if (alternateFlow) {
            count = world.isRemote ? 1 : 0;
            dropped = (Integer)state.getValue(SnowLayerBlock2.LAYERS);
            // In the alternate flow one item is dropped before the count is checked
            spawnAsEntity(world, pos, new ItemStack2(Items.SNOW_ITEM));
            ++dropped;
            if (assertionsDisabled) {
                throw null;
            }
        }
        else {
            // The normal flow spawns nothing on the remote side.
            if (world.isRemote) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            count = 1;
            // Fewer than 3 layers drop one item. Three layers drop 2 to 4, plus 0 to fortune more:
            // with nextInt(3) = 1, fortune 2 and nextInt(3) = 2, that is 2 + 1 + 2 = 5.
            if ((Integer)state.getValue(SnowLayerBlock2.LAYERS) >= 3) {
                if (assertionsDisabled) {
                    throw null;
                }
                count = 2 + world.random.nextInt(3);
                if (fortune > 0) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    count += world.random.nextInt(fortune + 1);
                }
            }
            dropped = 0;
        }
        // Spawns count minus dropped separate snow items, one per call.
        while (dropped < count) {
            spawnAsEntity(world, pos, new ItemStack2(Items.SNOW_ITEM));
            ++dropped;
            if (assertionsDisabled) {
                throw null;
            }
        }
    }
    
    @Override
    protected boolean isSupportBlock(final Block block_1) {
        final long startKey = cipherKey ^ 0x9389166142649060L ^ 0x93893279C210C351L;
        // Only SUPPORT_C counts as support.
        if (block_1 == Blocks.SUPPORT_C) {
            return true;
        }
        return false;
    }
    
    protected SnowLayerBlock2() {
        super(BlockState2.STATE_20, BlockType.KIND_8);
        // Starts at 0 layers with random ticking on, which growth in randomTick depends on.
        this.setDefaultState(this.blockState.getDefaultState().withValue(SnowLayerBlock2.LAYERS, Integer.valueOf(0)));
        this.setTickRandomly(true);
        final float float3 = 0.5f;
        // A half-width of 0.5 makes the bounds span the full block in x and z but only a quarter
        // of its height.
        this.setBlockBounds(0.5f - float3, 0.0f, 0.5f - float3, 0.5f + float3, 0.25f, 0.5f + float3);
        this.setCreativeTab((Kind)null);
    }
    
    @Override
    public ItemStack getItemDropped(final World world, final Vector32 pos) {
        return Items.SNOW_ITEM;
    }
    
    @Override
    public int quantityDropped(final Random random) {
        // Returning zero here, with getDrop returning null, leaves onLanded as the only place in
        // this class that spawns items.
        return 0;
    }
    
    @Override
    public boolean checkSupport(final World world, final Vector32 blockPos_1, final BindingState blockState_1) {
        // Support is judged only by the block directly below; the state argument is ignored.
        return this.isSupportBlock(world.getBlockState(blockPos_1.down()).getType());
    }
    
    @Override
    public BindingState getStateFromMeta(final int int1) {
        // Uses the meta value as the layer count with no check here; LAYERS itself is declared for
        // 0 to 3.
        return this.getDefaultState().withValue(SnowLayerBlock2.LAYERS, Integer.valueOf(int1));
    }
    
    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property2[] { SnowLayerBlock2.LAYERS });
    }
    
    @Override
    public ItemStack getDrop(final BindingState state, final Random random1, final int number) {
        return null;
    }
    
    // Decodes the variable-length byte encoding produced for the decrypted strings
    private static String decodeString(final byte[] bytes) {
        int index = 0;
        final int end = bytes.length;
        final char[] chars = new char[end];
        for (int start = 0; start < end; ++start) {
            final int code = bytes[start] & 0xFF;
            // Lead bytes below 0xC0 map one to one; 0xC0 to 0xDF take one trailing byte; higher
            // ones take two, and are dropped when fewer than two remain.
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
        return new String(chars, 0, index);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // Throws any Throwable unchanged; the return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
    
    static {
        try {
            final long key = cipherKey ^ 0x949A3E08C4267150L ^ 0x949A32C91A588642L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Big-endian split: 0x0102030405060708 gives key bytes 01 through 08.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw null;
            }
            // LAYERS spans 0 to 3, matching the growth cap in randomTick and the threshold of 3 in
            // onLanded.
            LAYERS = IntegerProperty.of(decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern(), 0, 3);
        }
        catch (Throwable thrown) {
            // Failures propagate unwrapped, so class initialisation fails and LAYERS stays
            // unassigned.
            throw rethrow(thrown);
        }
    }
}

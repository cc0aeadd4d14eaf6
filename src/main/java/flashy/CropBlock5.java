/*
 * Defines a leaf-like block whose variant property holds WoodType values, mapped to block metadata
 * so that the low two bits pick the variant as its meta minus 4, bit 4 marks it non-decayable and
 * bit 8 marks it persistent. getStateForMeta and getMetaFromState are inverses over these bits,
 * and the item, drop and light methods reuse the same meta-minus-4 offset. The static initializer
 * decrypts the variant property's name with DES, decodes it with unpackChars and builds VARIANT
 * with a filter on WoodType. Random ticks drop an apple from the FRUITING variant only, and
 * harvesting with shears drops the block itself.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CropBlock5 extends LeafBlock
{

    private static final long KEY = KeyTable.forClass(0x51defd3ba358f6aeL ^ 0x9a45edfe680c5224L,
            0x85512706d664aea6L ^ 0xa74286ef28382a99L, MethodHandles.lookup().lookupClass())
            .get(0x68100ffbe1ef1721L ^ 0x6810c2a421855161L);
    public static boolean assertionsDisabled;
	/**
	 * Shared by every state conversion below; assigned once in the static initializer, so any
	 * failure there leaves the class unusable.
	 */
	public static final EnumLookup VARIANT;
    static 
    {
        try
        {
            final long seedKey = KEY ^ (0x597e4cdb6248da6fL ^ 0x597e2530fa209af0L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key taken from the key's bytes, most significant first
            final byte[] keyBytes = new byte[DESKeySpec.DES_KEY_LEN];
            keyBytes[0] = (byte)(seedKey >>> 56);
            for (int k = 1; k < 8; ++k) {
                // Shifting left by 8k then unsigned right by 56 isolates the k-th byte from the
                // top, so k = 1 takes bits 55 to 48.
                keyBytes[k] = (byte)(seedKey << k * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw null;
            }
            // property name, decrypted at class load
            final String name = unpackChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            // The anonymous predicate is the filter that decides which WoodType values VARIANT
            // offers.
            VARIANT = EnumLookup.ofFiltered(name, WoodType.class, new Predicate<WoodType>() {
                private final long classKey = KeyTable.forClass(0xf7a460a3cb44b043L ^ 0x557d65878a9dce5L,
                        0x81bcd400fea40325L ^ 0xe4469144d7d6f41aL, MethodHandles.lookup().lookupClass())
                        .get(0x376649dd4d606ec2L ^ 0x3766dca655541f8bL);
                private boolean assertionsOff;
                
                @Override
				public boolean apply (WoodType variant) { return isMature(variant);
                }
                
                // accepts variants with a metadata of 4 or more
				public boolean isMature (WoodType variant) {
                    final long seedKey = this.classKey ^ (0xd144d768ac044d92L ^ 0xd144ff72af4e77f5L);
                    // Read once per call; when set, acceptance depends only on whether the meta is
                    // odd, and the range check below is skipped.
                    final boolean euk = Flags.isSet();
                    try {
						int meta = variant.getMeta();
                    	if(euk)
                    		return (meta & 1) != 0;
                    	
                        // With the flag clear, metas 0 to 3 are rejected and every meta of 4 or
                        // more reaches the final true.
                        if (meta < 4) {
                            meta = 0;
                            return (meta & 1) != 0;
                        }
					} catch (FlashyException TRACK) {
					    throw unwrap(TRACK);
					}
                    if (assertionsOff) {
                        throw null;
                    }
                    return (1 & 1) != 0;
                }
                
                private FlashyException unwrap(final FlashyException TRACK) {
                    return TRACK;
                }
            });
        }
        catch (Throwable throwable) {
            // rethrow lets a checked exception from the cipher setup leave the static initializer
            // unwrapped, so class initialization fails with the original cause.
            throw rethrow(throwable);
        }
    }
    
    @Override
    protected ItemStack2 createItemStack(final BindingState state) {
        // Item damage is the variant meta minus 4, giving 0 to 3 for the variants createTileState
        // produces.
        return new ItemStack2(ItemStack.fromBlock(this), 1, ((WoodType) state.getValue(CropBlock5.VARIANT)).getMeta() - 4);
    }
    
    @Override
    public WoodType createTileState(final int BlockUtil) {
        // Only the low two bits are used, so any input maps to variants with meta 4 to 7; for
        // example 13 gives byMeta(1 + 4) = byMeta(5).
        return WoodType.byMeta((BlockUtil & 0x3) + 4);
    }
    
    @Override
    protected void scheduleTick(final World world, final Vector32 brightnessCoord, final BindingState state, final int BlockUtil) {
        final long seedKey = KEY ^ (0xfe5e14ab4de9c865L ^ 0xfe5e448a820decfcL);
    	try
        {
            if (state.getValue(CropBlock5.VARIANT) != WoodType.FRUITING) {
                return;
            }
            
			// Gives a 1 in BlockUtil chance; Random.nextInt throws IllegalArgumentException if
			// BlockUtil is zero or negative.
			if (world.random.nextInt(BlockUtil) != 0) {
                return;
            }
            
            if (assertionsDisabled) {
                throw null;
            }
			this.dropStack(world, brightnessCoord, new ItemStack2(Items.APPLE, 1, 0));
        }
        catch (FlashyException e) {
            throw unwrap(e);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }
    
    /**
     * The unchecked cast to T is erased at runtime, so the throwable is thrown as-is without being
     * declared; the RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
        throw (T)throwable;
    }

	private static FlashyException unwrap(FlashyException TRACK) {
		return TRACK;
	}
    
    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property2[] { CropBlock5.VARIANT, CropBlock5.persistent, CropBlock5.decayable });
    }
    
    @Override
    public int getMetaFromState(final BindingState state) {
        final long seedKey = KEY ^ (0xb6bc3991e336ebfcL ^ 0xb6bc4f2a44532869L);
        // Worked example: variant meta 5, not decayable and persistent gives 1, then 1 | 4 = 5,
        // then 5 | 8 = 13, matching what getStateForMeta(13) decodes.
        int meta = 0 | ((WoodType) state.getValue(CropBlock5.VARIANT)).getMeta() - 4;
        if (!(Boolean) state.getValue(CropBlock5.decayable)) {
            meta |= 4;
        }
        if ((Boolean) state.getValue(CropBlock5.persistent)) {
            meta |= 8;
        }
		return meta;
    }
    
    @Override
    public int getLightOpacity(final World world, final Vector32 brightnessCoord) {
        final BindingState state = world.getBlockState(brightnessCoord);
        // Returns the variant bits of the stored metadata, so opacity ranges from 0 to 3 across
        // the variants.
        return state.getType().getMetaFromState(state) & 3;
    }
    
    @Override
    public BindingState getStateForMeta(final int BlockUtil) {
        final long seedKey = KEY ^ (0x33f52f0b42054eebL ^ 0x33f549e817b8f888L);
        BindingState state;
        try {
            state = this.getDefaultState().withValue(VARIANT, this.createTileState(BlockUtil));
            if ((BlockUtil & 0x4) == 0 && assertionsDisabled) {
                throw null;
            }
            // Bit 4 clear means decayable, the reverse sense of the persistent bit that follows.
            state = state.withValue(decayable, (BlockUtil & 0x4) == 0);
            if ((BlockUtil & 0x8) > 0 && assertionsDisabled) {
                throw null;
            }
        }
        catch (FlashyException e) {
            throw unwrap(e);
        }
    	return state.withValue(persistent, (BlockUtil & 0x8) > 0);
    }
    
    public CropBlock5() {
        // The default state starts as ACACIA, both persistent and decayable, before any metadata
        // is applied.
        this.setDefaultState(this.blockState.getDefaultState().withValue(CropBlock5.VARIANT, WoodType.ACACIA).withValue(CropBlock5.persistent, true).withValue(CropBlock5.decayable, true));
    }
    
    @Override
    public void harvestBlock(final World world,
                             final Player2 player,
                             final Vector32 brightnessCoord,
                             final BindingState state,
                             final TileEntity TE) {
        final long seedKey = KEY ^ (0x7e51f18cbb7334cbL ^ 0x7e51a1ee014d6e60L);
        // When set, the null check on the held item is skipped and a shears harvest also falls
        // through to the parent's harvestBlock after its own drop.
        final boolean flag = Flags.isSet();
    	
        try
        {
            harvest:
            {
                // Drops happen only on the server; the client side goes straight to the parent
                // implementation.
                if (world.clientSide) {
                    break harvest;
                }
                ItemStack2 bn = player.getHeldItem();
                if (!flag) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    if (bn == null) {
                        break harvest;
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    bn = player.getHeldItem();
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                
                // harvested with the tool: the leaves drop themselves
				if (bn.getItem() != Items.SHEARS) {
                    break harvest;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                // Records the action under this block's numeric id, so Block.idOf(this) must be a
                // valid index into Action3.BY_BLOCK.
                player.recordAction(Action3.BY_BLOCK[Block.idOf(this)]);
                this.dropStack(world, brightnessCoord, new ItemStack2(ItemStack.fromBlock(this), 1, ((WoodType) state.getValue(CropBlock5.VARIANT)).getMeta() - 4));
                if (!flag) {
                    // Returning here skips the parent's harvestBlock, so the shears drop replaces
                    // the normal drops instead of adding to them.
                    return;
                }
            }
        }
        catch (FlashyException qz) {
            throw unwrap(qz);
        }
            
        super.harvestBlock(world, player, brightnessCoord, state, TE);
        if (assertionsDisabled) {
            throw null;
        }
    }
    
    @Override
    public int getAge(final BindingState state) {
        // Unlike the item and metadata methods, the raw meta is returned without subtracting 4.
        return ((WoodType) state.getValue(CropBlock5.VARIANT)).getMeta();
    }
    
    // decodes one-, two- and three-byte sequences into chars
    private static String unpackChars(final byte[] bytes) {
        int i = 0;
        final int length = bytes.length;
        final char[] result = new char[length];
        for (int k = 0; k < length; ++k) {
            final int d = 0xFF & bytes[k];
            // Bytes below 192 are copied as single chars, including the 128 to 191 range, so stray
            // continuation bytes pass through unchanged.
            if (d < 192) {
                result[i++] = (char)d;
            }
            else if (d < 224) {
                // Two-byte form: C3 A9 gives (3 << 6) | 0x29 = 0xE9.
                result[i++] = (char)(((d & 0x1F) << 6) | (bytes[++k] & 0x3F));
            }
            else if (k < length - 2) {
                result[i++] = (char)(((d & 0xF) << 12) | (bytes[++k] & 0x3F) << 6 | (bytes[++k] & 0x3F));
            }
            if (assertionsDisabled) {
                throw null;
            }
		}
        // Multi-byte sequences produce fewer chars than bytes, so only the first i slots of the
        // array are used.
        return new String(result, 0, i);
    }
    
    @Override
    public void addSubBlocks(final ItemStack item, final Kind kind, final List list) {
        // Only damage values 0 and 1 are listed, although metadata supports four variant indices.
        list.add(new ItemStack2(item, 1, 0));
        list.add(new ItemStack2(item, 1, 1));
    }
}

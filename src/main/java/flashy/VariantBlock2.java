/*
 * A leaf-like block with four wood variants whose state packs into four bits: the low two bits
 * hold the variant meta, bit 2 marks the block as not decayable and bit 3 marks it as persistent.
 * stateFromPackedFlags and getPackedFlags are inverses over that layout, and the creative list,
 * dropped items and harvest path all reuse the variant's meta as the stack's damage value. The
 * VARIANT property is built once in the static initializer from a name decrypted with a key
 * derived from cipherSeed; static initializers run in textual order, so cipherSeed is already set
 * by then. Behaviour differs by variant: FOURTH gets a decay range of 40, FIRST may drop a bonus
 * item on scheduled ticks, and SECOND and THIRD take their values from ColorTable.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import com.google.common.base.Predicate;

public class VariantBlock2 extends LeafBlock
{
    /**
     * Derived once at class load from CachedNode using this class's lookup; the static initializer
     * XORs it with a constant to obtain the 64-bit DES key material.
     */
    private static final long cipherSeed = CachedNode.combine(0x8afd562359504741L ^ 0x37f6874694deca8cL,
            0x50b39bf95c400db8L ^ 0x82b8bbe62bb1ab32L, MethodHandles.lookup().lookupClass())
            .findNext(0x8028b16624fea156L ^ 0x802844d2881f96dcL);
    /**
     * Assigned only in the static initializer; its allowed values are the WoodType constants
     * accepted by the predicate defined there.
     */
    public static final EnumLookup VARIANT;
    public static boolean assertionsDisabled;

    @Override
    public void addSubItems(ItemStack paramItemStack, Kind paramCreativeTabs, List paramList)
    {
        // One stack per variant, in FIRST to FOURTH order, each carrying that variant's meta as
        // its damage value.
        paramList.add(new ItemStack2(paramItemStack, 1, WoodType.FIRST.getMeta()));
        paramList.add(new ItemStack2(paramItemStack, 1, WoodType.SECOND.getMeta()));
        paramList.add(new ItemStack2(paramItemStack, 1, WoodType.THIRD.getMeta()));
        paramList.add(new ItemStack2(paramItemStack, 1, WoodType.FOURTH.getMeta()));
    }

    @Override
    protected BlockStateContainer createBlockStateContainer()
    {
        // The container must list every property read or written by withValue in this class, or
        // those calls would fail on an unknown property.
        return new BlockStateContainer(this, new Property2[] { VARIANT, persistent, decayable });
    }

    @Override
    public int getStateIndex(BindingState paramIBlockState)
    {
        return ((WoodType) paramIBlockState.getValue(VARIANT)).getMeta();
    }

    @Override
    protected int getDecayRange(BindingState paramIBlockState)
    {
        // Only FOURTH overrides the range; every other variant keeps the inherited decay range.
        if (paramIBlockState.getValue(VARIANT) == WoodType.FOURTH) {
            int range = 40;
            if (assertionsDisabled) {
                throw null;
            }
            return range;
        }
        return super.getDecayRange(paramIBlockState);
    }

    @Override
    public WoodType createTileState(int paramInt)
    {
        // Only the low two bits select the variant, so the decay and persistence bits are ignored
        // here; for example 0x0E gives byMeta(2). The modulo cannot change a value already masked
        // to 0..3.
        return WoodType.byMeta((paramInt & 0x03) % 4);
    }

    @Override
    public BindingState stateFromPackedFlags(int paramInt)
    {
        // Decodes the packed layout; for example 0x0A gives variant byMeta(2), decayable true
        // because bit 2 is clear, and persistent true because bit 3 is set.
        BindingState localIBlockState = defaultState().withValue(VARIANT, createTileState(paramInt));
        boolean enabledValue;
        if ((paramInt & 0x04) == 0)
        {
            enabledValue = true;
            if (assertionsDisabled) {
                throw null;
            }
        }
        else
        {
            enabledValue = false;
        }
        localIBlockState = localIBlockState.withValue(decayable, Boolean.valueOf(enabledValue));
        boolean triggeredValue;
        if ((paramInt & 0x08) > 0)
        {
            triggeredValue = true;
            if (assertionsDisabled) {
                throw null;
            }
        }
        else
        {
            triggeredValue = false;
        }
        return localIBlockState.withValue(persistent, Boolean.valueOf(triggeredValue));
    }

    @Override
    public int getPackedFlags(BindingState paramIBlockState)
    {
        // Inverse of stateFromPackedFlags: the meta fills the low bits, then the two flags are
        // ORed in. The default state packs to the FIRST meta plus 0x08, because it is persistent
        // and decayable.
        int i = 0x00 | ((WoodType) paramIBlockState.getValue(VARIANT)).getMeta();
        try
        {
            // Bit 2 is stored inverted: it is set when decayable is false, matching the check in
            // stateFromPackedFlags.
            if (!((Boolean) paramIBlockState.getValue(decayable)).booleanValue()) {
                i |= 0x04;
            }
        }
        catch (FlashyException ex)
        {
            throw unwrapError(ex);
        }
        if (((Boolean) paramIBlockState.getValue(persistent)).booleanValue()) {
            i |= 0x08;
        }
        return i;
    }

    @Override
    protected ItemStack2 makeItemStack(BindingState paramIBlockState)
    {
        // Same stack shape as the creative list, so a dropped block keeps its variant.
        return new ItemStack2(ItemStack.fromBlock(this), 1, ((WoodType) paramIBlockState.getValue(VARIANT)).getMeta());
    }

    @Override
    protected void scheduleTick(World paramWorld, Vector32 paramBlockPos, BindingState paramIBlockState, int paramInt)
    {
        try
        {
            // Only FIRST can produce the bonus drop; other variants return without touching the
            // random source.
            if (paramIBlockState.getValue(VARIANT) != WoodType.FIRST)
            {
                return;
            }
            // Gives a one-in-paramInt chance per call; for paramInt 20, only a roll of 0 out of
            // 0..19 leads to the drop.
            if (paramWorld.random.nextInt(paramInt) != 0) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            dropItem(paramWorld, paramBlockPos, new ItemStack2(Items.bonusDrop, 1, 0));
        }
        catch (FlashyException ex)
        {
            throw unwrapError(ex);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public int getExpDrop(BindingState paramIBlockState)
    {
        WoodType localVariant;
        try
        {
            // A state belonging to another block is passed straight to the parent rather than
            // being read for VARIANT.
            if (paramIBlockState.getType() != this)
            {
                return super.getExpDrop(paramIBlockState);
            }
            localVariant = (WoodType) paramIBlockState.getValue(VARIANT);
            // SECOND and THIRD return ColorTable values; FIRST and FOURTH fall through to the
            // parent.
            if (localVariant == WoodType.SECOND) {
                int color = ColorTable.secondVariantColor();
                if (assertionsDisabled) {
                    throw null;
                }
                return color;
            }
        }
        catch (FlashyException ex)
        {
            throw unwrapError(ex);
        }
        try
        {
            if (localVariant == WoodType.THIRD) {
                int color = ColorTable.thirdVariantColor();
                if (assertionsDisabled) {
                    throw null;
                }
                return color;
            }
        }
        catch (FlashyException ex)
        {
            throw unwrapError(ex);
        }
        return super.getExpDrop(paramIBlockState);
    }

    @Override
    public int getLightValue(BlockAccess paramIBlockAccess, Vector32 paramBlockPos, int paramInt)
    {
        // Reads the state at the given position instead of taking it as a parameter, so the
        // position must hold this block for the variant branches to apply.
        BindingState localIBlockState = paramIBlockAccess.getState(paramBlockPos);
        if (localIBlockState.getType() == this)
        {
            WoodType localVariant = (WoodType) localIBlockState.getValue(VARIANT);
            try
            {
                if (localVariant == WoodType.SECOND) {
                    return ColorTable.secondVariantColor();
                }
            }
            catch (FlashyException ex)
            {
                throw unwrapError(ex);
            }
            try
            {
                if (localVariant == WoodType.THIRD) {
                    return ColorTable.thirdVariantColor();
                }
            }
            catch (FlashyException ex)
            {
                throw unwrapError(ex);
            }
        }
        return super.getLightValue(paramIBlockAccess, paramBlockPos, paramInt);
    }

    public VariantBlock2()
    {
        // New blocks start as FIRST, persistent and decayable; this state is what
        // stateFromPackedFlags builds upon through defaultState.
        setDefaultState(stateContainer.getDefaultState().withValue(VARIANT, WoodType.FIRST).withValue(persistent, Boolean.valueOf(true)).withValue(decayable, Boolean.valueOf(true)));
    }

    @Override
    public void tickBlock(World paramWorld, Player2 paramEntityPlayer, Vector32 paramBlockPos, BindingState paramIBlockState, TileEntity paramTileEntity)
    {
        // Read once so that the null check on the held item and the early return after the drop
        // both follow the same setting.
        boolean bool = Flags.isEnabled();
        try
        {
            // Breaking out of this labelled block skips the custom harvest and continues to the
            // parent's handling.
            harvest:
            if (!paramWorld.remote)
            {
                ItemStack2 heldItem = paramEntityPlayer.getHeldItem();
                if (bool)
                {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // With the flag on, an empty hand falls through to the parent's handling.
                    if (heldItem == null) {
                        break harvest;
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    heldItem = paramEntityPlayer.getHeldItem();
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // Only the harvest tool triggers the custom drop; any other item goes to the
                // parent.
                if (heldItem.getItem() != Items.harvestTool) {
                    break harvest;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                // Records the per-block statistic indexed by this block's id before dropping the
                // variant's stack.
                paramEntityPlayer.recordStat(Action3.blockEntries[Block.idOf(this)]);
                dropItem(paramWorld, paramBlockPos, new ItemStack2(ItemStack.fromBlock(this), 1, ((WoodType) paramIBlockState.getValue(VARIANT)).getMeta()));
                // With the flag on, the parent is skipped after the custom drop; with it off, the
                // parent also runs after the drop.
                if (bool) {
                    return;
                }
            }
            super.tickBlock(paramWorld, paramEntityPlayer, paramBlockPos, paramIBlockState, paramTileEntity);
        }
        catch (FlashyException ex)
        {
            throw unwrapError(ex);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Returns the exception unchanged; callers throw its result, so each catch rethrows the same
     * FlashyException.
     */
    private static FlashyException unwrapError(FlashyException paramException)
    {
        return paramException;
    }

    /**
     * Decodes bytes in a modified UTF-8 style: a byte below 192 becomes one char, 192 to 223
     * starts a two-byte sequence, and higher bytes start a three-byte sequence only when at least
     * two bytes follow, otherwise that byte is dropped.
     */
    private static String bytesToString(byte[] paramArrayOfByte)
    {
        int i2 = 0;
        int i3 = paramArrayOfByte.length;
        char[] arrayOfChar = new char[i3];
        for (int i = 0; i < i3; i++)
        {
            int n = 0xFF & paramArrayOfByte[i];
            if (n < 192)
            {
                // Bytes from 128 to 191 are not rejected as stray continuation bytes; they are
                // copied as the char with that code.
                arrayOfChar[(i2++)] = ((char) n);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (n < 224)
            {
                // Five bits from the lead byte and six from the next; for example 0xC3 0xA9 gives
                // (0x03 << 6) | 0x29 = 0xE9.
                char c1 = (char) ((n & 0x1F) << 6);
                i++;
                char c2 = (char) (c1 | paramArrayOfByte[i] & 0x3F);
                arrayOfChar[(i2++)] = c2;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < i3 - 2)
            {
                // Four bits from the lead byte and six from each of the next two bytes form one
                // 16-bit char.
                char c3 = (char) ((n & 0xF) << 12);
                i++;
                char c4 = (char) (c3 | (paramArrayOfByte[i] & 0x3F) << 6);
                i++;
                char c5 = (char) (c4 | paramArrayOfByte[i] & 0x3F);
                arrayOfChar[(i2++)] = c5;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Only the i2 chars written are kept, since multi-byte sequences fill fewer chars than the
        // input length.
        return new String(arrayOfChar, 0, i2);
    }


    static
    {
        try
        {
            // The XOR with cipherSeed yields the 64-bit value that is split into the eight DES key
            // bytes.
            long l = cipherSeed ^ (0x6c25ec63b83bcdddL ^ 0x6c25efc3877950c2L);
            Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance("DES");
            // key bytes taken from the seed, high byte first
            byte[] arrayOfByte = new byte[8];
            arrayOfByte[0] = ((byte) (int) (l >>> 56));
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 moves byte i to the top, and the unsigned shift by 56
                // isolates it; for i equal to 1, bits 48 to 55 of l become arrayOfByte[1].
                arrayOfByte[i] = ((byte) (int) (l << i * 8 >>> 56));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // CBC with PKCS5 padding must match how the stored bytes were produced, or doFinal
            // fails with a padding error.
            localCipher.init(Cipher.DECRYPT_MODE, localSecretKeyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw null;
            }
            // ISO-8859-1 maps each char to one byte unchanged, so the literal's chars are passed
            // to the cipher as its raw bytes; the decrypted bytes are then decoded by
            // bytesToString.
            String pkg = bytesToString(localCipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            String name = pkg;
            if (assertionsDisabled) {
                throw null;
            }
            // The property takes the decrypted name and only the WoodType constants the predicate
            // accepts.
            VARIANT = EnumLookup.ofFiltered(name, WoodType.class, new Predicate<WoodType>()
            {
                private static boolean assertionsOff;
                private static final long seed = CachedNode.combine(0x8666d11e82a21014L ^ 0x1c2f03c159cd1a9fL,
                        0x77b5fe6f8145761eL ^ 0xb634fd7b238e673bL, MethodHandles.lookup().lookupClass())
                        .findNext(0xc96a2901f42319bbL ^ 0xc96a23cca5ea6e76L);

                @Override
                public boolean apply(WoodType thing)
                {
                    try {
                        return isFlagSet(thing);
                    } catch (FlashyException ex) {
                        throw unwrapError(ex);
                    }
                }

                // With the flag off, only odd metas pass, so meta 1 is accepted and meta 2 is not.
                // With it on, metas 0 to 3 all pass and a meta of 4 or more is reset to 0 and
                // rejected.
                public boolean isFlagSet(WoodType variant) {
                    boolean bool = Flags.isEnabled();
                    try {
                        int index = variant.getMeta();
                        if (!bool) {
                            return (index & 1) != 0;
                        }
                        if (index >= 4) {
                            index = 0;
                            return (index & 1) != 0;
                        }
                        if (assertionsOff) {
                            throw null;
                        }
                        return ((1) & 1) != 0;
                    }
                    catch (FlashyException ex) {
                        throw unwrapError(ex);
                    }
                }
            });
        }
        catch (Throwable localThrowable)
        {
            // Any failure, checked or not, leaves the initializer through rethrow; an exception
            // thrown from a static initializer that is not an Error reaches callers wrapped in
            // ExceptionInInitializerError.
            throw rethrow(localThrowable);
        }
    }

    @Override
    protected int getDecayRangePlaceholderGuard()
    {
        // Always reports zero for this block.
        return 0;
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without a throws clause at the
     * call site; the declared RuntimeException return type only lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T
    {
        throw (T) paramThrowable;
    }
}

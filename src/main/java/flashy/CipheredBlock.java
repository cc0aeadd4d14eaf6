/*
 * Defines a block with two properties: a wood-kind property (kindKey) built once at class load,
 * and the inherited VARIANT_KEY with four values. buildState unpacks an int into both properties,
 * and computeFlags packs them back into an int. getResult, getBucket, createInfo and addEntries
 * derive their outputs from the kind. getResult and computeFlags go through two ordinal tables,
 * phaseOrdinalMap and kindOrdinalMap, which are built on first use and cached in static fields.
 * Throwables from static init and most methods leave unchanged through rethrow.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CipheredBlock
extends VariantBlock {
    /**
     * Cache for kindOrdinalMap; it stays null until that method first runs.
     */
    private static int[] shapeOrdinals;
    /**
     * Assigned only in the static initializer, so any failure there leaves the class unusable.
     */
    public static final EnumLookup kindKey;
    /**
     * Per-class value from KeyDerivation; the static initializer and several methods XOR it with
     * constant pairs.
     */
    private static final long seed = KeyDerivation.forClass(0x16e158b6942166dL ^ 0x6efe9be0af6270a4L, 0xf6c6299e8f6b2965L ^ 0x9d2f6bf28b05749eL, MethodHandles.lookup().lookupClass()).derive(0xd05e87c378b70dL ^ 0xd0d158e3f729b9L);
    /**
     * Cache for phaseOrdinalMap; it stays null until that method first runs.
     */
    private static int[] phaseOrdinals;
    /**
     * Each step guarded by this flag throws a NullPointerException when it is true.
     */
    public static boolean assertionsOff;

    static {
        try {
            // The DES key bytes below are taken from this long, so the name decrypted next depends
            // on seed.
            long l = seed ^ 0x225c56f0f55268cL ^ 0x225db3edb9392a3L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int n = (int)((long)1339281926 ^ (long)1339281924);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] byArray = new byte[(int)((long)2096578108 ^ (long)2096578100)];
            // Index is a value XORed with itself, so zero; the first key byte comes from an
            // unsigned right shift of l.
            byArray[(int)((long)-1544933380 ^ (long)-1544933380)] = (byte)(l >>> (int)((long)1547764819 ^ (long)1547764843));
            int n2 = (int)((long)-930360309 ^ (long)-930360310);
            // the remaining key bytes, most significant first
            while (n2 < (int)((long)-886040338 ^ (long)-886040346)) {
                // Each later byte shifts l left by a multiple of n2 and then unsigned-right,
                // keeping one byte per position.
                byArray[n2] = (byte)(l << n2 * (int)((long)585031415 ^ (long)585031423) >>> (int)((long)1527205728 ^ (long)1527205720));
                ++n2;
                if (!assertionsOff) continue;
                throw null;
            }
            // The key must be exactly DES length or DESKeySpec throws, and that exception leaves
            // through rethrow.
            cipher.init(n, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[(int)((long)-134515244 ^ (long)-134515236)]));
            int n3 = (int)((long)1155707483 ^ (long)-1155707484);
            if (assertionsOff) throw null;
            // The decrypted bytes are turned into chars by decodeModifiedUtf and interned, and the
            // result names the property created below.
            String string = CipheredBlock.decodeModifiedUtf(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsOff) throw null;
            String string2 = string;
            if (assertionsOff) throw null;
            Predicate predicate = new CipheredPredicate();
            // The predicate decides which WoodType values the property accepts, so buildState must
            // only produce kinds it allows.
            kindKey = EnumLookup.ofFiltered(string2, WoodType.class, predicate);
        }
        catch (Throwable throwable) {
            throw CipheredBlock.rethrow(throwable);
        }
    }

    /**
     * Returns its argument unchanged; callers use it as `throw checkThrowable(e)`.
     */
    private static Throwable checkThrowable(Throwable throwable) {
        return throwable;
    }

    public CipheredBlock() {
        // A new block starts as FIFTH with NO_BITS; buildState and addEntries depend on these
        // properties being registered by getProperties.
        this.setDefaultState(this.blockState.getDefaultState().withValue(kindKey, WoodType.FIFTH).withValue(VARIANT_KEY, VariantKey.NO_BITS));
    }

    @Override
    public BlockType getResult(BindingState blockState) {
        try {
            long l = seed ^ 0x64747968cdda4560L ^ 0x647476e4445981ceL;
            WoodType variant = (WoodType)blockState.getValue(kindKey);
            // VARIANT_KEY ordinals are mapped through phaseOrdinalMap, and unmapped slots read as
            // zero, so they land in default.
            switch (CipheredBlock.phaseOrdinalMap()[((VariantKey)blockState.getValue(VARIANT_KEY)).ordinal()]) {
                default: {
                    // In the default branch the kind picks the result, and this inner default
                    // returns, so control never reaches case 2 from here.
                    switch (CipheredBlock.kindOrdinalMap()[variant.ordinal()]) {
                        default: {
                            return BlockType.KIND_12;
                        }
                        case 6: {
                            return WoodType.SIXTH.getType();
                        }
                    }
                }
                case 2: 
            }
            // Only the mapped value 2 reaches this line, which returns the kind's own type.
            return variant.getType();
        }
        catch (Throwable throwable) {
            throw CipheredBlock.rethrow(throwable);
        }
    }

    /**
     * Maps each WoodType ordinal to a case number, building the table on first call and reusing it
     * afterwards.
     */
    static int[] kindOrdinalMap() {
        try {
            long l = seed ^ 0x53cd05c73297795L ^ 0x53ccb88ccebafb0L;
            try {
                int[] nArray = shapeOrdinals;
                if (nArray != null) {
                    return nArray;
                }
            }
            catch (NoSuchFieldError noSuchFieldError) {
                throw CipheredBlock.checkThrowable(noSuchFieldError);
            }
            // Sized from values(), so a constant with no assignment below keeps zero and falls
            // into default at the switch sites.
            int[] nArray = new int[WoodType.values().length];
            // Each write sits in its own catch for NoSuchFieldError, so a missing constant skips
            // only that slot.
            try {
                nArray[WoodType.FIFTH.ordinal()] = (int)((long)1363935771 ^ (long)1363935774);
                if (assertionsOff) throw null;
            }
            catch (NoSuchFieldError noSuchFieldError) {}
            try {
                nArray[WoodType.THIRD.ordinal()] = (int)((long)-1887266523 ^ (long)-1887266522);
                if (assertionsOff) throw null;
            }
            catch (NoSuchFieldError noSuchFieldError) {}
            try {
                nArray[WoodType.SIXTH.ordinal()] = (int)((long)-351647818 ^ (long)-351647824);
                if (assertionsOff) throw null;
            }
            catch (NoSuchFieldError noSuchFieldError) {}
            try {
                nArray[WoodType.FOURTH.ordinal()] = (int)((long)234560923 ^ (long)234560927);
                if (assertionsOff) throw null;
            }
            catch (NoSuchFieldError noSuchFieldError) {}
            try {
                nArray[WoodType.FIRST.ordinal()] = (int)((long)-2096857168 ^ (long)-2096857167);
                if (assertionsOff) throw null;
            }
            catch (NoSuchFieldError noSuchFieldError) {}
            try {
                nArray[WoodType.SECOND.ordinal()] = (int)((long)-847036806 ^ (long)-847036808);
                if (assertionsOff) throw null;
            }
            catch (NoSuchFieldError noSuchFieldError) {}
            // Stored only after every slot is filled; callers that race here each build an
            // identical table.
            shapeOrdinals = nArray;
            return nArray;
        }
        catch (Throwable throwable) {
            throw CipheredBlock.rethrow(throwable);
        }
    }

    @Override
    public int getBucket(BindingState blockState) {
        // The kind's index minus a fixed offset; createInfo subtracts an offset formed the same
        // way.
        return ((WoodType)blockState.getValue(kindKey)).getIndex() - (int)((long)1438765144 ^ (long)1438765148);
    }

    @Override
    protected ItemStack2 createInfo(BindingState blockState) {
        return new ItemStack2(ItemStack.fromBlock(this), (int)((long)1574077988 ^ (long)1574077989), ((WoodType)blockState.getValue(kindKey)).getIndex() - (int)((long)622443372 ^ (long)622443368));
    }

    /**
     * Decodes bytes where a lead byte selects a one-, two- or three-byte char form. Each char uses
     * at least one byte, so a char array as long as the input always fits.
     */
    private static String decodeModifiedUtf(byte[] byArray) {
        // n counts chars written; it is a value XORed with itself, so it starts at zero.
        int n = (int)((long)-608010799 ^ (long)-608010799);
        int n2 = byArray.length;
        char[] cArray = new char[n2];
        int n3 = (int)((long)-242823988 ^ (long)-242823988);
        while (n3 < n2) {
            char c2;
            char c3;
            char c4;
            int n4;
            // The lead byte is masked first so that a negative Java byte compares as unsigned.
            if ((n4 = (int)((long)-253363866 ^ (long)-253363815) & byArray[n3]) < (int)((long)-328068053 ^ (long)-328067861)) {
                cArray[n++] = (char)n4;
                if (assertionsOff) throw null;
            } else if (n4 < (int)((long)-330042230 ^ (long)-330042262)) {
                c4 = (char)((char)(n4 & (int)((long)-1447231066 ^ (long)-1447231047)) << (int)((long)616185604 ^ (long)616185602));
                c3 = (char)(c4 | (char)(byArray[++n3] & (int)((long)-1449717987 ^ (long)-1449717982)));
                cArray[n++] = c3;
                if (assertionsOff) throw null;
            } else if (n3 < n2 - (int)((long)-1956921213 ^ (long)-1956921215)) {
                c4 = (char)((char)(n4 & (int)((long)965899214 ^ (long)965899201)) << (int)((long)-860052545 ^ (long)-860052557));
                c3 = (char)(c4 | (char)((byArray[++n3] & (int)((long)821910291 ^ (long)821910316)) << (int)((long)465539232 ^ (long)465539238)));
                c2 = (char)(c3 | (char)(byArray[++n3] & (int)((long)1348422232 ^ (long)1348422247)));
                cArray[n++] = c2;
            }
            ++n3;
            if (assertionsOff) throw null;
        }
        // Only the n chars actually written are kept, since multi-byte forms leave the tail of
        // cArray unused.
        return new String(cArray, (int)((long)59162581 ^ (long)59162581), n);
    }

    @Override
    public void addEntries(ItemStack item, Kind kind, List list) {
        // Lists the FIFTH and SIXTH kinds, building each entry the same way createInfo does.
        list.add(new ItemStack2(item, (int)((long)1482239112 ^ (long)1482239113), WoodType.FIFTH.getIndex() - (int)((long)-1374585092 ^ (long)-1374585096)));
        list.add(new ItemStack2(item, (int)((long)899705213 ^ (long)899705212), WoodType.SIXTH.getIndex() - (int)((long)-1683908024 ^ (long)-1683908020)));
    }

    @Override
    public BindingState buildState(int n) {
        try {
            long l = seed ^ 0x9f4f5e0ac0938298L ^ 0x9f4f5e5d637f6eb7L;
            boolean bl = false;
            // When this flag is true, the switch below is skipped and control falls through every
            // assignment, so the variant ends as BOTH_BITS.
            bl = Flags.stateFlag();
            boolean bl2 = bl;
            BindingState blockState = this.getDefaultState().withValue(kindKey, WoodType.byIndex((n & (int)((long)-2104210446 ^ (long)-2104210447)) + (int)((long)2096474049 ^ (long)2096474053)));
            boolean bl3 = bl2;
            l1: {
                l2: {
                    l3: {
                        l4: {
                            try {
                                if (bl3) break l4;
                                // The masked bits pick the variant: 0 gives NO_BITS, 4 gives
                                // LOW_BIT, 8 gives HIGH_BIT, and any other value gives BOTH_BITS;
                                // each labeled break jumps to the matching assignment.
                                switch (n & (int)((long)-1883734217 ^ (long)-1883734213)) {
                                    case 0: {
                                        break;
                                    }
                                    case 4: {
                                        break l3;
                                    }
                                    case 8: {
                                        break l2;
                                    }
                                    default: {
                                        break l1;
                                    }
                                }
                            }
                            catch (FlashyException flashyException) {
                                throw CipheredBlock.checkThrowable(flashyException);
                            }
                            blockState = blockState.withValue(VARIANT_KEY, VariantKey.NO_BITS);
                        }
                        if (!bl3) return blockState;
                    }
                    blockState = blockState.withValue(VARIANT_KEY, VariantKey.LOW_BIT);
                    if (!bl3) return blockState;
                }
                blockState = blockState.withValue(VARIANT_KEY, VariantKey.HIGH_BIT);
                if (!bl3) return blockState;
            }
            blockState = blockState.withValue(VARIANT_KEY, VariantKey.BOTH_BITS);
            return blockState;
        }
        catch (Throwable throwable) {
            throw CipheredBlock.rethrow(throwable);
        }
    }

    @Override
    public int computeFlags(BindingState blockState) {
        long l = seed ^ 0x28d61ea4d5b00695L ^ 0x28d60eab84849f4cL;
        int n = (int)((long)900747463 ^ (long)900747463);
        // n is a value XORed with itself, so zero; the kind's index minus an offset fills the low
        // part.
        int n2 = n | ((WoodType)blockState.getValue(kindKey)).getIndex() - (int)((long)-801190880 ^ (long)-801190876);
        // Mapped cases 1, 3 and 4 each OR in a distinct constant; default, which covers the
        // unmapped zero, adds nothing.
        switch (CipheredBlock.phaseOrdinalMap()[((VariantKey)blockState.getValue(VARIANT_KEY)).ordinal()]) {
            default: {
                break;
            }
            case 3: {
                n2 |= (int)((long)1606388230 ^ (long)1606388238);
                if (!assertionsOff) break;
                throw null;
            }
            case 4: {
                n2 |= (int)((long)-1167005794 ^ (long)-1167005806);
                break;
            }
            case 1: {
                n2 |= (int)((long)864614463 ^ (long)864614459);
                if (!assertionsOff) break;
                throw null;
            }
        }
        return n2;
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without a throws clause. The
     * RuntimeException return type lets callers write `throw rethrow(t)`, so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    @Override
    protected BlockStateContainer getProperties() {
        // Both properties must be registered here for withValue on either one to work.
        return new BlockStateContainer(this, new Property2[]{kindKey, VARIANT_KEY});
    }

    /**
     * The same lazy build as kindOrdinalMap, over VariantKey ordinals, cached in phaseOrdinals.
     */
    static int[] phaseOrdinalMap() {
        try {
            long l = seed ^ 0xe9e1c1d11efa3eadL ^ 0xe9e1d7481b9cdeecL;
            try {
                int[] nArray = phaseOrdinals;
                if (nArray != null) {
                    return nArray;
                }
            }
            catch (NoSuchFieldError noSuchFieldError) {
                throw CipheredBlock.checkThrowable(noSuchFieldError);
            }
            int[] nArray = new int[VariantKey.values().length];
            try {
                nArray[VariantKey.BOTH_BITS.ordinal()] = (int)((long)1881235428 ^ (long)1881235424);
                if (assertionsOff) throw null;
            }
            catch (NoSuchFieldError noSuchFieldError) {}
            try {
                nArray[VariantKey.LOW_BIT.ordinal()] = (int)((long)-1737367361 ^ (long)-1737367362);
                if (assertionsOff) throw null;
            }
            catch (NoSuchFieldError noSuchFieldError) {}
            try {
                nArray[VariantKey.NO_BITS.ordinal()] = (int)((long)1669869887 ^ (long)1669869885);
                if (assertionsOff) throw null;
            }
            catch (NoSuchFieldError noSuchFieldError) {}
            try {
                nArray[VariantKey.HIGH_BIT.ordinal()] = (int)((long)2087101109 ^ (long)2087101110);
                if (assertionsOff) throw null;
            }
            catch (NoSuchFieldError noSuchFieldError) {}
            phaseOrdinals = nArray;
            return nArray;
        }
        catch (Throwable throwable) {
            throw CipheredBlock.rethrow(throwable);
        }
    }
}

/*
 * Defines an abstract wood-typed block whose state combines a wood-type enum property with, for
 * inactive instances, a TOP/BOTTOM connection property. The enum property's name is decrypted in
 * the static initializer before any instance exists. computeAttributes packs the state into a
 * metadata int and stateFor unpacks it: the low three bits hold the wood type and bit 0x8 marks
 * TOP. createProperties registers typeProperty only when the block is inactive, which is why the
 * packing and unpacking methods skip that property for active blocks.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class CategoryBase extends ConnectingBlock2 {

    /**
     * Derived once per class because forClass is given the running class; the static initializer
     * XORs it with a constant to get the DES key bytes.
     */
    private static final long secretKey = KeyDeriver2.forClass(0x25C8B1925AC43F25L ^ 0x50C7653BA925859DL, 0xEF7338DA085BD2AFL ^ 0x488159D24E72BD9AL, MethodHandles.lookup().lookupClass()).derive(0x9186376AF612B08AL ^ 0x91865D49A68B5523L);
    public static final EnumLookup kind;

    private static FlashyException wrap(FlashyException ex) {
        return ex;
    }

    @Override
    public String getVariantName(int index) {
        // Builds the name from the base name plus the wood type's name, for example "base.oak" if
        // that type's name is "oak".
        return super.baseName() + "." + WoodType.byIndex(index).getName();
    }

    @Override
    public void addEntries(ItemStack item, Kind tab, List list) {
        long key = secretKey ^ (0xC543DED26C0B07C8L ^ 0xC543ED3EBA12BF36L);
        boolean cl = Flags.clientFlag();
        // Compares references, so only that exact stack instance is skipped; any other stack gets
        // one entry per WoodType value, each with count 1 and that type's meta.
        if (item != ItemStack.fromBlock(Blocks.unlistedBlock)) {
            for (WoodType flowerType : WoodType.values())
                list.add(new ItemStack2(item, 1, flowerType.getMeta()));
        }
    }

    @Override
    public int computeAttributes(BindingState state) {
        long key = secretKey ^ (0x193D4B95368D65FAL ^ 0x193D143C4023F4DBL);
        boolean cl = Flags.clientFlag();
        int i = 0;
        int result;
        // The wood type's meta sits in the low bits; stateFor reads it back with mask 0x7, so
        // metas above 7 would not round-trip.
        i |= ((WoodType) state.getValue(kind)).getMeta();

        result = (isActive()) ? 1 : 0;
        // with the client flag set, only the active flag is returned
        if (cl) {
            return result;
        }
        // Active blocks have no typeProperty in their container, so only the wood bits are
        // returned.
        if (result != 0) {
            result = i;
            return result;
        }
        if (assertionsDisabled) {
            throw null;
        }
        if (state.getValue(typeProperty) != ConnectionState.TOP) {
            result = i;
            return result;
        }
        if (assertionsDisabled) {
            throw null;
        }

        // Worked example: an inactive block with wood meta 3 at TOP gives 3 | 8 = 11, and
        // stateFor(11) recovers meta 3 and TOP.
        i |= 0x8;

        result = i;
        return result;
    }

    private static String decodeBytes(byte[] bytes) {
        int count = 0;
        char[] chars = new char[bytes.length];
        int index = 0;

        for (int length = bytes.length; index < length; ++index) {
            int b = bytes[index] & 255;
            // Bytes below 192 are copied as single chars, including values 128 to 191 that
            // standalone.
            if (b < 192) {
                chars[count++] = (char) b;
                if (assertionsDisabled) {
                    throw null;
                }
                continue;
            }

            // A two-byte sequence joins five bits and six bits; 0xC3 0xA9 gives 3 << 6 | 0x29 =
            // 233.
            if (b < 224) {
                char high = (char) (b & 31);
                ++index;
                char low = (char) (bytes[index] & 63);
                chars[count++] = (char) (high << 6 | low);
                if (assertionsDisabled) {
                    throw null;
                }
                continue;
            }

            // A three-byte lead is decoded only if two bytes follow; otherwise it is dropped and
            // count does not advance.
            if (index < length - 2) {
                char high = (char) (b & 15);
                ++index;
                char mid = (char) (bytes[index] & 63);
                ++index;
                char low = (char) (bytes[index] & 63);
                chars[count++] = (char) (high << 12 | mid << 6 | low);
            }
            if (assertionsDisabled) {
                throw null;
            }
        }

        // Only the first count chars are used, since multi-byte sequences yield fewer chars than
        // bytes.
        return new String(chars, 0, count);
    }

    public static boolean assertionsDisabled;

    public CategoryBase() {
        super(BlockState2.STATE_25);
        long key = secretKey ^ (0xB9BBCD77DC9D2A5BL ^ 0xB9BBA0606C801C9DL);
        boolean sr = Flags.serverFlag();

        BindingState state = this.blockState.getDefaultState();

        // The default state is only set up when the server flag is on; inactive blocks start at
        // BOTTOM with the DEFAULT wood type.
        if (sr) {
            if (!isActive()) {
                if (assertionsDisabled) {
                    throw null;
                }
                state = state.withValue(typeProperty, ConnectionState.BOTTOM);
            }
            setDefaultState(state.withValue(kind, WoodType.DEFAULT));
            setKind(Kind.ALPHA);
        }
    }

    @Override
    protected BlockStateContainer createProperties() {
        long key = secretKey ^ (0xB1AE8C9550409243L ^ 0xB1AEC338024BCFBEL);
        if (isActive())
        {
            // Active blocks register only the wood-type property, matching the branches in
            // computeAttributes and stateFor.
            return new BlockStateContainer(this, new Property2[] { (Property2)kind });
        }
        return new BlockStateContainer(this, new Property2[] { (Property2)typeProperty, (Property2)kind });
    }

    @Override
    public BindingState stateFor(int meta) {
        long key = secretKey ^ (0x581B79E9586E437CL ^ 0x581B3618DC18A7ABL);

        // Bits above 0x7 are masked off before the wood-type lookup, so bit 0x8 never reaches
        // byIndex.
        BindingState blockState = getDefaultState().withValue(kind, WoodType.byIndex(meta & 0x7));

        try {
            if (isActive()) {
                return blockState;
            }
            return blockState.withValue(this.typeProperty, ((meta & 0x8) != 0) ? ConnectionState.TOP : ConnectionState.BOTTOM);
        }
        catch (FlashyException flashyException) {
            throw wrap(flashyException);
        }
    }

    @Override
    public Object getDataValue(ItemStack2 stack) {
        return WoodType.byIndex(stack.getDamage() & 0x7);
    }

    @Override
    public ItemStack pickValue(BindingState state, Random random, int fortune) {
        // The same stack comes back whatever the state, random source or fortune value.
        return ItemStack.fromBlock(Blocks.droppedBlock);
    }

    @Override
    public int getVariant(BindingState state) {
        return ((WoodType) state.getValue(kind)).getMeta();
    }

    @Override
    public Property2 getBlockType() {
        return kind;
    }

    @Override
    public ItemStack getInitialValue(World world, Vector32 vector32) {
        return ItemStack.fromBlock(Blocks.droppedBlock);
    }

    @Override
    public BlockType getColorInfo(BindingState state) {
        // The color info comes straight from the wood type, so every connection state of one type
        // shares it.
        return ((WoodType) state.getValue(kind)).getType();
    }

    static {
        try {
            // the property name is stored DES-encrypted under a key derived for this class
            long key = secretKey ^ (0x29979A1133F56F9FL ^ 0x2997F24454C9FBBEL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are taken big-endian: byte i is (key << 8i) >>> 56, the i-th byte from the
            // top.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw null;
            }
            String name = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw null;
            }
            kind = EnumLookup.ofAll(name, WoodType.class);
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged, so class initialization fails
            // and kind is never assigned.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast lets a checked exception leave without a throws clause; the declared
     * return type exists only so callers can write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

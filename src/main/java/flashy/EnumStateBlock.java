/*
 * Models a block whose single FACING property picks one ActivationCheck constant, which supplies
 * the block type, the stored meta and one creative-menu item per constant. getMetaFromState and
 * getStateFromMeta convert between the constant's meta value and the state through
 * ActivationCheck.byMeta. As in CocoaPodBlock, the property's name is decrypted in the static
 * block using key, which is initialized first.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EnumStateBlock
extends Block
{
    /**
     * Set once at class initialization from KeyDeriver with this class as input; XORed with
     * constants elsewhere to get local values, one of which becomes the DES key.
     */
    private static final long key = KeyDeriver.combine(0x718160109855AAA4L ^ 0xBD221E28ED57D578L, 0xAC4F998905293269L ^ 0xED557EE52C956D6FL, MethodHandles.lookup().lookupClass()).findNext(0x4492B41D068F49D3L ^ 0x44928C7C186D6750L);
    /**
     * Built by EnumLookup.ofAll over every ActivationCheck constant and assigned only in the
     * static block.
     */
    public static final EnumLookup FACING;
    // Guards the throw-null checks spread through this class.
    public static boolean flowGuard;
    
    public EnumStateBlock(final BlockState2 material) {
        super(material);
        // New blocks start as the WHITE variant.
        this.setDefaultState(this.blockState.getDefaultState().withValue(EnumStateBlock.FACING, ActivationCheck.WHITE));
        this.setCreativeTab(CreativeTabs.BLOCKS);
    }
    
    @Override
    public BlockType getBlockType(final BindingState blockState) {
        // The block type is delegated to the chosen constant.
        return ((ActivationCheck)blockState.getValue(EnumStateBlock.FACING)).getBlockType();
    }
    
    @Override
    public int getMetaValue(final BindingState blockState) {
        return ((ActivationCheck)blockState.getValue(EnumStateBlock.FACING)).getMeta();
    }
    
    @Override
    public void addCreativeItems(final ItemStack item, final Kind tab, final List list) {
        // Adds one stack of count 1 for each ActivationCheck constant in declaration order, with
        // that constant's meta as damage.
        final long localKey = EnumStateBlock.key ^ 0xC5D8E57D518759ACL ^ 0xC5D8F53756FEE35BL;
        final boolean serverSide = Flags.isServerSide();
        final ActivationCheck[] values = ActivationCheck.values();
        final int length = values.length;
        int i = 0;
        // With serverSide set the first entry is added before the bound is checked.
        boolean checkBound = !serverSide;
        while (true) {
            if (checkBound && i >= length) {
                return;
            }
            final ActivationCheck activationCheck = values[i];
            list.add(new ItemStack2(item, 1, activationCheck.getMeta()));
            ++i;
            checkBound = true;
        }
    }
    
    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property2[] { EnumStateBlock.FACING });
    }
    
    @Override
    public int getMetaFromState(final BindingState blockState) {
        return ((ActivationCheck)blockState.getValue(EnumStateBlock.FACING)).getMeta();
    }
    
    /**
     * Reverses getMetaFromState: byMeta picks the constant whose meta matches the value.
     */
    @Override
    public BindingState getStateFromMeta(final int meta) {
        return this.getDefaultState().withValue(EnumStateBlock.FACING, ActivationCheck.byMeta(meta));
    }
    
    static {
        try {
            // The DES key is taken from the class key, one byte per shift.
            final long localKey = EnumStateBlock.key ^ 0x34C396717D725430L ^ 0x34C3F6431459AB92L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(localKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Byte i comes from bits 56 - 8i to 63 - 8i, so byte 1 holds bits 48 to 55.
                keyBytes[i] = (byte)(localKey << i * 8 >>> 56);
                if (EnumStateBlock.flowGuard) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (EnumStateBlock.flowGuard) {
                throw null;
            }
            // The interned result becomes the FACING property name.
            final String name = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (EnumStateBlock.flowGuard) {
                throw null;
            }
            if (EnumStateBlock.flowGuard) {
                throw null;
            }
            FACING = EnumLookup.ofAll(name, ActivationCheck.class);
        }
        catch (final Throwable thrown) {
            // Failures propagate unchanged and abort class initialization.
            throw sneakyThrow(thrown);
        }
    }
    
    // Turns one-, two- and three-byte sequences back into chars.
    private static String decode(final byte[] bytes) {
        // Decodes one-, two- and three-byte sequences using 192 and 224 as lead-byte thresholds,
        // and count trims the unused tail of the char array.
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            final int value = 0xFF & bytes[i];
            if (value < 192) {
                chars[count++] = (char)value;
                if (EnumStateBlock.flowGuard) {
                    throw null;
                }
            }
            else if (value < 224) {
                final char high = (char)((char)(value & 31) << 6);
                ++i;
                chars[count++] = (char)(high | (char)(bytes[i] & 63));
                if (EnumStateBlock.flowGuard) {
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
            if (EnumStateBlock.flowGuard) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }
    
    /**
     * The erased cast lets checked throwables escape undeclared; the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}

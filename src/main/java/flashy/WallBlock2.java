/*
 * Defines a wall-hung block whose facing lives in the stateKey property, built on the horizontal
 * plane. Metadata maps to and from that facing by its direction index, and updateShape builds a
 * thin panel against one side. updateTick drops and removes the block once the block in the
 * direction opposite its facing is not solid. The static initializer decrypts the property name
 * and creates stateKey, which the constructor and every state method read, so it must finish
 * before any instance is made.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WallBlock2 extends BaseBlock {

    private static final long seed = Cartographer.generateFluxTrace(0x96D209E62E513699L ^ 0xA407FECEADA1FE88L, 0x1E7A6107A2EBFE69L ^ 0xBFA6F295E1241FE1L, MethodHandles.lookup().lookupClass()).findNext(0xD15D8FC2C3A0D313L ^ 0xD15D6C11F799FA01L);
    public static boolean assertionsDisabled;
    public static final EnumProperty stateKey;

    @Override
    public void updateTick(final World world, final Vector32 pos, final BindingState state, final Block neighbor) {
        final long serialVersionUID = WallBlock2.seed ^ (0x32D1AAF43418043FL ^ 0x32D18F20D7366002L);
        final Direction2 enumfacing = (Direction2) state.getValue(WallBlock2.stateKey);
        // the block falls off once the block it hangs on is no longer solid
        if (!world.getState(pos.stepBy(enumfacing.getOpposite())).getType().getMaterial().isSolid()) {
            // Drops are spawned from the given state before the block is cleared, and
            // super.updateTick still runs afterwards.
            this.dropSide(world, pos, state, 0);
            world.removeBlock(pos);
        }
        super.updateTick(world, pos, state, neighbor);
    }

    @Override
    public BindingState getStateFromMeta(final int n) {
        final long serialVersionUID = WallBlock2.seed ^ (0x8661519D7A4BCDD9L ^ 0x86615CAB2CBDC04AL);
        Direction2 enumfacing = Direction2.fromIndex(n);
        // Vertical indices fall back to NORTH; other indices keep their direction.
        if (enumfacing.getAxis() == Direction2.Axis.Y) {
            enumfacing = Direction2.NORTH;
        }
        return this.defaultState().withValue(WallBlock2.stateKey, enumfacing);
    }

    @Override
    public int getMetaFromState(final BindingState state) {
        // Stores the facing's index, which getStateFromMeta maps back to the same horizontal
        // facing.
        return ((Direction2) state.getValue(WallBlock2.stateKey)).getIndex();
    }

    @Override
    protected BlockStateContainer createBlockStateContainer() {
        return new BlockStateContainer(this, new Property2[] { WallBlock2.stateKey });
    }

    // the property name is stored encrypted and decrypted once at class load
    static {
        try {
            final long trace = WallBlock2.seed ^ (0x895A1B7372332D35L ^ 0x895A1120589E0BB3L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (trace >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (trace << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String nodeID = WallBlock2.decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            // The property is created from the decrypted name together with
            // Direction2.Plane.HORIZONTAL.
            stateKey = EnumProperty.ofFiltered(nodeID, Direction2.Plane.HORIZONTAL);
        }
        catch (Throwable t) {
            // Any failure is rethrown as is, class loading fails and stateKey stays unassigned.
            throw WallBlock2.rethrow(t);
        }
    }

    public WallBlock2() {
        this.setDefaultState(this.blockState.getDefaultState().withValue(WallBlock2.stateKey, Direction2.NORTH));
    }

    @Override
    public void updateShape(final BlockAccess access, final Vector32 pos) {
        final long serialVersionUID = WallBlock2.seed ^ (0xACD462FB92954D99L ^ 0xACD4248321F81E95L);
        final Direction2 enumfacing = (Direction2) access.getState(pos).getValue(WallBlock2.stateKey);
        final float n = 0.28125f;
        final float n2 = 0.78125f;
        final float n3 = 0.0f;
        final float n4 = 1.0f;
        final float n5 = 0.125f;
        final boolean flag = Flags.flag();
        // Starts from the full cube, so a facing outside the four cases keeps full bounds.
        this.setBounds(n3, n3, n3, n4, n4, n4);
        if (!flag) {
            switch (enumfacing) {
                case NORTH:
                    // Each panel is 0.125 thick and spans 0.28125 to 0.78125 in height; for NORTH
                    // it occupies z from 1 - 0.125 = 0.875 to 1.
                    this.setBounds(n3, n, n4 - n5, n4, n2, n4);
                    return;
                case SOUTH:
                    this.setBounds(n3, n, n3, n4, n2, n5);
                    return;
                case WEST:
                    this.setBounds(n4 - n5, n, n3, n4, n2, n4);
                    return;
                case EAST:
                    this.setBounds(n3, n, n3, n5, n2, n4);
                    return;
                default:
                    return;
            }
        }
        // with the flag set the south, west and east bounds are applied in turn
        this.setBounds(n3, n, n3, n4, n2, n5);
        this.setBounds(n4 - n5, n, n3, n4, n2, n4);
        this.setBounds(n3, n, n3, n5, n2, n4);
    }

    // turns UTF-8 style one, two and three byte sequences back into characters
    private static String decode(byte[] bytes) {
        int x = 0;
        char[] chars = new char[bytes.length];
        int mask = 0xFF;
        int j = bytes.length;

        for (int z = 0; z < j; ++z) {
            int marker;
            // The 0xFF mask gives 0 to 255; bytes below 0xC0, stray continuation bytes included,
            // become one char each.
            if ((marker = bytes[z] & mask) < 0xC0) {
                chars[x++] = (char) marker;
            } else if (marker < 0xE0) {
                chars[x++] = (char) ((char) ((char) (marker & 0x1F) << 6) | (char) (bytes[++z] & 0x3F));
            } else if (z < j - 2) {
                // E2 82 AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                chars[x++] = (char) ((char) ((char) (marker & 0x0F) << 12) | (char) (bytes[++z] & 0x3F) << 6 | (char) (bytes[++z] & 0x3F));
            }
        }

        return new String(chars, 0, x);
    }

    /**
     * The cast is erased, so the caught throwable propagates unchanged while the call site reads
     * as a throw expression.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

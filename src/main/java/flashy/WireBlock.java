/*
 * Defines a thin non-opaque block that hangs on the side of a normal cube and stores which way it
 * faces in connectedSide. Placement picks a facing whose supporting neighbour is a normal cube,
 * neighbour changes drop and remove the block once that support is gone, and updateShape turns the
 * facing into a 0.125-thick bounding plate before collision and actual-state queries. The facing
 * round-trips through metadata as its direction index. The property's name is built once at class
 * load by decrypting bytes and decoding them.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WireBlock extends Block
{
    /**
     * Facing toward the supporting block, read by placement, neighbour checks, metadata and
     * bounds.
     */
    public static final EnumProperty connectedSide;
    private static final long wireKey = ClassKeys.forClass(
                                            0xCAE0955E9D66D4A4L ^ 0x94502E7912DB5FCBL,
                                            0xC621A21C44B3C53CL ^ 0xDD5E45D134156BBL,
                                            MethodHandles.lookup().lookupClass()).derive(
                                            0x4323BEAA7B7CB817L ^ 0x43231469C6631366L);

    // The property name is stored DES-encrypted under a key derived from wireKey
    static
    {
        try
        {
            // The DES key mixes wireKey with a fixed constant, so it depends on what ClassKeys
            // derives for this class.
            long key = wireKey ^ (0x35B335A8C3D2F5DDL ^ 0x35B36A775964E280L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Packs the 64-bit key big-endian: byte i is shifted left by 8i and then down by 56,
            // isolating one byte; a key 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte) (key >>> 56);

            for (int i = 1; i < 8; i++)
            {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The decrypted bytes are turned into text by decode and interned before naming the
            // property, whose values are filtered by Direction2.Plane.ALL.
            String name = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            connectedSide = EnumProperty.ofFiltered(name, Direction2.Plane.ALL);
        }
        catch (Throwable t)
        {
            // Any failure, checked or not, is rethrown unchanged, so loading the class fails with
            // it.
            throw rethrow(t);
        }
    }

    @Override
    public BindingState getPlacementState(World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ, int meta, Entity2 entity)
    {
        // A horizontal clicked side is used directly when the neighbour one step opposite to it is
        // a normal cube.
        if (side.getAxis().isHorizontal() && this.canConnectTo(world, pos, side))
        {
            return this.getDefaultState().withValue(connectedSide, side);
        }
        else
        {
            // Otherwise the first direction of Direction2.Plane.ALL, in iteration order, that can
            // connect is chosen; if none can, the default north-facing state is returned.
            Iterator iterator = Direction2.Plane.ALL.iterator();
            Direction2 forge_dir;

            do
            {
                if (!iterator.hasNext())
                {
                    return this.getDefaultState();
                }

                forge_dir = (Direction2)iterator.next();
            }
            while (!this.canConnectTo(world, pos, forge_dir));

            return this.getDefaultState().withValue(connectedSide, forge_dir);
        }
    }

    // Decodes UTF-8 style byte sequences into a string
    private static String decode(byte[] bytes)
    {
        // Lead bytes below 192 map straight to a char, 192 to 223 start a two-byte sequence taking
        // 5 plus 6 bits, and 224 and above take 4, 6 and 6 bits; for example bytes C3 A9 give (3
        // << 6) | 41 = 0xE9.
        int count = 0;
        int length = bytes.length;
        // Each byte yields at most one char, so length bytes is enough room and count marks the
        // used part.
        char[] chars = new char[length];
        int index = 0;

        while (index < length)
        {
            int b = 255 & bytes[index];

            if (b < 192)
            {
                chars[count++] = (char) b;
            }
            else if (b < 224)
            {
                char c = (char) ((char) (b & 31) << 6);
                index++;
                chars[count++] = (char) (c | (char) (bytes[index] & 63));
            }
            else if (index < length - 2)
            {
                char c = (char) ((char) (b & 15) << 12);
                index++;
                c = (char) (c | (char) (bytes[index] & 63) << 6);
                index++;
                chars[count++] = (char) (c | (char) (bytes[index] & 63));
            }

            // Steps past the last byte consumed by whichever branch ran.
            index++;
        }

        return new String(chars, 0, count);
    }

    @Override
    public BoundingBox3 getCollisionBox(World worldIn, Vector32 pos, BindingState state)
    {
        // setBounds writes to this block instance, which serves every position of this type, so
        // bounds are reset for this position before the base box is computed.
        this.updateShape(worldIn, pos);
        return super.getCollisionBox(worldIn, pos, state);
    }

    @Override
    public RenderType getRenderType()
    {
        return RenderType.CUTOUT;
    }

    protected WireBlock()
    {
        super(BlockState2.STATE_28);
        // North is also the facing returned by placement when no direction has support.
        this.setDefaultState(this.blockState.getDefaultState().withValue(connectedSide, Direction2.NORTH));
        this.setMaterial(Kind.BETA);

    }

    protected boolean canConnectTo(World world, Vector32 pos, Direction2 side)
    {
        // The support is the neighbour one step opposite to side, and it must be a normal cube.
        return world.getState(pos.stepBy(side.opposite())).getType().isNormalCube();
    }

    @Override
    public void onNeighborChanged(World world, Vector32 pos, BindingState state, Block neighborBlock)
    {
        // When the supporting block is no longer a normal cube the block drops itself and is
        // removed; the base handler still runs afterwards.
        Direction2 enumfacing = (Direction2) state.getValue(connectedSide);

        if (!this.canConnectTo(world, pos, enumfacing))
        {
            this.dropBlockAsItem(world, pos, state, 0);
            world.removeBlock(pos);
        }

        super.onNeighborChanged(world, pos, state, neighborBlock);
    }

    @Override
    public boolean isConnected(World world, Vector32 pos)
    {
        // True if any of the four horizontal neighbours is a normal cube, checked west, east,
        // north, then south.
        if (world.getState(pos.west()).getType().isNormalCube())
        {
            return true;
        }
        else if (world.getState(pos.east()).getType().isNormalCube())
        {
            return true;
        }
        else if (world.getState(pos.north()).getType().isNormalCube())
        {
            return true;
        }
        else
        {
            return world.getState(pos.south()).getType().isNormalCube();
        }
    }

    @Override
    public int getMetaFromState(BindingState state)
    {
        // Metadata is the facing's direction index; getStateFromMeta reverses it.
        return ((Direction2)state.getValue(connectedSide)).getIndex();
    }

    @Override
    public boolean isFullCube()
    {
        return false;
    }

    @Override
    protected BlockStateContainer createBlockState()
    {
        return new BlockStateContainer(this, new Property2[] {connectedSide});
    }

    @Override
    public boolean isOpaqueCube()
    {
        return false;
    }

    @Override
    public BoundingBox3 getActualState(World world, Vector32 pos)
    {
        this.updateShape(world, pos);
        return super.getActualState(world, pos);
    }

    @Override
    public void updateShape(BlockAccess blockAccess, Vector32 pos)
    {
        BindingState state = blockAccess.getState(pos);

        // Bounds are left untouched when the position holds some other block.
        if (state.getType() == this)
        {
            // The plate is 0.125 thick and lies against the supporting face; facing NORTH spans z
            // from 0.875 to 1.
            float f = 0.125F;
            switch ((Direction2) state.getValue(connectedSide))
            {
            case NORTH:
                this.setBounds(0.0F, 0.0F, 1.0F - f, 1.0F, 1.0F, 1.0F);
                break;
            case SOUTH:
                this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, f);
                break;
            case WEST:
                this.setBounds(1.0F - f, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
                break;
            // Any facing other than north, south or west gets the plate from x 0 to 0.125.
            default:
                this.setBounds(0.0F, 0.0F, 0.0F, f, 1.0F, 1.0F);
            }
        }
    }

    @Override
    public BindingState getStateFromMeta(int meta)
    {
        Direction2 forge_dir = Direction2.byIndex(meta);

        // A vertical index cannot be a stored facing, so it falls back to NORTH.
        if (forge_dir.getAxis() == Direction2.Axis.Y)
        {
            forge_dir = Direction2.NORTH;
        }

        return this.getDefaultState().withValue(connectedSide, forge_dir);
    }

    /**
     * The generic cast lets checked exceptions escape undeclared; the return type only lets
     * callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}

/*
 * Defines a non-solid block for a piston's extended head, whose state holds a facing direction, an
 * extended/retracted flag and a waterlogged flag; the names of these three properties are
 * decrypted once in the static initializer before any property exists. The shape code sets the
 * block's bounds to a quarter-thick plate on the facing side, then to an arm box, and collision
 * collection runs once for each. World hooks look at the block one step opposite the facing: if it
 * is a piston or sticky piston they forward updates to it or remove it, and otherwise a neighbour
 * change removes the head itself.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PistonHeadBlock extends Block {

    private static final long key;
    public static final EnumProperty partProperty;
    public static final EnumLookup extendedProperty;
    public static final BooleanProperty waterloggedProperty;
    static {
        try {
            // The base value comes from CachedNode, fed two constants and this class, and every
            // later derived value starts from it.
            key = CachedNode.combine(0xf78e98bf30fbdbf4L, 0x49110592b901a652L, MethodHandles.lookup().lookupClass()).findNext(0xe9d0b3d3126cL);
            // The DES key material is that base value XORed with a fixed constant.
            long desKey = key ^ 0x6d00a6757cedL;
            Cipher flDES = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // the DES key is the derived long, most significant byte first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (desKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i bytes and then unsigned right by 56 isolates byte i; for i =
                // 1, bits 55 to 48 land in the low byte.
                keyBytes[i] = (byte) (desKey << i * 8 >>> 56);
            }
            // CBC with PKCS5 padding means each chunk's byte length must be a multiple of 8 for
            // doFinal to succeed.
            flDES.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] results = new String[3];
            int count = 0;
            String encrypted = "";
            int length = encrypted.length();
            int chunkLength = 8;
            int offset = -1;
            // every chunk after the first is preceded by a char holding its length
            while (true) {
                // The increment steps past the length char read at the end of the previous pass,
                // and on the first pass moves offset from -1 to 0; for example, offset reads 0..8,
                // becomes 8, charAt(8) gives the next length, and the next chunk starts at 9.
                offset++;
                String chunk = encrypted.substring(offset, offset + chunkLength);
                // Each chunk is mapped back to bytes one char per byte through ISO-8859-1,
                // decrypted, decoded, and interned.
                String decoded = decodeModifiedUtf8(flDES.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // The array holds exactly three names, so a fourth chunk would throw and end class
                // initialization.
                results[count++] = decoded;
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = encrypted.charAt(offset);
            }
            // The decryption order differs from the assignment order: the second result names the
            // facing, the first the extended flag, the third the waterlogged flag.
            partProperty = EnumProperty.of(results[1]);
            extendedProperty = EnumLookup.ofAll(results[0], ExtendedState.class);
            waterloggedProperty = BooleanProperty.of(results[2]);


        }

        catch (Throwable digestpart) {
            // Any failure, checked crypto exceptions included, leaves the static initializer
            // undeclared, so the class fails to initialize.
            throw rethrow(digestpart);
        }

    }

    @Override
    public boolean isSolid() {
        return false;
    }

    @Override
    public boolean isNormalCube() {
        return false;
    }

    @Override
    public int quantityDropped(Random random) {
        // A value XORed with itself is 0, so this block never yields drops.
        return (int) ((long) 1231997610 ^ 1231997610L);
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, new Property2[] { partProperty, extendedProperty, waterloggedProperty });
    }

    public PistonHeadBlock() {
        super(BlockState2.STATE_1);
        // A fresh head faces north, is retracted and is not waterlogged.
        setDefaultState(this.blockState.getDefaultState().withValue(partProperty, Direction2.NORTH).withValue(extendedProperty, ExtendedState.RETRACTED).withValue(waterloggedProperty, false));
        setCreativeTab(Kind.ALPHA);
        setHardness(0.5F);
    }

    @Override
    public boolean canPlaceAt(World level, Vector32 pos, Direction2 direction) {
        return false;
    }

    @Override
    public void addCollisionBoxesToList(World worldIn, Vector32 pos, BindingState state, BoundingBox3 mask, List list, Entity collidingEntity) {
        // The plate box and then the arm box are each added by the inherited collector, which
        // reads the bounds set just before it.
        setShapeForPart(state);
        super.addCollisionBoxesToList(worldIn, pos, state, mask, list, collidingEntity);
        addFaceBoxes(state);
        super.addCollisionBoxesToList(worldIn, pos, state, mask, list, collidingEntity);
        // Resetting to a full cube keeps the arm box out of whatever reads this block's bounds
        // next.
        setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
    }

    @Override
    public BindingState getStateFromMeta(int meta) {
        // The low three bits give the facing and bit 8 the extended flag; for example, meta 11
        // gives 11 & 7 = 3 and 11 & 8 = 8, so extended.
        return getDefaultState().withValue(partProperty, partFromMeta(meta)).withValue(extendedProperty, (meta & 8) > 0 ? ExtendedState.EXTENDED : ExtendedState.RETRACTED);
    }

    @Override
    public int getLightValue(BindingState state) {
        // The XOR term is 0, so the result is the facing's meta bits with bit 8 added when
        // extended, the same packing that getStateFromMeta reads back.
        int MAX_ENCRYPT1 = (int) ((long) 1746256709 ^ 1746256709L) | ((Direction2) state.getValue(partProperty)).getMetaBits();
        if (state.getValue(extendedProperty) == ExtendedState.EXTENDED) {
            MAX_ENCRYPT1 |= 8;
        }
        return MAX_ENCRYPT1;
    }

    @Override
    public void onEntityCollision(World world, Vector32 pos, BindingState state, Player2 entity) {
        // Only creative players trigger removal of the piston base behind the head; the inherited
        // collision handling runs in every case.
        if (entity.abilities.creative) {
            Direction2 direction = (Direction2) state.getValue(partProperty);
            if (direction != null) {
                Vector32 vec3i = pos.stepBy(direction.getOpposite());
                BindingState iblockstate = world.getState(vec3i);
                Block block = iblockstate.getType();
                if (block == Blocks.PISTON || block == Blocks.STICKY_PISTON) {
                    world.removeBlock(vec3i);
                }
            }
        }
        super.onEntityCollision(world, pos, state, entity);
    }

    @Override
    public boolean canConnectTo(World worldIn, Vector32 pos) {
        return false;
    }

    public void setShapeForPart(BindingState state) {
        Direction2 direction = (Direction2) state.getValue(partProperty);

        // A null facing, as partFromMeta yields for values 6 and 7, leaves the current bounds
        // unchanged.
        if (direction == null) {
            return;
        }
        switch (direction) {
            case DOWN:
                // Each case keeps a 0.25-thick slab against the face the head points to; UP, for
                // example, spans y from 0.75 to 1.
                setBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.25F, 1.0F);
                return;
            case UP:
                setBounds(0.0F, 0.75F, 0.0F, 1.0F, 1.0F, 1.0F);
                return;
            case NORTH:
                setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.25F);
                return;
            case SOUTH:
                setBounds(0.0F, 0.0F, 0.75F, 1.0F, 1.0F, 1.0F);
                return;
            case WEST:
                setBounds(0.0F, 0.0F, 0.0F, 0.25F, 1.0F, 1.0F);
                return;
            case EAST:
                setBounds(0.75F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
                return;
            default:
                return;
        }
    }

    private void addFaceBoxes(BindingState state) {
        boolean clientSide = Flags.isClientSide();

        if (clientSide) {
            switch ((Direction2) state.getValue(partProperty)) {
                case DOWN:
                    // Each arm box is a thin bar that starts where the plate ends and reaches the
                    // opposite side of the cell.
                    setBounds(0.375F, 0.25F, 0.375F, 0.625F, 1.0F, 0.625F);
                    return;
                case UP:
                    setBounds(0.375F, 0.0F, 0.375F, 0.625F, 0.75F, 0.625F);
                    return;
                case NORTH:
                    setBounds(0.25F, 0.375F, 0.25F, 0.75F, 0.625F, 1.0F);
                    return;
                case SOUTH:
                    setBounds(0.25F, 0.375F, 0.0F, 0.75F, 0.625F, 0.75F);
                    return;
                case WEST:
                    setBounds(0.375F, 0.25F, 0.25F, 0.625F, 0.75F, 1.0F);
                    return;
                case EAST:
                    setBounds(0.0F, 0.375F, 0.25F, 0.75F, 0.625F, 0.75F);
                    return;
                default:
                    return;
            }
        }
        // without the flag the arm boxes are applied one after another and the last one stays
        setBounds(0.375F, 0.0F, 0.375F, 0.625F, 0.75F, 0.625F);
        setBounds(0.25F, 0.375F, 0.25F, 0.75F, 0.625F, 1.0F);
        setBounds(0.25F, 0.375F, 0.0F, 0.75F, 0.625F, 0.75F);
        setBounds(0.375F, 0.25F, 0.25F, 0.625F, 0.75F, 1.0F);
        setBounds(0.0F, 0.375F, 0.25F, 0.75F, 0.625F, 0.75F);
    }

    @Override
    public void neighborChanged(World worldIn, Vector32 pos, BindingState state, Block blockIn) {

        // The base is expected one step opposite the facing; a piston there gets the update, and
        // anything else means the head is detached and removes itself.
        Vector32 vec3i = pos.stepBy(((Direction2) state.getValue(partProperty)).getOpposite());
        BindingState iblockstate = worldIn.getState(vec3i);
        Block block = iblockstate.getType();

        if (block == Blocks.PISTON || block == Blocks.STICKY_PISTON) {
            block.neighborChanged(worldIn, vec3i, iblockstate, blockIn);
            return;

        }
        worldIn.removeBlock(pos);
    }

    @Override
    public boolean shouldRenderSide(BlockAccess world, Vector32 pos, Direction2 side) {
        return true;
    }

    @Override
    public void onBlockAdded(World worldIn, Vector32 pos, BindingState state) {
        super.onBlockAdded(worldIn, pos, state);
        Vector32 vec3i = pos.stepBy(((Direction2) state.getValue(partProperty)).getOpposite());
        BindingState iblockstate = worldIn.getState(vec3i);
        Block block = iblockstate.getType();

        if (!(block == Blocks.PISTON || block == Blocks.STICKY_PISTON)) {
            return;
        }
        // A base that is already powered when the head appears is dropped as an item and removed.
        if (!((Boolean) iblockstate.getValue(PlacementRules.poweredProperty)).booleanValue()) {
            return;
        }
        block.dropBlockAsItem(worldIn, vec3i, iblockstate, 0);
        worldIn.removeBlock(vec3i);
    }

    public static Direction2 partFromMeta(int meta) {
        int MAX_ENCRYPT4 = meta & 7;
        // Values 6 and 7 of the three bits name no direction and give null.
        return MAX_ENCRYPT4 > 5 ? null : Direction2.fromMeta(MAX_ENCRYPT4);
    }

    @Override
    public ItemStack getBlockFaceShape(World world, Vector32 pos) {
        // The stack picked depends only on the extended flag: a sticky piston when extended, a
        // plain piston otherwise.
        return world.getState(pos).getValue(extendedProperty) == ExtendedState.EXTENDED ? ItemStack.of(Blocks.STICKY_PISTON) : ItemStack.of(Blocks.PISTON);
    }

    @Override
    public void setBlockBoundsBasedOnState(BlockAccess world, Vector32 pos) {
        // Bounds are set from the block state stored at that position, not from a passed state.
        setShapeForPart(world.getState(pos));
    }

    private static String decodeModifiedUtf8(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int value = 0xFF & bytes[index];
            // Bytes below 0xC0, continuation bytes included, are copied as single chars.
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                // Two-byte form: five bits from the lead byte and six from the next; for example,
                // C3 A9 gives (3 << 6) | 0x29 = 0xE9.
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so any throwable leaves without a throws clause; the
        // RuntimeException return type lets callers write throw rethrow(...) so the compiler sees
        // the block end.
        throw (T) thrown;
    }

}

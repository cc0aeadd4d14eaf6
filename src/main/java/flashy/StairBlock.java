/*
 * Defines a stair block that takes most of its behaviour from a base block and base state given at
 * construction, forwarding ticks, collisions, lighting, the render layer and activation to them.
 * Each stair state carries a horizontal facing, a half and a shape. The shape is not stored in
 * metadata but recomputed in getActualState from neighbouring stairs through the corner-type and
 * bounds methods. Collision is built from a half slab, a step and an optional extra quarter: each
 * is produced by setting the block's shared outline shape and then calling the superclass
 * collector. Ray tracing splits the cube into eight half-size cells, with rayTrace and
 * getOutlineShape cooperating through two instance fields.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StairBlock extends Block
{

    /**
     * Property for the TOP or BOTTOM half. HALF, SHAPE and FACING all receive their names from
     * decrypted strings in the static block, so these final fields are assigned only once that
     * block completes.
     */
    public static final EnumLookup HALF;
    public static Property2 PROPERTY; // The key property the block-state mapper names (ResolverRegistry): the stairs have no such key, unset
    public static final EnumLookup SHAPE;
    /**
     * Block whose behaviour the stair copies: its material, hardness and sound are read once in
     * the constructor, and most event methods forward to it.
     */
    private final Block baseBlock;
    /**
     * Passed to the base block in the forwarded calls that use a state (onBlockAdded,
     * onStateReplaced, onActivated, getMapColor) in place of the stair's own state.
     */
    private final BindingState baseState;
    // parts of the 2x2x2 grid that are left out of the ray trace, by horizontal facing and half
    private static final int[][] RAY_TRACE_SKIPPED;
    /**
     * Long-valued key material; the static block XORs it with a further constant and splits the
     * result into the eight bytes of a DES key.
     */
    private static final long KEY = StringKeys.forClass(0xEA9C1DCCE83B998EL,
            0x4BF7C510DF27C060L, MethodHandles.lookup().lookupClass())
            .derive(0x32A389DB8377L);
    /**
     * Set by rayTrace so that getOutlineShape yields one half-size cell instead of the full cube;
     * it belongs to the block instance, so every call on that instance shares it.
     */
    private boolean rayTracing;
    /**
     * Index 0 to 7 of the cell that getOutlineShape describes while rayTracing is set: bit 0 picks
     * the x half, bit 1 the z half and bit 2 the y half.
     */
    private int rayTracePart;
    /**
     * Facing property limited to the horizontal plane; its horizontal index selects a row of
     * RAY_TRACE_SKIPPED, and its index is packed into metadata.
     */
    public static final EnumProperty FACING;

    static
    {
        // Any failure here, checked or not, is rethrown unchanged through sneakyThrow, and the
        // throw statement lets the compiler treat the final fields as assigned on every path.
        try
        {
            // decrypt the property names
            long key = KEY ^ 0x59E651A11016L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are taken big-endian: byte 0 is the top eight bits, and byte i is found by
            // shifting it to the top and then down by 56, so 0x0102030405060708 gives 01 02 03 04
            // 05 06 07 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            // CBC mode needs an eight-byte IV; the same IV is used for every chunk, and each chunk
            // is decrypted on its own with doFinal.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] names = new String[3];
            int count = 0;
            String data = "";
            int length = ""
                    .length();
            // The first encrypted chunk is eight characters long; every later chunk is preceded by
            // one character whose value gives that chunk's length.
            int chunk = 8;
            int offset = -1;
            while (true)
            {
                // Steps past the length prefix; on the first pass it only moves offset from -1 to
                // 0, where there is no prefix.
                offset++;
                String part = data.substring(offset, offset + chunk);
                // ISO-8859-1 turns each character from 0 to 255 into exactly one byte, giving back
                // the raw ciphertext; intern makes each name the canonical string instance. The
                // names come out in the order HALF, SHAPE, FACING.
                names[count++] = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // After a chunk, offset points at the next length prefix, and reaching the end of
                // the data ends the loop.
                if ((offset += chunk) >= length)
                    break;
                chunk = data.charAt(offset);
            }
            FACING = EnumProperty.ofFiltered(names[2], Direction2.Plane.HORIZONTAL);
            HALF = EnumLookup.ofAll(names[0], StairBlock$Half.class);
            SHAPE = EnumLookup.ofAll(names[1], StairBlock$Shape.class);
            // Each row lists, in the ascending order that Arrays.binarySearch in rayTrace
            // requires, the two empty cells for one facing and half. Rows 0 to 3 are for bottom
            // stairs and skip upper cells 4 to 7; rows 4 to 7 are for top stairs and skip lower
            // cells 0 to 3.
            RAY_TRACE_SKIPPED = new int[][] {
                {4, 5}, {5, 7}, {6, 7}, {4, 6}, {0, 1}, {1, 3}, {0, 2}, {2, 3}
            };
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Material comes from the base state's block through the super constructor; hardness and sound
     * are then copied from that same block.
     */
    protected StairBlock(BindingState baseState)
    {
        super(baseState.getType().material);
        // The default state faces NORTH on the BOTTOM half with a STRAIGHT shape; getActualState
        // later overwrites SHAPE from the neighbours.
        setDefaultState(stateContainer.getDefaultState().withValue(FACING, Direction2.NORTH)
                .withValue(HALF, StairBlock$Half.BOTTOM).withValue(SHAPE, StairBlock$Shape.STRAIGHT));
        baseBlock = baseState.getType();
        this.baseState = baseState;
        setHardness(baseBlock.hardness);
        // The base resistance is divided by three before it is stored; getExplosionResistance
        // ignores this value and asks the base block directly.
        setResistance(baseBlock.resistance / 3.0F);
        setSoundGroup(baseBlock.sound);
        setLightOpacity(255);
        setCreativeTab(CreativeTabs.BUILDING_BLOCKS);
    }

    /**
     * Returns 1 or 2 when the stair forms an outer corner, otherwise 0. It inspects the block on
     * the side the stair faces. A corner exists if that block is a stair of the same half facing a
     * perpendicular direction, and the block on the opposite side from that facing is not an
     * identical stair. Example: a BOTTOM stair facing EAST, with an east neighbour that is a
     * BOTTOM stair facing NORTH and no identical stair to the south, gives 2; the TOP version
     * gives 1. The tests match those in setStepBounds.
     */
    public int getOuterCornerType(BlockAccess access, Vector32 pos)
    {
        BindingState state = access.getBlockState(pos);
        Direction2 facing = (Direction2) state.getValue(FACING);
        StairBlock$Half half = (StairBlock$Half) state.getValue(HALF);
        boolean top = half == StairBlock$Half.TOP;
        if (facing == Direction2.EAST)
        {
            BindingState neighbor = access.getBlockState(pos.east());
            // A neighbour counts only if it is a stair of the same half, so a TOP stair and a
            // BOTTOM stair never form a corner.
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.NORTH && !isSameStair(access, pos.south(), state))
                    return top ? 1 : 2;
                if (neighborFacing == Direction2.SOUTH && !isSameStair(access, pos.north(), state))
                    return top ? 2 : 1;
            }
        }
        else if (facing == Direction2.WEST)
        {
            BindingState neighbor = access.getBlockState(pos.west());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.NORTH && !isSameStair(access, pos.south(), state))
                    return top ? 2 : 1;
                if (neighborFacing == Direction2.SOUTH && !isSameStair(access, pos.north(), state))
                    return top ? 1 : 2;
            }
        }
        else if (facing == Direction2.SOUTH)
        {
            BindingState neighbor = access.getBlockState(pos.south());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.WEST && !isSameStair(access, pos.east(), state))
                    return top ? 2 : 1;
                if (neighborFacing == Direction2.EAST && !isSameStair(access, pos.west(), state))
                    return top ? 1 : 2;
            }
        }
        else if (facing == Direction2.NORTH)
        {
            BindingState neighbor = access.getBlockState(pos.north());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.WEST && !isSameStair(access, pos.east(), state))
                    return top ? 1 : 2;
                if (neighborFacing == Direction2.EAST && !isSameStair(access, pos.west(), state))
                    return top ? 2 : 1;
            }
        }
        return 0;
    }

    @Override
    public Vec32 modifyAcceleration(World world, Vector32 pos, Entity entity, Vec32 motion)
    {
        return baseBlock.modifyAcceleration(world, pos, entity, motion);
    }

    /**
     * Sets the outline to the raised step and returns false when an outer corner cut it to a
     * quarter. The step fills the y half opposite the stair's half, so a BOTTOM stair's step spans
     * y 0.5 to 1. It also fills one horizontal half chosen by facing: x 0.5-1 for EAST, x 0-0.5
     * for WEST, z 0.5-1 for SOUTH, z 0-0.5 for NORTH. Example: BOTTOM, facing EAST, outer corner
     * with a NORTH-facing neighbour gives x 0.5-1, y 0.5-1, z 0-0.5 and returns false.
     */
    public boolean setStepBounds(BlockAccess access, Vector32 pos)
    {
        BindingState state = access.getBlockState(pos);
        Direction2 facing = (Direction2) state.getValue(FACING);
        StairBlock$Half half = (StairBlock$Half) state.getValue(HALF);
        boolean top = half == StairBlock$Half.TOP;
        float minY = 0.5F;
        float maxY = 1.0F;
        if (top)
        {
            minY = 0.0F;
            maxY = 0.5F;
        }
        // These defaults already form the NORTH box; the other facings overwrite part of them
        // below.
        float minX = 0.0F;
        float maxX = 1.0F;
        float minZ = 0.0F;
        float maxZ = 0.5F;
        boolean straight = true;
        if (facing == Direction2.EAST)
        {
            minX = 0.5F;
            maxZ = 1.0F;
            BindingState neighbor = access.getBlockState(pos.east());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                // At most one of the two corner cases applies; the step keeps its facing half and
                // loses one half along the other axis.
                if (neighborFacing == Direction2.NORTH && !isSameStair(access, pos.south(), state))
                {
                    maxZ = 0.5F;
                    straight = false;
                }
                else if (neighborFacing == Direction2.SOUTH && !isSameStair(access, pos.north(), state))
                {
                    minZ = 0.5F;
                    straight = false;
                }
            }
        }
        else if (facing == Direction2.WEST)
        {
            maxX = 0.5F;
            maxZ = 1.0F;
            BindingState neighbor = access.getBlockState(pos.west());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.NORTH && !isSameStair(access, pos.south(), state))
                {
                    maxZ = 0.5F;
                    straight = false;
                }
                else if (neighborFacing == Direction2.SOUTH && !isSameStair(access, pos.north(), state))
                {
                    minZ = 0.5F;
                    straight = false;
                }
            }
        }
        else if (facing == Direction2.SOUTH)
        {
            minZ = 0.5F;
            maxZ = 1.0F;
            BindingState neighbor = access.getBlockState(pos.south());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.WEST && !isSameStair(access, pos.east(), state))
                {
                    maxX = 0.5F;
                    straight = false;
                }
                else if (neighborFacing == Direction2.EAST && !isSameStair(access, pos.west(), state))
                {
                    minX = 0.5F;
                    straight = false;
                }
            }
        }
        else if (facing == Direction2.NORTH)
        {
            BindingState neighbor = access.getBlockState(pos.north());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.WEST && !isSameStair(access, pos.east(), state))
                {
                    maxX = 0.5F;
                    straight = false;
                }
                else if (neighborFacing == Direction2.EAST && !isSameStair(access, pos.west(), state))
                {
                    minX = 0.5F;
                    straight = false;
                }
            }
        }
        // The shape stays set after return: addCollisionBoxes consumes it, while getActualState
        // calls this method only for its result.
        setOutlineShape(minX, minY, minZ, maxX, maxY, maxZ);
        return straight;
    }

    /**
     * True only if the block at pos is a stair with the same half and facing as state; the corner
     * tests use it so that a straight run of stairs forms no corner.
     */
    public static boolean isSameStair(BlockAccess access, Vector32 pos, BindingState state)
    {
        BindingState other = access.getBlockState(pos);
        Block block = other.getType();
        if (!isStairs(block))
            return false;
        if (other.getValue(HALF) != state.getValue(HALF))
            return false;
        return other.getValue(FACING) == state.getValue(FACING);
    }

    @Override
    public int getLightmapCoords(BlockAccess access, Vector32 pos)
    {
        return baseBlock.getLightmapCoords(access, pos);
    }

    /**
     * Runs the neighbour-change logic as if air had changed next to the stair, passing baseState
     * rather than state, and then lets the base block react with the base state.
     */
    @Override
    public void onBlockAdded(World world, Vector32 pos, BindingState state)
    {
        onNeighborChanged(world, pos, baseState, Blocks.AIR);
        baseBlock.onBlockAdded(world, pos, baseState);
    }

    // decodes the UTF-8 like byte form produced for the encrypted strings
    private static String decode(byte[] bytes)
    {
        int count = 0;
        int length;
        // The output never has more chars than the input has bytes, so sizing the array by byte
        // count is enough; count tracks how much of it is used.
        char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length)
        {
            int b;
            if ((b = 0xFF & bytes[i]) < 0xC0)
            {
                chars[count++] = (char) b;
            }
            else if (b < 0xE0)
            {
                char c = (char) ((char) (b & 0x1F) << 6);
                i++;
                chars[count++] = (char) (c | (char) (bytes[i] & 0x3F));
            }
            else if (i < length - 2)
            {
                char c = (char) ((char) (b & 0x0F) << 12);
                i++;
                c = (char) (c | (char) (bytes[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char) (c | (char) (bytes[i] & 0x3F));
            }
            // Moves past the last byte consumed by whichever branch ran.
            i++;
        }
        return new String(chars, 0, count);
    }

    @Override
    public boolean isCollidable()
    {
        return baseBlock.isCollidable();
    }

    @Override
    public void onEntityCollision(World world, Vector32 pos, Entity entity)
    {
        baseBlock.onEntityCollision(world, pos, entity);
    }

    @Override
    public void onBroken(World world, Vector32 pos, BindingState state)
    {
        baseBlock.onBroken(world, pos, state);
    }

    /**
     * Adds up to three boxes, reshaping the outline and calling the superclass collector after
     * each one: the full-width slab, the step, and for an inner corner the extra quarter.
     * setCornerBounds runs only when the step stayed straight, since an outer corner gets no third
     * box. The final reset leaves the outline as a whole cube afterwards.
     */
    @Override
    public void addCollisionBoxes(World world, Vector32 pos, BindingState state, BoundingBox mask, List boxes, Entity entity)
    {
        setBaseBounds(world, pos);
        super.addCollisionBoxes(world, pos, state, mask, boxes, entity);
        boolean straight = setStepBounds(world, pos);
        super.addCollisionBoxes(world, pos, state, mask, boxes, entity);
        if (straight && setCornerBounds(world, pos))
            super.addCollisionBoxes(world, pos, state, mask, boxes, entity);
        setOutlineShape(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
    }

    @Override
    public boolean isOpaqueCube()
    {
        return false;
    }

    @Override
    public void randomDisplayTick(World world, Vector32 pos, BindingState state, Random random)
    {
        baseBlock.randomDisplayTick(world, pos, state, random);
    }

    /**
     * Facing copies the placer's horizontal facing. Clicking a bottom face always gives TOP and
     * clicking a top face gives BOTTOM. On a side face the choice depends on hitY: 0.5 or below
     * gives BOTTOM, while 0.7 gives TOP.
     */
    @Override
    public BindingState getPlacementState(World world, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ, int meta, Entity2 placer)
    {
        BindingState state = super.getPlacementState(world, pos, side, hitX, hitY, hitZ, meta, placer)
                .withValue(FACING, placer.getHorizontalFacing()).withValue(SHAPE, StairBlock$Shape.STRAIGHT);
        if (side != Direction2.DOWN && (side == Direction2.UP || hitY <= 0.5))
            return state.withValue(HALF, StairBlock$Half.BOTTOM);
        return state.withValue(HALF, StairBlock$Half.TOP);
    }

    @Override
    public void onStateReplaced(World world, Vector32 pos, BindingState state)
    {
        baseBlock.onStateReplaced(world, pos, baseState);
    }

    /**
     * Derives SHAPE from the neighbours. If the step is straight, an inner corner may apply, with
     * 1 meaning INNER_RIGHT and 2 INNER_LEFT; otherwise the outer type gives OUTER_RIGHT or
     * OUTER_LEFT. A 0 in either branch gives STRAIGHT, and any other value leaves SHAPE as it was.
     * setStepBounds is called for its result but also changes the shared outline shape.
     */
    @Override
    public BindingState getActualState(BindingState state, BlockAccess access, Vector32 pos)
    {
        if (setStepBounds(access, pos))
        {
            switch (getInnerCornerType(access, pos))
            {
            case 0:
                state = state.withValue(SHAPE, StairBlock$Shape.STRAIGHT);
                break;

            case 1:
                state = state.withValue(SHAPE, StairBlock$Shape.INNER_RIGHT);
                break;

            case 2:
                state = state.withValue(SHAPE, StairBlock$Shape.INNER_LEFT);
                break;

            default:
                break;
            }
            return state;
        }
        switch (getOuterCornerType(access, pos))
        {
        case 0:
            state = state.withValue(SHAPE, StairBlock$Shape.STRAIGHT);
            break;

        case 1:
            state = state.withValue(SHAPE, StairBlock$Shape.OUTER_RIGHT);
            break;

        case 2:
            state = state.withValue(SHAPE, StairBlock$Shape.OUTER_LEFT);
            break;

        default:
            break;
        }
        return state;
    }

    /**
     * Value 4 selects TOP, and the facing index is 5 minus the low two bits, so meta 6 gives TOP
     * with index 3. Bit value 8 and higher bits are ignored.
     */
    @Override
    public BindingState getStateFromMeta(int meta)
    {
        return getDefaultState().withValue(HALF, (meta & 4) > 0 ? StairBlock$Half.TOP : StairBlock$Half.BOTTOM)
                .withValue(FACING, Direction2.byIndex(5 - (meta & 3)));
    }

    @Override
    public BoundingBox getSelectionBox(World world, Vector32 pos)
    {
        return baseBlock.getSelectionBox(world, pos);
    }

    @Override
    public boolean isFullCube()
    {
        return false;
    }

    /**
     * Inverse of getStateFromMeta. Subtraction binds tighter than |, so the result is meta | (5 -
     * index); this fits the low two bits only for facing indices 2 to 5. A TOP stair with index 3
     * gives 6.
     */
    @Override
    public int getMetaFromState(BindingState state)
    {
        int meta = 0;
        if (state.getValue(HALF) == StairBlock$Half.TOP)
            meta |= 4;
        return meta | 5 - ((Direction2) state.getValue(FACING)).getIndex();
    }

    /**
     * Passes baseState, DOWN and zero hit coordinates instead of the values received, so the base
     * block never learns which face was clicked or where.
     */
    @Override
    public boolean onActivated(World world, Vector32 pos, BindingState state, Player2 player, Direction2 side, float hitX, float hitY, float hitZ)
    {
        return baseBlock.onActivated(world, pos, baseState, player, Direction2.DOWN, 0.0F, 0.0F, 0.0F);
    }

    /**
     * Sets the slab part: y 0.5 to 1 for a TOP stair and y 0 to 0.5 otherwise, each across the
     * full x and z range.
     */
    public void setBaseBounds(BlockAccess access, Vector32 pos)
    {
        if (access.getBlockState(pos).getValue(HALF) == StairBlock$Half.TOP)
            setOutlineShape(0.0F, 0.5F, 0.0F, 1.0F, 1.0F, 1.0F);
        else
            setOutlineShape(0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 1.0F);
    }

    @Override
    public boolean canCollideCheck(BindingState state, boolean hitIfLiquid)
    {
        return baseBlock.canCollideCheck(state, hitIfLiquid);
    }

    /**
     * Counterpart of getOuterCornerType for inner corners. It inspects the block behind the stair
     * (west for EAST facing) and applies the identical-stair test on the side the neighbour faces.
     * Example: a BOTTOM stair facing EAST, with a west neighbour that is a BOTTOM stair facing
     * NORTH and a north block that is not an identical stair, gives 2; the TOP version gives 1.
     */
    public int getInnerCornerType(BlockAccess access, Vector32 pos)
    {
        BindingState state = access.getBlockState(pos);
        Direction2 facing = (Direction2) state.getValue(FACING);
        StairBlock$Half half = (StairBlock$Half) state.getValue(HALF);
        boolean top = half == StairBlock$Half.TOP;
        if (facing == Direction2.EAST)
        {
            BindingState neighbor = access.getBlockState(pos.west());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.NORTH && !isSameStair(access, pos.north(), state))
                    return top ? 1 : 2;
                if (neighborFacing == Direction2.SOUTH && !isSameStair(access, pos.south(), state))
                    return top ? 2 : 1;
            }
        }
        else if (facing == Direction2.WEST)
        {
            BindingState neighbor = access.getBlockState(pos.east());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.NORTH && !isSameStair(access, pos.north(), state))
                    return top ? 2 : 1;
                if (neighborFacing == Direction2.SOUTH && !isSameStair(access, pos.south(), state))
                    return top ? 1 : 2;
            }
        }
        else if (facing == Direction2.SOUTH)
        {
            BindingState neighbor = access.getBlockState(pos.north());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.WEST && !isSameStair(access, pos.west(), state))
                    return top ? 2 : 1;
                if (neighborFacing == Direction2.EAST && !isSameStair(access, pos.east(), state))
                    return top ? 1 : 2;
            }
        }
        else if (facing == Direction2.NORTH)
        {
            BindingState neighbor = access.getBlockState(pos.south());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.WEST && !isSameStair(access, pos.west(), state))
                    return top ? 1 : 2;
                if (neighborFacing == Direction2.EAST && !isSameStair(access, pos.east(), state))
                    return top ? 2 : 1;
            }
        }
        return 0;
    }

    /**
     * For an inner corner, sets the outline to the extra quarter at step height and returns true.
     * Otherwise it leaves the outline as it was and returns false, so the box from setStepBounds
     * stays. The WEST and SOUTH branches move one axis before the facing test; without a corner
     * this has no effect, since the shape is applied only when corner is set. Example: BOTTOM,
     * facing EAST, west neighbour facing NORTH gives x 0-0.5, y 0.5-1, z 0-0.5.
     */
    public boolean setCornerBounds(BlockAccess access, Vector32 pos)
    {
        BindingState state = access.getBlockState(pos);
        Direction2 facing = (Direction2) state.getValue(FACING);
        StairBlock$Half half = (StairBlock$Half) state.getValue(HALF);
        boolean top = half == StairBlock$Half.TOP;
        float minY = 0.5F;
        float maxY = 1.0F;
        if (top)
        {
            minY = 0.0F;
            maxY = 0.5F;
        }
        float minX = 0.0F;
        float maxX = 0.5F;
        float minZ = 0.5F;
        float maxZ = 1.0F;
        boolean corner = false;
        if (facing == Direction2.EAST)
        {
            BindingState neighbor = access.getBlockState(pos.west());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.NORTH && !isSameStair(access, pos.north(), state))
                {
                    minZ = 0.0F;
                    maxZ = 0.5F;
                    corner = true;
                }
                else if (neighborFacing == Direction2.SOUTH && !isSameStair(access, pos.south(), state))
                {
                    minZ = 0.5F;
                    maxZ = 1.0F;
                    corner = true;
                }
            }
        }
        else if (facing == Direction2.WEST)
        {
            BindingState neighbor = access.getBlockState(pos.east());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                minX = 0.5F;
                maxX = 1.0F;
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.NORTH && !isSameStair(access, pos.north(), state))
                {
                    minZ = 0.0F;
                    maxZ = 0.5F;
                    corner = true;
                }
                else if (neighborFacing == Direction2.SOUTH && !isSameStair(access, pos.south(), state))
                {
                    minZ = 0.5F;
                    maxZ = 1.0F;
                    corner = true;
                }
            }
        }
        else if (facing == Direction2.SOUTH)
        {
            BindingState neighbor = access.getBlockState(pos.north());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                minZ = 0.0F;
                maxZ = 0.5F;
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.WEST && !isSameStair(access, pos.west(), state))
                {
                    corner = true;
                }
                else if (neighborFacing == Direction2.EAST && !isSameStair(access, pos.east(), state))
                {
                    minX = 0.5F;
                    maxX = 1.0F;
                    corner = true;
                }
            }
        }
        else if (facing == Direction2.NORTH)
        {
            BindingState neighbor = access.getBlockState(pos.south());
            if (isStairs(neighbor.getType()) && half == neighbor.getValue(HALF))
            {
                Direction2 neighborFacing = (Direction2) neighbor.getValue(FACING);
                if (neighborFacing == Direction2.WEST && !isSameStair(access, pos.west(), state))
                {
                    corner = true;
                }
                else if (neighborFacing == Direction2.EAST && !isSameStair(access, pos.east(), state))
                {
                    minX = 0.5F;
                    maxX = 1.0F;
                    corner = true;
                }
            }
        }
        if (corner)
            setOutlineShape(minX, minY, minZ, maxX, maxY, maxZ);
        return corner;
    }

    @Override
    public float getExplosionResistance(Entity entity)
    {
        return baseBlock.getExplosionResistance(entity);
    }

    @Override
    protected BlockStateContainer createStateContainer()
    {
        // The order FACING, HALF, SHAPE is the order the properties are handed to the container;
        // all three are assigned in the static block.
        Property2[] properties = new Property2[3];
        properties[0] = FACING;
        properties[1] = HALF;
        properties[2] = SHAPE;
        return new BlockStateContainer(this, properties);
    }

    @Override
    public RenderType getRenderLayer()
    {
        return baseBlock.getRenderLayer();
    }

    /**
     * Traces the eight half-size cells one at a time and returns the hit nearest the start. The
     * row index is the facing's horizontal index plus 4 for TOP, so a TOP stair with index 1 uses
     * row 5 and skips cells 1 and 3. Cells in that row are not traced, and their slots are cleared
     * again before the selection.
     */
    @Override
    public HitResult rayTrace(World world, Vector32 pos, Vec32 start, Vec32 end)
    {
        HitResult[] hits = new HitResult[8];
        BindingState state = world.getBlockState(pos);
        int index = ((Direction2) state.getValue(FACING)).getHorizontalIndex();
        boolean top = state.getValue(HALF) == StairBlock$Half.TOP;
        int[] skipped = RAY_TRACE_SKIPPED[index + (top ? 4 : 0)];
        // getOutlineShape reads this flag and rayTracePart to describe the current cell instead of
        // the full cube.
        rayTracing = true;
        for (int part = 0; part < 8; part++)
        {
            rayTracePart = part;
            // binarySearch needs the row sorted; a negative result means the cell is not skipped
            // and must be traced.
            if (Arrays.binarySearch(skipped, part) < 0)
                hits[part] = super.rayTrace(world, pos, start, end);
        }
        for (int part : skipped)
            hits[part] = null;
        HitResult farthest = null;
        double farthestDistance = 0.0;
        for (HitResult hit : hits)
        {
            if (hit != null)
            {
                // The largest squared distance to end belongs to the hit closest to the start of
                // the ray. A hit exactly at end, at distance 0, is never chosen, and with no hits
                // the method returns null.
                double distance = hit.hitVec.distanceSquaredTo(end);
                if (distance > farthestDistance)
                {
                    farthest = hit;
                    farthestDistance = distance;
                }
            }
        }
        return farthest;
    }

    @Override
    public BlockType getMapColor(BindingState state)
    {
        // Ignores the given state and reports the colour of the base state.
        return baseBlock.getMapColor(baseState);
    }

    @Override
    public void onDestroyedByExplosion(World world, Vector32 pos, Explosion explosion)
    {
        baseBlock.onDestroyedByExplosion(world, pos, explosion);
    }

    @Override
    public boolean canPlaceAt(World world, Vector32 pos)
    {
        return baseBlock.canPlaceAt(world, pos);
    }

    @Override
    public int getTickRate(World world)
    {
        return baseBlock.getTickRate(world);
    }

    /**
     * Cell bounds come from the bits of rayTracePart: bit 0 moves x to 0.5-1, bit 1 moves z and
     * bit 2 moves y. Part 5 (binary 101) gives x 0.5-1, y 0.5-1, z 0-0.5. When rayTracing is not
     * set, the outline is the full cube.
     */
    @Override
    public void getOutlineShape(BlockAccess access, Vector32 pos)
    {
        if (rayTracing)
        {
            setOutlineShape(0.5F * (rayTracePart % 2),
                    0.5F * (rayTracePart / 4 % 2),
                    0.5F * (rayTracePart / 2 % 2),
                    0.5F + 0.5F * (rayTracePart % 2),
                    0.5F + 0.5F * (rayTracePart / 4 % 2),
                    0.5F + 0.5F * (rayTracePart / 2 % 2));
            return;
        }
        setOutlineShape(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
    }

    @Override
    public void scheduledTick(World world, Vector32 pos, BindingState state, Random random)
    {
        baseBlock.scheduledTick(world, pos, state, random);
    }

    @Override
    public void onBlockBreakStart(World world, Vector32 pos, Player2 player)
    {
        baseBlock.onBlockBreakStart(world, pos, player);
    }

    /**
     * Any StairBlock instance counts, whatever its base block, so stairs with different base
     * blocks still join into corners.
     */
    public static boolean isStairs(Block block)
    {
        return block instanceof StairBlock;
    }

    /**
     * The cast to X is unchecked and erased, so any Throwable, checked ones included, escapes
     * without a throws clause. The RuntimeException return type only lets callers write throw in
     * front of the call.
     */
    private static <X extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws X
    {
        throw (X) thrown;
    }
}

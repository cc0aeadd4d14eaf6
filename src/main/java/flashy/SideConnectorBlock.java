/*
 * Defines a wall-mounted connector block whose state combines a horizontal side, a powered flag
 * and a flat or raised shape, packed into four metadata bits. On the server, neighbor updates
 * remove the block when the block behind it is no longer a valid support, and keep the powered
 * flag in step with incoming power. Bounds are held on the block instance and recomputed from the
 * state at a position by refreshConnections just before collision, neighbor and hit queries reach
 * the superclass. The three property names come from a DES-decrypted table in the static
 * initializer, which must succeed before any property field is usable.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SideConnectorBlock extends Block {
    /**
     * Seed for the decryption key, built by combining two constants with this class's own lookup
     * class and passing the result through findNext. The static block XORs it with one more
     * constant before use.
     */
    private static final long KEY_SEED = CachedNode.combine(0x924f739c3e2dafccL, 0xfb71c52ebeebbc20L, MethodHandles.lookup().lookupClass()).findNext(0x9a2b35c0797eL);

    /**
     * Holds horizontal directions only, since the static block builds it from
     * Direction2.Plane.values.
     */
    public static final EnumProperty sideProperty;
    public static final BooleanProperty poweredProperty;
    public static final EnumLookup shapeProperty;

    @Override
    public void neighborChanged(World world, Vector32 pos, BindingState state, Block neighbor) {
        if (!world.isRemote) {
            // The supporting block sits opposite the stored side, so a block facing EAST is
            // attached to the block one step WEST.
            Vector32 attachedPos = pos.stepBy(((Direction2) state.getValue(sideProperty)).getOpposite());
            if (!isValidSupport(world.getBlockState(attachedPos).getType())) {
                // Removal happens before the item drop, and the return skips the power update for
                // a block that no longer exists.
                world.setBlockToAir(pos);
                this.dropBlockAsItem(world, pos, state, 0);
                return;
            }

            boolean receivingPower = world.isBlockPowered(pos);
            // Power is only re-checked when this position is powered or the changed neighbor can
            // emit power. Flag 2 on the state write and an event chosen by the new powered value
            // follow only when the stored value differs.
            if (receivingPower || neighbor.canProvidePower()) {
                boolean powered = (Boolean) state.getValue(poweredProperty);
                if (powered != receivingPower) {
                    world.setBlockState(pos, state.withValue(poweredProperty, receivingPower), 2);
                    world.playEvent(null, receivingPower ? 1003 : 1006, pos, 0);
                }
            }
        }
    }

    @Override
    public HitResult onNeighborUpdate(World world, Vector32 vec3i, Vec32 vec3d, Vec32 vec3d1) {
        this.refreshConnections((BlockAccess) world, vec3i);
        return super.onNeighborUpdate(world, vec3i, vec3d, vec3d1);
    }


    /**
     * Accepts solid full cubes, air, ConnectingBlock2 and StairBlock. Anything else makes
     * neighborChanged break the block and canConnectSide reject placement.
     */
    private static boolean isValidSupport(Block block) {
        if (block.material.isSolid() && block.isFullCube()) {
            return true;
        }

        if (block == Blocks.AIR) {
            return true;
        }

        if (block instanceof ConnectingBlock2 || block instanceof StairBlock) {
            return true;
        }

        return false;
    }

    /**
     * Only the low two bits count, so 6 (binary 110) gives EAST. This is the inverse of
     * getSideBit.
     */
    protected static Direction2 sideForIndex(int meta) {
        switch (meta & 3) {
            case 0:
                return Direction2.NORTH;
            case 1:
                return Direction2.SOUTH;
            case 2:
                return Direction2.EAST;
            default:
                return Direction2.WEST;
        }
    }

    @Override
    public boolean canConnectSide(World worldIn, Vector32 pos, Direction2 side) {
        // Vertical faces never connect because the side property holds only horizontal values.
        if (side.getAxis().isVertical()) {
            return false;
        }

        Block neighbor = worldIn.getBlockState(pos.stepBy(side.getOpposite())).getType();

        return isValidSupport(neighbor);
    }

    @Override
    public BindingState getStateForPlacement(World worldIn, Vector32 pos, Direction2 facing, float hitX, float hitY, float hitZ, int meta, Entity2 placer) {

        BindingState state = this.defaultState();
        if (facing.getAxis().isHorizontal()) {
            state = state.withValue(sideProperty, facing).withValue(poweredProperty, false);
            // A click on the upper half of the face makes a RAISED shape: hitY 0.7 gives RAISED,
            // while exactly 0.5 gives FLAT. A vertical facing skips both writes and returns the
            // default NORTH, unpowered, FLAT state.
            state = state.withValue(shapeProperty, hitY > 0.5f ? ShapeType.RAISED : ShapeType.FLAT);
        }
        return state;
    }

    @Override
    public BindingState getMetaStateFromIndex(int meta) {
        // Bits 0-1 hold the side, bit 2 the powered flag and bit 3 the raised shape. For example,
        // 14 (binary 1110) decodes to EAST, powered, RAISED.
        return this.defaultState()
            .withValue(sideProperty, sideForIndex(meta))
            .withValue(poweredProperty, (meta & 4) != 0)
            .withValue(shapeProperty, (meta & 8) == 0 ? ShapeType.FLAT : ShapeType.RAISED)
        ;
    }

    /**
     * Any direction other than NORTH, SOUTH or EAST maps to 3, the same value WEST gets.
     */
    protected static int getSideBit(Direction2 direction) {
        switch (direction) {
            case NORTH:
                return 0;
            case SOUTH:
                return 1;
            case EAST:
                return 2;
            default:
                return 3;
        }
    }

    @SuppressWarnings("MagicNumber")
    private static String decodeString(byte[] result) {
        int resultLength = 0;

        char[] outArray = new char[result.length];

        for (int i = 0; i < result.length; i++) {
            int b = result[i] & 0xFF;

            if (b < 0xC0) {
                outArray[resultLength++] = (char) b;
            } else if (b < 0xE0) {
                char out = (char) ((b & 0x1F) << 6);
                out |= (char) (result[++i] & 0x3F);
                outArray[resultLength++] = (char) out;
            } else if (i < result.length - 2) {
                char out = (char) ((b & 0x0F) << 12);
                out |= (char) ((result[++i] & 0x3F) << 6);
                out |= (char) ((result[++i] & 0x3F));
                outArray[resultLength++] = (char) out;
            }
        }

        return new String(outArray, 0, resultLength);
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, sideProperty, poweredProperty, shapeProperty);
    }

    /**
     * Outside the client-side flag, the shape is ignored and the base bounds are always the bottom
     * slab from 0 to 0.1875.
     */
    public void setBoundsForState(BindingState state) {
        boolean clientSide = Flags.isClientSide();
        if (clientSide && state.getType() != this) {
            return;
        }
        boolean isRaised = state.getValue(shapeProperty) == ShapeType.RAISED;
        Boolean powered = (Boolean) state.getValue(poweredProperty);
        Direction2 side = (Direction2) state.getValue(sideProperty);
        float minY, maxY;

        if (clientSide && isRaised) {
            minY = 0.8125f;
            maxY = 1f;
        } else {
            minY = 0f;
            maxY = 0.1875f;
        }

        setBounds(0f, minY, 0f, 1f, maxY, 1f);

        // A powered state replaces the slab with a full-height panel 0.1875 thick against one
        // side.
        if (!powered) return;

        if (clientSide && side == Direction2.NORTH) {
            setBounds(0.0F, 0.0F, 0.8125F, 1.0F, 1.0F, 1.0F);
        }
        if (clientSide && side == Direction2.SOUTH) {
            setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.1875F);
        }
        if (clientSide && side == Direction2.EAST) {
            setBounds(0.8125F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
        }
        // Without the client-side flag this last check compares against north
        if (side == (clientSide ? Direction2.WEST : Direction2.NORTH)) {
            setBounds(0.0F, 0.0F, 0.0F, 0.1875F, 1.0F, 1.0F);
        }
    }

    @Override
    public void refreshConnections(BlockAccess blockAccess, Vector32 vec3i) {
        setBoundsForState(blockAccess.getBlockState(vec3i));
    }

    protected SideConnectorBlock(BlockState2 builder) {
        super(builder);
        this.setDefaultState(this.blockState.getDefaultState()
            .withValue(sideProperty, Direction2.NORTH)
            .withValue(poweredProperty, false)
            .withValue(shapeProperty, ShapeType.FLAT)
        );

        // Starts as a full cube until refreshConnections or setDefaultBounds narrows it.
        this.setBounds(0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
        this.setMaterial(Kind.GAMMA);
    }

    @Override
    public BoundingBox3 getCollisionBoundingBox(World worldIn, Vector32 pos, BindingState state) {
        this.refreshConnections((BlockAccess) worldIn, pos);
        return super.getCollisionBoundingBox(worldIn, pos, state);
    }

    @Override
    public boolean onBlockActivated(World worldIn, Vector32 pos, BindingState state, Player2 playerIn, Direction2 side, float hitX, float hitY, float hitZ) {
        // Blocks of this material can't be toggled by hand
        if (this.material == BlockState2.STATE_23) {
            return true;
        }

        // The event id is chosen from the state actually written, not from the state before the
        // click.
        BindingState stuff = state.without(poweredProperty);
        worldIn.setBlockState(pos, stuff, 2);
        worldIn.playEvent(playerIn, (Boolean) stuff.getValue(poweredProperty) ? 1003 : 1006, pos, 0);
        return true;
    }

    @Override
    public void setDefaultBounds() {
        float f = 0.1875f;

        // A slab 0.1875 thick centered on half height, running from 0.40625 to 0.59375.
        this.setBounds(0.0F, 0.5f - f/2f, 0.0F, 1.0F, 0.5f + f/2f, 1.0F);
    }

    @Override
    public boolean isPowered(BlockAccess blockAccess, Vector32 vec3i) {
        // Returns true when the stored powered flag is false.
        return !(Boolean) blockAccess.getBlockState(vec3i).getValue(poweredProperty);
    }

    @Override
    public boolean isSignalSource() {
        return false;
    }

    @Override
    public boolean isFullCube() {
        return false;
    }

    @Override
    public BoundingBox3 getNeighborState(World worldIn, Vector32 pos) {
        this.refreshConnections((BlockAccess) worldIn, pos);

        return super.getNeighborState(worldIn, pos);
    }

    @Override
    public int getMetaFromState(BindingState state) {
        // Mirrors getMetaStateFromIndex. EAST, powered and RAISED give 2 | 4 | 8 = 14.
        int i = 0;

        i |= getSideBit((Direction2) state.getValue(sideProperty));

        if ((boolean) state.getValue(poweredProperty)) {
            i |= 1<<2;
        }

        if (state.getValue(shapeProperty) == ShapeType.RAISED) {
            i |= 1<<3;
        }

        return i;
    }

    @Override
    public RenderType getRenderType() {
        return RenderType.MODEL;
    }

    // Decrypts the string table and builds the properties from it
    static {
        try {
            // The eight key bytes are the key's bytes from most to least significant, and the IV
            // is eight zero bytes.
            long key = KEY_SEED ^ 0x39aabf17b5cL;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
                index++;
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[3];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            int chunkLength = 8;
            // The first chunk is 8 chars long. After each chunk, the char at the next offset gives
            // the next chunk's length, and the loop's offset++ steps past it. Decoded strings fill
            // the array in order.
            outer:
            for (int offset = -1; ; ) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                String text = decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                        decoded[count++] = text;
                        if ((offset += chunkLength) >= dataLength)
                        break outer;
                        else
                        chunkLength = data.charAt(offset);
            }
            String[] strings = decoded;
            // Table positions 2, 0 and 1 give the side, powered and shape names.
            sideProperty = EnumProperty.ofFiltered(strings[2], Direction2.Plane.values);
            poweredProperty = BooleanProperty.of(strings[0]);
            shapeProperty = EnumLookup.ofAll(strings[1], ShapeType.class);
        } catch (Throwable thrown) {

            // Anything thrown here propagates unchanged from the initializer, so class loading
            // fails and the properties are never assigned.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

/*
 * Defines a block that sits against one side of a neighbour (any direction but down) and stays
 * only while that side has support: a horizontal neighbour that World.isPowered accepts, or, for
 * UP, a block below that World.isClearAt accepts or that is a diode, glass, stained glass or
 * cobblestone wall. The chosen side is the block's only state; it is saved in metadata as 1 to 5.
 * onBlockPlaced picks the side, and updateWire and dropIfUnsupported recheck it through
 * canConnectTo when the block is added and whenever a neighbour changes. The name of the side
 * property is decrypted in a static initializer that relies on KEY_SEED already being set.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WireBlock3 extends Block {

    /**
     * Seed fetched from KeyProvider for this class; the static block below reads it, and Java runs
     * static initialisers in textual order, so it is set by then.
     */
    private static final long KEY_SEED = KeyProvider.forClass(0x58cf90620993fef9L ^ 0xe6fa43967c8e3391L,
            0x420fb372957131ddL ^ 0x9aca64b2af5103b7L, MethodHandles.lookup().lookupClass())
            .keyFor(0x5f3149918ba98660L ^ 0x5f31b31a9c97f578L);

    protected WireBlock3() {
        // Starts with UP as the side, the only value that needs no horizontal neighbour.
        super(BlockState2.STATE_28);
        setDefaultState(blockState.getDefaultState()
                .withValue(SIDE_PROPERTY, Direction2.UP));

        setTickRandomly(true);

        setKind(Kind.BETA);
    }

    @Override
    public BoundingBox3 createTileEntity(World world,
                                         Vector32 pos, BindingState state) {
        // The block has no tile entity.
        return null;
    }

    @Override
    public int getMetaFromState(BindingState state) {
        // Meta codes: EAST 1, WEST 2, SOUTH 3, NORTH 4, and 5 for anything else, which in practice
        // is only UP because the property excludes DOWN.
        int side = 0x0;

        switch ((Direction2) state.getValue(SIDE_PROPERTY)) {

            case SOUTH:
                side |= 0x3;
                break;

            case WEST:
                side |= 0x2;
                break;

            case EAST:
                side |= 0x1;
                break;

            case NORTH:
                side |= 0x4;
                break;

            default:
                side |= 0x5;
                break;
        }


        return side;
    }

    @Override
    public BindingState getStateFromMeta(int meta) {
        BindingState state = getDefaultState();

        // Inverse of getMetaFromState. Any code outside 1 to 4, including 0 and 5, becomes UP, so
        // every allowed side survives a round trip.
        switch (meta) {

            case 1:
                state = state.withValue(SIDE_PROPERTY, Direction2.EAST);
                break;

            case 2:
                state = state.withValue(SIDE_PROPERTY, Direction2.WEST);
                break;
            case 3:
                state = state.withValue(SIDE_PROPERTY, Direction2.SOUTH);
                break;

            case 4:
                state = state.withValue(SIDE_PROPERTY, Direction2.NORTH);
                break;

            default:
                state = state.withValue(SIDE_PROPERTY, Direction2.UP);
                break;
        }

        return state;
    }

    public static final EnumProperty SIDE_PROPERTY;

    static {
        try {
            // The property name is stored DES-encrypted; the key is derived from KEY_SEED
            final long key = KEY_SEED ^ (0x83de34c935752554L ^ 0x83de72af7c257250L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Splits the long into eight bytes, most significant first. For i = 1, shifting left
            // by 8 and then right by 56 leaves bits 48 to 55 as the second byte.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The decrypted bytes go through fromModifiedUtf8 and are interned before they become
            // the property name.
            final String name = fromModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();

            // The predicate admits every Direction2 value except DOWN, so hasConnection and block
            // states only ever see the five remaining sides.
            SIDE_PROPERTY = EnumProperty.ofFiltered(name, new Predicate() {
                @Override
                public boolean apply(Object value) {
                    return matchesSide((Direction2) value);
                }

                public boolean matchesSide(Direction2 side) {
                    return side != Direction2.DOWN;
                }
            });
        } catch (Exception e) {
            // Any failure in the cipher setup makes class initialisation fail, and the block class
            // is then unusable.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    protected BlockStateContainer createBlockState() {
        return new BlockStateContainer(this, SIDE_PROPERTY);
    }

    @Override
    public boolean isOpaqueCube() {
        return false;
    }

    @Override
    public boolean isFullCube() {
        return false;
    }

    /**
     * Checks whether the block can stay where it is; if not and it is still in the world,
     * it is dropped and removed.
     * Returns true only if the block can stay.
     */
    protected boolean updateWire(World worldIn, Vector32 pos, BindingState state) {
        // The state passed in may differ from what is stored in the world, as it does when
        // onBlockAdded calls this. So its type is checked here, and the world's own state is
        // checked again before the block is removed.
        if (state.getType() == this) {
            final Direction2 side = (Direction2) state.getValue(SIDE_PROPERTY);
            if (canConnectTo(worldIn, pos, side)) {
                return true;
            }
        }

        // The block would pop off if it was there
        if (worldIn.getBlockState(pos).getType() == this) {
            dropBlockAsItem(worldIn, pos, state, 0);
            worldIn.removeBlock(pos);
        }
        return false;
    }

    @Override
    public boolean hasConnection(final World world,
                                 final Vector32 pos) {
        // Succeeds if any of the five allowed sides could hold the block at pos, whatever side the
        // block actually has.
        for (final Object cur : SIDE_PROPERTY.getValues())
            if (canConnectTo(world, pos, (Direction2) cur)) return true;

        return false;
    }

    @Override
    public RenderType getRenderType() {
        return RenderType.CUTOUT;
    }

    /**
     * Determines if the WireBlock can connect to the given side.
     */
    private boolean canConnectTo(World world, Vector32 pos, Direction2 side) {
        // The support is the block one step against the side. For EAST, sourcePos is the block to
        // the west.
        final Vector32 sourcePos = pos.stepBy(side.getOpposite());
        final Direction2.Axis axis = side.getAxis();

        if (axis.isHorizontal() && world.isPowered(sourcePos, true)) {
            return true;
        } else if (side.equals(Direction2.UP)) {
            if (isRepeaterNeighbor(world, sourcePos)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if the block at the given position can hold a WireBlock on top.
     */
    private boolean isRepeaterNeighbor(World worldIn, Vector32 pos) {
        // Used only for the block below an UP-facing block. The first check is World.isClearAt,
        // and then four specific block types are accepted.
        if (World.isClearAt(worldIn, pos)) {
            return true;
        } else {
            final Block type = worldIn.getBlockState(pos).getType();

            if (type instanceof RedstoneDiode) {
                return true;
            }

            if (type == Blocks.GLASS) {
                return true;
            }

            if (type == Blocks.COBBLESTONE_WALL) {
                return true;
            }

            if (type == Blocks.STAINED_GLASS) {
                return true;
            }
        }

        return false;
    }

    /**
     * Spawns smoke and flame particles above the block, shifted toward the supporting block
     * when attached to a side.
     */
    @Override
    public void randomDisplayTick(World worldIn, Vector32 pos, BindingState state, Random rand) {
        final Direction2 sideProp = (Direction2) state.getValue(SIDE_PROPERTY);
        final double x = pos.getX() + 0.5D;
        final double y = pos.getY() + 0.7D;
        final double z = pos.getZ() + 0.5D;
        final double xOffset = 0.22D;
        final double zOffset = 0.27D;

        // For a horizontal side, the particles move 0.27 toward the support and 0.22 higher. For
        // EAST, the opposite side WEST has stepX -1, giving x = pos.x + 0.23 and y = pos.y + 0.92.
        if (sideProp.getAxis().isHorizontal()) {
            final Direction2 sideOpposite = sideProp.getOpposite();
            worldIn.spawnParticle(ParticleType.SMOKE_NORMAL, x + zOffset * (double) sideOpposite.getStepX(), y + xOffset, z + zOffset * (double) sideOpposite.getStepZ(), 0.0D, 0.0D, 0.0D);
            worldIn.spawnParticle(ParticleType.FLAME, x + zOffset * (double) sideOpposite.getStepX(), y + xOffset, z + zOffset * (double) sideOpposite.getStepZ(), 0.0D, 0.0D, 0.0D);
        } else {
            worldIn.spawnParticle(ParticleType.SMOKE_NORMAL, x, y, z, 0.0D, 0.0D, 0.0D);
            worldIn.spawnParticle(ParticleType.FLAME, x, y, z, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Create a UTF-8 string from bytes in modified UTF-8 format.
     */
    private static String fromModifiedUtf8(final byte[] buf) {
        // Each character uses one to three bytes, so out never needs more slots than buf has
        // bytes.
        int offset = 0;
        final int end = buf.length;
        final char[] out = new char[end];
        int size = 0;
        for (int i = offset; i < end; i++) {
            final int ch = buf[i] & 0xFF;

            // Bytes below 0xC0, including continuation bytes 0x80 to 0xBF, are copied directly as
            // characters.
            if (ch < 0xC0) {
                out[size++] = (char) ch;
            } else if (ch < 0xE0) {
                // Two-byte form. For 0xC3 0xA9, the result is (0x03 << 6) | 0x29 = 0xE9.
                int ch2 = (ch & 0x1F) << 6 |
                        (buf[++i] & 0x3F);
                out[size++] = (char) ch2;
            } else if (i < end - 2) {
                int ch2 = (ch & 0xF) << 12 |
                        (buf[++i] & 0x3F) << 6 |
                        (buf[++i] & 0x3F);
                out[size++] = (char) ch2;
            }
        }
        return new String(out, 0, size);
    }

    @Override
    public void onBlockAdded(World worldIn, Vector32 pos, BindingState state) {
        // If the new block has no support, updateWire drops it at once. This covers the UP default
        // that onBlockPlaced returns when nothing else fits.
        updateWire(worldIn, pos, state);
    }

    /**
     * Shrinks the bounds to the attached side before tracing.
     */
    @Override
    public HitResult collisionRayTrace(World worldIn, Vector32 pos, Vec32 start, Vec32 end) {
        // Reads the side from the world state, because this method receives no state argument.
        final Direction2 side = (Direction2) worldIn.getBlockState(pos).getValue(SIDE_PROPERTY);
        final float width = 0.15F;

        if (side == Direction2.EAST) {
            // A thin post 0.3 deep that hugs the west face, where an EAST-facing block's support
            // lies. It spans y 0.2 to 0.8 and z 0.35 to 0.65.
            setBlockBounds(0.0F, 0.2F, 0.5F - width, width * 2.0F, 0.8F, 0.5F + width);
        } else if (side == Direction2.WEST) {
            setBlockBounds(1.0F - width * 2.0F, 0.2F, 0.5F - width, 1.0F, 0.8F, 0.5F + width);
        } else if (side == Direction2.SOUTH) {
            setBlockBounds(0.5F - width, 0.2F, 0.0F, 0.5F + width, 0.8F, width * 2.0F);
        } else if (side == Direction2.NORTH) {
            setBlockBounds(0.5F - width, 0.2F, 1.0F - width * 2.0F, 0.5F + width, 0.8F, 1.0F);
        } else {
            // The UP case is a 0.2-wide post standing on the floor and 0.6 tall.
            final float size = 0.1F;
            setBlockBounds(0.5F - size, 0.0F, 0.5F - size, 0.5F + size, 0.6F, 0.5F + size);
        }

        return super.collisionRayTrace(worldIn, pos, start, end);
    }

    @Override
    public void onNeighborBlockChange(World worldIn, Vector32 pos, BindingState state, Block neighborBlock) {
        dropIfUnsupported(worldIn, pos, state);
    }

    /**
     * Drops and removes the block when the block it is attached to no longer supports it.
     * Returns true when the block can't stay.
     */
    protected boolean dropIfUnsupported(World worldIn, Vector32 pos, BindingState state) {
        // If updateWire fails, it has already dropped the block when one was present, so true is
        // returned without a second removal.
        if (!updateWire(worldIn, pos, state)) {
            return true;
        }

        final Direction2 side = (Direction2) state.getValue(SIDE_PROPERTY);
        final Direction2.Axis axis = side.getAxis();
        final Direction2 sideOpposite = side.getOpposite();
        boolean drop = false;

        // Repeats the support test for the block's current side. A horizontal side needs a powered
        // neighbour, and UP needs an acceptable block below.
        if (axis.isHorizontal() && !worldIn.isPowered(pos.stepBy(sideOpposite), true)) {
            drop = true;
        } else if (axis.isVertical() && !isRepeaterNeighbor(worldIn, pos.stepBy(sideOpposite))) {
            drop = true;
        }

        if (drop) {
            dropBlockAsItem(worldIn, pos, state, 0);
            worldIn.removeBlock(pos);
            return true;
        }
        return false;
    }

    /**
     * Uses the clicked side if possible, otherwise the first horizontal side with a supporting block.
     */
    @Override
    public BindingState onBlockPlaced(World worldIn, Vector32 pos, Direction2 facing, float hitX, float hitY,
                                      float hitZ, int meta, Entity2 placer) {
        // The clicked face is tried first. If it cannot connect, the horizontal plane is searched
        // in its iteration order, and the first powered neighbour decides the side.
        if (canConnectTo(worldIn, pos, facing)) {
            return getDefaultState().withValue(SIDE_PROPERTY, facing);
        }

        for (final Object cur : Direction2.Plane.HORIZONTAL) {
            final Direction2 side = (Direction2) cur;
            if (worldIn.isPowered(pos.stepBy(side.getOpposite()), true)) {
                return getDefaultState().withValue(SIDE_PROPERTY, side);
            }
        }

        // Falls back to UP even if nothing below supports it. onBlockAdded then removes the block
        // if so.
        return getDefaultState();
    }

}

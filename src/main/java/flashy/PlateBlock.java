/*
 * Defines a fully lit, very thin block with no collision boxes and no drops, backed by a
 * GlowTileEntity. When onEntityCollision is called on the server, it sends the entity to dimension
 * 1, depending on the entity's riding links. Placement is allowed only for side DOWN. Random
 * display ticks emit smoke.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class PlateBlock extends AbstractSlotBehavior {
    public static boolean assertionsDisabled;
    private static final long key = CachedNode.combine(0x89ca4ae9e5641f2fL ^ 0xd2b2dfac394d1eddL, 0x3a3089e06e2efb36L ^ 0x7a814985ca9d0a01L, MethodHandles.lookup().lookupClass()).findNext(0x935428d0b847062cL ^ 0x935488d875e548fdL);

    @Override
    public boolean isOpaqueCube() {
        return false;
    }

    @Override
    public boolean isFullCube() {
        return false;
    }

    protected PlateBlock(BlockState2 materialIn) {
        super(materialIn);
        // Sets the light level to the maximum, 1.0.
        setLightLevel(1.0f);
    }

    @Override
    public BlockType getMapColor(BindingState state) {
        return BlockType.KIND_30;
    }

    @Override
    public int quantityDropped(Random random) {
        // Breaking the block yields nothing.
        return 0;
    }

    @Override
    public boolean canPlaceBlockAt(BlockAccess worldIn, Vector32 pos, Direction2 side) {
        long mask = key ^ (0x40ab8ba74be1eaeeL ^ 0x40abc9b6bce4d712L);
        try {
            // Only side DOWN reaches the superclass check; every other side returns false.
            if (side == Direction2.DOWN) {
                return super.canPlaceBlockAt(worldIn, pos, side);
            }
        } catch (FlashyException e) {
            throw rethrow(e);
        }
        return false;
    }

    @Override
    public void randomDisplayTick(World worldIn, Vector32 pos, BindingState state, Random rand) {
        // Smoke appears at a random x and z inside the block, 0.8 above its base, with zero
        // motion.
        worldIn.spawnParticle(ParticleType.SMOKE_NORMAL, pos.getX() + rand.nextFloat(), pos.getY() + 0.8f, pos.getZ() + rand.nextFloat(), 0.0d, 0.0d, 0.0d, new int[0]);
    }

    /**
     * The empty body adds no boxes, leaving the list unchanged.
     */
    @Override
    public void addCollisionBoxesToList(World worldIn, Vector32 pos, BindingState state, BoundingBox3 mask, List list, Entity entityIn) {
    }

    @Override
    public void onEntityCollision(World worldIn, Vector32 pos, BindingState state, Entity entityIn) {
        long mask = key ^ (0x47c5312b86416688L ^ 0x47c50a0c22983e4cL);
        boolean flag = Flags.isPrimaryFlag();
        try {
            Entity entity = entityIn.ridingEntity;
            // With the flag on, an entity riding something returns at once, and the entity that
            // rides it is checked next. With the flag off, only ridingEntity is checked. Either
            // way travel happens only when the checked link is null and the world is not remote.
            if (flag) {
                if (entity != null) {
                    return;
                }
                entity = entityIn.riddenByEntity;
            }
            if (entity == null && !worldIn.isRemote) {
                entityIn.travelToDimension(1);
            }
        } catch (FlashyException e) {
            throw rethrow(e);
        }
    }

    @Override
    public TileEntity createTileEntity(World world, int metadata) {
        return new GlowTileEntity();
    }

    @Override
    public ItemStack getPickBlock(World worldIn, Vector32 pos) {
        // Returns null, so no stack is picked from this block.
        return null;
    }

    @Override
    public void setBlockBoundsForItemRender(BlockAccess bp, Vector32 pos) {
        // For item rendering the block is 1/16 of a block thick.
        setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 0.0625f, 1.0f);
    }

    private static FlashyException rethrow(FlashyException e) {
        return e;
    }
}

/*
 * Builds a solid column with a round cross-section on top of a required ground block, caps it with
 * a pillar-top block and spawns a SimpleMob above it. tick checks the start position and the whole
 * base disc before it changes anything, so a failed check leaves the world untouched. Only after
 * these checks pass does it fill the layers, spawn the mob and place the cap. When
 * Flags.isEnabled() is false, tick only reports whether the start position is air.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SphereFeature extends TickAction {
    public static boolean assertionsDisabled;
    private Block block;
    private static final long salt = CachedNode.combine(0x2f12d1ef1fc83ecaL ^ 0xecf4dc80319b869bL,
            0x2d5411e511045332L ^ 0xe912307672335ff6L, MethodHandles.lookup().lookupClass())
            .findNext(0x32a592a1ea80085bL ^ 0x32a5185f00bf9516L);

    private static GameException wrap(GameException gameException) {
        return gameException;
    }

    @Override
    public boolean tick(World world, Random random, Vector32 blockPos) {
        long key = salt ^ (0xe57629cdec9d747aL ^ 0xe5764ab0686d51c5L);
        boolean enabled = Flags.isEnabled();
        try {
            boolean free = world.isAirBlock(blockPos);
            // With the feature off, the air check is the whole result, so callers get true for any
            // air position even though nothing is placed.
            if (!enabled) {
                return free;
            }
            if (!free) {
                return false;
            }
            if (assertionsDisabled) {
                throw null;
            }
            // The block directly under the start must be the ground block, a quick rejection
            // before the wider disc scan.
            if (world.getBlockState(blockPos.down()).getType() != this.block) {
                return false;
            }
            if (assertionsDisabled) {
                throw null;
            }
            // Height ranges from 6 to 37 and radius from 1 to 4, since nextInt(n) yields 0 to n-1.
            int height = random.nextInt(32) + 6;
            int radius = random.nextInt(4) + 1;
            MutableVector3 mutableBlockPos = new MutableVector3();
            // every column of the base disc has to stand on the expected block
            for (int x = blockPos.getX() - radius; x <= blockPos.getX() + radius; x++) {
                int startZ = blockPos.getZ() - radius;
                if (assertionsDisabled) {
                    throw null;
                }
                for (int z = startZ; z <= blockPos.getZ() + radius; z++) {
                    int dx = x - blockPos.getX();
                    int dz = z - blockPos.getZ();
                    // The +1 widens the circle slightly: with radius 2 the limit is 5, so offset
                    // (2,1) at 4+1=5 is inside while corner (2,2) at 8 is not.
                    if (dx * dx + dz * dz <= radius * radius + 1) {
                        if (world.getBlockState(mutableBlockPos.set(x, blockPos.getY() - 1, z)).getType() != this.block) {
                            return false;
                        }
                    }
                }
            }
            // fill the disc layer by layer, stopping below the height limit
            for (int y = blockPos.getY(); y < blockPos.getY() + height; y++) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Layers at y 256 or above end the loop, so a column near the top is cut short.
                if (y >= 256) {
                    break;
                }
                int startX = blockPos.getX() - radius;
                if (assertionsDisabled) {
                    throw null;
                }
                for (int x = startX; x <= blockPos.getX() + radius; x++) {
                    for (int z = blockPos.getZ() - radius; z <= blockPos.getZ() + radius; z++) {
                        int dx = x - blockPos.getX();
                        int dz = z - blockPos.getZ();
                        if (dx * dx + dz * dz <= radius * radius + 1) {
                            world.setBlockState(new Vector32(x, y, z), Blocks.pillarBody.getDefaultState(), 2);
                            if (assertionsDisabled) {
                                throw null;
                            }
                        }
                    }
                }
            }
            Entity entity = new SimpleMob(world);
            // The mob is centred on the start column at the full rolled height, with a random yaw
            // from 0 to 360 degrees and zero pitch.
            entity.setPositionAndRotation(blockPos.getX() + 0.5F, blockPos.getY() + height, blockPos.getZ() + 0.5F, random.nextFloat() * 360.0F, 0.0F);
            world.spawnEntity(entity);
            world.setBlockState(blockPos.scaleUp(height), Blocks.pillarTop.getDefaultState(), 2);
            return true;
        } catch (GameException gameException) {
            // wrap returns the exception unchanged, so a GameException from any world call
            // propagates as is.
            throw wrap(gameException);
        }
    }

    /**
     * The given block becomes the required ground for every check in tick.
     */
    public SphereFeature(Block block) {
        this.block = block;
    }
}

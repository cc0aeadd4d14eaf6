/*
 * Launches a CrystalEntity from the point given by PoweredBlock.getCenterVec, spending one item
 * per use, and reports event 1009 as its status.
 */
package flashy;

import java.util.Random;

class ParticleSpawnBehavior extends BaseBehavior {
    @Override
    public ItemStack2 useItem(UseContext context, ItemStack2 stack) {
        Direction2 side = PoweredBlock.decodeState(context.getSlotIndex());
        Positioned center = PoweredBlock.getCenterVec(context);
        // The start point sits 0.3 along the facing offset from that center.
        double x = center.getX() + side.getOffsetX() * 0.3F;
        double y = center.getY() + side.getOffsetY() * 0.3F;
        double z = center.getZ() + side.getOffsetZ() * 0.3F;

        World world = context.getWorld();
        Random random = world.random;
        // Velocity is the facing offset plus Gaussian jitter scaled by 0.05 per axis, so an offset
        // of (0, 1, 0) gives vy near 1 and vx, vz near 0.
        double vx = random.nextGaussian() * 0.05 + side.getOffsetX();
        double vy = random.nextGaussian() * 0.05 + side.getOffsetY();
        double vz = random.nextGaussian() * 0.05 + side.getOffsetZ();
        world.spawnEntity(new CrystalEntity(world, x, y, z, vx, vy, vz));

        stack.split(1);
        return stack;
    }

    @Override
    protected void sendStatus(UseContext context) {
        context.getWorld().playEvent(1009, context.getTarget(), 0);
    }
}

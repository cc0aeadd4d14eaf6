package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Spills every stack of an inventory into the world as item entities at a given position. One
 * shared Random drives the offsets, chunk sizes and motion.
 */
public class InventoryDropper {

    private static final Random random;
    private static final long classKey = Keys.forClass(0x52262daff6a3346fL ^ 0xf5484d5eb94777a2L,
            0x3ce3f50e0b68e13cL ^ 0xce3b54eacb475c23L, MethodHandles.lookup().lookupClass())
            .derive(0xa5d980cbdae8e1cfL ^ 0xa5d9065a848534fcL);
    private static boolean assertionsOff;

    static {
        random = new Random();
    }

    /**
     * Walks slots from 0 up to getSlotCount() and skips null slots. Each non-null stack goes to
     * dropStack whole.
     */
    private static void dropSlots(World world, double x, double y, double z, ItemSlots resources) {
        if (assertionsOff) {
            throw null;
        }
        for (int i = (int) ((long) 899799642 ^ 899799642); i < resources.getSlotCount(); i++) {
            ItemStack2 stack = resources.getItem(i);

            if (stack != null) {
                dropStack(world, x, y, z, stack);

                if (assertionsOff) {
                    throw null;
                }
            }
        }
    }

    public static void dropInventory(World world, Vector32 source, ItemSlots resources) {
        dropSlots(world, source.getX(), source.getY(), source.getZ(), resources);
    }

    public static void dropFromEntity(World world, Entity source, ItemSlots resources) {
        dropSlots(world, source.posX, source.posY, source.posZ, resources);
    }

    private static void dropStack(World world, double x, double y, double z, ItemStack2 remains) {
        final float spreadOnPlace = 0.8f;
        final float spreadOnPlaceExcept = 0.1f;
        float spreadFactor = 0.05f;

        // nextFloat() is in [0, 1), so each offset lands in [0.1, 0.9). For example, a draw of 0.5
        // gives 0.5 * 0.8 + 0.1 = 0.5.
        float offX = InventoryDropper.random.nextFloat() * spreadOnPlace + spreadOnPlaceExcept;
        float offY = InventoryDropper.random.nextFloat() * spreadOnPlace + spreadOnPlaceExcept;
        float offZ = InventoryDropper.random.nextFloat() * spreadOnPlace + spreadOnPlaceExcept;

        boolean isClient = Flags.isClient();

        // with the flag set, the count is checked before the first drop
        if (isClient && remains.count <= 0) {
            return;
        }

        do {
            // nextInt(21) + 10 gives a chunk of 10 to 30 items. The chunk is
            // capped at what is left: a count of 25 drawn as 18 leaves 7, and the next pass caps
            // its chunk to 7.
            int particleAmnt = InventoryDropper.random.nextInt((int) ((long) 1822296331 ^ 1822296350)) + (int) ((long) -1017427331 ^ -1017427337);

            if (particleAmnt > remains.count) {
                particleAmnt = remains.count;
            }

            remains.count -= particleAmnt;

            Ticker entity = new Ticker(world, x + offX, y + offY, z + offZ, new ItemStack2(remains.getItem(), particleAmnt, remains.getDamage()));
            // copy the tag onto the dropped stack
            ItemStack2 stack = remains;

            // The tag is copied only when the source has one, and it goes onto
            // the spawned entity's stack.
            if (stack.hasTag()) {
                if (assertionsOff) {
                    throw null;
                }
                stack = entity.getStack();
                if (assertionsOff) {
                    throw null;
                }

                stack.setTag((CompoundTag) remains.getNbtHolder().getTag());
            }

            entity.motionX = InventoryDropper.random.nextGaussian() * spreadFactor;
            // Gaussian spread of 0.05 on each axis, with a fixed 0.2 added so drops start moving
            // upward.
            entity.motionY = InventoryDropper.random.nextGaussian() * spreadFactor + 0.2f;
            entity.motionZ = InventoryDropper.random.nextGaussian() * spreadFactor;
            world.spawnEntity(entity);
        } while (remains.count > 0);
    }

}

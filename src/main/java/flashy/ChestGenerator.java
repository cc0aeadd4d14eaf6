/*
 * Builds one thirteen-by-fourteen-by-thirteen room into a world, block by block, clipped to the
 * box passed to generate. The layers go in order: solid walls, cleared air, railings, crenellated
 * top, windows, a cross-shaped floor with downward pillars, and a central fluid block whose tick
 * is scheduled. The static create method places a rotated box at an anchor and returns a new piece
 * only if that box passes intersects and overlaps nothing already in the list. The distribute
 * method hands the piece on to attachInDirection.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Random;

public class ChestGenerator extends RoomGenerator
{
    public static boolean assertionsDisabled;
    private static final long seed;
    
    /**
     * The int goes to the superclass constructor; the box and rotation are stored so later local
     * coordinates map to world positions.
     */
    public ChestGenerator(final int n, final Random random, final BoundingBox boundingBox, final Direction2 rotation) {
        super(n);
        this.orientation = rotation;
        this.bounds = boundingBox;
    }
    
    /**
     * Leaves orientation and bounds unset, so generate relies on them being assigned some other
     * way first.
     */
    public ChestGenerator() {
    }
    
    @Override
    public boolean generate(final World world, final Random random, final BoundingBox boundingBox) {
        final long n = ChestGenerator.seed ^ (0xA500EA54D514F11DL ^ 0xA500E2E998A14724L);
        // Local coordinates run x 0 to 12, y 0 to 13 and z 0 to 12, matching the 13, 14, 13 size
        // that create passes to fromRotation.
        this.fill(world, boundingBox, 0, 3, 0, 12, 4, 12, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 0, 5, 0, 12, 13, 12, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
        this.fill(world, boundingBox, 0, 5, 0, 1, 12, 12, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 11, 5, 0, 12, 12, 12, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 2, 5, 11, 4, 12, 12, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 8, 5, 11, 10, 12, 12, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 5, 9, 11, 7, 12, 12, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        // Read once, before the crenellation loop, which uses it to decide whether to leave that
        // loop.
        final boolean repeat = !Flags.checkFlag();
        this.fill(world, boundingBox, 2, 5, 0, 4, 12, 1, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 8, 5, 0, 10, 12, 1, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 5, 9, 0, 7, 12, 1, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 2, 11, 2, 10, 12, 10, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 5, 8, 0, 7, 8, 0, Blocks.RAILING.getDefaultState(), Blocks.RAILING.getDefaultState(), false);
        // Declared outside the loop so a second pass can restart it at 5 instead of 1.
        int n2 = 1;
        // while the flag is set, this part is rebuilt without end
        while (true) {
            // Odd offsets 1 to 11 put wall at the odd spot and railing just after it on all four
            // top edges; for example, n2 = 1 puts a wall at x = 1 and railing at x = 2 along z =
            // 0, and n2 = 11 puts railing at 12.
            for (; n2 <= 11; n2 += 2) {
                this.fill(world, boundingBox, n2, 10, 0, n2, 11, 0, Blocks.RAILING.getDefaultState(), Blocks.RAILING.getDefaultState(), false);
                this.fill(world, boundingBox, n2, 10, 12, n2, 11, 12, Blocks.RAILING.getDefaultState(), Blocks.RAILING.getDefaultState(), false);
                this.fill(world, boundingBox, 0, 10, n2, 0, 11, n2, Blocks.RAILING.getDefaultState(), Blocks.RAILING.getDefaultState(), false);
                this.fill(world, boundingBox, 12, 10, n2, 12, 11, n2, Blocks.RAILING.getDefaultState(), Blocks.RAILING.getDefaultState(), false);
                this.setBlock(world, Blocks.WALL.getDefaultState(), n2, 13, 0, boundingBox);
                this.setBlock(world, Blocks.WALL.getDefaultState(), n2, 13, 12, boundingBox);
                this.setBlock(world, Blocks.WALL.getDefaultState(), 0, 13, n2, boundingBox);
                this.setBlock(world, Blocks.WALL.getDefaultState(), 12, 13, n2, boundingBox);
                this.setBlock(world, Blocks.RAILING.getDefaultState(), n2 + 1, 13, 0, boundingBox);
                this.setBlock(world, Blocks.RAILING.getDefaultState(), n2 + 1, 13, 12, boundingBox);
                this.setBlock(world, Blocks.RAILING.getDefaultState(), 0, 13, n2 + 1, boundingBox);
                this.setBlock(world, Blocks.RAILING.getDefaultState(), 12, 13, n2 + 1, boundingBox);
                if (ChestGenerator.assertionsDisabled) {
                    throw null;
                }
            }
            this.setBlock(world, Blocks.RAILING.getDefaultState(), 0, 13, 0, boundingBox);
            this.setBlock(world, Blocks.RAILING.getDefaultState(), 0, 13, 12, boundingBox);
            this.setBlock(world, Blocks.RAILING.getDefaultState(), 0, 13, 0, boundingBox);
            this.setBlock(world, Blocks.RAILING.getDefaultState(), 12, 13, 0, boundingBox);
            // The loop is left after one pass only when repeat is false, which means
            // Flags.checkFlag() returned true.
            if (!repeat) {
                break;
            }
            n2 = 5;
        }
        // Window railings at z = 3, 5, 7 and 9 on both side walls, x = 1 and x = 11, at heights 7
        // to 8.
        for (n2 = 3; n2 <= 9; n2 += 2) {
            this.fill(world, boundingBox, 1, 7, n2, 1, 8, n2, Blocks.RAILING.getDefaultState(), Blocks.RAILING.getDefaultState(), false);
            this.fill(world, boundingBox, 11, 7, n2, 11, 8, n2, Blocks.RAILING.getDefaultState(), Blocks.RAILING.getDefaultState(), false);
            if (ChestGenerator.assertionsDisabled) {
                throw null;
            }
        }
        // These two fills cross at y = 2 to form a plus-shaped floor. The next four fill the arms'
        // supports at y 0 to 1, leaving the corners and the centre column open.
        this.fill(world, boundingBox, 4, 2, 0, 8, 2, 12, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 0, 2, 4, 12, 2, 8, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 4, 0, 0, 8, 1, 3, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 4, 0, 9, 8, 1, 12, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 0, 0, 4, 3, 1, 8, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        this.fill(world, boundingBox, 9, 0, 4, 12, 1, 8, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        // Extends pillars below y = -1 under the outer three rows of the arms along z; for
        // example, n3 = 0 covers z = 0 and z = 12.
        for (n2 = 4; n2 <= 8; ++n2) {
            if (ChestGenerator.assertionsDisabled) {
                throw null;
            }
            for (int n3 = 0; n3 <= 2; ++n3) {
                this.fillDownwards(world, Blocks.WALL.getDefaultState(), n2, -1, n3, boundingBox);
                this.fillDownwards(world, Blocks.WALL.getDefaultState(), n2, -1, 12 - n3, boundingBox);
            }
        }
        // The same pillars for the arms along x, covering x 0 to 2 and 10 to 12 at z 4 to 8.
        for (int n3 = 0; n3 <= 2; ++n3) {
            for (int n4 = 4; n4 <= 8; ++n4) {
                this.fillDownwards(world, Blocks.WALL.getDefaultState(), n3, -1, n4, boundingBox);
                this.fillDownwards(world, Blocks.WALL.getDefaultState(), 12 - n3, -1, n4, boundingBox);
            }
        }
        this.fill(world, boundingBox, 5, 5, 5, 7, 5, 7, Blocks.WALL.getDefaultState(), Blocks.WALL.getDefaultState(), false);
        // Clears a one-block shaft under the centre slab, capped by wall at y = 0, so the fluid
        // placed at (6, 5, 6) sits over an empty column.
        this.fill(world, boundingBox, 6, 1, 6, 6, 4, 6, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
        this.setBlock(world, Blocks.WALL.getDefaultState(), 6, 0, 6, boundingBox);
        this.setBlock(world, Blocks.FLUID.getDefaultState(), 6, 5, 6, boundingBox);
        // Converts the local centre (6, 5, 6) into a world position using the stored orientation.
        final Vector32 vec3i = new Vector32(this.offsetX(6, 6), this.offsetY(5), this.offsetZ(6, 6));
        // A tick is scheduled only if the fluid's position lies inside the box being generated;
        // generate returns true in either case.
        if (!boundingBox.contains(vec3i)) {
            return true;
        }
        if (ChestGenerator.assertionsDisabled) {
            throw null;
        }
        world.scheduleTick(Blocks.FLUID, vec3i, random);
        if (ChestGenerator.assertionsDisabled) {
            throw null;
        }
        return true;
    }
    
    @Override
    public void distribute(final ShapeFeature shapeFeature, final List list, final Random random) {
        // The cast throws ClassCastException if shapeFeature is not a SlotRegistry; 5, 3 and true
        // are passed on unchanged.
        this.attachInDirection((SlotRegistry)shapeFeature, list, random, 5, 3, true);
    }
    
    public static ChestGenerator create(final List list, final Random random, final int n, final int n2, final int n3, final Direction2 direction2, final int n4) {
        final long n5 = ChestGenerator.seed ^ (0xD9A7FAC86F73CD4EL ^ 0xD9A7CACB33FF19E3L);
        // The box starts 5 to the side and 3 below the anchor (n, n2, n3) and is rotated by
        // direction2.
        final BoundingBox from = BoundingBox.fromRotation(n, n2, n3, -5, -3, 0, 13, 14, 13, direction2);
        try {
            // Returns null, so no piece is made, if the box fails intersects or collides with a
            // piece already in the list.
            if (!intersects(from)) {
                return null;
            }
            if (ShapeFeature.findIntersecting(list, from) != null) {
                return null;
            }
            if (ChestGenerator.assertionsDisabled) {
                throw null;
            }
            // n4 becomes the int passed to the superclass constructor.
            final ChestGenerator generator = new ChestGenerator(n4, random, from, direction2);
            if (ChestGenerator.assertionsDisabled) {
                throw null;
            }
            return generator;
        }
        catch (FlashyException ex) {
            throw rethrow(ex);
        }
    }
    
    /**
     * Returns the same exception, so create rethrows it unchanged.
     */
    private static FlashyException rethrow(final FlashyException ex) {
        return ex;
    }
    
    static {
        // seed is fixed once, when the class loads, from CachedNode with this class as the lookup
        // class.
        seed = CachedNode.combine(0x90ADC7EA245175F0L ^ 0x8AA9C334DFD2ADD6L, 0xCB9266FFC61A6B00L ^ 0x802784BA72B87512L, MethodHandles.lookup().lookupClass()).findNext(0x1D49E3A5182271ABL ^ 0x1D494140250C4802L);
    }
}

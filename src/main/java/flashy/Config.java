/*
 * Makes a block fall when the space below it opens up: adding the block or changing a neighbor
 * schedules an update, and the server-side tick runs updateFlow. If the block below is passable
 * (per canFlowInto) and the block's height is not negative, updateFlow does one of two things. If
 * flag is clear and the area around the block is loaded, it spawns an EntityTypeM carrying the
 * block's state. Otherwise it clears the block and places the default state straight down, on top
 * of the first non-passable block.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class Config extends Block {

    private static final long guardKey = CachedNode.of(0x3d339fc15cdd78a9L ^ 0x3effeeb43a62e91fL, 0x544c23faf4781db9L ^ 0xa226549a8bd23653L, MethodHandles.lookup().lookupClass()).resolve(0xec61962f1d7ca32cL ^ 0xec61e0b8a0f7e0b9L);
    // When set, the block is moved straight down instead of spawning a falling entity.
    public static boolean flag;
    /**
     * When true, each guarded step runs throw null, which raises NullPointerException instead of
     * continuing.
     */
    public static boolean assertionsDisabled;

    public Config() {
        // Passes STATE_22 as the block's state; canFlowInto reads this field from whatever block
        // is at the checked position.
        super(BlockState2.STATE_22);
        setKind(Kind.ALPHA);
    }

    /**
     * Empty hook with no caller in this class.
     */
    public void onFlowEnd(World world, Vector32 pos) {}

    /**
     * True only for Blocks.passable or for states STATE_17, STATE_16 and STATE_8.
     */
    public static boolean canFlowInto(World world, Vector32 pos) {
        long seed = guardKey ^ (0xc8e088c850a9048eL ^ 0xc8e0bbb904f4b081L);
        Block block = world.getState(pos).getType();
        BlockState2 blockState = block.state;
        try {
            while (true) {
                try {
                    if (block == Blocks.passable)
                        return ((long)-715441972 ^ -715441971) != 0;
                    if (blockState == BlockState2.STATE_17)
                        return ((long)-715441972 ^ -715441971) != 0;
                    if (assertionsDisabled)
                        throw null;
                    if (blockState == BlockState2.STATE_16)
                        return ((long)-715441972 ^ -715441971) != 0;
                    if (assertionsDisabled)
                        throw null;
                    if (blockState == BlockState2.STATE_8)
                        return ((long)-715441972 ^ -715441971) != 0;
                    if (assertionsDisabled)
                        throw null;
                    // Any other block or state reports false, so falling stops on it.
                    return ((long)954178010 ^ 954178010) != 0;
                } catch (FlashyException e_0) {
                    throw asThrowable(e_0);
                }
            }
        } catch (FlashyException e_0) {
            throw asThrowable(e_0);
        }
    }

    /**
     * Empty hook that receives the new entity after it is built and before world.spawnEntity adds
     * it, so a subclass can adjust it first.
     */
    protected void addFlowEntity(EntityTypeM creature) {}

    public Config(BlockState2 state) {
        super(state);
    }

    /**
     * Returns its argument unchanged, so each catch rethrows the original FlashyException.
     */
    private static FlashyException asThrowable(FlashyException exception) {
        return exception;
    }

    @Override
    public int getTickRate(World world) {
        // A fixed delay, used by both onNeighborChanged and onAdded when they schedule the next
        // update.
        return (int) ((long)982894428 ^ 982894430);
    }

    @Override
    public void onNeighborChanged(World world, Vector32 pos, BindingState state, Block block) {
        world.scheduleUpdate(pos, this, getTickRate(world));
    }

    @Override
    public void onAdded(World world, Vector32 pos, BindingState state) {
        world.scheduleUpdate(pos, this, getTickRate(world));
    }

    /**
     * Does nothing unless Flags.isTicking() is true. With ticking false, the search loop below
     * only steps one block down and breaks.
     */
    private void updateFlow(World world, Vector32 pos) {
        long seed = guardKey ^ (0x88f1865a373b194L ^ 0x88f55cde1b132f0L);
        boolean ticking = Flags.isTicking();
        int level;
        try {
            // 1 if the block directly below is passable, else 0; with ticking on, 0 ends the
            // update at once.
            level = canFlowInto(world, pos.down()) ? 1 : 0;
            if (ticking) {
                if (level == 0)
                    return;
                if (assertionsDisabled)
                    throw null;
                level = pos.getY();
            }
        } catch (FlashyException e_0) {
            throw asThrowable(e_0);
        }
        if (ticking) {
            if (assertionsDisabled)
                throw null;
            // A block at a negative height never falls.
            if (level < 0)
                return;
            if (assertionsDisabled)
                throw null;
            // radius of the area that must be loaded before an entity is spawned
            level = 32;
        }
        // Only read when ticking is on, when it always holds the radius set above.
        int distance = level;
        if (ticking) {
            while (true) {
                if (flag)
                    break;
                boolean isAreaLoaded;
                try {
                    if (assertionsDisabled)
                        throw null;
                    // Checks the cube from pos minus distance to pos plus distance on every axis,
                    // 65 blocks per side for a radius of 32.
                    isAreaLoaded = world.isAreaLoaded(pos.offset(-distance, -distance, -distance), pos.offset(distance, distance, distance));
                } catch (FlashyException e_1) {
                    throw asThrowable(e_1);
                }
                if (assertionsDisabled)
                    throw null;
                if (!isAreaLoaded)
                    break;
                try {
                    if (assertionsDisabled)
                        throw null;
                    // On a client world nothing is spawned or moved.
                    if (world.isRemote)
                        return;
                } catch (FlashyException e_2) {
                    throw asThrowable(e_2);
                }
                if (assertionsDisabled)
                    throw null;
                // Centers the entity on the block's x and z by adding 0.5, keeps the block's y,
                // and gives it the block's current state.
                EntityTypeM creature = new EntityTypeM(world, (double)pos.getX() + 0.5d, pos.getY(), (double)pos.getZ() + 0.5d, world.getState(pos));
                addFlowEntity(creature);
                world.spawnEntity(creature);
                return;
            }
            try {
                // Reached when flag is set or the area is not loaded; the block is removed here
                // and placed again lower down below.
                world.clearBlock(pos);
            } catch (FlashyException e_3) {
                throw asThrowable(e_3);
            }
            if (assertionsDisabled)
                throw null;
        }
        // Starts scanning one block below the original position.
        Vector32 neighbor = pos.down();
        boolean searching = ticking;
        while (true) {
            if (searching) {
                int neighborLevel;
                try {
                    if (canFlowInto(world, neighbor)) {
                        neighborLevel = neighbor.getY();
                        if (ticking) {
                            if (assertionsDisabled)
                                throw null;
                            if (assertionsDisabled)
                                throw null;
                            // Any passable block above y 0 is skipped: searching becomes false, so
                            // the next pass only steps neighbor down. Example: from y 10 with y 9
                            // to y 6 passable and y 5 solid, the scan stops at y 5.
                            if (neighborLevel > 0) {
                                searching = false;
                                continue;
                            }
                            if (assertionsDisabled)
                                throw null;
                            neighborLevel = neighbor.getY();
                        }
                    } else
                        neighborLevel = neighbor.getY();
                } catch (FlashyException e_4) {
                    throw asThrowable(e_4);
                }
                try {
                    // If the scan reaches y 0 or lower, nothing is placed, so the cleared block is
                    // gone.
                    if (!ticking || neighborLevel <= 0)
                        break;
                    if (assertionsDisabled)
                        throw null;
                    // Places the default state just above the stopping block; in the example
                    // above, at y 6.
                    world.setBlock(neighbor.up(), this.getDefaultState());
                } catch (FlashyException e_5) {
                    throw asThrowable(e_5);
                }
                if (assertionsDisabled)
                    throw null;
                break;
            }
            // Reached only when searching is false, i.e. after a passable block was skipped or on
            // the first pass when ticking is off.
            neighbor = neighbor.down();
            searching = true;
        }
    }

    @Override
    public void updateTick(World world, Vector32 pos, BindingState state, Random random) {
        long seed = guardKey ^ (0xb53ea4cda985b4d1L ^ 0xb53eaac10565d0beL);
        try {
            // Client worlds ignore the tick.
            if (world.isRemote)
                return;
            updateFlow(world, pos);
        } catch (FlashyException e_0) {
            throw asThrowable(e_0);
        }
        if (assertionsDisabled)
            throw null;
    }

}

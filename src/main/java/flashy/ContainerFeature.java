/*
 * Settles a position onto a surface, then makes up to four random tries near it to place
 * Blocks.fillBlock on a loaded spot with supported ground below. A successful try fills any
 * SignalNode tile found there from positions and range. It then puts Blocks.sideBlock on each
 * loaded, supported horizontal neighbour and returns true. If every try fails it returns false.
 * When Flags.isRunning is true the steps differ and the first try decides the result.
 */
package flashy;

import java.util.List;
import java.util.Random;

public class ContainerFeature extends TickAction {
    /**
     * Handed unchanged to StackEntry.fillInventory, together with range, whenever a SignalNode is
     * found.
     */
    private final List positions;
    public static boolean assertionsOff;
    /**
     * Set from the constructor's mud argument and passed to fillInventory beside positions.
     */
    private final int range;

    @Override
    public boolean tick(World world, Random rand, Vector32 pos) {
        boolean running = Flags.isRunning();
        if (assertionsOff) {
            throw null;
        }

        // Sink through open blocks, then step back up onto the surface.
        while (true) {
            Block type = world.getBlockState(pos).getType();
            // BlockState2 STATE_17 or STATE_18 counts as open. When not running, the walk descends
            // while y is above 1, then ends one above where it stopped. Below y 1 it returns
            // false.
            if (type.getMaterial() == BlockState2.STATE_17 || type.getMaterial() == BlockState2.STATE_18) {
                if (running) {
                    if (pos.getY() < 1) {
                        return false;
                    }
                    pos = pos.up();
                    break;
                }
                if (assertionsOff) {
                    throw null;
                }
                // Example: over open blocks all the way down from y 4, pos reaches 1 and the walk
                // ends at 2; starting on a solid block at y 4 gives 5.
                if (pos.getY() > 1) {
                    pos = pos.down();
                    continue;
                }
                if (assertionsOff) {
                    throw null;
                }
            } else if (running) {
                // Running leaves at once, so pos stays on the first non-open block without
                // stepping up.
                break;
            }
            if (assertionsOff) {
                throw null;
            }
            if (pos.getY() < 1) {
                return false;
            }
            pos = pos.up();
            break;
        }

        // Each try is independent: a failed check moves on to the next, and a fourth failure ends
        // the loop with false. When running, the bound is ignored and the body returns on its
        // first pass.
        for (int l = 0; running || l < 4; ++l) {
            // X and z move by -3 to 3 and y by -2 to 2; for y, draws of 2 and 0 raise the
            // candidate by 2.
            Vector32 deltaPos = pos.offset(rand.nextInt(4) - rand.nextInt(4),
                    rand.nextInt(3) - rand.nextInt(3),
                    rand.nextInt(4) - rand.nextInt(4));
            boolean free = world.isLoaded(deltaPos);

            if (!running) {
                if (!free) {
                    continue;
                }
                // Reuses free for the ground check, so fillBlock is placed only where the block
                // beneath is supported.
                free = World.isSupported(world, deltaPos.down());
                if (assertionsOff) {
                    throw null;
                }
                if (!free) {
                    continue;
                }
                if (assertionsOff) {
                    throw null;
                }
                world.setBlockState(deltaPos, Blocks.fillBlock.getDefaultState(), 2);
                if (assertionsOff) {
                    throw null;
                }
            }

            // The lookup comes after the placement, so the tile read is the one at the position
            // just written.
            TileEntity tile = world.getTileEntity(deltaPos);

            if (tile instanceof SignalNode) {
                StackEntry.fillInventory(rand, positions, (SignalNode) tile, range);
                if (assertionsOff) {
                    throw null;
                }
            }

            // Neighbours are taken from the candidate, one step along each horizontal axis.
            Vector32 west = deltaPos.west();
            Vector32 east = deltaPos.east();
            Vector32 north = deltaPos.north();
            Vector32 south = deltaPos.south();

            if (running) {
                // Running returns whether the east neighbour is loaded, and no side blocks are
                // placed.
                return world.isLoaded(east);
            }

            // Each neighbour passes the same two checks as the candidate: it must be loaded, with
            // supported ground one below.
            if (world.isLoaded(east)) {
                if (assertionsOff) {
                    throw null;
                }
                if (World.isSupported(world, east.down())) {
                    if (assertionsOff) {
                        throw null;
                    }
                    world.setBlockState(east, Blocks.sideBlock.getDefaultState(), 2);
                    if (assertionsOff) {
                        throw null;
                    }
                }
            }

            if (world.isLoaded(west)) {
                if (assertionsOff) {
                    throw null;
                }
                if (World.isSupported(world, west.down())) {
                    if (assertionsOff) {
                        throw null;
                    }
                    world.setBlockState(west, Blocks.sideBlock.getDefaultState(), 2);
                    if (assertionsOff) {
                        throw null;
                    }
                }
            }

            if (world.isLoaded(north)) {
                if (assertionsOff) {
                    throw null;
                }
                if (World.isSupported(world, north.down())) {
                    if (assertionsOff) {
                        throw null;
                    }
                    world.setBlockState(north, Blocks.sideBlock.getDefaultState(), 2);
                    if (assertionsOff) {
                        throw null;
                    }
                }
            }

            if (world.isLoaded(south)) {
                if (assertionsOff) {
                    throw null;
                }
                if (World.isSupported(world, south.down())) {
                    if (assertionsOff) {
                        throw null;
                    }
                    world.setBlockState(south, Blocks.sideBlock.getDefaultState(), 2);
                    if (assertionsOff) {
                        throw null;
                    }
                }
            }

            // The call returns after the first successful try, so at most one fillBlock is placed
            // per call when not running.
            return true;
        }

        // Reached only after all four tries fail their checks.
        return false;
    }

    public ContainerFeature(List positions, int mud) {
        this.positions = positions;
        range = mud;
    }
}

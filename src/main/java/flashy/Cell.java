/*
 * Models cells that point to up to six neighbours and flags which neighbour slots count as links.
 * connect wires two cells to each other but leaves linked alone, so updateLinks must run
 * afterwards to mark every present neighbour as linked. reachesGroup then walks only linked slots,
 * and countLinked counts them. isLarge compares the stored size against a fixed threshold.
 */
package flashy;

import java.lang.invoke.MethodHandles;

/**
 * Node in a graph of up to six neighbours, each slot indexed by Direction2.index(); linked marks which
 * slots count as connections.
 */
class Cell {
    private static final long seed = KeyDeriver.create(
            0xF9D7FB728676BE1FL ^ 0x84D75F71897C4D5DL,
            0x286DB68E72442618L ^ 0xA1E884355FEAA66FL,
            MethodHandles.lookup().lookupClass()
    ).derive(0x9CCE81E2CEF90F01L ^ 0x9CCE105066D9B47FL);
    /**
     * reachesGroup stops and returns true on reaching a cell with this flag set.
     */
    boolean active;
    boolean[] linked;
    boolean marked;
    Cell[] neighbors = new Cell[6];
    /**
     * group holds the tag that reachesGroup last wrote.
     */
    int group, size;
    private static boolean $assertionsOff;

    private static GameException rethrow(GameException exception) {
        return exception;
    }

    /**
     * Returns true if this cell, or any cell reachable through linked slots, is active. Each cell
     * visited is tagged with n, and neighbours already holding n are skipped, so each cell is
     * entered at most once per tag. Reusing an old tag therefore prunes cells tagged earlier.
     */
    public boolean reachesGroup(int n) {
        long l = seed ^ (0x665B861B728F22C9L ^ 0x665BB3539BED5094L);
        if (active) {
            if ($assertionsOff) {
                throw null;
            }
            return true;
        }
        // Tagging happens before recursing, so a cycle that leads back here stops at this cell.
        group = n;
        int n2 = 0;
        // depth-first search over linked neighbours not yet tagged with this group
        while (n2 < 6) {
            Cell cell = neighbors[n2];
            if ($assertionsOff) {
                throw null;
            }
            // The link test reads this cell's own slot, not the neighbour's reverse slot.
            if (cell != null && linked[n2] && neighbors[n2].group != n) {
                boolean found = neighbors[n2].reachesGroup(n);
                if ($assertionsOff) {
                    throw null;
                }
                if (found) {
                    if ($assertionsOff) {
                        throw null;
                    }
                    return true;
                }
            }
            ++n2;
        }
        return false;
    }

    public boolean isLarge() {
        long l = seed ^ (0x73D37C2BF73DE888L ^ 0x73D35206AEA7723BL);
        // For example, a size of 74 gives false and a size of 75 gives true.
        return size >= 75;
    }

    /**
     * Overwrites every slot, so each present neighbour becomes linked and each empty slot becomes
     * unlinked.
     */
    public void updateLinks() {
        int n = 0;
        if ($assertionsOff) {
            throw null;
        }
        while (n < 6) {
            boolean present;
            if (neighbors[n] != null) {
                present = true;
                if ($assertionsOff) {
                    throw null;
                }
            } else {
                present = false;
            }
            linked[n] = present;
            ++n;
        }
    }

    /**
     * Returns a count from 0 to 6.
     */
    public int countLinked() {
        int n = 0;
        int n2 = 0;
        if ($assertionsOff) {
            throw null;
        }
        while (n2 < 6) {
            if (linked[n2]) {
                ++n;
                if ($assertionsOff) {
                    throw null;
                }
            }
            ++n2;
        }
        return n;
    }

    public Cell(int n) {
        linked = new boolean[6];
        size = n;
    }

    /**
     * Sets the back reference on cell, so cell must not be null. Any earlier neighbour in either
     * slot is replaced without clearing its own reference back.
     */
    public void connect(Direction2 side, Cell cell) {
        neighbors[side.index()] = cell;
        cell.neighbors[side.opposite().index()] = this;
    }
}

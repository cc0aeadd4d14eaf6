/*
 * Measures a rectangular opening bounded by frame blocks along one horizontal axis, and can fill
 * it with filler blocks oriented to that axis. The constructor sinks to the lowest passable block
 * and walks toward the end side to find a corner. It then measures the width (limit) back toward
 * the start side, and scan measures the height (count). The results stay in current, limit and
 * count, which the static accessors expose to package code.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class RunScanner
{
    private static final long key = KeyDeriver.forClass(0x24c0e23609f0504fL ^ 0xcdb24757b302c15eL,
            0x36dbe42456788badL ^ 0x9918b7e734928316L, MethodHandles.lookup().lookupClass())
            .derive(0xbb58bc19a22aff19L ^ 0xbb5854b3bb306c96L);
    private final Direction2 endSide;
    private final Direction2 startSide;
    private Vector32 current;
    private final World context;
    private final Direction2.Axis mode;
    private int limit;
    private int count;
    private int offset = 0;

    /**
     * Rises row by row from current while the primary flag is set. Every column must be passable,
     * and the first and last columns must have frame blocks beside them on the outer sides. The
     * number of complete rows becomes count.
     */
    protected int scan()
    {
        boolean flag = Flags.primaryFlag();
        this.count = 0;

        rows:
        while (this.count < 21)
        {
            for (int i = 0; i < limit; i++)
            {
                Vector32 pos = current.stepBy(startSide, i).scaleUp(this.count);
                Block block = context.getBlockState(pos).getType();

                if (flag && !isPassable(block))
                {
                    break rows;
                }

                if (block == Blocks.FILLER)
                {
                    // Accumulates across all rows, so it totals every filler cell already present
                    // in the opening.
                    offset++;
                }

                if (flag && i == 0)
                {
                    if (context.getBlockState(pos.stepBy(endSide)).getType() != Blocks.FRAME)
                    {
                        break rows;
                    }
                }
                else if (i == limit - 1)
                {
                    if (context.getBlockState(pos.stepBy(startSide)).getType() != Blocks.FRAME && flag)
                    {
                        break rows;
                    }
                }
            }

            if (!flag)
            {
                // without the flag the scan never finishes
                this.count++;

                while (true)
                {
                    this.count = 0;
                }
            }

            this.count++;
        }

        // the row above the last scanned one must be all frame blocks
        for (int i = 0; i < limit; i++)
        {
            if (context.getBlockState(current.stepBy(startSide, i).scaleUp(this.count)).getType() != Blocks.FRAME)
            {
                this.count = 0;
                break;
            }
        }

        // Only heights from 3 to 21 are accepted. Anything else clears current, limit and count so
        // isValid returns false.
        if (this.count <= 21 && this.count >= 3)
        {
            return this.count;
        }

        current = null;
        limit = 0;
        this.count = 0;
        return 0;
    }

    public RunScanner(World world, Vector32 pos, Direction2.Axis type)
    {
        context = world;
        mode = type;

        // The X axis scans between east and west; any other axis uses north and south.
        if (type == Direction2.Axis.X)
        {
            endSide = Direction2.EAST;
            startSide = Direction2.WEST;
        }
        else
        {
            endSide = Direction2.NORTH;
            startSide = Direction2.SOUTH;
        }

        Vector32 origin = pos;

        // move down over passable blocks, at most 21 steps and never below 0
        while (pos.getY() > origin.getY() - 21 && pos.getY() > 0
                && isPassable(world.getBlockState(pos.down()).getType()))
        {
            pos = pos.down();
        }

        // A findBoundary result of 0 means no frame was reached, which gives -1 and leaves current
        // null. Otherwise i is the farthest passable column before the frame.
        int i = findBoundary(pos, endSide) - 1;

        if (i >= 0)
        {
            current = pos.stepBy(endSide, i);
            // For example, four passable cells on frame followed by a frame block gives limit 4.
            // Widths outside 2 to 21 are rejected.
            limit = findBoundary(current, startSide);

            if (limit < 2 || limit > 21)
            {
                current = null;
                limit = 0;
            }
        }

        if (current != null)
        {
            count = scan();
        }
    }

    static int offsetOf(RunScanner scanner)
    {
        return scanner.offset;
    }

    static int countOf(RunScanner scanner)
    {
        return scanner.count;
    }

    static Direction2 startSideOf(RunScanner scanner)
    {
        return scanner.startSide;
    }

    /**
     * An open cell has material STATE_17, or is fire or filler.
     */
    protected boolean isPassable(Block block)
    {
        return block.material == BlockState2.STATE_17 || block == Blocks.FIRE || block == Blocks.FILLER;
    }

    static Vector32 currentOf(RunScanner scanner)
    {
        return scanner.current;
    }

    public boolean isValid()
    {
        return current != null && limit >= 2 && limit <= 21 && count >= 3 && count <= 21;
    }

    static int limitOf(RunScanner scanner)
    {
        return scanner.limit;
    }

    /**
     * Steps up to 22 cells while each is passable and rests on a frame block. It returns the step
     * count only when the stopping cell is itself a frame. For example, with passable cells at
     * steps 0 and 1 and a frame at step 2, it returns 2.
     */
    protected int findBoundary(Vector32 start, Direction2 s)
    {
        int i;

        for (i = 0; i < 22; i++)
        {
            Vector32 blockpos = start.stepBy(s, i);

            if (!isPassable(context.getBlockState(blockpos).getType()))
            {
                break;
            }

            if (context.getBlockState(blockpos.down()).getType() != Blocks.FRAME)
            {
                break;
            }
        }

        Block block = context.getBlockState(start.stepBy(s, i)).getType();

        if (block == Blocks.FRAME)
        {
            return i;
        }

        return 0;
    }

    /**
     * Writes filler with its axis set to mode into every cell of the limit by count rectangle,
     * using update flag 2. After a failed scan, limit and count are 0, so nothing is written.
     */
    public void applyStyles()
    {
        for (int i = 0; i < limit; i++)
        {
            Vector32 blockpos = current.stepBy(startSide, i);

            for (int j = 0; j < count; j++)
            {
                context.setBlockState(blockpos.scaleUp(j), Blocks.FILLER.getDefaultState().withValue(PortalBlock.AXIS, mode), 2);
            }
        }
    }

    public int getCount()
    {
        return count;
    }

    public int getLimit()
    {
        return limit;
    }
}

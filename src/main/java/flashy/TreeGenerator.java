/*
 * Grows one tree into a World each time tick is called. tick first stores the world, the origin
 * and a seeded Random in fields. It then checks the ground and the column above, builds a list of
 * BranchNode points, and places blocks from that list. placeBranches stacks leaf discs at every
 * node, placeTrunkBlocks draws a log column from the origin, and placeLeaves joins qualifying
 * nodes to that column with log lines. The obstruction checks and the line drawing walk the same
 * stepped straight path, and computeBranches must run before the three placing methods because
 * they read its fields.
 */
package flashy;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Random;

public class TreeGenerator extends AbstractGate
{
    int trunkHeight;
    double slope;
    int topOffset;
    List<BranchNode> branches;
    double heightScale;
    double branchScale;
    double goldenRatio;
    /**
     * Zero means tick picks a random size. canGrowOn may lower it, and the lowered value stays for
     * later ticks because tick only fills it when it is zero.
     */
    int crownSize;
    private Random random;
    int randomSpread;
    int extraLayers;
    private World world;
    private Vector32 origin = Vector32.ZERO;

    /**
     * Walks from `from` toward `to` in n+1 equal steps, where n is the largest absolute axis
     * difference. It returns the first step whose block type accepts rejects, or -1 when every
     * step passes. Float division by a zero n throws nothing, and the n check then returns -1.
     */
    int findObstructionDistance(Vector32 from, Vector32 to)
    {
        final Vector32 diff = to.offset(-from.getX(), -from.getY(), -from.getZ());
        final int n = this.largestComponent(diff);
        final float fx = diff.getX() / (float)n;
        final float fy = diff.getY() / (float)n;
        final float fz = diff.getZ() / (float)n;
        if (n != 0) {
            for (int step = 0; step <= n; ++step) {
                // The 0.5 shift aims each sample at the middle of a block rather than its corner.
                final Vector32 vec = from.offset(0.5f + step * fx, 0.5f + step * fy, 0.5f + step * fz);
                if (!this.accepts(this.world.getState(vec).getType())) {
                    return step;
                }
            }
        }
        return -1;
    }
    
    /**
     * Walks the same stepped path as findObstructionDistance and sets each sample to the block's
     * default state. The variant comes from axisBetween(from, sample), so it reflects the
     * direction from the start point.
     */
    void placeLine(Vector32 from, Vector32 to, Block block) {
        final Vector32 diff = to.offset(-from.getX(), -from.getY(), -from.getZ());
        final int n = this.largestComponent(diff);
        final float fx = diff.getX() / (float)n;
        final float fy = diff.getY() / (float)n;
        final float fz = diff.getZ() / (float)n;
        for (int step = 0; step <= n; ++step) {
            final Vector32 currentPosition = from.offset(0.5f + step * fx, 0.5f + step * fy, 0.5f + step * fz);
            final VariantKey axis = this.axisBetween(from, currentPosition);
            placeState(this.world, currentPosition, block.defaultState().withValue(VariantBlock.VARIANT_KEY, axis));
        }
    }
    
    void placeBranches() {
        for (final BranchNode node : this.branches) {
            this.placeTrunk(node);
        }
    }
    
    /**
     * Stacks trunkHeight leaf discs with persistent false at pos.scaleUp(i), each with the radius
     * from getLayerRadius. With trunkHeight 4 the radii are 2, 3, 3, 2.
     */
    void placeTrunk(Vector32 pos) {
        for (int i = 0; i < this.trunkHeight; ++i) {
            placeDisc(pos.scaleUp(i), getLayerRadius(i), Blocks.leaves.defaultState().withValue(LeafBlock.persistent, Boolean.valueOf(false)));
        }
    }

    /**
     * Chooses X or Z by the larger horizontal difference, with X winning a tie. Y is ignored, so a
     * purely vertical offset gives NONE.
     */
    private VariantKey axisBetween(Vector32 a, Vector32 b) {
        VariantKey variantKey = VariantKey.NONE;
        final int dx = Math.abs(b.getX() - a.getX());
        final int diff = Math.abs(b.getZ() - a.getZ());
        final int max = Math.max(dx, diff);
        if (max > 0) {
            if (dx == max) {
                variantKey = VariantKey.X;
            }
            else if (diff == max) {
                variantKey = VariantKey.Z;
            }
        }
        return variantKey;
    }

    float getLayerRadius(int i) {
        if (i < 0 || i >= this.trunkHeight) {
            return -1.0f;
        }
        if (i == 0 || i == this.trunkHeight - 1) {
            return 2.0f;
        }
        return 3.0f;
    }

    /**
     * Layers below crownSize*0.3 get -1, which computeBranches treats as no layer. With crownSize
     * 10, i=5 gives diff 0 and 5*0.5=2.5, and i=6 gives sqrt(25-1)*0.5, about 2.45.
     */
    float leafRadiusAt(int i) {
        if(i < this.crownSize * 0.3f){
            return -1.0f;
        }
        final float radius = this.crownSize / 2.0f;
        final float diff = radius - i;
        float range = FastMath.sqrtFloat(radius * radius - diff * diff);
        // At diff zero the square root already equals radius. Points at or beyond the crown's edge
        // return 0, where the root would be zero or NaN.
        if (diff == 0.0f) {
            range = radius;
        }
        else if (Math.abs(diff) >= radius) {
            return 0.0f;
        }
        return range * 0.5f;
    }

    /**
     * For each node, draws logs from the point at the origin's x and z and the node's branchY to
     * the node itself. Nodes lying on that point, or starting less than crownSize*0.2 above the
     * origin, are skipped.
     */
    void placeLeaves() {
        for (final BranchNode node : this.branches) {
            final int m = node.getBranchY();
            final Vector32 trunk = new Vector32(this.origin.getX(), m, this.origin.getZ());
            if (!trunk.equals(node) && this.isInCrown(m - this.origin.getY())) {
                this.placeLine(trunk, node, Blocks.log);
            }
        }
    }

    /**
     * topOffset is set in computeBranches, so this must run after it. extraLayers 2 adds the west,
     * west-south and south columns, which gives a two-by-two trunk.
     */
    void placeTrunkBlocks() {
        final Vector32 from = this.origin;
        final Vector32 to = this.origin.scaleUp(this.topOffset);
        final Block woodMaterial = Blocks.log;
        placeLine(from, to, woodMaterial);
        if (this.extraLayers == 2) {
            placeLine(from.west(), to.west(), woodMaterial);
            placeLine(from.west().south(), to.west().south(), woodMaterial);
            placeLine(from.south(), to.south(), woodMaterial);
        }
    }

    @Override
    public void reset() {
        this.trunkHeight = 5;
    }

    /**
     * Returns the largest absolute coordinate. On ties the y or x branch returns the same value,
     * so (3,-7,2) gives 7.
     */
    private int largestComponent(Vector32 v) {
        final int x = FastMath.absInt(v.getX());
        final int y = FastMath.absInt(v.getY());
        final int z = FastMath.absInt(v.getZ());
        if (z > x && z > y) {
            return z;
        }
        if (y > x) {
            return y;
        }
        return x;
    }

    boolean isInCrown(int yOffset) {
        return yOffset >= this.crownSize * 0.2;
    }

    void placeDisc(Vector32 pos, float radius, BindingState state) {
        // Radius 3 gives r=3 and keeps cells where (|i|+0.5)²+(|j|+0.5)² is at most 9. For
        // example, (2,1) at 8.5 is kept, but (2,2) at 12.5 is not.
        int r = (int)(radius + 0.618);
        for (int i = -r; i <= r; ++i) {
            for (int j = -r; j <= r; ++j) {
                double dist = Math.pow(Math.abs(i) + 0.5, 2.0) + Math.pow(Math.abs(j) + 0.5, 2.0);
                if (dist <= radius * radius) {
                    BindingState current = this.world.getState(pos.offset(i, 0, j));
                    BlockState2 material = current.getType().getMaterial();
                    // Only cells whose current material is one of these two are replaced; every
                    // other block stays.
                    if (material == BlockState2.STATE_19 || material == BlockState2.STATE_17) {
                        placeState(this.world, pos.offset(i, 0, j), state);
                    }
                }
            }
        }
    }

    @Override
    public boolean tick(World world, Random rng, Vector32 origin) {
        // Every helper reads these fields, so they are set before anything else runs.
        this.world = world;
        this.origin = origin;
        this.random = new Random(rng.nextLong());
        if (this.crownSize == 0) {
            // With randomSpread 12 this gives a size from 5 to 16.
            this.crownSize = 5 + this.random.nextInt(this.randomSpread);
        }
        if (!this.canGrowOn()) {
            return false;
        }
        this.computeBranches();
        this.placeBranches();
        this.placeTrunkBlocks();
        this.placeLeaves();
        return true;
    }
    
    /**
     * Sets the shape defaults. reset later sets trunkHeight to 5 rather than 4.
     */
    public TreeGenerator(boolean safe) {
        super(safe);
        this.goldenRatio = 0.618;
        this.slope = 0.381;
        this.branchScale = 1.0;
        this.heightScale = 1.0;
        this.extraLayers = 1;
        this.randomSpread = 12;
        this.trunkHeight = 4;
    }

    /**
     * Builds the node list. It adds one node at origin.scaleUp(crownSize - trunkHeight), then
     * scans layers i from that height down to 0, placing random candidates around the origin.
     * Flags.isSet() selects which of two rule sets applies.
     */
    void computeBranches() {
        final boolean flag = Flags.isSet();
        // crownSize 10 gives topOffset 6. With the flag, activationHeight is (int)(1.382 +
        // (10/13)²) = 1, so each layer tries one candidate.
        this.topOffset = (int)(this.crownSize * this.goldenRatio);
        int activationHeight;
        if (flag) {
            if (this.topOffset >= this.crownSize) {
                this.topOffset = this.crownSize - 1;
            }
            activationHeight = (int)(1.382 + Math.pow(this.heightScale * this.crownSize / 13.0, 2.0));
        } else {
            activationHeight = this.topOffset;
        }
        int topY;
        if (flag) {
            if (activationHeight < 1) {
                activationHeight = 1;
            }
            topY = this.origin.getY() + this.topOffset;
        } else {
            topY = activationHeight + 1;
        }
        int trunkTop = this.crownSize - this.trunkHeight;
        this.branches = Lists.newArrayList();
        this.branches.add(new BranchNode(this.origin.scaleUp(trunkTop), topY));
        // Without the flag every layer and every attempt runs at least once, and no branch is added
        int i = trunkTop;
        if (flag && i < 0) {
            return;
        }
        // A continue inside a do-while jumps straight to its condition, so a skipped layer or
        // attempt still advances i or j.
        do {
            float radius = this.leafRadiusAt(i);
            int j = radius > 0.0f ? 1 : radius == 0.0f ? 0 : -1;
            if (flag) {
                if (j < 0) {
                    continue;
                }
                j = 0;
            }
            do {
                // The distance from the origin falls in [0.328, 1.328) times branchScale*radius. A
                // radius of 2.5 gives about 0.82 to 3.32.
                double cd = this.branchScale * radius * (this.random.nextFloat() + 0.328);
                double angle = this.random.nextFloat() * 2.0f * 3.141592653589793;
                Vector32 start = this.origin.offset(cd * Math.sin(angle) + 0.5, i - 1, cd * Math.cos(angle) + 0.5);
                Vector32 tip = start.scaleUp(this.trunkHeight);
                int initialDist = this.findObstructionDistance(start, tip);
                int dX;
                if (flag) {
                    if (initialDist != -1) {
                        // With the flag, a candidate is dropped when anything blocks its column up
                        // to tip.
                        continue;
                    }
                    dX = this.origin.getX() - start.getX();
                } else {
                    dX = initialDist + 1;
                }
                int dZ = this.origin.getZ() - start.getZ();
                // The joining point drops by slope for each block of horizontal distance. With dX
                // 2 and dZ 0 it drops by 0.762, and with the flag it is capped at topY.
                double slopedY = start.getY() - Math.sqrt(dX * dX + dZ * dZ) * this.slope;
                int fixedY = flag && slopedY > topY ? topY : (int) slopedY;
                Vector32 tipStart = new Vector32(this.origin.getX(), fixedY, this.origin.getZ());
                int distToBlocker = this.findObstructionDistance(tipStart, start);
                // A node is added only when the path from the joining point to the candidate is
                // clear.
                if (flag && distToBlocker == -1) {
                    this.branches.add(new BranchNode(start, tipStart.getY()));
                }
            } while (++j < activationHeight);
        } while (--i >= 0);
    }

    /**
     * Requires stone, air or grass below the origin, then checks the column up to crownSize - 1. A
     * clear column allows growth, a block under 6 steps away denies it, and a farther block
     * shrinks crownSize to that distance.
     */
    private boolean canGrowOn() {
        final Block block = this.world.getState(this.origin.down()).getType();
        if (block != Blocks.stone && block != Blocks.air && block != Blocks.grass) {
            return false;
        }
        int axisDistance = this.findObstructionDistance(this.origin, this.origin.scaleUp(this.crownSize - 1));
        // -1 means nothing blocks the way up
        if (axisDistance == -1) {
            return true;
        }
        if (axisDistance < 6) {
            return false;
        }
        this.crownSize = axisDistance;
        return true;
    }
}

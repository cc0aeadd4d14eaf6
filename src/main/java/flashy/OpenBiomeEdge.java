/*
 * Picks the top and lower surface block states for a terrain column from a height-like value and a
 * global flag, then hands off to the inherited surface builder. The constructor tunes the
 * decorator, and decorate delegates to it with this feature as context.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class OpenBiomeEdge extends DelegatingFeature
{
    private static final long key = CachedNode.forClass(0x502f638d41654ea2L ^ 0x124d69c6a3a70663L, 0x698910608add5eeL ^ 0x23e177e2d89a2081L, MethodHandles.lookup().lookupClass()).resolve(0x690a02fb01a8d895L ^ 0x690a9bd36ea597e9L);
    public static boolean halted;
    
    public OpenBiomeEdge(final int n, final Biome biome) {
        super(n, biome);
        // These limits are set after the parent constructor runs, so they replace whatever the
        // superclass set.
        this.decorator.maxDepthLimit = 2;
        this.decorator.minRows = 2;
        this.decorator.minCols = 5;
    }
    
    @Override
    public void decorate(final World world, final Random random, final Vector32 vector32) {
        this.decorator.decorate(world, random, this, vector32);
    }
    
    @Override
    public void generate(final World world, final Random random, final BlockAccess2 blockAccess2, final int n, final int n2, final double n3) {
        // With the flag clear, only values above 1.75 switch the top to the alternate stone
        // variant. With it set, values above 1.75 give the peak block for both layers, and values
        // above -0.5 give the alternate top. For example, n3 = 0.0 keeps grass when the flag is
        // clear but gets alternate stone when it is set.
        final boolean a = Flags.primaryFlag();
        this.topSurfaceConfig = Blocks.GRASS.defaultState();
        Label_0267: {
            this.surfaceConfig = Blocks.Stone.defaultState();
            boolean raised;
            if (!a) {
                raised = n3 > 1.75;
            }
            else if (n3 > 1.75) {
                if (halted) {
                    throw null;
                }
                this.topSurfaceConfig = Blocks.Peak.defaultState();
                this.surfaceConfig = Blocks.Peak.defaultState();
                break Label_0267;
            }
            else {
                raised = n3 > -0.5;
                if (halted) {
                    throw null;
                }
            }
            if (raised) {
                this.topSurfaceConfig = Blocks.Stone.defaultState().withValue(DataWatcher.VARIANT, DataWatcher.Mode.ALTERNATE);
                if (halted) {
                    throw null;
                }
            }
        }
        this.buildSurface(world, random, blockAccess2, n, n2, n3);
    }
}

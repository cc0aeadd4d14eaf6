/*
 * Defines a biome that mutates into an OpenBiomeEdge with adjusted climate values. It picks its
 * feature generator with a 1-in-5 roll and decorates with seven standard-target ticks before the
 * superclass pass.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SavannaBiome extends Biome
{
    public static boolean halted;
    private static final ClusterFeature sharedSettings;
    private static final long key = CachedNode.forClass(0x3a7aeee20f566158L ^ 0xc4f5092a87129accL, 0x76b9ff4d4d55651cL ^ 0x1568b87087c7197aL, MethodHandles.lookup().lookupClass()).resolve(0x1fc20a5acc6fa515L ^ 0x1fc225b278121064L);
    
    @Override
    protected Biome createMutation(final int n) {
        final OpenBiomeEdge openBiomeEdge = new OpenBiomeEdge(n, this);
        // Temperature moves halfway toward 1.0, so 1.2 becomes 1.1. The minimum temperature and
        // downfall keep half their value plus offsets of 0.3 and 1.2, so a minTemperature of 0.1
        // becomes 0.35.
        openBiomeEdge.temperature = (this.temperature + 1.0f) * 0.5f;
        openBiomeEdge.minTemperature = 0.3f + this.minTemperature * 0.5f;
        openBiomeEdge.minDownfall = 1.2f + this.minDownfall * 0.5f;
        return openBiomeEdge;
    }
    
    @Override
    public AbstractGate getRandomFeatureGenerator(final Random random) {
        // Only nextInt value 0 passes, so randomFeatureGen is returned one time in five. Otherwise
        // the static sharedSettings instance, shared by every SavannaBiome, is returned.
        if (random.nextInt(5) <= 0) {
            return (AbstractGate)this.randomFeatureGen;
        }
        if (halted) {
            throw null;
        }
        return SavannaBiome.sharedSettings;
    }
    
    @Override
    public void decorate(final World world, final Random random, final Vector32 vector32) {
        final boolean a = Flags.secondaryFlag();
        emptyConfig.setTarget(ToggleState.standard);
        int n2 = 0;
        int n3;
        // Whichever way the flag sets n3, the counter starts at 0 and the loop ends when it
        // reaches 7, so exactly seven ticks run. The flag only decides whether the bound is
        // checked before or after the first tick.
        if (a) {
            n3 = 0;
        }
        else {
            n3 = 1;
        }
    Label_0231:
        while (true) {
            while (n3 != 0) {
                if (n2 >= 7) {
                    break Label_0231;
                }
                n3 = 0;
            }
            final int n4 = random.nextInt(16) + 8;
            final int n5 = random.nextInt(16) + 8;
            final int n6 = random.nextInt(world.getTopPosition(vector32.offset(n4, 0, n5)).getY() + 32);
            emptyConfig.tick(world, random, vector32.offset(n4, n6, n5));
            ++n2;
            n3 = 1;
        }
        super.decorate(world, random, vector32);
    }
    
    protected SavannaBiome(final int n) {
        super(n);
        this.creatureSpawns.add(new BiomeEntry((Class)Flagged.class, 1, 2, 6));
        this.decorator.maxDepthLimit = 1;
        this.decorator.minRows = 4;
        this.decorator.minCols = 20;
    }
    
    static {
        sharedSettings = new ClusterFeature(false);
    }
}

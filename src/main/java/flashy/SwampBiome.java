/*
 * Defines a swamp biome that tunes its decorator counts and adds one monster spawn entry. Foliage
 * color comes from noise sampled at the position, and grass color is one constant. When the skip
 * flag is clear, generate may turn the column at water level into water with ice above, and then
 * builds the surface.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SwampBiome extends Biome 
{

    protected SwampBiome(int i) 
    {
        super(i);
        
        this.decorator.maxDepthLimit = (int) ((long) -1264660372 ^ -1264660370);
        this.decorator.minCols = (int) ((long) -1559169215 ^ -1559169216);
        this.decorator.minRows = (int) ((long) 1952963158 ^ 1952963159);
        this.decorator.minRuns = (int) ((long) -595111162 ^ -595111154);
        this.decorator.reedCount = (int) ((long) 527407202 ^ 527407208);
        this.decorator.doublePlantsPerChunk = (int) ((long) 1124093201 ^ 1124093200);
        this.decorator.extraTreesPerChunk = (int) ((long) 1497560345 ^ 1497560349);
        this.decorator.lilyPadCount = (int) ((long) -165371289 ^ -165371289);
        this.decorator.pumpkinsPerChunk = (int) ((long) 1613388387 ^ 1613388387);
        this.decorator.mushroomCount = (int) ((long) 2117464698 ^ 2117464703);
        this.heightVariation = (int) ((long) -81044257 ^ -70540431);

        this.monsterSpawns.add(new BiomeEntry(SizedJumpingMob.class, (int) ((long) 778976643 ^ 778976642), 
        	(int) ((long) -1369598030 ^ -1369598029), (int) ((long) -1327059579 ^ -1327059580)));
    }

    /**
     * Always returns DEFAULT, whatever rand and pos are.
     */
    @Override
    public ModeSlot chooseVariant(Random rand, Vector32 pos) 
    {
        return ModeSlot.DEFAULT;
    }

    @Override
    public TickAction getRandomFeatureGenerator(Random rand) 
    {
        return this.decoratorHelper;
    }
    @Override
    public int getFoliageColorAt(Vector32 pos) 
    {
        double d0 = this.detailNoise.sample((double) pos.getX() * 0.0225, (double) pos.getZ() * 0.0225);
        // The noise picks between two fixed colors, with -0.1 as the cut-off.
        return d0 < -0.1 ? (int) ((long) 1065412514 ^ 1070371230) : (int) ((long) 1582700615 ^ 1581017214);
    }
    @Override
    public int getGrassColorAt(Vector32 pos) 
    {
       return (int) ((long) -59733690 ^ -65341057);
    }
    
    private static final long decodeKey = CachedNode.combine(
            0x2eca72e737661e21L ^ 0x52c947f8e9292278L,
            0x30900e6bc3765311L ^ 0xba57cca5869e3293L,
            MethodHandles.lookup().lookupClass()
    ).derive(0x1dc070282f7ca6ceL ^ 0x1dc01128203c9de2L);

    @Override
    public void generate(World world, Random rand, BlockAccess2 chunk, int chunkX, int chunkZ, double noise) 
    {
        boolean skip = Flags.shouldSkip();
        // The noise is sampled before the skip check, but a skip returns before buildSurface, so a
        // skipped chunk gets no surface at all.
        double d0 = this.detailNoise.sample((double) chunkX * 0.25, (double) chunkZ * 0.25);
        if (skip) {
            return;
        }
        if (d0 > 0.0) {
            // Masking with 15 turns the world coordinates into in-chunk columns; setState takes
            // the z-derived j first.
            int i = chunkX & 15;
            int j = chunkZ & 15;

            // Scan down to the first non-empty block; only a block at the water level is turned into water
            for (int k = (int) ((long) -986358449 ^ -986358352); k >= 0; --k) 
            {
                if (chunk.getState(j, k, i).getType().getMaterial() != BlockState2.STATE_17) {
                    if (k == (int) ((long) -1620072660 ^ -1620072686) && chunk.getState(j, k, i).getType() != Blocks.water)  
                    {
                        chunk.setState(j, k, i, Blocks.water.getDefaultState());

                        // Ice is placed above the new water only when 0 < d0 < 0.12, so d0 = 0.05
                        // gives ice and d0 = 0.3 gives open water.
                        if (d0 < 0.12) {
                            chunk.setState(j, k + 1, i, Blocks.ice.getDefaultState());
                        }
                    }
                    break;
                }
            }
        }
        buildSurface(world, rand, chunk, chunkX, chunkZ, noise);
    }
}

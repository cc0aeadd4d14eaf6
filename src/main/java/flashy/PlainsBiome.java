/*
 * A plains biome with no creature spawns, grass on both surface layers, and fixed decorator counts
 * set in the constructor.
 */
package flashy;

public class PlainsBiome extends Biome 
{

    public PlainsBiome(int i) {
        super(i);
        this.creatureSpawns.clear();

        this.topSurfaceConfig = Blocks.grass.getDefaultState();
        this.surfaceConfig = Blocks.grass.getDefaultState();
        
        this.decorator.maxDepthLimit = (int) ((long) -1489387938 ^ 1489388103);
        this.decorator.minRows = (int) ((long) -476670748 ^ -476670748);
        this.decorator.reedCount = (int) ((long) -1532427679 ^ -1532427679);
        this.decorator.cactusCount = (int) ((long) -1652779493 ^ -1652779493);
    }
}

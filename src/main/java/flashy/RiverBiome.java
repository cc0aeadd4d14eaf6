/*
 * A biome whose constructor empties the creature spawn list inherited from Biome.
 */
package flashy;

public class RiverBiome extends Biome
{
    public static boolean halted;

    public RiverBiome(final int n) {
        super(n);
        this.creatureSpawns.clear();
    }
}

package flashy;

public class ClearedSpawnBiome extends Biome
{
    public static boolean halted;

    public ClearedSpawnBiome(final int n) {
        super(n);
        this.creatureSpawns.clear();
    }
}

/*
 * Defines a biome whose constructor empties all four inherited spawn lists, then refills only the
 * monster list with three entries.
 */
package flashy;

public class HellBiome extends Biome {
   public static boolean checksFailed;

   public HellBiome(int id) {
      super(id);
      this.monsterSpawns.clear();
      this.creatureSpawns.clear();
      this.waterSpawns.clear();
      this.ambientSpawns.clear();
      this.monsterSpawns.add(new BiomeEntry(FlashyCreature.class, 50, 4, 4));
      this.monsterSpawns.add(new BiomeEntry(TamableAnimal.class, 100, 4, 4));
      this.monsterSpawns.add(new BiomeEntry(ItemTile.class, 1, 4, 4));
   }
}

/*
 * One 16x16 chunk of sampled data. The constructor fills 256 heights and 256 biomes from the
 * cache's sampler, starting at block coordinates chunk << 4.
 */
package flashy;

public class Region
{
   public int chunkX;
   public int chunkZ;
   public float[] height;
   public long lastUsed;
   public Biome[] blocks;
   final RegionCache owner;
   
   public Biome blockAt(int bx, int bz)
   {
      // Uses the low four bits of each coordinate, with z as the row. For example, bx=37 and bz=-3
      // give 5 + 13*16 = 213.
      return this.blocks[(bx & 0xF) | ((bz & 0xF) << 4)];
   }
   
   public Region(RegionCache cache, int bx, int bz)
   {
      this.owner = cache;
      this.height = new float[256];
      this.blocks = new Biome[256];
      this.chunkX = bx;
      this.chunkZ = bz;
      
      RegionCache.getNoise(cache).fillLevels(this.height, bx << 4, bz << 4, 16, 16);
      RegionCache.getNoise(cache).fillBlocksCached(this.blocks, bx << 4, bz << 4, 16, 16, false);
   }
}

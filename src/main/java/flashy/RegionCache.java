/*
 * Caches Regions per chunk in two structures. A map keyed by a long built from the chunk x and z
 * gives fast lookup, and a list gives tickRegions an indexed walk for expiry. regionAt creates a
 * Region on a miss and refreshes its lastUsed on every access; tickRegions compares elapsed times
 * from Game.now against fixed limits.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class RegionCache
{
   private static final long key = KeySource.combine(0xA921EB2DD71271CCL ^ 0xBA530CA89636BF5DL, 0x6E8581681F17117L ^ 0xEE89095598EE4C5DL, MethodHandles.lookup().lookupClass()).findNext(0x761CB0010E680C3FL ^ 0x761C8E26DED21B4DL);

   /**
    * Returns the region's own array, so changes made by the caller affect the cache.
    */
   public Biome[] getBlocks(int srcX, int srcZ)
   {
      return this.regionAt(srcX, srcZ).blocks;
   }
   
   public Biome blockAtOr(int srcX, int srcZ, Biome alt)
   {
      // Falls back to alt only when the sampler left that slot null.
      Biome biome = this.regionAt(srcX, srcZ).blockAt(srcX, srcZ);
      
      return biome == null ? alt : biome;
   }
   
   private List regionList;
   
   public Region regionAt(int srcX, int srcZ)
   {
      // The arithmetic shift floors negative values: -1 maps to chunk -1 and 17 maps to chunk 1.
      int x = srcX >> 4;
      int z = srcZ >> 4;
      // Masking stops sign extension from corrupting z's half of the key. For example, x=-1 and
      // z=2 give 0x00000002FFFFFFFF.
      long index = (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
      
      Region r = (Region)this.regionMap.get(index);
      
      if (r == null)
      {
         r = new Region(this, x, z);
         
         this.regionMap.put(index, r);
         this.regionList.add(r);
      }
      
      // Every lookup refreshes the timestamp, so regions still in use stay under the age limit.
      r.lastUsed = Game.now();
      
      return r;
   }
   
   private LongKeyMap regionMap;
   
   /**
    * Static accessor that lets Region reach the private sampler.
    */
   static BlockSampler getNoise(RegionCache cache)
   {
      return cache.noise;
   }
   
   public void tickRegions()
   {
      long gameTime = Game.now();
      boolean running = PeerFlags.running();
      long elapsed = gameTime - this.lastTick;
      
      int i;
      
      if (running)
      {
         i = elapsed < 7500L ? -1 : elapsed == 7500L ? 0 : 1;
      }
      else
      {
         // sweeps at most every 7.5 seconds, or when the clock went back
         if (elapsed <= 7500L && elapsed >= 0L)
            return;
         
         // The timestamp moves only when a sweep actually runs.
         this.lastTick = gameTime;
         i = 0;
      }
      
      // with the flag set the first entry is visited before the size is checked
      for (boolean first = running; first || i < this.regionList.size(); first = false)
      {
         Region r = (Region)this.regionList.get(i);
         
         long age = gameTime - r.lastUsed;
         
         // regions left unused for 30 seconds are dropped
         if (running || age > 30000L || age < 0L)
         {
            int low;
            
            if (running)
            {
               low = age < 30000L ? -1 : age == 30000L ? 0 : 1;
            }
            else
            {
               // Decrementing before the i++ below keeps the index on the element that shifted
               // into the removed slot.
               this.regionList.remove(i--);
               low = r.chunkX;
            }
            
            // In the branch without the flag, low is chunkX, so this rebuilds the same key
            // regionAt stored the region under.
            long index = (low & 0xFFFFFFFFL) | ((r.chunkZ & 0xFFFFFFFFL) << 32);
            
            this.regionMap.getValue(index);
         }
         
         i++;
      }
   }
   
   public RegionCache(BlockSampler noise2D)
   {
      this.regionMap = new LongKeyMap();
      this.regionList = Lists.newArrayList();
      // With zero here, the first sweep happens once Game.now passes 7500.
      this.lastTick = 0L;
      this.noise = noise2D;
   }
   
   private final BlockSampler noise;
   
   private long lastTick;

}

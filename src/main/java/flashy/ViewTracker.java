/*
 * Decides which players view which chunks of one world and drives the per-chunk trackers. Each
 * player views a square of chunks of side 2 * viewDistance + 1, centered on the chunk of the
 * position stored in managedPosX and managedPosZ. addViewer, updateViewer, removeViewer and
 * setViewDistance add or remove the player on TrackedChunk instances. These are kept in chunkMap
 * under a packed long key and listed in activeChunks. markBlockDirty feeds block changes to those
 * trackers, tick flushes them, and updateVisibility reorders each player's pending chunk queue
 * nearest first.
 */
package flashy;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ViewTracker {
   private static final Logger LOGGER = LogManager.getLogger();
   /**
    * Chunks with unsent block changes; a TrackedChunk adds itself on its first change, and tick
    * clears the list after flushing.
    */
   private final List dirtyChunks = Lists.newArrayList();
   /**
    * Every TrackedChunk created by getOrCreateChunk, until its last viewer leaves.
    */
   private final List activeChunks = Lists.newArrayList();
   private final List viewers = Lists.newArrayList();
   private final LongKeyMap chunkMap = new LongKeyMap();
   private int viewDistance;
   private final WorldServer world;
   /**
    * Unit steps in the order +x, +z, -x, -z, used to turn the spiral walk in updateVisibility.
    */
   private final int[][] offsets = new int[][]{{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
   private long lastUpdateTime;

   public ViewTracker(WorldServer world) {
      this.world = world;
      // viewDistance starts at 0 and the viewer list is empty, so this call only stores the
      // clamped distance.
      this.setViewDistance(world.getServer().getPlayerList().getViewDistance());
   }

   static Logger getLogger() {
      return LOGGER;
   }

   static List getActiveChunks(ViewTracker tracker) {
      return tracker.activeChunks;
   }

   static List getDirtyChunks(ViewTracker tracker) {
      return tracker.dirtyChunks;
   }

   static WorldServer getWorld(ViewTracker tracker) {
      return tracker.world;
   }

   static LongKeyMap getChunkMap(ViewTracker tracker) {
      return tracker.chunkMap;
   }

   public void addViewer(ServerPlayerEntity player) {
      // Chunk coordinates are the block position shifted right by 4, one chunk per 16 blocks; e.g.
      // x = 100.7 gives 100 >> 4 = 6.
      int chunkX = (int)player.lastPosX >> 4;
      int chunkZ = (int)player.lastPosZ >> 4;
      // The square is built around this recorded position, which removeViewer and updateViewer
      // later use to find the chunks this player was added to.
      player.managedPosX = player.lastPosX;
      player.managedPosZ = player.lastPosZ;

      // With viewDistance 10 this covers 21 by 21 = 441 chunks, creating any missing trackers.
      for(int x = chunkX - this.viewDistance; x <= chunkX + this.viewDistance; ++x) {
         for(int z = chunkZ - this.viewDistance; z <= chunkZ + this.viewDistance; ++z) {
            this.getOrCreateChunk(x, z, true).addViewer(player);
         }
      }

      this.viewers.add(player);
      this.updateVisibility(player);
   }

   public void removeViewer(ServerPlayerEntity player) {
      // The managed position, not the latest one, locates the square the player was actually added
      // to; no trackers are created here.
      int chunkX = (int)player.managedPosX >> 4;
      int chunkZ = (int)player.managedPosZ >> 4;

      for(int x = chunkX - this.viewDistance; x <= chunkX + this.viewDistance; ++x) {
         for(int z = chunkZ - this.viewDistance; z <= chunkZ + this.viewDistance; ++z) {
            TrackedChunk chunk = this.getOrCreateChunk(x, z, false);
            if (chunk != null) {
               chunk.removeViewer(player);
            }
         }
      }

      this.viewers.remove(player);
   }

   public void updateViewer(ServerPlayerEntity player) {
      int chunkX = (int)player.lastPosX >> 4;
      int chunkZ = (int)player.lastPosZ >> 4;
      double dx = player.managedPosX - player.lastPosX;
      double dz = player.managedPosZ - player.lastPosZ;
      // Work is done only after the player moves at least 8 blocks from the managed position,
      // since 8 squared is 64.
      if (dx * dx + dz * dz >= 64.0D) {
         int managedX = (int)player.managedPosX >> 4;
         int managedZ = (int)player.managedPosZ >> 4;
         int radius = this.viewDistance;
         int offsetX = chunkX - managedX;
         int offsetZ = chunkZ - managedZ;
         // A move within the same chunk leaves the managed position unchanged, so this test keeps
         // passing until the chunk changes.
         if (offsetX == 0 && offsetZ == 0) {
            return;
         }

         for(int x = chunkX - radius; x <= chunkX + radius; ++x) {
            for(int z = chunkZ - radius; z <= chunkZ + radius; ++z) {
               if (!this.isWithin(x, z, managedX, managedZ, radius)) {
                  this.getOrCreateChunk(x, z, true).addViewer(player);
               }

               // Each cell of the new square is added if outside the old one. The same cell
               // shifted back by the offset sweeps the old square and is removed if outside the
               // new one. E.g. one chunk in +x adds column cx+r and removes column cx-r-1.
               if (!this.isWithin(x - offsetX, z - offsetZ, chunkX, chunkZ, radius)) {
                  TrackedChunk chunk = this.getOrCreateChunk(x - offsetX, z - offsetZ, false);
                  if (chunk != null) {
                     chunk.removeViewer(player);
                  }
               }
            }
         }

         this.updateVisibility(player);
         // The managed position is updated last so both loops compare against the old square.
         player.managedPosX = player.lastPosX;
         player.managedPosZ = player.lastPosZ;
      }
   }

   public void tick() {
      long time = this.world.getWorldTime();
      // After more than 8000 ticks since the last full pass, every active chunk is flushed and has
      // its inhabited time updated; otherwise only dirty chunks are flushed.
      if (time - this.lastUpdateTime > 8000L) {
         this.lastUpdateTime = time;

         for(int i = 0; i < this.activeChunks.size(); ++i) {
            TrackedChunk chunk = (TrackedChunk)this.activeChunks.get(i);
            chunk.flush();
            chunk.sendPos();
         }
      } else {
         for(int i = 0; i < this.dirtyChunks.size(); ++i) {
            ((TrackedChunk)this.dirtyChunks.get(i)).flush();
         }
      }

      // Clearing comes after flushing because each flush resets dirtyCount to 0, and
      // addBlockChange re-adds a chunk only from a count of 0.
      this.dirtyChunks.clear();
      // With no players in the world, every chunk is queued for unload unless the provider reports
      // isVoid.
      if (this.viewers.isEmpty()) {
         DimensionProvider provider = this.world.provider;
         if (provider.isVoid()) {
            return;
         }

         ((ChunkCache) this.world.getChunkProvider()).queueAllUnloads();
      }
   }

   public boolean isPlayerWatchingChunk(ServerPlayerEntity player, int chunkX, int chunkZ) {
      TrackedChunk chunk = this.getOrCreateChunk(chunkX, chunkZ, false);
      // A player watches a chunk only when listed as its viewer and no longer waiting for it in
      // the pending load queue.
      if (chunk == null || !TrackedChunk.getViewers(chunk).contains(player)) {
         return false;
      }

      if (player.pendingChunkLoads.contains(TrackedChunk.getPos(chunk))) {
         return false;
      }

      return true;
   }

   /**
    * e.g. distance 10 gives 10 * 16 - 16 = 144.
    */
   public static int hashKey(int distance) {
      return distance * 16 - 16;
   }

   public void updateVisibility(ServerPlayerEntity player) {
      // The queue is copied before clearing. Only positions that were already queued and lie in
      // the player's square are put back, so queued positions outside it are dropped.
      List queued = Lists.newArrayList(player.pendingChunkLoads);
      int direction = 0;
      int radius = this.viewDistance;
      int chunkX = (int)player.lastPosX >> 4;
      int chunkZ = (int)player.lastPosZ >> 4;
      int stepX = 0;
      int stepZ = 0;
      // The center chunk goes first; create is true here and in the walk, so every chunk of the
      // square gets a tracker.
      TextCipher pos = TrackedChunk.getPos(this.getOrCreateChunk(chunkX, chunkZ, true));
      player.pendingChunkLoads.clear();
      if (queued.contains(pos)) {
         player.pendingChunkLoads.add(pos);
      }

      // Walk outward in a square spiral so queued chunks are re-added nearest first.
      for(int leg = 1; leg <= radius * 2; ++leg) {
         // Each leg length is walked twice before growing, giving runs 1,1,2,2,...,2r,2r. With the
         // closing run below, that covers 1 + 2r(2r + 1) + 2r = (2r + 1)^2 cells, the whole
         // square.
         for(int turn = 0; turn < 2; ++turn) {
            int[] offset = this.offsets[direction++ % 4];

            for(int step = 0; step < leg; ++step) {
               stepX += offset[0];
               stepZ += offset[1];
               pos = TrackedChunk.getPos(this.getOrCreateChunk(chunkX + stepX, chunkZ + stepZ, true));
               if (queued.contains(pos)) {
                  player.pendingChunkLoads.add(pos);
               }
            }
         }
      }

      // After 2r legs, direction has advanced 4r times, so this yields 0 and the closing run moves
      // in +x along the last edge.
      direction %= 4;

      for(int step = 0; step < radius * 2; ++step) {
         stepX += this.offsets[direction][0];
         stepZ += this.offsets[direction][1];
         pos = TrackedChunk.getPos(this.getOrCreateChunk(chunkX + stepX, chunkZ + stepZ, true));
         if (queued.contains(pos)) {
            player.pendingChunkLoads.add(pos);
         }
      }
   }

   public boolean hasChunk(int chunkX, int chunkZ) {
      // Uses the same key packing as getOrCreateChunk.
      long key = (long)chunkX + 2147483647L | (long)chunkZ + 2147483647L << 32;
      if (this.chunkMap.get(key) != null) {
         return true;
      }

      return false;
   }

   public WorldServer getWorld() {
      return this.world;
   }

   public void markBlockDirty(Vector32 blockPos) {
      // Only existing trackers record changes; local x and z are masked to 0 to 15 while y is
      // passed unchanged.
      TrackedChunk chunk = this.getOrCreateChunk(blockPos.getX() >> 4, blockPos.getZ() >> 4, false);
      if (chunk != null) {
         chunk.addBlockChange(blockPos.getX() & 15, blockPos.getY(), blockPos.getZ() & 15);
      }
   }

   /**
    * Returns the tracker for a chunk, or null when none exists and create is false; a new tracker
    * is stored in both chunkMap and activeChunks.
    */
   private TrackedChunk getOrCreateChunk(int chunkX, int chunkZ, boolean create) {
      // Both coordinates are offset and packed into one long map key.
      long key = (long)chunkX + 2147483647L | (long)chunkZ + 2147483647L << 32;
      // Adding 2147483647 makes each coordinate non-negative and at most 4294967294, so x fits the
      // low 32 bits and z, shifted by 32, the high ones without overlap; e.g. chunk (0, 0) gives
      // 0x7FFFFFFF7FFFFFFF.
      TrackedChunk chunk = (TrackedChunk)this.chunkMap.get(key);
      if (chunk != null || !create) {
         return chunk;
      }

      chunk = new TrackedChunk(this, chunkX, chunkZ);
      this.chunkMap.put(key, chunk);
      this.activeChunks.add(chunk);
      return chunk;
   }

   /**
    * Inclusive square test; e.g. with radius 3, dx = 3 is inside and dx = 4 is not.
    */
   private boolean isWithin(int x, int z, int centerX, int centerZ, int radius) {
      int dx = x - centerX;
      int dz = z - centerZ;
      if (dx < -radius || dx > radius) {
         return false;
      }

      if (dz < -radius || dz > radius) {
         return false;
      }

      return true;
   }

   public void setViewDistance(int distance) {
      // Distances are limited to 3 through 32, and nothing happens when the clamped value equals
      // the current one.
      int clamped = FastMath.clampInt(distance, 3, 32);
      if (clamped != this.viewDistance) {
         int delta = clamped - this.viewDistance;
         Iterator iterator = Lists.newArrayList(this.viewers).iterator();

         while(iterator.hasNext()) {
            ServerPlayerEntity player = (ServerPlayerEntity)iterator.next();
            int chunkX = (int)player.lastPosX >> 4;
            int chunkZ = (int)player.lastPosZ >> 4;
            if (delta > 0) {
               // When the distance grows, the player is added to every cell of the larger square
               // they do not already view.
               for(int x = chunkX - clamped; x <= chunkX + clamped; ++x) {
                  for(int z = chunkZ - clamped; z <= chunkZ + clamped; ++z) {
                     TrackedChunk chunk = this.getOrCreateChunk(x, z, true);
                     if (!TrackedChunk.getViewers(chunk).contains(player)) {
                        chunk.addViewer(player);
                     }
                  }
               }
            } else {
               // When it shrinks, the old square is walked with the current viewDistance, which is
               // why the field is assigned only after the loop, and cells outside the new radius
               // drop the player.
               for(int x = chunkX - this.viewDistance; x <= chunkX + this.viewDistance; ++x) {
                  for(int z = chunkZ - this.viewDistance; z <= chunkZ + this.viewDistance; ++z) {
                     if (!this.isWithin(x, z, chunkX, chunkZ, clamped)) {
                        this.getOrCreateChunk(x, z, true).removeViewer(player);
                     }
                  }
               }
            }
         }

         this.viewDistance = clamped;
      }
   }
}

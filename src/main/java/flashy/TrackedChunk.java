/*
 * Tracks which players view one chunk and which of its blocks changed, then sends them the
 * updates. ViewTracker creates one per chunk through getOrCreateChunk and calls addViewer or
 * removeViewer as players come into or leave range. The last removal also drops the chunk from the
 * tracker's active and dirty lists and untracks it from the chunk provider. Block edits build up
 * through addBlockChange until flush sends a single-block, multi-block or full-chunk packet.
 * sendTo delivers these only to viewers who are not still waiting on this chunk's first load, and
 * lastSync links addViewer and updateTimer to count viewed time toward the chunk's inhabited time.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class TrackedChunk {
   /**
    * Players currently in range of this chunk; a player is listed at most once because addViewer
    * checks contains first.
    */
   private final List viewers;
   private final TextCipher pos;
   /**
    * Number of distinct packed positions held in packedLocal; it is capped at 64, and a value of
    * 64 makes flush resend the whole chunk.
    */
   private int dirtyCount;
   /**
    * One bit per 16-block-high section touched since the last flush; bit n covers y from 16n to
    * 16n+15.
    */
   private int dirtyMask;
   private short[] packedLocal;
   final ViewTracker owner;
   /**
    * World time at which viewed time was last added to the chunk's inhabited time.
    */
   private long lastSync;
   private static final long KEY = CachedNode.findChain(0x2fa8a2ec5adda1a2L ^ 0x1a5b2419462768deL,
         0xe45b86b4453a4dd9L ^ 0x3eb46762ec308746L, MethodHandles.lookup().lookupClass())
         .findPad(0x6af1d9758215e700L ^ 0x6af112e689316ad6L);
   /**
    * Log message for a repeated addViewer, produced once by the static initializer below.
    */
   private static final String DUPLICATE_VIEWER_MESSAGE;

   static {
      try {
         long key = KEY ^ (0x20a54c0202986ff7L ^ 0x20a5687403a7a10fL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(int)(key >>> 56);

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(int)(key << i * 8 >>> 56);
         }

         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         DUPLICATE_VIEWER_MESSAGE = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // Any failure is rethrown unchecked, so class initialization fails instead of leaving the
         // message unset.
         throw sneakyThrow(thrown);
      }
   }

   public TrackedChunk(ViewTracker owner, int chunkX, int chunkZ) {
      this.owner = owner;
      this.viewers = Lists.newArrayList();
      this.packedLocal = new short[64];
      this.pos = new TextCipher(chunkX, chunkZ);
      // The chunk provider is told about this chunk while it is tracked; removeViewer untracks it
      // when the last viewer leaves.
      owner.getWorld().getChunkProvider().track(chunkX, chunkZ);
   }

   static List getViewers(TrackedChunk chunk) {
      return chunk.viewers;
   }

   static TextCipher getPos(TrackedChunk chunk) {
      return chunk.pos;
   }

   public void addViewer(ServerPlayerEntity player) {
      if (this.viewers.contains(player)) {
         // A repeated add only logs, so pendingChunkLoads does not get a second copy of the
         // position.
         ViewTracker.getLogger().debug(DUPLICATE_VIEWER_MESSAGE, new Object[]{player, this.pos.originX, this.pos.originZ});
      } else {
         if (this.viewers.isEmpty()) {
            // Inhabited-time counting starts now for the first viewer, so time with no viewers is
            // not added later by updateTimer.
            this.lastSync = ViewTracker.getWorld(this.owner).getWorldTime();
         }

         this.viewers.add(player);
         // The position stays queued until the player has the chunk, and while it is queued sendTo
         // skips this player.
         player.pendingChunkLoads.add(this.pos);
      }
   }

   public void removeViewer(ServerPlayerEntity player) {
      if (this.viewers.contains(player)) {
         Chunk chunk = ViewTracker.getWorld(this.owner).getChunk(this.pos.originX, this.pos.originZ);
         if (chunk.isLoaded()) {
            // Before the player is dropped, a loaded chunk is sent as ImageTile(chunk, true, 0);
            // the player leaves the pending queue either way.
            player.connection.send(new ImageTile(chunk, true, 0));
         }

         this.viewers.remove(player);
         player.pendingChunkLoads.remove(this.pos);
         if (this.viewers.isEmpty()) {
            long key = (long)this.pos.originX + 2147483647L | (long)this.pos.originZ + 2147483647L << 32;
            // Once no one views the chunk, its viewed time is added and it leaves the active list,
            // and leaves the dirty list only when changes are pending, since only then did
            // addBlockChange put it there.
            this.updateTimer(chunk);
            ViewTracker.getChunkMap(this.owner).getValue(key);
            ViewTracker.getActiveChunks(this.owner).remove(this);
            if (this.dirtyCount > 0) {
               ViewTracker.getDirtyChunks(this.owner).remove(this);
            }

            this.owner.getWorld().getChunkProvider().untrack(this.pos.originX, this.pos.originZ);
         }
      }
   }

   public void sendPos() {
      this.updateTimer(ViewTracker.getWorld(this.owner).getChunk(this.pos.originX, this.pos.originZ));
   }

   public void sendTo(Message packet) {
      for(int i = 0; i < this.viewers.size(); ++i) {
         ServerPlayerEntity player = (ServerPlayerEntity)this.viewers.get(i);
         if (!player.pendingChunkLoads.contains(this.pos)) {
            player.connection.send(packet);
         }
      }
   }

   /**
    * Adds the world time elapsed since lastSync to the chunk's inhabited time, then restarts from
    * now; e.g. lastSync 1000 and world time 1600 add 600 ticks.
    */
   private void updateTimer(Chunk chunk) {
      chunk.setInhabitedTime(chunk.getInhabitedTime() + ViewTracker.getWorld(this.owner).getWorldTime() - this.lastSync);
      this.lastSync = ViewTracker.getWorld(this.owner).getWorldTime();
   }

   public void addBlockChange(int x, int y, int z) {
      // The chunk joins the dirty list only on its first change since the last flush, so it is
      // listed once.
      if (this.dirtyCount == 0) {
         ViewTracker.getDirtyChunks(this.owner).add(this);
      }

      // Marks the section that holds y; e.g. y = 70 gives 70 >> 4 = 4, setting bit 4. This also
      // runs after the list is full, so a full-chunk flush still knows which sections changed.
      this.dirtyMask |= 1 << (y >> 4);
      if (this.dirtyCount < 64) {
         // x in bits 12-15, z in bits 8-11, y in bits 0-7
         short packed = (short)(x << 12 | z << 8 | y);

         // e.g. x = 3, z = 5, y = 70 packs to 0x3546. x and z must be 0 to 15 and y 0 to 255, or
         // the fields overlap. A position already stored returns here, so duplicates use no slot.
         for(int i = 0; i < this.dirtyCount; ++i) {
            if (this.packedLocal[i] == packed) {
               return;
            }
         }

         // Once 64 positions are stored, further changes are not recorded and dirtyCount stays at
         // 64.
         this.packedLocal[this.dirtyCount++] = packed;
      }
   }

   public void flush() {
      if (this.dirtyCount == 0) {
         return;
      }

      // A single change is unpacked back to world coordinates; e.g. 0x3546 in chunk (2, -1) gives
      // x = 3 + 32 = 35, y = 70, z = 5 - 16 = -11.
      if (this.dirtyCount == 1) {
         int x = (this.packedLocal[0] >> 12 & 15) + this.pos.originX * 16;
         int y = this.packedLocal[0] & 255;
         int z = (this.packedLocal[0] >> 8 & 15) + this.pos.originZ * 16;
         Vector32 blockPos = new Vector32(x, y, z);
         this.sendTo(new PlacedState(ViewTracker.getWorld(this.owner), blockPos));
         // Tile-entity data is sent only where the block type reports isSolid; sendPacket ignores
         // a missing entity or packet.
         if (ViewTracker.getWorld(this.owner).getBlockState(blockPos).getType().isSolid()) {
            this.sendPacket(ViewTracker.getWorld(this.owner).getTileEntity(blockPos));
         }
      } else if (this.dirtyCount == 64) {
         int baseX = this.pos.originX * 16;
         int baseZ = this.pos.originZ * 16;
         this.sendTo(new ImageTile(ViewTracker.getWorld(this.owner).getChunk(this.pos.originX, this.pos.originZ), false, this.dirtyMask));

         for(int section = 0; section < 16; ++section) {
            if ((this.dirtyMask & 1 << section) != 0) {
               // Section n spans y from 16n to 16n+16; e.g. section 4 queries the box from y 64 to
               // 80.
               int baseY = section << 4;
               List tileEntities = ViewTracker.getWorld(this.owner)
                     .getTileEntitiesIn(baseX, baseY, baseZ, baseX + 16, baseY + 16, baseZ + 16);

               for(int i = 0; i < tileEntities.size(); ++i) {
                  this.sendPacket((TileEntity)tileEntities.get(i));
               }
            }
         }
      } else {
         // Between 2 and 63 changes go out as one ChunkSection2 packet built from the packed
         // array, followed by tile-entity updates for each solid position.
         this.sendTo(new ChunkSection2(this.dirtyCount, this.packedLocal, ViewTracker.getWorld(this.owner).getChunk(this.pos.originX, this.pos.originZ)));

         for(int i = 0; i < this.dirtyCount; ++i) {
            int x = (this.packedLocal[i] >> 12 & 15) + this.pos.originX * 16;
            int y = this.packedLocal[i] & 255;
            int z = (this.packedLocal[i] >> 8 & 15) + this.pos.originZ * 16;
            Vector32 blockPos = new Vector32(x, y, z);
            if (ViewTracker.getWorld(this.owner).getBlockState(blockPos).getType().isSolid()) {
               this.sendPacket(ViewTracker.getWorld(this.owner).getTileEntity(blockPos));
            }
         }
      }

      // Resetting both lets the next addBlockChange put this chunk back on the dirty list, which
      // the tracker clears after each tick's flush.
      this.dirtyCount = 0;
      this.dirtyMask = 0;
   }

   private void sendPacket(TileEntity tileEntity) {
      if (tileEntity != null) {
         Message packet = tileEntity.getUpdatePacket();
         if (packet != null) {
            this.sendTo(packet);
         }
      }
   }

   // Decodes a UTF-8 style byte sequence into a string.
   private static String bytesToString(byte[] bytes) {
      int length = 0;
      int count = bytes.length;
      // Each char uses at least one byte, so bytes.length chars is enough room, and length counts
      // how many were filled.
      char[] chars = new char[count];
      int i = 0;

      while(i < count) {
         int value = 255 & bytes[i];
         // Bytes below 192 map directly to a char. Lead bytes below 224 combine with one following
         // byte, and higher ones combine with two when two more remain; otherwise that lead byte
         // is skipped.
         if (value < 192) {
            chars[length++] = (char)value;
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++i;
            chars[length++] = (char)(high | (char)(bytes[i] & 63));
         } else if (i < count - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++i;
            char middle = (char)(high | (char)(bytes[i] & 63) << 6);
            ++i;
            chars[length++] = (char)(middle | (char)(bytes[i] & 63));
         }

         ++i;
      }

      return new String(chars, 0, length);
   }

   /**
    * Throws the given throwable unchanged while the caller writes throw, so checked exceptions
    * pass without a throws clause.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

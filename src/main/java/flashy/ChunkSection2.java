/*
 * Carries a batch of entries tied to one chunk origin. On the wire it is two origin ints, a varint
 * entry count, then for each entry a short id and a varint block-state id mapped through
 * Block.STATE_IDS. Instances are either built from a chunk plus an id array, or created empty and
 * then filled by read. accept hands the message to a PlayPacketHandler by double dispatch.
 */
package flashy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChunkSection2 implements Message {

   private TextCipher origin;
   private ChunkSection2$Entry[] entries;

   /**
    * ids must hold at least count values, or the loop throws.
    */
   public ChunkSection2(int count, short[] ids, Chunk chunk) {
      this.origin = new TextCipher(chunk.x, chunk.z);
      this.entries = new ChunkSection2$Entry[count];

      for (int i = 0; i < this.entries.length; ++i) {
         this.entries[i] = new ChunkSection2$Entry(this, ids[i], chunk);
      }
   }

   public ChunkSection2() {
   }

   static TextCipher originOf(ChunkSection2 section) {
      return section.origin;
   }

   public void accept(PlayPacketHandler handler) {
      handler.visit(this);
   }

   @Override
   public void read(DataStream in) throws IOException {
      this.origin = new TextCipher(in.readInt(), in.readInt());
      int count = in.readVarInt();
      // Fails on corrupt input instead of silently yielding an empty section, which is what the
      // loop would produce for a negative count.
      if (count < 0) {
         throw new IOException("Negative entry count: " + count);
      }
      List<ChunkSection2$Entry> list = new ArrayList<>();

      for (int i = 0; i < count; ++i) {
         list.add(new ChunkSection2$Entry(this, in.readShort(), (BindingState) Block.STATE_IDS.byId(in.readVarInt())));
      }
      this.entries = list.toArray(new ChunkSection2$Entry[0]);
   }

   public ChunkSection2$Entry[] getEntries() {
      return this.entries;
   }

   @Override
   public void accept(Visitable handler) {
      this.accept((PlayPacketHandler) handler);
   }

   @Override
   public void write(DataStream out) throws IOException {
      out.writeInt(this.origin.originX);
      out.writeInt(this.origin.originZ);
      out.writeVarInt(this.entries.length);

      for (ChunkSection2$Entry entry : this.entries) {
         out.writeShort(entry.getId());
         out.writeVarInt(Block.STATE_IDS.getId(entry.getState()));
      }
   }
}

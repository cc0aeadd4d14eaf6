/*
 * Bundles several chunks' payloads. The constructor builds one TileBuffer per chunk through
 * ImageTile.buildPayload and stores each chunk's x and z in parallel arrays that share the same
 * index. On the wire a flag and a count come first, then every chunk's coordinates and 16-bit
 * value, then all payload bytes. read sizes each buffer from its header before reading any
 * payloads, so this two-phase order must match between read and write.
 */
package flashy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SectionBatch implements Message {

   private int[] positionsX;
   private int[] positionsY;
   private TileBuffer[] parts;
   private boolean compressed;

   public SectionBatch(List list) {
      int size = list.size();
      this.positionsX = new int[size];
      this.positionsY = new int[size];
      this.parts = new TileBuffer[size];
      // The first chunk sets the flag for the whole batch, so the list must be non-empty.
      this.compressed = !((Chunk) list.get(0)).getWorld().provider.hasNoSky();

      for (int i = 0; i < size; ++i) {
         Chunk chunk = (Chunk) list.get(i);
         TileBuffer part = ImageTile.buildPayload(chunk, true, this.compressed, 65535);
         this.positionsX[i] = chunk.x;
         this.positionsY[i] = chunk.z;
         this.parts[i] = part;
      }
   }

   public void accept(PlayPacketHandler handler) {
      handler.visit(this);
   }

   public int getY(int i) {
      return this.positionsY[i];
   }

   public SectionBatch() {
   }

   public int size() {
      return this.positionsX.length;
   }

   @Override
   public void write(DataStream out) throws IOException {
      out.writeBoolean(this.compressed);
      out.writeVarInt(this.parts.length);

      for (int i = 0; i < this.positionsX.length; ++i) {
         out.writeInt(this.positionsX[i]);
         out.writeInt(this.positionsY[i]);
         // Only the low 16 bits of count are sent, matching the unsigned mask applied on read.
         out.writeShort((short) (this.parts[i].count & 65535));
      }

      // all headers come first, then the payloads in the same order
      for (int i = 0; i < this.positionsX.length; ++i) {
         out.writeBytes(this.parts[i].bytes);
      }
   }

   public byte[] getData(int i) {
      return this.parts[i].bytes;
   }

   public int getMask(int i) {
      return this.parts[i].count;
   }

   public int getX(int i) {
      return this.positionsX[i];
   }

   @Override
   public void accept(Visitable handler) {
      this.accept((PlayPacketHandler) handler);
   }

   @Override
   public void read(DataStream in) throws IOException {
      this.compressed = in.readBoolean();
      int count = in.readVarInt();
      // Rejects negative counts so corrupt input fails early.
      if (count < 0) {
         throw new IOException("Negative section count: " + count);
      }
      List<Integer> xs = new ArrayList<>();
      List<Integer> ys = new ArrayList<>();
      List<TileBuffer> buffers = new ArrayList<>();

      for (int i = 0; i < count; ++i) {
         xs.add(in.readInt());
         ys.add(in.readInt());
         TileBuffer part = new TileBuffer();
         part.count = in.readShort() & 65535;
         // The payload length comes from the number of set bits; for example, a value of 0b101
         // gives computeSize(2, compressed, true).
         part.bytes = new byte[ImageTile.computeSize(Integer.bitCount(part.count), this.compressed, true)];
         buffers.add(part);
      }

      this.positionsX = new int[xs.size()];
      this.positionsY = new int[ys.size()];
      for (int i = 0; i < this.positionsX.length; ++i) {
         this.positionsX[i] = xs.get(i);
         this.positionsY[i] = ys.get(i);
      }
      this.parts = buffers.toArray(new TileBuffer[0]);

      // Payloads are read only after all headers, because each buffer's size is known from its
      // header alone.
      for (int i = 0; i < this.parts.length; ++i) {
         in.readBytes(this.parts[i].bytes);
      }
   }
}

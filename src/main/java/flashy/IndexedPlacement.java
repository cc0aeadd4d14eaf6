/*
 * Message holding an index, a block position and flags, written as a varint, a position and one
 * byte, and read back in that order.
 */
package flashy;

import java.io.IOException;

public class IndexedPlacement implements Message {

   private int index;
   private Vector32 pos;
   private int flags;

   @Override
   public void accept(Visitable handler) {
      this.accept((PlayPacketHandler) handler);
   }

   public IndexedPlacement(int i, Vector32 blockposition, int j) {
      this.index = i;
      this.pos = blockposition;
      this.flags = j;
   }

   @Override
   public void read(DataStream in) throws IOException {
      this.index = in.readVarInt();
      this.pos = in.readPosition();
      // Flags are read unsigned and written as one byte, so only values 0 to 255 round-trip; 300
      // would come back as 44.
      this.flags = in.readUnsignedByte();
   }

   @Override
   public void write(DataStream out) throws IOException {
      out.writeVarInt(this.index);
      out.writePosition(this.pos);
      out.writeByte(this.flags);
   }

   public int getFlags() {
      return this.flags;
   }

   public IndexedPlacement() {
   }

   public int getIndex() {
      return this.index;
   }

   public Vector32 getPos() {
      return this.pos;
   }

   public void accept(PlayPacketHandler handler) {
      handler.visit(this);
   }
}

/*
 * Message with a block position, rotation, facing and block kind. Rotation and facing go out as
 * single bytes and are read back unsigned; the kind goes out as a varint block id.
 */
package flashy;

import java.io.IOException;

public class Placement2 implements Message {

   private Vector32 blockPos;
   private int rotation;
   private int facing;
   private Block kind;

   @Override
   public void write(DataStream out) throws IOException {
      out.writePosition(this.blockPos);
      out.writeByte(this.rotation);
      out.writeByte(this.facing);
      // Masking keeps the low 12 bits, so ids range from 0 to 4095; an id of 4097 would be sent as
      // 1.
      out.writeVarInt(Block.idOf(this.kind) & 4095);
   }

   public Placement2() {
   }

   public Placement2(Vector32 blockposition, Block kind, int i, int j) {
      this.blockPos = blockposition;
      this.rotation = i;
      this.facing = j;
      this.kind = kind;
   }

   public int getRotation() {
      return this.rotation;
   }

   @Override
   public void read(DataStream in) throws IOException {
      this.blockPos = in.readPosition();
      this.rotation = in.readUnsignedByte();
      this.facing = in.readUnsignedByte();
      // The same mask is applied on read before Block.byId, matching write.
      this.kind = Block.byId(in.readVarInt() & 4095);
   }

   public Vector32 getPos() {
      return this.blockPos;
   }

   public Block getKind() {
      return this.kind;
   }

   public void accept(PlayPacketHandler handler) {
      handler.visit(this);
   }

   public int getFacing() {
      return this.facing;
   }

   @Override
   public void accept(Visitable handler) {
      this.accept((PlayPacketHandler) handler);
   }
}

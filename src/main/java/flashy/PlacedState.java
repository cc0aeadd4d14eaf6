/*
 * Message pairing a block position with its block state, written as a position and then a varint
 * state id looked up through Block.STATE_IDS.
 */
package flashy;

import java.io.IOException;

public class PlacedState implements Message {

   private Vector32 pos;
   private BindingState state;

   public Vector32 getPos() {
      return this.pos;
   }

   public BindingState getState() {
      return this.state;
   }

   @Override
   public void accept(Visitable handler) {
      this.accept((PlayPacketHandler) handler);
   }

   public PlacedState() {
   }

   public void accept(PlayPacketHandler handler) {
      handler.visit(this);
   }

   public PlacedState(World world, Vector32 blockposition) {
      this.pos = blockposition;
      // The state is read from the world once, here; write sends this stored value.
      this.state = world.getState(blockposition);
   }

   @Override
   public void read(DataStream in) throws IOException {
      this.pos = in.readPosition();
      this.state = (BindingState) Block.STATE_IDS.byId(in.readVarInt());
   }

   @Override
   public void write(DataStream out) throws IOException {
      out.writePosition(this.pos);
      out.writeVarInt(Block.STATE_IDS.getId(this.state));
   }
}

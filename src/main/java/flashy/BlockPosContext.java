/*
 * Adapts a world and one block position to the UseContext interface, so code written against that
 * interface can act on a placed block. Coordinates report the block's centre, the slot index is
 * the block state's metadata, and the held item is the tile entity at that position.
 */
package flashy;

public class BlockPosContext implements UseContext {
   private final World level;
   private final Vector32 pos;

   public BlockPosContext(World level, Vector32 pos) {
      this.level = level;
      this.pos = pos;
   }

   @Override
   public double getX() {
      return (double)this.pos.getX() + 0.5;
   }

   @Override
   public double getY() {
      return (double)this.pos.getY() + 0.5;
   }

   @Override
   public double getZ() {
      return (double)this.pos.getZ() + 0.5;
   }

   @Override
   public int getSlotIndex() {
      BindingState state = this.level.getBlockState(this.pos);
      return state.getType().getMetaFromState(state);
   }

   @Override
   public Vector32 getTarget() {
      return this.pos;
   }

   @Override
   public TileEntity getHeldItem() {
      return this.level.getTileEntity(this.pos);
   }

   @Override
   public World getWorld() {
      return this.level;
   }
}

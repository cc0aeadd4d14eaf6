/*
 * A slippery block that cancels normal falling for non-sneaking entities, damps their horizontal
 * speed while they walk and reverses downward motion when they land. Sneaking entities get the
 * parent behaviour.
 */
package flashy;

public class SlimeBlock extends BlockAttachable {
   public SlimeBlock() {
      super(BlockState2.STATE_27, false, BlockType.KIND_2);
      this.setMaterial(Kind.BETA);
      this.slipperiness = 0.8F;
   }

   @Override
   public void onFallenUpon(World world, Vector32 pos, Entity entity, float fallDistance) {
      if (entity.isSneaking()) {
         super.onFallenUpon(world, pos, entity, fallDistance);
      } else {
         // Passes a zero second argument to fall in place of the parent's handling.
         entity.fall(fallDistance, 0.0F);
      }
   }

   @Override
   public RenderType getRenderType() {
      return RenderType.MODEL;
   }

   @Override
   public void onEntityWalk(World world, Vector32 pos, Entity entity) {
      if (!Flags.isRemote()) {
         return;
      }

      if (Math.abs(entity.motionY) < 0.1 && !entity.isSneaking()) {
         // Only slow vertical motion is damped: at motionY 0.05 the factor is 0.4 + 0.01 = 0.41.
         double factor = 0.4 + Math.abs(entity.motionY) * 0.2;
         entity.motionX *= factor;
         entity.motionZ *= factor;
      }

      super.onEntityWalk(world, pos, entity);
   }

   @Override
   public void onLanded(World world, Entity entity) {
      if (!Flags.isClientSide()) {
         return;
      }

      // Sneaking defers to the parent. Otherwise only downward motion is flipped, and entities
      // moving up or standing still keep their motion without the parent handling.
      if (entity.isSneaking()) {
         super.onLanded(world, entity);
      } else if (entity.motionY < 0.0) {
         // bounce back up
         entity.motionY = -entity.motionY;
      }
   }
}

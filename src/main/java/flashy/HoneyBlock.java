/*
 * Slows entities that touch it, and its collision box stops 0.125 short of the top, so entities
 * stand 0.875 above its base.
 */
package flashy;

public class HoneyBlock extends Block {
   public HoneyBlock() {
      super(BlockState2.STATE_22, BlockType.KIND_27);
      this.setMaterial(Kind.ALPHA);
   }

   @Override
   public void onEntityCollided(World world, Vector32 pos, BindingState state, Entity entity) {
      // Each collision call keeps 40% of horizontal speed and leaves vertical motion untouched.
      entity.motionX *= 0.4;
      entity.motionZ *= 0.4;
   }

   @Override
   public BoundingBox3 getCollisionBoundingBox(World world, Vector32 pos, BindingState state) {
      return new BoundingBox3(
         (double)pos.getX(),
         (double)pos.getY(),
         (double)pos.getZ(),
         (double)(pos.getX() + 1),
         (double)((float)(pos.getY() + 1) - 0.125F),
         (double)(pos.getZ() + 1)
      );
   }
}

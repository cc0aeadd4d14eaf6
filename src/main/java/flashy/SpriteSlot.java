/*
 * A sprite layer tied to one biped slot: draw looks up that slot's part through SpriteModel.slotOf
 * and renders at the model scale times its own scale.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SpriteSlot {
   private static final long cipherSeed = SeedSource.forClass(0xebe6b49cb5bf4e21L,
         0x516b81f8ce3c787fL, MethodHandles.lookup().lookupClass())
         .derive(0x324411856025L);
   private ModelPart sprite;
   private float scale = 0.0F;
   private int slot = 0;

   public ModelPart getSprite() {
      return this.sprite;
   }

   public SpriteSlot(int slot, float scale, ModelPart sprite) {
      this.sprite = null;
      this.slot = slot;
      this.scale = scale;
      this.sprite = sprite;
   }

   public void draw(BipedModel model, float modelScale) {
      boolean direct = Flags.isDirectRender();
      ModelPart part = SpriteModel.slotOf(model, this.slot);
      ModelPart target;
      // Direct mode renders the model's part itself; otherwise postRender moves drawing into that
      // part's frame before this sprite renders.
      if (direct) {
         target = part;
      } else {
         if (part != null) {
            part.postRender(modelScale);
         }

         target = this.sprite;
      }

      target.render(modelScale * this.scale);
   }
}

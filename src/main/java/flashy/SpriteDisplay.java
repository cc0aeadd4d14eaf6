package flashy;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/**
 * A player item model read from JSON (ShapeJsonParser): its texture size, whether it draws with the
 * player's own skin, and its parts. A model with its own texture gets the image and location that
 * ItemParser loads for it.
 */
public class SpriteDisplay {
   private final Dimension textureSize;
   private final boolean usePlayerTexture;
   private final SpriteSlot[] slots;
   private ResourceLocation texture;
   private BufferedImage image;

   public SpriteDisplay(Dimension textureSize, boolean usePlayerTexture, SpriteSlot[] slots) {
      this.textureSize = textureSize;
      this.usePlayerTexture = usePlayerTexture;
      this.slots = slots;
   }

   public boolean isVisible() {
      return this.usePlayerTexture;
   }

   public void setTexture(ResourceLocation texture) {
      this.texture = texture;
   }

   public void setImage(BufferedImage image) {
      this.image = image;
   }

   public void render(BipedModel model, SkinnedPlayer player, float partialTicks, float scale) {
      ResourceLocation location = this.usePlayerTexture ? player.getSkinLocation() : this.texture;
      if (location == null) {
         return;
      }
      GameClient2.getInstance().getTextureManager().register(location);
      for (SpriteSlot slot : this.slots) {
         slot.draw(model, scale);
      }
   }
}

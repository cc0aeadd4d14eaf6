/*
 * Holds a sprite overlay for a biped player model as an array of SpriteSlot layers plus a texture
 * choice. render binds one texture source per call (the player's default skin, a resource name
 * built once at class load, or a DynamicTexture made lazily from the held image) and then draws
 * each layer.
 */
package flashy;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SpriteModel {
   private ResourceLocation texture;
   /**
    * slotOf maps SLOT 0 to 5 to body, head, right arm, left arm, left leg and right leg.
    */
   public static final int SLOT_3 = 3;
   private static final String sharedKey;
   public static final int SLOT_4 = 4;
   private SpriteSlot[] layers;
   public static final int SLOT_2 = 2;
   private BufferedImage image;
   /**
    * Declared above the static block, so it is already set when that block reads it; static
    * initializers run in textual order.
    */
   private static final long cipherSeed = SeedSource.forClass(0xff37718d91b9c0ebL,
         0xd3f173668c610f83L, MethodHandles.lookup().lookupClass())
         .derive(0x4aec89a95a34L);
   public static final int SLOT_6 = 6;
   private DynamicTexture glTexture;
   private ResourceLocation resourceName;
   private boolean visible;
   public static final int SLOT_1 = 1;
   public static final int SLOT_5 = 5;
   private Dimension size = null;
   public static final int SLOT_0 = 0;

   public boolean isVisible() {
      return this.visible;
   }

   public void setTexture(ResourceLocation texture) {
      this.texture = texture;
   }

   public void setImage(BufferedImage image) {
      this.image = image;
   }

   public SpriteModel(Dimension size, boolean visible, SpriteSlot[] layers) {
      this.visible = false;
      this.layers = new SpriteSlot[0];
      this.texture = null;
      this.image = null;
      this.glTexture = null;
      // Every instance shares the name built from sharedKey during class initialization.
      this.resourceName = new ResourceLocation(sharedKey);
      this.size = size;
      this.visible = visible;
      this.layers = layers;
   }

   public DynamicTexture getGlTexture() {
      return this.glTexture;
   }

   // Decrypts the default resource name with a DES key derived from cipherSeed.
   static {
      long key = cipherSeed ^ 0x5ae35f8f321fL;

      try {
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The long is split big-endian; e.g. 0x0102030405060708 gives bytes 01 to 08, and each
         // later byte is shifted to the top before taking the top eight bits.
         keyBytes[0] = (byte) (key >>> 56);

         for (int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte) (key << index * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         sharedKey = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // Any failure, checked or not, escapes the initializer, so the class fails to load.
         throw rethrow(thrown);
      }
   }

   public void render(BipedModel model, SkinnedPlayer player, float scale, float partialTicks) {
      boolean enabled = Flags.isRenderEnabled();
      TextureManager registry = GameContext.getTaskRegistry();
      // When rendering is enabled, visible selects the player's default skin and a null texture
      // selects the shared name; other cases use the assigned texture.
      if (enabled && this.visible) {
         registry.register(player.getDefaultSkinLocation());
      } else if (enabled && this.texture == null) {
         registry.register(this.resourceName);
      } else {
         // the dynamic texture is created once, as soon as an image is present
         if (!enabled || this.glTexture == null && this.image != null) {
            this.glTexture = new DynamicTexture(this.image);
            GameClient2.getInstance().getTextureManager().attach(this.texture, this.glTexture);
         }

         registry.register(this.texture);
         if (!enabled) {
            registry.register(this.resourceName);
         }
      }

      int index = 0;
      boolean checkBounds = enabled;
      // The loop ends only through this check; checkBounds starts as enabled and is true from the
      // second pass on.
      while (true) {
         if (checkBounds && index >= this.layers.length) {
            return;
         }

         SpriteSlot layer = this.layers[index];
         GlStateManager.pushMatrix();
         if (enabled) {
            // The 0.2 Y offset for sneaking comes after the push, so popMatrix drops it before the
            // next layer.
            if (player.isSneaking()) {
               GlStateManager.translate(0.0F, 0.2F, 0.0F);
            }

            layer.draw(model, scale);
            GlStateManager.popMatrix();
         }

         ++index;
         checkBounds = true;
      }
   }

   public ResourceLocation getTexture() {
      return this.texture;
   }

   public static ModelPart slotOf(BipedModel model, int slot) {
      switch(slot) {
      case 0:
         return model.body;
      case 1:
         return model.head;
      case 2:
         return model.rightArm;
      case 3:
         return model.leftArm;
      case 4:
         return model.leftLeg;
      case 5:
         return model.rightLeg;
      default:
         return null;
      }
   }

   // Decodes one-, two- and three-byte UTF-8 sequences; a truncated three-byte lead is skipped.
   private static String decodeUtf8(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      // Output never has more chars than input bytes, so count marks the used part of this array.
      char[] chars = new char[length];
      int index = 0;

      while (index < length) {
         int lead = 255 & bytes[index];
         if (lead < 192) {
            chars[count++] = (char) lead;
         } else if (lead < 224) {
            // Two-byte example: C3 A9 gives (0xC3 & 31) << 6 = 192, OR (0xA9 & 63) = 41, so char
            // 233.
            int value = (lead & 31) << 6;
            ++index;
            value |= bytes[index] & 63;
            chars[count++] = (char) value;
         } else if (index < length - 2) {
            int value = (lead & 15) << 12;
            ++index;
            value |= (bytes[index] & 63) << 6;
            ++index;
            value |= bytes[index] & 63;
            chars[count++] = (char) value;
         }

         ++index;
      }

      return new String(chars, 0, count);
   }

   /**
    * T is inferred as RuntimeException at the call site, so checked exceptions pass without a
    * throws clause, and the return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public BufferedImage getImage() {
      return this.image;
   }
}

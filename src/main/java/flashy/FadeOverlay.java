/*
 * Animates a pulsing opacity and uses it to draw a count badge and up to two 16-pixel icons from a
 * texture atlas. tick moves the shared alpha field and render reads it, so the pulse only advances
 * while tick keeps being called. The atlas location is built once at class load by the static
 * initializer, which needs xorKey to be set first. Any failure there is rethrown unchecked and the
 * class fails to load.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FadeOverlay {
   private final GameClient2 host;
   /**
    * Kept within 0 to 1 by tick. Drawing maps it to an opacity of 0.65 + 0.35 × alpha, so icons
    * never fall below 0.65.
    */
   private float alpha = 1.0F;
   /**
    * Holds the pulse direction, +1 or -1, and is flipped at each end of the range.
    */
   private int ticks = 1;
   /**
    * Static initializers run in textual order, so this value is set before the static block below
    * reads it.
    */
   private static final long xorKey = KeyTable.forClass(0x9f72a4ef710e9b5aL ^ 0x2ad140c5398d0749L, 0x9d242f690cfe0646L ^ 0x6a06688fbe510bc0L, MethodHandles.lookup().lookupClass()).get(0xab16f1d251f88a63L ^ 0xab169dbf0d822f8eL);
   private static final ResourceLocation texture;

   public FadeOverlay(GameClient2 host) {
      this.host = host;
   }

   public void tick() {
      boolean animate = Flags.isAnimationEnabled();
      // With animation off the direction resets, but alpha stays where it was, so the icons keep
      // their last opacity.
      if (!animate) {
         this.ticks = 1;
         return;
      }

      if (!this.host.getStatus().isEnabled()) {
         this.alpha = 1.0F;
         this.ticks = 1;
         return;
      }

      // Pulse the alpha between 0 and 1, reversing direction at either end
      this.alpha += 0.025F * (float)this.ticks;
      // Each call moves alpha by 0.025, so a full sweep from 1 to 0 takes 40 calls before it
      // clamps and reverses.
      if (this.alpha < 0.0F) {
         this.ticks *= -1;
         this.alpha = 0.0F;
         return;
      }

      if (this.alpha > 1.0F) {
         this.ticks *= -1;
         this.alpha = 1.0F;
      }
   }

   public void render(int x, int y) {
      boolean compact = Flags.isCompactMode();
      boolean enabled = this.host.getStatus().isEnabled();
      // Outside compact mode the badge and the secondary icon need the host to be enabled. In
      // compact mode only the primary icon is drawn, and the enabled check is skipped.
      if (!compact) {
         if (!enabled) {
            return;
         }

         GlStateManager.enableBlend();
         int count = this.host.getStatus().getCount();
         if (count > 0) {
            String text = "" + count;
            int width = this.host.font.getWidth(text);
            // The backing rectangle spans from one pixel left of the text to x, and from y+19 down
            // by one font height. This sits the text at y+20 with a one-pixel margin.
            int left = x - width - 1;
            int top = y + 20 - 1;
            int bottom = y + 20 + this.host.font.height - 1;
            // Texturing is off for the plain backing quad and back on before the text is drawn.
            GlStateManager.disableTexture();
            RenderManager renderer = RenderManager.getInstance();
            VertexBuilder builder = renderer.getState();
            // Half the icon opacity, so the badge background ranges from 0.325 to 0.5.
            GlStateManager.color(0.0F, 0.0F, 0.0F, (0.65F + 0.35000002F * this.alpha) / 2.0F);
            builder.beginWithFormat(7, VertexFormats.POSITION);
            builder.putPosition((double)left, (double)bottom, 0.0D).nextVertex();
            builder.putPosition((double)x, (double)bottom, 0.0D).nextVertex();
            builder.putPosition((double)x, (double)top, 0.0D).nextVertex();
            builder.putPosition((double)left, (double)top, 0.0D).nextVertex();
            renderer.renderFrame();
            GlStateManager.enableTexture();
            this.host.font.drawString(text, x - width, y + 20, 16777215);
         }

         this.drawBar(x, y, this.getSecondaryFlag(), 0);
      }

      // An offset of 17 places the primary icon one pixel left of the 16-wide secondary icon.
      this.drawBar(x, y, this.getPrimaryFlag(), 17);
   }

   private int getPrimaryFlag() {
      return this.host.getStatus().isFlagged() ? 48 : 32;
   }

   private int getSecondaryFlag() {
      return this.host.getStatus().isMarked() ? 16 : 0;
   }

   // Draws a 16x16 icon taken from the given row of the texture atlas
   private void drawBar(int x, int y, int row, int offset) {
      GlStateManager.color(1.0F, 1.0F, 1.0F, 0.65F + 0.35000002F * this.alpha);
      this.host.getTextures().register(texture);
      float z = 150.0F;
      float minU = 0.0F;
      // 0.015625 is 1/64, so row 48 maps to V 0.75 through 1.0, a 16-unit band of a 64-unit-high
      // atlas.
      float minV = (float)row * 0.015625F;
      float maxU = 1.0F;
      float maxV = (float)(row + 16) * 0.015625F;
      RenderManager renderer = RenderManager.getInstance();
      VertexBuilder builder = renderer.getState();
      builder.beginWithFormat(7, VertexFormats.POSITION_TEX);
      builder.putPosition((double)(x - 16 - offset), (double)(y + 16), (double)z).putScaledTexCoords(minU, maxV).nextVertex();
      builder.putPosition((double)(x - offset), (double)(y + 16), (double)z).putScaledTexCoords(maxU, maxV).nextVertex();
      builder.putPosition((double)(x - offset), (double)(y + 0), (double)z).putScaledTexCoords(maxU, minV).nextVertex();
      builder.putPosition((double)(x - 16 - offset), (double)(y + 0), (double)z).putScaledTexCoords(minU, minV).nextVertex();
      renderer.renderFrame();
      // Resets the tint so later drawing is not left translucent.
      GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
   }

   static {
      try {
         // Decrypts the texture path with a DES key derived from xorKey
         long key = xorKey ^ (0x2ec36c4ecb585127L ^ 0x2ec364fce8b3e3dcL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key is split big-endian: byte i takes bits 63−8i down to 56−8i.
         keyBytes[0] = (byte)(key >>> 56);
         int index = 1;
         while (index < 8) {
            keyBytes[index] = (byte)(key << index * 8 >>> 56);
            index++;
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String path = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         texture = new ResourceLocation(path);
      } catch (Throwable thrown) {
         // Rethrowing here also lets the compiler treat texture as definitely assigned.
         throw sneakyThrow(thrown);
      }
   }

   // Decodes a UTF-8 style byte sequence; lead bytes below 192 are taken as single characters
   private static String decodeBytes(byte[] bytes) {
      int out = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int pos = 0;

      // For example, bytes 0xC3 0xA9 give (3 << 6) | 41 = 233, which is 'é'. The output never
      // holds more chars than there are input bytes.
      while (pos < length) {
         int lead = 255 & bytes[pos];
         if (lead < 192) {
            chars[out++] = (char)lead;
         } else if (lead < 224) {
            char high = (char)((char)(lead & 31) << 6);
            pos++;
            chars[out++] = (char)(high | (char)(bytes[pos] & 63));
         } else if (pos < length - 2) {
            char high = (char)((char)(lead & 15) << 12);
            pos++;
            char mid = (char)(high | (char)(bytes[pos] & 63) << 6);
            pos++;
            chars[out++] = (char)(mid | (char)(bytes[pos] & 63));
         }

         pos++;
      }

      return new String(chars, 0, out);
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is erased, so the cast is never checked. The original throwable, checked or not,
      // propagates unchanged without being declared.
      throw (T) thrown;
   }
}

/*
 * Renders a hit-rocking entity and supplies its texture. When the class loads, a static block
 * builds a DES key from a value found through CachedNode and this class. It decrypts the texture
 * path, decodes the bytes into characters with decodeBytes, and keeps the result as a single
 * ResourceLocation. renderEntity pushes a transform, applies translation, yaw and an optional
 * damage rock, and draws the shadow and renderLayer. It then pops the transform and hands off to
 * the superclass render.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RotatingRenderer extends ShadowRenderer {
  // When set, class initialisation, rendering and string decoding abort with a NullPointerException
  public static boolean trapFlag;

  /**
   * Narrows the generic entity to EntityTypeH, so a call with any other entity type fails with
   * ClassCastException.
   */
  @Override
  public void render(Entity m, double x, double y, double z, float yaw, float partialTicks) {
    renderEntity((EntityTypeH) m, x, y, z, yaw, partialTicks);
  }
  
  /**
   * Model drawn inside the pushed transform. It is set per instance, so a subclass or caller can
   * replace it before rendering.
   */
  protected BaseModel renderLayer = new SpiderModel2();
  
  /**
   * The popMatrix near the end pairs with the pushMatrix here, so transforms stay inside this
   * call. super.render runs after the pop, in the caller's untransformed space.
   */
  public void renderEntity(EntityTypeH h, double x, double y, double z, float yaw, float partialTicks) {
    GlStateManager.pushMatrix();
    GlStateManager.translate((float) x, (float) y + 0.25F, (float) z);
    boolean flowFlag = Flags.isEnabled();
    
    GlStateManager.rotate(180.0f - yaw, 0.0F, 1.0F, 0.0F);
    // Both values are backed off by partialTicks. For example, timeSinceHit 10 and partialTicks
    // 0.5 give f5 = 9.5.
    float f5 = h.getTimeSinceHit() - partialTicks;
    float f6 = h.getDamageTaken() - partialTicks;
    boolean rock;
    // With the flag, negative damage is clamped to zero and rocking depends on whether the hit
    // timer is still positive. A positive timer with zero damage then rocks through an angle of
    // zero.
    if (flowFlag) {
      if (f6 < 0.0F) {
        if (trapFlag) {
          throw null;
        }
        f6 = 0.0F;
      }
      rock = f5 > 0.0F;
      if (trapFlag) {
        throw null;
      }
    } else {
      // Without the flag the rocking depends on the unclamped damage value alone
      rock = !(f6 <= 0.0F);
    }
    
    if (rock) {
      // The angle grows with timer and damage, and damage appears twice. For example, f5 = 10, f6
      // = 4 and damage 4 give fastSin(10) * 16 degrees about the X axis.
      GlStateManager.rotate(FastMath.fastSin(f5) * f5 * f6 / 10.0F * h.getDamageTaken(), 1.0F, 0.0F, 0.0F);
      if (trapFlag) {
        throw null;
      }
    }
    
    float f7 = 0.75F;
    // Scaling by 0.75 and then by 1/0.75 cancels out, so the shadow is drawn at the unscaled size.
    GlStateManager.scale(f7, f7, f7);
    GlStateManager.scale(1.0F / f7, 1.0F / f7, 1.0F / f7);
    renderShadowOf(h);
    // Negating X and Y turns the model over before renderLayer draws it with a 0.0625 scale
    // factor.
    GlStateManager.scale(-1.0F, -1.0F, 1.0F);
    this.renderLayer.render(h, 0.0F, 0.0F, -0.1F, 0.0F, 0.0F, 0.0625F);
    GlStateManager.popMatrix();
    super.render(h, x, y, z, yaw, partialTicks);
  }
  
  public RotatingRenderer(RenderManager2 renderManager) {
    super(renderManager);
    // Fixed shadow radius for every instance, overriding whatever the superclass set.
    this.shadowRadius = 0.5F;
  }
  
  /**
   * The shadow and the entity share the same texture lookup.
   */
  @Override
  protected ResourceLocation getShadowInfo(Entity m) {
    return getTexture(((EntityTypeH) m));
  }
  
  protected ResourceLocation getTexture(EntityTypeH h) {
    return RotatingRenderer.texture;
  }
  
  /**
   * Computed once during class loading and used only as the base of the DES key in the static
   * block below.
   */
  private static final long keySeed = CachedNode.forClass(0xd31bd9fe19ccf79bL ^ 0xe77422a4f9bf0d60L,
          0xe61023ab4594305dL ^ 0x16cf36ebc3e45829L, MethodHandles.lookup().lookupClass())
          .findNext(0xecc0c40a7ab9454bL ^ 0xecc0870680ce3842L);
  
  private static final ResourceLocation texture;
  
  // The texture path is stored DES-encrypted; the key is derived from keySeed
  static {
    try {
      // XORing with a further constant yields the 64-bit value whose eight bytes become the DES
      // key.
      long key = RotatingRenderer.keySeed ^ (0x78d45ff2ddd3b1a9L ^ 0x78d43b2527ba925eL);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      // Bytes are taken most significant first. Shifting left by i*8 and then right by 56 isolates
      // byte i, so 0x0102030405060708 gives 01, 02, … 08.
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (key << i * 8 >>> 56);
        if (trapFlag) {
          throw null;
        }
      }
      // Mode 2 is Cipher.DECRYPT_MODE. CBC needs the explicit eight-byte IV.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      if (trapFlag) {
        throw null;
      }
      String path = decodeBytes(cipher.doFinal(""
              .getBytes("ISO-8859-1"))).intern();
      if (trapFlag) {
        throw null;
      }
      texture = new ResourceLocation(path);
    } catch (Throwable thrown) {
      // Every failure, checked or not, leaves the initializer through sneakyThrow. Writing it as a
      // throw tells the compiler the block ends here, which keeps the final field texture
      // definitely assigned.
      throw sneakyThrow(thrown);
    }
  }

  // Turns the decrypted UTF-8-style byte sequence back into characters
  private static String decodeBytes(byte[] bytes) {
    // count tracks characters written and index tracks bytes read. Each character uses at least
    // one byte, so the char array sized to the byte length is never overrun.
    int count = 0;
    int length = bytes.length;
    char[] chars = new char[length];
    int index = 0;
    while (index < length) {
      int b = 0xFF & bytes[index];
      // Any byte below 0xC0 maps straight to the character of the same value, including stray
      // continuation bytes.
      if (b < 0xC0) {
        chars[count++] = (char) b;
        if (trapFlag) {
          throw null;
        }
      } else if (b < 0xE0) {
        // A two-byte sequence takes five bits from the lead and six from the next byte. For
        // example, C3 A9 gives (0x03<<6)|0x29 = 0xE9. A lead in the last position makes
        // bytes[index] read past the end.
        char high = (char) ((char) (b & 0x1F) << 6);
        index++;
        chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
        if (trapFlag) {
          throw null;
        }
      } else if (index < length - 2) {
        char high = (char) ((char) (b & 0x0F) << 12);
        index++;
        char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
        index++;
        chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
      }
      index++;
      if (trapFlag) {
        throw null;
      }
    }
    return new String(chars, 0, count);
  }

  /**
   * T is inferred as RuntimeException at the call site, so a checked exception passes through
   * without a throws clause. The method never returns normally.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

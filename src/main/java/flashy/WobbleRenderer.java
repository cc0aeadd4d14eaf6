/*
 * Renders a chicken whose limb offset is the interpolated wing swing, and supplies one texture
 * decrypted when the class loads. The superclass calls getLimbOffset and getShadowInfo, which cast
 * to EntityChicken and forward to computeWobble and getTexture. The model and shadow size come
 * from the constructor. The static block derives a DES key through CachedNode, decrypts the
 * texture path and decodes it into the final ResourceLocation.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WobbleRenderer extends LayeredEntityRenderer {
  // When set, class initialisation and string decoding abort with a NullPointerException
  public static boolean trapFlag;

  /**
   * Both inputs are interpolated linearly between the previous and current tick. For example, wing
   * 0→2 and destPos 0.2→0.6 at partialTicks 0.5 give (fastSin(1) + 1) * 0.4. A destPos of zero
   * always yields zero.
   */
  protected float computeWobble(EntityChicken chicken, float partialTicks) {
    float f = chicken.prevWingRotation + (chicken.wingRotation - chicken.prevWingRotation) * partialTicks;
    float f1 = chicken.prevDestPos + (chicken.destPos - chicken.prevDestPos) * partialTicks;
    return (FastMath.fastSin(f) + 1.0F) * f1;
  }

  protected ResourceLocation getTexture(EntityChicken chicken) {
    return WobbleRenderer.texture;
  }
  
  /**
   * The limb offset is replaced by the wing wobble, so any EntityChicken fields the superclass
   * would otherwise use are ignored.
   */
  @Override
  protected float getLimbOffset(Entity2 entity, float partialTicks) {
    return computeWobble(((EntityChicken) entity), partialTicks);
  }
  
  @Override
  protected ResourceLocation getShadowInfo(Entity m) {
    return getTexture(((EntityChicken) m));
  }

  /**
   * Unlike the other renderers, the caller supplies both the model and the shadow size.
   */
  public WobbleRenderer(RenderManager2 renderManager, BaseModel model, float shadowSize) {
    super(renderManager, model, shadowSize);
  }
  
  private static final ResourceLocation texture;
  
  // The texture path is stored DES-encrypted; the key is derived when the class loads
  static {
    try {
      // The key source is found by findNext on the node for this class and then XORed with a
      // constant. All eight key bytes come from this one long.
      long key = CachedNode.forClass(0x6dea181667a6cf4eL ^ 0xc47990fef9f37d59L, 0xc3c85657c280fa85L ^ 0x759a0ca93b8c757L,
              MethodHandles.lookup().lookupClass()).findNext(0x1930a3834c1dbf3eL ^ 0x1930d7364d6768faL)
              ^ (0x1ebf8774570f253dL ^ 0x1ebfcd21baab96e0L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      // Byte 0 is set before the loop, and indices 1 to 7 follow in descending bit significance.
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (key << i * 8 >>> 56);
        if (trapFlag) {
          throw null;
        }
      }
      // Mode 2 is Cipher.DECRYPT_MODE. PKCS5 padding is stripped by doFinal.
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
      // Any throwable, including a checked GeneralSecurityException, is rethrown as-is through
      // sneakyThrow.
      throw sneakyThrow(thrown);
    }
  }

  // Turns the decrypted UTF-8-style byte sequence back into characters
  private static String decodeBytes(byte[] bytes) {
    int count = 0;
    int length = bytes.length;
    char[] chars = new char[length];
    int index = 0;
    while (index < length) {
      // Lead bytes below 0xC0 become one character, leads up to 0xDF start two-byte sequences, and
      // higher leads start three-byte sequences.
      int b = 0xFF & bytes[index];
      if (b < 0xC0) {
        chars[count++] = (char) b;
        if (trapFlag) {
          throw null;
        }
      } else if (b < 0xE0) {
        char high = (char) ((char) (b & 0x1F) << 6);
        index++;
        chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
        if (trapFlag) {
          throw null;
        }
      } else if (index < length - 2) {
        // Four bits from the lead, six from the middle byte and six from the last form one 16-bit
        // char. For example, E4 B8 AD gives 0x4E2D.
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
    // The returned string holds exactly count characters, which is at most the byte length.
    return new String(chars, 0, count);
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

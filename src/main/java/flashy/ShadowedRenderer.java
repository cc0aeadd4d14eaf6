/*
 * Renders a mob with a SpiderModel and a 0.5 shadow size passed to LayeredEntityRenderer, and uses
 * one texture for both shadow and model. The static block builds a DES key from a CachedNode
 * lookup on this class, decrypts the texture path and decodes it with decodeBytes. The block then
 * stores the path as the final ResourceLocation. getShadowInfo casts to BasicMob and forwards to
 * getTexture, which subclasses may override.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ShadowedRenderer extends LayeredEntityRenderer {
  // When set, class initialisation and string decoding abort with a NullPointerException
  public static boolean trapFlag;

  /**
   * The cast requires a BasicMob. Any other entity fails with ClassCastException.
   */
  @Override
  protected ResourceLocation getShadowInfo(Entity m) {
    return getTexture(((BasicMob) m));
  }
  
  protected ResourceLocation getTexture(BasicMob basicMob) {
    return ShadowedRenderer.texture;
  }
  
  /**
   * Assigned exactly once in the static block. If that block throws, the class fails to initialise
   * and no renderer can be built.
   */
  private static final ResourceLocation texture;
  
  public ShadowedRenderer(RenderManager2 renderManager) {
    super(renderManager, new SpiderModel(), 0.5F);
  }
  
  // The texture path is stored DES-encrypted; the key is derived when the class loads
  static {
    try {
      long key = CachedNode.forClass(0xe78d0eb032c2509fL ^ 0x36842d295b5bbdc1L, 0x22f63b8dab6b9d77L ^ 0x5cb9ea55254e0e79L,
              MethodHandles.lookup().lookupClass()).findNext(0xc08f9fe637d458a8L ^ 0xc08fbf77f79a6e9aL)
              ^ (0x31dac9c86ba31ec6L ^ 0x31dab222f8adebe9L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        // Byte i of the key is bits 63-8i down to 56-8i. For example, with i = 3 the shift left by
        // 24 moves byte 3 to the top before the right shift by 56.
        keyBytes[i] = (byte) (key << i * 8 >>> 56);
        if (trapFlag) {
          throw null;
        }
      }
      // Mode 2 selects decryption, with the key from keyBytes and an IV.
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
      // sneakyThrow rethrows the original throwable unchanged and never returns. The throw keyword
      // only satisfies definite-assignment of texture.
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
      int b = 0xFF & bytes[index];
      if (b < 0xC0) {
        chars[count++] = (char) b;
        if (trapFlag) {
          throw null;
        }
      } else if (b < 0xE0) {
        // Five payload bits from the lead byte are shifted left by six and joined with six bits of
        // the following byte. For example, D0 B0 gives 0x430.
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
      // Moves past the last byte consumed by the branch above. A dropped three-byte lead advances
      // by one here.
      index++;
      if (trapFlag) {
        throw null;
      }
    }
    return new String(chars, 0, count);
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

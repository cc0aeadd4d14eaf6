/*
 * Renders a mob at 70 % size and supplies a single texture decrypted when the class loads. The
 * superclass calls preRenderScale and getEntityTexture, which forward to the protected scaleModel
 * and getTexture, so a subclass can override the narrower methods. The static block derives a DES
 * key through CachedNode, decrypts the path and decodes it with decodeBytes. Any failure in that
 * block aborts class loading.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ScalingRenderer extends ScaledRenderer {
  // When set, class initialisation and string decoding abort with a NullPointerException
  public static boolean trapFlag;

  /**
   * Casts to AttackableMob, so a call with any other HostileMob subtype fails with
   * ClassCastException.
   */
  @Override
  protected ResourceLocation getEntityTexture(HostileMob hostileMob) {
    return getTexture((AttackableMob) hostileMob);
  }

  @Override
  protected void preRenderScale(Entity2 entity, float partialTicks) {
    scaleModel((AttackableMob) entity, partialTicks);
  }
  
  protected void scaleModel(AttackableMob mob, float partialTicks) {
    // Uniform scale applied before the model is drawn. It ignores partialTicks, so the size stays
    // the same every frame.
    GlStateManager.scale(0.7F, 0.7F, 0.7F);
  }

  public ScalingRenderer(RenderManager2 renderManager) {
    super(renderManager);
    // Shrinks the inherited shadow by the same factor as the model, so a radius of 0.5 becomes
    // 0.35.
    shadowRadius *= 0.7F;
  }

  protected ResourceLocation getTexture(AttackableMob mob) {
    return ScalingRenderer.texture;
  }
  
  private static final ResourceLocation texture;
  
  // The texture path is stored DES-encrypted; the key is derived when the class loads
  static {
    try {
      // The long returned by findNext, XORed with a constant, is the 64-bit source of the eight
      // key bytes.
      long key = CachedNode.forClass(0x8c7dce8832c57b11L ^ 0xd2ef71d482ab66dL, 0x173edbd1762d1337L ^ 0xe376497480059a42L,
              MethodHandles.lookup().lookupClass()).findNext(0xc48b180040a73986L ^ 0xc48b953aa7ab416cL)
              ^ (0xc88d98c43537de1aL ^ 0xc88df528d0684694L);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      // The key bytes are filled most significant first. For example, key 0xAABB… gives
      // keyBytes[0] = 0xAA and keyBytes[1] = 0xBB.
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (key << i * 8 >>> 56);
        if (trapFlag) {
          throw null;
        }
      }
      // Mode 2 is decryption. The same key and IV must be used for the result to decode.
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
      // Because the field is final, the catch must end abruptly. Rethrowing through sneakyThrow
      // lets checked crypto and encoding exceptions leave the initializer unwrapped by this code.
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
      // The mask makes the byte unsigned, so lead bytes from 0x80 up compare correctly against
      // 0xC0 and 0xE0.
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
    // Only the first count characters are used, because multi-byte sequences leave the array tail
    // unused.
    return new String(chars, 0, count);
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

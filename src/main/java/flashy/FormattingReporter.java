/*
 * Fills a format pattern with a description of the session controller's current item, and turns
 * any failure into text made of a fixed prefix and the exception message. The prefix is produced
 * once during class initialization: a mask taken from the class key becomes an 8-byte DES key, the
 * stored bytes are decrypted in CBC mode with a zero IV, and bytesToString turns the plaintext
 * into characters.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class FormattingReporter
  implements NameResolver
{
  static boolean assertionsDisabled;
  private static final String prefix;
  final GameClient2 owner;
  
  FormattingReporter(GameClient2 paramGameClient2)
  {
    this.owner = paramGameClient2;
  }
  
  @Override
  public String resolve(String paramString)
  {
    try
    {
      // The controller description is the only format argument, so a pattern such as "%s" yields
      // just the description, and a pattern with more specifiers than arguments throws.
      return String.format(paramString, new Object[] { ActionController.describe(this.owner.session.controller.current()) });
    }
    catch (Exception localException)
    {
      // Any Exception is caught here, including a malformed pattern or a null anywhere along
      // owner.session.controller, so callers always get a String back.
      return prefix + localException.getLocalizedMessage();
    }
  }
  
  /**
   * Bytes below 192 map straight to one char, bytes 192 to 223 start a two-byte char, and higher
   * bytes start a three-byte char; for example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. The
   * result is never longer than the input.
   */
  private static String bytesToString(byte[] paramArrayOfByte)
  {
    int i5 = 0;
    int length = paramArrayOfByte.length;
    char[] arrayOfChar = new char[length];
    int i1 = 0;
    while (i1 < length)
    {
      int i2;
      if ((i2 = 0xFF & paramArrayOfByte[i1]) < 192)
      {
        arrayOfChar[(i5++)] = ((char)i2);
        if (assertionsDisabled) {
          throw null;
        }
      }
      else if (i2 < 224)
      {
        char c2 = (char)((char)(i2 & 0x1F) << 6);
        i1++;
        c2 = (char)(c2 | (char)(paramArrayOfByte[i1] & 0x3F));
        arrayOfChar[(i5++)] = c2;
        if (assertionsDisabled) {
          throw null;
        }
      }
      else if (i1 < length - 2)
      {
        // A three-byte lead is decoded only when two more bytes follow it; otherwise it is skipped
        // and produces no char.
        char c3 = (char)((char)(i2 & 0xF) << 12);
        i1++;
        c3 = (char)(c3 | (char)(paramArrayOfByte[i1] & 0x3F) << 6);
        i1++;
        c3 = (char)(c3 | (char)(paramArrayOfByte[i1] & 0x3F));
        arrayOfChar[(i5++)] = c3;
      }
      // This step moves past the lead byte; the multi-byte branches have already moved past their
      // continuation bytes.
      i1++;
      if (assertionsDisabled) {
        throw null;
      }
    }
    return new String(arrayOfChar, 0, i5);
  }
  
  /**
   * The unchecked generic cast lets a checked Throwable leave without a throws clause, and the
   * return type lets callers write "throw rethrow(...)".
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
  
  /**
   * Computed before the static block below because static initializers run in source order, and
   * that block reads this value, so it must stay above it.
   */
  private static final long key = KeyDerivation.combine(0xea639d4f2cf296e1L ^ 0x7f78d6391aef792bL, 0xfb5f1bb5519720a0L ^ 0x79149e61cb0677abL, MethodHandles.lookup().lookupClass()).findNext(0xbe12d75ea7e2392eL ^ 0xbe12e2c26bfe819cL);
  
  // Decrypts the message prefix with a DES key derived from the class key.
  static
  {
    try
    {
      long mask = key ^ (0x3a8723d6b58a91cL ^ 0x3a86651374b39c9L);
      Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] arrayOfByte = new byte[8];
      // Splits the mask into 8 key bytes, most significant first; for example, 0x0102030405060708
      // gives the bytes 01 through 08.
      arrayOfByte[0] = (byte)(int)(mask >>> 56);
      for (int m = 1; m < 8; ++m) {
        arrayOfByte[m] = ((byte)(int)(mask << m * 8 >>> 56));
      }
      // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
      localCipher.init(2, localSecretKeyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[8]));
      // ISO-8859-1 maps each char to exactly one byte, so the stored text goes back to the
      // ciphertext bytes unchanged.
      prefix = bytesToString(localCipher.doFinal("".getBytes("ISO-8859-1"))).intern();
    }
    catch (Throwable localThrowable)
    {
      // Any failure here aborts initialization of the class, so resolve can never run without a
      // prefix.
      throw rethrow(localThrowable);
    }
  }
}

/*
 * Maps a property to its name through the Guava Function interface, for
 * BlockStateContainer.toString. A fallback name is decrypted once at class load. It is returned
 * instead of a name only for a null property while Flags.isStrict() is true.
 */
package flashy;

import com.google.common.base.Function;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class PropertyNameFunction implements Function
{
  private static boolean assertionsOff;
  private static final String nullPropertyName;
  /**
   * Derived once at class load from CachedNode; the static initializer's key is XORed with it.
   */
  private static final long seed = CachedNode.combine(0x5960B97B8F1DFB92L ^ 0x6AB59994F765854EL, 0x6E0A4A8E5742FC0AL ^ 0xFE8FEA6CEF303880L, MethodHandles.lookup().lookupClass()).findNext(0x81D1EBA2889DAA79L ^ 0x81D131B131B72CA4L);
  
  /**
   * Derives an eight-byte DES key from seed, most significant byte first, and decrypts the stored
   * bytes with a zero IV into nullPropertyName; any failure is rethrown unchanged and fails class
   * loading.
   */
  static
  {
    try
    {
      long l = seed ^ (0xE8685514790A4E7CL ^ 0xE8681848EF666C68L);
      Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] arrayOfByte = new byte[8];
      arrayOfByte[0] = ((byte)(int)(l >>> 56));
      int i = 1;
      while (i < 8)
      {
        // Byte i of the key is (l << 8i) >>> 56: for l = 0x0102030405060708 and i = 3 that is 04.
        arrayOfByte[i] = ((byte)(int)(l << i * 8 >>> 56));
        i++;
        if (PropertyNameFunction.assertionsOff) {
          throw null;
        }
      }
      DESKeySpec localDESKeySpec = new DESKeySpec(arrayOfByte);
      // Mode 2 is Cipher.DECRYPT_MODE.
      localCipher.init(2, localSecretKeyFactory.generateSecret(localDESKeySpec), new IvParameterSpec(new byte[8]));
      int j = -1;
      if (PropertyNameFunction.assertionsOff) {
        throw null;
      }
      String str2 = bytesToString(localCipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      if (PropertyNameFunction.assertionsOff) {
        throw null;
      }
      nullPropertyName = str2;
      if (PropertyNameFunction.assertionsOff) {
        throw null;
      }
    }
    catch (Throwable localThrowable)
    {
      throw rethrow(localThrowable);
    }
  }
  
  /**
   * Same decoding as in BlockStateContainer: a byte below 0xC0 gives one char, 0xC0 to 0xDF starts
   * two bytes, and a higher lead starts three bytes if two remain; C3 A9 becomes U+00E9.
   */
  private static String bytesToString(byte[] paramArrayOfByte)
  {
    int i = 0;
    int length;
    char[] arrayOfChar = new char[length = paramArrayOfByte.length];
    for (int k = 0; k < length; k++)
    {
      int m;
      if ((m = 0xFF & paramArrayOfByte[k]) < 0xC0)
      {
        arrayOfChar[(i++)] = ((char)m);
        if (assertionsOff) {
          throw null;
        }
      }
      else if (m < 0xE0)
      {
        int j = (char)((char)(m & 0x1F) << 6);
        arrayOfChar[(i++)] = ((char)(j | (char)(paramArrayOfByte[(++k)] & 0x3F)));
        if (assertionsOff) {
          throw null;
        }
      }
      else if (k < length - 2)
      {
        int j = (char)((char)(m & 0x0F) << 12);
        j |= (char)(paramArrayOfByte[(++k)] & 0x3F) << 6;
        arrayOfChar[(i++)] = ((char)(j | (char)(paramArrayOfByte[(++k)] & 0x3F)));
      }
      if (assertionsOff) {
        throw null;
      }
    }
    return new String(arrayOfChar, 0, i);
  }
  
  /**
   * Any argument that is not a Property2 fails the cast with ClassCastException.
   */
  @Override
  public Object apply(Object paramObject)
  {
    return getPropertyName((Property2)paramObject);
  }
  
  private static FlashyException unwrap(FlashyException paramFlashyException)
  {
    return paramFlashyException;
  }
  
  public String getPropertyName(Property2 paramIProperty)
  {
    long l = seed ^ (0x3C3CFDF444C746F4L ^ 0x3C3C95C0E1FE9835L);
    boolean bool = Flags.isStrict();
    // the null check only applies while the flag is set
    if (!bool || paramIProperty != null) {
      return paramIProperty.getName();
    }
    if (assertionsOff) {
      throw null;
    }
    // The same interned string is returned for every null property.
    String str = nullPropertyName;
    if (assertionsOff) {
      throw null;
    }
    return str;
  }
  
  /**
   * Throws any throwable without wrapping; the return type only lets the static initializer write
   * throw rethrow(x).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
}

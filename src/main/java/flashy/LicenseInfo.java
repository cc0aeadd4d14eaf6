/*
 * Holds license data that Gson fills from the "expires" and "premium_name" keys, plus a label and
 * an active flag. A static initializer decrypts the format string that toString fills. The key for
 * that step comes from KEY, which must be set first, as its field initializer comes before the
 * static block. Equality compares the fields, but a debug flag changes how many are checked.
 */
package flashy;

import com.google.gson.annotations.SerializedName;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LicenseInfo {
  @SerializedName("expires")
  private String expires;

  @SerializedName("premium_name")
  private String premiumName;

  private static final String FORMAT;
  private String label;
  /**
   * The shared long from which the static block and the other methods derive their local key
   * values.
   */
  private static final long KEY = CachedNode
      .combine(0x6421A43E8DFB4708L, 0x024654D7D9E875E0L, MethodHandles.lookup().lookupClass())
      .findNext(0x11D064901744L);
  private boolean active;

  // Derives a DES key from KEY and decrypts the format used by toString
  static {
    try {
      long k0 = KEY;
      k0 ^= 0x68AB1400AEDEL;
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      // Mode 2 is Cipher.DECRYPT_MODE.
      int cipherMode = 2;
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] secretKeyData = new byte[8];
      int i = 0;
      // The key bytes are the eight bytes of k0, taken from the most significant byte to the
      // least.
      secretKeyData[i] = (byte) (k0 >>> 56);
      for (i = 1; i < 8;) {
        secretKeyData[i] = (byte) (k0 << (i << 3) >>> 56);
        i++;
      }
      cipher.init(cipherMode, secretKeyFactory.generateSecret(new DESKeySpec(secretKeyData)),
          new IvParameterSpec(new byte[8]));
      byte[] plainInput = "".getBytes("ISO-8859-1");
      byte[] encryptToken = cipher.doFinal(plainInput);
      String plainString = decodeString(encryptToken).intern();
      String decodedPlain = plainString;
      FORMAT = decodedPlain;
    } catch (Throwable crash) {
      // Any failure here is thrown on unchecked, so the class fails to initialize.
      throw rethrow(crash);
    }
  }

  // Decodes a UTF-8-like byte sequence into a string
  private static String decodeString(byte[] b) {
    int j = 0;
    char[] c = new char[b.length];
    for (int i = 0; i < (c.length);) {
      int b1 = 0xFF & b[i];
      // Bytes below 0xC0 become one char, and bytes below 0xE0 start a two-byte pair, so C3 A9
      // gives (0x03<<6)|0x29 = 0xE9. A lead byte with fewer than two bytes after it is skipped.
      if (b1 < 0xC0) {
        c[j++] = (char) b1;
      } else if (b1 < 0xE0)
        c[j++] = (char) ((0x1F & b1) << 6
            | (0x3F & b[++i]));
      else if (i < (c.length - 2)) {
        char ch = (char) ((0x0F & b1) << 12);
        ch |= (char) ((0x3F & b[++i])
            << 6);
        ch |= (char) (0x3F & b[++i]);
        c[j++] = ch;
      }
      ++i;
    }
    return new String(c, 0, j);
  }

  @Override
  public String toString() {
    long k0 = KEY;
    k0 ^= 0x3356A2E1E40EL;
    // FORMAT gets four arguments in this order: label, active, premium name, expiry.
    return String.format(FORMAT, this.label, this.active, this.premiumName, this.expires);
  }

  public String getLabel() {
    return this.label;
  }

  @Override
  public boolean equals(Object obj) {
    long k0 = KEY;
    k0 ^= 0x364970A7120BL;
    boolean dbg = Flags.isDebugMode();
    Object cmp = obj;
    // In debug mode the type check is skipped, and the method returns after comparing the expiry
    // alone.
    if (!dbg)
      if (!(cmp instanceof LicenseInfo)) {
        return false;
      }
    cmp = obj;
    LicenseInfo info = (LicenseInfo) cmp;
    // Otherwise the fields are compared as expiry, premium name, active, then label, and the first
    // mismatch returns false.
    boolean eq = info.getExpires().equals(getExpires());
    if (dbg)
      return eq;
    if (!eq)
      return false;
    eq = info.getPremiumName().equals(getPremiumName());
    if (dbg)
      return eq;
    if (!eq)
      return false;
    eq = info.isActive();
    if (dbg)
      return eq;
    if (eq != this.isActive())
      return false;
    eq = info.getLabel().equals(getLabel());
    if (dbg)
      return eq;
    if (!eq)
      return false;
    return true;
  }

  public boolean isActive() {
    return this.active;
  }

  public String getExpires() {
    return this.expires;
  }

  public String getPremiumName() {
    return this.premiumName;
  }

  private static FlashyException passThrough(FlashyException e) {
    return e;
  }

  /**
   * The unchecked cast lets checked throwables pass undeclared. Callers write "throw rethrow(...)"
   * to end the flow.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable crash) throws T {
    throw (T) crash;
  }

}

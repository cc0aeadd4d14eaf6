/*
 * Supplies an EntryInfo that carries no styling. Its is-queries answer false, the color, font,
 * font name and alignment getters answer null, and its setters throw
 * UnsupportedOperationException. Because nothing can change it, copy and snapshot return the same
 * instance. Its one real value is label, which the static initializer decrypts once at class load
 * with a DES key derived from key33, and which toString returns.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class NullExpression
extends EntryInfo {
  private static final String label;
  private static final long key33 = KeyDeriver.forClass(0x678348A69FFF5E24L ^ 0xB5DDADF8FA455109L, 0xCE5FE42CE68D06CEL ^ 0xBA36A5A9FFAC598DL, MethodHandles.lookup()
      .lookupClass()).derive(0x593BAA27B4A753CAL ^ 0x593B6DBA36161956L);
  public static boolean assertionsDisabled;

  @Override
  public boolean isItalic() {
    return false;
  }

  // Decodes bytes holding one-, two- and three-byte UTF-8 style sequences.
  private static String bytesToText(byte[] bytes) {
    int length;
    int count = 0;
    // Each input byte yields at most one char, so an array the size of the input is enough, and
    // count records how many slots are used.
    char[] chars = new char[length = bytes.length];
    int pos = 0;
    while (pos < length) {
      int value;
      if ((value = 255 & bytes[pos]) < 192) {
        chars[count++] = (char)value;
        if (assertionsDisabled) throw null;
      } else if (value < 224) {
        char c = (char)(((char)(value & 31)) << 6);
        chars[count++] = (char)(c | (char)(63 & bytes[++pos]));
        if (assertionsDisabled) throw null;
      } else if (pos < length - 2) {
        char c = (char)(((char)(value & 15)) << 12);
        c = (char)(c | (char)(63 & bytes[++pos]) << 6);
        chars[count++] = (char)(c |= (char)(63 & bytes[++pos]));
      }
      ++pos;
      if (assertionsDisabled) throw null;
    }
    return new String(chars, 0, count);
  }

  @Override
  public EntryInfo setBold(Boolean bl) {
    throw new UnsupportedOperationException();
  }

  @Override
  public EntryInfo setParent(EntryInfo style) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Attribute getColor() {
    return null;
  }

  @Override
  public EntryInfo snapshot() {
    return this;
  }

  // Decrypts the label with a DES key built from key33.
  static {
    try {
      // key33's initializer sits above this block in the source, so it already holds its derived
      // value when read here.
      long l = key33 ^ 0x217F0BB2A97CF2B3L ^ 0x217F6A2CAF29ADDFL;
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode = Cipher.DECRYPT_MODE;
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)(l >>> 56);
      int index = 1;
      // Fills keyBytes most significant byte first. Shifting l left by index * 8 and then right by
      // 56 keeps byte number index, so index 1 takes bits 55 to 48.
      while (index < 8) {
        keyBytes[index] = (byte)(l << index * 8 >>> 56);
        ++index;
        if (assertionsDisabled) throw null;
      }
      cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      index = -1;
      if (assertionsDisabled) throw null;
      // Any failure in the cipher steps goes to the catch below, which rethrows it, so class
      // initialization fails.
      String string = bytesToText(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      if (assertionsDisabled) throw null;
      label = string;
      if (assertionsDisabled) throw null;
    }
    catch (Throwable throwable) {
      throw NullExpression.rethrow(throwable);
    }
  }

  @Override
  public Alignment getAlign() {
    return null;
  }

  @Override
  public EntryInfo setSmallCaps(Boolean bl) {
    throw new UnsupportedOperationException();
  }

  @Override
  public EntryInfo setFont(ClickEntry font) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isStrike() {
    return false;
  }

  @Override
  public String getFontName() {
    return null;
  }

  @Override
  public EntryInfo copy() {
    return this;
  }

  @Override
  public boolean isSmallCaps() {
    return false;
  }

  @Override
  public EntryInfo setItalic(Boolean bl) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isUnderline() {
    return false;
  }

  @Override
  public EntryInfo setColor(Attribute attribute) {
    throw new UnsupportedOperationException();
  }

  @Override
  public EntryInfo setUnderline(Boolean bl) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String describe() {
    return "";
  }

  /**
   * The unchecked cast to T lets any Throwable, checked or not, leave this method. Callers write
   * throw rethrow(t) so the statement still counts as a throw.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  @Override
  public String toString() {
    long l = key33 ^ 0xA052EDE934339FEL ^ 0xA052B7F7E7FB513L;
    return label;
  }

  @Override
  public EntryInfo setAlign(Alignment alignment) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ClickEntry getFont() {
    return null;
  }

  @Override
  public boolean isBold() {
    return false;
  }

  @Override
  public EntryInfo setStrike(Boolean bl) {
    throw new UnsupportedOperationException();
  }
}

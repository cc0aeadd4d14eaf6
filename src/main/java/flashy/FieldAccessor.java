/*
 * Resolves a named field of a class from a LazyClassRef by reflection, and reads or writes it
 * through HookRegistry. The constructor resolves the field at once, and getField caches the
 * outcome, failure included, behind the resolved flag. A static initializer decrypts a prefix that
 * is logged before the class and field name when the field is absent.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FieldAccessor {
  private static final long key = CachedNode.derive(0xdcc42a96ebb26460L ^ 0x14644dea91f9b880L, 0x810b92d57b23c3b0L ^ 0xd90fa2275dada3ddL, MethodHandles.lookup().lookupClass()).unlock(0x2f123ecec9932ffeL ^ 0x2f12136970c47760L);
  private static final String messagePrefix;
  private LazyClassRef host;
  private Field field;
  private boolean resolved;
  private String fieldName;
  
  static {
    try {
      // DES key bytes are taken from the class key, most significant byte first
      long k = key ^ (0xb4b1e197dc989b7fL ^ 0xb4b18081e6cc9d04L);
      Cipher cipher;
      (cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")).init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] {(byte) (k >>> 56), (byte) (k << 1 * 8 >>> 56), (byte) (k << 2 * 8 >>> 56), (byte) (k << 3 * 8 >>> 56), (byte) (k << 4 * 8 >>> 56), (byte) (k << 5 * 8 >>> 56), (byte) (k << 6 * 8 >>> 56), (byte) (k << 7 * 8 >>> 56)})), new IvParameterSpec(new byte[8]));
      messagePrefix = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
    } catch (Throwable t) {
      // Any failure, checked or not, leaves the initializer through rethrow, so initializing the
      // class fails with it.
      throw rethrow(t);
    }
  }
  
  public void setValue(Object value) {
    HookRegistry.writeField(null, this, value);
  }
  
  /**
   * Decodes UTF-8-style sequences. A lead byte from 192 to 223 takes one continuation byte, so C3
   * A9 gives (3<<6)|0x29 = U+00E9. Higher leads take two, so E2 82 AC gives U+20AC. Bytes below
   * 192 map straight to chars, and a three-byte lead with fewer than two bytes after it is
   * dropped.
   */
  private static String bytesToString(byte[] b) {
    int i = 0;
    char[] c = new char[b.length];
    int len = c.length;
    for (int j = 0; j < len; j++) {
      int k = 0xFF & b[j];
      if (k < 192) {
        c[(i++)] = ((char)k);
      } else if (k < 224) {
        c[(i++)] = ((char)((char)(k & 0x1F) << 6 | (char)(b[(++j)] & 0x3F)));
      } else if (j < len - 2) {
        c[(i++)] = ((char)((char)(k & 0xF) << 12 | (char)(b[(++j)] & 0x3F) << 6 | (char)(b[(++j)] & 0x3F)));
      }
    }
    return new String(c, 0, i);
  }
  
  public Object getValue() {
    return HookRegistry.readField((Object) null, this);
  }
  
  public boolean hasField() {
    long l = key ^ (0x8d53eb3cdc8f9e8fL ^ 0x8d53a84b451f3627L);
    if ((!RuntimeFlags.isReady()) || 
      (!resolved)) {
      return getField() != null;
    }
    if (field != null) {
      return true;
    }
    return false;
  }
  
  public Field getField() {
    long l = key ^ (0xd3a3d0d73df3b9c2L ^ 0xd3a3d946203c5f87L);
    if (resolved) {
      return field;
    }
    // This is set before any lookup, so a missing class or field is not retried, and later calls
    // return the null field.
    resolved = true;
    Class clz = host.loadClass();
    if (clz == null) {
      return null;
    }
    try {
      field = clz.getDeclaredField(fieldName);
      if (!field.isAccessible()) {
        field.setAccessible(true);
      }
    } catch (NoSuchFieldException e) {
      GameContext.log(messagePrefix + clz.getName() + "." + fieldName);
    } catch (SecurityException e) {
      e.printStackTrace();
    }
    return field;
  }
  
  public FieldAccessor(LazyClassRef host, String fieldName) {
    field = null;
    resolved = false;
    this.host = host;
    this.fieldName = fieldName;
    // Resolution runs eagerly, so host must be non-null, because host.loadClass() is called here.
    getField();
  }
  
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

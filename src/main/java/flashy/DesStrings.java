/*
 * Decrypts one fixed ciphertext when the class loads and keeps the text for getDecoded. A DES key
 * comes from a long built by CachedNode.combine(...).findNext(...) and XORed with a constant. The
 * cipher is DES in CBC mode with PKCS5 padding and an eight-byte zero IV. The plaintext bytes pass
 * through decodeChars and the result is interned. Any failure during loading is rethrown
 * unchecked, so the class fails to initialise.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesStrings {

    /**
     * Set exactly once by the static initialiser; getDecoded only reads it.
     */
    private static final String decoded;
    private static final long key = CachedNode.combine(0xa28e2d460651f61eL ^ 0x6805aee377324ecdL, 0xc3bd80b8e3f69803L ^ 0xfce193b4a0c26414L, MethodHandles.lookup().lookupClass()).findNext(0xf0dd0606bbe167ffL ^ 0xf0dd9b22d0ba09d6L);
    private static boolean assertionsOff;

    static {
        try {
            long secret = key ^ (0x146950b9f15d4048L ^ 0x1469309d97a3149aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // the DES key is the secret's eight bytes, most significant first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (secret >>> 56);
            int i = 1;
            while (i < 8) {
                // Shifting left by i*8 and then right by 56 keeps the i-th byte from the top; for
                // 0x0102030405060708 and i = 2 this yields 0x03.
                keyBytes[i] = (byte) (secret << i * 8 >>> 56);
                i++;
                if (assertionsOff) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (assertionsOff) {
                throw null;
            }
            // Each char of the literal becomes one byte under ISO-8859-1, so the ciphertext bytes
            // match the string's chars one to one.
            decoded = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Reads lead bytes in a UTF-8-like way: below 192 a byte is taken as one char, 192 to 223
     * starts a two-byte char, and higher values start a three-byte char. A char never needs more
     * bytes than it has, so an array of bytes.length chars is enough, and p counts the slots used.
     */
    private static String decodeChars(byte[] bytes) {
        int p = 0;
        char[] chars = new char[bytes.length];

        for (int i = 0; i < chars.length; i++) {
            int v = bytes[i] & 0xff;

            if (v < 192) {
                chars[p++] = (char) v;
            } else if (v < 224) {
                // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                chars[p++] = (char) ((((char) (v & 0x1F)) << 6) | (char) (bytes[++i] & 0x3f));
            } else if (i < chars.length - 2) {
                chars[p++] = (char) ((((char) (v & 0x0F)) << 12) | (((char) (bytes[++i] & 0x3f)) << 6) | (char) (bytes[++i] & 0x3f));
            }

            if (assertionsOff) {
                throw null;
            }
        }

        return new String(chars, 0, p);
    }

    public static String getDecoded() {
        long secret = key ^ (0x76d05490b06b20fcL ^ 0x76d037a418791633L);
        return decoded;
    }

    /**
     * The generic throws clause lets a checked exception leave without being declared; the return
     * type only lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

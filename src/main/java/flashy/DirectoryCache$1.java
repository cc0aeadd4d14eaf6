/*
 * Filters file names by a fixed suffix for DirectoryCache.collectFiles, which passes a new
 * instance to File.listFiles. The suffix is produced once at class initialization: a DES/CBC
 * cipher keyed from seed decrypts a stored byte string, bytesToString turns the bytes into chars,
 * and the result is interned. After that, accept only tests each name against that one shared
 * string.
 */
package flashy;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class DirectoryCache$1 implements FilenameFilter{
    final DirectoryCache outer;
    private static final String suffix;
    private static final long seed = CachedNode.combine(0x1c090974b1dd606eL ^ 0x6803dc58e5e5ce6fL,
            0x5ba0a2c8197ab8cfL ^ 0xcf9e375f3f4280f4L, MethodHandles.lookup().lookupClass())
            .findNext(0x470d39135a3caaa0L ^ 0x470d347ab4ebc11cL);

    static {
        try {
            // The key is seed XORed with a constant, and its eight bytes go into raw most
            // significant first.
            long key = seed ^ (0x21d0f08f8309b28fL ^ 0x21d0fd692fbdcdacL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int cipherMode = Cipher.DECRYPT_MODE;
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] raw = new byte[8];
            raw[0] = (byte)(key >>> 56);
            int rawIdx = 1;
            while (rawIdx < 8) {
                raw[rawIdx] = (byte)(key << rawIdx * 8 >>> 56);
                ++rawIdx;
            }
            DESKeySpec spec = new DESKeySpec(raw);
            SecretKey secret = factory.generateSecret(spec);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(cipherMode, secret, ivSpec);
            byte[] encrypted = "".getBytes("ISO-8859-1");
            suffix = DirectoryCache$1.bytesToString(cipher.doFinal(encrypted)).intern();
        } catch (Throwable thrown) {
            // Any failure leaves through sneakyThrow unchanged and fails class initialization.
            throw sneakyThrow(thrown);
        }
    }

    private static String bytesToString(byte[] byteData) {
        int charDataSize = 0;
        char[] charData = new char[byteData.length];
        int i = 0;
        while (i < charData.length) {
            int c = byteData[i] & 0xFF;
            // Example: bytes 0xC3 0xA9 take the two-byte branch below, giving (3 << 6) | 41 = 233.
            if (c < 192) {
                charData[charDataSize++] = (char)c;
            } else if (c < 224) {
                char high = (char)((c & 31) << 6);
                ++i;
                charData[charDataSize++] = (char)(high | (byteData[i] & 63));
            } else if (i < charData.length - 2) {
                char high = (char)((c & 15) << 12);
                ++i;
                char mid = (char)(high | (byteData[i] & 63) << 6);
                ++i;
                charData[charDataSize++] = (char)(mid | (byteData[i] & 63));
            }
            ++i;
        }
        return new String(charData, 0, charDataSize);
    }

    DirectoryCache$1(DirectoryCache directoryCache) {
        this.outer = directoryCache;
    }

    @Override
    public boolean accept(File file, String name) {
        // Case-sensitive suffix test; the directory argument is not consulted.
        return name.endsWith(suffix);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Throws the argument without wrapping or a throws clause; the method never returns
        // normally.
        throw (T) thrown;
    }

}

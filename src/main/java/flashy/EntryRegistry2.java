package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EntryRegistry2 implements EntryCategory
{
    private final List entries = Lists.newArrayList();
    private static final long key = CachedNode.combine(0xe499c20aeca8c61cL ^ 0x87c333626c7d90c5L, 0x5aaa6b54a551f5e5L ^ 0x1721d8ac8189cfa9L, MethodHandles.lookup().lookupClass()).findNext(0xa1797956c68d5c73L ^ 0xa1792f5842947665L);

    private static final String titleText;
    static {
        try {
            // DES key derived from the class key
            final long cipherKey = key ^ (0xbd7d3ec6dd38ede5L ^ 0xbd7d41f47299de71L);
            {
                final Cipher cipherRef;
                final Cipher cipher = cipherRef = Cipher.getInstance("DES/CBC/PKCS5Padding");
                final int mode = Cipher.DECRYPT_MODE;
                final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                byte[] keyBytes = new byte[8];
                {
                    keyBytes[0] = (byte) (cipherKey >>> 56);
                    int idx = 1;
                    while (idx < 8)
                    {
                        keyBytes[idx] = (byte) (cipherKey << (8 * idx) >>> 56);
                        idx += 1;
                    }
                }

                final SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
                final AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[8]);

                cipher.init(mode, secretKey, paramSpec);

                final byte[] bytes = cipherRef.doFinal("".getBytes("ISO-8859-1"));
                titleText = decodeString(bytes).intern();
            }
        }
        catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public EntryRegistry2() {
        this.entries.add(new PrimaryItemProvider());
        this.entries.add(new EntryPanel());
    }

    // Decodes a UTF-8 like byte sequence into a string
    private static String decodeString(final byte[] utf8)
    {
        char[] out;
        int si;
        int i;
        for (si = 0, out = new char[utf8.length], i = 0; i < utf8.length; ++i) {
            final int c = 0xFF & utf8[i];
            if (c < 192) {
                out[si++] = (char)c;
            }
            else if (c < 224) {
                out[si++] = (char)(((c & 0x1F) << 6) | ((char)(utf8[++i] & 0x3F)));
            }
            else if (i < utf8.length - 2) {
                out[si++] = (char)(((c & 0xF) << 12) | ((char)(utf8[++i] & 0x3F) << 6) | ((char)(utf8[++i] & 0x3F)));
            }
        }
        return new String(out, 0, si);
    }

    @Override
    public List getEntries() {
        return this.entries;
    }

    @Override
    public Expression getTitle() {
        final long methodKey = key ^ (0x83c1d1d1b18da8f4L ^ 0x83c1c4c39bda53d4L);
        return new KeyCursor(titleText);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}

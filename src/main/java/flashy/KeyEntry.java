/*
 * Holds one key record with an enabled switch, a code, a label, a title and an owner profile,
 * readable only through getters. Equality compares code and label, or code alone when Flags.flag()
 * is set. The static initializer derives a DES key from the class seed and decrypts the format
 * string that toString later fills.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class KeyEntry {

    private static final String format;
    /**
     * Shared seed; each method XORs it with its own constant to get a local value.
     */
    private static final long seed = Cartographer.generateFluxTrace(0xCA542A63F3CF49C1L ^ 0xD1D1ED4631539260L, 0x6C63CA409EB90326L ^ 0xDA83CB614CA7D694L, MethodHandles.lookup().lookupClass()).findNext(0x800EE11717D5F8E2L ^ 0x800EA29D3EBDD60FL);
    private boolean enabled;
    private String code;
    private String label;
    private String title;

    private PlayerProfile owner;

    @Override
    public boolean equals(Object o) {
        long serialVersionUID = KeyEntry.seed ^ (0x389081D1597BBD73L ^ 0x3890DCEE77CDDA09L);
        boolean flag = Flags.flag();
        // With the flag clear, null and objects of other types return false before the cast.
        if (!flag && !(o instanceof KeyEntry)) {
            return false;
        }

        KeyEntry key = (KeyEntry) o;

        // Calls equals on the other entry's code and label, so those must be non-null.
        boolean sameCode = key.getCode().equals(code);
        // with the flag set only the code is compared
        if (flag) {
            return sameCode;
        }
        return sameCode && key.getLabel().equals(label);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        long serialVersionUID = KeyEntry.seed ^ (0x7265386B5C02CB5DL ^ 0x72656B248A34C7FCL);
        // Placeholders are filled in the order label, code, title, enabled.
        return String.format(format, label, code, title, enabled);
    }

    public PlayerProfile getOwner() {
        return owner;
    }

    public String getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    // the format string is stored encrypted and decrypted once at class load
    static {
        try {
            long serialVersionUID = KeyEntry.seed ^ (0x1C4D913E81235157L ^ 0x1C4DE394516FF9DBL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Byte i is read from the top of the long after shifting it left by 8*i bits, so the
            // key is the value in big-endian order: 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte) (serialVersionUID >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (serialVersionUID << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            format = KeyEntry.decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable e) {
            // The original throwable is rethrown as is and class loading fails.
            throw KeyEntry.rethrow(e);
        }
    }

    // turns UTF-8 style one, two and three byte sequences back into characters
    private static String decode(byte[] bytes) {
        int x = 0;
        char[] chars = new char[bytes.length];
        int mask = 0xFF;
        int j = bytes.length;

        for (int z = 0; z < j; ++z) {
            int marker;
            if ((marker = bytes[z] & mask) < 0xC0) {
                chars[x++] = (char) marker;
            } else if (marker < 0xE0) {
                // Two-byte form: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                chars[x++] = (char) ((char) ((char) (marker & 0x1F) << 6) | (char) (bytes[++z] & 0x3F));
            } else if (z < j - 2) {
                chars[x++] = (char) ((char) ((char) (marker & 0x0F) << 12) | (char) (bytes[++z] & 0x3F) << 6 | (char) (bytes[++z] & 0x3F));
            }

        }

        return new String(chars, 0, x);
    }

    /**
     * The unchecked cast is erased, so the throwable leaves unchanged, and the RuntimeException
     * return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

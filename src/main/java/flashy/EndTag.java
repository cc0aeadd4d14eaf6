/*
 * Represents a tag with type id 0 and no payload: write emits nothing, read only charges the
 * decryptor 64, and copy returns a fresh instance. Its only state is the static typeName, which is
 * decrypted once at class load with a DES key built from keySeed and returned unchanged by
 * toString.
 */
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EndTag extends Value {

    /**
     * Built from ClassKeys.forClass with this class and two constants and then narrowed by derive,
     * and the static block mixes in one more constant to form the key.
     */
    private static final long keySeed = ClassKeys.forClass(0xaf063b6e4038a10cL ^ 0xb8b7aac40500ff04L,
            0x283db487fc69f854L ^ 0xb0c5b44a1bdfba65L, MethodHandles.lookup().lookupClass())
            .derive(0x5ce28af344a19bL ^ 0x5ce0aa46219af5L);

    private static final String typeName;

    public static boolean assertionsDisabled;


    // Decrypts the name returned by toString
    static {
        try {
            final long key = keySeed ^ (0x4cac07a60e8db4e1L ^ 0x4cac1c28f1e1cab1L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                // key << i*8 >>> 56 isolates byte i counting from the most significant, so key
                // 0x1122334455667788 yields 11 22 33 44 55 66 77 88.
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw new NullPointerException();
                }
            }
            // Decrypts in CBC mode with an all-zero IV, so the first block depends only on the key
            // and the ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            if (assertionsDisabled) {
                throw new NullPointerException();
            }
            // decodeString, not a Charset, turns the plaintext into chars, and intern lets
            // toString hand back one shared instance.
            final String decoded = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
                throw new NullPointerException();
            }
            typeName = decoded;
            if (assertionsDisabled) {
                throw new NullPointerException();
            }
        } catch (Throwable thrown) {
            // The original throwable propagates, so initialization fails and later uses of EndTag
            // get NoClassDefFoundError.
            throw rethrow(thrown);
        }
    }
    
    @Override
    public byte getTypeId() {
        return 0;
    }
    
    @Override
    void write(DataOutput output) throws IOException {
        // no-op
    }

    @Override
    void read(DataInput input, int layer, StringDecryptor9 decryptor) throws IOException {
        // Nothing is read from input, so the tick of 64 is the only effect.
        decryptor.tick(64L);
    }
    
    @Override
    public String toString() {
        return typeName;
    }

    @Override
    public Value copy() {
        // Returns a new instance because there is no instance state to copy.
        return new EndTag();
    }

    // Turns the decrypted bytes back into characters
    private static String decodeString(final byte[] in) {
        final char[] out = new char[in.length];
        int j = 0;
        // Decodes one, two or three bytes per char, and j falls behind i whenever a multi-byte
        // sequence is consumed.
        for (int i = 0; i < out.length; ++i) {
            final int c = 0xFF & in[i];
            if (c < 192) {
                out[j++] = (char)c;
                if (assertionsDisabled) {
                    throw new NullPointerException();
                }
            }
            else if (c < 224) {
                // 110x xxxx - 10xx xxxx
                ++i;
                // For example C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                out[j++] = (char)(((c & 0x1F) << 6) | (in[i] & 0x3F));
                if (assertionsDisabled) {
                    throw new NullPointerException();
                }
            }
            else if (i < out.length - 2) {
                // 1110 xxxx - 10xx xxxx - 10xx xxxx
                ++i;
                // For example E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                out[j++] = (char)(((c & 0xF) << 12) | ((in[i++] & 0x3F) << 6) | ((in[i] & 0x3F)));
            }
            if (assertionsDisabled) {
                throw new NullPointerException();
            }
        }
        return new String(out, 0, j);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure turns the cast into a no-op, so the checked throwable is thrown without
        // being declared.
        throw (T) thrown;
    }

}

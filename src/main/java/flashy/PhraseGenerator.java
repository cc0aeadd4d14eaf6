/*
 * Builds random phrases of three or four words from a word list that the static initializer
 * decrypts with DES when the class loads. The initializer derives a 64-bit key through
 * KeyDerivation, splits it into eight key bytes, decrypts, turns the bytes into characters with
 * decodeChars, and only then creates the shared instance, because the constructor splits that
 * list. Each phrase comes from the generator's own Random, which setSeed can make repeatable.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PhraseGenerator {
    private static final PhraseGenerator instance;

    /**
     * Creates a generator with its own random source and the decoded word list.
     * The shared instance is available through PhraseGenerator.getInstance().
     */
    public PhraseGenerator() {
        this.random = new Random();
        this.words = wordList.split(" ");
    }
    /**
     * @return the shared instance of PhraseGenerator
     */
    public static PhraseGenerator getInstance() {
        return instance;
    }

    /**
     * Used to seed the random number generator.
     * @param seed number seed
     */
    public void setSeed(long seed) {
        this.random.setSeed(seed);
    }

    /**
     * Generate a new random phrase.
     * @return a new phrase
     */
    public String nextPhrase() {
        boolean flag = Flags.isFlagged();
        // nextInt(2) yields 0 or 1, so wc is 3 or 4.
        int wc = this.random.nextInt(2) + 3;
        String phrase = "";

        // while the flag is set the loop does not finish after the last word
        for (int i = 0; i < wc || flag; ++i) {
            // Only the first wc passes append a word; any later pass adds nothing.
            if (i < wc) {
                if (i > 0) {
                    phrase += " ";
                }
                // Words are drawn independently, so one phrase can hold the same word twice.
                phrase += this.words[this.random.nextInt(this.words.length)];
            }
        }

        return phrase;
    }

    private Random random;
    private String[] words;
    private static final long key = KeyDerivation.forClass(0xb6258f7875a980eeL ^ 0x1694b9fd146b444L,
            0xd17709f9258dccc5L ^ 0x4e19c84ee6c9b39L, MethodHandles.lookup().lookupClass())
            .derive(0x9d21bc063c8b51e5L ^ 0x9d218cbdd4cdc230L);
    private static final String wordList;
    static {
        try {
            long keySeed = key ^ (0xc9690d5de1ab6699L ^ 0xc9692d0a535a1d63L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes run most significant first: byte j is moved to the top by shifting left
            // 8*j bits, then brought down by the unsigned shift of 56.
            keyBytes[0] = (byte)(keySeed >>> 56);
            for (int j = 1; j < 8; ++j) {
                keyBytes[j] = (byte)(keySeed << j * 8 >>> 56);
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            wordList = decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            // Created last, because the constructor splits wordList, which must already be
            // assigned.
            instance = new PhraseGenerator();
        }
        catch (Throwable thrown) {
            // Any failure, checked or not, leaves the static initializer through rethrow, so the
            // class fails to load.
            throw rethrow(thrown);
        }
    }

    /**
     * Bytes below 192 become one char each, a lead below 224 joins the next byte's low six bits,
     * and higher leads join two more bytes. For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 =
     * 0xE9. The char array is sized to the byte count, which is enough because each char uses at
     * least one byte.
     */
    private static String decodeChars(byte[] bytes) {
        int charCount = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int value = bytes[index] & 0xFF;
            if (value < 192) {
                chars[charCount++] = (char)value;
            } else if (value < 224) {
                chars[charCount++] = (char)((value & 0x1F) << 6 | bytes[++index] & 0x3F);
            } else if (index < length - 2) {
                chars[charCount++] = (char)((value & 0xF) << 12 | (bytes[++index] & 0x3F) << 6 | bytes[++index] & 0x3F);
            }
            ++index;
        }
        return new String(chars, 0, charCount);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown unchanged, and the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}

/*
 * Routes paulscode sound-system log messages into the SoundManager's logger: important messages
 * become warnings, ordinary ones become info, and errors become error entries. Empty important and
 * ordinary messages are dropped. For an error, unless the suppression flag is set, a line made of
 * a prefix, the first argument and a closing quote is logged before the message itself. The prefix
 * is set once, when the class loads, by DES-decrypting stored bytes.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import paulscode.sound.SoundSystemLogger;

class UpdateTaskLogger
extends SoundSystemLogger {

    private static final String prefix;
    private static final long key = KeyProvider.forClass(0x48d68c01bcb910b7L ^ 0x36cc785632a565c7L,
            0x59d06ebde1dcb0aL ^ 0x4e70d541bd141185L, MethodHandles.lookup().lookupClass())
            .derive(0x988a7f5de5a3a624L ^ 0x988a6634a5351179L);
    private static boolean $assertionsOff;
    final UpdateTask owner;

    // Decrypts the error prefix with a DES key taken from the class key.
    static {
        try {
            long l = key ^ (0x62c9e007f02b9a68L ^ 0x62c9e5a92c83c11fL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are taken most significant first, in the same way as in UpdateTask's
            // initializer.
            keyBytes[0] = (byte)(l >>> 56);
            int n = 1;
            while (n < 8) {
                keyBytes[n] = (byte)(l << n * 8 >>> 56);
                ++n;
                if ($assertionsOff) {
                    throw null;
                }
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if ($assertionsOff) {
                throw null;
            }
            String string = UpdateTaskLogger.decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if ($assertionsOff) {
                throw null;
            }
            prefix = string;
            if ($assertionsOff) {
                throw null;
            }
        }
        catch (Throwable throwable) {
            // Checked exceptions from the cipher escape unwrapped and make initialization of this
            // class fail.
            throw UpdateTaskLogger.rethrow(throwable);
        }
    }

    /**
     * Returns its argument unchanged, so each catch rethrows the same exception.
     */
    private static GameException unwrapError(GameException gameException) {
        return gameException;
    }

    /**
     * Same decoder as UpdateTask's. A three-byte example: 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02
     * << 6) | 0x2C = 0x20AC.
     */
    private static String decode(byte[] byArray) {
        int n;
        int n2 = 0;
        char[] cArray = new char[byArray.length];
        int n3 = 0;
        int n4 = byArray.length;
        while (n3 < n4) {
            n = byArray[n3] & 0xFF;
            if (n < 192) {
                cArray[n2++] = (char)n;
                if ($assertionsOff) {
                    throw null;
                }
            } else if (n < 224) {
                cArray[n2++] = (char)((n & 0x1F) << 6 | (char)(byArray[++n3] & 0x3F));
                if ($assertionsOff) {
                    throw null;
                }
            } else if (n3 < n4 - 2) {
                cArray[n2++] = (char)((n & 0xF) << 12 | (char)(byArray[++n3] & 0x3F) << 6 | (char)(byArray[++n3] & 0x3F));
            }
            ++n3;
            if ($assertionsOff) {
                throw null;
            }
        }
        return new String(cArray, 0, n2);
    }

    @Override
    public void importantMessage(String string, int n) {
        long l = key ^ (0x4ba4fae17a861793L ^ 0x4ba48a87f9761bb0L);
        try {
            // Empty text is not logged, and a null message throws NullPointerException here.
            if (string.isEmpty()) {
                return;
            }
            // Important messages from the sound system are logged at warn level.
            SoundManager.getLogger().warn(string);
        }
        catch (GameException gameException) {
            throw UpdateTaskLogger.unwrapError(gameException);
        }
        if ($assertionsOff) {
            throw null;
        }
    }

    UpdateTaskLogger(UpdateTask updateTask) {
        this.owner = updateTask;
    }

    @Override
    public void message(String string, int n) {
        long l = key ^ (0x5dc25483f91f7559L ^ 0x5dc258d9d3b01044L);
        try {
            // Same empty-message rule as importantMessage, but the message goes out at info level.
            if (string.isEmpty()) {
                return;
            }
            SoundManager.getLogger().info(string);
        }
        catch (GameException gameException) {
            throw UpdateTaskLogger.unwrapError(gameException);
        }
        if ($assertionsOff) {
            throw null;
        }
    }

    @Override
    public void errorMessage(String string, String string2, int n) {
        long l = key ^ (0x86d4daa564ac9f1L ^ 0x86d4cba881a90ecL);
        // Read once per call. When set, the prefixed line is skipped and only the message is
        // logged, even if it is empty.
        boolean suppressed = Flags.isSuppressed();
        block: {
            try {
                if (suppressed) {
                    break block;
                }
                // With suppression off, an empty message drops the whole error, including the
                // prefixed line.
                if (string2.isEmpty()) {
                    return;
                }
            }
            catch (GameException gameException) {
                throw UpdateTaskLogger.unwrapError(gameException);
            }
            try {
                if ($assertionsOff) {
                    throw null;
                }
                // For example, a first argument X produces the prefix followed by X and a closing
                // quote, and the message follows as a separate error line.
                SoundManager.getLogger().error(new StringBuilder(prefix).append(string).append("'").toString());
            }
            catch (GameException gameException) {
                throw UpdateTaskLogger.unwrapError(gameException);
            }
            if ($assertionsOff) {
                throw null;
            }
        }
        // Reached both after the prefixed line and directly when suppression is set.
        SoundManager.getLogger().error(string2);
    }

    /**
     * Throws the given throwable without wrapping; the RuntimeException return type only lets
     * callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

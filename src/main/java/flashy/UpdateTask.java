/*
 * Runnable that starts the sound engine for a SoundManager. It installs a logger that forwards
 * sound-system messages, stores a new SafeSoundSystem as the manager's engine and marks the
 * manager active. It then applies the master volume from the manager's options and logs a start-up
 * message. That message is fixed once, when the class loads, by DES-decrypting stored bytes and
 * turning them into a String with a UTF-8-style decoder.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import paulscode.sound.SoundSystemConfig;

class UpdateTask
implements Runnable {

    private static final long key = KeyProvider.forClass(0x283c91dfef5e04b0L ^ 0x9e774bc61cf33abaL,
            0x36f6dde4c9284aaeL ^ 0xcd242a02db2a22bcL, MethodHandles.lookup().lookupClass())
            .derive(0xd18fb5888c5b33c0L ^ 0xd18f2c6512303297L);
    private static final String message;
    final SoundManager manager;
    private static boolean $assertionsOff;

    // Decrypts the start-up message with a DES key taken from the class key.
    static {
        try {
            long l = key ^ (0x503d32c91d36d095L ^ 0x503d487a95d3d519L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            // The 64-bit value is split into eight key bytes, most significant first. Shifting
            // left by n*8 and then right by 56 isolates byte n, so for l = 0x0102030405060708 and
            // n = 1 the result is 0x02.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(l >>> 56);
            int n = 1;
            while (n < 8) {
                keyBytes[n] = (byte)(l << n * 8 >>> 56);
                ++n;
                if ($assertionsOff) {
                    throw null;
                }
            }
            // CBC mode with an IV of eight zero bytes; PKCS5 padding is stripped by doFinal.
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if ($assertionsOff) {
                throw null;
            }
            // intern makes message the JVM's pooled instance of that text.
            String string = UpdateTask.decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if ($assertionsOff) {
                throw null;
            }
            message = string;
            if ($assertionsOff) {
                throw null;
            }
        }
        catch (Throwable throwable) {
            // rethrow lets checked crypto exceptions leave the initializer unwrapped; the JVM then
            // reports them as a failure to initialize this class.
            throw UpdateTask.rethrow(throwable);
        }
    }

    /**
     * Decodes bytes in a modified-UTF-8 style. A byte below 192 is copied as one char, a byte from
     * 192 to 223 starts a two-byte sequence, and a higher byte starts a three-byte one. For
     * example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
     */
    private static String decode(byte[] byArray) {
        int n;
        int n2 = 0;
        // The array is sized to the byte count, which is the most chars the input can yield, and
        // n2 counts the chars actually filled.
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

    UpdateTask(SoundManager soundManager) {
        this.manager = soundManager;
    }

    @Override
    public void run() {
        long l = key ^ (0x864f95508c8df819L ^ 0x864fe86943298da1L);
        // The logger is installed before the SafeSoundSystem is built, so messages the sound
        // system logs while starting go through UpdateTaskLogger.
        SoundSystemConfig.setLogger(new UpdateTaskLogger(this));
        UpdateTask updateTask = this;
        SoundManager soundManager = this.manager;
        // The engine must be stored before getEngine is called two lines below, so that
        // setMasterVolume reaches the new engine.
        SoundManager.setEngine(updateTask.manager, new SafeSoundSystem(soundManager));
        SoundManager.setActive(this.manager, true);
        SoundManager.getEngine(this.manager).setMasterVolume(SoundManager.getVolumes(this.manager).getVolume(OptionKind.MASTER));
        SoundManager.getLogger().info(SoundManager.getMarker(), message);
    }

    /**
     * Throws the given throwable without checked-exception wrapping; the declared return type only
     * lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

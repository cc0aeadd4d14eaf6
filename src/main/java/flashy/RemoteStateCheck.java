/*
 * Decrypts a server address once, at class initialization, with a DES/CBC cipher keyed from a long
 * seed that CachedNode resolves, and keeps it in a final field. isRemoteValid builds a URL from
 * that address plus StringDecryptor7.fingerprint(), reads the whole response line by line and
 * reports false if opening or reading throws. refresh just calls reload on GameClient2's instance.
 * A throwable raised while the class initializes escapes unwrapped through sneakyThrow.
 */
package flashy;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RemoteStateCheck {
    /**
     * Declared before the static block, so it is already set when the block derives the key from
     * it.
     */
    private static final long keySeed = (CachedNode.create(0x4f48d9d3ce0d93aeL ^ 0xbb4fb8be892c70dbL, 0x52cebded2c67c87fL
            ^ 0xc9c68ce8e656942aL, MethodHandles.lookup().lookupClass()).findNext(0x32179df83b1a7b84L ^ 0x321792c8f5900f9fL));

    private static final String serverUrl;

    // Decrypts the server address with a DES key derived from keySeed.
    static {
        try {
            // Two constants are XORed into the seed, and the eight bytes of the result form the
            // DES key.
            final long seed = keySeed ^ 0xf1954f04017ec03bL ^ 0xf19539098ade081aL;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Shifting left by a multiple of 8 and then right by 56 picks one byte, high byte
            // first, e.g. seed << 56 >>> 56 is the lowest byte. The IV is all zero bytes.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte)(seed >>> 56),
                    (byte)(seed << 8 >>> 56),
                    (byte)(seed << 16 >>> 56),
                    (byte)(seed << 24 >>> 56),
                    (byte)(seed << 32 >>> 56),
                    (byte)(seed << 40 >>> 56),
                    (byte)(seed << 48 >>> 56),
                    (byte)(seed << 56 >>> 56)})), new IvParameterSpec(new byte[8]));
            // Assigned only here; if decryption or decoding throws, the class fails to initialize
            // and the field is never set.
            serverUrl = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable e) {
            // Writing throw here lets the catch end abruptly, as Java requires for the final field
            // to count as definitely assigned.
            throw sneakyThrow(e);
        }
    }

    // Decodes modified UTF-8 bytes.
    private static String decode(final byte[] bytes) {
        int count = 0, index = 0;
        final char[] chars = new char[bytes.length];
        while (index < chars.length) {
            // Masking converts the signed byte into 0..255 before the range tests.
            final int value = 0xFF & bytes[index];
            if (value < 0xC0) {
                chars[count++] = (char)value;
            }
            else if (value < 0xE0) {
                // A two-byte sequence takes five low bits of the lead and six of the follower:
                // 0xC3 0xA9 produces 0xE9.
                chars[count++] = (char)(((char)(value & 0x1F) << 6) | (char)(bytes[++index] & 0x3F));
            }
            else if (index < chars.length - 2) {
                // Only taken when two bytes follow; a three-byte lead near the end of the array is
                // skipped instead.
                chars[count++] = (char)(((char)(value & 0x0F) << 12) | ((char)(bytes[++index] & 0x3F) << 6) | (char)(bytes[++index] & 0x3F));
            }
            ++index;
        }
        // Only the first count chars are used, since multi-byte sequences shrink the output.
        return new String(chars, 0, count);
    }

    public static void refresh() {
        GameClient2.getInstance().reload();
    }

    // Returns true if the remote resource could be read.
    public static boolean isRemoteValid() {
        final long seed = keySeed ^ 0x86b2dd37153a0701L ^ 0x86b2a51a3b56db3eL;
        int i = 0;
        try {
            // The fingerprint goes straight after the address, with no separator or encoding.
            final InputStream openStream = new URL(new StringBuilder(serverUrl).append(StringDecryptor7.fingerprint()).toString()).openConnection().getInputStream();
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openStream));
            // Reading to the end means a failure at any point of the response ends up in the
            // catch.
            while (bufferedReader.readLine() != null) {
                ++i;
            }
        }
        catch (Exception ex) {
            return false;
        }
        return 0 != (701342016 ^ 0x29D5D180 ^ (701342016 ^ 0x29D5D181));
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}

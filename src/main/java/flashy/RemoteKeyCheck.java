/*
 * Holds a server address that is decrypted once, in the static initializer, using DES in CBC mode
 * with a key whose eight bytes come from a long seed resolved through CachedNode. isRemoteValid
 * appends StringDecryptor7.fingerprint() to that address, opens a connection and reads the
 * response line by line, returning false if any exception occurs on the way. refresh only
 * delegates to GameClient2's reload. Failures during initialization propagate as the original
 * throwable rather than being wrapped.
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

public class RemoteKeyCheck {

    private static final String serverUrl;

    /**
     * Static fields and blocks run in text order, so this seed is ready before the static block
     * below reads it.
     */
    private static final long keySeed = (CachedNode.create(0x39df222d1ad159acL ^ 0x77c634e587050e51L, 0xbc9079c68e9d2744L ^ 0x20f4fbe558ab914bL, MethodHandles.lookup().lookupClass()).findNext(0x41e714386e1a4960L ^ 0x41e7483aa73d07fdL));

    // Decrypts the server address with a DES key derived from keySeed.
    static {
        try {
            // The seed is mixed with two constants, and the result is split into the key bytes
            // below.
            final long seed = keySeed ^ 0x294348a9c3b62e63L ^ 0x29431ab9f7483fb8L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Each shift pair isolates one byte, most significant first: seed << 8 >>> 56 keeps
            // bits 55..48 as the second byte. The IV is eight zero bytes.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[]{(byte)(seed >>> 56),
                    (byte)(seed << 8 >>> 56),
                    (byte)(seed << 16 >>> 56),
                    (byte)(seed << 24 >>> 56),
                    (byte)(seed << 32 >>> 56),
                    (byte)(seed << 40 >>> 56),
                    (byte)(seed << 48 >>> 56),
                    (byte)(seed << 56 >>> 56)})), new IvParameterSpec(new byte[8]));
            // The field is final and set only here, so any failure in this block leaves the class
            // unusable.
            serverUrl = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable e) {
            // The throw statement makes the catch branch end abruptly, which Java needs so the
            // final field counts as assigned; sneakyThrow itself passes checked exceptions out
            // unchanged.
            throw sneakyThrow(e);
        }
    }

    public static void refresh() {
        GameClient2.getInstance().reload();
    }

    // Returns true if the remote resource could be read.
    public static boolean isRemoteValid() {
        final long seed = keySeed ^ 0xf8f1879fb068593fL ^ 0xf8f1cddc35a4278aL;
        int i = 0;
        try {
            // The fingerprint is appended directly, with no separator or URL encoding.
            final InputStream openStream = new URL(new StringBuilder(serverUrl).append(StringDecryptor7.fingerprint()).toString()).openConnection().getInputStream();
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openStream));
            // The body is drained to the end so that a read failure partway through also ends in
            // the catch.
            while (bufferedReader.readLine() != null) {
                ++i;
            }
        }
        catch (Exception ex) {
            return false;
        }
        return 0 != (-1702715094 ^ 0x9A236CE9 ^ (-1702715094 ^ 0x9A236CE8));
    }

    // Decodes modified UTF-8 bytes.
    private static String decode(final byte[] bytes) {
        int count = 0, index = 0;
        final char[] chars = new char[bytes.length];
        while (index < chars.length) {
            // The mask turns the signed byte into 0..255.
            final int value = 0xFF & bytes[index];
            if (value < 0xC0) {
                chars[count++] = (char)value;
            }
            else if (value < 0xE0) {
                // Two-byte form: five bits from the lead byte and six from the next, e.g. 0xC3
                // 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                chars[count++] = (char)(((char)(value & 0x1F) << 6) | (char)(bytes[++index] & 0x3F));
            }
            else if (index < chars.length - 2) {
                // The three-byte form is used only when two more bytes remain; otherwise the lead
                // byte is dropped without output.
                chars[count++] = (char)(((char)(value & 0x0F) << 12) | ((char)(bytes[++index] & 0x3F) << 6) | (char)(bytes[++index] & 0x3F));
            }
            ++index;
        }
        // count can be below bytes.length, because each multi-byte sequence yields one char.
        return new String(chars, 0, count);
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}

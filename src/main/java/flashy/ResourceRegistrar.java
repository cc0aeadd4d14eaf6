/*
 * Loads a color table from an image resource: register reads the pixels at registryKey through the
 * given resource manager and hands them to ColorTable.setTable. registryKey is built once in the
 * static block from a string DES-decrypted with a key derived from CachedNode for this class. If
 * that fails, the class cannot be initialised.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ResourceRegistrar implements Linkable {
    /**
     * Location of the image; it is assigned only in the static block.
     */
    private static final ResourceLocation registryKey;

    @Override
    public void register(ResourceManager3 resourceManager) {
    	try {
    		// If reading throws IOException, setTable is not called and register returns quietly.
    		ColorTable.setTable(TextureUtil.readImagePixels(resourceManager, registryKey));
    	} catch(IOException e) {
    		
    	}
    }

    // Decodes one-, two- and three-byte character sequences into a string.
    private static String decodePacked(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int lead = 0xFF & bytes[index];
            // Lead bytes below 0xC0, continuation bytes included, are copied as single chars.
            if (lead < 0xC0) {
                chars[count++] = (char) lead;
            } else if (lead < 0xE0) {
                char high = (char) ((char) (lead & 0x1F) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
            } else if (index < length - 2) {
                // Three-byte form: E4 B8 AD gives (0x4 << 12) | (0x38 << 6) | 0x2D = 0x4E2D.
                char high = (char) ((char) (lead & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    /**
     * The generic cast hides a checked exception from the compiler. Returning RuntimeException
     * lets callers write throw rethrow(e), so final fields count as assigned on every path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        try {
            // The string is stored DES-encrypted under a key derived from the seed.
            long key = CachedNode.combine(0x1079943762056d4aL^0x93474304e290a1f6L, 0xf278040df896fbcaL^0x2e20425eadc720bfL, MethodHandles.lookup().lookupClass()).findNext(0xc26bf4df72aad222L^0xc26b74b51f1f8286L) ^ (0x14ebefdd34fc5072L ^ 0x14eb9d49a9b3ae01L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String value = decodePacked(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            registryKey = new ResourceLocation(value);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    
}

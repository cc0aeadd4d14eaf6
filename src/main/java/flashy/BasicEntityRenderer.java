/*
 * Renders one kind of entity through LayeredEntityRenderer, giving it a single shared texture and
 * a fixed 180-degree limit for death rotation. The texture location is built once in the static
 * initializer. A long key is derived through CachedNode and split into eight bytes to form a DES
 * key. A byte string is decrypted with that key and turned into characters by decodeBytes. Any
 * failure there is rethrown unchecked through sneakyThrow, so the class fails to initialize rather
 * than running without a texture.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BasicEntityRenderer extends LayeredEntityRenderer
{
    public static boolean assertionsDisabled;
    private static final ResourceLocation texture;
    
    // The texture path is decrypted once when the class is loaded.
    static {
        try {
            final long key = CachedNode.combine(0x11B3F3829F9D800DL ^ 0x84B4C2AAB662EB67L, 0x52E557D2F927B825L ^ 0xBD43B46A3C741084L, MethodHandles.lookup().lookupClass()).findNext(0xC95DE88BB36826AL ^ 0xC951B86AD323CB9L) ^ (0xDA98DB121CA63D97L ^ 0xDA98D7FCC2DA9B99L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The key bytes are taken big-endian: byte 0 is the top eight bits and byte i is (key
            // << 8i) >>> 56, so a key of 0x0102030405060708 gives bytes 01 through 08.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte)(key << index * 8 >>> 56);
                ++index;
                if (BasicEntityRenderer.assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            if (BasicEntityRenderer.assertionsDisabled) {
                throw null;
            }
            final String decoded = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (BasicEntityRenderer.assertionsDisabled) {
                throw null;
            }
            final String s = decoded;
            if (BasicEntityRenderer.assertionsDisabled) {
                throw null;
            }
            texture = new ResourceLocation(s);
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Decodes in a UTF-8 style. A value below 0xC0 becomes one char. A lead byte from 0xC0 to 0xDF
     * joins its low five bits with six bits of the next byte, and a higher lead joins four, six
     * and six bits from itself and the next two bytes. For example, 0xC3 0xA9 gives (0x03 << 6) |
     * 0x29 = 0xE9. Each char uses at least one byte, so count never exceeds length, and the array
     * is trimmed on return.
     */
    private static String decodeBytes(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            final int value = 0xFF & bytes[index];
            if (value < 0xC0) {
                chars[count++] = (char)value;
                if (BasicEntityRenderer.assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < 0xE0) {
                final char high = (char)((char)(value & 0x1F) << 6);
                ++index;
                chars[count++] = (char)(high | (char)(bytes[index] & 0x3F));
                if (BasicEntityRenderer.assertionsDisabled) {
                    throw null;
                }
            }
            else if (index < length - 2) {
                final char high = (char)((char)(value & 0x0F) << 12);
                ++index;
                final char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
                ++index;
                chars[count++] = (char)(middle | (char)(bytes[index] & 0x3F));
            }
            ++index;
            if (BasicEntityRenderer.assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }
    
    /**
     * Every packet gets the same texture built in the static initializer.
     */
    protected ResourceLocation getTexture(final SpawnPacket packet) {
        return BasicEntityRenderer.texture;
    }
    
    @Override
    protected ResourceLocation getShadowInfo(final Entity entity) {
        // The entity must be a SpawnPacket; any other type fails the cast.
        return this.getTexture((SpawnPacket)entity);
    }
    
    @Override
    protected float getDeathMaxRotation(final Entity2 entity) {
        return this.getRotationLimit((SpawnPacket)entity);
    }
    
    protected float getRotationLimit(final SpawnPacket packet) {
        return 180.0f;
    }
    
    public BasicEntityRenderer(final RenderManager2 renderManager) {
        super(renderManager, new SegmentChain(), 0.3f);
    }
    
    /**
     * T is inferred as an unchecked type at the call site, so checked exceptions pass without a
     * throws clause. The return type only lets callers write throw sneakyThrow(...), because the
     * method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}

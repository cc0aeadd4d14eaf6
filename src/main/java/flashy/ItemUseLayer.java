/*
 * Draws a second, additively blended pass of a TeleportingMonster's model with a texture whose
 * path is decrypted once in the static initializer. The initializer turns cipherKey into an 8-byte
 * DES key, decrypts with DES/CBC, decodes the bytes with decode and wraps the interned string in a
 * ResourceLocation, and it rethrows any failure unchecked. render binds that texture, sets blend,
 * depth and lightmap state, draws the model and the renderer's layers, then restores depth writes,
 * blending and alpha.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ItemUseLayer
implements RenderLayer {
    private static final long cipherKey = CachedNode.combine(0xff6bafe591aee3fL ^ 0x1c6338d8dd2bc8afL, 0xc7d52d9f87724631L ^ 0xef77cb309b8b9915L, MethodHandles.lookup().lookupClass()).findNext(0xbc74ff2a49535ccfL ^ 0xbc7453469dba23b1L);
    private final JitterRenderer renderer;
    private static final ResourceLocation resourceLocation;

    static {
        try {
            // the texture path is stored DES-encrypted; the key bytes come from the derived long
            long key = cipherKey ^ (0x14f7f6331cad4ae8L ^ 0x14f7d75033092ad7L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are taken big-endian: each one is shifted to the top of the long and back
            // down by 56, so 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            resourceLocation = new ResourceLocation(decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave the initializer without being declared, so
            // class initialization fails with the original throwable as the cause.
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean shouldRenderPass() {
        return false;
    }

    public ItemUseLayer(JitterRenderer renderer) {
        this.renderer = renderer;
    }

    public void render(TeleportingMonster entity, float swing, float swingAmount, float partialTicks, float age, float yaw, float pitch, float scale) {
        long key = cipherKey ^ (0x144160a9ff6437d8L ^ 0x144103e8103b7ca7L);
        this.renderer.registerShadow(resourceLocation);
        boolean active = Flags.isActive();
        GlStateManager.enableBlend();
        GlStateManager.disableAlpha();
        // Factors 1 and 1 add this pass's colour onto what is already drawn.
        GlStateManager.blendFunc(1, 1);
        GlStateManager.disableLighting();
        // Depth writes follow invisibility, inverted when the flag is on. With the flag on a
        // visible entity writes depth; with it off only an invisible one does.
        boolean depthWrite = entity.isInvisible();
        if (active) {
            depthWrite = !depthWrite;
        }
        GlStateManager.depthMask(depthWrite);
        // 61680 is below 65536, so it splits into lightU 61680 and lightV 0.
        int brightness = 61680;
        float lightU = brightness % 65536;
        float lightV = brightness / 65536;
        Options.setLightmapCoords(Options.lightmapUnit, lightU / 1.0f, lightV / 1.0f);
        GlStateManager.enableLighting();
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        this.renderer.getRenderer().render(entity, swing, swingAmount, age, yaw, pitch, scale);
        this.renderer.renderLayers(entity, partialTicks);
        // Depth writes, blending and the alpha test are put back afterwards, while lighting stays
        // enabled from the call above.
        GlStateManager.depthMask(true);
        GlStateManager.disableBlend();
        GlStateManager.enableAlpha();
    }

    @Override
    public void render(Entity2 entity, float swing, float swingAmount, float partialTicks, float age, float yaw, float pitch, float scale) {
        this.render((TeleportingMonster)entity, swing, swingAmount, partialTicks, age, yaw, pitch, scale);
    }

    /**
     * Decodes one-, two- and three-byte sequences into chars. Bytes below 192 map directly, and
     * 192 to 223 take 5 bits plus 6 from the next byte (0xC3 0xA9 gives 233). A lead byte of 224
     * or more takes 4+6+6 bits only when two more bytes remain; otherwise it is dropped.
     */
    private static String decode(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int value = 0xFF & bytes[index];
            if (value < 192) {
                chars[count++] = (char) value;
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 63));
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 63));
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    /**
     * T is inferred as RuntimeException at the call site, so the unchecked cast lets any Throwable
     * through. The return type only lets callers write throw rethrow(...); the method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

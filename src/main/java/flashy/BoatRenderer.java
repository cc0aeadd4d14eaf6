/*
 * Draws a ProjectileEntity2 through a ModelHeadOnly and picks one of two textures by the entity's
 * isActive flag. The two texture names are produced once at class load by DES-decrypting text with
 * a key taken from ClassKeys. renderBoat pushes a matrix, interpolates yaw and pitch by the
 * partial tick, translates and flips the model, draws the shadow and model, pops the matrix and
 * then calls the base render. getShadowInfo reports the same texture that selectTexture picks.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BoatRenderer extends ShadowRenderer {
    /**
     * One model per renderer instance, reused for every boat this renderer draws.
     */
    private final ModelHeadOnly model = new ModelHeadOnly();

    /**
     * Assigned only in the static block, from names[0].
     */
    private static final ResourceLocation textureNormal;

    /**
     * Assigned only in the static block, from names[1].
     */
    private static final ResourceLocation texturePressed;

    /**
     * Key for decrypting the texture names.
     */
    private static final long classKey = ClassKeys.forClass(0xa603ee8b8a7d61f0L ^ 0xca6d22c63616e0c2L,
            0x36e9b0462aded268L ^ 0xf520a4baedc7ef61L, MethodHandles.lookup().lookupClass())
            .derive(0x1aaae386cc558203L ^ 0x1aaacaf049923de0L);

    protected ResourceLocation selectTexture(ProjectileEntity2 projectile) {
        return projectile.isActive() ? texturePressed : textureNormal;
    }

    public BoatRenderer(RenderManager2 renderManager) {
        super(renderManager);
    }

    /**
     * Interpolate between two angles.
     */
    private float interpolateYaw(float angle1, float angle2, float coeff) {
        // The difference is wrapped into [-180, 180) so the blend takes the short way round; e.g.
        // angle1 170, angle2 -170 gives -340, wrapped to 20, so coeff 0.5 yields 180 rather than
        // 0.
        float angle = angle2 - angle1;

        while (angle < -180.0f) {
            angle += 360.0f;
        }

        while (angle >= 180.0f) {
            angle -= 360.0f;
        }

        // The result is not rewrapped and can fall outside [-180, 180), as the 180 in the example
        // shows.
        return angle1 + coeff * angle;
    }

    @Override
    public void render(Entity entity, double d1, double d2, double d3, float f, float f1) {
        // Any entity that is not a ProjectileEntity2 fails here with a ClassCastException.
        renderBoat((ProjectileEntity2) entity, d1, d2, d3, f, f1);
    }

    public void renderBoat(ProjectileEntity2 boat, double d1, double d2, double d3, float f, float f1) {
        GlStateManager.pushMatrix();
        GlStateManager.disableCull();

        // f1 is the fraction between the previous and current tick, used for both yaw and pitch.
        float yaw = interpolateYaw(boat.prevRotationYaw, boat.rotationYaw, f1);
        float wiggle = boat.prevRotationPitch + (boat.rotationPitch - boat.prevRotationPitch) * f1;

        GlStateManager.translate((float) d1, (float) d2, (float) d3);
        final float scale = 0.0625F;
        GlStateManager.enableRescaleNormal();
        // Negating X and Y flips the model; culling is off so faces turned away by the flip still
        // draw, and rescaled normals stay unit length under the scale.
        GlStateManager.scale(-1.0F, -1.0F, 1.0F);
        GlStateManager.enableAlpha();
        renderShadowOf(boat);
        model.animate(boat, 0.0F, 0.0F, 0.0F, yaw, wiggle, scale);
        // The matrix is popped before the base render so it sees the caller's transform, not the
        // flipped one.
        GlStateManager.popMatrix();
        super.render(boat, d1, d2, d3, f, f1);
    }

    @Override
    protected ResourceLocation getShadowInfo(Entity entity) {
        return this.selectTexture((ProjectileEntity2) entity);
    }

    /**
     * Decrypts the texture names.
     */
    static {
        try {
            long key = classKey ^ (0xdbb1c85b75a5e0c0L ^ 0xdbb1840f8ff7d090L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The 64-bit key is split big-endian into the eight DES key bytes; for i = 1 the left
            // shift by 8 drops the top byte and >>> 56 leaves the second-highest byte.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // A zero IV is used, so the first ciphertext block is decrypted against all-zero
            // bytes.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            String[] names = new String[2];
            int count = 0;
            String encrypted = "";
            int length = encrypted.length();
            // The first chunk is 40 characters; after each chunk the character at the next
            // position gives the following chunk's length, and the offset++ at the top of the loop
            // steps past that length character.
            int chunkLength = 40;
            int offset = -1;
            while (true) {
                offset++;
                String chunk = encrypted.substring(offset, offset + chunkLength);
                // ISO-8859-1 turns each character below 256 into one byte, giving the raw
                // ciphertext bytes for doFinal.
                names[count++] = decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) >= length) {
                    break;
                }
                // the next chunk's length is stored in the encrypted text
                chunkLength = encrypted.charAt(offset);
            }

            texturePressed = new ResourceLocation(names[1]);

            textureNormal = new ResourceLocation(names[0]);
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the static block unwrapped and so fails class
            // initialisation.
            throw rethrow(thrown);
        }
    }

    /**
     * Decodes a UTF-8-like byte form: a lead byte below 0xC0 becomes that char, 0xC0–0xDF starts a
     * two-byte char and 0xE0 and above a three-byte char; e.g. 0xC3 0xA9 gives (0x03 << 6) | 0x29
     * = 0xE9.
     */
    private static String decodeString(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int i = 0;
        while (i < length) {
            int value = 0xFF & bytes[i];
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char c = (char) ((char) (value & 0x1F) << 6);
                i++;
                chars[count++] = (char) (c | (char) (bytes[i] & 0x3F));
            } else if (i < length - 2) {
                char c = (char) ((char) (value & 0x0F) << 12);
                i++;
                char c1 = (char) (c | (char) (bytes[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char) (c1 | (char) (bytes[i] & 0x3F));
            }
            i++;
        }
        return new String(chars, 0, count);
    }

    /**
     * The cast to the erased type T is unchecked, so a checked Throwable is thrown without
     * wrapping; the RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

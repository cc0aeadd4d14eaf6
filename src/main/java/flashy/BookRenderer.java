/*
 * Draws a rotating-table block entity as an animated model. The static initializer decrypts the
 * texture path once, when the class loads. Each render call pushes a GL matrix, moves to the
 * block, eases the stored rotation across the frame, derives two clamped angles and a lean from
 * interpolated fields, binds the texture and animates the model. Flags.isEnabledFlag() picks the
 * path, and while the static tampered field is set several steps throw NullPointerException.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BookRenderer extends Renderer {
    public static boolean tampered;
    private QuadrupedModel model = new QuadrupedModel();
    /**
     * Must stay above the static block: static initializers run in text order, so the key would
     * still be zero when decryption runs.
     */
    private static final long classKey = ClassKeys.lookup(0x10450d16b673923fL ^ 0x964b0deb572bcbb9L,
            0xa4c9473c64c14a12L ^ 0x6b74452ee9a4b208L, MethodHandles.lookup().lookupClass())
            .derive(0x33097344346f4d06L ^ 0x330946e1601bdefdL);
    private static final ResourceLocation texture;

    static {
        // Decrypts the texture path with a DES key derived from the class key.
        try {
            long key = classKey ^ (0x2b6cdd6080206a26L ^ 0x2b6cdbddab50ae44L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Big-endian split: shifting left by 8*i drops the higher bytes and >>>56 keeps the
            // next one, so keyBytes[1] is bits 55..48 of the key.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // The IV is all zero bytes, so the same input always decrypts to the same path.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            texture = new ResourceLocation(decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
        } catch (Throwable thrown) {
            // sneakyThrow rethrows any failure unchanged; writing it as a throw lets the compiler
            // see that texture is always assigned or the block exits.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reverses a modified UTF-8 encoding into chars. A lead byte below 192 is copied as is,
     * 192..223 merges with one following byte, and 224 and above merges with two, so 0xC3 0xA9
     * gives (3<<6)|41 = 233.
     */
    private static String decodeString(byte[] data) {
        char[] result = new char[data.length];
        int out = 0;

        int i = 0;
        while (i < result.length) {
            int c = 255 & data[i];
            if (c < 192) {
                result[out++] = (char) c;
            } else if (c < 224) {
                char ch = (char) (( (char) ((char) (c & 31) << 6) | (char) (data[++i] & 63)));
                result[out++] = ch;
            } else if (i < result.length - 2) {
                char ch = (char) (( (char) ((char) (c & 15) << 12) | (char) (data[++i] & 63) << 6 | (char) (data[++i] & 63)));
                result[out++] = ch;
            }
            ++i;
        }

        // Each multi-byte sequence yields one char, so out can be less than data.length and only
        // the filled part is kept.
        return new String(result, 0, out);
    }

    @Override
    public void render(TileEntity tileEntity, double posX, double posY, double posZ, float partialTicks, int destroyStage) {
        // Any other entity type fails here with ClassCastException.
        RotatingTableEntity tileBanner = (RotatingTableEntity) tileEntity;

        render(tileBanner, posX, posY, posZ, partialTicks, destroyStage);
    }

    public void render(RotatingTableEntity tileBanner, double posX, double posY, double posZ, float partialTicks, int destroyStage) {
        GlStateManager.pushMatrix();
        boolean flag = Flags.isEnabledFlag();
        GlStateManager.translate((float) posX + 0.5F, (float) posY + 0.75F, (float) posZ + 0.5F);
        float time = tileBanner.ticks + partialTicks;
        // The model bobs by 0.01 around a 0.1 lift, following sin(time*0.1).
        GlStateManager.translate(0.0F, 0.1F + FastMath.fastSin(time * 0.1F) * 0.01F, 0.0F);
        float diff = tileBanner.rotation - tileBanner.prevRotation;
        // Without the flag each wrap-around loop takes one step before its first check.
        if (!flag) {
            diff -= 6.2831855F;
        }
        // Wraps the step into [-PI, PI) so it eases the short way: prevRotation 6.2 and rotation
        // 0.1 give -6.1, which becomes 0.183.
        while (diff >= 3.1415927F) {
            diff -= 6.2831855F;
        }
        if (!flag) {
            if (tampered) {
                throw null;
            }
            diff += 6.2831855F;
        }
        while (true) {
            while (diff < -3.1415927F) {
                if (tampered) {
                    throw null;
                }
                diff += 6.2831855F;
            }
            // Rotation is kept in radians, so it is converted to degrees and negated for the Y
            // axis.
            GlStateManager.rotate(-(tileBanner.prevRotation + diff * partialTicks) * 180.0F / 3.1415927F, 0.0F, 1.0F, 0.0F);
            GlStateManager.rotate(80.0F, 0.0F, 0.0F, 1.0F);
            this.enqueue(texture);
            float headXrot = tileBanner.prevFlip + (tileBanner.flip - tileBanner.prevFlip) * partialTicks + 0.25F;
            float headYaw = tileBanner.prevFlip + (tileBanner.flip - tileBanner.prevFlip) * partialTicks + 0.75F;
            // The fractional part scaled by 1.6 and shifted by 0.3 lies in [-0.3, 1.3); with flip
            // 0.5, headXrot becomes 0.1 and headYaw becomes 0.9.
            headXrot = (headXrot - FastMath.floorDouble((double) headXrot)) * 1.6F - 0.3F;
            headYaw = (headYaw - FastMath.floorDouble((double) headYaw)) * 1.6F - 0.3F;
            if (flag) {
                if (headXrot < 0.0F) {
                    if (tampered) {
                        throw null;
                    }
                    headXrot = 0.0F;
                }
                if (headYaw < 0.0F) {
                    if (tampered) {
                        throw null;
                    }
                    headYaw = 0.0F;
                }
                if (headXrot > 1.0F) {
                    if (tampered) {
                        throw null;
                    }
                    headXrot = 1.0F;
                }
                if (tampered) {
                    throw null;
                }
                if (headYaw > 1.0F) {
                    headYaw = 1.0F;
                }
                float headLean = tileBanner.prevOpenness + (tileBanner.openness - tileBanner.prevOpenness) * partialTicks;
                GlStateManager.enableCull();
                // 0.0625 is 1/16, the scale handed to the model for each model unit.
                this.model.animate(null, time, headXrot, headYaw, headLean, 0.0F, 0.0625F);
                // Pops the matrix pushed at the start before returning, so the caller's GL state
                // is left balanced.
                GlStateManager.popMatrix();
                return;
            }
            // Without the flag the rotation is applied again, never ending.
            diff = headXrot;
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable leave without a throws clause; the method
     * never actually returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

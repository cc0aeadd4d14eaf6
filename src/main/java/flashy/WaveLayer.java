/*
 * Renders a mob with WingedDragonModel, a SpinningItemLayer and one texture shared by every
 * instance, and adds a side-to-side roll on top of the base body rotation each frame. The
 * overrides cast the entity to MobEntity and delegate: getShadowInfo goes to selectSharedTexture,
 * and rotateCorpse goes to applyWobble. The shared texture location is decrypted once in the
 * static initializer with a DES key derived from stringKey, so it is ready before any instance
 * renders.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WaveLayer extends LayeredEntityRenderer {
    /**
     * Defaults to false and is not assigned here; when true, each guarded branch throws a
     * NullPointerException through throw null.
     */
    public static boolean strictChecks;
    private static final ResourceLocation sharedTexture;
    /**
     * Static initializers run in textual order, so this is set before the static block derives its
     * DES key from it; moving that block above this line would make it read zero.
     */
    private static final long stringKey = CachedNode.combine(0xd1d9d92751c20c6cL ^ 0x6eab24782aa1c847L,
            0xf158ca2b79c1ea90L ^ 0x615bacd6f737f0d1L, MethodHandles.lookup().lookupClass())
            .findNext(0x34a8d2645e4ca11cL ^ 0x34a80e25cbb687edL);

    public WaveLayer(RenderManager2 renderManager) {
        // 0.5F sits in the position that WobbleRenderer2 fills with its shadowSize parameter.
        super(renderManager, new WingedDragonModel(), 0.5F);
        addLayer(new SpinningItemLayer(this));
    }

    @Override
    protected ResourceLocation getShadowInfo(Entity player) {
        // Any entity that is not a MobEntity causes a ClassCastException here.
        return selectSharedTexture((MobEntity) player);
    }

    @Override
    protected void rotateCorpse(Entity2 player, float x, float y, float partialTicks) {
        applyWobble((MobEntity) player, x, y, partialTicks);
    }

    /**
     * Runs the base rotation first so the roll is composed on top of it. The wave period L is 13
     * when Flags is enabled and swingAmount is at least 0.01. With the switch on and a smaller
     * amount, no roll is added. With the switch off, L is swingAmount itself, so a zero amount
     * gives a zero divisor and a NaN angle.
     */
    protected void applyWobble(MobEntity livingEntity, float plimbSwingAmt, float plimbSwing, float partialTicks) {
        long methodKey = stringKey ^ (0x2a9cc820e5ec9b5cL ^ 0x2a9ce9cf8a7b3c3bL);
        boolean enabled = Flags.isEnabled();
        super.rotateCorpse(livingEntity, plimbSwingAmt, plimbSwing, partialTicks);
        float swingBreadth = livingEntity.swingAmount;

        if (enabled) {
            // Written as a negated comparison, so a NaN swingAmount also returns early.
            if (!(swingBreadth >= 0.01)) {
                return;
            }
            if (strictChecks) {
                throw null;
            }
            swingBreadth = 13.0F;
            if (strictChecks) {
                throw null;
            }
        }

        float waveLength = swingBreadth;
        // The angle is 6.5 * ((|p % L - L/2| - L/4) / (L/4)) degrees about z, a triangle wave from
        // -6.5 to 6.5 for non-negative phase p. Example: age 20, swingAmount 0.5, partialTicks 0.5
        // and L 13 give p = 25.75. Then p % 13 = 12.75, |12.75 - 6.5| = 6.25, (6.25 - 3.25) / 3.25
        // ≈ 0.923, so the roll is about 6 degrees.
        GlStateManager.rotate(6.5F * ((Math.abs((livingEntity.ageTicks - livingEntity.swingAmount * (1.0F - partialTicks) + 6.0F)
                % waveLength - waveLength * 0.5F) - waveLength * 0.25F) / (waveLength * 0.25F)), 0.0F, 0.0F, 1.0F);
    }

    /**
     * Ignores the entity; a subclass can override this to vary the texture.
     */
    protected ResourceLocation selectSharedTexture(MobEntity entity) {
        return sharedTexture;
    }

    // Decodes the modified UTF-8 produced by the string decryption
    private static String decodeUtf8(byte[] bytes) {
        // Lead bytes below 0xC0 are copied as one char. Bytes 0xC0–0xDF combine five bits with six
        // from the next byte, so C3 A9 gives 0xE9. Higher leads combine four, six and six bits, so
        // E2 82 AC gives 0x20AC.
        int length = bytes.length;
        char[] chars = new char[length];
        int count = 0;
        for (int i = 0; i < length; i++) {
            int b = 0xFF & bytes[i];
            if (b < 0xC0) {
                chars[count++] = (char) b;
                if (strictChecks) {
                    throw null;
                }
            } else if (b < 0xE0) {
                char ch = (char) ((char) (b & 0x1F) << 6);
                i++;
                ch = (char) (ch | (char) (bytes[i] & 0x3F));
                chars[count++] = ch;
                if (strictChecks) {
                    throw null;
                }
            } else if (i < length - 2) {
                char ch = (char) ((char) (b & 0xF) << 12);
                i++;
                ch = (char) (ch | (char) (bytes[i] & 0x3F) << 6);
                i++;
                ch = (char) (ch | (char) (bytes[i] & 0x3F));
                chars[count++] = ch;
            }
            if (strictChecks) {
                throw null;
            }
        }
        // Each char consumes at least one byte, so count never exceeds length and only the filled
        // prefix becomes the string.
        return new String(chars, 0, count);
    }

    /**
     * The cast to the erased type T lets any Throwable, checked or not, leave unwrapped; the
     * RuntimeException return type exists only so callers can write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decrypts the texture name with DES
    static {
        try {
            long key = stringKey ^ (0xb99f0d053e088575L ^ 0xb99f681e612bc441L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits key into eight big-endian bytes: shifting left by i*8 and then right by 56
            // isolates byte i, so i = 1 yields bits 55 to 48.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (strictChecks) {
                    throw null;
                }
            }
            // Uses CBC with an all-zero 8-byte IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int stringIndex = -1;
            if (strictChecks) {
                throw null;
            }
            String decoded = decodeUtf8(cipher.doFinal(""
                    .getBytes("ISO-8859-1"))).intern();
            if (strictChecks) {
                throw null;
            }
            sharedTexture = new ResourceLocation(decoded);
        } catch (Throwable thrown) {
            // A failure here escapes class initialization, which leaves the class unusable
            // afterwards.
            throw rethrow(thrown);
        }
    }
}

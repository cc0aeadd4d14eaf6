/*
 * Renders a creature with one of two textures and a size that depends on its death time. The
 * static initializer decrypts a packed string into two texture paths. getEntityTexture picks
 * between them each frame, and prepareModel scales the model through applyScale.
 * Flags.isActiveFlag() switches both choices, and the static tampered field, when set, makes some
 * steps throw NullPointerException.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CreatureRenderer extends LayeredEntityRenderer {
    public static boolean tampered;
    private static final ResourceLocation altTexture;
    /**
     * Declared above the static block so that the key is already set when the block decrypts with
     * it.
     */
    private static final long classKey = ClassKeys.lookup(0x28e879992214a4b5L ^ 0xdb2fbbc26046074cL,
            0x54234d557d40357L ^ 0x39cb04789954737L, MethodHandles.lookup().lookupClass())
            .derive(0x724c106b7fa18b1aL ^ 0x724c3c00d926721dL);
    private static final ResourceLocation texture;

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
        return new String(result, 0, out);
    }


    static {
        // Decrypts the packed texture paths; each chunk after the first is preceded by its length.
        try {
            long key = classKey ^ (0xa453e54aa0418c65L ^ 0xa453ca4c2824ceceL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] strings = new String[2];
            int count = 0;
            String packed = "";
            int length = "".length();
            int chunk = 48;
            // Starts at -1 so the increment at the top of the loop gives 0 for the first chunk,
            // and on later passes skips the length char.
            int pos = -1;
            while (true) {
                pos++;
                // The first chunk is 48 chars long. After it, pos is 48, the char there gives the
                // next length, and that chunk starts at 49.
                String part = packed.substring(pos, pos + chunk);
                strings[count++] = decodeString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((pos += chunk) >= length) {
                    break;
                }
                chunk = packed.charAt(pos);
            }
            // The first decrypted path is the normal texture and the second is the alternate one.
            texture = new ResourceLocation(strings[0]);
            altTexture = new ResourceLocation(strings[1]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public CreatureRenderer(RenderManager2 manager) {
        super(manager, new PartArrayModel(0f), 1f);
        // The layer gets this renderer, so it draws on top of the entity that this renderer draws.
        this.addLayer(new ShadowRenderer2(this));
    }

    @Override
    protected void prepareModel(Entity2 entity, float partialTicks) {
        applyScale((Entity3) entity, partialTicks);
    }

    public void render(Entity3 entity, double x, double y, double z, float entityYaw, float partialTicks) {
        // Configures render settings for the entity before the base renderer draws it.
        flashy.RenderSettings.configure(entity, true);
        super.render(entity, x, y, z, entityYaw, partialTicks);
    }

    public void render(LivingCreature entity, double x, double y, double z, float entityYaw, float partialTicks) {
        render((Entity3) entity, x, y, z, entityYaw, partialTicks);
    }

    @Override
    protected ResourceLocation getShadowInfo(Entity entity) {
        // Returns the same texture as the entity itself, so both change together as the death time
        // changes.
        return getEntityTexture((Entity3) entity);
    }

    /**
     * Picks the texture from the entity's death time.
     */
    protected ResourceLocation getEntityTexture(Entity3 entity) {
        boolean flag = Flags.isActiveFlag();
        int i = entity.getDeathTime();
        if (flag) {
            // When the flag is set, the alternate texture appears only at death time exactly 80.
            if (i == 80) {
                return altTexture;
            }
        } else {
            if (i <= 0) {
                return altTexture;
            }
            if (tampered) {
                throw null;
            }
            // Blinks every five ticks within the first 80: i=7 gives 7/5=1, which is odd, so it is
            // alternate; i=12 gives 2, so it is the normal texture.
            if (i <= 80 && i / 5 % 2 == 1) {
                return altTexture;
            }
        }
        if (tampered) {
            throw null;
        }
        return texture;
    }

    protected void applyScale(Entity3 entity, float partialTicks) {
        // The base scale is 2, which is applied as is while the death time is zero.
        float f = 2.0F;
        boolean flag = Flags.isActiveFlag();
        int i = entity.getDeathTime();
        if (flag) {
            // When the flag is set, no scale is applied at all.
            return;
        }
        if (i > 0) {
            if (tampered) {
                throw null;
            }
            // Shrinks by a quarter per 110 ticks: i=110 with partialTicks 0 gives f=1.75, and
            // i=220 gives 1.5.
            f -= (i - partialTicks) / 220.0F * 0.5F;
        }
        GlStateManager.scale(f, f, f);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

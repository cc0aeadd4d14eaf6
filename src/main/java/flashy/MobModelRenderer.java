/*
 * Renders an animal entity with one of four textures chosen by its variant number, and shrinks
 * small animals to 0.8 scale. The four texture locations are decrypted once at class load. The
 * static block derives a DES key from cipherKey, walks two packed strings chunk by chunk, decodes
 * each chunk and builds the four ResourceLocation fields. prepareModel routes to renderScaled and
 * getShadowInfo to selectModel, each casting the entity to AnimalEntity first.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MobModelRenderer extends LayeredEntityRenderer {

    // when set, the guarded paths throw instead of continuing
    public static boolean disabled;

    /**
     * Key material; XORed with a constant below to give the DES key, whose bytes are taken most
     * significant first.
     */
    private static final long cipherKey = CachedNode.combine(0x34d220631c403ee5L ^ 0x5d3b43c4830a2fb6L,
            0x52b8562e04abe6e5L ^ 0xd6fe44657fbd7173L, MethodHandles.lookup().lookupClass())
            .findNext(0xcbc65803e98fb11fL ^ 0xcbc676593e7ef78dL);

    static {
        try {
            long key = cipherKey ^ (0x7705dd5f5618a71L ^ 0x770355267fb14fbL);
            Cipher theCipher = Cipher.getInstance("");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
                if (disabled) {
                    throw null;
                }
            }
            theCipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // One slot per chunk, in order across both blobs, so the four reads below expect four
            // chunks in total.
            String[] stringValues = new String[4];
            int count = 0;
            // two packed blobs; the first chunk of each is 32 chars long, every later chunk is preceded by its length
            String data = "";
            int length = data.length();
            int chunkLength = 32;
            int position = -1;
            boolean lastBlob = false;
            while (true) {
                // Starting at -1 puts a blob's first chunk at 0; for later chunks this steps past
                // the single length char read at the end of the previous pass.
                position++;
                String chunk = data.substring(position, position + chunkLength);
                if (disabled) {
                    throw null;
                }
                stringValues[count++] = decode(theCipher.doFinal(chunk.getBytes(""))).intern();
                // If the blob has more, position now sits on the next chunk's length char;
                // otherwise the loop moves to the second blob once and stops after it.
                if ((position += chunkLength) < length) {
                    chunkLength = data.charAt(position);
                    if (disabled) {
                        throw null;
                    }
                    continue;
                }
                if (lastBlob) {
                    break;
                }
                data = "";
                length = data.length();
                chunkLength = 32;
                position = -1;
                lastBlob = true;
            }
            if (disabled) {
                throw null;
            }
            // Slot order differs from variant order: slot 0 is the default, 1 is variant 1, 2 is
            // variant 3 and 3 is variant 2.
            modelCase1 = new ResourceLocation(stringValues[1]);
            defaultModel = new ResourceLocation(stringValues[0]);
            modelCase2 = new ResourceLocation(stringValues[3]);
            modelCase3 = new ResourceLocation(stringValues[2]);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public MobModelRenderer(RenderManager2 manager, BaseModel model, float shadowSize) {
        super(manager, model, shadowSize);
    }

    @Override
    protected void prepareModel(Entity2 object, float delta) {
        renderScaled((AnimalEntity) object, delta);
    }

    /**
     * The parent's preparation runs first, so the 0.8 scale multiplies onto its transform; a
     * non-small animal keeps it unchanged.
     */
    protected void renderScaled(AnimalEntity object, float delta) {
        super.prepareModel(object, delta);
        if (!object.isSmall()) {
            return;
        }
        GlStateManager.scale(0.8f, 0.8f, 0.8f);
        if (disabled) {
            throw null;
        }
    }

    @Override
    protected ResourceLocation getShadowInfo(Entity e) {
        return selectModel((AnimalEntity) e);
    }

    /**
     * Any variant other than 1 to 3, including 0 and negatives, gets the default texture.
     */
    protected ResourceLocation selectModel(AnimalEntity object) {
        switch (object.getVariant()) {
            case 1 ->  {
                return modelCase1;
            }
            case 2 ->  {
                return modelCase2;
            }
            case 3 ->  {
                return modelCase3;
            }
            default ->  {
                return defaultModel;
            }
        }
    }

    // decodes the modified UTF-8 form of the decrypted bytes
    private static String decode(byte[] bytes) {
        int count = 0;
        int length;
        // Three-byte groups combine 4, 6 and 6 bits, so E2 82 AC gives 0x20AC.
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            if ((value = 0xFF & bytes[index]) < 0xC0) {
                chars[count++] = (char) value;
                if (disabled) {
                    throw null;
                }
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                char combined = (char) (high | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
                if (disabled) {
                    throw null;
                }
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                char combined = (char) (middle | (char) (bytes[index] & 0x3F));
                chars[count++] = combined;
            }
            index++;
            if (disabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Assigned once in the static block above, which may use these simple names before the
     * declarations.
     */
    private final static ResourceLocation defaultModel;
    private final static ResourceLocation modelCase1;
    private final static ResourceLocation modelCase2;
    private final static ResourceLocation modelCase3;
}

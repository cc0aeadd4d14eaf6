/*
 * Renders a HorseModel entity, scaling it by its variant and picking its texture either from five
 * fixed locations or from a per-name cache. prepareModel and getShadowInfo cast the entity to
 * Flagged and delegate to applyScale and selectTexture. When the global Flags switch is on and the
 * entity's flag is set, selectTexture hands off to getCachedTexture. The five fixed locations are
 * decrypted in the static initializer, which runs after stringKey is set. textureCache is a static
 * map shared by all instances and filled lazily the first time each name is requested.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WobbleRenderer2 extends LayeredEntityRenderer {
    /**
     * Raw map from texture name to location. Entries are never removed, so each distinct name is
     * registered with the texture manager once for the life of the class.
     */
    private static final Map textureCache = Maps.newHashMap();
    private static final ResourceLocation defaultTexture;
    private static final ResourceLocation firstStateTexture;
    /**
     * Must stay above the static block, because static initializers run in textual order and the
     * block derives its DES key from this value.
     */
    private static final long stringKey = CachedNode.combine(0x2184ace57728423bL ^ 0x761526293794aabaL,
            0x80b73b5d2b491e38L ^ 0x647fcce9fbd36470L, MethodHandles.lookup().lookupClass())
            .findNext(0x481e628c794a38b4L ^ 0x481ebf2bc076d842L);
    private static final ResourceLocation secondStateTexture;
    private static final ResourceLocation fourthStateTexture;
    private static final ResourceLocation thirdStateTexture;
    /**
     * Defaults to false; when true, each guarded branch throws a NullPointerException.
     */
    public static boolean strictChecks;

    public WobbleRenderer2(RenderManager2 renderManager, HorseModel model, float shadowSize) {
        super(renderManager, model, shadowSize);
    }

     protected void applyScale(Flagged entity, float partialTicks) {
        long methodKey = stringKey ^ (0x791e3c5c20a57a40L ^ 0x791e5afd02d96460L);
        float size = 1.0F;
        int flag = entity.getVariant();
        // Variant 1 shrinks the model to 87% and variant 2 to 92%; every other variant keeps full
        // size.
        if (flag == 1) {
            size *= 0.87F;
            if (strictChecks) {
                throw null;
            }
        } else if (flag == 2) {
            size *= 0.92F;
        }
        GlStateManager.scale(size, size, size);
        // Calls the super version under the scale just applied; calling prepareModel instead would
        // re-enter this class's override and recurse.
        super.prepareModel(entity, partialTicks);
    }
    protected ResourceLocation selectTexture(Flagged entity) {
        long methodKey = stringKey ^ (0x755fc34cf62f8bf3L ^ 0x755fa754f71882dfL);
        boolean enabled = Flags.isEnabled();
        // Without the global switch the flag itself (0 or 1) selects the texture
        int state = entity.hasFlag() ? 1 : 0;
        // With the switch on, a set flag routes to the per-name cache; otherwise variants 1 to 4
        // choose the state textures. Example: switch on, flag clear, variant 3 gives
        // thirdStateTexture.
        if (enabled) {
            if (state != 0) {
                return getCachedTexture(entity);
            }
            if (strictChecks) {
                throw null;
            }
            state = entity.getVariant();
            if (strictChecks) {
                throw null;
            }
        }
        switch (state) {
            case 1:
                return firstStateTexture;
            case 2:
                return secondStateTexture;
            case 3:
                return thirdStateTexture;
            case 4:
                return fourthStateTexture;
            // Variant 0, any value outside 1 to 4, and a clear flag with the switch off all land
            // here.
            default:
                return defaultTexture;
        }
    }

    private ResourceLocation getCachedTexture(Flagged entity) {
        long methodKey = stringKey ^ (0x5b14945c2cf7d9b7L ^ 0x5b14f405a48c2433L);
        boolean debug = Flags.isDebug();
        String textureName = entity.getKey();

        if (debug) {
            return (ResourceLocation) (Object) entity;
        }

        // When the entity reports no content, the result is null and callers must handle a missing
        // texture.
        if (!entity.isPresent()) {
            if (strictChecks) {
                throw null;
            }
            return null;
        }

        ResourceLocation texture = (ResourceLocation) textureCache.get(textureName);

        // The first request for a name builds the location, registers an ImageStacker over the
        // entity's source under it, and caches it. Later requests with the same name return the
        // cached object without reading any source, whichever entity asks.
        if (texture == null) {
            if (strictChecks) {
                throw null;
            }
            texture = new ResourceLocation(textureName);
            GameClient2.getInstance().getTextureManager().attach(texture, new ImageStacker(entity.getSource()));
            textureCache.put(textureName, texture);
        }

        return texture;
    }

	@Override
	protected void prepareModel(Entity2 entity, float amount) {
		// Any entity that is not Flagged causes a ClassCastException here.
		applyScale((Flagged) entity,(float) amount);

	}

	@Override
    protected ResourceLocation getShadowInfo(Entity entity) {
		return selectTexture((Flagged) entity);
	}

    // Decodes the modified UTF-8 produced by the string decryption
    private static String decodeUtf8(byte[] bytes) {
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
        return new String(chars, 0, count);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decrypts the texture names stored in two length-prefixed DES blocks
    static {
        try {
            long key = stringKey ^ (0x99fc1d93ca8adb7cL ^ 0x99fc485e26455dd3L);
            Cipher cipher = Cipher.getInstance("");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Uses the same big-endian split as WaveLayer, with a key from a different XOR
            // constant.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (strictChecks) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Five slots, one per texture field; a sixth decrypted segment would overflow the
            // array.
            String[] strings = new String[5];
            int count = 0;
            String data = "";
            int length = data.length();
            int partLength = 40;
            // Starts at -1 because the loop pre-increments; after the first segment, that
            // increment skips the one-char length prefix.
            int offset = -1;
            boolean secondPart = false;
            while (true) {
                offset++;
                // The first segment of each string has a fixed length (40, then 48 for the second
                // string); each later segment is preceded by a char whose numeric value is its
                // length. Example: an 81-char string whose char 40 has value 40 yields chunks
                // [0,40) and [41,81), and offset 81 then ends that string.
                String chunk = data.substring(offset, offset + partLength);
                if (strictChecks) {
                    throw null;
                }
                strings[count++] = decodeUtf8(cipher.doFinal(chunk.getBytes(""))).intern();
                if ((offset += partLength) < length) {
                    partLength = data.charAt(offset);
                    if (strictChecks) {
                        throw null;
                    }
                    continue;
                }
                // The first time a string runs out, the loop switches to the second string and
                // resets length, partLength and offset; the second time, it stops.
                if (secondPart) {
                    break;
                }
                secondPart = true;
                data = "";
                length = data.length();
                partLength = 48;
                offset = -1;
            }
            if (strictChecks) {
                throw null;
            }
            // Segments map to fields in decryption order: the first four become state textures 1
            // to 4 and the fifth becomes the default.
            defaultTexture = new ResourceLocation(strings[4]);
            secondStateTexture = new ResourceLocation(strings[1]);
            firstStateTexture = new ResourceLocation(strings[0]);
            thirdStateTexture = new ResourceLocation(strings[2]);
            fourthStateTexture = new ResourceLocation(strings[3]);
        } catch (Throwable thrown) {
            // A failure here escapes class initialization, which leaves the class unusable
            // afterwards.
            throw rethrow(thrown);
        }
    }
}

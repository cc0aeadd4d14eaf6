/*
 * Draws a variant-sized flat panel entity as a grid of 16-unit box cells, each lit from the world
 * block under its centre. The single texture location is decrypted once at class load, using a DES
 * key derived from seed, and decoded with decode. render and renderTileEntity set up the
 * transform, then renderTextureQuads emits six quads per cell. Before each cell,
 * computeBlockCoords picks a block from the entity's facing and loads that block's light into the
 * lightmap.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChestBlockRenderer extends ShadowRenderer {

    /**
     * Assigned only in the static block below; if that block fails, class initialisation fails
     * with it.
     */
    private static final ResourceLocation model;

    /**
     * Key material; the static block XORs it with another constant to get the 64-bit DES key.
     */
    private static final long seed = CachedNode.combine(0xc3cbcc698850b2fbL ^ 0x807f4e75746b162bL,
            0x1e8fc93d9f6153f8L ^ 0x17851a7da5889962L, MethodHandles.lookup().lookupClass())
            .findNext(0xd87ca34554c375cbL ^ 0xd87c0e3588344913L);

    // when set, the guarded paths throw instead of continuing
    public static boolean disabled;

    static {
        try {
            long key = seed ^ (0xbe53835afccf6c4dL ^ 0xbe539fe792a5b19eL);
            Cipher theCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Splits the long most significant byte first: index k takes (key << 8k) >>> 56, which
            // moves byte k from the top into the low 8 bits, so 0x0102030405060708 gives bytes 1
            // to 8 in order.
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
                if (disabled) {
                    throw null;
                }
            }
            // A fixed zero IV means the same ciphertext always decrypts to the same text.
            theCipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            if (disabled) {
                throw null;
            }
            String value = decode(theCipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (disabled) {
                throw null;
            }
            model = new ResourceLocation(value);
        } catch (Throwable error) {
            // rethrow lets any Throwable leave the static block unwrapped; the JVM then reports a
            // non-Error as ExceptionInInitializerError.
            throw rethrow(error);
        }
    }

    public ChestBlockRenderer(RenderManager2 manager) {
        super(manager);
    }

    /**
     * Casts to VariantHandler, so any other Entity type raises ClassCastException here.
     */
    @Override
    protected ResourceLocation getShadowInfo(Entity entity) {
        return selectModel((VariantHandler) entity);
    }

    /**
     * Ignores its argument: every entity gets the one location decoded at class load.
     */
    protected ResourceLocation selectModel(VariantHandler object) {
        return model;
    }

    /**
     * f1 and f2 give a cell centre in sixteenths of a block; f2 always shifts y, and f1 shifts x
     * or z by facing (EAST +x, NORTH -z, WEST -x, SOUTH +z), so posX 10.3 facing WEST with f1 8
     * gives floor(10.3 - 0.5) = 9.
     */
    private void computeBlockCoords(VariantHandler vh, float f1, float f2) {
        int x = FastMath.floorDouble(vh.posX);
        boolean flag = Flags.isSet();
        int y = FastMath.floorDouble(vh.posY + f2 / 16.0f);
        int z = FastMath.floorDouble(vh.posZ);
        Direction2 dir = vh.facing;
        Direction2 expected = Direction2.EAST;
        // with the flag set only the last comparison runs, and it compares against EAST
        if (!flag) {
            if (dir == expected) {
                if (disabled) {
                    throw null;
                }
                x = FastMath.floorDouble(vh.posX + f1 / 16.0f);
            }
            expected = Direction2.NORTH;
            if (dir == expected) {
                if (disabled) {
                    throw null;
                }
                z = FastMath.floorDouble(vh.posZ - f1 / 16.0f);
            }
            expected = Direction2.WEST;
            if (dir == expected) {
                if (disabled) {
                    throw null;
                }
                x = FastMath.floorDouble(vh.posX - f1 / 16.0f);
            }
            expected = Direction2.SOUTH;
        }
        if (dir == expected) {
            z = FastMath.floorDouble(vh.posZ + f1 / 16.0f);
        }
        // Combined light packs two values into one int, split below into offset % 65536 and offset
        // / 65536; 15728880 gives 240 and 240.
        int offset = this.renderManager.world.getCombinedLight(new Vector32(x, y, z), 0);
        Options.setLightmapCoords(Options.lightmapTexture, offset % 65536, offset / 65536);
        // Resets the tint to white so the quads take their texture colours unchanged.
        GlStateManager.color(1.0f, 1.0f, 1.0f);
    }

    @Override
    public void render(Entity entity, double x, double y, double z, float f, float f1) {
        renderTileEntity((VariantHandler) entity, x, y, z, f, f1);
    }

    public void renderTileEntity(VariantHandler te, double x, double y, double z, float f, float f1) {
        // Push and pop bracket every transform below, so the caller's matrix is back in place
        // before super.render runs.
        GlStateManager.pushMatrix();
        GlStateManager.translate(x, y, z);
        // Turns the panel about the vertical axis by 180 - f degrees, so f = 0 gives a half turn.
        GlStateManager.rotate(180.0f - f, 0.0f, 1.0f, 0.0f);
        GlStateManager.enableRescaleNormal();
        renderShadowOf(te);
        VariantHandler.Variant variant = te.variant;
        // One model unit becomes 1/16 of a block, so a 16-unit cell spans one block.
        GlStateManager.scale(0.0625f, 0.0625f, 0.0625f);
        renderTextureQuads(te, variant.width, variant.height, variant.offsetU, variant.offsetV);
        GlStateManager.disableRescaleNormal();
        GlStateManager.popMatrix();
        super.render(te, x, y, z, f, f1);
    }

    /**
     * Lays w2 by h2 units out as w2/16 columns by h2/16 rows of 16-unit cells centred on the
     * origin; integer division drops any remainder, so w2 = 40 gives two columns covering -20 to
     * 12. Each cell is a box from z -0.5 to 0.5 whose front maps its slice of the variant texture,
     * while the other faces use fixed coordinates.
     */
    private void renderTextureQuads(VariantHandler te, int w2, int h2, int offU, int offV) {
        float tx1 = -w2 / 2.0f;
        float ty1 = -h2 / 2.0f;
        float tz1 = 0.5f;
        boolean flag = Flags.isSet();
        float backU1 = 0.75f;
        float backU2 = 0.8125f;
        float backV1 = 0.0f;
        float backV2 = 0.0625f;
        float edgeU1 = 0.75f;
        float edgeU2 = 0.8125f;
        float edgeV1 = 0.001953125f;
        float edgeV2 = 0.001953125f;
        float sideU1 = 0.7519531f;
        float sideU2 = 0.7519531f;
        float sideV1 = 0.0f;
        float sideV2 = 0.0625f;
        int i = 0;
        // with the flag set the first column and the first row of each column skip the bounds check
        boolean skipColumnCheck = flag;
        while (skipColumnCheck || i < w2 / 16) {
            skipColumnCheck = false;
            int j = 0;
            boolean skipRowCheck = flag;
            while (skipRowCheck || j < h2 / 16) {
                skipRowCheck = false;
                float xEnd = tx1 + (i + 1) * 16;
                float xStart = tx1 + i * 16;
                float yEnd = ty1 + (j + 1) * 16;
                float yStart = ty1 + j * 16;
                // Cell centre in model units: w2 32 and h2 16 give cell i = 0 a centre of (-8, 0).
                computeBlockCoords(te, (xEnd + xStart) / 2.0f, (yEnd + yStart) / 2.0f);
                // u is taken from a 256-wide sheet and falls as x rises: offU 0 and w2 32 give
                // column 0 u from 32/256 to 16/256.
                float uStart = (offU + w2 - i * 16) / 256.0f;
                float uEnd = (offU + w2 - (i + 1) * 16) / 256.0f;
                float vStart = (offV + h2 - j * 16) / 256.0f;
                float vEnd = (offV + h2 - (j + 1) * 16) / 256.0f;
                RenderManager t = RenderManager.getInstance();
                VertexBuilder worldrenderer = t.getState();
                // Mode 7 is GL_QUADS, so each four vertices form one face: front (-z), back (+z),
                // top (+y), bottom (-y) and two x-facing sides.
                worldrenderer.initialize(7, VertexFormats.standardFormat);
                worldrenderer.putPosition(xEnd, yStart, -tz1).putTexCoords(uEnd, vStart).putPositionFloats(0.0f, 0.0f, -1.0f).nextVertex();
                worldrenderer.putPosition(xStart, yStart, -tz1).putTexCoords(uStart, vStart).putPositionFloats(0.0f, 0.0f, -1.0f).nextVertex();
                worldrenderer.putPosition(xStart, yEnd, -tz1).putTexCoords(uStart, vEnd).putPositionFloats(0.0f, 0.0f, -1.0f).nextVertex();
                worldrenderer.putPosition(xEnd, yEnd, -tz1).putTexCoords(uEnd, vEnd).putPositionFloats(0.0f, 0.0f, -1.0f).nextVertex();
                worldrenderer.putPosition(xEnd, yEnd, tz1).putTexCoords(backU1, backV1).putPositionFloats(0.0f, 0.0f, 1.0f).nextVertex();
                worldrenderer.putPosition(xStart, yEnd, tz1).putTexCoords(backU2, backV1).putPositionFloats(0.0f, 0.0f, 1.0f).nextVertex();
                worldrenderer.putPosition(xStart, yStart, tz1).putTexCoords(backU2, backV2).putPositionFloats(0.0f, 0.0f, 1.0f).nextVertex();
                worldrenderer.putPosition(xEnd, yStart, tz1).putTexCoords(backU1, backV2).putPositionFloats(0.0f, 0.0f, 1.0f).nextVertex();
                worldrenderer.putPosition(xEnd, yEnd, -tz1).putTexCoords(edgeU1, edgeV1).putPositionFloats(0.0f, 1.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xStart, yEnd, -tz1).putTexCoords(edgeU2, edgeV1).putPositionFloats(0.0f, 1.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xStart, yEnd, tz1).putTexCoords(edgeU2, edgeV2).putPositionFloats(0.0f, 1.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xEnd, yEnd, tz1).putTexCoords(edgeU1, edgeV2).putPositionFloats(0.0f, 1.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xEnd, yStart, tz1).putTexCoords(edgeU1, edgeV1).putPositionFloats(0.0f, -1.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xStart, yStart, tz1).putTexCoords(edgeU2, edgeV1).putPositionFloats(0.0f, -1.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xStart, yStart, -tz1).putTexCoords(edgeU2, edgeV2).putPositionFloats(0.0f, -1.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xEnd, yStart, -tz1).putTexCoords(edgeU1, edgeV2).putPositionFloats(0.0f, -1.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xEnd, yEnd, tz1).putTexCoords(sideU2, sideV1).putPositionFloats(-1.0f, 0.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xEnd, yStart, tz1).putTexCoords(sideU2, sideV2).putPositionFloats(-1.0f, 0.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xEnd, yStart, -tz1).putTexCoords(sideU1, sideV2).putPositionFloats(-1.0f, 0.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xEnd, yEnd, -tz1).putTexCoords(sideU1, sideV1).putPositionFloats(-1.0f, 0.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xStart, yEnd, -tz1).putTexCoords(sideU2, sideV1).putPositionFloats(1.0f, 0.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xStart, yStart, -tz1).putTexCoords(sideU2, sideV2).putPositionFloats(1.0f, 0.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xStart, yStart, tz1).putTexCoords(sideU1, sideV2).putPositionFloats(1.0f, 0.0f, 0.0f).nextVertex();
                worldrenderer.putPosition(xStart, yEnd, tz1).putTexCoords(sideU1, sideV1).putPositionFloats(1.0f, 0.0f, 0.0f).nextVertex();
                // Drawing each cell at once means the lightmap set for this cell touches only its
                // own quads.
                t.renderFrame();
                j++;
            }
            i++;
        }
    }

    // decodes the modified UTF-8 form of the decrypted bytes
    private static String decode(byte[] bytes) {
        int count = 0;
        int length;
        // Output never has more chars than input bytes, so sizing by byte count suffices; count
        // marks the used prefix.
        char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // A byte below 0xC0 becomes one char; a lead byte 0xC0-0xDF joins its low 5 bits with
            // the next byte's low 6, so C3 A9 gives 0xE9; a lead of 0xE0 or more needs two
            // following bytes and is dropped when fewer remain.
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

    /**
     * T is inferred as an unchecked type at the call site, so no throws clause is needed and the
     * erased cast passes the original Throwable through; the return type only allows writing throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

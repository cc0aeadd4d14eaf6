/*
 * Renders a Furnace tile entity as a column of textured segments stacked upward, each as tall as
 * its getTicks value, only while its fade amount is above zero. Each segment is drawn in two
 * passes: an inner four-sided prism that turns with world time and is drawn opaque with depth
 * writes on, then a fixed outer square shell at one-eighth alpha with normal blending and depth
 * writes off. Texture v coordinates scroll with world time and stretch with segment height times
 * fade. The single texture name is DES-decrypted once at class load with a key from ClassKeys.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class RibbonRenderer extends Renderer {
    /**
     * Assigned once in the static block; every segment of every furnace uses it.
     */
    private static final ResourceLocation texture;

    /**
     * Key for decrypting the texture name.
     */
    private static final long classKey = ClassKeys.forClass(0xdc9cda69c8f44cc1L ^ 0xa4a8ad88d1ba4324L,
            0x3a7e7bbd77c793c9L ^ 0x690d6ccc249bca52L, MethodHandles.lookup().lookupClass())
            .derive(0x937262c7825872cbL ^ 0x9372267113294947L);

    static {
        try {
            long key = classKey ^ (0xdf27e7d6c223e27L ^ 0xdf25f82ebb2c66aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Big-endian split of the 64-bit key into eight DES key bytes, with a zero IV below.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            // The whole ciphertext is decrypted in one doFinal, without the chunked loop.
            texture = new ResourceLocation(decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Render the ribbon.
     */
    @Override
    public void render(TileEntity te, double x, double y, double z, float partialTicks, int destroyStage) {
        // A tile entity that is not a Furnace fails here with a ClassCastException.
        renderTrail((Furnace) te, x, y, z, partialTicks, destroyStage);
    }

    public void renderTrail(Furnace booster, double x, double y, double z, float partialTicks, int destroyStage) {
        float fade = booster.getFadeAmount();

        // The alpha test threshold is set even when nothing is drawn below.
        GlStateManager.alphaFunc(GL11.GL_GREATER, 0.1f);

        // A fade of zero or less skips all drawing, including the fog toggling.
        if (fade > 0.0f) {
            RenderManager renderManager = RenderManager.getInstance();
            VertexBuilder buffer = renderManager.getState();
            GlStateManager.disableFog();

            List list = booster.getSegments();

            // Bottom height of the current segment; it starts at the entity origin.
            int paddingTicks = 0;

            for (int i = 0; i < list.size(); ++i) {
                Segment segment = (Segment) list.get(i);

                // Top height of the current segment; e.g. segments of 3 and 5 ticks span heights
                // 0–3 and 3–8.
                int segmentTicks = paddingTicks + segment.getTicks();

                enqueue(texture);

                // 10497 is the value of GL_REPEAT, so the texture tiles as v runs past the 0–1
                // range on both axes.
                GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, 10497.0F);

                GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, 10497.0F);

                GlStateManager.disableLighting();
                GlStateManager.disableCull();
                GlStateManager.disableBlend();

                GlStateManager.depthMask(true);

                GlStateManager.blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE, 1, 0);

                // World time in ticks plus the partial tick, so the scroll and rotation move
                // smoothly between ticks.
                double elapsed = (double) booster.getWorld().getTotalTime() + partialTicks;

                // Offsets v1 in both passes, so the texture appears to scroll along the column
                // over time.
                double rotation = FastMath.fraction(-elapsed * 0.2 - FastMath.floorDouble(-elapsed * 0.1));

                // The first three entries of getBounds are used as red, green and blue.
                float red = segment.getBounds()[0];
                float green = segment.getBounds()[1];
                float blue = segment.getBounds()[2];

                // The prism turns by 0.0375 radians per tick in the negative direction; after 20
                // ticks theta is -0.75.
                double theta = elapsed * 0.025 * -1.5;
                double diameter = 0.2;

                // Four corners 0.2 from the block centre (0.5, 0.5), at 135°, 45°, 225° and 315°
                // plus theta, forming a square turned by theta.
                double x1 = 0.5 + Math.cos(theta + 3.0 * Math.PI / 4.0) * diameter;
                double z1 = 0.5 + Math.sin(theta + 3.0 * Math.PI / 4.0) * diameter;

                double x2 = 0.5 + Math.cos(theta + 1.0 * Math.PI / 4.0) * diameter;
                double z2 = 0.5 + Math.sin(theta + 1.0 * Math.PI / 4.0) * diameter;

                double x3 = 0.5 + Math.cos(theta + 5.0 * Math.PI / 4.0) * diameter;
                double z3 = 0.5 + Math.sin(theta + 5.0 * Math.PI / 4.0) * diameter;

                double x4 = 0.5 + Math.cos(theta + 7.0 * Math.PI / 4.0) * diameter;
                double z4 = 0.5 + Math.sin(theta + 7.0 * Math.PI / 4.0) * diameter;

                double u1 = 0.0;
                double u2 = 1.0;
                double v1 = -1.0d + rotation;
                // Texture length scales with segment height and fade; e.g. 4 ticks at fade 1 spans
                // 10 units of v, tiling the texture ten times.
                double v2 = v1 + (segment.getTicks() * fade) * 2.5;

                // Each vertex must give position, texture coordinates and colour in that order
                // before nextVertex, matching POSITION_TEX_COLOR.
                buffer.initialize(GL11.GL_QUADS, VertexFormats.POSITION_TEX_COLOR);

                // Four side quads join adjacent corners (1–2, 4–3, 2–4, 3–1); each lists top then
                // bottom of one corner, then bottom then top of the next.
                buffer.putPosition(x + x1, y + segmentTicks, z + z1).putScaledTexCoords(u2, v2).putColorRgba(red, green, blue, 1.0f).nextVertex();
                buffer.putPosition(x + x1, y + paddingTicks, z + z1).putScaledTexCoords(u2, v1).putColorRgba(red, green, blue, 1.0f).nextVertex();
                buffer.putPosition(x + x2, y + paddingTicks, z + z2).putScaledTexCoords(u1, v1).putColorRgba(red, green, blue, 1.0f).nextVertex();
                buffer.putPosition(x + x2, y + segmentTicks, z + z2).putScaledTexCoords(u1, v2).putColorRgba(red, green, blue, 1.0f).nextVertex();

                buffer.putPosition(x + x4, y + segmentTicks, z + z4).putScaledTexCoords(u2, v2).putColorRgba(red, green, blue, 1.0f).nextVertex();
                buffer.putPosition(x + x4, y + paddingTicks, z + z4).putScaledTexCoords(u2, v1).putColorRgba(red, green, blue, 1.0f).nextVertex();
                buffer.putPosition(x + x3, y + paddingTicks, z + z3).putScaledTexCoords(u1, v1).putColorRgba(red, green, blue, 1.0f).nextVertex();
                buffer.putPosition(x + x3, y + segmentTicks, z + z3).putScaledTexCoords(u1, v2).putColorRgba(red, green, blue, 1.0f).nextVertex();

                buffer.putPosition(x + x2, y + segmentTicks, z + z2).putScaledTexCoords(u2, v2).putColorRgba(red, green, blue, 1.0f).nextVertex();
                buffer.putPosition(x + x2, y + paddingTicks, z + z2).putScaledTexCoords(u2, v1).putColorRgba(red, green, blue, 1.0f).nextVertex();
                buffer.putPosition(x + x4, y + paddingTicks, z + z4).putScaledTexCoords(u1, v1).putColorRgba(red, green, blue, 1.0f).nextVertex();
                buffer.putPosition(x + x4, y + segmentTicks, z + z4).putScaledTexCoords(u1, v2).putColorRgba(red, green, blue, 1.0f).nextVertex();

                buffer.putPosition(x + x3, y + segmentTicks, z + z3).putScaledTexCoords(u2, v2).putColorRgba(red, green, blue, 1.0f).nextVertex();
                buffer.putPosition(x + x3, y + paddingTicks, z + z3).putScaledTexCoords(u2, v1).putColorRgba(red, green, blue, 1.0f).nextVertex();
                buffer.putPosition(x + x1, y + paddingTicks, z + z1).putScaledTexCoords(u1, v1).putColorRgba(red, green, blue, 1.0f).nextVertex();
                buffer.putPosition(x + x1, y + segmentTicks, z + z1).putScaledTexCoords(u1, v2).putColorRgba(red, green, blue, 1.0f).nextVertex();

                // Ends the inner pass; the blend and depth changes that follow apply only to the
                // outer pass.
                renderManager.renderFrame();

                GlStateManager.enableBlend();

                GlStateManager.blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, 1, 0);

                // Depth writes are off for the translucent shell so it does not hide geometry
                // drawn after it.
                GlStateManager.depthMask(false);

                v1 = -1.0d + rotation;
                // Without the 2.5 factor the outer texture tiles less often; 4 ticks at fade 1
                // spans 4 units of v.
                v2 = v1 + (segment.getTicks() * fade);

                buffer.initialize(GL11.GL_QUADS, VertexFormats.POSITION_TEX_COLOR);

                // The outer shell is a fixed square from 0.2 to 0.8 in x and z, with faces at z
                // 0.2, z 0.8, x 0.8 and x 0.2, at alpha 1/8.
                buffer.putPosition(x + 0.2, y + segmentTicks, z + 0.2).putScaledTexCoords(u2, v2).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();
                buffer.putPosition(x + 0.2, y + paddingTicks, z + 0.2).putScaledTexCoords(u2, v1).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();
                buffer.putPosition(x + 0.8, y + paddingTicks, z + 0.2).putScaledTexCoords(u1, v1).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();
                buffer.putPosition(x + 0.8, y + segmentTicks, z + 0.2).putScaledTexCoords(u1, v2).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();

                buffer.putPosition(x + 0.8, y + segmentTicks, z + 0.8).putScaledTexCoords(u2, v2).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();
                buffer.putPosition(x + 0.8, y + paddingTicks, z + 0.8).putScaledTexCoords(u2, v1).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();
                buffer.putPosition(x + 0.2, y + paddingTicks, z + 0.8).putScaledTexCoords(u1, v1).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();
                buffer.putPosition(x + 0.2, y + segmentTicks, z + 0.8).putScaledTexCoords(u1, v2).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();

                buffer.putPosition(x + 0.8, y + segmentTicks, z + 0.2).putScaledTexCoords(u2, v2).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();
                buffer.putPosition(x + 0.8, y + paddingTicks, z + 0.2).putScaledTexCoords(u2, v1).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();
                buffer.putPosition(x + 0.8, y + paddingTicks, z + 0.8).putScaledTexCoords(u1, v1).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();
                buffer.putPosition(x + 0.8, y + segmentTicks, z + 0.8).putScaledTexCoords(u1, v2).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();

                buffer.putPosition(x + 0.2, y + segmentTicks, z + 0.8).putScaledTexCoords(u2, v2).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();
                buffer.putPosition(x + 0.2, y + paddingTicks, z + 0.8).putScaledTexCoords(u2, v1).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();
                buffer.putPosition(x + 0.2, y + paddingTicks, z + 0.2).putScaledTexCoords(u1, v1).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();
                buffer.putPosition(x + 0.2, y + segmentTicks, z + 0.2).putScaledTexCoords(u1, v2).putColorRgba(red, green, blue, 1.0f / 8.0f).nextVertex();

                renderManager.renderFrame();

                // Lighting, texture and depth writes are restored after each segment; the next
                // iteration turns lighting off again.
                GlStateManager.enableLighting();
                GlStateManager.enableTexture2D();

                GlStateManager.depthMask(true);

                // The next segment starts where this one ends.
                paddingTicks = segmentTicks;
            }

            // Fog is turned back on only in this branch, matching where it was turned off.
            GlStateManager.enableFog();
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Same decoding as in BoatRenderer: bytes below 0xC0 map directly, higher lead bytes start
     * two- or three-byte characters.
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
     * Throws any Throwable unwrapped through the unchecked cast to T; the return type lets the
     * caller use throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Draws debug and interface shapes with legacy fixed-function OpenGL: filled and outlined 3D
 * boxes, 2D checkmarks, arrow heads, rounded rectangles and textures, plus helpers for ARGB
 * colors, frustum tests, easing, rainbow hues and scissor rectangles. Most 3D box helpers wrap the
 * raw vertex routines drawFilledBox or drawOutlinedBox between setupGlState and restoreGlState,
 * which must be called as a pair. The 2D helpers instead toggle GL state themselves and leave it
 * in fixed end values. The frustum tester is one static object shared by every call, and its
 * origin is moved to the player each time it is used.
 */
package flashy;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;

/**
 * High-level OpenGL render helpers: rendered shapes, textures, smoothing.
 */
public class GlRenderHelper {

    /**
     * Fetched once when the class is initialised; only getScaledResolution reads it.
     */
    private static final GameClient2 mc = GameClient2.getGame();

    /**
     * Shared tester whose origin isBoxInFrustum resets to the player's position before every
     * query.
     */
    private static final SegmentTester frustum = new SegmentTester();
    private static final IntBuffer intScratch = BufferFactory.createIntBuffer(16);
    private static final FloatBuffer floatScratch = BufferFactory.createFloatBuffer(16);
    private static final FloatBuffer floatScratch2 = BufferFactory.createFloatBuffer(16);

    /**
     * Reference frame length in milliseconds for moveTowards; a 16 ms delta moves exactly
     * speedPerFrame.
     */
    private static final double FRAME_TICKS = 16.0;

    /**
     * Sets up translucent, untextured drawing that ignores and does not write depth, so boxes show
     * through walls and do not hide later geometry.
     */
    public static void setupGlState() {
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_LINE_SMOOTH);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
    }

    /**
     * Sets fixed end values rather than the ones in force before setupGlState, so blending is
     * always off and depth writing always on afterwards.
     */
    public static void restoreGlState() {
        GL11.glDisable(GL11.GL_LINE_SMOOTH);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glDisable(GL11.GL_BLEND);
    }

    /**
     * Masking each shifted byte with 255 keeps a negative int, meaning alpha of 128 or more, from
     * sign-extending; for 0x80FF0000 this returns red 1, green 0, blue 0 and alpha about 0.502.
     * Note the result order is RGBA, not the input's ARGB.
     */
    public static float[] toRgbaFloats(int argb) {
        float alpha = (argb >> 24 & 255) / 255.0F;
        float red = (argb >> 16 & 255) / 255.0F;
        float green = (argb >> 8 & 255) / 255.0F;
        float blue = (argb & 255) / 255.0F;
        return new float[]{red, green, blue, alpha};
    }

    public static void setGlColor(int argb) {
        GL11.glColor4f(
                (argb >> 16 & 255) / 255.0F,
                (argb >> 8 & 255) / 255.0F,
                (argb & 255) / 255.0F,
                (argb >> 24 & 255) / 255.0F
        );
    }

    /**
     * The bounding box is tested first, so the frustum origin moves even for entities whose
     * ignoreFrustumCheck flag would accept them anyway.
     */
    public static boolean isEntityInView(Entity entity) {
        return isBoxInFrustum(entity.getBoundingBox()) || entity.ignoreFrustumCheck;
    }

    public static boolean isBoxInFrustum(BoundingBox3 boundingBox) {
        Entity player = GameClient2.getGame().getPlayer();
        frustum.setOrigin(player.posX, player.posY, player.posZ);
        return frustum.intersects(boundingBox);
    }

    /**
     * Submits six GL_QUADS passes (mode 7) of eight vertices, two quads each, with no color calls,
     * so the current GL color applies. Passes one and two cover the minZ and maxZ faces, three and
     * four the top and bottom, and five and six the minX and maxX faces. Each face is sent once in
     * each vertex order, so it is emitted with both windings.
     */
    public static void drawFilledBox(BoundingBox3 box) {
        RenderManager tessellator = RenderManager.getInstance();
        VertexBuilder buffer = tessellator.getState();

        buffer.startDrawing(7, VertexFormats.POSITION_COLOR);
        buffer.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        tessellator.renderFrame();

        // The same eight vertices as the first pass in reverse order, flipping their winding.
        buffer.startDrawing(7, VertexFormats.POSITION_COLOR);
        buffer.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        tessellator.renderFrame();

        buffer.startDrawing(7, VertexFormats.POSITION_COLOR);
        buffer.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        tessellator.renderFrame();

        buffer.startDrawing(7, VertexFormats.POSITION_COLOR);
        buffer.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        tessellator.renderFrame();

        buffer.startDrawing(7, VertexFormats.POSITION_COLOR);
        buffer.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        tessellator.renderFrame();

        buffer.startDrawing(7, VertexFormats.POSITION_COLOR);
        buffer.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        tessellator.renderFrame();
    }

    /**
     * Draws the 12 box edges with the current GL color: two closed GL_LINE_STRIP loops (mode 3)
     * for the bottom and top rectangles, then one GL_LINES pass (mode 1) for the four verticals.
     */
    public static void drawOutlinedBox(BoundingBox3 box) {
        RenderManager tessellator = RenderManager.getInstance();
        VertexBuilder buffer = tessellator.getState();

        buffer.startDrawing(3, VertexFormats.POSITION);
        buffer.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        // Repeating the first corner closes the loop, since a line strip does not join its ends.
        buffer.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        tessellator.renderFrame();

        buffer.startDrawing(3, VertexFormats.POSITION);
        buffer.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        tessellator.renderFrame();

        buffer.startDrawing(1, VertexFormats.POSITION);
        buffer.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        buffer.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        buffer.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        tessellator.renderFrame();
    }

    public static void drawFilledBoxColored(BoundingBox3 box, int color) {
        setupGlState();
        setGlColorArgb(color);
        drawFilledBox(box);
        restoreGlState();
    }

    /**
     * Builds a box centred on x and z that extends width to each side and rises height above y.
     * For example x 10 and width 0.5 span 9.5 to 10.5. The GL color is left set to the given RGBA
     * afterwards.
     */
    public static void drawFilledBoxAt(double x, double y, double z, double width, double height, float red, float green, float blue, float alpha) {
        GL11.glPushMatrix();
        GL11.glEnable(GL11.GL_BLEND);
        // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, matching setupGlState.
        GL11.glBlendFunc(770, 771);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_LINE_SMOOTH);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        GL11.glColor4f(red, green, blue, alpha);

        BoundingBox3 box = new BoundingBox3(
                x - width, y, z - width,
                x + width, y + height, z + width
        );
        drawFilledBox(box);

        GL11.glDisable(GL11.GL_LINE_SMOOTH);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glPopMatrix();
    }

    public static void drawOutlinedBoxWidth(BoundingBox3 box, float lineWidth, int color) {
        setupGlState();
        GL11.glLineWidth(lineWidth);
        setGlColorArgb(color);
        drawOutlinedBox(box);
        restoreGlState();
    }

    /**
     * Scales by 1.3 and divides the start point by 1.3, so the mark starts at the given screen
     * position while its strokes grow. The 3, 4 and 6 unit offsets become 3.9, 5.2 and 7.8 on
     * screen. It is drawn as two GL_LINES segments: down-right to the tip, then up-right.
     */
    public static void drawCheckmark(float x, float y, int color) {
        GL11.glPushMatrix();
        GL11.glScaled(1.3, 1.3, 1.3);
        x = x / 1.3F;
        y = y / 1.3F;
        GL11.glEnable(GL11.GL_LINE_SMOOTH);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        setGlColor(color);
        GL11.glLineWidth(2.0F);
        GL11.glBegin(1);
        GL11.glVertex2d(x, y);
        GL11.glVertex2d(x + 3.0F, y + 4.0F);
        GL11.glEnd();
        GL11.glBegin(1);
        GL11.glVertex2d(x + 3.0F, y + 4.0F);
        GL11.glVertex2d(x + 6.0F, y);
        GL11.glEnd();
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_LINE_SMOOTH);
        GL11.glPopMatrix();
    }

    /**
     * Draws a three-point line strip measured back from the panel's right edge. With x 0 and
     * panelWidth 100 the points are (93.5, y+3), (88.5, y+10) and (86.5, y+8). The color is reset
     * to opaque white afterwards so later textured drawing is not tinted.
     */
    public static void drawArrowHead(float x, float y, int panelWidth, int color) {
        final float a = (color >> 24 & 0xFF) / 255.0F;
        final float r1 = (color >> 16 & 0xFF) / 255.0F;
        final float r2 = (color >> 8 & 0xFF) / 255.0F;
        final float r3 = (color & 0xFF) / 255.0F;

        GL11.glPushMatrix();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_LINE_SMOOTH);
        GL11.glBlendFunc(770, 771);
        GL11.glLineWidth(2.2F);
        GL11.glBegin(GL11.GL_LINE_STRIP);
        {
            GL11.glColor4f(r1, r2, r3, a);
            GL11.glVertex2d(x + panelWidth - 6.5, y + 3.0F);
            GL11.glVertex2d(x + panelWidth - 11.5, y + 10.0F);
            GL11.glVertex2d(x + panelWidth - 13.5, y + 8.0F);
        }
        GL11.glEnd();

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glPopMatrix();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Fills a four-point shape, then outlines the same points in 80 percent black. With width 10,
     * height 2 and offsetX 2 the points are (x,y), (x-5,y+10), (x,y+5) and (x+5,y+10). height and
     * offsetX are divisors, so zero in either gives infinite coordinates.
     */
    public static void drawTriangleShadow(float x, float y, float width, float height, float offsetX, int color) {
        // Remembered so blending is only switched off at the end if it was off on entry.
        boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glEnable(GL11.GL_LINE_SMOOTH);
        GL11.glPushMatrix();
        setGlColor(color);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2d(x, y);
        GL11.glVertex2d(x - width / height, y + width);
        GL11.glVertex2d(x, y + width / offsetX);
        GL11.glVertex2d(x + width / height, y + width);
        GL11.glVertex2d(x, y);
        GL11.glEnd();
        GL11.glColor4f(0.0F, 0.0F, 0.0F, 0.8F);
        GL11.glBegin(GL11.GL_LINE_LOOP);
        GL11.glVertex2d(x, y);
        GL11.glVertex2d(x - width / height, y + width);
        GL11.glVertex2d(x, y + width / offsetX);
        GL11.glVertex2d(x + width / height, y + width);
        GL11.glVertex2d(x, y);
        GL11.glEnd();
        GL11.glPopMatrix();
        GL11.glEnable(GL11.GL_TEXTURE_2D);

        if (!blendEnabled) {
            GL11.glDisable(GL11.GL_BLEND);
        }
        GL11.glDisable(GL11.GL_LINE_SMOOTH);
    }

    /**
     * Paints an opaque black copy 2 units right, 1 unit down and 1 unit taller first, so the
     * coloured rectangle drawn second covers all but its lower-right fringe.
     */
    public static void drawRoundedRectShadow(double x, double y, double width, double height, double radius, int color) {
        drawRoundedRect(x + 2.0, y + 1.0, width, height + 1.0, radius, new Color(0).getRGB());
        drawRoundedRect(x, y, width, height, radius, color);
    }

    /**
     * Doubles every edge coordinate and draws under a 0.5 scale, so edges land where given but
     * radius is not doubled. The on-screen corner radius is therefore radius / 2, so radius 4
     * gives a 2-unit corner. The polygon is traced top-left, bottom-left, bottom-right, then
     * top-right, with 31 vertices per corner.
     */
    public static void drawRoundedRect(double x, double y, double width, double height, double radius, int color) {
        GlStateManager.enableBlend();
        GlStateManager.disableTexture2D();
        // Colors blend by source alpha, while the blend factors 1 and 0 for alpha store the source
        // alpha unchanged.
        GlStateManager.blendFuncSeparate(770, 771, 1, 0);

        double right = x + width;
        double bottom = y + height;

        float a = (float)(color >> 24 & 255) / 255.0F;
        float r1 = (float)(color >> 16 & 255) / 255.0F;
        float r2 = (float)(color >> 8 & 255) / 255.0F;
        float r3 = (float)(color & 255) / 255.0F;

        double tx = x * 2.0;
        double ty = y * 2.0;
        double tr = right * 2.0;
        double tb = bottom * 2.0;

        // Attribute mask 0 saves no state groups. The 0.5 scale is undone by the 2.0 scale further
        // down instead of a matrix push.
        GL11.glPushAttrib(0);
        GL11.glScaled(0.5, 0.5, 0.5);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(r1, r2, r3, a);
        GL11.glEnable(GL11.GL_LINE_SMOOTH);
        GL11.glBegin(GL11.GL_POLYGON);

        // Each corner is traced as a quarter circle in 3-degree steps
        for (int angle = 0; angle <= 90; angle += 3) {
            // At angle 0 this is (tx+radius, ty), on the top edge. At 90 it is (tx, ty+radius), on
            // the left edge.
            GL11.glVertex2d(tx + radius + Math.sin((double)angle * Math.PI / 180.0) * radius * -1.0,
                    ty + radius + Math.cos((double)angle * Math.PI / 180.0) * radius * -1.0);
        }

        for (int angle = 90; angle <= 180; angle += 3) {
            GL11.glVertex2d(tx + radius + Math.sin((double)angle * Math.PI / 180.0) * radius * -1.0,
                    tb - radius + Math.cos((double)angle * Math.PI / 180.0) * radius * -1.0);
        }

        for (int angle = 0; angle <= 90; angle += 3) {
            // At angle 0 this is (tr-radius, tb), on the bottom edge. At 90 it is (tr, tb-radius),
            // on the right edge.
            GL11.glVertex2d(tr - radius + Math.sin((double)angle * Math.PI / 180.0) * radius,
                    tb - radius + Math.cos((double)angle * Math.PI / 180.0) * radius);
        }

        for (int angle = 90; angle <= 180; angle += 3) {
            GL11.glVertex2d(tr - radius + Math.sin((double)angle * Math.PI / 180.0) * radius,
                    ty + radius + Math.cos((double)angle * Math.PI / 180.0) * radius);
        }

        GL11.glEnd();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_LINE_SMOOTH);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        // Reverses the earlier 0.5 scale on the current matrix so callers see the matrix
        // unchanged.
        GL11.glScaled(2.0, 2.0, 2.0);
        GL11.glPopAttrib();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

        GlStateManager.enableTexture2D();
        GlStateManager.disableBlend();
    }

    public static void setGlColorArgb(int color) {
        GL11.glColor4f(
                (color >> 16 & 255) / 255.0F,
                (color >> 8 & 255) / 255.0F,
                (color & 255) / 255.0F,
                (color >> 24 & 255) / 255.0F
        );
    }

    /**
     * The white color leaves the texture's own colors unmodulated.
     */
    public static void drawTexture(ResourceLocation texture, int x, int y, int width, int height) {
        Options.blendFuncSeparate(770, 771, 1, 0);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GameClient2.getGame().getTextureManager().register(texture);
        ShapeRenderer2.drawTexturedQuad(x, y, 0.0F, 0.0F, width, height, width, height);
    }

    /**
     * Fills the whole rectangle with color, then covers an inset copy with outline, so color shows
     * as a ring of the given thickness. For x 0, width 20 and thickness 2 the inner rectangle
     * spans 2 to 18. Both layers use the same radius.
     */
    public static void drawOutlinedRect(float x, float y, float width, float height, float radius, float thickness, int color, int outline) {
        drawRoundedRect(x, y, width, height, radius, color);
        drawRoundedRect(x + thickness, y + thickness, width - thickness * 2.0F, height - thickness * 2.0F, radius, outline);
    }

    /**
     * Steps current toward target by speedPerFrame scaled to the elapsed time, never by less than
     * 0.5 and never past target. Within speedPerFrame of target it snaps there. For target 100,
     * current 50, delta 32 ms and speed 5, the step is 5 * 32 / 16 = 10, giving 60.
     */
    public static float moveTowards(float target, float current, long deltaMs, double speedPerFrame) {
        long dt = deltaMs;
        // A zero or negative delta counts as 1 ms so the step never vanishes or reverses.
        if (deltaMs < 1L) {
            dt = 1L;
        }
        // A delta over a second, as after a pause, is treated as one 16 ms frame instead of one
        // huge jump.
        if (deltaMs > 1000L) {
            dt = 16L;
        }

        // Positive means current is above target and must decrease.
        float diff = current - target;
        if (diff > speedPerFrame) {
            double speedMultiplier = speedPerFrame * dt / FRAME_TICKS;
            // Always move by at least half a unit
            if (speedMultiplier < 0.5) {
                speedMultiplier = 0.5;
            }
            current = current - (float)speedMultiplier;
            if (current < target) {
                current = target;
            }
            return current;
        } else if (diff < -speedPerFrame) {
            double speedMultiplier = speedPerFrame * dt / FRAME_TICKS;
            // Always move by at least half a unit
            if (speedMultiplier < 0.5) {
                speedMultiplier = 0.5;
            }
            current = current + (float)speedMultiplier;
            if (current > target) {
                current = target;
            }
            return current;
        } else {
            return target;
        }
    }

    /**
     * The hue cycles once per period milliseconds, and offset shifts its phase. If time plus
     * offset modulo a 2000 ms period is 1500, the hue is 0.75. A period of 0 throws
     * ArithmeticException from the modulo.
     */
    public static int rainbowColor(int period, int offset) {
        float hue = (float)((System.currentTimeMillis() + (long)offset) % (long)period) / (float)period;
        return Color.getHSBColor(hue, 0.75F, 1.0F).getRGB();
    }

    /**
     * The argument order is end, then start. Progress 0 returns start and 1 returns end, so
     * lerp(10, 0, 0.25) is 2.5.
     */
    public static double lerp(double end, double start, double progress) {
        return start + (end - start) * progress;
    }

    /**
     * Converts a top-left-origin rectangle in scaled units to the bottom-left-origin pixels
     * glScissor expects, flipping y against getBaseY. With divisor 2, base 300, y 10 and h 20, the
     * lower edge is (300 - 30) * 2 = 540. Float-to-int casts truncate. The scissor test itself is
     * not enabled here.
     */
    public static void applyScissor(ScaleFactors scale, float x, float y, float w, float h) {
        float x2 = x + w;
        float y2 = y + h;
        int stb = scale.getDivisor();
        GL11.glScissor((int)(x * stb), (int)((ScaleFactors.getBaseY() - y2) * stb), (int)((x2 - x) * stb), (int)((y2 - y) * stb));
    }

    /**
     * Builds a new instance on each call from the client captured at class load.
     */
    public static ScaleFactors getScaledResolution() {
        return new ScaleFactors(mc);
    }
}

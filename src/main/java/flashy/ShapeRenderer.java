/*
 * Static helpers draw flat, gradient, textured and offset-bordered rectangles and circles with
 * OpenGL calls. Colors arrive as packed ARGB ints and are split into four 0..1 floats by shifting
 * out each byte. Rectangle helpers queue four corners on the VertexBuilder taken from
 * RenderManager and draw them through renderFrame, while circle helpers emit 361 vertices between
 * GL11 glBegin and glEnd. Most drawing methods change blend, texture or shading state around their
 * geometry and reset part of it before returning; drawOffsetRect layers two drawRect calls.
 */
package flashy;

import org.lwjgl.opengl.GL11;

public class ShapeRenderer {
    /**
     * Expects color packed as ARGB. With the sort flag set, a call with (0, 0, 10, 5) becomes (10,
     * 5, 0, 0): each axis is swapped only when its first value is smaller, so afterwards x1 >= x2
     * and y1 >= y2; with the flag clear the corners are used as given.
     */
    public static void drawRect(double x1, double y1, double x2, double y2, int color) {
        final boolean gamma = Flags.isRectSortEnabled();
        // corners are only sorted while the flag is set
        if (gamma ? x1 < x2 : false) {
            double temp = x1;
            x1 = x2;
            x2 = temp;
        }
        if (gamma ? y1 < y2 : false) {
            double temp = y1;
            y1 = y2;
            y2 = temp;
        }

        // the alpha is taken from the color's top byte
        float a = (float)(color >> 24 & 255) / 255.0f;
        // Example: 0x80FF0000 gives a = 128/255, about 0.50, r = 1.0, g = 0 and b = 0.
        float r = (float)(color >> 16 & 255) / 255.0f;
        float g = (float)(color >> 8 & 255) / 255.0f;
        float b = (float)(color & 255) / 255.0f;

        RenderManager renderer = RenderManager.getInstance();
        VertexBuilder vertexBuilder = renderer.getState();

        // Texturing is switched off so the quad shows only the color set below; at the end
        // texturing is switched back on and blend off, whatever they were before.
        GlStateManager.enableBlend();
        GlStateManager.disableTexture2D();
        GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
        GlStateManager.color(r, g, b, a);

        // Corners are queued in the order (x1,y2), (x2,y2), (x2,y1), (x1,y1) and reach the screen
        // only when renderFrame runs.
        vertexBuilder.initialize(7, VertexFormats.POSITION);
        vertexBuilder.putPosition(x1, y2, 0.0).nextVertex();
        vertexBuilder.putPosition(x2, y2, 0.0).nextVertex();
        vertexBuilder.putPosition(x2, y1, 0.0).nextVertex();
        vertexBuilder.putPosition(x1, y1, 0.0).nextVertex();

        renderer.renderFrame();

        GlStateManager.enableTexture2D();
        GlStateManager.disableBlend();
    }
    /**
     * Same ARGB unpacking as drawRect, but the color goes straight to GL11 instead of through
     * GlStateManager, and nothing is drawn.
     */
    public static void setColor(int color) {
        float r = (float)(color >> 16 & 0xFF) / 255.0f;
        float g = (float)(color >> 8 & 0xFF) / 255.0f;
        float b = (float)(color & 0xFF) / 255.0f;

        float alpha = (color >> 24 & 0xFF) / 255.0f;

        GL11.glColor4f(r, g, b, alpha);
    }

    public static void drawTexturedRect(ResourceLocation resourceLocation, double x, double y, double width, double height) {
        // The matrix push is undone by popMatrix at the end; blend and alpha testing stay enabled
        // after return.
        GlStateManager.pushMatrix();
        GlStateManager.enableAlpha();
        GlStateManager.enableBlend();
        GlStateManager.blendFunc(770, 771);
        GameClient2.getGameClientInstance().getTextureManager().register(resourceLocation);
        // Each texture coordinate is a size times its own reciprocal, so the texture spans 0 to 1
        // once across the rectangle: with width 64, 64 * (1/64) = 1.
        float scaleX = 1.0f / (float)width;
        float scaleY = 1.0f / (float)height;
        RenderManager renderer = RenderManager.getInstance();
        VertexBuilder vertexBuilder = renderer.getState();

        vertexBuilder.initialize(7, VertexFormats.POSITION_TEX);
        vertexBuilder.putPosition(x, y + height, 0.0).putScaledTexCoords(0.0f * scaleX, (0.0f + (float) height) * scaleY).nextVertex();
        vertexBuilder.putPosition(x + width, y + height, 0.0).putScaledTexCoords((0.0f + (float) width) * scaleX, (0.0f + (float) height) * scaleY).nextVertex();
        vertexBuilder.putPosition(x + width, y, 0.0).putScaledTexCoords((0.0f + (float) width) * scaleX, 0.0f * scaleY).nextVertex();
        vertexBuilder.putPosition(x, y, 0.0).putScaledTexCoords(0.0f * scaleX, 0.0f * scaleY).nextVertex();

        renderer.renderFrame();

        GlStateManager.popMatrix();
    }

    /**
     * Fills the circle with color2, then outlines it with color at line width 1. In OpenGL, 3042
     * is GL_BLEND, 3553 GL_TEXTURE_2D and 2848 GL_LINE_SMOOTH.
     */
    public static void drawScaledCircle(double x, double y, float s, int color, int color2) {
        GL11.glEnable(3042);
        GL11.glDisable(3553);
        GL11.glBlendFunc(770, 771);
        GL11.glEnable(2848);
        GL11.glPushMatrix();
        float size = 0.1f;
        GL11.glScalef(size, size, size);

        // The view is scaled to a tenth, so positions are multiplied by 10 and truncated to int,
        // which snaps the center to 0.1 steps: x = 12.37 becomes 123, drawn at 12.3. The radius is
        // multiplied by 10 but not truncated.
        double vertX = (int) (x * (1.0f / size));
        double vertY = (int) (y * (1.0f / size));
        float scaledS = s * (1.0f / size);

        drawFilledCircle(vertX, vertY, scaledS, color2);
        drawCircleOutline(vertX, vertY, scaledS, 1.0f, color);

        GL11.glScalef(1.0f / size, 1.0f / size, 1.0f / size);
        GL11.glPopMatrix();
        // Texturing is switched back on and blend and line smoothing off, regardless of their
        // earlier state.
        GL11.glEnable(3553);
        GL11.glDisable(3042);
        GL11.glDisable(2848);
    }

    /**
     * Draws a filled disc as one polygon (mode 9, GL_POLYGON) of 361 rim points in the current
     * matrix's units.
     */
    public static void drawFilledCircle(double vertX, double vertY, float s, int color) {
        final float alpha = (float)(color >> 24 & 255) / 255.0F;
        final float red   = (float)(color >> 16 & 255) / 255.0F;
        final float green = (float)(color >> 8 & 255) / 255.0F;
        final float blue  = (float)(color & 255) / 255.0F;
        GL11.glColor4f(red, green, blue, alpha);
        GL11.glBegin(9);
        for (int i = 0; i <= 360; i++) {
            // Sine goes to x and cosine to y, so i = 0 lands at (vertX, vertY + s) and i = 90 near
            // (vertX + s, vertY); i = 360 comes back near the start.
            final double x = Math.sin((i * 3.141526D / 180.0D)) * s;
            final double y = Math.cos((i * 3.141526D / 180.0D)) * s;
            GL11.glVertex2d(vertX + x, vertY + y);
        }
        GL11.glEnd();
    }

    /**
     * 0.003921569 is about 1/255, so channel values 0..255 map to 0..1: red 255 gives about 1.0.
     * Alpha is passed through unchanged.
     */
    public static void setColorRgb(float alpha, int red, int green, int blue) {
        GL11.glColor4f(0.003921569f * (float) red, 0.003921569f * (float) green, 0.003921569f * (float) blue, alpha);
    }

    /**
     * Traces the same 361 points as drawFilledCircle as a closed line loop (mode 2, GL_LINE_LOOP).
     */
    public static void drawCircleOutline(double vertX, double vertY, float s, float width, int color) {
        final float alpha = (float)(color >> 24 & 255) / 255.0F;
        final float red   = (float)(color >> 16 & 255) / 255.0F;
        final float green = (float)(color >> 8 & 255) / 255.0F;
        final float blue  = (float)(color & 255) / 255.0F;

        GL11.glColor4f(red, green, blue, alpha);

        // This line width is not reset before returning, so later line drawing keeps it.
        GL11.glLineWidth(width);
        GL11.glEnable(2848);

        boolean boolOpt = Flags.isOutlineHeld();
        GL11.glBegin(2);
        for (int i = 0; i <= 360; i++) {
            final double x = Math.sin((i * 3.141526D / 180.0D)) * s;
            final double y = Math.cos((i * 3.141526D / 180.0D)) * s;
            GL11.glVertex2d(vertX + x, vertY + y);
        }
        // the outline is ended once
        do {
            GL11.glEnd();
            GL11.glDisable(2848);
        } while (false);
    }

    /**
     * Paints a vertical gradient: both y1 corners take startColor and both y2 corners take
     * endColor, blended across the height.
     */
    public static void drawGradientRect(double x1, double y1, double x2, double y2, int startColor, int endColor) {
        float f = (float)(startColor >> 24 & 255) / 255.0f;
        float f1 = (float)(startColor >> 16 & 255) / 255.0f;
        float f2 = (float)(startColor >> 8 & 255) / 255.0f;
        float f3 = (float)(startColor & 255) / 255.0f;
        float f4 = (float)(endColor >> 24 & 255) / 255.0f;
        float f5 = (float)(endColor >> 16 & 255) / 255.0f;
        float f6 = (float)(endColor >> 8 & 255) / 255.0f;
        float f7 = (float)(endColor & 255) / 255.0f;
        GlStateManager.disableTexture2D();
        GlStateManager.enableBlend();
        GlStateManager.disableAlpha();
        GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
        // 7425 is GL_SMOOTH, which lets colors interpolate between vertices; 7424, GL_FLAT, is set
        // again afterwards.
        GlStateManager.shadeModel(7425);
        RenderManager renderer = RenderManager.getInstance();
        VertexBuilder vertexBuilder = renderer.getState();

        vertexBuilder.initialize(7, VertexFormats.POSITION_COLOR);
        vertexBuilder.putPosition(x2, y1, 0.0).putColorRgba(f1, f2, f3, f).nextVertex();
        vertexBuilder.putPosition(x1, y1, 0.0).putColorRgba(f1, f2, f3, f).nextVertex();
        vertexBuilder.putPosition(x1, y2, 0.0).putColorRgba(f5, f6, f7, f4).nextVertex();
        vertexBuilder.putPosition(x2, y2, 0.0).putColorRgba(f5, f6, f7, f4).nextVertex();

        renderer.renderFrame();

        GlStateManager.shadeModel(7424);
        GlStateManager.disableBlend();
        GlStateManager.enableAlpha();
        GlStateManager.enableTexture2D();
    }

    /**
     * Draws two stacked rectangles; the second, in color, is drawn last and covers the first, so
     * negColor shows only as a border of width offset.
     */
    public static void drawOffsetRect(double x1, double y1, double x2, double y2, double offset, int color, int negColor, boolean negate) {
        boolean gamma;
        double v;
        // Without negate, the negColor rectangle grows outward by offset and the color rectangle
        // keeps the given bounds: (10, 10, 20, 20) with offset 2 gives negColor on (8, 8, 22, 22)
        // and color on (10, 10, 20, 20).
        gamma = !negate;
        if (!gamma) {
            v = 0;
        } else {
            v = offset;
        }
        double x = x1 - v;
        gamma = !negate;
        if (!gamma) {
            v = 0;
        } else {
            v = offset;
        }
        double y = y1 - v;
        gamma = !negate;
        if (!gamma) {
            v = 0;
        } else {
            v = offset;
        }
        double x3 = x2 + v;
        gamma = !negate;
        if (!gamma) {
            v = 0;
        } else {
            v = offset;
        }
        double y3 = y2 + v;
        drawRect(x, y, x3, y3, negColor);

        // With negate, the negColor rectangle keeps the given bounds and the color rectangle
        // shrinks inward: the same input gives color on (12, 12, 18, 18). A negative offset
        // reverses the direction in either case.
        gamma = negate;
        if (!gamma) {
            v = 0;
        } else {
            v = offset;
        }
        x = x1 + v;
        gamma = negate;
        if (!gamma) {
            v = 0;
        } else {
            v = offset;
        }
        y = y1 + v;
        gamma = negate;
        if (!gamma) {
            v = 0;
        } else {
            v = offset;
        }
        x3 = x2 - v;
        gamma = negate;
        if (!gamma) {
            v = 0;
        } else {
            v = offset;
        }
        y3 = y2 - v;
        drawRect(x, y, x3, y3, color);
    }
}

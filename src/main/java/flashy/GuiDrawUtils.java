/*
 * Static helpers that draw 2D interface shapes: filled and translucent rectangles, frames,
 * gradients, rounded rectangles, triangles, textured quads, and a scissor box. Colors arrive
 * mostly as packed ARGB ints and are unpacked into 0..1 floats for OpenGL. Drawing takes one of
 * two paths: direct LWJGL GL11 immediate-mode calls between glBegin and glEnd, or the
 * RenderManager singleton's VertexBuilder, which is initialized with a primitive mode and vertex
 * format, filled vertex by vertex, then flushed by renderFrame. Composite helpers such as
 * drawInsetRect, the four-bar frame and drawBackground are built on fillRect, and drawBorder on
 * drawRectFloat. No fields are shared beyond global GL state, which most methods switch on before
 * drawing and partly reset after, so what one call leaves enabled can affect the next.
 */
package flashy;

import java.awt.Color;
import java.lang.invoke.MethodHandles;

import static org.lwjgl.opengl.GL11.*;

public class GuiDrawUtils {
   private static final long tamperKey = KeyResolver.create(0x4da5e34ed0bc0328L, 0xa65154fd93c9c7f5L, MethodHandles.lookup().lookupClass())
      .resolve(0xd338baf9ffb3L);

   /**
    * Despite their names, width and height reach fillRect as the right and bottom corner, not as
    * sizes. With inverse false the color2 rectangle grows by line on every side; with inverse true
    * it matches the given box and the color rectangle shrinks instead. Example: x=10, y=10,
    * width=50, height=30, line=2, inverse false gives color2 over 8,8–52,32, then color over
    * 10,10–50,30. The outer fill must come first so the inner one covers its middle and leaves a
    * frame.
    */
   public static void drawInsetRect(double x, double y, double width, double height, double line, int color, int color2, boolean inverse) {
      long key = tamperKey ^ 0x3dd5b088b946L;
      double outerX = x - (inverse ? (double)0 : line);
      double outerY = y - (inverse ? (double)0 : line);
      double outerX1 = width + (inverse ? (double)0 : line);
      double outerY1 = height + (inverse ? (double)0 : line);
      fillRect(outerX, outerY, outerX1, outerY1, color2);
      double innerX = x + (inverse ? line : (double)0);
      double innerY = y + (inverse ? line : (double)0);
      double innerX1 = width - (inverse ? line : (double)0);
      double innerY1 = height - (inverse ? line : (double)0);
      fillRect(innerX, innerY, innerX1, innerY1, color);
   }

   private static FlowException check(FlowException exception) {
      return exception;
   }

   /**
    * Each texture coordinate is its pixel offset times 1/width or 1/height, so u and v always span
    * 0..1 and the whole image is stretched over the quad whatever its size. The ARGB tint from
    * Color.getRGB multiplies the texture through GlStateManager.color.
    */
   public static void drawTintedTexture(ResourceLocation image, double x, double y, double width, double height, Color color) {
      float red = (float)(color.getRGB() >> 16 & 255) / 255.0F;
      float green = (float)(color.getRGB() >> 8 & 255) / 255.0F;
      float blue = (float)(color.getRGB() & 255) / 255.0F;
      float alpha = (float)(color.getRGB() >> 24 & 255) / 255.0F;
      GlStateManager.pushMatrix();
      GlStateManager.enableTexture2D();
      GlStateManager.enableBlend();
      GlStateManager.blendFunc(770, 771);
      GlStateManager.color(red, green, blue, alpha);
      GameClient2.getMinecraft().getTextureManager().register(image);
      float uScale = 1.0F / (float)width;
      float vScale = 1.0F / (float)height;
      RenderManager instance = RenderManager.getInstance();
      VertexBuilder state = instance.getState();
      // Mode 7 is GL_QUADS; the corners go bottom-left, bottom-right, top-right, top-left.
      state.initialize(7, VertexFormats.POSITION_TEX);
      state.putPosition(x, y + height, 0.0).putScaledTexCoords(0.0F * uScale, (0.0F + (float)height) * vScale).nextVertex();
      state.putPosition(x + width, y + height, 0.0)
         .putScaledTexCoords((0.0F + (float)width) * uScale, (0.0F + (float)height) * vScale)
         .nextVertex();
      state.putPosition(x + width, y, 0.0).putScaledTexCoords((0.0F + (float)width) * uScale, 0.0F * vScale).nextVertex();
      state.putPosition(x, y, 0.0).putScaledTexCoords(0.0F * uScale, 0.0F * vScale).nextVertex();
      instance.renderFrame();
      GlStateManager.popMatrix();
   }

   public static void drawBackground(ScaleFactors sf) {
      // Fills the whole base area with opaque dark grey; the bounds come from the static
      // ScaleFactors getters.
      fillRect(0.0, 0.0, ScaleFactors.getBaseX(), ScaleFactors.getBaseY(), new Color(34, 34, 34).getRGB());
   }

   /**
    * Interface coordinates are multiplied by the divisor to get pixels, and y is flipped because
    * the GL scissor origin is the bottom-left corner. Example: baseY=240, y=20, height=50,
    * divisor=2 gives bottom=70, scissor y=(240-70)*2=340 and scissor height 100. The box clips
    * only while the scissor test is enabled, which this method does not switch on.
    */
   public static void applyScissor(ScaleFactors sf, float x, float y, float width, float height) {
      float right = x + width;
      float bottom = y + height;
      int divisor = sf.getDivisor();
      glScissor((int)(x * (float)divisor), (int)((ScaleFactors.getBaseY() - bottom) * (float)divisor), (int)((right - x) * (float)divisor), (int)((bottom - y) * (float)divisor));
   }

   /**
    * Draws a hollow frame in one solid color as four bars of the given thickness: top, left,
    * bottom and right. Each bar lies inside the x..x+width, y..y+height box, and the corner
    * squares are covered twice.
    */
   public static void drawHorizontalGradient(double x, double y, double width, double height, double thickness, int color) {
      fillRect(x, y, x + width, y + thickness, color);
      fillRect(x, y, x + thickness, y + height, color);
      fillRect(x, y + height - thickness, x + width, y + height, color);
      fillRect(x + width - thickness, y, x + width, y + height, color);
   }

   /**
    * Draws a quad with smooth shading: the two vertices on the y edge get the given color and the
    * two on the y1 edge opaque black, so the fill fades vertically from color to black.
    */
   public static void drawOutline(double x, double y, double x1, double y1, int color) {
      float a = (float)(color >> 24 & 0xFF) / 255.0F;
      float red = (float)(color >> 16 & 0xFF) / 255.0F;
      float green = (float)(color >> 8 & 0xFF) / 255.0F;
      float blue = (float)(color & 0xFF) / 255.0F;
      // Blending on with source-alpha weighting, texturing off and smooth shading, so the
      // per-vertex colors are interpolated across the quad.
      glEnable(3042);
      glDisable(3553);
      glBlendFunc(770, 771);
      glEnable(2848);
      glShadeModel(7425);
      glPushMatrix();
      glBegin(7);
      glColor4f(red, green, blue, a);
      glVertex2d(x, y);
      glColor4f(0.0F, 0.0F, 0.0F, 1.0F);
      glVertex2d(x, y1);
      glColor4f(0.0F, 0.0F, 0.0F, 1.0F);
      glVertex2d(x1, y1);
      glColor4f(red, green, blue, a);
      glVertex2d(x1, y);
      glEnd();
      glPopMatrix();
      // Afterwards texturing is re-enabled, blending and line smoothing are disabled, and shading
      // goes back to flat, whatever they were before.
      glEnable(3553);
      glDisable(3042);
      glDisable(2848);
      glShadeModel(7424);
   }

   /**
    * The array must hold at least six values in the order x0,y0,x1,y1,x2,y2; a shorter array
    * throws ArrayIndexOutOfBoundsException. Pushing all attribute bits makes the pop restore the
    * current color and other GL state.
    */
   public static void drawTriangle(double[] array, float red, float green, float blue, float alpha) {
      glPushAttrib(1048575);
      glColor4f(red, green, blue, alpha);
      glBegin(4);
      glVertex2d(array[0], array[1]);
      glVertex2d(array[2], array[3]);
      glVertex2d(array[4], array[5]);
      glEnd();
      glPopAttrib();
   }

   /**
    * Both vertices on the x edge take startColor and both on the x1 edge take endColor, so the
    * gradient runs left to right.
    */
   public static void drawGradientQuad(double x, double y, double x1, double y1, int startColor, int endColor) {
      float sA = (float)(startColor >> 24 & 0xFF) / 255.0F;
      float sR = (float)(startColor >> 16 & 0xFF) / 255.0F;
      float sG = (float)(startColor >> 8 & 0xFF) / 255.0F;
      float sB = (float)(startColor & 0xFF) / 255.0F;
      float eA = (float)(endColor >> 24 & 0xFF) / 255.0F;
      float eR = (float)(endColor >> 16 & 0xFF) / 255.0F;
      float eG = (float)(endColor >> 8 & 0xFF) / 255.0F;
      float eB = (float)(endColor & 0xFF) / 255.0F;
      glEnable(3042);
      glDisable(3553);
      glBlendFunc(770, 771);
      glEnable(2848);
      glShadeModel(7425);
      glPushMatrix();
      glBegin(7);
      glColor4f(sR, sG, sB, sA);
      glVertex2d(x, y);
      glVertex2d(x, y1);
      glColor4f(eR, eG, eB, eA);
      glVertex2d(x1, y1);
      glVertex2d(x1, y);
      glEnd();
      glPopMatrix();
      glEnable(3553);
      glDisable(3042);
   }

   /**
    * startColor goes on the two top vertices at y and endColor on the two at y1, so the fill fades
    * top to bottom.
    */
   public static void drawVerticalGradient(double x, double y, double x1, double y1, int startColor, int endColor) {
      float sA = (float)(startColor >> 24 & 0xFF) / 255.0F;
      float sR = (float)(startColor >> 16 & 0xFF) / 255.0F;
      float sG = (float)(startColor >> 8 & 0xFF) / 255.0F;
      float sB = (float)(startColor & 0xFF) / 255.0F;
      float eA = (float)(endColor >> 24 & 0xFF) / 255.0F;
      float eR = (float)(endColor >> 16 & 0xFF) / 255.0F;
      float eG = (float)(endColor >> 8 & 0xFF) / 255.0F;
      float eB = (float)(endColor & 0xFF) / 255.0F;
      // The alpha test is off while drawing so that low-alpha parts of the gradient are not
      // discarded. The separate blend function mixes RGB by source alpha and writes the source
      // alpha as is.
      GlStateManager.disableTexture2D();
      GlStateManager.enableBlend();
      GlStateManager.disableAlpha();
      GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
      GlStateManager.shadeModel(7425);
      RenderManager instance = RenderManager.getInstance();
      VertexBuilder state = instance.getState();
      state.initialize(7, VertexFormats.POSITION_COLOR);
      state.putPosition(x1, y, 0.0).putColorRgba(sR, sG, sB, sA).nextVertex();
      state.putPosition(x, y, 0.0).putColorRgba(sR, sG, sB, sA).nextVertex();
      state.putPosition(x, y1, 0.0).putColorRgba(eR, eG, eB, eA).nextVertex();
      state.putPosition(x1, y1, 0.0).putColorRgba(eR, eG, eB, eA).nextVertex();
      instance.renderFrame();
      GlStateManager.shadeModel(7424);
      GlStateManager.disableBlend();
      GlStateManager.enableTexture2D();
      GlStateManager.enableAlpha();
   }

   /**
    * Colors the top edge at y with startColor and the bottom edge at y+height with endColor, so it
    * fades top to bottom just like drawVerticalGradient. The difference is that it takes a size
    * instead of a second corner.
    */
   public static void drawHorizontalGradient(double x, double y, double width, double height, int startColor, int endColor) {
      float sA = (float)(startColor >> 24 & 0xFF) / 255.0F;
      float sR = (float)(startColor >> 16 & 0xFF) / 255.0F;
      float sG = (float)(startColor >> 8 & 0xFF) / 255.0F;
      float sB = (float)(startColor & 0xFF) / 255.0F;
      float eA = (float)(endColor >> 24 & 0xFF) / 255.0F;
      float eR = (float)(endColor >> 16 & 0xFF) / 255.0F;
      float eG = (float)(endColor >> 8 & 0xFF) / 255.0F;
      float eB = (float)(endColor & 0xFF) / 255.0F;
      GlStateManager.disableTexture2D();
      GlStateManager.enableBlend();
      GlStateManager.disableAlpha();
      GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
      GlStateManager.shadeModel(7425);
      RenderManager instance = RenderManager.getInstance();
      VertexBuilder state = instance.getState();
      state.initialize(7, VertexFormats.POSITION_COLOR);
      state.putPosition(x + width, y, 0.0).putColorRgba(sR, sG, sB, sA).nextVertex();
      state.putPosition(x, y, 0.0).putColorRgba(sR, sG, sB, sA).nextVertex();
      state.putPosition(x, y + height, 0.0).putColorRgba(eR, eG, eB, eA).nextVertex();
      state.putPosition(x + width, y + height, 0.0).putColorRgba(eR, eG, eB, eA).nextVertex();
      instance.renderFrame();
      GlStateManager.shadeModel(7424);
      GlStateManager.disableBlend();
      GlStateManager.enableTexture2D();
      GlStateManager.enableAlpha();
   }

   /**
    * Fills the whole box with borderColor, then paints four strips of thickness wd in color over
    * its edges. The right and bottom strips start on the far edge and pass a negative size, so
    * they extend inward: with x=0, width=100, wd=2 the right strip covers 98..100.
    */
   public static void drawBorder(float x, float y, float width, float height, float wd, int color, int borderColor) {
      drawRectFloat(x, y, width, height, borderColor);
      drawRectFloat(x, y, width, wd, color);
      drawRectFloat(x, y, wd, height, color);
      drawRectFloat(x + width, y, -wd, height, color);
      drawRectFloat(x, y + height, width, -wd, color);
   }

   /**
    * Halving the scale while doubling every coordinate keeps the corners in place but not
    * edgeRadius, so the visible radius is half of it: edgeRadius 8 rounds corners by 4 units. A
    * single polygon is traced through four 90-degree arcs in 3-degree steps, 31 vertices each, in
    * this order: top-left, bottom-left, bottom-right, top-right.
    */
   public static void drawRoundedRect(double x, double y, double width, double height, double edgeRadius, int color) {
      long key = tamperKey ^ 0x32d5b4412e5L;
      GlStateManager.enableBlend();
      GlStateManager.disableTexture2D();
      GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
      boolean flipping = Flags.isFlipping();
      double right = x + width;
      boolean flag = flipping;
      double bottom = y + height;
      float alpha = (float)(color >> 24 & 0xFF) / 255.0F;
      float red = (float)(color >> 16 & 0xFF) / 255.0F;
      float green = (float)(color >> 8 & 0xFF) / 255.0F;
      float blue = (float)(color & 0xFF) / 255.0F;
      // An attribute mask of 0 saves nothing, so the matching pop restores no state. The explicit
      // enable, disable and scale calls after glEnd do the resetting.
      glPushAttrib(0);
      glScaled(0.5, 0.5, 0.5);
      double scaledX = x * 2.0;
      double scaledY = y * 2.0;
      double scaledRight = right * 2.0;
      double scaledBottom = bottom * 2.0;
      glDisable(3553);
      glColor4f(red, green, blue, alpha);
      glEnable(2848);
      glBegin(9);
      int i = 0;

      // Centered at x+r, y+r: i=0 gives the point (x+r, y) on the top edge and i=90 the point (x,
      // y+r) on the left edge.
      for (; i <= 90; i += 3) {
         glVertex2d(
            scaledX + edgeRadius + Math.sin(i * 3.141592653589793 / 180.0) * (edgeRadius * -1.0),
            scaledY + edgeRadius + Math.cos(i * 3.141592653589793 / 180.0) * (edgeRadius * -1.0)
         );
      }

      // with the flag set the drawing never gets past the first corner
      while (flag) {
      }

      // Centered at x+r, bottom-r, running from (x, bottom-r) to (x+r, bottom).
      for (i = 90; i <= 180; i += 3) {
         glVertex2d(
            scaledX + edgeRadius + Math.sin(i * 3.141592653589793 / 180.0) * (edgeRadius * -1.0),
            scaledBottom - edgeRadius + Math.cos(i * 3.141592653589793 / 180.0) * (edgeRadius * -1.0)
         );
      }

      // With a positive radius the arc runs from (right-r, bottom) at i=0 to (right, bottom-r) at
      // i=90.
      for (i = 0; i <= 90; i += 3) {
         glVertex2d(
            scaledRight - edgeRadius + Math.sin(i * 3.141592653589793 / 180.0) * edgeRadius,
            scaledBottom - edgeRadius + Math.cos(i * 3.141592653589793 / 180.0) * edgeRadius
         );
      }

      // Closes the outline from (right, y+r) at i=90 to (right-r, y) at i=180, next to the first
      // vertex.
      for (i = 90; i <= 180; i += 3) {
         glVertex2d(
            scaledRight - edgeRadius + Math.sin(i * 3.141592653589793 / 180.0) * edgeRadius,
            scaledY + edgeRadius + Math.cos(i * 3.141592653589793 / 180.0) * edgeRadius
         );
      }

      glEnd();
      glEnable(3553);
      glDisable(2848);
      glEnable(3553);
      // Multiplying by 2 cancels the earlier 0.5 scale, since the matrix was never pushed.
      glScaled(2.0, 2.0, 2.0);
      glPopAttrib();
      // Leaves the color white so later draws are not tinted by this fill.
      glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
      GlStateManager.enableAlpha();
      GlStateManager.disableBlend();
   }

   /**
    * Binds the holder's default skin and draws the requested region of it through ShapeRenderer2.
    * Any exception is printed and swallowed so a failed draw does not interrupt the caller.
    */
   public static void drawTextureFromHolder(
      int x, int y, float inU, float inV, int inWidth, int inHeight, int width, int height, float widthFactor, float heightFactor, SkinnedPlayer holder
   ) {
      try {
         ResourceLocation skin = holder.getDefaultSkinLocation();
         GameClient2.getMinecraft().getTextureManager().register(skin);
         glEnable(3042);
         glColor4f(1.0F, (float)1, 1.0F, 1.0F);
         ShapeRenderer2.drawScaledTexture(x, y, inU, inV, inWidth, inHeight, width, height, widthFactor, heightFactor);
         glDisable(3042);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Swaps the coordinates so that maxX >= x1 and maxY >= y1, which lets callers pass the corners
    * in either order. Example: x=10, x1=50 becomes maxX=50, x1=10, the same as passing x=50,
    * x1=10.
    */
   public static void fillRect(double x, double y, double x1, double y1, int color) {
      long key = tamperKey ^ 0x12c8da910a73L;
      double maxX = x;
      double maxY = y;
      if (maxX < x1) {
         double swap = maxX;
         maxX = x1;
         x1 = swap;
      }

      if (maxY < y1) {
         double swap = maxY;
         maxY = y1;
         y1 = swap;
      }

      float alpha = (float)(color >> 24 & 0xFF) / 255.0F;
      float red = (float)(color >> 16 & 0xFF) / 255.0F;
      float green = (float)(color >> 8 & 0xFF) / 255.0F;
      float blue = (float)(color & 0xFF) / 255.0F;
      RenderManager instance = RenderManager.getInstance();
      VertexBuilder state = instance.getState();
      GlStateManager.enableBlend();
      GlStateManager.disableTexture2D();
      GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
      // The vertex format carries position only, so the fill color is set once for the whole quad
      // through the current GL color.
      GlStateManager.color(red, green, blue, alpha);
      state.initialize(7, VertexFormats.POSITION);
      state.putPosition(maxX, y1, 0.0).nextVertex();
      state.putPosition(x1, y1, 0.0).nextVertex();
      state.putPosition(x1, maxY, 0.0).nextVertex();
      state.putPosition(maxX, maxY, 0.0).nextVertex();
      instance.renderFrame();
      GlStateManager.enableAlpha();
      GlStateManager.disableBlend();
   }

   /**
    * Turns the size into a second corner; a negative width or height puts that corner left of or
    * above the first one.
    */
   public static void drawRectFloat(float x, float y, float width, float height, int color) {
      ShapeRenderer2.drawFilledRect(x, y, x + width, y + height, color);
   }

   /**
    * Draws the image over the quad with u and v spanning 0..1, like drawTintedTexture. No color is
    * set here, so the texture is multiplied by whatever GL color is current.
    */
   public static void drawTexturedRect(ResourceLocation image, double x, double y, double width, double height) {
      GlStateManager.pushMatrix();
      GlStateManager.enableTexture2D();
      GlStateManager.enableBlend();
      GlStateManager.blendFunc(770, 771);
      GameClient2.getMinecraft().getTextureManager().register(image);
      float uScale = 1.0F / (float)width;
      float vScale = 1.0F / (float)height;
      RenderManager instance = RenderManager.getInstance();
      VertexBuilder state = instance.getState();
      state.initialize(7, VertexFormats.POSITION_TEX);
      state.putPosition(x, y + height, 0.0).putScaledTexCoords(0.0F * uScale, (0.0F + (float)height) * vScale).nextVertex();
      state.putPosition(x + width, y + height, 0.0).putScaledTexCoords((0.0F + (float)width) * uScale, (0.0F + (float)height) * vScale).nextVertex();
      state.putPosition(x + width, y, 0.0).putScaledTexCoords((0.0F + (float)width) * uScale, 0.0F * vScale).nextVertex();
      state.putPosition(x, y, 0.0).putScaledTexCoords(0.0F * uScale, 0.0F * vScale).nextVertex();
      instance.renderFrame();
      GlStateManager.popMatrix();
   }

   /**
    * Same corner swap and quad as fillRect, but the color is always a fixed dark grey (0.1, 0.1,
    * 0.1). The caller supplies only its opacity, as a float from 0 to 1 rather than a packed ARGB
    * int.
    */
   public static void fillRectAlpha(double x, double y, double x1, double y1, float alpha) {
      long key = tamperKey ^ 0x5db68cd9a3beL;
      double maxX = x;
      double maxY = y;
      if (maxX < x1) {
         double swap = maxX;
         maxX = x1;
         x1 = swap;
      }

      if (maxY < y1) {
         double swap = maxY;
         maxY = y1;
         y1 = swap;
      }

      RenderManager instance = RenderManager.getInstance();
      VertexBuilder state = instance.getState();
      GlStateManager.enableBlend();
      GlStateManager.disableTexture2D();
      GlStateManager.tryBlendFuncSeparate(770, 771, 1, 0);
      GlStateManager.color(0.1F, 0.1F, 0.1F, alpha);
      state.initialize(7, VertexFormats.POSITION);
      state.putPosition(maxX, y1, 0.0).nextVertex();
      state.putPosition(x1, y1, 0.0).nextVertex();
      state.putPosition(x1, maxY, 0.0).nextVertex();
      state.putPosition(maxX, maxY, 0.0).nextVertex();
      instance.renderFrame();
      GlStateManager.enableAlpha();
      GlStateManager.disableBlend();
   }
}

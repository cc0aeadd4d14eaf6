/*
 * Draws screen-space shapes through a shared vertex buffer: textured quads, sprite quads, solid
 * and gradient rectangles, one-pixel lines and text. Each quad method fetches the buffer from
 * RenderManager.getInstance(), calls initialize with a primitive and vertex format, emits four
 * vertices with nextVertex, then calls renderFrame to submit them. Solid-color methods wrap that
 * sequence in GlStateManager calls that enable blending and disable texturing, and undo them
 * afterwards. The static initializer builds the three ResourceLocation constants from a
 * DES-encrypted string table. The static zLevel is shared by every method that draws at a stored
 * depth.
 */
package flashy;

import static org.lwjgl.opengl.GL11.GL_ONE;
import static org.lwjgl.opengl.GL11.GL_ONE_MINUS_SRC_ALPHA;
import static org.lwjgl.opengl.GL11.GL_QUADS;
import static org.lwjgl.opengl.GL11.GL_SRC_ALPHA;
import static org.lwjgl.opengl.GL11.GL_ZERO;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class ShapeRenderer2 {

	/**
	 * Depth used by drawTexturedRegion, drawSprite, drawTexturedModal and drawGradientRect; it is
	 * static, so changing it affects every caller.
	 */
	public static float zLevel;
	public static final ResourceLocation firstTexture;
	/**
	 * Declared before the static block, so static initialization in textual order sets it before
	 * the block reads it.
	 */
	private static final long key = CachedNode
			.combine(0x6DF7825B248F82A0L, 0x099F70FB589B57F1L, MethodHandles.lookup().lookupClass())
			.findNext(0x0000E054107454A4L);
	public static final ResourceLocation secondTexture;
	public static final ResourceLocation thirdTexture;

	static {
		// Decrypts the DES-encrypted string table holding the resource paths
		try {
			// The DES key comes from XOR-ing the derived key with a constant; the loop below then
			// splits the 64-bit value into 8 key bytes, most significant first.
			long desKey = key ^ 0x000055BD42D5A786L;
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (desKey >>> 56);
			int keyIndex = 1;
			while (keyIndex < 8) {
				// Shifting left by keyIndex * 8 and then right by 56 isolates byte keyIndex; for
				// keyIndex 1 this gives bits 55 to 48.
				keyBytes[keyIndex] = (byte) (desKey << keyIndex * 8 >>> 56);
				keyIndex++;
			}
			// CBC mode needs an IV; an all-zero 8-byte IV is supplied, so decryption depends only
			// on the key and the ciphertext.
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			String[] strings = new String[3];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			// The first entry has a fixed length of 24 chars; each later length is read from the
			// char that follows the previous chunk.
			int chunkLength = 24;
			int offset = -1;
			while (true) {
				offset++;
				// ISO-8859-1 maps each char to a single byte, so the chunk's chars become
				// ciphertext bytes one for one.
				String chunk = packed.substring(offset, offset + chunkLength);
				String decoded = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				strings[count++] = decoded;
				if ((offset += chunkLength) >= packedLength) {
					break;
				}
				// This char is a length prefix; the offset++ at the top of the loop then skips
				// past it before the next substring.
				chunkLength = packed.charAt(offset);
			}
			// Entries fill strings in table order, so the third texture is built from the last
			// decrypted entry.
			thirdTexture = new ResourceLocation(strings[2]);
			secondTexture = new ResourceLocation(strings[1]);
			firstTexture = new ResourceLocation(strings[0]);
		} catch (Throwable thrown) {
			// The throw statement makes the catch path end abruptly, which lets the compiler
			// accept that every final texture field is assigned.
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	* Draws a textured rectangle at the stored z-value. Args: x, y, u, v, width, height
	*/
	@SuppressWarnings("all")
	public void drawTexturedRegion(int x, int y, int u, int v, int width, int height) {
		// 0.00390625 is 1/256, so texel coordinates are scaled into 0..1 for a 256-pixel texture;
		// u = 128 becomes 0.5.
		float f = 0.00390625F;
		float f1 = 0.00390625F;
		final RenderManager manager = RenderManager.getInstance();
		final VertexBuilder buffer = manager.getState();
		buffer.initialize(GL_QUADS, VertexFormats.POSITION_TEX);
		// The vertices go bottom-left, bottom-right, top-right, top-left, and each texture corner
		// matches its screen corner.
		buffer.putPosition(x + 0, y + height, (double)this.zLevel)
		                  .putScaledTexCoords(((u + 0)) * f, ((v + height)) * f1)
		                  .nextVertex();
		buffer.putPosition(x + width, y + height, (double)this.zLevel)
		                  .putScaledTexCoords(((u + width)) * f, ((v + height)) * f1)
		                  .nextVertex();
		buffer.putPosition(x + width, y + 0, (double)this.zLevel)
		                  .putScaledTexCoords(((u + width)) * f, ((v + 0)) * f1)
		                  .nextVertex();
		buffer.putPosition(x + 0, y + 0, (double)this.zLevel).putScaledTexCoords(((u + 0)) * f, ((v + 0)) * f1)
		                  .nextVertex();
		manager.renderFrame();
	}

	/**
	* Draws a texture region of the given size stretched over a rectangle of another size, at z = 0
	*/
	@SuppressWarnings("all")
	public static void drawScaledTexture(int x, int y, float u, float v, int width, int height, int length, int target,
	                                 float f, float g) {
		// Reciprocals of the texture size f by g turn texel coordinates into 0..1; with f = 64, u
		// = 0 and width = 16, u spans 0 to 0.25.
		final float f2 = 1.0F / f;
		final float f3 = 1.0F / g;
		final RenderManager manager = RenderManager.getInstance();
		final VertexBuilder buffer = manager.getState();
		buffer.initialize(GL_QUADS, VertexFormats.POSITION_TEX);
		// Screen size (length by target) and texture size (width by height) are separate, so the
		// region is stretched to fit the rectangle.
		buffer.putPosition(x + 0, y + target, 0.0D)
                  .putScaledTexCoords((u + 0) * f2, ((v + height)) * f3)
                  .nextVertex();
		buffer.putPosition(x + length, y + target, 0.0D)
                  .putScaledTexCoords((u + width) * f2, ((v + height)) * f3)
                  .nextVertex();
		buffer.putPosition(x + length, y + 0, 0.0D)
                  .putScaledTexCoords((u + width) * f2, ((v + 0)) * f3)
                  .nextVertex();
		buffer.putPosition(x + 0, y + 0, 0.0D)
                  .putScaledTexCoords((u + 0) * f2, ((v + 0)) * f3)
                  .nextVertex();
		manager.renderFrame();
	}

	/**
	* Draws a textured rectangle at z = 0. Args: x, y, u, v, width, height, textureWidth, textureHeight
	*/
	@SuppressWarnings("all")
	public static void drawTexturedQuad(int x, int y, float u, float v, int width, int height, float f, float g) {
		// Same as drawScaledTexture, except the screen rectangle uses the texture region's width
		// and height, so nothing is stretched.
		final float f2 = 1.0F / f;
		final float f3 = 1.0F / g;
		final RenderManager manager = RenderManager.getInstance();
		final VertexBuilder buffer = manager.getState();
		buffer.initialize(GL_QUADS, VertexFormats.POSITION_TEX);
		buffer.putPosition(x + 0, y + height, 0.0D)
		                  .putScaledTexCoords((u + 0) * f2, ((v + height)) * f3)
		                  .nextVertex();
		buffer.putPosition(x + width, y + height, 0.0D)
		                  .putScaledTexCoords((u + width) * f2, ((v + height)) * f3)
		                  .nextVertex();
		buffer.putPosition(x + width, y + 0, 0.0D)
		                  .putScaledTexCoords((u + width) * f2, ((v + 0)) * f3)
		                  .nextVertex();
		buffer.putPosition(x + 0, y + 0, 0.0D)
		                  .putScaledTexCoords((u + 0) * f2, ((v + 0)) * f3)
		                  .nextVertex();
		manager.renderFrame();
	}

	/**
	* Draws a texture from a AnimatedSprite
	*/
	@SuppressWarnings("all")
	public void drawSprite(int x, int y, AnimatedSprite sprite, int length, int width) {
		final RenderManager manager = RenderManager.getInstance();
		final VertexBuilder buffer = manager.getState();
		buffer.initialize(GL_QUADS, VertexFormats.POSITION_TEX);
		// The sprite's edge values are used directly as texture coordinates; length sets the
		// screen extent in x and width sets it in y.
		buffer.putPosition(x + 0, y + width, (double)zLevel)
		                  .putScaledTexCoords(sprite.getLeft(), sprite.getBottom())
		                  .nextVertex();
		buffer.putPosition(x + length, y + width, (double)zLevel)
		                  .putScaledTexCoords(sprite.getRight(), sprite.getBottom())
		                  .nextVertex();
		buffer.putPosition(x + length, y + 0, (double)zLevel)
		                  .putScaledTexCoords(sprite.getRight(), sprite.getTop())
		                  .nextVertex();
		buffer.putPosition(x + 0, y + 0, (double)zLevel)
		                  .putScaledTexCoords(sprite.getLeft(), sprite.getTop())
		                  .nextVertex();
		manager.renderFrame();
	}

	/**
	* Draws a solid color rectangle with the specified coordinates and color
	*/
	@SuppressWarnings("all")
	public static void drawColoredRect(int leftX, int leftY, int rightX, int rightY, int color) {
		// FlowGuard.skipRectSorting decides whether the corners are reordered and where the alpha
		// comes from.
		final boolean keepOrder = FlowGuard.skipRectSorting();
		int alphaBits;
		int alphaMask;
		if (keepOrder) {
			alphaBits = leftX;
			alphaMask = rightX;
		} else {
			// Swaps so that leftX >= rightX and leftY >= rightY; the four vertices below then
			// cover the same area whichever corner order is passed in.
			int j;
			if (leftX < rightX) {
				j = leftX;
				leftX = rightX;
				rightX = j;
			}
			if (leftY < rightY) {
				j = leftY;
				leftY = rightY;
				rightY = j;
			}
			// Shifting right by 24 sign-extends, and masking with 255 restores the plain alpha
			// byte; for color 0x80FF0000 the alpha is 128/255, about 0.5.
			alphaBits = color >> 24;
			alphaMask = 255;
		}
		final float f = (alphaBits & alphaMask) / 255.0F;
		// The char literals are octal escapes: '\20' is 16 and '\b' is 8, so these shifts select
		// the red and green bytes.
		final float f2 = (color >> '\20' & 255) / 255.0F;
		final float f3 = (color >> '\b' & 255) / 255.0F;
		final float f4 = (color & 255) / 255.0F;
		final RenderManager manager = RenderManager.getInstance();
		final VertexBuilder buffer = manager.getState();
		// Texturing is turned off so the quad takes the flat color set below; blendFuncSeparate
		// blends RGB by source alpha and writes the source alpha as is.
		GlStateManager.enableBlend();
		GlStateManager.disableTexture2D();
		GlStateManager.blendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ZERO);
		GlStateManager.color(f2, f3, f4, f);
		buffer.initialize(GL_QUADS, VertexFormats.POSITION);
		buffer.putPosition(leftX, rightY, 0.0D).nextVertex();
		buffer.putPosition(rightX, rightY, 0.0D).nextVertex();
		buffer.putPosition(rightX, leftY, 0.0D).nextVertex();
		buffer.putPosition(leftX, leftY, 0.0D).nextVertex();
		manager.renderFrame();
		// Restores texturing and disables blending so later textured draws are unaffected.
		GlStateManager.enableTexture2D();
		GlStateManager.disableBlend();
	}

	/**
	* Draws a solid color rectangle with the specified coordinates and color
	*/
	@SuppressWarnings("all")
	public static void drawGradientSpan(Double minX, int minY, double maxX, int maxY, int color) {
		// The result of FlowGuard.sortSpanBounds chooses between reordering the bounds with ARGB
		// alpha and the unsorted path.
		final boolean sortBounds = FlowGuard.sortSpanBounds();
		// minX is a boxed Double, so a null argument throws NullPointerException when it is
		// unboxed here.
		final double startX = minX;
		// order is -1, 0 or 1 from comparing the original minX with maxX; it is computed before
		// any swap.
		final int order = startX < maxX ? -1 : startX == maxX ? 0 : 1;
		int alphaBits;
		int alphaMask;
		if (sortBounds) {
			// Only minX < maxX triggers the swap, so equal values stay as they are.
			if (order < 0) {
				minX = maxX;
				maxX = startX;
			}
			if (minY < maxY) {
				int j = minY;
				minY = maxY;
				maxY = j;
			}
			alphaBits = color >> 24;
			alphaMask = 255;
		} else {
			// On this path the alpha becomes (order & maxY) / 255 instead of coming from color.
			alphaBits = order;
			alphaMask = maxY;
		}
		final float f = (alphaBits & alphaMask) / 255.0F;
		final float f2 = (color >> 16 & 255) / 255.0F;
		final float f3 = (color >> 8 & 255) / 255.0F;
		final float f4 = (color & 255) / 255.0F;
		final RenderManager manager = RenderManager.getInstance();
		final VertexBuilder buffer = manager.getState();
		GlStateManager.enableBlend();
		GlStateManager.disableTexture2D();
		GlStateManager.blendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ZERO);
		GlStateManager.color(f2, f3, f4, f);
		buffer.initialize(GL_QUADS, VertexFormats.POSITION);
		buffer.putPosition(minX, maxY, 0.0D).nextVertex();
		buffer.putPosition(maxX, maxY, 0.0D).nextVertex();
		buffer.putPosition(maxX, minY, 0.0D).nextVertex();
		buffer.putPosition(minX, minY, 0.0D).nextVertex();
		manager.renderFrame();
		GlStateManager.enableTexture2D();
		GlStateManager.disableBlend();
	}

	/**
	* Draws a solid color rectangle with the specified coordinates and color
	*/
	public static void drawFilledRect(double x, double y, double rx, double ry, int color) {
		// Unlike the VertexBuilder methods, this one uses GL11 immediate mode and applies the
		// color with glColor4f.
		float a = (color >> 24 & 255) / 255F,
				r = (color >> 16 & 255) / 255F,
				g = (color >> 8 & 255) / 255F,
				b = (color & 255) / 255F;
		GlStateManager.enableBlend();
		GlStateManager.disableTexture2D();
		GlStateManager.blendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ZERO);
		// glPushMatrix here and glPopMatrix at the end leave the matrix stack at its starting
		// depth.
		GL11.glPushMatrix();
		GL11.glColor4f(r, g, b, a);
		GL11.glBegin(GL11.GL_QUADS);
		// Corners are not reordered, so any of the four corner pairs can be passed; the vertex
		// order runs right-top, left-top, left-bottom, right-bottom.
		GL11.glVertex2d(rx, y);
		GL11.glVertex2d(x, y);
		GL11.glVertex2d(x, ry);
		GL11.glVertex2d(rx, ry);
		GL11.glEnd();
		GlStateManager.enableTexture2D();
		GlStateManager.disableBlend();
		GL11.glPopMatrix();
	}

	protected void drawHorizontalLine(int x1, int x2, int y, int k) {
		// Swapping first makes x2 the larger value, so x2 + 1 includes the last column; for (10,
		// 2, 5) the rectangle runs from x 2 to 6 and y 5 to 6.
		if (x2 < x1) {
			final int i = x1;
			x1 = x2;
			x2 = i;
		}
		ShapeRenderer2.drawColoredRect(x1, y, x2 + 1, y + 1, k);
	}

	protected void drawVerticalLine(int x, int y1, int y2, int k) {
		if (y2 < y1) {
			final int i = y1;
			y1 = y2;
			y2 = i;
		}
		// After the swap, y runs from y1 + 1 to y2; for (3, 8, 2) the rectangle covers x 3 to 4
		// and y 3 to 8.
		ShapeRenderer2.drawColoredRect(x, y1 + 1, x + 1, y2, k);
	}

	/**
	* Draws a rectangle with a vertical gradient between the specified colors (ARGB format). Args : x1, y1, x2, y2,
	* topColor, bottomColor
	*/
	@SuppressWarnings("all")
	public static void drawGradientRect(int left, int top, int right, int bottom, int startColor, int endColor) {
		// Both colors are unpacked from ARGB into 0..1 floats; start is used for the top edge and
		// end for the bottom edge.
		final float f = (startColor >> 24 & 255) / 255.0F;
		final float f2 = (startColor >> 16 & 255) / 255.0F;
		final float f3 = (startColor >> 8 & 255) / 255.0F;
		final float f4 = (startColor & 255) / 255.0F;
		final float f5 = (endColor >> 24 & 255) / 255.0F;
		final float f6 = (endColor >> 16 & 255) / 255.0F;
		final float f7 = (endColor >> 8 & 255) / 255.0F;
		final float f8 = (endColor & 255) / 255.0F;
		GlStateManager.disableTexture2D();
		GlStateManager.enableBlend();
		GlStateManager.disableAlpha();
		GlStateManager.blendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, 1, 0);
		// 7425 is GL_SMOOTH in OpenGL, so vertex colors are interpolated between the top and
		// bottom edges.
		GlStateManager.shadeModel(7425);
		final RenderManager manager = RenderManager.getInstance();
		final VertexBuilder buffer = manager.getState();
		// 7 equals GL_QUADS in GL11, and the format carries a color for each vertex in place of
		// texture coordinates.
		buffer.initialize(7, VertexFormats.POSITION_COLOR);
		buffer.putPosition(right, top, zLevel).putColorRgba(f2, f3, f4, f).nextVertex();
		buffer.putPosition(left, top, zLevel).putColorRgba(f2, f3, f4, f).nextVertex();
		buffer.putPosition(left, bottom, zLevel).putColorRgba(f6, f7, f8, f5).nextVertex();
		buffer.putPosition(right, bottom, zLevel).putColorRgba(f6, f7, f8, f5).nextVertex();
		manager.renderFrame();
		// 7424 is GL_FLAT; restoring it along with alpha testing and texturing keeps later draws
		// unaffected.
		GlStateManager.shadeModel(7424);
		GlStateManager.disableBlend();
		GlStateManager.enableAlpha();
		GlStateManager.enableTexture2D();
	}

	/**
	* Draws the specified string.
	*/
	public void drawStringAt(FontRenderer fontRenderer, String text, int x, int y, int color) {
		fontRenderer.drawString(text, (float) x, (float) y, color);
	}

	/**
	* Draws the specified string centered on x.
	*/
	public void drawCenteredString(FontRenderer fontRenderer, String text, float x, int y, int color) {
		// Subtracting half the width that getStringWidth returns puts the middle of the text at x.
		fontRenderer.drawString(text, x - (fontRenderer.getStringWidth(text) / 2), y, color);
	}

	public void drawTexturedModal(float x, float y, int textureX, int textureY, int width, int height) {
		// Same as drawTexturedRegion, but x and y are floats, so the quad can be placed at
		// sub-pixel positions.
		float f = 0.00390625F,
				f1 = 0.00390625F;
		final RenderManager manager = RenderManager.getInstance();
		final VertexBuilder buffer = manager.getState();
		buffer.initialize(GL_QUADS, VertexFormats.POSITION_TEX);
		buffer.putPosition(x + 0, y + height, (double)this.zLevel)
		                  .putScaledTexCoords(((textureX + 0)) * f, ((textureY + height)) * f1)
		                  .nextVertex();
		buffer.putPosition(x + width, y + height, (double)this.zLevel)
		                  .putScaledTexCoords(((textureX + width)) * f, ((textureY + height)) * f1)
		                  .nextVertex();
		buffer.putPosition(x + width, y + 0, (double)this.zLevel)
		                  .putScaledTexCoords(((textureX + width)) * f, ((textureY + 0)) * f1)
		                  .nextVertex();
		buffer.putPosition(x + 0, y + 0, (double)this.zLevel)
		                  .putScaledTexCoords(((textureX + 0)) * f, ((textureY + 0)) * f1)
		                  .nextVertex();
		manager.renderFrame();
	}

	// Decodes the UTF-8 style byte form of a decrypted string table entry
	private static String decodeChars(byte[] bytes) {
		int count = 0;
		int length;
		// Each char uses at least one byte, so the byte count is an upper bound on the char count;
		// count tracks how many chars are actually filled.
		char[] chars = new char[length = bytes.length];
		int index = 0;
		while (index < length) {
			int value;
			// Values below 192 are copied as single chars, and this includes 128 to 191 when they
			// appear on their own.
			if ((value = 255 & bytes[index]) < 192) {
				chars[count++] = (char) value;
			} else if (value < 224) {
				char high = (char) ((char) (value & 31) << 6);
				index++;
				char combined = (char) (high | (char) (bytes[index] & 63));
				chars[count++] = combined;
			} else if (index < length - 2) {
				char high = (char) ((char) (value & 15) << 12);
				index++;
				char middle = (char) (high | (char) (bytes[index] & 63) << 6);
				index++;
				char combined = (char) (middle | (char) (bytes[index] & 63));
				chars[count++] = combined;
			}
			index++;
		}
		// Only the first count chars are used, so the unused tail of the array is dropped.
		return new String(chars, 0, count);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Because of erasure the cast is unchecked, so any Throwable, including a checked
		// exception, leaves the method without being wrapped.
		throw (T) thrown;
	}
}

// Stand-in for the host game's GL state manager: static calls forwarding to LWJGL's GL11/GL13/GL14, with the few flags it keeps.
package flashy;

import java.nio.FloatBuffer;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

public class GlStateManager {
	private static int activeTexture;
	private static boolean fastMode;
	private static String group;

	public static class TexCoord {
		public static final TexCoord S = new TexCoord(GL11.GL_S, GL11.GL_TEXTURE_GEN_S);
		public static final TexCoord T = new TexCoord(GL11.GL_T, GL11.GL_TEXTURE_GEN_T);
		public static final TexCoord R = new TexCoord(GL11.GL_R, GL11.GL_TEXTURE_GEN_R);
		public static final TexCoord Q = new TexCoord(GL11.GL_Q, GL11.GL_TEXTURE_GEN_Q);
		public final int coord;
		public final int capability;

		public TexCoord(int coord, int capability) {
			this.coord = coord;
			this.capability = capability;
		}
	}

	public static void pushMatrix() { GL11.glPushMatrix(); }
	public static void popMatrix() { GL11.glPopMatrix(); }
	public static void pushAttrib() { GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_LIGHTING_BIT); }
	public static void popAttrib() { GL11.glPopAttrib(); }
	public static void pushState() { GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS); }
	public static void popState() { GL11.glPopAttrib(); }
	public static void matrixMode(int mode) { GL11.glMatrixMode(mode); }
	// Called with GL_TEXTURE / GL_MODELVIEW by its callers.
	public static void setCapability(int mode) { matrixMode(mode); }
	public static void enable(int mode) { matrixMode(mode); }
	public static void loadIdentity() { GL11.glLoadIdentity(); }
	public static void ortho(double left, double right, double bottom, double top, double zNear, double zFar) { GL11.glOrtho(left, right, bottom, top, zNear, zFar); }
	public static void viewport(int x, int y, int width, int height) { GL11.glViewport(x, y, width, height); }
	public static void translate(float x, float y, float z) { GL11.glTranslatef(x, y, z); }
	public static void translate(double x, double y, double z) { GL11.glTranslated(x, y, z); }
	public static void rotate(float angle, float x, float y, float z) { GL11.glRotatef(angle, x, y, z); }
	public static void scale(float x, float y, float z) { GL11.glScalef(x, y, z); }
	public static void scale(double x, double y, double z) { GL11.glScaled(x, y, z); }
	public static void getFloat(int name, FloatBuffer buffer) { GL11.glGetFloat(name, buffer); }

	public static void color(float red, float green, float blue, float alpha) { GL11.glColor4f(red, green, blue, alpha); }
	public static void color(float red, float green, float blue) { color(red, green, blue, 1.0F); }
	public static void color4f(float red, float green, float blue, float alpha) { color(red, green, blue, alpha); }
	public static void colorRgb(float red, float green, float blue) { color(red, green, blue, 1.0F); }
	public static void resetColor() { color(1.0F, 1.0F, 1.0F, 1.0F); }
	public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) { GL11.glColorMask(red, green, blue, alpha); }
	public static void clear(int mask) { GL11.glClear(mask); }
	public static void clearColor(float red, float green, float blue, float alpha) { GL11.glClearColor(red, green, blue, alpha); }
	public static void clearDepth(double depth) { GL11.glClearDepth(depth); }

	public static void enableBlend() { GL11.glEnable(GL11.GL_BLEND); }
	public static void disableBlend() { GL11.glDisable(GL11.GL_BLEND); }
	public static void setBlend(boolean blend) { if (blend) enableBlend(); else disableBlend(); }
	public static void toggleBlend() { setBlend(!GL11.glIsEnabled(GL11.GL_BLEND)); }
	public static void blendFunc(int src, int dst) { GL11.glBlendFunc(src, dst); }
	public static void blendFunc(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) { blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha); }
	public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) { GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha); }
	public static void tryBlendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) { blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha); }
	public static void enableAlpha() { GL11.glEnable(GL11.GL_ALPHA_TEST); }
	public static void disableAlpha() { GL11.glDisable(GL11.GL_ALPHA_TEST); }
	public static void alphaFunc(int func, float ref) { GL11.glAlphaFunc(func, ref); }
	public static void enableDepth() { GL11.glEnable(GL11.GL_DEPTH_TEST); }
	public static void disableDepth() { GL11.glDisable(GL11.GL_DEPTH_TEST); }
	public static void depthFunc(int func) { GL11.glDepthFunc(func); }
	public static void depthMask(boolean flag) { GL11.glDepthMask(flag); }
	public static void setDepthMask(boolean flag) { depthMask(flag); }
	public static void enableCull() { GL11.glEnable(GL11.GL_CULL_FACE); }
	public static void disableCull() { GL11.glDisable(GL11.GL_CULL_FACE); }
	public static void cullFace(int mode) { GL11.glCullFace(mode); }
	public static void enableLighting() { GL11.glEnable(GL11.GL_LIGHTING); }
	public static void disableLighting() { GL11.glDisable(GL11.GL_LIGHTING); }
	public static void enableColorMaterial() { GL11.glEnable(GL11.GL_COLOR_MATERIAL); }
	public static void disableColorMaterial() { GL11.glDisable(GL11.GL_COLOR_MATERIAL); }
	public static void enableRescaleNormal() { GL11.glEnable(GL12_RESCALE_NORMAL); }
	public static void disableRescaleNormal() { GL11.glDisable(GL12_RESCALE_NORMAL); }
	public static void normalize() { GL11.glEnable(GL11.GL_NORMALIZE); }
	public static void enableFog() { GL11.glEnable(GL11.GL_FOG); }
	public static void disableFog() { GL11.glDisable(GL11.GL_FOG); }
	public static void shadeModel(int mode) { GL11.glShadeModel(mode); }
	private static final int GL12_RESCALE_NORMAL = 32826;

	public static void enableTexture2D() { GL11.glEnable(GL11.GL_TEXTURE_2D); }
	public static void disableTexture2D() { GL11.glDisable(GL11.GL_TEXTURE_2D); }
	public static void enableColorLogic() { GL11.glEnable(GL11.GL_COLOR_LOGIC_OP); }
	public static void disableColorLogic() { GL11.glDisable(GL11.GL_COLOR_LOGIC_OP); }
	public static void colorLogicOp(int opcode) { GL11.glLogicOp(opcode); }
	public static void enableTexture() { enableTexture2D(); }
	public static void disableTexture() { disableTexture2D(); }
	public static void setActiveTexture(int texture) { activeTexture = texture; GL13.glActiveTexture(texture); }
	public static void bindTexture(int texture) { GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture); }
	public static void unbindTexture(int texture) { GL11.glDeleteTextures(texture); }
	// a new texture name for a texture that has none yet (its callers keep it as their id)
	public static int currentTextureId() { return GL11.glGenTextures(); }
	public static void enableTexGen(TexCoord coord) { GL11.glEnable(coord.capability); }
	public static void disableTexGen(TexCoord coord) { GL11.glDisable(coord.capability); }
	public static void texGenMode(TexCoord coord, int mode) { GL11.glTexGeni(coord.coord, GL11.GL_TEXTURE_GEN_MODE, mode); }
	public static void texGenParam(TexCoord coord, int name, FloatBuffer params) { GL11.glTexGen(coord.coord, name, params); }
	public static void resetState() { bindTexture(0); resetColor(); }

	public static void enterFast() { fastMode = true; }
	public static void leaveFast() { fastMode = false; }
	public static void beginGroup(String name) { group = name; }
	// ModConfig's name for selecting a texture unit (GL_TEXTURE0 + n).
	public static void beginGroup(int textureUnit) { setActiveTexture(textureUnit); }
}

// Stand-in for the host game's OpenGL helper: texture units, lightmap coordinates, framebuffer, buffer and uniform calls forwarded to LWJGL.
package flashy;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import org.lwjgl.opengl.ContextCapabilities;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GLContext;

public class Options {
	public static int defaultTexUnit = GL13.GL_TEXTURE0;
	public static int lightmapTexUnit = GL13.GL_TEXTURE1;
	public static int overlayTexUnit = GL13.GL_TEXTURE2;
	public static int lightmapUnit = lightmapTexUnit;
	public static int lightmapTexture = lightmapTexUnit;
	public static int lightmapCap = lightmapTexUnit;
	public static int offset = defaultTexUnit;
	public static boolean graphicsSupported = true;

	public static final int GL_COMBINE = GL13.GL_COMBINE;
	public static final int GL_INTERPOLATE = GL13.GL_INTERPOLATE;
	public static final int GL_PRIMARY_COLOR = GL13.GL_PRIMARY_COLOR;
	public static final int GL_CONSTANT = GL13.GL_CONSTANT;
	public static final int GL_PREVIOUS = GL13.GL_PREVIOUS;
	public static final int GL_COMBINE_RGB = GL13.GL_COMBINE_RGB;
	public static final int GL_COMBINE_ALPHA = GL13.GL_COMBINE_ALPHA;
	public static final int GL_SOURCE0_RGB = GL13.GL_SOURCE0_RGB;
	public static final int GL_SOURCE1_RGB = GL13.GL_SOURCE1_RGB;
	public static final int GL_SOURCE2_RGB = GL13.GL_SOURCE2_RGB;
	public static final int GL_SOURCE0_ALPHA = GL13.GL_SOURCE0_ALPHA;
	public static final int GL_SOURCE1_ALPHA = GL13.GL_SOURCE1_ALPHA;
	public static final int GL_OPERAND0_RGB = GL13.GL_OPERAND0_RGB;
	public static final int GL_OPERAND1_RGB = GL13.GL_OPERAND1_RGB;
	public static final int GL_OPERAND2_RGB = GL13.GL_OPERAND2_RGB;
	public static final int GL_OPERAND0_ALPHA = GL13.GL_OPERAND0_ALPHA;
	public static final int GL_OPERAND1_ALPHA = GL13.GL_OPERAND1_ALPHA;

	public static final int FRAMEBUFFER = GL30.GL_FRAMEBUFFER;
	public static final int RENDERBUFFER = GL30.GL_RENDERBUFFER;
	public static final int COLOR_ATTACHMENT = GL30.GL_COLOR_ATTACHMENT0;
	public static final int DEPTH_ATTACHMENT = GL30.GL_DEPTH_ATTACHMENT;
	public static final int FRAMEBUFFER_COMPLETE = GL30.GL_FRAMEBUFFER_COMPLETE;
	public static final int INCOMPLETE_ATTACHMENT = GL30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT;
	public static final int INCOMPLETE_MISSING_ATTACHMENT = GL30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT;
	public static final int INCOMPLETE_DRAW_BUFFER = GL30.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER;
	public static final int INCOMPLETE_READ_BUFFER = GL30.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER;
	public static final int arrayBuffer = GL15.GL_ARRAY_BUFFER;
	public static final int VERTEX_ARRAY = GL11.GL_VERTEX_ARRAY;
	public static final int TEXTURE_COORD_ARRAY = GL11.GL_TEXTURE_COORD_ARRAY;
	public static final int COLOR_ARRAY = GL11.GL_COLOR_ARRAY;

	public static void setLightmapCoords(int unit, float u, float v) {
		GL13.glMultiTexCoord2f(unit, u, v);
	}
	public static void setLightmapTextureCoords(int unit, float u, float v) { setLightmapCoords(unit, u, v); }
	public static void setLightmap(int unit, float u, float v) { setLightmapCoords(unit, u, v); }
	public static void setOffset(int unit) { GL13.glClientActiveTexture(unit); }
	public static void enable(int clientState) { GL11.glEnableClientState(clientState); }
	public static void set(int clientState, int enabled) {
		if (enabled != 0) GL11.glEnableClientState(clientState); else GL11.glDisableClientState(clientState);
	}
	public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) { GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha); }
	// Called with the blend factors (770, 771, 1, 0).
	public static void setColor(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) { blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha); }

	private static ContextCapabilities caps() { return GLContext.getCapabilities(); }
	public static boolean isFramebufferSupported() { return caps().OpenGL30 || caps().GL_EXT_framebuffer_object; }
	public static boolean isFramebufferEnabled() { return isFramebufferSupported(); }
	public static boolean isSupported() { return caps().OpenGL21 || caps().GL_ARB_shader_objects; }
	public static String getVersion() { return GL11.glGetString(GL11.GL_VERSION); }
	public static String summary() {
		return System.getProperty("os.arch") + ", " + Runtime.getRuntime().availableProcessors() + " processors";
	}

	public static int genFramebuffer() { return GL30.glGenFramebuffers(); }
	public static void bindFramebuffer(int target, int framebuffer) { GL30.glBindFramebuffer(target, framebuffer); }
	public static void deleteFramebuffer(int framebuffer) { GL30.glDeleteFramebuffers(framebuffer); }
	public static int checkFramebufferStatus(int target) { return GL30.glCheckFramebufferStatus(target); }
	public static void framebufferTexture2D(int target, int attachment, int texTarget, int texture, int level) { GL30.glFramebufferTexture2D(target, attachment, texTarget, texture, level); }
	public static void framebufferRenderbuffer(int target, int attachment, int rbTarget, int renderbuffer) { GL30.glFramebufferRenderbuffer(target, attachment, rbTarget, renderbuffer); }
	public static int genRenderbuffer() { return GL30.glGenRenderbuffers(); }
	public static void bindRenderbuffer(int target, int renderbuffer) { GL30.glBindRenderbuffer(target, renderbuffer); }
	public static void deleteRenderbuffer(int renderbuffer) { GL30.glDeleteRenderbuffers(renderbuffer); }
	public static void renderbufferStorage(int target, int format, int width, int height) { GL30.glRenderbufferStorage(target, format, width, height); }
	public static int genBuffer() { return GL15.glGenBuffers(); }
	public static void bindBuffer(int target, int buffer) { GL15.glBindBuffer(target, buffer); }
	public static void bufferData(int target, ByteBuffer data, int usage) { GL15.glBufferData(target, data, usage); }
	public static void deleteBuffer(int buffer) { GL15.glDeleteBuffers(buffer); }

	public static void setUniform1(int location, IntBuffer values) { GL20.glUniform1(location, values); }
	public static void setUniform2(int location, IntBuffer values) { GL20.glUniform2(location, values); }
	public static void setUniform3(int location, IntBuffer values) { GL20.glUniform3(location, values); }
	public static void setUniform4(int location, IntBuffer values) { GL20.glUniform4(location, values); }
	public static void setUniform1(int location, FloatBuffer values) { GL20.glUniform1(location, values); }
	public static void setUniform2(int location, FloatBuffer values) { GL20.glUniform2(location, values); }
	public static void setUniform3(int location, FloatBuffer values) { GL20.glUniform3(location, values); }
	public static void setUniform4(int location, FloatBuffer values) { GL20.glUniform4(location, values); }
	public static void setUniformMatrix2(int location, boolean transpose, FloatBuffer values) { GL20.glUniformMatrix2(location, transpose, values); }
	public static void setUniformMatrix3(int location, boolean transpose, FloatBuffer values) { GL20.glUniformMatrix3(location, transpose, values); }
	public static void setUniformMatrix4(int location, boolean transpose, FloatBuffer values) { GL20.glUniformMatrix4(location, transpose, values); }
}

// Stand-in for the host game's GL helper for shader programs: passes each call to LWJGL's GL20 (program create/link/query/delete/use, attribute and uniform locations).
package flashy;

import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

public class GlCap {
	public static final int LINK_STATUS = GL20.GL_LINK_STATUS;
	public static final int PREFIX = GL13.GL_TEXTURE0;

	public static int create() {
		return GL20.glCreateProgram();
	}

	public static void link(int program) {
		GL20.glLinkProgram(program);
	}

	public static int getParameter(int program, int name) {
		return GL20.glGetProgrami(program, name);
	}

	public static String getInfoLog(int program, int maxLength) {
		return GL20.glGetProgramInfoLog(program, maxLength);
	}

	public static void delete(int program) {
		GL20.glDeleteProgram(program);
	}

	public static int getIndex(int program, CharSequence name) {
		return GL20.glGetAttribLocation(program, name);
	}

	public static void selectRevision(int program) {
		GL20.glUseProgram(program);
	}

	public static int findCap(int program, CharSequence name) {
		return GL20.glGetUniformLocation(program, name);
	}

	public static void applyCap(int location, int value) {
		GL20.glUniform1i(location, value);
	}
}

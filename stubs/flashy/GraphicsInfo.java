// Stand-in for the host game's graphics limits query: the largest texture the GL context takes.
package flashy;

import org.lwjgl.opengl.GL11;

public class GraphicsInfo {
	public static int getMaxTextureSize() {
		return GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
	}
}

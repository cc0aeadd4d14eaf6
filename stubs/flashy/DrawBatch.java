// Stand-in for the host game's item lighting helper: switches the fixed-function lights and colour material on and off through GL11.
package flashy;

import org.lwjgl.opengl.GL11;

public class DrawBatch {
	public static void disableStandardItemLighting() {
		GlStateManager.disableLighting();
		GL11.glDisable(GL11.GL_LIGHT0);
		GL11.glDisable(GL11.GL_LIGHT1);
		GlStateManager.disableColorMaterial();
	}

	public static void enableStandardItemLighting() {
		GlStateManager.enableLighting();
		GL11.glEnable(GL11.GL_LIGHT0);
		GL11.glEnable(GL11.GL_LIGHT1);
		GlStateManager.enableColorMaterial();
	}

	public static void enableGUIStandardItemLighting() {
		GlStateManager.pushMatrix();
		enableStandardItemLighting();
		GlStateManager.popMatrix();
	}

	// The other names its callers use.
	public static void begin() { disableStandardItemLighting(); }
	public static void end() { enableStandardItemLighting(); }
	public static void setup() { disableStandardItemLighting(); }
	public static void prepare() { disableStandardItemLighting(); }
	public static void disable() { disableStandardItemLighting(); }
	public static void enable() { enableStandardItemLighting(); }
	public static void disableLighting() { disableStandardItemLighting(); }
	public static void disableItemLighting() { disableStandardItemLighting(); }
	public static void disableStandardLighting() { disableStandardItemLighting(); }
	public static void enableItemLighting() { enableStandardItemLighting(); }
	public static void enableStandardLighting() { enableStandardItemLighting(); }
	public static void enableGuiLighting() { enableGUIStandardItemLighting(); }
}

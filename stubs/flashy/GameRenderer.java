// Stand-in for the host game's world renderer: the lightmap switch, the map renderer it holds, camera set-up and reload (empty).
package flashy;

public class GameRenderer {

	private final MapRenderer mapRenderer = new MapRenderer();
	private boolean lightmapEnabled;

	public MapRenderer getMapRenderer() {
		return this.mapRenderer;
	}

	public void enableLightmap() {
		this.lightmapEnabled = true;
	}

	public void disableLightmap() {
		this.lightmapEnabled = false;
	}

	/** Sets up the camera for a render pass (no rendering here). */
	public void setupCamera(float partialTicks, int pass) {
	}

	/** Draws the world for a render pass (no rendering here); the client draws its own over it, before the hand. */
	public void renderWorldPass(int pass, float partialTicks) {
		Client.eventBus.post(new FloatBox(partialTicks));
	}

	/** Reloads the world renderers (no rendering here). */
	public void reload() {
	}

	/** Switches to the next screen shader (no shaders here). */
	public void nextEffect() {
	}
}

// Stand-in for the host game's world renderer: the lightmap switch and the map renderer it holds.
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
}

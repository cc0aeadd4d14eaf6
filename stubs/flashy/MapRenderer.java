// Stand-in for the host game's map item renderer: draws a map's data (nothing is drawn here).
package flashy;

public class MapRenderer {

	public void renderMap(MapLayer map, boolean noOverlay) {
	}

	public void render(MapLayer map, boolean noOverlay) {
		renderMap(map, noOverlay);
	}
}

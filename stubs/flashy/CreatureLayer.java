// Stand-in for the host game's saddle layer of the pig renderer (TexturedRenderer adds it): keeps its renderer; it draws nothing.
package flashy;

public class CreatureLayer implements RenderLayer {
	private final TexturedRenderer renderer;

	public CreatureLayer(TexturedRenderer renderer) {
		this.renderer = renderer;
	}
}

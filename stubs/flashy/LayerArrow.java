// Stand-in for the host game's stuck-arrows render layer: keeps the model part the arrows sit in; it draws nothing.
package flashy;

public class LayerArrow implements RenderLayer {
	private final ModelPart part;

	public LayerArrow(ModelPart part) {
		this.part = part;
	}
}

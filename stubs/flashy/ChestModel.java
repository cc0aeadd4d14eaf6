// Stand-in for the host game's chest model: the lid part the renderer turns, with no boxes of its own; renderAll renders its parts.
package flashy;

public class ChestModel extends BaseModel {
	public ModelPart hatTop = new ModelPart(this);

	public void renderAll() {
		hatTop.render(0.0625F);
	}
}

// Stand-in for the host game's banner block-entity renderer (RenderContext registers it for Weights): draws nothing.
package flashy;

public class ItemStackRenderer extends Renderer {
	@Override
	public void render(TileEntity tileEntity, double x, double y, double z, float partialTicks, int destroyStage) {
	}
}

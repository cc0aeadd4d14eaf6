// Stand-in for the host game's sign block-entity renderer (RenderContext registers it for EntryStore2): draws nothing.
package flashy;

public class EntryStoreRenderer extends Renderer {
	@Override
	public void render(TileEntity tileEntity, double x, double y, double z, float partialTicks, int destroyStage) {
	}
}

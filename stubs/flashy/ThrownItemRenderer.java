// Stand-in for the host game's thrown-item renderer: keeps the item it shows and the item renderer; the stack it would draw is that item, one of it.
package flashy;

public class ThrownItemRenderer extends ShadowRenderer {
	protected final ItemStack item;
	protected final LinkedStrings itemRenderer;

	public ThrownItemRenderer(RenderManager2 manager, ItemStack item, LinkedStrings itemRenderer) {
		super(manager);
		this.item = item;
		this.itemRenderer = itemRenderer;
	}

	public ItemStack2 createRenderState(Entity entity) {
		return new ItemStack2(item, 1, 0);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return TextureAtlas.defaultLocation;
	}
}

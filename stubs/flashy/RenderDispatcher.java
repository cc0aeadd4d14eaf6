// Stand-in for the host game's block render dispatcher: looks block models up in the first commit's model table (ResolverRegistry), keeps item models in a map; the model renderer it hands out draws nothing.
package flashy;

import java.util.HashMap;
import java.util.Map;

public class RenderDispatcher {
	private final ResolverRegistry shapes;
	private final ModelRenderer modelRenderer = new ModelRenderer();
	private final ItemModels itemModels = new ItemModels();

	public RenderDispatcher(ResolverRegistry shapes) {
		this.shapes = shapes;
	}

	public ResolverRegistry getModelBuilder() { return shapes; }
	public ModelRenderer getModelRenderer() { return modelRenderer; }
	public ModelRenderer getLayerRenderer() { return modelRenderer; }
	public ItemModels getRenderer() { return itemModels; }

	public Handle getModel(BindingState state, World world, Vector32 pos) {
		return shapes.lookupCached(state);
	}

	public Handle resolveModel(BindingState state, World world, Vector32 pos) {
		return getModel(state, world, pos);
	}

	public void renderLayers(BindingState state, float brightness) {
		modelRenderer.render(getModel(state, null, null), brightness, 1.0F, 1.0F, 1.0F);
	}

	public static class ModelRenderer {
		public boolean renderModel(World world, Handle model, BindingState state, Vector32 pos, VertexBuilder builder, boolean checkSides) {
			return false;
		}

		public void render(Handle model, float brightness, float red, float green, float blue) {
		}
	}

	public static class ItemModels {
		private final Map<ItemStack, Handle> models = new HashMap<>();

		public void register(ItemStack item, Handle model) {
			models.put(item, model);
		}

		public Handle getModel(ItemStack2 stack) {
			return stack == null ? null : models.get(stack.getItem());
		}
	}
}

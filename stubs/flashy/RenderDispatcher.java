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

	public Handle getModel(BindingState state) {
		return getModel(state, null, null);
	}

	public RenderDispatcher getModels() { return this; }
	public RenderDispatcher getFactory() { return this; }
	public Handle getHandle(BindingState state) { return getModel(state); }

	public AnimatedSprite getParticleSprite(BindingState state) {
		Handle model = getModel(state);
		return model == null ? null : model.toSprite();
	}

	public Handle resolveModel(BindingState state, World world, Vector32 pos) {
		return getModel(state, world, pos);
	}

	// Whether a block is drawn by its block-entity renderer (so held, it is drawn as that block).
	public boolean shouldRenderBlock3d(Block block, int meta) {
		return block != null && block.getRenderType() == RenderType.ENTITY;
	}

	public void renderModel(ItemStack2 stack, Handle model) {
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

		public AnimatedSprite getSprite(ItemStack item) {
			Handle model = models.get(item);
			return model == null ? null : model.toSprite();
		}

		/** (render) The sprite of an item with a damage value (TerrainParticle); the stand-in keeps one model per item. */
		public AnimatedSprite getSprite(ItemStack item, int meta) {
			return this.getSprite(item);
		}

		public Handle getModel(ItemStack2 stack) {
			return stack == null ? null : models.get(stack.getItem());
		}
	}
}

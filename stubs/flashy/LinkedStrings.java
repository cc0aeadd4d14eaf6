// Stand-in for the host game's item renderer: the z offsets and item models it keeps; rendering an item draws nothing.
package flashy;

public class LinkedStrings {
	private final RenderDispatcher.ItemModels models = new RenderDispatcher.ItemModels();
	public float zLevel;
	public float offset;

	public RenderDispatcher.ItemModels getRenderer() { return models; }

	public boolean isModelVisible(ItemStack2 stack) {
		Handle model = models.getModel(stack);
		return model != null && model.is3d();
	}

	public void renderWithMode(ItemStack2 stack, BodyPart view) {
		renderItem(stack, models.getModel(stack));
	}

	public void renderEntity(ItemStack2 stack, Entity entity, BodyPart view) {
		renderWithMode(stack, view);
	}

	public void renderItem(ItemStack2 stack, int x, int y) {}
	public void renderItem(ItemStack2 stack, Handle model) {}
	public void renderSafely(ItemStack2 stack, int x, int y) { if (stack != null) renderItem(stack, x, y); }
	public void renderItemOverlay(FontRenderer font, ItemStack2 stack, int x, int y) { drawNameTag(font, stack, x, y, null); }
	public void drawNameTag(FontRenderer font, ItemStack2 stack, int x, int y, String text) {
		if (stack == null) return;
		String label = text != null ? text : stack.getCount() != 1 ? String.valueOf(stack.getCount()) : null;
		if (label != null) font.drawStringWithShadow(label, x + 19 - 2 - font.getStringWidth(label), y + 6 + 3, 16777215);
	}
}

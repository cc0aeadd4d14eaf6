// Stand-in for the host game's item renderer: the z offsets it keeps; rendering an item draws nothing.
package flashy;

public class LinkedStrings {
	public float zLevel;
	public float offset;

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

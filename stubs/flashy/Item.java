// Stand-in for the host game's texture-packing cell (TilePacker, Quadrant): a sprite, its size rounded up to the spacing and grown by the padding, and whether it is turned; larger cells sort first.
package flashy;

public class Item implements Comparable<Item> {
	private final AnimatedSprite sprite;
	private final int spacing;
	private int width;
	private int height;
	private boolean rotated;

	public Item(AnimatedSprite sprite, int spacing) {
		this.sprite = sprite;
		this.spacing = spacing;
		this.width = roundUp(sprite.getWidth2());
		this.height = roundUp(sprite.getHeight2());
	}

	private int roundUp(int size) {
		return spacing > 0 ? (size + spacing - 1) / spacing * spacing : size;
	}

	public AnimatedSprite getSprite() { return sprite; }
	public int getWidth() { return rotated ? height : width; }
	public int getHeight() { return rotated ? width : height; }
	public boolean getBorder() { return rotated; }
	public void rotate() { rotated = !rotated; }

	public void applyPadding(int padding) {
		width = roundUp(width + 2 * padding);
		height = roundUp(height + 2 * padding);
	}

	@Override
	public int compareTo(Item other) {
		if (getHeight() != other.getHeight()) return other.getHeight() - getHeight();
		if (getWidth() != other.getWidth()) return other.getWidth() - getWidth();
		return String.valueOf(sprite.getName()).compareTo(String.valueOf(other.sprite.getName()));
	}
}

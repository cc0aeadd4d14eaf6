// Stand-in for the host game's banner block entity the first commit names Weights: its stored id and count, the
// pattern layers a banner stack carries (none read here) and the pattern kinds (none listed in the project).
package flashy;

public class Weights extends TileEntity {
	private int storedId;
	private int storedCount;

	public int getStoredId() {
		return this.storedId;
	}

	public int getStoredCount() {
		return this.storedCount;
	}

	/** Writes the banner's data into the item tag: the tag layout is not in the project, so nothing is written. */
	public static void write(CompoundTag tag, int storedId, int storedCount) {
	}

	public static int getBaseValue(ItemStack2 stack) {
		return 0;
	}

	public static int getLayerCount(ItemStack2 stack) {
		return 0;
	}

	public static int countLayers(ItemStack2 stack) {
		return 0;
	}

	/** The pattern kinds a recipe can add: none listed in the project. */
	public enum ItemKind {
		;

		public String getId() {
			return null;
		}

		public String[] getLayout() {
			return null;
		}

		public ItemStack2 getStack() {
			return null;
		}

		public boolean hasStack() {
			return false;
		}

		public boolean isCraftable() {
			return false;
		}
	}
}

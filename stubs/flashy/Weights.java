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

	/** (blocks R2) Takes the banner's data from the placed item (FacingBlockRule): its base colour is the item's damage, as the dropped item carries it. */
	public void attachStack(ItemStack2 stack) {
		this.storedId = stack.getData();
	}

	/** (blocks R2) Writes a base colour and pattern list into an item tag (FacingBlockRule): the tag layout is not in the project, so nothing is written. */
	public static void writeKind(CompoundTag tag, int base, ListTag patterns) {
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

	/** (blocks R2) Another name of countLayers (SnowLayerBlock, the cauldron washing a banner). */
	public static int countEntries(ItemStack2 stack) {
		return countLayers(stack);
	}

	/** (blocks R2) Removes the last pattern layer of a banner stack: the stand-in keeps no layers, so there is none to remove. */
	public static void removeLastEntry(ItemStack2 stack) {
	}

	/** The pattern kinds a recipe can add: none listed in the project. */
	public enum ItemKind {
		;

		public String getId() {
			return null;
		}

		/** (blocks R2) The name of the pattern kind. */
		public String getName() {
			return this.name().toLowerCase();
		}

		/** (blocks R2) The pattern kind stored under the value in a tag: none is listed in the project. */
		public static ItemKind fromValue(String value) {
			for (ItemKind kind : values()) {
				if (kind.getId() != null && kind.getId().equals(value)) {
					return kind;
				}
			}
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

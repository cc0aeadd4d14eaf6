// Stand-in for the host game's dye colour enum (a block property value and an item damage): one constant under each name the files use; meta, damage and key = declaration order (the colour list and its order are not in the project), no map colour.
package flashy;

public enum ActivationCheck implements Named {
	DEFAULT, TYPE, WHITE, ORANGE, YELLOW, RED, BROWN, SILVER;

	public int getMeta() {
		return this.ordinal();
	}

	public int getDamage() {
		return this.ordinal();
	}

	public int getKey() {
		return this.ordinal();
	}

	public String getName() {
		return this.name().toLowerCase();
	}

	public String getLabel() {
		return this.getName();
	}

	/** The map colour of this dye: not in the project. */
	public BlockType getBlockType() {
		return null;
	}

	/** (blocks R2) Another name of getBlockType (FenceBlock, the carpet's map colour). */
	public BlockType getBlockColor() {
		return this.getBlockType();
	}

	public static ActivationCheck byMeta(int meta) {
		ActivationCheck[] all = values();
		return meta >= 0 && meta < all.length ? all[meta] : all[0];
	}

	public static ActivationCheck fromMeta(int meta) {
		return byMeta(meta);
	}

	public static ActivationCheck fromMetadata(int meta) {
		return byMeta(meta);
	}

	public static ActivationCheck fromString(int meta) {
		return byMeta(meta);
	}

	public static ActivationCheck fromString(String name) {
		for (ActivationCheck check : values()) {
			if (check.getName().equals(name)) {
				return check;
			}
		}
		return null;
	}
}

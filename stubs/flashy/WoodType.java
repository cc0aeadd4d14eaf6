// Stand-in for the host game's wood kind enum (the planks/log/sapling variant property values), in the order the first
// commit's metadata gives them (CipheredBlock: the fifth and sixth kinds are metadata 4 and 5); FIRST..SIXTH are the
// same kinds under the other names the files use (VARIANT_A..F taken in letter order).
package flashy;

public enum WoodType implements Named {
	OAK, SPRUCE, BIRCH, JUNGLE, ACACIA, DARK_OAK;

	public static final WoodType DEFAULT = OAK;
	public static final WoodType FIRST = OAK;
	public static final WoodType SECOND = SPRUCE;
	public static final WoodType THIRD = BIRCH;
	public static final WoodType FOURTH = JUNGLE;
	public static final WoodType FIFTH = ACACIA;
	public static final WoodType SIXTH = DARK_OAK;
	public static final WoodType VARIANT_A = OAK;
	public static final WoodType VARIANT_B = SPRUCE;
	public static final WoodType VARIANT_C = BIRCH;
	public static final WoodType VARIANT_D = JUNGLE;
	public static final WoodType VARIANT_E = ACACIA;
	public static final WoodType VARIANT_F = DARK_OAK;
	/** The fruiting kind of the second leaves block (CropBlock5): which kind it is is not in the project, so unset. */
	public static final WoodType FRUITING = null;

	public int getIndex() {
		return this.ordinal();
	}

	public int getMeta() {
		return this.ordinal();
	}

	public int toMeta() {
		return this.ordinal();
	}

	/** The map colour: the project gives none per kind, so every kind answers the wood material's (STATE_25's) colour. */
	public BlockType getType() {
		return BlockType.KIND_14;
	}

	public BlockType toBlockType() {
		return this.getType();
	}

	public String getName() {
		return this.name().toLowerCase();
	}

	public static WoodType byIndex(int index) {
		WoodType[] all = values();
		return index >= 0 && index < all.length ? all[index] : OAK;
	}

	public static WoodType fromIndex(int index) {
		return byIndex(index);
	}

	public static WoodType byMeta(int meta) {
		return byIndex(meta);
	}

	public static WoodType byMetadata(int meta) {
		return byIndex(meta);
	}

	/** (client) The item-subtype names (TitleFunction11/12/14/15): the kind of a subtype, and its name. */
	public static WoodType fromId(int id) {
		return byIndex(id);
	}

	public String getDisplayName() {
		return this.getName();
	}
}

// Stand-in for the host game's flower-pot contents enum (a block property value): empty or the plant in the pot.
package flashy;

public enum FlashyState implements Named {
	EMPTY,
	MUSHROOM_BROWN,
	CACTUS,
	OAK_SAPLING,
	SPRUCE_SAPLING,
	BIRCH_SAPLING,
	JUNGLE_SAPLING,
	ACACIA_SAPLING,
	DARK_OAK_SAPLING,
	DEAD_BUSH,
	FERN,
	DANDELION,
	POPPY,
	BLUE_ORCHID,
	ALLIUM,
	HOUSTONIA,
	RED_TULIP,
	ORANGE_TULIP,
	WHITE_TULIP,
	PINK_TULIP,
	OXEYE_DAISY,
	MUSHROOM_RED;

	@Override
	public String getName() {
		return this.name().toLowerCase();
	}
}

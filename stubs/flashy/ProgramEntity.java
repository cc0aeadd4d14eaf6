// Stand-in for the host game's interaction-object interface as the enchanting table's block entity implements it: a named, ticking block entity that opens a menu.
package flashy;

public interface ProgramEntity {
	String getTypeId();

	void tick();

	String getName();

	boolean hasCustomName();

	Expression getDisplayName();

	BlockAllocator createMenu(Context context, Player2 player);
}

// Stand-in for the host game's interaction-object interface as the enchanting table's block entity implements it: a named (Container), ticking block entity that opens a menu.
package flashy;

public interface ProgramEntity extends Container {
	String getTypeId();

	void tick();

	Expression getDisplayName();

	BlockAllocator createMenu(Context context, Player2 player);
}

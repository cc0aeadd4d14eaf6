// Stand-in for the host game's sign block entity: the block entity the sign blocks create and the sign item opens for editing (BaseBlock, PlacingBlock); it holds no text here.
package flashy;

public class EntryStore2 extends TileEntity {
	/** Runs the sign's click actions for the player: a sign of the stand-in holds none, so nothing runs. */
	public boolean containsTracker(Player2 player) {
		return false;
	}
}

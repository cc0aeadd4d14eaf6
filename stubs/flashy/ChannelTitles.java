// Stand-in for the host game's disguised-block kinds (the stone kinds a disguised block imitates): the one kind PieceSelector names; its metadata is unset (nothing in the project gives it).
package flashy;

public enum ChannelTitles {
	BRICK;

	private int meta;

	public int id() {
		return this.meta;
	}
}

// Stand-in for the host game's tile entity lookup mode of a chunk: the one mode the project names (CellGrid).
package flashy;

public enum TileQuery {
	DEFAULT
}

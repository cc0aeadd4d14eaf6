// Stand-in for the host game's tile entity lookup mode of a chunk (create now, queue, or only look).
package flashy;

public enum TileQuery {
	DEFAULT,
	QUEUED,
	CHECK
}

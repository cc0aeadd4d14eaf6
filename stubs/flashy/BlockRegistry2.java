// Stand-in for the host game's monument stone type (the variants of the monument stone block: its walls, floors and roof).
package flashy;

public enum BlockRegistry2 {
	WALL, FLOOR, ROOF
}

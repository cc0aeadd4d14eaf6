// Stand-in for the host game's vertex builder draw mode (how its buffer is sorted and drawn), as its callers name it.
package flashy;

public enum RenderMode {
	DEFAULT,
	SINGLE;
}

// Stand-in for the host game's vertex builder draw mode (how its buffer is sorted and drawn), as its callers name it.
package flashy;

public enum RenderMode {
	DEFAULT,
	SINGLE;

	// The sound instances' name for the mode's code (RenderState.getMode() of a sound: its attenuation kind, read by SoundManager).
	public int getAttenuation() {
		return this.ordinal();
	}
}

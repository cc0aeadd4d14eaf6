// Stand-in for the host game's text field input mode, as the text field names it.
package flashy;

public enum InputMode {
	ANY;
}

// Stand-in for the host game's chat click action: what a click on a chat component does; only the action the first commit names.
package flashy;

public enum ClickAction {
	OPEN_FILE
}

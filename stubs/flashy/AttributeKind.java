// Stand-in for the host game's chat hover-event kinds; only the kind the first commit names is declared.
package flashy;

public enum AttributeKind {
	NAME
}

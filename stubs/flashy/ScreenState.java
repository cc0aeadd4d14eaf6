// Stand-in for the host game's stream-error kinds shown by GlErrorScreen: each kind's message is a translated component keyed by the kind's name; none carries a link.
package flashy;

public enum ScreenState {
	GRAPHICS_UNSUPPORTED,
	KNOWN_FAILURE,
	FAILURE,
	OS_TOO_OLD_MAIN,
	OS_TOO_OLD_ALTERNATE,
	OS_TOO_OLD,
	MISSING_PROPERTY_BASIC,
	MISSING_PROPERTY,
	AUTH_REJECTED,
	NOT_AUTHORIZED,
	UNAVAILABLE,
	ERROR_CODE;

	public Expression getMessage() {
		return new ArrayCursor(name());
	}

	public Expression getLinkLabel() {
		return null;
	}
}

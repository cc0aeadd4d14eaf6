// Stand-in for the host's sign-in session type: only the kind the project names.
package flashy;

public enum SessionType {
	BASIC;

	public static SessionType fromString(String text) {
		for (SessionType type : values()) {
			if (type.name().equalsIgnoreCase(text)) {
				return type;
			}
		}
		return null;
	}
}

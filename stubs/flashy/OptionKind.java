// Stand-in for the host's sound category: only the master category is named in the project (MAIN and DEFAULT are its other names there).
package flashy;

import java.util.Locale;

public enum OptionKind {
	MASTER;

	public static final OptionKind MAIN = MASTER;
	public static final OptionKind DEFAULT = MASTER;

	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}

	public int getId() {
		return ordinal();
	}

	public static OptionKind byName(String name) {
		for (OptionKind kind : values()) {
			if (kind.getName().equals(name)) {
				return kind;
			}
		}
		return null;
	}
}

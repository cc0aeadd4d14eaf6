// Stand-in for the host's sound category: the categories the project names (MAIN and DEFAULT are other names of MASTER there).
package flashy;

import java.util.Locale;

public enum OptionKind {
	MASTER,
	ANIMALS,
	BLOCKS,
	MOBS,
	PLAYERS,
	WEATHER;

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

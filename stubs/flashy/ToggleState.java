// Stand-in for the host's double-height plant type (a block property value), with the kinds the project names; the metadata is the position in this list.
package flashy;

public enum ToggleState implements Named {
	DEFAULT, GRASS, FERN, LILAC, ROSE, PEONY, standard, extra;

	public int getMeta() {
		return ordinal();
	}

	public static ToggleState fromMeta(int meta) {
		ToggleState[] states = values();
		return meta >= 0 && meta < states.length ? states[meta] : states[0];
	}

	public static ToggleState fromId(int id) {
		return fromMeta(id);
	}

	@Override
	public String getName() {
		return name().toLowerCase();
	}

	public String getTitle() {
		return getName();
	}
}

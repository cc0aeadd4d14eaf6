// Stand-in for the host game's server-list entry: the server's name and address, what the last ping reported, and its icon; saved as NBT.
package flashy;

public class ItemData {
	public String name;
	public String address;
	public String motd;
	public String populationInfo;
	public String version;
	public int protocol;
	public long ping;
	public String playerList;
	private String iconData;

	private boolean lan;
	private Mode mode = Mode.DEFAULT;

	public ItemData(String name, String address) {
		this.name = name;
		this.address = address;
	}

	// A server entry made from a list line (lan: found on the local network, not saved).
	public ItemData(String name, String address, boolean lan) {
		this(name, address);
		this.lan = lan;
	}

	public boolean isLan() {
		return this.lan;
	}

	// The server's resource-pack mode, which the edit screen cycles through and shows by its label. The first commit
	// names none of the modes: one constant stands for them, so the cycle stays on it; its label is keyed by its name.
	public enum Mode {
		DEFAULT;

		public Expression getLabel() {
			return new ArrayCursor(name());
		}
	}

	public Mode getMode() {
		return this.mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void copyFrom(ItemData other) {
		this.name = other.name;
		this.address = other.address;
		this.mode = other.mode;
		this.iconData = other.iconData;
	}

	public void setIconData(String iconData) {
		this.iconData = iconData;
	}

	public CompoundTag toTag() {
		CompoundTag tag = new CompoundTag();
		tag.setString("name", name);
		tag.setString("address", address);
		if (iconData != null) {
			tag.setString("iconData", iconData);
		}
		return tag;
	}

	public static ItemData fromTag(CompoundTag tag) {
		ItemData data = new ItemData(tag.getString("name"), tag.getString("address"));
		if (tag.hasKey("iconData", 8)) {
			data.setIconData(tag.getString("iconData"));
		}
		return data;
	}
}

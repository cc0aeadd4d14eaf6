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

	public ItemData(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public void setIconData(String iconData) {
		this.iconData = iconData;
	}

	public CompoundTag toTag() {
		CompoundTag tag = new CompoundTag();
		tag.setString("name", name);
		tag.setString("address", address);
		if (iconData != null) {
			tag.setString("icon", iconData);
		}
		return tag;
	}

	public static ItemData fromTag(CompoundTag tag) {
		ItemData data = new ItemData(tag.getString("name"), tag.getString("address"));
		if (tag.hasKey("icon", 8)) {
			data.setIconData(tag.getString("icon"));
		}
		return data;
	}
}

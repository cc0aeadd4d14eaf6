// Stand-in for the host game's team packet: a team's name and, by mode, its settings and/or member names (the networked scoreboard sends it when a team is added, changed, removed or its members change).
package flashy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupEvent implements Message {
	private String name = "";
	private String displayName = "";
	private String prefix = "";
	private String suffix = "";
	private boolean friendlyFire;
	private boolean seeInvisible;
	private String visibility = "";
	private int color = -1;
	private List<String> names = new ArrayList<>();
	private int mode;

	public GroupEvent() {
	}

	/** The team's settings and members. */
	public GroupEvent(Group group, int mode) {
		this.name = group.getName();
		this.mode = mode;
		this.displayName = group.getDisplayName();
		this.prefix = group.getPrefix();
		this.suffix = group.getSuffix();
		this.friendlyFire = group.isFriendlyFire();
		this.seeInvisible = group.canSeeInvisible();
		this.visibility = group.getVisibility().name;
		this.color = group.getAlignment().getIndex();
		this.names.addAll(group.getNames());
	}

	/** Member names joining or leaving the team. */
	public GroupEvent(Group group, Collection<String> names, int mode) {
		this.name = group.getName();
		this.mode = mode;
		this.names.addAll(names);
	}

	@Override
	public void read(DataStream buf) throws IOException {
		name = buf.readString(32767);
		mode = buf.readByte();
		displayName = buf.readString(32767);
		prefix = buf.readString(32767);
		suffix = buf.readString(32767);
		friendlyFire = buf.readBoolean();
		seeInvisible = buf.readBoolean();
		visibility = buf.readString(32767);
		color = buf.readByte();
		names = new ArrayList<>();
		for (int i = buf.readVarInt(); i > 0; --i) {
			names.add(buf.readString(32767));
		}
	}

	@Override
	public void write(DataStream buf) throws IOException {
		buf.writeString(name);
		buf.writeByte(mode);
		buf.writeString(displayName);
		buf.writeString(prefix);
		buf.writeString(suffix);
		buf.writeBoolean(friendlyFire);
		buf.writeBoolean(seeInvisible);
		buf.writeString(visibility);
		buf.writeByte(color);
		buf.writeVarInt(names.size());
		for (String member : names) {
			buf.writeString(member);
		}
	}

	@Override
	public void accept(Visitable handler) {
		((PlayPacketHandler) handler).visit(this);
	}
}

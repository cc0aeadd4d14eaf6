// Stand-in for the host game's scoreboard team: its name, shown name, colour, prefix and suffix, friendly-fire and see-invisible flags, name-tag and death-message visibility, and its member names; a change is reported to the scoreboard through onGroupChanged, as Slot reports its changes through onSlotAdded.
package flashy;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class Group {
	private final Scoreboard scoreboard;
	private final String name;
	private final Set<String> names = new LinkedHashSet<>();
	private String displayName;
	private Alignment alignment = Alignment.SUFFIX;
	private String prefix = "";
	private String suffix = "";
	private boolean friendlyFire;
	private boolean seeInvisible;
	private Visibility visibility = Visibility.ALWAYS;
	private Visibility collision = Visibility.ALWAYS;

	public Group(Scoreboard scoreboard, String name) {
		this.scoreboard = scoreboard;
		this.name = name;
		this.displayName = name;
	}

	/** The player name with the team's prefix and suffix, or the name alone without a team. */
	public static String formatPlayerName(Group team, String playerName) {
		return team == null ? playerName : team.getPrefix() + playerName + team.getSuffix();
	}

	public String getName() {
		return this.name;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
		this.scoreboard.onGroupChanged(this);
	}

	public Alignment getAlignment() {
		return this.alignment;
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public String getColorPrefix() {
		return this.getPrefix();
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
		this.scoreboard.onGroupChanged(this);
	}

	public String getSuffix() {
		return this.suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
		this.scoreboard.onGroupChanged(this);
	}

	public boolean isFriendlyFire() {
		return this.friendlyFire;
	}

	public void setFriendlyFire(boolean friendlyFire) {
		this.friendlyFire = friendlyFire;
		this.scoreboard.onGroupChanged(this);
	}

	public boolean canSeeInvisible() {
		return this.seeInvisible;
	}

	public void setSeeInvisible(boolean seeInvisible) {
		this.seeInvisible = seeInvisible;
		this.scoreboard.onGroupChanged(this);
	}

	/** The name-tag visibility. */
	public Visibility getVisibility() {
		return this.visibility;
	}

	public void setVisibility(Visibility visibility) {
		this.visibility = visibility;
		this.scoreboard.onGroupChanged(this);
	}

	/** The death-message visibility (DataSerializer stores it beside the name-tag visibility). */
	public Visibility getCollision() {
		return this.collision;
	}

	public Visibility getDeathMessageVisibility() {
		return this.getCollision();
	}

	public void setCollision(Visibility collision) {
		this.collision = collision;
		this.scoreboard.onGroupChanged(this);
	}

	public Collection<String> getNames() {
		return this.names;
	}

	public Collection<String> getMembers() {
		return this.getNames();
	}

	public boolean isSameGroup(Group other) {
		return this == other;
	}

	/** Who sees a team member's name tag or death message; the constants are the ones the first commit names, name = the constant's own name. */
	public enum Visibility {
		ALWAYS, NEVER, HIDE_FOR_OTHER_TEAMS, HIDE_FOR_OWN_TEAM, TEAM, OTHER_TEAMS;

		public final String name = this.name();

		public static Visibility byName(String name) {
			for (Visibility v : values()) {
				if (v.name.equals(name)) {
					return v;
				}
			}
			return null;
		}
	}
}

// Stand-in for the host game's scoreboard team: name, shown name, prefix/suffix, members and name-tag visibility.
package flashy;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class Group {
	private final String name;
	private String displayName;
	private String prefix = "";
	private String suffix = "";
	private boolean friendlyFire = true;
	private boolean seeInvisible = true;
	private Visibility visibility = Visibility.ALWAYS;
	private final Set<String> members = new LinkedHashSet<String>();

	public Group(String name) {
		this.name = name;
		this.displayName = name;
	}

	public String getName() {
		return this.name;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return this.suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public boolean isFriendlyFire() {
		return this.friendlyFire;
	}

	public void setFriendlyFire(boolean friendlyFire) {
		this.friendlyFire = friendlyFire;
	}

	public boolean canSeeInvisible() {
		return this.seeInvisible;
	}

	public void setSeeInvisible(boolean seeInvisible) {
		this.seeInvisible = seeInvisible;
	}

	public Visibility getVisibility() {
		return this.visibility;
	}

	public void setVisibility(Visibility visibility) {
		this.visibility = visibility;
	}

	public Collection<String> getMembers() {
		return this.members;
	}

	public Collection<String> getNames() {
		return this.members;
	}

	public boolean isSameGroup(Group other) {
		return this == other;
	}

	public String formatName(String playerName) {
		return this.prefix + playerName + this.suffix;
	}

	public static String formatPlayerName(Group group, String playerName) {
		return group == null ? playerName : group.formatName(playerName);
	}

	private Visibility deathMessageVisibility = Visibility.ALWAYS;

	public Visibility getDeathMessageVisibility() {
		return this.deathMessageVisibility;
	}

	public void setDeathMessageVisibility(Visibility visibility) {
		this.deathMessageVisibility = visibility;
	}

	public enum Visibility {
		ALWAYS,
		NEVER,
		HIDE_FOR_OTHER_TEAMS,
		HIDE_FOR_OWN_TEAM;

		/** The names ServerPlayerEntity gives the death-message settings: shown to the own team / to the other teams only. */
		public static final Visibility TEAM = HIDE_FOR_OTHER_TEAMS;
		public static final Visibility OTHER_TEAMS = HIDE_FOR_OWN_TEAM;

		public final String name = this.name();
	}
}

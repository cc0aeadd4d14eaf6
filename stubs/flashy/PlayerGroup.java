// Stand-in for the host game's player team (the scoreboard team a player belongs to; its colour prefix is the team prefix).
package flashy;

public class PlayerGroup extends Group {
	public PlayerGroup(String name) {
		super(name);
	}

	public String getColorPrefix() {
		return this.getPrefix();
	}
}

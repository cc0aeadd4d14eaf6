// Stand-in for the host game's player team: the scoreboard team a player belongs to (LayeredEntityRenderer casts Entity.getTeam() to it for its colour prefix).
package flashy;

public class PlayerGroup extends Group {
	public PlayerGroup(Scoreboard scoreboard, String name) {
		super(scoreboard, name);
	}
}

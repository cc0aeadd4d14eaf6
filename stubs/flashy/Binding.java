// Stand-in for the host game's scoreboard score: the points one name holds on one objective (Slot), and whether the score is locked; each member under every name the callers use.
package flashy;

public class Binding {
	private final Scoreboard scoreboard;
	private final Slot slot;
	private final String name;
	private int points;
	private boolean locked;

	public Binding(Scoreboard scoreboard, Slot slot, String name) {
		this.scoreboard = scoreboard;
		this.slot = slot;
		this.name = name;
	}

	public Slot getSlot() {
		return this.slot;
	}

	public Slot target() {
		return this.getSlot();
	}

	public String getName() {
		return this.name;
	}

	public String name() {
		return this.getName();
	}

	public String getText() {
		return this.getName();
	}

	public int getPoints() {
		return this.points;
	}

	public int count() {
		return this.getPoints();
	}

	public int getValue() {
		return this.getPoints();
	}

	public void setPoints(int points) {
		this.points = points;
		this.scoreboard.onBindingAdded(this);
	}

	public void setScore(int points) {
		this.setPoints(points);
	}

	public void increase(int amount) {
		this.setPoints(this.points + amount);
	}

	public void incrementScore() {
		this.increase(1);
	}

	/** Sets the points to what the objective's criterion computes over the players. */
	public void setTargets(java.util.List players) {
		this.setPoints(this.slot.getType().compute(players));
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}

// Stand-in for the host game's ranged-attack AI goal (owner, move speed, attack interval, range): keeps its
// arguments; the project does not hold its rule, so it never starts.
package flashy;

public class MoveController extends Task2 {
	private final LivingCreature owner;
	private final double speed;
	private final int interval;
	private final float range;

	public MoveController(LivingCreature owner, double speed, int interval, float range) {
		this.owner = owner;
		this.speed = speed;
		this.interval = interval;
		this.range = range;
	}

	@Override
	public boolean shouldExecute() {
		return false;
	}
}

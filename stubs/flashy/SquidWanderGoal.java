// Stand-in for the host game's squid swim AI goal: keeps its owner; the project does not hold its rule, so it never starts.
package flashy;

public class SquidWanderGoal extends Task2 {
	private final LivingCreature owner;

	public SquidWanderGoal(LivingCreature owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldExecute() {
		return false;
	}
}

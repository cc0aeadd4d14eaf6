// Stand-in for the host game's slime idle AI goal: keeps its owner; the project does not hold its rule, so it never starts.
package flashy;

public class SlimeIdleGoal extends Task2 {
	private final LivingCreature owner;

	public SlimeIdleGoal(LivingCreature owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldExecute() {
		return false;
	}
}

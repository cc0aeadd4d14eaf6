// Stand-in for the host game's slime random direction AI goal: keeps its owner; the project does not hold its rule, so it never starts.
package flashy;

public class SlimeRandomGoal extends Task2 {
	private final LivingCreature owner;

	public SlimeRandomGoal(LivingCreature owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldExecute() {
		return false;
	}
}

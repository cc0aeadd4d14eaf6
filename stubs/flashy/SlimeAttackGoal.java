// Stand-in for the host game's slime attack AI goal: keeps its owner; the project does not hold its rule, so it never starts.
package flashy;

public class SlimeAttackGoal extends Task2 {
	private final LivingCreature owner;

	public SlimeAttackGoal(LivingCreature owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldExecute() {
		return false;
	}
}

// Stand-in for the host game's villager trade-look AI goal: keeps its owner; the project does not hold its rule, so it never starts.
package flashy;

public class AvoidPlayerGoal2 extends Task2 {
	private final LivingCreature owner;

	public AvoidPlayerGoal2(LivingCreature owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldExecute() {
		return false;
	}
}

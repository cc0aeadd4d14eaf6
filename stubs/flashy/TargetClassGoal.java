// Stand-in for the host game's spider target-by-class AI goal: keeps its owner; the project does not hold its rule, so it never starts.
package flashy;

public class TargetClassGoal extends Task2 {
	private final LivingCreature owner;
	private final Class targetClass;

	public TargetClassGoal(LivingCreature owner, Class targetClass) {
		this.owner = owner;
		this.targetClass = targetClass;
	}

	@Override
	public boolean shouldExecute() {
		return false;
	}
}

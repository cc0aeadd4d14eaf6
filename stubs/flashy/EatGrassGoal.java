// Stand-in for the host game's sheep eat-grass AI goal: keeps its owner; the project does not hold its rule, so it never starts.
package flashy;

public class EatGrassGoal extends Task2 {
	private final LivingCreature owner;
	private int eatingTimer;

	public EatGrassGoal(LivingCreature owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldExecute() {
		return false;
	}

	public int getEatingTimer() {
		return this.eatingTimer;
	}
}

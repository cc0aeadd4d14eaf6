// Stand-in for the host game's swimming goal: while its mob is in water it keeps the mob jumping (surfacing).
package flashy;

public class FloatGoal extends Task2 {
	private final LivingCreature owner;

	public FloatGoal(LivingCreature owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldExecute() {
		return this.owner.isInWater();
	}

	@Override
	public void updateTask() {
		this.owner.getJumpHelper().reset();
	}
}

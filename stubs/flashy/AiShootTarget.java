// Stand-in for the host game's ghast fireball AI goal: keeps its owner; the project does not hold its rule, so it never starts.
package flashy;

public class AiShootTarget extends Task2 {
	private final LivingCreature owner;

	public AiShootTarget(LivingCreature owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldExecute() {
		return false;
	}
}

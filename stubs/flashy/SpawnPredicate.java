// Stand-in for the host game's endermite target filter of the enderman: keeps its owner; the project does not say what
// it tests, so it lets every entity pass (the plainest filter).
package flashy;

import com.google.common.base.Predicate;

public class SpawnPredicate implements Predicate<Entity> {
	private final LivingCreature owner;

	public SpawnPredicate(LivingCreature owner) {
		this.owner = owner;
	}

	@Override
	public boolean apply(Entity entity) {
		return true;
	}
}

/*
 * Picks an attack target from the owner's swarm and sets it before starting the base target goal.
 */
package flashy;

public class WanderGoal extends TargetSelectorGoal {
	MobEntity owner2;
	Entity2 target;
	public WanderGoal(MobEntity arg) {
		super(arg, false, true);
		owner2 = arg;
		this.setMutexBits(1);
	}
	
	@Override
	public void startExecuting() {
		owner2.setAttackTarget(target);
		super.startExecuting();
	}

	@Override
	public boolean shouldExecute() {
		Swarm swarm = owner2.getSwarm();
		if (swarm == null) return false;
		target = swarm.nearestTracked(owner2);
		// A tracked ArcherEntity ends the check at once, with no fallback.
		if (target instanceof ArcherEntity) return false;
		if (canAttack(target, false)) return true;
		// Only about one call in twenty goes on to try the swarm's nearestTarget.
		if (Globals.getRandom().nextInt(20) != 0) return false;
		target = swarm.nearestTarget(owner2);
		return canAttack(target, false);
	}
}

/*
 * Keeps an ArcherEntity near its owner. It runs while the archer holds arrows or its owner is
 * within 3 blocks (distance squared under 9). Each tick it sets state 1 only when the owner is
 * within 7 blocks and the navigator finds a path to it, and -1 otherwise.
 */
package flashy;

public class FollowTargetGoal2 extends Task2 {
	ArcherEntity owner;
	Entity2 target;
	public FollowTargetGoal2(ArcherEntity owner) {
		this.owner = owner;
		this.setMutexBits(1);
	}
	@Override
	public boolean shouldExecute() {
		Entity2 ownerEntity = owner.getOwner();
		// Arrows alone are enough even with no owner, and then updateTask sets state -1 because
		// target is null.
		if (owner.getArrowCount() > 0) return true;
		else if (ownerEntity != null && owner.distanceSqTo(ownerEntity) < 9) return true;
		else return false;
	}
	@Override
	public void startExecuting() {
		owner.getJumpController().clearPath();
		target = owner.getOwner();
	}
	@Override
	public void updateTask() {
		if (target == null) {
			this.owner.setState(-1);
			return;
		}
		double dist = owner.distanceSqTo(target);
		if (dist > 49) {
			this.owner.setState(-1);
			return;
		}
		else if (this.owner.getNavigator().findPath(target) == null) {
			this.owner.setState(-1);
			return;
		}
		this.owner.setState(1);
	}
	@Override
	public void resetTask() {
		target = null;
	}
}

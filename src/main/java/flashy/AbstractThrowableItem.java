/*
 * Throws a projectile that a subclass builds. useItem aims it along the facing decoded from the
 * slot index, spawns it and removes one item. The inherited final use then plays this class's
 * status event and the direction broadcast.
 */
package flashy;

public abstract class AbstractThrowableItem extends ThrowableItem {
	@Override
	protected void sendStatus(UseContext context) {
		World world = context.getWorld();
		Vector32 target = context.getTarget();
		// Plays event 1002 with data 0 in place of the base class's event 1000.
		world.playEvent(1002, target, 0xd4746d8f ^ 0xd4746d8f);
	}

	protected float getInaccuracy() {
		return 6.0f;
	}

	protected float getVelocity() {
		return 1.1f;
	}

	@Override
	public ItemStack2 useItem(UseContext context, ItemStack2 stack) {
		World world = context.getWorld();
		final Positioned positioned = PoweredBlock.getCenterVec(context);
		final Direction2 direction = PoweredBlock.decodeState(context.getSlotIndex());
		final MoveListener projectile = this.createProjectile(world, positioned);
		// Adds 0.1 to the facing's y step so the throw always tilts slightly upward, with velocity
		// 1.1 and inaccuracy 6 from the methods above.
		projectile.onMove(direction.getStepX(), direction.getStepY() + 0.1f, direction.getStepZ(), this.getVelocity(),
				this.getInaccuracy());
		// The cast requires createProjectile to return an Entity as well as a MoveListener;
		// otherwise spawning throws ClassCastException.
		world.spawnEntity((Entity) projectile);
		// The expression evaluates to 1, so one item is removed and the same, now smaller, stack
		// is returned.
		stack.splitStack(-1129633156 - -1129633157);
		return stack;
	}

	protected abstract MoveListener createProjectile(final World p0, final Positioned p1);
}

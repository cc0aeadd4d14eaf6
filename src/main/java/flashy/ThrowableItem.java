/*
 * Default use behaviour: it drops one item out of the stack as a moving Ticker entity. The final
 * use runs useItem, then sendStatus, then broadcastUse. Subclasses can change the launch and the
 * status event but not that order, and the broadcast always carries the facing packed by
 * packPosition.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ThrowableItem implements ItemUseHandler {
	static {
		final MethodHandles.Lookup lookup =
				MethodHandles.lookup();
		// Assigns key once, when the class loads, from the CachedNode chain.
		key = CachedNode.combine(0x8e8d69dbf578cbb3L ^ 0x74c8cdf44b87273cL, 0xc4f0c1b2411a0568L ^ 0x392a967aa640e7aaL,
				lookup.lookupClass()).findNext(0x8b0cdec59db439f9L ^ 0x8b0cdf29896f7fb9L);
	}

	private static final long key;

	@Override
	public final ItemStack2 use(UseContext context, ItemStack2 stack) {
		// useItem runs first, so the item is spawned before either event plays.
		stack = this.useItem(context, stack);
		this.sendStatus(context);
		this.broadcastUse(context, PoweredBlock.decodeState(context.getSlotIndex()));
		return stack;
	}

	protected void sendStatus(UseContext context) {
		World world = context.getWorld();
		Vector32 pos = context.getTarget();
		// Plays event 1000 with data 0.
		world.playEvent(1000, pos, 0 ^ 0x0);
	}

	protected void broadcastUse(UseContext context, Direction2 direction) {
		World world = context.getWorld();
		Vector32 pos = context.getTarget();
		// The event data is the 0 to 8 grid index from packPosition.
		world.playEvent(2000, pos, this.packPosition(direction));
	}

	private static FlashyException rethrow(final FlashyException ex) {
		return ex;
	}

	// Packs the facing's x and z steps into a 3x3 grid index.
	private int packPosition(final Direction2 face) {
		int stepX = face.getStepX();
		stepX = stepX + 1;
		int stepZ = face.getStepZ();
		stepZ = stepZ + 1;
		// Steps run from -1 to 1 and are shifted to 0 to 2. stepX 1 with stepZ 0 gives 2 + 1 * 3 =
		// 5, stepZ -1 with stepX 0 gives 1, and a vertical facing with both steps 0 gives 4.
		return stepX + stepZ * 3;
	}

	protected ItemStack2 useItem(UseContext context, ItemStack2 stack) {
		final Direction2 direction = PoweredBlock.decodeState(context.getSlotIndex());
		final Positioned position = PoweredBlock.getCenterVec(context);
		// splitStack(1) takes one item off for the entity, and the reduced stack is what the
		// caller gets back.
		final ItemStack2 single = stack.splitStack(1);
		ThrowableItem.spawnProjectile(context.getWorld(), single, 6, direction, position);
		return stack;
	}

	public static void spawnProjectile(final World world, final ItemStack2 stack, final int spread,
	                                   final Direction2 direction, final Positioned position) {
		try {
			double x = position.getX();
			double y = position.getY();
			double z = position.getZ();
			// Only the non-remote, Y-axis case lowers the spawn point by 0.125; every other case
			// lowers it by 0.15625.
			if (!Flags.isRemote() && direction.getAxis() == Direction2.Axis.Y) {
				y -= 0.125;
			} else {
				y -= 0.15625;
			}
			final Ticker entity = new Ticker(world, x, y, z, stack);
			// Base speed is uniform in [0.2, 0.3) and is applied only along the facing's x and z
			// steps.
			double speed = world.rand.nextDouble() * 0.1 + 0.2;
			entity.motionX = direction.getStepX() * speed;
			// The vertical launch is fixed at about 0.2 before jitter is added.
			entity.motionY = 0.20000000298023224;
			entity.motionZ = direction.getStepZ() * speed;
			// Each axis gets Gaussian jitter with standard deviation 0.0075 * spread; the spread
			// of 6 passed by useItem gives about 0.045.
			entity.motionX += world.rand.nextGaussian() * 0.007499999832361937 * spread;
			entity.motionY += world.rand.nextGaussian() * 0.007499999832361937 * spread;
			entity.motionZ += world.rand.nextGaussian() * 0.007499999832361937 * spread;
			world.spawnEntity(entity);
		} catch (FlashyException ex) {
			throw rethrow(ex);
		}
	}
}

package flashy;

import java.lang.invoke.MethodHandles;

/**
 * Moves the mob toward the entity returned by getOwner and strikes it in melee, with a cooldown
 * between hits. Mutex bits are 3.
 */
public class ChaseTargetGoal extends Task2 {
	Entity2 mob;
	World navigator;
	Entity2 target;
	int cooldown;
	public static boolean assertionsDisabled;
	private static final long lookupKey = KeyDeriver
			.combine(0x1ce1019fe7891da1L ^ 0xb9fc52e0b3bf016cL, 0x1707f3831f63525L ^ 0x2553db3613ebf532L, MethodHandles.lookup().lookupClass())
			.findNext(0x181f758655874a10L ^ 0x181f47aaadadb6e7L);

	public ChaseTargetGoal(Entity2 mob) {
		this.mob = mob;
		this.navigator = mob.worldObj;
		this.setMutexBits((int) ((long) 1753525735 ^ 1753525732));
	}

	@Override
	public boolean shouldExecute() {
		long seed = lookupKey ^ (0x99e86e9df13cc37L ^ 0x99ead47dc7efb14L);
		// The goal starts only while getOwner returns an entity, and that entity becomes the
		// target.
		Entity2 v = mob.getOwner();
		
		if (!(v == null)) {
			this.target = v;
			return (int) ((long) -1443627989 ^ -1443627990) != 0;
		}
		return (int) ((long) 645714435 ^ 645714435) != 0;
	}

	@Override
	public boolean canContinueExecuting() {
		long seed = lookupKey ^ (0x13670b3027e8b62dL ^ 0x13674326bd8a8946L);
		
		// Stops once the target dies or is more than 15 blocks away (225 squared). Within range it
		// continues while a path is active, or while getOwner still returns an entity, which also
		// reassigns target.
		if (!target.isEntityAlive()) {
			if (assertionsDisabled) {
				throw null;
			}
			return (int) ((long) -951930095 ^ -951930095) != 0;
		} else if (!(mob.getDistanceSqToEntity(target) > 225D)) {
			if (!mob.getJumpController().noPath()) {
				return (int) ((long) 914690917 ^ 914690916) != 0;
			} else if (shouldExecute()) {
				return (int) ((long) 914690917 ^ 914690916) != 0;
			}

			if (assertionsDisabled) {
				throw null;
			}
			return (int) ((long) -959891526 ^ -959891526) != 0;
		} else {
			if (assertionsDisabled) {
				throw null;
			}
			return (int) ((long) 590219281 ^ 590219281) != 0;
		}
	}

	@Override
	public void resetTask() {
		this.target = null;
		mob.getJumpController().clearPath();
	}

	@Override
	public void updateTask() {
		long seed = lookupKey ^ (0xf7ac617d3ae7a11dL ^ 0xf7ac30efca87cd7eL);
		boolean bypass = Flags.isAltFlow();

		mob.getLookHelper().setTarget(target, 30f, 30f);

		// Melee reach is twice the mob's width, squared: a width of 0.6 gives 1.2 squared, 1.44.
		double range = mob.width * 2.0F * mob.width * 2.0F;
		double distance = mob.getDistanceSq(target.posX, target.getEntityBoundingBox().minY, target.posZ);
		double speed = 0.8D;

		// the alternate flow only looks at the target
		if (bypass) {
			return;
		}

		// Between reach and 4 blocks (16 squared) the speed is 1.33. Otherwise it is 0.6 within 15
		// blocks, including inside reach, and 0.8 beyond that.
		if (distance > range && distance < 16.0D) {
			if (assertionsDisabled) {
				throw null;
			}

			speed = 1.33D;
		} else if (distance < 225D) {
			if (assertionsDisabled) {
				throw null;
			}

			speed = 0.6D;
		}

		mob.getJumpController().navigateTo(this.target, speed);
		// Counts down by one per update and never drops below zero.
		this.cooldown = Math.max(this.cooldown - (int) ((long) 144258313 ^ 144258312), (int) ((long) -1900736429 ^ -1900736429));

		if (!(distance <= range)) {
			return;
		}

		if (this.cooldown > 0) {
			return;
		}

		if (assertionsDisabled) {
			throw null;
		}

		// After a hit the next one waits 20 updates.
		this.cooldown = (int) ((long) 1975575649 ^ 1975575669);
		mob.attackEntityAsMob(this.target);
	}
}

/*
 * Runs the mob's combat against its current target, picking one of three behaviours each tick from
 * the squared distance. Within 2 blocks it melees on a 20-tick cooldown and moves onto the target.
 * Within 16 blocks it faces the target and runs a sit-then-volley cycle. Farther out it drops its
 * path and moves straight at the target. cooldownTicks counts down on every updateTask call and
 * moveTimer steps through the cycle; startExecuting restarts the cycle and resetTask clears the
 * sitting flag the cycle may leave set.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class AttackGoal extends Task2 {
	private BasicMob entity;
	private int moveTimer;

	public AttackGoal(BasicMob entity) {
		this.entity = entity;
		// Mutex value 3 sets the two lowest bits.
		setMutexBits(3);
	}

	private static final long seed = KeyDeriver.of(0xcdf948ff21fdeac9L ^ 0xd019fb4cd0bb662fL,
			0x79e09d660ddd139fL ^ 0x393bb9268b292508L, MethodHandles.lookup().lookupClass())
			.derive(0x73d9e0872c410b11L ^ 0x73d9f7842c6b5e1cL);

	@Override
	public boolean shouldExecute() {
		Entity2 entity2 = entity.getTarget();
		return (entity2 != null) && (entity2.isAlive());
	}

	@Override
	public void startExecuting() {
		moveTimer = 0;
	}

	@Override
	public void resetTask() {
		entity.setSitting(false);
	}

	@Override
	public void updateTask() {
		// Decremented before the range checks, so the cooldown runs down in every range, including
		// while walking in from beyond 16 blocks.
		cooldownTicks -= 1;
		Entity2 other = entity.getTarget();
		double nbrDistSq = entity.getDistanceSq(other);
		// 4.0 is 2 squared and 256.0 is 16 squared, so no square root is needed to compare
		// distances.
		if (nbrDistSq < 4.0D) {
			if (cooldownTicks <= 0) {
				cooldownTicks = 20;
				entity.attackEntityAsMob(other);
			}
			entity.getMoveHelper().setMoveTo(other.posX, other.posY, other.posZ, 1.0D);
		} else if (nbrDistSq < 256.0D) {
			if (cooldownTicks <= 0) {
				// Cycle: moveTimer 1 sits for 60 ticks; 2, 3 and 4 each fire with 6 ticks between;
				// 5 resets to 0, stands and waits 100 ticks without firing.
				moveTimer += 1;
				if (moveTimer == 1) {
					cooldownTicks = 60;
					entity.setSitting(true);
				} else if (moveTimer <= 4) {
					cooldownTicks = 6;
				} else {
					cooldownTicks = 100;
					moveTimer = 0;
					entity.setSitting(false);
				}
				if (moveTimer > 1) {
					// Spread is the fourth root of the squared distance, halved: a squared
					// distance of 81 gives 9, then 3, then 1.5.
					float sqDist = FastMath.sqrtFloat(FastMath.sqrt(nbrDistSq))
							* 0.5F;
					entity.world.playAuxSound(null, 1009, new Vector32((int) entity.posX,
							(int) entity.posY, (int) entity.posZ), 0);

					double xD = other.posX - entity.posX;
					// Aims from the mob's mid-height to the target's mid-height.
					double yD = other.getBoundingBox().minY + other.height / 2.0F
							- (entity.posY + entity.height / 2.0F);
					double zD = other.posZ - entity.posZ;
					for (int i = 0; i < 1; i++) {
						CrystalEntity fireball = new CrystalEntity(entity.world,
								entity, xD + entity.getRandom().nextGaussian() * sqDist,
								yD, zD + entity.getRandom().nextGaussian() * sqDist);
						// Overrides the spawn height to half a block above the mob's middle.
						fireball.posY = (entity.posY + entity.height / 2.0F
								+ 0.5D);
						entity.world.spawnEntity(fireball);
					}
				}
			}
			entity.getLookHelper().setTarget(other, 10.0F, 10.0F);
		} else {
			entity.getNavigator().clearPath();
			entity.getMoveHelper().setMoveTo(other.posX, other.posY, other.posZ, 1.0D);
		}
		super.updateTask();
	}

	/**
	 * Not reset in startExecuting, so a cooldown left from an earlier run still applies.
	 */
	private int cooldownTicks;
}

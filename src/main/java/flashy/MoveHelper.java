/*
 * Steers a creature toward a point set by setMoveTo, one step per updateRotation call. Each update
 * zeroes the forward speed and consumes the active flag, so movement stops unless setMoveTo is
 * called again. An update turns the body yaw by at most 30 degrees toward the point and sets the
 * move speed. It also asks the jump helper to jump when the point is higher and horizontally
 * within 1 block.
 */
package flashy;

public class MoveHelper {

	public boolean isActive() {
		return active;
	}

	public void setMoveTo(double x, double y, double z, double speed) {
		targetX = x;
		targetY = y;
		targetZ = z;
		this.speed = speed;
		active = true;
	}

	public double getTargetX() {
		return targetX;
	}

	public void updateRotation() {
		// Zeroed before the active check, so an update without a fresh setMoveTo leaves the
		// creature with no forward speed.
		mob.setForwardSpeed(0.0F);
		if (active) {
			active = false;
			// The feet level is minY plus 0.5, floored, and is measured against the target height.
			int floorY = FastMath.floorDouble(mob.getBoundingBox().minY + 0.5D);
			double dx = targetX - mob.posX;
			double dz = targetZ - mob.posZ;
			double dy = targetY - floorY;
			double distSq = dx * dx + dy * dy + dz * dz;
			// Below this tiny squared distance, the creature counts as already there: it neither
			// turns nor gets a speed.
			if (distSq >= 2.500000277905201E-7D) {
				float yaw = (float) (FastMath.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
				mob.yaw = this.rotateTowards(mob.yaw, yaw, 30.0F);
				// The requested speed is a multiplier on the mean of the creature's movement-speed
				// attribute.
				mob.setMoveSpeed((float) (speed * mob.getAttribute(AttributeSerializer.movementSpeed).getMean()));
				// jump when the target is higher and horizontally close
				if (dy > 0.0D && dx * dx + dz * dz < 1.0D) {
					mob.getJumpHelper().reset();
				}
			}
		}
	}

	protected LivingCreature mob;
	protected boolean active;
	protected double targetX;
	protected double targetY;
	protected double targetZ;
	protected double speed;

	public MoveHelper(LivingCreature mob) {
		this.mob = mob;
		// Starts at the creature's own position. active stays false, so nothing moves until
		// setMoveTo.
		targetX = mob.posX;
		targetY = mob.posY;
		targetZ = mob.posZ;
	}

	/**
	 * Unlike the look helper, this keeps the result in 0 to 360 with one add or subtract. For
	 * example, current 10, target -20 and max 30 give 10 - 30 = -20, which becomes 340.
	 */
	protected float rotateTowards(float current, float target, float max) {
		float diff = FastMath.wrapDegrees(target - current);
		if (diff > max) {
			diff = max;
		}

		if (diff < -max) {
			diff = -max;
		}

		float result = current + diff;
		if (result < 0.0F) {
			result += 360.0F;
		} else if (result > 360.0F) {
			result -= 360.0F;
		}

		return result;
	}

	public double getTargetY() {
		return targetY;
	}

	public double getTargetZ() {
		return targetZ;
	}

	public double getSpeed() {
		return speed;
	}

}

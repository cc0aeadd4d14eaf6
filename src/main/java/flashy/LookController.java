/*
 * Turns a living creature's head toward a requested point, one step per call. A target is set
 * through setTargetPos or setTarget, which store a point and turn-speed limits and raise
 * hasTarget. Each updateRotation call then consumes that flag, so a caller must set the target
 * again before every update to keep the head tracking it. Without a target, the head drifts back
 * toward the body's yaw. While the creature's navigator has a path, the head is kept within 75
 * degrees of the body.
 */
package flashy;

public class LookController {
	
	public void updateRotation() {
        // Pitch is zeroed first, so the rotateTowards below starts from 0 on each call. The
        // resulting pitch is at most maxPitchSpeed from level.
        this.mob.pitch = 0.0F;

        if (this.hasTarget) {
            // Cleared at once, so the target counts for this one update only.
            this.hasTarget = false;
            double diffX = this.targetX - this.mob.posX;
            double diffY = this.targetY - (this.mob.posY + this.mob.getEyeHeight());
            double diffZ = this.targetZ - this.mob.posZ;
            double hhyp = FastMath.sqrt(diffX * diffX + diffZ * diffZ);
            // Converts the horizontal direction to degrees, offset by -90. For a target straight
            // along +Z, atan2(1, 0) is 90 degrees, giving a yaw of 0.
            float yaw = (float)(FastMath.atan2(diffZ, diffX) * 180.0D / 3.141592653589793D) - 90.0F;
            // Negated elevation angle, so a point above eye height gives a negative pitch. For
            // example, 1 up and 1 across gives atan2(1, 1) = 45 degrees, so the pitch is -45.
            float pitch = (float)(-(FastMath.atan2(diffY, hhyp) * 180.0D / 3.141592653589793D));
            this.mob.pitch = this.rotateTowards(this.mob.pitch, pitch, this.maxPitchSpeed);
            this.mob.headYaw = this.rotateTowards(this.mob.headYaw, yaw, this.maxYawSpeed);
        } else {
            this.mob.headYaw = this.rotateTowards(this.mob.headYaw, this.mob.bodyYaw, 10.0F);
        }

        float diffRot = FastMath.wrapDegrees(this.mob.headYaw - this.mob.bodyYaw);

        // while moving, the head stays within 75 degrees of the body
        if (!this.mob.getNavigator().noPath()) {
            if (diffRot < -75.0F) {
                // For example, with bodyYaw 0 and headYaw 100, diffRot is 100 and the head is set
                // to 75.
                this.mob.headYaw = this.mob.bodyYaw - 75.0F;
            } else if (diffRot > 75.0F) {
                this.mob.headYaw = this.mob.bodyYaw + 75.0F;
            }
        }
    }

	private LivingCreature mob;
	private float maxPitchSpeed;
	private float maxYawSpeed;
	private boolean hasTarget;
	private double targetX;
	private double targetY;
	private double targetZ;

	public void setTargetPos(double targetX, double targetY, double targetZ, float maxYawSpeed, float maxPitchSpeed) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
        this.maxYawSpeed = maxYawSpeed;
        this.maxPitchSpeed = maxPitchSpeed;
        this.hasTarget = true;
    }

	public LookController(LivingCreature mob) {
		this.mob = mob;
	}

	public void setTarget(Entity target, float maxYawSpeed, float maxPitchSpeed) {
        this.targetX = target.posX;
        // Entity2 targets are aimed at eye height. Any other entity is aimed at the vertical
        // middle of its bounding box, so minY 64 and maxY 66 give 65.
        if (target instanceof Entity2) {
            this.targetY = target.posY + target.getEyeHeight();
        } else
            this.targetY = (target.getBoundingBox().minY + target.getBoundingBox().maxY) / 2.0D;
        this.targetZ = target.posZ;
        this.maxYawSpeed = maxYawSpeed;
        this.maxPitchSpeed = maxPitchSpeed;
        this.hasTarget = true;
    }

	/**
	 * Returns "to" moved toward "from" by the wrapped difference, limited to plus or minus max.
	 * For example, to 0, from 30 and max 10 give 10.
	 */
	private float rotateTowards(float to, float from, float max) {
        float diff = FastMath.wrapDegrees(from - to);

        if (diff > max) {
            diff = max;
        }

        if (diff < -max) {
            diff = -max;
        }

        return to + diff;
    }

	public double getTargetZ() {
		return targetZ;
	}

	public boolean hasTarget() {
		return hasTarget;
	}

	public double getTargetX() {
		return targetX;
	}

	public double getTargetY() {
		return targetY;
	}

}

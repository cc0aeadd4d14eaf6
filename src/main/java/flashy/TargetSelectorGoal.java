/*
 * Abstract base for target goals that keeps sight checking and three counters for its owner.
 * canAttack combines the static canTargetEntity filter, the owner's range check and, under
 * limitedRange, a cached path-reach verdict that is recomputed whenever retargetTimer runs out.
 * canContinueExecuting drops the current target when it is dead, shares the owner's bounding box,
 * leaves the follow range, has no path for over 60 consecutive sight checks, or is a player with
 * abilities.flag set.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import org.apache.commons.lang3.StringUtils;

public abstract class TargetSelectorGoal extends Task2 {
    protected final MovingEntity owner;
    protected boolean checkSight;
    /**
     * Decremented on each limitedRange canAttack call; isCloseEnough reloads it to 10 to 14.
     */
    private int retargetTimer;
    /**
     * Counts consecutive canContinueExecuting calls without a path, only while checkSight is on.
     */
    private int reachTicks;
    // 0 = not checked yet, 1 = close enough, 2 = too far
    private int unseenTicks;
    private boolean limitedRange;

    public TargetSelectorGoal(MovingEntity owner, boolean checkSight) {
        this(owner, checkSight, false);
    }

    private static final long lookupKey = (KeyDeriver.derive(0x36831136d970b182L ^ 0xbd8ce44bedc5dd3dL, 0x3e613aeb16b9c3efL ^ 0x55c5ad8ffd3f988bL, MethodHandles.lookup().lookupClass()).decode(0x231b34b1726f452bL ^ 0x231b831402932a3eL));

    public TargetSelectorGoal(MovingEntity owner, boolean checkSight, boolean limitedRange) {
        this.owner = owner;
        this.checkSight = checkSight;
        this.limitedRange = limitedRange;
    }

    @Override
    public void startExecuting() {
        // With retargetTimer at 0 the first limitedRange canAttack drops it to -1, so the verdict
        // is recomputed at once.
        this.unseenTicks = 0;
        this.retargetTimer = 0;
        this.reachTicks = 0;
    }

    protected boolean canAttack(Entity2 target, boolean checkVisible) {
        long lookupKey1 = TargetSelectorGoal.lookupKey ^ (0x644806de1ed01191L ^ 0x6448431930e72a39L);
        if (!TargetSelectorGoal.canTargetEntity(this.owner, target, checkVisible, this.checkSight)) {
            return false;
        } else if (!this.owner.isWithinRange(new Vector32(target))) {
            return false;
        } else {
            if (this.limitedRange) {
                // Timer 12 set by isCloseEnough: the next 11 calls reuse the verdict, and the 12th
                // reaches 0 and recomputes it.
                if (--this.retargetTimer <= 0) {
                    this.unseenTicks = 0;
                }
                if (this.unseenTicks == 0) {
                    if (this.isCloseEnough(target)) {
                        this.unseenTicks = 1;
                    } else {
                        this.unseenTicks = 2;
                    }
                }
                if (this.unseenTicks == 2) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public boolean canContinueExecuting() {
        long lookupKey1 = TargetSelectorGoal.lookupKey ^ (0x90acdc8c7030924bL ^ 0x90acb552c4c35079L);
        Entity2 target = this.owner.getAttackTarget();
        if (target == null) {
            return false;
        }
        if (!target.isAlive()) {
            return false;
        } else {
            BoundingBox3 ownerbox = this.owner.getBoundingBox();
            BoundingBox3 box = target.getBoundingBox();
            // Reference comparison, so only the very same box object counts.
            if (ownerbox != null && box == ownerbox) {
                return false;
            }
            double d0 = getTargetDistance();
            // Both sides are squared, so the default range of 16 allows a distanceSq up to 256.
            if (this.owner.distanceSq(target) > d0 * d0) {
                return false;
            } else {
                if (this.checkSight) {
                    if (this.owner.getNavigator().findPath(target) != null) {
                        // A found path resets the count, so only unbroken failures count, and the
                        // 61st in a row ends the goal.
                        this.reachTicks = 0;
                    } else if (++this.reachTicks > 60) {
                        return false;
                    }
                }
                return !(target instanceof Player2 && ((Player2) target).abilities.flag);
            }
        }
    }

    private boolean isCloseEnough(Entity2 target) {
        long lookupKey1 = TargetSelectorGoal.lookupKey ^ (0x5b8ca096716f6245L ^ 0x5b8c8feccf9a7647L);
        this.retargetTimer = 10 + this.owner.getRandom().nextInt(5);
        Path p = this.owner.getJumpController().findPath(target);
        if (p == null) { return false; }
        Node2 p1 = p.getEndPoint();
        if (p1 == null) { return false; }
        // Only x and z of the path's end node are compared with the target's floored position;
        // height is ignored.
        int i = p1.x - FastMath.floorDouble(target.posX);
        int j = p1.z - FastMath.floorDouble(target.posZ);
        // Offsets are integers, so a squared sum of at most 2 passes: (1, 1) gives 2 and passes,
        // (2, 0) gives 4 and fails.
        return i * i + j * j <= 2.25D;
    }

    @Override
    public void resetTask() {
        // With the target cleared, the next canContinueExecuting returns false at its null check.
        this.owner.setAttackTarget((Entity2)null);
    }

    protected double getTargetDistance() {
        long lookupKey1 = TargetSelectorGoal.lookupKey ^ (0x89eceb7d565246b6L ^ 0x89ecb319e17ae516L);
        NodeState attributeinstance = this.owner.getAttributeInstance(AttributeSerializer.followRange);
        // Without a follow-range attribute the range falls back to 16.
        return attributeinstance == null ? 16.0D : attributeinstance.getMean();
    }

    public static boolean canTargetEntity(LivingCreature entitylivingcreature, Entity2 entityliving, boolean enablePlayer, boolean canSee) {
        long lookupKey1 = TargetSelectorGoal.lookupKey ^ (0x7644a119dd80bb44L ^ 0x7644fffe230c951bL);
        boolean remote = Flags.isRemote();
        // A null target and targeting oneself are rejected only under the remote flag.
        if (remote && entityliving == null) {
            return false;
        } else if (remote && entityliving == entitylivingcreature) {
            return false;
        } else if (!entityliving.isAlive()) {
            return false;
        } else if (remote && !entitylivingcreature.acceptsClass(entityliving.getClass())) {
            return false;
        } else {
            BoundingBox3 entitylivingbox = entitylivingcreature.getBoundingBox();
            BoundingBox3 targetbox = entityliving.getBoundingBox();
            // sharing the attacker's bounding box rules the target out
            if (!remote || (entitylivingbox != null && targetbox == entitylivingbox)) {
                return false;
            }
            // an empty label skips the label and position checks
            if (entitylivingcreature instanceof Describable && StringUtils.isNotEmpty(((Describable) entitylivingcreature).getLabel())) {
                // A target with the same label as the attacker, or the attacker's owner, is never
                // chosen.
                if (entityliving instanceof Describable && ((Describable) entitylivingcreature).getLabel().equals(((Describable) entityliving).getLabel())) {
                    return false;
                }
                if (entityliving == ((Describable) entitylivingcreature).getOwner()) {
                    return false;
                }
            } else if (entityliving instanceof Player2 && !enablePlayer && ((Player2) entityliving).abilities.flag) {
                return false;
            }
            // With canSee set, the attacker's navigator must find a path to the target.
            return !canSee || entitylivingcreature.getNavigator().findPath(entityliving) != null;
        }
    }
}

/*
 * Runs a melee chase-and-strike behaviour for a moving entity against its current target. The
 * scheduler is expected to call shouldExecute first, which finds a path and stores it in the
 * target field. startExecuting then hands that stored path to the navigator. Each tick, updateTask
 * re-paths on a randomised timer and strikes when the target is within reach and the cooldown has
 * run out. Throughout, distances are compared as squared values.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class MeleeAttackGoal2 extends Task2 {

    public static boolean assertionsDisabled;
    protected MovingEntity owner;
    World home;
    double range;
    boolean ignoreWalls;
    /**
     * Holds the Path found by shouldExecute, not the target entity.
     */
    Path target;
    /**
     * Ticks down in updateTask and gates how often a new path is requested.
     */
    private int pathTimer;
    private double lastX;
    private double lastY;
    private double lastZ;

    Class targetClass;
    /**
     * Attack cooldown, counted down once per updateTask call.
     */
    int cooldown;

    /**
     * Returned value is compared against a squared distance. For example, an owner width of 0.6
     * and a target width of 0.6 give 1.2 * 1.2 + 0.6 = 2.04.
     */
    protected double getAttackReach(Entity2 entity) {
        return this.owner.width * 2.0F * this.owner.width * 2.0F + entity.width;
    }
    private static final long lookupKey;
    
    static {
      lookupKey = CachedNode.create(0x680CB95A9AF25610L ^ 0xA08C5F81BD18AAAAL, 0x581230B9813A2F5L ^ 0xD10177B3DF418ED6L, MethodHandles.lookup().lookupClass())
		.findNext(0x5B1439946CD48DE0L ^ 0x5B14CDFD7DE54C5FL);
    }    
    
    @Override
	public boolean canContinueExecuting() {
    long cfkey = MeleeAttackGoal2.lookupKey ^ (0x1b5c7951fea9d4e7L ^ 0x1b5c508c6b3390b9L);
	Entity2 entity = owner.getTarget();
	if (entity == null) {
		return (int) ((long) -148149932 ^ -148149932) != 0;
	} else if (!entity.isAlive()) {
		return (int) ((long) 1921268555 ^ 1921268555) != 0;
	} else if (this.ignoreWalls) {
		// With ignoreWalls set, the goal continues only while the target lies within the owner's
		// home, whatever the navigator's path state.
		return this.owner.isWithinHome(new Vector32(entity));
	} else if (!this.owner.getNavigator().noPath()) {
		return (int) ((long) -1485631202 ^ -1485631201) != 0;
	}
	return (int) ((long) 1669738893 ^ 1669738893) != 0;
	}

    @Override
	public void updateTask() {
    long cfkey = MeleeAttackGoal2.lookupKey ^ (0x485d77f151117ebL ^ 0x485e726ea8900bdL);
	Entity2 entity = this.owner.getTarget();
	this.owner.getLookHelper().setTarget(entity, 30.0F, 30.0F);
	// Squared distance measured to the target's feet (bounding box minY).
	double dist = this.owner.distanceSq(entity.posX, entity.getBoundingBox().minY, entity.posZ);
	double reach = this.getAttackReach(entity);
	this.pathTimer -= (int) ((long) -1722640944 ^ -1722640943);
	// Repath when the target is visible and it has moved, no position is stored yet, or at random
	if ((this.ignoreWalls || this.owner.canSee(entity)) && this.pathTimer <= 0
			&& (this.lastX == 0.0 && this.lastY == 0.0 && this.lastZ == 0.0
				|| entity.distanceSq(this.lastX, this.lastY, this.lastZ) >= 1.0
				|| this.owner.getRandom().nextFloat() < 0.05F)) {
		// The stored feet position is what the next tick's "moved at least 1.0 squared" check
		// compares against; all three at zero counts as unset.
		this.lastX = entity.posX;
		this.lastY = entity.getBoundingBox().minY;
		this.lastZ = entity.posZ;
		this.pathTimer = (int) ((long) -848663532 ^ -848663536) + this.owner.getRandom().nextInt((int) ((long) -1220444880 ^ -1220444873));
		// The thresholds are squared, so these add delay beyond distances of 32 and 16.
		if (dist > 1024.0) {
			this.pathTimer += (int) ((long) -1778289640 ^ -1778289646);
		} else if (dist > 256.0) {
			this.pathTimer += (int) ((long) -735702832 ^ -735702827);
		}
		// If no route is found, extra delay keeps the goal from retrying the navigator every tick.
		if (!this.owner.getNavigator().navigateTo(entity, this.range)) {
			this.pathTimer += (int) ((long) 1230331520 ^ 1230331535);
		}
	}
	this.cooldown = Math.max(this.cooldown - (int) ((long) 679575708 ^ 679575709), (int) ((long) 70902721 ^ 70902721));
	if (dist <= reach && this.cooldown <= 0) {
		this.cooldown = (int) ((long) 900093330 ^ 900093318);
		// The arm swing depends on holding an item, but attack runs either way.
		if (this.owner.getHeldItem() != null)
			this.owner.swingArm();
		this.owner.attack(entity);
	}
	}

    @Override
	public void resetTask() { this.owner.getNavigator().clearPath(); }

	public MeleeAttackGoal2(MovingEntity entitylivingIn, Class classTarget, double speedIn, boolean useLongMemory) {
		this(entitylivingIn, speedIn, useLongMemory);
		this.targetClass = classTarget;
	}

	@Override
    public boolean shouldExecute() {
		long cfkey = MeleeAttackGoal2.lookupKey ^ (0xe70babadf6f802ecL ^ 0xe70be1c8fa6d4efaL);
		Entity2 entity = owner.getTarget();
		if (entity == null)
			return (int) ((long) 1233589817 ^ 1233589817) != 0;
		else if (!entity.isAlive())
			return (int) ((long) 1402712099 ^ 1402712099) != 0;
		else {
			// A null targetClass accepts any target, while isAssignableFrom also accepts
			// subclasses.
			if (this.targetClass != null && !this.targetClass.isAssignableFrom(entity.getClass())) {
				return (int) ((long) -16254979 ^ -16254979) != 0;
			} else {
				// The path is kept so startExecuting can reuse it without searching again.
				this.target = this.owner.getNavigator().findPath(entity);
				if (this.target != null) {
					return (int) ((long) 406228394 ^ 406228395) != 0;
				} else {
					return (int) ((long) 1114699922 ^ 1114699922) != 0;
				}
			}
		}
    }

		@Override
	public void startExecuting() { this.owner.getNavigator().setPath(this.target, this.range); this.pathTimer = (int) ((long) 1139877919 ^ 1139877919); }

	public MeleeAttackGoal2(MovingEntity creature, double speedIn, boolean useLongMemory) {
		this.owner = creature;
		this.home = creature.world;
		// This value reaches the navigator as the second argument of setPath and navigateTo.
		this.range = speedIn;
		this.ignoreWalls = useLongMemory;
		this.setMutexBits((int) ((long) 1280712896 ^ 1280712899));
	}
}

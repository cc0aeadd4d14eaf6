// Stand-in for the host game's AI mob base class: goal selectors, navigator, look/move controllers, attack target and the hooks its subclasses override; no AI of its own.
package flashy;

public class LivingCreature extends Entity2 {
	public EntryScheduler tasks = new EntryScheduler(null);
	public EntryScheduler targetTasks = new EntryScheduler(null);
	public EntryScheduler goals = this.tasks;
	public EntryScheduler goalSelector = this.tasks;
	public EntryScheduler moveBody = this.tasks;
	public EntryScheduler targetSelector = this.targetTasks;
	public EntryScheduler lookBody = this.targetTasks;
	public LookController lookHelper;
	public SmoothScroller bodyHelper;
	public MoveHelper moveHelper;
	public MobFlag jumpHelper;
	public PathNavigator2 navigator;
	private Entity2 attackTarget;
	private boolean persistent;
	private Entity leashedTo;

	public int ageTicks;
	public boolean airborne;
	public boolean busy;
	public int existedTicks;
	public double eyeY;
	public boolean fireImmune;
	public boolean isImmuneToFire;
	public int randomId;
	public Vector32 spawnPosition;
	public Biome spawnBiome;
	public float swingAmount;
	public int timer;
	public float yawRotation;

	public LivingCreature(World world) {
		super(world);
		this.lookHelper = new LookController(this);
		this.bodyHelper = new SmoothScroller(this);
		this.moveHelper = new MoveHelper(this);
		this.jumpHelper = new MobFlag(this);
		this.navigator = this.createNavigator(world);
	}

	/** The body-turn step of the entity's update (the hook AnimationState also overrides): the body helper turns body and head. */
	@Override
	protected float getSwimSpeed(float yawChange, float moveChange) {
		this.bodyHelper.update();
		return super.getSwimSpeed(yawChange, moveChange);
	}

	/** Subclasses that path-find override this with their navigator; the stand-in itself creates none. */
	protected PathNavigator2 createNavigator(World world) {
		return null;
	}

	public PathNavigator2 getNavigator() {
		return this.navigator;
	}

	public PathNavigator2 getPathNavigator() {
		return this.navigator;
	}

	public LookController getLookHelper() {
		return this.lookHelper;
	}

	public MobFlag getJumpHelper() {
		return this.jumpHelper;
	}

	public MoveHelper getMoveController() {
		return this.moveHelper;
	}

	public MoveHelper getMoveHelper() {
		return this.moveHelper;
	}

	public Entity2 getAttackTarget() {
		return this.attackTarget;
	}

	public Entity2 getTarget() {
		return this.attackTarget;
	}

	public void setAttackTarget(Entity2 target) {
		this.attackTarget = target;
	}

	public void setAttackTarget(Entity target) {
		this.setAttackTarget(target instanceof Entity2 ? (Entity2) target : null);
	}

	public boolean isPersistenceRequired() {
		return this.persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public void markPersistent() {
		this.persistent = true;
	}
	public void addAdditionalSaveData(CompoundTag tag) {
	}

	protected int adjustValue(int i) {
		return 0;
	}

	protected void applyAttributes() {
	}

	public void applyDamageEffects(Entity attacker, Entity target) {
	}

	protected void applyEntityAttributes() {
	}

	protected void applyJumpStats() {
	}

	protected void applyMovement(double offsetY, boolean onGround, Block block, Vector32 pos) {
	}

	public boolean attack(Entity target) {
		return false;
	}

	protected void attackIfNear(Entity entity) {
	}

	public void attackIfReady(Player2 target) {
	}

	public boolean breathesUnderwater() {
		return false;
	}

	public boolean canAttract() {
		return false;
	}

	public boolean canBeSteered(Entity entity) {
		return false;
	}

	public boolean canBeTemptedBy(Player2 par1EntityPlayer) {
		return false;
	}

	protected boolean canDespawn() {
		return false;
	}

	public boolean canHarvest() {
		return false;
	}

	public boolean canPlant() {
		return false;
	}

	protected boolean canRamp() {
		return false;
	}

	public boolean canShareItems() {
		return false;
	}

	public boolean canSpawn() {
		return false;
	}

	public boolean canSpawnHere() {
		return false;
	}

	public boolean canTarget(PotionEffect effect) {
		return false;
	}

	public void clearLeashed(boolean a0, boolean a1) {
		this.leashedTo = null;
	}

	protected void defineSynchedData() {
	}

	public void detachFrom(Player2 paramPlayer2) {
	}

	public double distanceSq(Entity entity) {
		return 0;
	}

	public double distanceSqTo(Vector32 pos) {
		return 0;
	}

	public double distanceSqToEntity(Entity entity) {
		return 0;
	}

	public double distanceSqToPosition(Vector32 pos) {
		return 0;
	}

	protected void dropDeathLoot(boolean wasRecentlyHit, int lootingModifier) {
	}

	protected void dropFewItems(Vector32 pos, Block block) {
	}

	protected void dropFewItems(boolean flag, int level) {
	}

	protected void dropItem() {
	}

	protected void dropLoot(Vector32 position, Block block) {
	}

	protected void dropLoot(boolean flag, int j) {
	}

	protected void dropRareLoot() {
	}

	public void dropStack(ItemStack2 stack, float a1) {
	}

	public void eatGrassBonus() {
	}

	public void faceEntity(Entity entity, float a1, float a2) {
	}

	public int getAge() {
		return 0;
	}

	protected String getAmbientSound() {
		return null;
	}

	public float getAttackProgress(float a0) {
		return 0;
	}

	public float getBlockPathWeight(Vector32 par1Vector32) {
		return 0;
	}

	public int getCooldownTicks() {
		return 0;
	}

	protected String getDeathSound() {
		return null;
	}

	public int getDeathTime() {
		return 0;
	}

	protected ItemStack getDefaultLootTable() {
		return null;
	}

	public double getDistanceSqToCenter(Vector32 pos) {
		return 0;
	}

	protected ItemStack getDropItem() {
		return null;
	}

	public int getExperienceReward() {
		return 0;
	}

	public int getExperienceValue(float partialTick) {
		return 0;
	}

	public int getExperienceValue() {
		return 0;
	}

	protected float getFollowRange() {
		return 0;
	}

	public float getHeadPitch(int head) {
		return 0;
	}

	public float getHeadYaw(int head) {
		return 0;
	}

	public BindingState getHeldBlock() {
		return null;
	}

	public int getHoldTicks() {
		return 0;
	}

	public Vector32 getHomePosition() {
		return this.homeCenter;
	}

	protected String getHurtSound() {
		return null;
	}

	public float getInterpolated(float a0) {
		return 0;
	}

	public boolean getLeashed() {
		return this.leashedTo != null;
	}

	public Entity getLeashedToEntity() {
		return this.leashedTo;
	}

	public int getLevel() {
		return 0;
	}

	protected String getLivingSound() {
		return null;
	}

	protected ItemStack getLootTable() {
		return null;
	}

	public int getMaxAir() {
		return 0;
	}

	public int getMaxPitch() {
		return 0;
	}

	public int getMaxSpawnCount() {
		return 0;
	}

	public int getMaxSpawnedInChunk() {
		return 0;
	}

	public float getMoveSpeed() {
		return 0;
	}

	public Entity2 getOwnerEntity() {
		return null;
	}

	public String getOwnerName2() {
		return this.ownerName;
	}

	protected ItemStack getPose() {
		return null;
	}

	public float getRenderSizeModifier() {
		return 0;
	}

	public int getRespawnTime() {
		return 0;
	}

	public Entity2 getRevengeTarget() {
		return null;
	}

	public int getRevengeTimer() {
		return 0;
	}

	public float getScale(float partialTick) {
		return 0;
	}

	public float getScale() {
		return 0;
	}

	public float getScaleFactor() {
		return 0;
	}

	public int getSizeCost(float health) {
		return 0;
	}

	public float getSoundPitch() {
		return 0;
	}

	protected ItemStack getSoundType() {
		return null;
	}

	protected float getSoundVolume() {
		return 0;
	}

	protected float getSpeedFactor2() {
		return 0;
	}

	protected float getStepHeight() {
		return 0;
	}

	public Player2 getTargetPlayer() {
		return null;
	}

	public Entity2 getTargetedEntity() {
		return null;
	}

	public Entity2 getThreat() {
		return null;
	}

	public Expression getTooltip() {
		return null;
	}

	public int getVerticalFaceSpeed() {
		return 0;
	}

	public int getVerticalLookSpeed() {
		return 0;
	}

	public double getVisualScale() {
		return 0;
	}

	public int getXpValue() {
		return 0;
	}

	public void handleEntityEvent(byte event) {
	}

	public void handleEvent(ItemStack2 paramItemStack2) {
	}

	public void handleFall(float distance, float damageMult) {
	}

	public void handleItemUse(SettingsState paramSettingsState) {
	}

	public boolean hasAlternateTexture() {
		return false;
	}

	public boolean hasTargetedEntity() {
		return false;
	}

	protected void initAttributes(Vector32 position, Block block) {
	}

	protected void initAttributes() {
	}

	protected void initDataTracker() {
	}

	protected void initDataWatchers() {
	}

	protected void initEntityAI() {
	}

	public boolean interact(Player2 player) {
		return false;
	}

	public boolean isActive() {
		return false;
	}

	public boolean isAffectedByFluid() {
		return false;
	}

	public boolean isAvailable() {
		return false;
	}

	public boolean isBaby() {
		return false;
	}

	public boolean isBlocked() {
		return false;
	}

	public boolean isBound() {
		return false;
	}

	public boolean isBreedingItem(ItemStack2 stack) {
		return false;
	}

	public boolean isFleeing() {
		return false;
	}

	public boolean isFlying() {
		return false;
	}

	public boolean isImpeded() {
		return false;
	}

	public boolean isInDanger() {
		return false;
	}

	protected boolean isLarge() {
		return false;
	}

	public boolean isMoving() {
		return false;
	}

	public boolean isNotColliding() {
		return false;
	}

	public boolean isPassenger(Entity2 controller) {
		return false;
	}

	public boolean isPushedByFluid() {
		return false;
	}

	public boolean isRestrained() {
		return false;
	}

	public boolean isSmall() {
		return false;
	}

	public boolean isSubmerged() {
		return false;
	}

	public boolean isSuffocating() {
		return false;
	}

	public boolean isTamed() {
		return false;
	}

	public boolean isUnderwater() {
		return false;
	}

	public boolean isUsable(ItemStack2 stack) {
		return false;
	}

	public boolean isVisible() {
		return false;
	}

	public boolean isWet() {
		return false;
	}

	public boolean isWithinHome(Vector32 pos) {
		return false;
	}

	public boolean isWithinHome() {
		return false;
	}

	public boolean isWithinHomeDistance(Vector32 pos) {
		return false;
	}

	protected void jump() {
	}

	public void livingTick() {
	}

	public void moveEntityWithHeading(float strafe, float forward) {
	}

	public void moveRelative(float strafe, float forward) {
	}

	public void moveWithHeading(float a0, float a1) {
	}

	public void onAttacked(Attribute2 paramSelector2) {
	}

	public void onDeath(Attribute2 source) {
	}

	public void onEntityCollision(Entity m) {
	}

	public void onEntityUpdate() {
	}

	public void onLivingFall(float distance, float multiplier) {
	}

	public void onLivingUpdate() {
	}

	public void onMove(float f2, float f3) {
	}

	public void onStateReset() {
	}

	public void onStatusUpdate(int status) {
	}

	public void onTargetUpdate(Attribute2 source) {
	}

	protected void performIdleActions(boolean b, int i) {
	}

	protected void playIdleSounds(boolean b, int i) {
	}

	protected void playStepSound(Vector32 srcPos, Block blockIn) {
	}

	protected int randomDelay(Player2 player2) {
		return 0;
	}

	public void readAdditionalData(CompoundTag compound) {
	}

	public void readEntityData(CompoundTag compoundTag) {
	}

	public void readFromNbt(CompoundTag c) {
	}

	public void readNbt(Attribute2 with) {
	}

	protected void registerAttributes() {
	}

	protected void registerData() {
	}

	protected void registerTargetTasks() {
	}

	public void resetHeight() {
	}

	public void resetNavigation() {
	}

	public void resetTimer() {
	}

	public void setActive(boolean active) {
	}

	public void setAge(int age) {
	}

	public void setAngry(boolean angry) {
	}

	protected void setAttributes() {
	}

	public void setCanPickUpItems(boolean canPickUpItems) {
	}

	public void setDimensions(float width, float height) {
	}

	public void setForwardSpeed(float speed) {
	}

	public void setGrowingAge(int age) {
	}


	public void setJumping(boolean jumping) {
	}

	public void setLocation(double x, double y, double z) {
	}

	public void setMoveSpeed(float speed) {
	}

	public void setOwner(Entity owner) {
	}

	public void setRevengeTarget(Entity2 p) {
	}

	public void setSitting(boolean sitting) {
	}

	public void setTargetPlayer(Entity player) {
	}

	public void setVillager(boolean villager) {
	}

	public boolean shouldSeekItem() {
		return false;
	}

	public boolean shouldSit() {
		return false;
	}

	protected void spawnItems(boolean recentlyHit, int bonus) {
	}

	protected void spawnMultiple(boolean generateFaces, int i) {
	}

	public void spawnParticles() {
	}

	public void spawnRunningParticles() {
	}

	public void splitIntoChildren() {
	}

	public void tickEntity() {
	}

	public boolean track(Entity entity) {
		return false;
	}

	public void travel(float strafe, float forward) {
	}

	public boolean tryPlacing(Attribute2 source) {
		return false;
	}

	public boolean tryRefillAir(Player2 player) {
		return false;
	}

	protected void updateAI() {
	}

	protected void updateAITasks() {
	}

	protected void updateAi() {
	}

	protected void updateAiTasks() {
	}

	protected void updateAnimation() {
	}

	protected void updateFleeceTimer(boolean recentlyHit, int bonus) {
	}

	public void updatePassenger() {
	}

	protected void updateSizeSmall() {
	}

	protected void updateTasks() {
	}

	public void writeAdditionalData(CompoundTag compound) {
	}

	public void writeEntityData(CompoundTag compoundTag) {
	}

	public void writeToNbt(CompoundTag c) {
	}

	/** Called once when the mob is spawned; hands the group's spawn data on. */
	public Marker4 onInitialSpawn(DifficultyInstance difficulty, Marker4 data) {
		return data;
	}

	public Marker4 onSpawn(DifficultyInstance difficulty, Marker4 data) {
		return this.onInitialSpawn(difficulty, data);
	}

	public Marker4 prepareSpawn(DifficultyInstance difficulty, Marker4 data) {
		return this.onInitialSpawn(difficulty, data);
	}

	public Marker4 finalizeSpawn(DifficultyInstance difficulty, Marker4 data) {
		return this.onInitialSpawn(difficulty, data);
	}

	protected void equipForDifficulty(DifficultyInstance difficulty) {
	}

	public void resetAttack(boolean sendPacket, boolean dropLead) {
		this.clearLeashed(sendPacket, dropLead);
	}

	public void setLeashedToEntity(Entity holder, boolean sendAttachNotification) {
		this.leashedTo = holder;
	}

	public Entity2 targetEntity;

	public void leaveSwarm() {
	}

	public float scale;
	public int baseDamage;
	public float spread;
	public float heightRange;
	private String ownerName;

	/** Sets the home area (centre and radius) of the mob. */
	public void addMemberFromSwarm(Vector32 center, int radius) {
		this.homeCenter = center;
		this.homeRadius = radius;
	}

	public void setHome(Vector32 center, int radius) {
		this.addMemberFromSwarm(center, radius);
	}

	/** Where a mob kind may be placed when it spawns (VillagerSpawner's ON_GROUND). */
	public enum Rule {
		ON_GROUND
	}

	private Vector32 homeCenter;
	private int homeRadius = -1;

	public void setOwner(String ownerName) {
		this.ownerName = ownerName;
	}


	protected void onItemPickup(Ticker drop) {
	}

	public void navigateTo(Vector32 center, int radius) {
		this.addMemberFromSwarm(center, radius);
	}


	public LookController getLookControl() {
		return this.getLookHelper();
	}


	/** Whether the mob may attack entities of the class. */
	public boolean acceptsClass(Class type) {
		return true;
	}


	public void attachTo(Entity holder, boolean sendAttachNotification) {
		this.setLeashedToEntity(holder, sendAttachNotification);
	}
}

// Stand-in for the host game's entity base class: position, motion, rotation, size, riding and the hooks its subclasses override; no physics.
package flashy;

import java.util.Random;
import java.util.UUID;

public class Entity {
	private static int nextEntityId;

	private int entityId = nextEntityId++;
	private UUID uniqueId = UUID.randomUUID();
	private String customName = "";
	protected boolean sneaking;
	private boolean sprinting;
	private boolean invisible;
	private boolean silent;
	private int fire;
	private BoundingBox3 boundingBox = new BoundingBox3(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
	public World world;
	public World worldObj;
	public World game;
	public World level;
	public Random rand = new Random();
	public Random random = this.rand;
	public DataWatcher2 dataWatcher;
	public DataWatcher2 syncedData;
	public boolean onGround;
	public boolean dead;
	public float fallDistance;
	public int dimension;
	public float prevYaw;
	public float renderYaw;
	public float prevRenderYaw;
	public boolean forceSpawn;
	private Vector32 portalPos;
	public int chunkX;
	public int chunkZ;
	public float stepHeight;
	public double renderDistanceWeight = 1.0;

	public int age;
	public boolean collidedHorizontally;
	public float height;
	public boolean ignoreFrustumCheck;
	public boolean isDead;
	public double lastTickPosX;
	public double lastTickPosY;
	public double lastTickPosZ;
	public double lastTickX;
	public double lastTickY;
	public double lastTickZ;
	public double motionX;
	public double motionY;
	public double motionZ;
	public boolean noClip;
	public Entity passenger;
	public float pitch;
	public double posX;
	public double posY;
	public double posZ;
	public double prevPosX;
	public double prevPosY;
	public double prevPosZ;
	public float prevRotationPitch;
	public float prevRotationYaw;
	public double prevX;
	public double prevY;
	public double prevZ;
	public Entity riddenByEntity;
	public Entity riddenEntity;
	public Entity ridingEntity;
	public float rotationPitch;
	public float rotationYaw;
	public int ticksExisted;
	public Entity vehicle;
	public float width;
	public double x;
	public double y;
	public float yaw;
	public double z;

	public Entity(World world) {
		this.world = world;
		this.worldObj = world;
		this.game = world;
		this.level = world;
		this.dataWatcher = new DataWatcher2(this);
		this.syncedData = this.dataWatcher;
		this.dataValues = this.dataWatcher;
		this.setPosition(0.0, 0.0, 0.0);
	}

	public int getEntityId() {
		return this.entityId;
	}

	public int getId() {
		return this.entityId;
	}

	public void setEntityId(int id) {
		this.entityId = id;
	}

	public UUID getUniqueID() {
		return this.uniqueId;
	}

	public UUID getUniqueId() {
		return this.uniqueId;
	}

	public String getIdentifier() {
		return this.uniqueId.toString();
	}

	public Random getRandom() {
		return this.rand;
	}

	public Random getRNG() {
		return this.rand;
	}

	public Random getRandor() {
		return this.rand;
	}

	public World getWorld() {
		return this.world;
	}

	public DataWatcher2 getDataWatcher() {
		return this.dataWatcher;
	}

	public DataWatcher2 getSettings() {
		return this.dataWatcher;
	}

	public void setPosition(double x, double y, double z) {
		this.posX = x;
		this.posY = y;
		this.posZ = z;
		this.x = x;
		this.y = y;
		this.z = z;
		double half = this.width / 2.0F;
		this.boundingBox = new BoundingBox3(x - half, y, z - half, x + half, y + this.height, z + half);
	}

	public void setPositionAndRotation(double x, double y, double z, float yaw, float pitch) {
		this.prevPosX = this.lastTickPosX = this.prevX = this.lastTickX = x;
		this.prevPosY = this.lastTickPosY = this.prevY = this.lastTickY = y;
		this.prevPosZ = this.lastTickPosZ = this.prevZ = this.lastTickZ = z;
		this.rotationYaw = this.prevRotationYaw = this.yaw = yaw;
		this.rotationPitch = this.prevRotationPitch = this.pitch = pitch;
		this.setPosition(x, y, z);
	}

	public void setLocationAndAngles(double x, double y, double z, float yaw, float pitch) {
		this.setPositionAndRotation(x, y, z, yaw, pitch);
	}

	public void moveTo(double x, double y, double z, float yaw, float pitch) {
		this.setPositionAndRotation(x, y, z, yaw, pitch);
	}

	public void setPositionAndAngles(double x, double y, double z, float yaw, float pitch) {
		this.setPositionAndRotation(x, y, z, yaw, pitch);
	}

	protected void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		this.setPosition(this.posX, this.posY, this.posZ);
	}

	public BoundingBox3 getBoundingBox() {
		return this.boundingBox;
	}

	public BoundingBox3 getEntityBoundingBox() {
		return this.boundingBox;
	}

	public void setBoundingBox(BoundingBox3 box) {
		this.boundingBox = box;
	}

	public Vector32 getPosition() {
		return new Vector32(this.posX, this.posY, this.posZ);
	}

	public Vec32 getPositionVector() {
		return new Vec32(this.posX, this.posY, this.posZ);
	}

	public Vec32 getLook(float partialTicks) {
		float yawCos = (float) Math.cos(-this.rotationYaw * 0.017453292F - (float) Math.PI);
		float yawSin = (float) Math.sin(-this.rotationYaw * 0.017453292F - (float) Math.PI);
		float pitchCos = (float) -Math.cos(-this.rotationPitch * 0.017453292F);
		float pitchSin = (float) Math.sin(-this.rotationPitch * 0.017453292F);
		return new Vec32(yawSin * pitchCos, pitchSin, yawCos * pitchCos);
	}

	protected float getEyeHeight() {
		return this.height;
	}

	public void addVelocity(double x, double y, double z) {
		this.motionX += x;
		this.motionY += y;
		this.motionZ += z;
	}

	public void setVelocity(double x, double y, double z) {
		this.motionX = x;
		this.motionY = y;
		this.motionZ = z;
	}

	public double getDistanceSq(double x, double y, double z) {
		double dx = this.posX - x;
		double dy = this.posY - y;
		double dz = this.posZ - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double getDistanceSq(Entity entity) {
		return this.getDistanceSq(entity.posX, entity.posY, entity.posZ);
	}

	public double getDistanceSqToEntity(Entity entity) {
		return this.getDistanceSq(entity.posX, entity.posY, entity.posZ);
	}

	public float getDistanceToEntity(Entity entity) {
		return (float) Math.sqrt(this.getDistanceSqToEntity(entity));
	}

	public float distanceToEntity(Entity entity) {
		return this.getDistanceToEntity(entity);
	}

	public boolean isAlive() {
		return !this.isDead;
	}

	public boolean isEntityAlive() {
		return !this.isDead;
	}

	public void setDead() {
		this.isDead = true;
		this.dead = true;
	}

	public void markDead() {
		this.setDead();
	}

	public void kill() {
		this.setDead();
	}

	public boolean isInvulnerableTo(Attribute2 source) {
		return false;
	}

	public boolean isSneaking() {
		return this.sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	public boolean isSprinting() {
		return this.sprinting;
	}

	public void setSprinting(boolean sprinting) {
		this.sprinting = sprinting;
	}

	public boolean isInvisible() {
		return this.invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	public boolean isSilent() {
		return this.silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isBurning() {
		return this.fire > 0;
	}

	public void setFire(int seconds) {
		this.fire = Math.max(this.fire, seconds * 20);
	}

	public void extinguish() {
		this.fire = 0;
	}

	public String getCustomName() {
		return this.customName;
	}

	public void setCustomName(String name) {
		this.customName = name;
	}

	public boolean hasCustomName() {
		return !this.customName.isEmpty();
	}

	public String getName() {
		return this.hasCustomName() ? this.customName : this.getClass().getSimpleName();
	}

	public boolean isRiding() {
		return this.ridingEntity != null;
	}

	public void mountEntity(Entity entity) {
		if (this.ridingEntity != null) {
			this.ridingEntity.riddenByEntity = null;
			this.ridingEntity.passenger = null;
		}
		this.ridingEntity = entity;
		this.vehicle = entity;
		if (entity != null) {
			entity.riddenByEntity = this;
			entity.passenger = this;
		}
	}

	public void mount(Entity entity) {
		this.mountEntity(entity);
	}

	public void startRiding(Entity entity) {
		this.mountEntity(entity);
	}

	public void setRider(Entity entity) {
		this.mountEntity(entity);
	}

	public void setRiddenBy(Entity entity) {
		this.riddenByEntity = entity;
		this.riddenEntity = entity;
		this.passenger = entity;
	}

	public void addPassenger(Entity entity) {
		if (entity != null) {
			entity.mountEntity(this);
		}
	}

	public Ticker entityDropItem(ItemStack2 stack, float offsetY) {
		return new Ticker(this.world, this.posX, this.posY + offsetY, this.posZ, stack);
	}

	public boolean isEntityEqual(Entity entity) {
		return this == entity;
	}

	public void onUpdate() {
		this.prevPosX = this.lastTickPosX = this.prevX = this.lastTickX = this.posX;
		this.prevPosY = this.lastTickPosY = this.prevY = this.lastTickY = this.posY;
		this.prevPosZ = this.lastTickPosZ = this.prevZ = this.lastTickZ = this.posZ;
		this.prevRotationYaw = this.rotationYaw;
		this.prevRotationPitch = this.rotationPitch;
		++this.ticksExisted;
	}

	/** (render) GlyphMetrics' name for getDisplayName(). */
	public Expression getExpression() {
		return this.getDisplayName();
	}

	public Expression getDisplayName() {
		return new KeyCursor(this.getName());
	}
	public void addCrashInfo(CrashCategory category) {
	}

	public void applyAttribute(Attribute2 source, int damage) {
	}

	public void applyEntityCollision(Entity entity) {
	}

	protected void applyFallDamage(int n) {
	}

	public void applyServerUpdate(double x, double y, double z, float yaw, float pitch, int steps, boolean onGround) {
	}

	public boolean attack(Attribute2 source, float amount) {
		return false;
	}

	public boolean attackEntityFrom(Attribute2 source, float amount) {
		return false;
	}

	public boolean attackFrom(Attribute2 damagesource, float f) {
		return false;
	}

	public boolean canBeAttacked() {
		return false;
	}

	public boolean canBeCollidedWith() {
		return false;
	}

	protected boolean canBePushed() {
		return false;
	}

	protected boolean canBeSteered() {
		return false;
	}

	public boolean canCollide(Explosion explosion, World world, Vector32 pos, BindingState blockId, float power) {
		return false;
	}

	public boolean canCollide() {
		return false;
	}

	public boolean canRenderOnFire() {
		return false;
	}

	protected boolean canSteer() {
		return false;
	}

	public boolean canTick() {
		return false;
	}

	public boolean canTrample() {
		return false;
	}

	protected boolean canTriggerWalking() {
		return false;
	}

	protected boolean clearTags() {
		return false;
	}

	public void collideWith(Entity entity) {
	}

	protected void configureSize() {
	}

	public Expression createComponent() {
		return null;
	}

	public boolean damage(Attribute2 attribute2, float f) {
		return false;
	}

	public boolean damageEntity(Attribute2 attribute, float amount) {
		return false;
	}

	public void decayDamage() {
	}

	protected void defineData() {
	}

	public void dropItem(ItemStack2 stack, float a1) {
	}

	protected void entityInit() {
	}

	public void fall(float distance, float damageMultiplier) {
	}

	public boolean getAlwaysRenderNameTag() {
		return false;
	}

	public float getBorderSize() {
		return 0;
	}

	public float getBrightness(float partialTicks) {
		return 0;
	}

	public int getBrightnessForRender(float partialTicks) {
		return 0;
	}

	/** (render) The packed light a particle is drawn with (BlockDustParticle overrides it) = getBrightnessForRender. */
	public int getLightColor(float partialTicks) {
		return this.getBrightnessForRender(partialTicks);
	}

	public float getBrightnessMultiplier(float partialTicks) {
		return 0;
	}

	public float getCollisionBorderSize() {
		return 0;
	}

	public BoundingBox3 getCollisionBox() {
		return null;
	}

	public BoundingBox3 getCollisionBoxAgainst(Entity entity) {
		return null;
	}

	public BoundingBox3 getCollisionBoxOf(Entity entity) {
		return null;
	}

	public BindingState getDefaultBlock() {
		return null;
	}

	public ItemStack2[] getEquipment() {
		return new ItemStack2[0];
	}

	public float getExplosionResistance(Explosion explosion, World world, Vector32 pos, BindingState blockId) {
		return 0;
	}

	public String getLabel() {
		return null;
	}

	public int getMaxFallHeight() {
		return 0;
	}

	public double getMountedYOffset() {
		return 0;
	}

	public int getPackedLight(float partialTicks) {
		return 0;
	}

	public BoundingBox3 getRenderBounds() {
		return null;
	}

	protected void handleFallDamage(double fallDistance, boolean onGround, Block block, Vector32 pos) {
	}

	public void handleInteraction(CompoundTag tag) {
	}

	public void handleStatus(byte status) {
	}

	public void handleStatusUpdate(byte status) {
	}

	public boolean hasCollision() {
		return false;
	}

	public boolean hasDisplayName() {
		return false;
	}

	public boolean hasSameOwner(Entity other) {
		return false;
	}

	public boolean ignoresPressurePlates() {
		return false;
	}

	protected void init6() {
	}

	protected void initData() {
	}

	protected void initDataWatcher() {
	}

	public boolean interactAt(Player2 player, Vec32 hitVec) {
		return false;
	}

	public boolean isEntityInvulnerable(Attribute2 source) {
		return false;
	}

	public boolean isExcluded() {
		return false;
	}

	public boolean isImmuneTo(Attribute2 source, float amount) {
		return false;
	}

	public boolean isImmuneTo(Attribute2 source) {
		return false;
	}

	public boolean isInRangeToRender3d(double x, double y, double z) {
		return false;
	}

	public boolean isInRenderDistance(double distanceSq) {
		return false;
	}

	public boolean isInRenderRange(double distance) {
		return false;
	}

	public boolean isInWater() {
		return false;
	}

	public boolean isOnGround() {
		return false;
	}

	public boolean isPersistent() {
		return false;
	}

	public boolean isPushable() {
		return false;
	}

	protected boolean isPushedByFluids() {
		return false;
	}

	public boolean isRidingOnLand() {
		return false;
	}

	public boolean isWithinRenderDistance(double distanceSq) {
		return false;
	}

	public boolean isWithinRenderRange(double renderDistanceWeight) {
		return false;
	}

	public void markVelocityChanged() {
	}

	public boolean mountEntity(Player2 player) {
		return false;
	}

	public void notifyChanged(int key) {
	}

	public void notifyChanged(long key) {
	}

	public boolean onAttacked(Attribute2 source, float amount) {
		return false;
	}

	public boolean onCollide(Attribute2 source, float amount) {
		return false;
	}

	protected void onDamage(CompoundTag data) {
	}

	protected void onDespawn() {
	}

	protected void onHit(CompoundTag data) {
	}

	public void onInteract(Attribute2 selector) {
	}

	public void onMove(double x, double y, double z, float speed, float inaccuracy) {
	}

	protected void onPacketSent(CompoundTag dataTag) {
	}

	public void onPlayerTouch(Player2 player) {
	}

	public void onStateChanged(int x, int y, int z, boolean powered) {
	}

	public void onStatus(byte status) {
	}

	public void onStruck(Entity entity) {
	}

	public void onUpdateEntity(Attribute2 controllingPlayer) {
	}

	protected void onUpdatePacket(CompoundTag dataTag) {
	}

	public void playHurtAnimation() {
	}

	public void playSound(String sound, float volume, float pitch) {
	}

	protected boolean processInteract(Player2 player) {
		return false;
	}

	public void readAdditional(CompoundTag tag) {
	}

	public void readAdditionalSaveData(CompoundTag compound) {
	}

	public void readEntityFromNBT(CompoundTag nbttagcompound) {
	}

	public void readFromNBT(CompoundTag tag) {
	}

	public void readFromTag(CompoundTag tag) {
	}

	protected void readNbt(CompoundTag compoundTag) {
	}

	protected void saveAdditional() {
	}

	public void setInterpolationTarget(double x, double y, double z, float yaw, float pitch, int ticks, boolean teleport) {
	}

	public void setPositionAndBounds(double d, double d2, double d3) {
	}

	public void setPositionAndRotation(double velocityX, double velocityY, double velocityZ) {
	}

	public void setVariant(int id) {
	}

	protected void shouldRemove() {
	}

	public void spawnEffects(float distance, float multiplier) {
	}

	public void tick() {
	}

	public void tickMovement() {
	}

	public void tickPhysics() {
	}

	public void travelToDimension(int dimension) {
	}

	public boolean tryAttack(Attribute2 source, float amount) {
		return false;
	}

	public boolean updateMovement(Player2 player2) {
		return false;
	}

	protected void updateMovement() {
	}

	public void updateRiderPosition() {
	}

	public void updateVehicle() {
	}

	public void writeAdditional(CompoundTag tag) {
	}

	public void writeAdditionalSaveData(CompoundTag compound) {
	}

	public void writeEntityToNBT(CompoundTag nbttagcompound) {
	}

	protected void writeNbt(CompoundTag tag) {
	}

	public void writeSync(CrashCategory crashReportCategory) {
	}

	public void writeToNBT(CompoundTag tag) {
	}

	protected void writeToTag(CompoundTag tag) {
	}

	public float getMovementSpeed(Explosion explosion, World world, Vector32 pos, BindingState state) {
		return 0.0F;
	}

	public void entityInit(LightningEntity lightning) {
	}

	public Vec32 getLookVec() {
		return this.getLook(1.0F);
	}

	public void setInPortal(Vector32 portalPos) {
		this.portalPos = portalPos;
	}

	protected ListTag newDoubleList(double... values) {
		ListTag list = new ListTag();
		for (double value : values) {
			list.add(new DoubleTag(value));
		}
		return list;
	}

	public float getYOffset() {
		return 0.0F;
	}

	public void setRotation(float yaw, float pitch) {
		this.rotationYaw = this.yaw = yaw % 360.0F;
		this.rotationPitch = this.pitch = pitch % 360.0F;
	}

	public boolean preventEntitySpawning;
	public boolean preventSpawn;
	public boolean blocksSpawning;
	public boolean blocksPlacement;
	public boolean isInWeb;

	public void setInWeb() {
		this.isInWeb = true;
	}
	public boolean inWater;
	public boolean inLava;
	public boolean shouldRefresh;
	public float fallDistance0;
	public double velocityX;
	public double velocityY;
	public double velocityZ;
	private int air = 300;

	public void moveEntity(double dx, double dy, double dz) {
		if (this == GameClient2.player) {
			Vec33 step = new Vec33(dx, dz);
			Client.eventBus.post(step);
			dx = step.getX();
			dz = step.getZ();
		}
		this.setPosition(this.posX + dx, this.posY + dy, this.posZ + dz);
	}

	public void moveFlying(float strafe, float forward, float friction) {
	}

	public void remove() {
		this.setDead();
	}

	public BoundingBox3 getBounds() {
		return this.getBoundingBox();
	}

	public int getAir() {
		return this.air;
	}

	public void setAir(int air) {
		this.air = air;
	}

	public boolean isInLava() {
		return this.inLava;
	}

	public boolean updateWaterState() {
		return this.inWater;
	}

	public Random getRng() {
		return this.rand;
	}

	/** Drops one stack of the item at the entity's position. */
	public Ticker dropItem(ItemStack item, int count) {
		return this.dropItemWithOffset(item, count, 0.0F);
	}

	public Ticker dropItemWithOffset(ItemStack item, int count, float offsetY) {
		return this.dropItemStack(new ItemStack2(item, count, 0), offsetY);
	}

	public Ticker dropItemWithMeta(ItemStack item, int count, int meta) {
		return this.dropItemStack(new ItemStack2(item, count, meta), 0.0F);
	}

	public Ticker dropItemStack(ItemStack2 stack, float offsetY) {
		if (stack == null || this.world == null || this.world.isRemote) {
			return null;
		}
		Ticker drop = new Ticker(this.world, this.posX, this.posY + offsetY, this.posZ, stack);
		this.world.spawnEntity(drop);
		return drop;
	}

	protected String getEntityName() {
		return this.getName();
	}

	private boolean nameVisible;
	private boolean mode;

	/** (render) ExpandingParticleFactoryWithScale calls it on the particle it made; the stand-in does nothing. */
	public void init() {
	}

	public void init(double x, double y, double z, float yaw, float pitch) {
		this.setLocationAndAngles(x, y, z, yaw, pitch);
	}

	public void setLocation(double x, double y, double z, float yaw, float pitch) {
		this.setLocationAndAngles(x, y, z, yaw, pitch);
	}

	/** A command's result stat for this entity as a command source (CallbackEntity); the stand-in keeps no stats. */
	public void notifyListener(EntryKey key, int value) {
	}

	public void setName(String name) {
		this.setCustomName(name);
	}

	public boolean getNameVisible() {
		return this.nameVisible;
	}

	public void setBoolean(boolean nameVisible) {
		this.nameVisible = nameVisible;
	}

	public boolean getMode() {
		return this.mode;
	}

	public void setMode(boolean mode) {
		this.mode = mode;
	}

	public void playLivingSound(String sound, float volume, float pitch) {
		if (this.world != null) {
			this.world.playSound(this.posX, this.posY, this.posZ, sound, volume, pitch);
		}
	}

	public Ticker dropItems(ItemStack item, int count) {
		return this.dropItem(item, count);
	}

	public DataWatcher2 dataValues;

	/** Whether the entity ignores damage from the source. */
	public boolean isPassenger(Attribute2 source) {
		return false;
	}

	public boolean isSameTeam(Entity other) {
		return false;
	}

	public boolean isOnSameTeam(Entity other) {
		return this.isSameTeam(other);
	}

	public boolean isSneakingOrBlocking() {
		return this.isSneaking();
	}

	/**
	 * The kinds of minecart (declared here so that the first commit's {@code Vehicle.DriveState} and the bare
	 * {@code DriveState} inside the minecart classes both name it). The files call each kind by more than one name;
	 * the aliases below are the same constants. The project gives no registry names: getName() is the constant's name.
	 */
	public enum DriveState {
		RIDEABLE, CHEST, FURNACE, TNT, SPAWNER, HOPPER, COMMAND_BLOCK;

		public static final DriveState TRUCK = RIDEABLE;
		public static final DriveState ITEM = CHEST;
		public static final DriveState DRIFTING = FURNACE;
		public static final DriveState POWERED = FURNACE;
		public static final DriveState FLYING = TNT;
		public static final DriveState STATEFUL = SPAWNER;
		public static final DriveState BIKE = HOPPER;
		public static final DriveState CLIENT_SYNCED = COMMAND_BLOCK;

		public int getId() {
			return this.ordinal();
		}

		public String getName() {
			return this.name();
		}

		public static DriveState byId(int id) {
			DriveState[] all = values();
			return id >= 0 && id < all.length ? all[id] : RIDEABLE;
		}
	}

	public boolean onGroundFlag;
	public int blockCounter;
	public int counter;
	public float inverseFriction;

	public int getBlockDelay() {
		return 0;
	}

	public int getCooldown() {
		return 0;
	}

	public void setStep(int dimension) {
		this.dimension = dimension;
	}

	public void resetFall() {
		this.fallDistance = 0.0F;
	}

	public void loadBlocks() {
	}

	public UUID getDisplayNameValue() {
		return this.getUniqueID();
	}

	/** Called when a lightning bolt (the tick context the files pass) strikes the entity. */
	public void onAddedToWorld(TickContext context) {
	}

	/** Applies the attacker's thorns-like enchantment effects after a hit (no enchantment rules here). */
	public void passThrough(Entity2 attacker, Entity target) {
	}

	public void applyEnchantments(Entity2 attacker, Entity target) {
		this.passThrough(attacker, target);
	}

	public boolean applyDamage(Attribute2 source, float amount) {
		return this.attackEntityFrom(source, amount);
	}

	public double distanceSqTo(double x, double y, double z) {
		double dx = this.posX - x;
		double dy = this.posY - y;
		double dz = this.posZ - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public Entity rider;

	public void move(double dx, double dy, double dz) {
		this.moveEntity(dx, dy, dz);
	}

	public void applyFallDamage(float distance, float multiplier) {
		this.fall(distance, multiplier);
	}

	public void refreshFlag() {
	}

	public void moveToBlockPos(Vector32 pos, float yaw, float pitch) {
		this.setLocationAndAngles(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, pitch);
	}

	public void awardKillScore(Entity killed, int score) {
	}

	public void onRidingChanged(Entity entity) {
	}

	public double distanceSq(Vector32 pos) {
		return this.distanceSqTo(pos.getX(), pos.getY(), pos.getZ());
	}

	/** (client) The names the entity-selector predicates read the distance to a position under. */
	public double getValue(Vector32 pos) {
		return this.distanceSq(pos);
	}

	public double getSortValue(Vector32 pos) {
		return this.distanceSq(pos);
	}

	// The names AiCreature uses when it hands its state to the mob that replaces it (PassiveMobEntity does the same
	// with setMode/getMode, setName/getCustomName and setBoolean/getNameVisible).
	public boolean hasAmmo() {
		return this.getMode();
	}

	public boolean canSpawnPet() {
		return this.hasCustomName();
	}

	public String getSpawnItem() {
		return this.getCustomName();
	}

	public boolean getSpawnCount() {
		return this.getNameVisible();
	}

	public void setVariant(boolean mode) {
		this.setMode(mode);
	}

	public void setVariant(String name) {
		this.setName(name);
	}

	public void setCollar(boolean nameVisible) {
		this.setBoolean(nameVisible);
	}

	public void updateOwner() {
		this.setDead();
	}

	/** Hook: the entity's life ran out (the lightning bolt calls it at its end). */
	public void onTickIdle() {
	}

	/** Puts a stack into one of the entity's slots; an entity without such a slot refuses. */
	public boolean setSlot(int slot, ItemStack2 stack) {
		return false;
	}

	public boolean replaceSlot(int slot, ItemStack2 stack) {
		return this.setSlot(slot, stack);
	}

	/** Whether the entity's eyes are inside a block of the material (no block lookup here: never). */
	public boolean isInsideOfMaterial(BlockState2 material) {
		return false;
	}

	public boolean velocityChanged;

	/** Pushes the entity out of a block it is stuck in (no collision here: it never is); the local player's push is heard by the client's modules, which may cancel it. */
	public boolean pushOutOfBlocks(double x, double y, double z) {
		if (this == GameClient2.player) {
			Client.eventBus.post(new BasicEntry());
		}
		return false;
	}

	public void setBeenAttacked() {
		this.velocityChanged = true;
	}

}

// Stand-in for the host game's living-entity base class: health, equipment, body/head rotation and the hooks its subclasses override; no physics or combat rules.
package flashy;

public class Entity2 extends Entity {
	private float health = 20.0F;
	private float maxHealth = 20.0F;
	private final ItemStack2[] equipment = new ItemStack2[5];
	private boolean sleeping;
	private final NodeRegistry attributes = new NodeRegistry() {
		@Override
		protected NodeState createHandle(Node node) {
			return new StackedModifiers(this, node);
		}
	};

	public float armSwing;
	public float bodyYaw;
	public int deathTime;
	public float headYaw;
	public boolean hidden;
	public int hurtTime;
	public double lastX;
	public double lastZ;
	public float limbSwing;
	public float limbSwingAmount;
	public float moveForward;
	public float moveStrafing;
	public float prevArmSwing;
	public float prevBodyYaw;
	public float prevHeadYaw;
	public float prevLimbSwingAmount;
	public float prevRenderYawOffset;
	public float prevRotationYawHead;
	public float renderYawOffset;
	public float rotationYawHead;
	public int ticks;

	public Entity2(World world) {
		super(world);
	}

	public NodeRegistry getAttributeMap() {
		return this.attributes;
	}

	/** The instance of the given attribute, registered the first time it is asked for. */
	public NodeState getAttribute(Node node) {
		NodeState state = this.attributes.getByNode(node);
		return state != null ? state : this.attributes.getOrCreate(node);
	}

	public NodeState getEntityAttribute(Node node) {
		return this.getAttribute(node);
	}

	public NodeState getAttributeInstance(Node node) {
		return this.getAttribute(node);
	}

	public float getHealth() {
		return this.health;
	}

	public void setHealth(float health) {
		this.health = Math.max(0.0F, Math.min(health, this.getMaxHealth()));
	}

	public float getMaxHealth() {
		return this.maxHealth;
	}

	public void setMaxHealth(float maxHealth) {
		this.maxHealth = maxHealth;
	}

	public void heal(float amount) {
		if (this.health > 0.0F) {
			this.setHealth(this.health + amount);
		}
	}

	public ItemStack2 getHeldItem() {
		return this.equipment[0];
	}

	public ItemStack2 getEquipment(int slot) {
		return this.equipment[slot];
	}

	public ItemStack2 getEquipmentInSlot(int slot) {
		return this.equipment[slot];
	}

	public void setCurrentItemOrArmor(int slot, ItemStack2 stack) {
		this.equipment[slot] = stack;
	}

	public ItemStack2[] getItems() {
		return this.equipment;
	}

	@Override
	public ItemStack2[] getEquipment() {
		return this.equipment;
	}

	public MobType getMobType() {
		return MobType.UNDEFINED;
	}

	public boolean isUndead() {
		return this.getMobType() == MobType.UNDEAD;
	}

	public void teleport(double x, double y, double z) {
		this.setPositionAndRotation(x, y, z, this.rotationYaw, this.rotationPitch);
	}

	public boolean isSleeping() {
		return this.sleeping;
	}

	public void setSleeping(boolean sleeping) {
		this.sleeping = sleeping;
	}
	public void applyMotion(float par1, float par2) {
	}

	public boolean attackEntity(Entity entity) {
		return false;
	}

	public boolean attackEntityAsMob(Entity par1Entity) {
		return false;
	}

	public boolean canSee(Entity entity) {
		return false;
	}

	public boolean canSwim() {
		return false;
	}

	protected boolean canTarget(Player2 player) {
		return false;
	}

	protected void collectNearby() {
	}

	public double distanceSq(double x, double y, double z) {
		return 0;
	}

	public double distanceSqTo(Entity entity) {
		return 0;
	}

	public float distanceTo(Entity entity) {
		return 0;
	}

	public ItemStack2[] getAllSlots() {
		return null;
	}

	public Vector32 getBlockPos() {
		return null;
	}

	public BoundingBox3 getBox() {
		return null;
	}

	public double getDistance(Vector32 pos) {
		return 0;
	}

	public float getDistanceTo(Entity entity) {
		return 0;
	}


	public Direction2 getFacing() {
		return null;
	}

	public ItemStack2 getFirstSlot() {
		return null;
	}

	public Direction2 getHorizontalFacing() {
		return null;
	}

	public PathNavigator2 getJumpController() {
		return null;
	}

	public LookController getLookHelper() {
		return null;
	}

	public Entity2 getOwner() {
		return null;
	}

	public int getParticleCount() {
		return 0;
	}

	public Entity2 getRelated() {
		return null;
	}

	public float getRunSpeed() {
		return 0;
	}

	public long getSeed() {
		return 0;
	}

	public DataWatcher2 getSettingsStore() {
		return null;
	}

	public ItemStack2 getSlot(int n) {
		return null;
	}

	public ItemStack2 getSlotAt(int n) {
		return null;
	}

	protected float getSwimSpeed(float yawChange, float moveChange) {
		return 0;
	}

	public float getSwingProgress(float partialTicks) {
		return 0;
	}

	public void heal(int amount) {
	}

	public boolean hurt(Attribute2 source, float amount) {
		return false;
	}

	public boolean isAggressive() {
		return false;
	}

	public boolean isChild() {
		return false;
	}

	public boolean isClimbing() {
		return false;
	}

	public boolean isCompact() {
		return false;
	}

	public boolean isHurtRecently() {
		return false;
	}

	public boolean isInvisibleToPlayer(Entity player) {
		return false;
	}

	public boolean isLiving() {
		return false;
	}

	public boolean isOnLadder() {
		return false;
	}

	public boolean isPassenger(Entity entity) {
		return false;
	}

	public boolean isSitting() {
		return false;
	}

	public boolean isWithinRange(double n) {
		return false;
	}

	protected void onCollideWith(Entity par1Entity) {
	}

	public void onCombatEnd() {
	}

	public void onCombatStart() {
	}

	public boolean onInteract(Attribute2 attribute2, float n) {
		return false;
	}

	public void refreshAnchors() {
	}

	protected void resetState() {
	}

	public void setInventorySlot(int index, ItemStack2 item) {
	}


	public void setSlotWeight(int slot, float weight) {
	}

	public void swingArm() {
	}

	protected void syncData() {
	}

	public void tickSlots() {
	}

	public boolean trySetSlot(int n, ItemStack2 itemStack2) {
		return false;
	}

	public boolean tryAttack(Player2 player, Vec32 hitVec) {
		return false;
	}

	protected float applyPotionDamageCalculations(Attribute2 source, float damage) {
		return damage;
	}

	/** The entity last set as tracked by this one (the one that hurt it), and the tick stamp of that. */
	protected Entity2 trackedState;
	protected int trackedStamp;

	public Entity2 getTrackedState() {
		return trackedState;
	}

	public int getTrackedStamp() {
		return trackedStamp;
	}

	private final java.util.Map<Integer, PotionEffect> activeEffects = new java.util.HashMap<>();
	private final TargetTracker combatTracker = new TargetTracker(this);
	private Entity2 lastAttacker;
	private float absorption;
	public Player2 attackingPlayer;
	public int recentlyHit;
	public int experienceValue;
	public int scoreValue;
	public boolean airBorne;
	public float moveStrafe;
	public boolean jumping;

	public void addPotionEffect(PotionEffect effect) {
		this.activeEffects.put(effect.getPotionId(), effect);
	}

	public void addEffect(PotionEffect effect) {
		this.addPotionEffect(effect);
	}

	public boolean isPotionActive(StatusEffect effect) {
		return this.activeEffects.containsKey(effect.id);
	}

	public boolean hasEffect(StatusEffect effect) {
		return this.isPotionActive(effect);
	}

	public PotionEffect getActivePotionEffect(StatusEffect effect) {
		return this.activeEffects.get(effect.id);
	}

	public PotionEffect getEffect(StatusEffect effect) {
		return this.getActivePotionEffect(effect);
	}

	public TargetTracker getCombatTracker() {
		return this.combatTracker;
	}

	public Entity2 getLastAttacker() {
		return this.lastAttacker;
	}

	public float getAbsorption() {
		return this.absorption;
	}

	public void setAbsorption(float absorption) {
		this.absorption = absorption;
	}

	public void setEquipment(int slot, ItemStack2 stack) {
		this.setCurrentItemOrArmor(slot, stack);
	}


	public boolean isImmune(Attribute2 source) {
		return false;
	}

	public Entity2 getWatchedState() {
		return this.getTrackedState();
	}

	public int getWatchedStamp() {
		return this.getTrackedStamp();
	}

	/** The equipment slot a stack is worn in: 0 = hand, 1 feet .. 4 head (an armour item's slot is 4 - its level). */
	public static int slotFor(ItemStack2 stack) {
		if (stack != null && stack.getItem() instanceof SlotAllocator) {
			return 4 - ((SlotAllocator) stack.getItem()).level;
		}
		return 0;
	}

	public static int getSlotFor(ItemStack2 stack) {
		return slotFor(stack);
	}

	public static int keyOf(ItemStack2 stack) {
		return slotFor(stack);
	}


	public boolean attacking;


	public boolean running;
	private boolean flagR;
	private boolean standing;

	public void setFlagR(boolean flagR) {
		this.flagR = flagR;
	}

	public boolean isStanding() {
		return this.standing;
	}

	public boolean isTethered() {
		return this.isSitting();
	}


	/** The scoreboard team of the entity; no scoreboard here, so none. */
	public Group getTeam() {
		return null;
	}


	public ItemStack2 getComponent(int slot) {
		return this.getEquipmentInSlot(slot);
	}
}

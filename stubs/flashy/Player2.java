// Stand-in for the host game's player entity class: game profile, abilities, experience, sleeping and the hooks its subclasses override; no inventory logic or movement.
package flashy;

import java.util.List;

import com.mojang.authlib.GameProfile;

public class Player2 extends Entity2 {
	private final GameProfile gameProfile;
	public final Capabilities capabilities = new Capabilities();
	public final Capabilities abilities = this.capabilities;
	public final Context inventory;
	public final Context context;
	public BlockAllocator inventoryContainer;
	public BlockAllocator openContainer;
	public int experienceLevel;
	public int experienceTotal;
	public float experience;
	private GameMode gameMode;

	public float cameraPitch;
	public float cameraYaw;
	public int dimensionId;
	public int facingIndex;
	public double lastPosX;
	public double lastPosZ;
	public double lastY;
	public double managedPosX;
	public double managedPosZ;
	public float pitchTimer;
	public float prevCameraYaw;
	public float prevLimbSwing;
	public float prevPitch;
	public float prevPitchTimer;
	public float prevRenderArmPitch;
	public float prevRenderArmYaw;
	public float renderArmPitch;
	public float renderArmYaw;
	public double renderOffsetX;
	public double renderOffsetY;
	public double renderOffsetZ;
	public Vector32 sleepPos;
	public float speedMultiplier;
	public int xpCooldown;

	public Player2(World world, GameProfile gameProfile) {
		super(world);
		this.gameProfile = gameProfile;
		this.inventory = new Context(this);
		this.inventoryContainer = new TileBoard(this.inventory, !world.isRemote, this);
		this.openContainer = this.inventoryContainer;
		this.context = this.inventory;
	}

	public GameProfile getGameProfile() {
		return this.gameProfile;
	}

	public GameProfile getProfile() {
		return this.gameProfile;
	}

	public boolean isSpectator() {
		return false;
	}

	public boolean isCreative() {
		return this.capabilities.isCreativeMode;
	}

	public void addExperience(int amount) {
		this.experienceTotal += amount;
	}

	public void addExperienceLevels(int levels) {
		this.experienceLevel = Math.max(0, this.experienceLevel + levels);
	}

	public void addLevels(int levels) {
		this.addExperienceLevels(levels);
	}

	public SleepResult trySleep(Vector32 pos) {
		this.sleepPos = pos;
		this.setSleeping(true);
		return SleepResult.OK;
	}

	/** Outcome of trying to sleep in a bed. */
	public enum SleepResult {
		OK, NOT_POSSIBLE_NOW, NOT_SAFE
	}

	/** The player's abilities; every spelling the files use is a field of its own. */
	public static class Capabilities {
		public boolean isCreativeMode;
		public boolean creativeMode;
		public boolean isCreative;
		public boolean creative;
		public boolean flying;
		public boolean allowEdit = true;
		public boolean invulnerable;
		public boolean infinite;
		public boolean flag;
		private float walkSpeed;

		public float getWalkSpeed() {
			return this.walkSpeed;
		}

		public boolean isCreative() {
			return this.isCreativeMode;
		}
	}
	public void addChatMessage(Expression message) {
	}

	public void addDetails(TargetRef target) {
	}

	public void addExhaustion(float exhaustion) {
	}

	public void addItem(ItemStack2 stack, boolean a1) {
	}

	public boolean attackTargetEntity(Entity target) {
		return false;
	}

	public boolean canEat(boolean a0) {
		return false;
	}

	public boolean canEdit(Vector32 pos, Direction2 side, ItemStack2 stack) {
		return false;
	}

	public boolean canHarvestBlock(Block block) {
		return false;
	}

	public boolean canPlace(Vector32 pos, Direction2 side, ItemStack2 stack) {
		return this.canUseItemAt(pos, side, stack);
	}

	public boolean canPlaceAt(Vector32 pos, Direction2 side, ItemStack2 stack) {
		return this.canUseItemAt(pos, side, stack);
	}

	public boolean canPlaceItem(Vector32 pos, Direction2 side, ItemStack2 stack) {
		return false;
	}

	public boolean canSee(Player2 player) {
		return false;
	}

	public boolean canUse(Vector32 pos, Direction2 side, ItemStack2 stack) {
		return this.canUseItemAt(pos, side, stack);
	}

	public boolean canUse(boolean a0) {
		return false;
	}

	public void cancelAction() {
	}

	public void clearEffects() {
	}

	public void clearItemInUse() {
	}

	public void copyFrom(Player2 ply, boolean deathTicksIn) {
	}

	public void destroyHeldItem() {
	}

	/** Shows an inventory's menu to the player: the same as startAction, the name the server player overrides. */
	public void displayGui(ItemSlots slots) {
		this.startAction(slots);
	}

	public void displayGui(ProgramEntity a0) {
	}

	/** (blocks R2) The menu of an interaction object (PaneBlock): the same as openGui, the name the server player overrides. */
	public void displayGui(Tickable gui) {
		this.openGui(gui);
	}

	/** (blocks R2) Opens the sign editor for a sign block entity (PlacingBlock). */
	public void openEntry(EntryStore2 sign) {
	}

	/** (blocks R2) The player's ender chest inventory (SwitchBlock), made with the player. */
	public ItemListController enderInventory = new ItemListController();

	public ItemListController getEnderInventory() {
		return this.enderInventory;
	}

	public double distanceSqToPoint(double x, double y, double z) {
		return 0;
	}

	public void drop(ItemStack2 stack, boolean a1) {
	}

	public void dropItem(ItemStack2 stack, boolean a1) {
	}

	public void endCombat() {
	}

	public float getArmorVisibility() {
		return 0;
	}

	public float getBedOrientation() {
		return 0;
	}

	public int getDimension() {
		return 0;
	}

	public ItemStack2 getEquippedItem() {
		return null;
	}

	public double getEyeOffset() {
		return 0;
	}

	public Vec32 getEyePosition() {
		return null;
	}

	public ItemStack2 getHeldStack() {
		return null;
	}

	public int getItemInUseCount() {
		return this.itemInUseCount;
	}

	public int getLoad() {
		return 0;
	}

	public ResourceLocation getSkinTexture() {
		return null;
	}

	public int getUseCount() {
		return 0;
	}

	public int getWeight() {
		return 0;
	}

	public boolean giveItem(ItemStack2 stack, boolean a1) {
		return false;
	}

	public void handleAction(int key) {
	}

	protected void handleLanding(double distance, boolean onGround, Block block, Vector32 pos) {
	}

	protected void handleRespawn() {
	}

	public boolean hasPermission(int permLevel, String permNode) {
		return false;
	}

	public boolean interactWith(Entity entity) {
		return false;
	}

	public void interpolatePosition() {
	}

	public boolean isUser() {
		return false;
	}

	public boolean isUsingItem() {
		return false;
	}

	public boolean isVisibleTo(Attribute2 source, float amount) {
		return false;
	}

	protected void onEffectAdded(PotionEffect effect) {
	}

	protected void onEffectChanged(PotionEffect effect, boolean upgrade) {
	}

	protected void onEffectRemoved(PotionEffect effect) {
	}

	public void onItemPickup(Entity entity, int amount) {
	}

	public void onPickup(Entity entity, int count) {
	}

	public void onRidingChanged(Entity entity) {
	}

	public void open(ItemSlots slots) {
		this.startAction(slots);
	}

	public void performAction(Attribute2 source) {
	}

	public void sendAttachEvent(Entity entity) {
	}

	public void sendChatMessage(Expression message) {
	}

	/** Sends a chat line from this player (the client player's chat); a line that names one of the client's commands runs it and goes no further. */
	public void sendChatMessage(String message) {
		if (Client.instance != null && Client.instance.runCommand(message)) {
			return;
		}
	}

	public void sendDetachEvent(Entity entity) {
	}

	public void sendEntityUpdate(Entity target) {
	}

	public void sendLooking(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
	}

	public void sendOpenContainer() {
	}

	public void sendPacket(Expression message) {
	}

	/** The client player's play connection (client modules send their packets through it). */
	public NetHandler connection;
	/** The shown skin parts, one bit a part (MaterialType.getMask). */
	public int modelParts;
	/** The pitch the player model is drawn with while a module turns the player. */
	public float renderPitch;

	// Added by render (ModelPreview): the player's statistics store, passed to the achievements and statistics screens; none is kept by the stand-in unless set.
	public Object stats;

	public Object getStats() {
		return this.stats;
	}

	public boolean isWearing(MaterialType part) {
		return (this.modelParts & part.getMask()) == part.getMask();
	}

	public float getRenderPitch() {
		return this.renderPitch;
	}

	/** Whether the player's eyes are inside an opaque block (no block lookup here: never). */
	public boolean isInsideBlock() {
		return false;
	}

	public boolean isMoving() {
		return this.moveForward != 0.0F || this.moveStrafing != 0.0F;
	}

	/** Sets the horizontal motion to the given length along the movement input, turned by the yaw. */
	public void setSpeed(double speed) {
		if (!isMoving()) {
			this.motionX = 0.0;
			this.motionZ = 0.0;
			return;
		}
		double angle = Math.toRadians(this.rotationYaw) + Math.atan2(-this.moveStrafing, this.moveForward);
		this.motionX = -Math.sin(angle) * speed;
		this.motionZ = Math.cos(angle) * speed;
	}

	public void sendPlayerAbilities() {
	}

	public void sendPosition(double x, double y, double z) {
	}

	protected void sendStatusUpdate() {
	}

	public void setCooldown(ItemStack2 stack, int cooldown) {
	}

	public void setExperience(int experience) {
	}

	public void setItemInUse(ItemStack2 stack, int duration) {
	}

	public void shrink() {
	}

	public void startAction(ItemSlots slots) {
	}

	public void startActionItem(ItemStack2 stack) {
	}

	public void startCombat() {
	}

	public void stopUsingItem() {
	}

	public void tickEntities() {
	}

	// The player's update; the local player's is heard by the client's modules before and after.
	public void tickPlayer() {
		if (this == GameClient2.player) {
			Client.eventBus.post(new Orientation(true));
			Client.eventBus.post(new ModeC());
			Client.eventBus.post(new Orientation(false));
		}
	}

	public void updateArmSwing() {
	}

	public void wakeUpPlayer(boolean immediately, boolean updateWorld, boolean setSpawn) {
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public GameMode getGameMode() {
		return this.gameMode;
	}

	public ItemStack2 getCurrentEquippedItem() {
		return this.inventory.getCurrentItem();
	}

	public ItemStack2 getCurrentArmor(int slot) {
		return this.inventory.armorInventory[slot];
	}

	public boolean isAllowEdit() {
		return this.capabilities.allowEdit;
	}

	public void closeScreen() {
	}

	public void destroyCurrentEquippedItem() {
		this.inventory.setInventorySlotContents(this.inventory.currentItem, null);
	}

	public boolean canUseItemAt(Vector32 pos, Direction2 side, ItemStack2 stack) {
		return this.capabilities.allowEdit;
	}

	public void openContainer(ItemSlots container) {
		this.startAction(container);
	}

	public void openScreen(ItemSlots container) {
		this.openContainer(container);
	}

	public final FoodStats foodStats = new FoodStats();
	public BlockAllocator container;
	public BlockAllocator allocator;
	public FishingBobber fishingHook;

	public FoodStats getFoodStats() {
		return this.foodStats;
	}

	/** The player's UUID for a profile: the profile's own id, or else a name-based id derived from the name. */
	public static java.util.UUID getUuid(GameProfile profile) {
		java.util.UUID id = profile.getId();
		return id != null ? id : java.util.UUID.nameUUIDFromBytes(profile.getName().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public void addStat(RegistryEntry stat) {
		this.addStat(stat, 1);
	}

	public void addStat(RegistryEntry stat, int amount) {
		this.onWatchedValueChanged(stat, amount);
	}

	/** Hook: a statistic of the player grew by the amount (the server player keeps its scores). */
	public void onWatchedValueChanged(RegistryEntry stat, int amount) {
	}

	public void award(RegistryEntry stat) {
		this.addStat(stat);
	}

	public void grant(RegistryEntry stat) {
		this.addStat(stat);
	}

	public void sendMessage(RegistryEntry stat) {
		this.addStat(stat);
	}

	public void recordAction(RegistryEntry stat) {
		this.addStat(stat);
	}

	public void triggerAction(RegistryEntry stat) {
		this.addStat(stat);
	}

	public void sendAction(RegistryEntry stat) {
		this.addStat(stat);
	}

	public void notifyPlayer(RegistryEntry stat) {
		this.addStat(stat);
	}

	public void recordStat(RegistryEntry stat) {
		this.addStat(stat);
	}

	public void sendCommand(RegistryEntry stat) {
		this.addStat(stat);
	}

	public void sendMessage(Expression message) {
		this.addChatMessage(message);
	}

	public void openTrade(Holder2 merchant) {
		this.openInteraction(merchant);
	}

	public void openInteraction(Holder2 merchant) {
	}

	public ItemStack2 itemInUse;
	public int itemInUseCount;

	public ItemStack2 getActiveItem() {
		return this.itemInUse;
	}

	public int getItemUseTicks() {
		return this.itemInUseCount;
	}

	public static java.util.UUID getOfflineId(String name) {
		return getUuid(new GameProfile((java.util.UUID) null, name));
	}

	private Expression tabListName;

	/** The name shown in the tab list, or null when none is set. */
	public Expression getTabListName() {
		return this.tabListName;
	}

	/** Chat visibility setting of a player; only HIDDEN is named by the project. */
	public enum ChatVisibility {
		HIDDEN
	}

	public boolean inBed;
	public int activeState;

	public boolean isPlayerSleeping() {
		return this.isSleeping();
	}

	public void onGameModeUpdated() {
	}

	/** Whether the player holds the key for a lock (an empty lock opens for everyone). */
	public boolean canOpen(Storage lock) {
		return lock == null || lock.isEmpty();
	}

	public void prepareRespawn() {
	}

	public void setSpectating(boolean spectating) {
	}

	public GameProfile getPlayerType() {
		return this.getGameProfile();
	}

	public void openGui(Tickable gui) {
	}

	public boolean canSeeOther(Player2 player) {
		return true;
	}

	public void startSpecificAction(Flagged horse, ItemSlots inventory) {
	}

	public void resetStat(RegistryEntry stat) {
	}

	/** (client) Takes an achievement back: the same as resetStat (EncryptedStringTable). */
	public void revoke(RegistryEntry stat) {
		this.resetStat(stat);
	}

	private final java.util.Set<MaterialType> hiddenParts = java.util.EnumSet.noneOf(MaterialType.class);

	/** Whether the model part is shown (all are, unless hidden). */
	public boolean has(MaterialType part) {
		return !this.hiddenParts.contains(part);
	}

	public boolean hasMaterial(MaterialType part) {
		return this.has(part);
	}

	public void setPartShown(MaterialType part, boolean shown) {
		if (shown) {
			this.hiddenParts.remove(part);
		} else {
			this.hiddenParts.add(part);
		}
	}


	/** The scoreboard of the player's world. */
	public Scoreboard getScoreboard() {
		return this.world.getScoreboard();
	}

	public Scoreboard getRegistry() {
		return this.getScoreboard();
	}
}

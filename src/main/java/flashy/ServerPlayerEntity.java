/*
 * Server-side player entity that mirrors its state to one client through its connection and reacts
 * to damage, death, dimension travel, containers and camera changes. Per-tick work is split in
 * two. tickEntities closes rejected containers, flushes the queued destroy ids and chunk loads,
 * and makes the player follow a spectated camera. tickPlayer compares health, food, saturation and
 * experience with the last sent values and sends packets only on change. Several fields hold
 * sentinel values that other methods reset to force a resend. Text keys and ids are kept
 * DES-encrypted and resolved lazily through cached call sites, decrypted once per slot and then
 * served as constants.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements ContainerListener so every container it opens reports slot, property and full-content
 * changes back here, where each is turned into a packet tagged with the container's window id
 * (depth).
 */
public class ServerPlayerEntity
   extends Player2
   implements ContainerListener {
   /**
    * When true, onSlotChanged and updateSpectatorCamera return without sending anything.
    */
   public boolean suppressUpdates;
   /**
    * Class-wide long; each method XORs it with a constant into a local l, which is XORed again
    * into the key given to a stringSite method, and the static block derives its DES key from it.
    * Static initializers run in textual order, so this field is set before the static block below
    * reads it.
    */
   private static final long SEED = InitialModule.create(0x3f56efbc5482a238L ^ 0x7970d1b0187c3a05L,
         0x6d9edff0bef1d8d5L ^ 0xe6d4ca651a02fb52L, MethodHandles.lookup().lookupClass())
         .derive(0x9dc91b4de23b5061L ^ 0x9dc911252cb638bcL);
   /**
    * Health sent in the last FloatPacket; handleAction, copyFrom and markHealthDirty overwrite it
    * with a value no real health has, so the next tickPlayer resends.
    */
   private float lastHealth;
   public static boolean assertionsDisabled;
   private long lastActionTime;
   /**
    * Queue of TextCipher chunk positions; tickEntities sends up to ten loaded, populated chunks
    * per tick, drops null entries and leaves the rest queued.
    */
   public final List pendingChunkLoads;
   /**
    * experienceTotal as last sent; -1 is written to force the next tickPlayer to resend
    * experience.
    */
   private int lastSentValue;
   private boolean hidden;
   public final Game server;
   private final JsonFileStore dataManager;
   /**
    * Per-thread cipher objects for decryptString, keyed by thread id; each entry is an array of
    * cipher, key factory and zero IV.
    */
   private static final Map cipherCache = new HashMap<>(13);
   private int lastFoodLevel;
   public double motionX;
   public double motionZ;
   private Player2.ChatVisibility mainArm;
   /**
    * Starts at 60 and drops by one per tickEntities; while positive, hurt ignores most damage.
    */
   private int cooldownTicks;
   /**
    * Current window id; nextWindowId keeps it between 1 and 100 once the first window opens.
    */
   private int sequenceId;
   public boolean sleeping;
   /**
    * Whether saturation was exactly zero at the last send, so only crossing to or from zero
    * triggers a resend on this account.
    */
   private boolean wasSaturationEmpty;
   private static final Logger LOGGER;
   public PlayerConnection connection;
   /**
    * null stands for the player itself; read through getCameraEntity.
    */
   private Entity cameraEntity;
   /**
    * Entity ids waiting to be removed on the client, filled by setTrackedEntity and copyFrom and
    * drained by tickEntities.
    */
   private final List pendingDestroyIds;
   private String language;
   /**
    * Cache parallel to encryptedStrings; a null slot has not been decrypted yet.
    */
   private static final String[] decodedStrings;
   public int ping;
   /**
    * Per-slot ciphertext filled by the static block and decrypted on demand by decryptString.
    */
   private static final String[] encryptedStrings;
   public final BlockMiner gameModeController;
   /**
    * Health plus absorption last pushed to HEALTH objectives; starts at Float.MIN_VALUE, the
    * smallest positive float, so even a total of 0 counts as a change.
    */
   private float lastTrackedHealth;

   // Decrypts the class's string table.
   static {
      // The DES key comes from SEED mixed with a constant; a failure anywhere in setup or
      // decryption leaves the class unusable, since the catch rethrows.
      try {
         long key = SEED ^ (0x72c578e9d090edc1L ^ 0x72c55ac4f4efbc20L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         // Spreads the long into 8 key bytes, most significant first: byte i is (key << 8i) >>>
         // 56, so 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }
         // CBC with an all-zero IV, the same setup decryptString uses per thread.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         String[] strings = new String[20];
         int count = 0;
         String data = "";
         int dataLength = "".length();
         int chunkLength = 16;
         int index = -1;
         boolean secondBlock = false;
         // Walks length-prefixed chunks: after each chunk the char at the next position gives the
         // next chunk's length. When the first block runs out, the loop restarts on the second
         // block with an initial length of 40, and it stops once the second block is exhausted.
         while (true) {
            index++;
            String chunk = data.substring(index, index + chunkLength);
            // Each chunk is DES-decrypted, decoded by decrypt from modified UTF-8, interned, and
            // stored in the next slot.
            strings[count++] = decrypt(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((index += chunkLength) < dataLength) {
               chunkLength = data.charAt(index);
               continue;
            }
            if (secondBlock) {
               break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 40;
            index = -1;
            secondBlock = true;
         }
         // These entries are still ciphertext for decryptString, which applies a second DES pass
         // with a key supplied at each use.
         encryptedStrings = strings;
         decodedStrings = new String[20];
         LOGGER = LogManager.getLogger();
      } catch (Throwable thrown) {
         // A Throwable that isn't an Error escapes the initializer wrapped by the JVM in
         // ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   /**
    * The sleeping check runs before the parent call, so it sees the state from before waking;
    * tracking players then get entity event 2 through the player list. The position resync
    * afterwards is skipped when no connection is attached.
    */
   @Override
   public void wakeUpPlayer(boolean immediately, boolean updateWorld, boolean setSpawn) {
      if (this.isPlayerSleeping()) {
         this.getServerWorld().getPlayerList().update(this, new EntityEventPacket(this, 2));
      }
      super.wakeUpPlayer(immediately, updateWorld, setSpawn);
      if (this.connection != null) {
         this.connection.setPlayerLocation(this.posX, this.posY, this.posZ, this.yaw, this.pitch);
      }
   }

   /**
    * Sends the whole contents of the container under its window id, then the held item with window
    * and slot both -1, so a full resync also refreshes that stack.
    */
   @Override
   public void onUpdate(BlockAllocator container, List list) {
      this.connection.sendPacket(new EntryList(container.depth, list));
      this.connection.sendPacket(new SetSlotPacket(-1, -1, this.inventory.getHeldItem()));
   }

   @Override
   public boolean hurt(Attribute2 source, float amount) {
      // l is this method's key; each stringSite call below receives its key already mixed with l.
      long l = SEED ^ (0x99c0775b36ad3c27L ^ 0x99c060a61adbd878L);
      if (this.isImmune(source)) {
         return false;
      }
      // True only on a dedicated server with PvP allowed and a source name equal to a stored key;
      // such damage skips the cooldown check.
      boolean pvpSource = this.server.isDedicated() && this.canInteract()
            && stringSite0(1012010709 ^ 1012019874, 0x8d6d845b3adf4c33L ^ 0xe3ce575305b1cf7dL ^ l)
                  .equals(source.getName());
      // While the cooldown is positive, damage is dropped unless it is the pvpSource case or comes
      // from asideSelector.
      if (!pvpSource && this.cooldownTicks > 0 && source != Attribute2.asideSelector) {
         return false;
      }
      // For attributed sources, damage from a player, or from a projectile whose owner is a
      // player, is dropped when canSee rejects that player; canSee also fails for everyone while
      // PvP is off.
      if (source instanceof SingleSelector) {
         Entity entity = source.getSource();
         if (entity instanceof Player2 && !this.canSee((Player2) entity)) {
            return false;
         }
         if (entity instanceof Projectile) {
            Projectile projectile = (Projectile) entity;
            if (projectile.owner instanceof Player2 && !this.canSee((Player2) projectile.owner)) {
               return false;
            }
         }
      }
      return super.hurt(source, amount);
   }

   /**
    * Records the time of the last player action from Game's clock, read back through
    * getLastActionTime.
    */
   public void markActive() {
      this.lastActionTime = Game.getCurrentTimeMillis();
   }

   /**
    * Probes the block 0.2 below the feet (0.20000000298023224 is 0.2F widened to double).
    */
   public void handleFalling(double distance, boolean onGround) {
      int x = FastMath.floorDouble(this.posX);
      int y = FastMath.floorDouble(this.posY - 0.20000000298023224D);
      int z = FastMath.floorDouble(this.posZ);
      Vector32 pos = new Vector32(x, y, z);
      Block block = this.world.getBlockState(pos).getType();
      // If that block's material is STATE_17 and the block under it is a repeater, rail or web,
      // the lower block becomes the landing block. For example, feet at y 64.1 probe y 63 and the
      // replacement check looks at y 62.
      if (block.getMaterial() == BlockState2.STATE_17) {
         Block below = this.world.getBlockState(pos.down()).getType();
         if (below instanceof RepeaterBlock || below instanceof RailBlock || below instanceof BlockWeb) {
            pos = pos.down();
            block = this.world.getBlockState(pos).getType();
         }
      }
      // Calls the parent's handleLanding directly; this class's own override is empty, so landing
      // logic for this player runs only through here.
      super.handleLanding(distance, onGround, block, pos);
   }

   /**
    * The controller gets the new mode first, so later steps see it, including the isSpectator
    * check in handleRespawn reached via sendPlayerAbilities. Game state 3 carries the mode id;
    * spectators are dismounted, while other modes point the camera back at the player.
    */
   @Override
   public void setGameMode(GameMode gameType) {
      this.gameModeController.setState(gameType);
      this.connection.sendPacket(new GameStatePacket(3, gameType.getId()));
      if (gameType == GameMode.SPECTATOR) {
         this.onRidingChanged((Entity) null);
      } else {
         this.setCameraTarget(this);
      }
      this.sendPlayerAbilities();
      this.onGameModeUpdated();
   }

   /**
    * Null stats are ignored. The amount is added to the stored stat and to this player's score on
    * every objective tied to the stat's registry; stats go to the client only when the store
    * reports itself dirty.
    */
   @Override
   public void onWatchedValueChanged(RegistryEntry stat, int amount) {
      if (stat != null) {
         this.dataManager.increaseStat(this, stat, amount);
         Iterator iterator = this.getScoreboard().getObjectives(stat.getRegistry()).iterator();
         while (iterator.hasNext()) {
            Slot objective = (Slot) iterator.next();
            this.getScoreboard().getScore(this.getName(), objective).increase(amount);
         }
         if (this.dataManager.isDirty()) {
            this.dataManager.sendStats(this);
         }
      }
   }

   public long getLastActionTime() {
      return this.lastActionTime;
   }

   /**
    * Sends entity state 9 to this player's own client before the parent handling.
    */
   @Override
   protected void sendStatusUpdate() {
      this.connection.sendPacket(new EntityStatePacket(this, (byte) 9));
      super.sendStatusUpdate();
   }

   /**
    * Any non-inventory container is closed first so the new window replaces it.
    */
   @Override
   public void startAction(ItemSlots slots) {
      long l = SEED ^ (0x7f939beead49c401L ^ 0x7f93bba852fd078dL);
      if (this.openContainer != this.inventoryContainer) {
         this.cancelAction();
      }
      if (slots instanceof ConnectionTarget) {
         ConnectionTarget lockable = (ConnectionTarget) slots;
         // A locked container whose code the player can't open refuses access unless the player is
         // a spectator. The client then gets a type 2 message built from a stored key and the
         // container's cursor, plus a positional packet at the player's position, and no window
         // opens.
         if (lockable.isLocked() && !this.canOpen(lockable.getLockCode()) && !this.isSpectator()) {
            this.connection.sendPacket(new HandlePacket(
                  new ArrayCursor(stringSite1(-76608665 ^ -76590389, 0x4669bfb2a0521c8fL ^ 0x665c9f2f6da3ddd2L ^ l),
                        new Object[] { slots.createCursor() }),
                  (byte) 2));
            this.connection.sendPacket(new NamedPoint(
                  stringSite2(554347465 ^ 554354530, 0xf4d62dd5a8bc64fdL ^ 0xd702b27e127090a4L ^ l),
                  this.posX, this.posY, this.posZ, 1.0F, 1.0F));
            return;
         }
      }
      // A window id is taken only after access is granted, so a refused attempt leaves sequenceId
      // unchanged.
      this.nextWindowId();
      // Tickable inventories supply their own gui id and container; anything else uses a stored
      // generic id and a TileGrid container.
      if (slots instanceof Tickable) {
         this.connection.sendPacket(new OpenWindowPacket(this.sequenceId, ((Tickable) slots).getGuiId(),
               slots.createCursor(), slots.getSlotCount()));
         this.openContainer = ((Tickable) slots).createContainer(this.inventory, this);
      } else {
         this.connection.sendPacket(new OpenWindowPacket(this.sequenceId,
               stringSite3(-12994368 ^ -12981969, 0x1c2fa7f40ddd8eeL ^ 0x4ce5a6fd6d0491e7L ^ l),
               slots.createCursor(), slots.getSlotCount()));
         this.openContainer = new TileGrid(this.inventory, slots, this);
      }
      // depth is set before the listener is attached, so any packet built from this container
      // carries the window id just sent.
      this.openContainer.depth = this.sequenceId;
      this.openContainer.addListener((ContainerListener) this);
   }

   /**
    * Spectators go through prepareRespawn and setSpectating(true) instead of the parent; in both
    * cases the player list then broadcasts this player.
    */
   @Override
   protected void handleRespawn() {
      if (this.isSpectator()) {
         this.prepareRespawn();
         this.setSpectating(true);
      } else {
         super.handleRespawn();
      }
      this.getServerWorld().getPlayerList().broadcast(this);
   }

   /**
    * Sends one PositionRecord for each index from 0 to slots.getVersion() - 1, each carrying
    * slots.getStackLimit(i); a version of 0 sends nothing.
    */
   @Override
   public void onUpdate(BlockAllocator container, ItemSlots slots) {
      int i = 0;
      while (i < slots.getVersion()) {
         this.connection.sendPacket(new PositionRecord(container.depth, i, slots.getStackLimit(i)));
         ++i;
      }
   }

   protected void checkAdvancements() {
      // Looks up the biome at y 0 of the floored column, so only x and z matter.
      String biomeName = this.world.getBiome(new Vector32(FastMath.floorDouble(this.posX), 0,
            FastMath.floorDouble(this.posZ))).name;
      JsonStringSet visited = (JsonStringSet) this.getDataManager()
            .getProgress((RegistryEntry) Message2.EXPLORE_BIOMES);
      // Progress is created on first use, and the set returned by setProgress is the one filled.
      if (visited == null) {
         visited = (JsonStringSet) this.getDataManager().setProgress(Message2.EXPLORE_BIOMES, new JsonStringSet());
      }
      visited.add(biomeName);
      // Stops early while the achievement can't be unlocked or fewer names are stored than there
      // are non-mutated biomes; the size test is only a lower bound because the set can hold other
      // biome names too.
      if (!this.getDataManager().canUnlock(Message2.EXPLORE_BIOMES)
            || visited.size() < Biome.nonMutatedBiomes.size()) {
         return;
      }
      // Removes from a copy of the required list every biome whose name was visited, stopping once
      // the copy is empty. Example: required A, B, C and visited {A, B, X}. The size check passes
      // with 3 >= 3, A and B are removed, C stays, and nothing is granted.
      Set set = Sets.newHashSet(Biome.nonMutatedBiomes);
      Iterator iterator = visited.iterator();
      while (iterator.hasNext()) {
         String name = (String) iterator.next();
         Iterator remaining = set.iterator();
         while (remaining.hasNext()) {
            Biome biome = (Biome) remaining.next();
            if (biome.name.equals(name)) {
               remaining.remove();
            }
         }
         if (set.isEmpty()) {
            break;
         }
      }
      if (set.isEmpty()) {
         this.grant(Message2.EXPLORE_BIOMES);
      }
   }

   /**
    * Applies only while riding. Forward and strafe values outside -1..1 are ignored rather than
    * clamped; moveForward 1.5 keeps the old value, while jumping and sneaking are still taken.
    */
   public void setRotation(float moveForward, float moveStrafe, boolean jumping, boolean sneaking) {
      if (this.ridingEntity == null) {
         return;
      }
      if (moveForward >= -1.0F && moveForward <= 1.0F) {
         this.moveForward = moveForward;
      }
      if (moveStrafe >= -1.0F && moveStrafe <= 1.0F) {
         this.moveStrafe = moveStrafe;
      }
      this.jumping = jumping;
      this.setSneaking(sneaking);
   }

   public JsonFileStore getDataManager() {
      return this.dataManager;
   }

   /**
    * notifyChanges after the parent pickup makes the open container report changed slots to its
    * listeners, this player included.
    */
   @Override
   public void onItemPickup(Entity entity, int amount) {
      super.onItemPickup(entity, amount);
      this.openContainer.notifyChanges();
   }

   /**
    * Gate shared by hurt and canSee: true only when the server allows PvP.
    */
   private boolean canInteract() {
      return this.server.isPvpAllowed();
   }

   /**
    * Reads the previous mount before the parent call changes it. The link packet and position
    * resync go out only when the mount actually changed, and the packet carries the mount as it
    * stands after the parent ran.
    */
   @Override
   public void onRidingChanged(Entity entity) {
      Entity previous = this.ridingEntity;
      super.onRidingChanged(entity);
      if (entity != previous) {
         this.connection.sendPacket(new EntityLinkPacket(0, this, this.ridingEntity));
         this.connection.setPlayerLocation(this.posX, this.posY, this.posZ, this.yaw, this.pitch);
      }
   }

   /**
    * Runs the parent's tickEntities rather than this class's override, then pushes to the client
    * only the values that differ from what was last sent.
    */
   public void tickPlayer() {
      long l = SEED ^ (0x6de91f55b72891fdL ^ 0x6de9072822f096bdL);
      try {
         super.tickEntities();
         int i = 0;
         // Each slot holding a complex item may produce a packet every tick, sent when non-null;
         // the item is cast to InertBlock, so complex items must be of that type.
         while (i < this.inventory.getSlotCount()) {
            ItemStack2 stack = this.inventory.getStackInSlot(i);
            if (stack != null && stack.getItem().isComplex()) {
               Message packet = ((InertBlock) stack.getItem()).createEntity(stack, this.world, this);
               if (packet != null) {
                  this.connection.sendPacket(packet);
               }
            }
            ++i;
         }
         // Health, food level and saturation are sent together when any one changes. Saturation
         // counts only as zero versus non-zero, so 5.0 to 4.0 sends nothing on its own, while 0.5
         // to 0.0 does.
         if (this.getHealth() != this.lastHealth
               || this.lastFoodLevel != this.foodStats.getFoodLevel()
               || (this.foodStats.getSaturation() == 0.0F) != this.wasSaturationEmpty) {
            this.connection.sendPacket(new FloatPacket(this.getHealth(), this.foodStats.getFoodLevel(),
                  this.foodStats.getSaturation()));
            this.lastHealth = this.getHealth();
            this.lastFoodLevel = this.foodStats.getFoodLevel();
            this.wasSaturationEmpty = this.foodStats.getSaturation() == 0.0F;
         }
         // When health plus absorption changes, each HEALTH objective's score for this player gets
         // this player as its only target.
         if (this.getHealth() + this.getAbsorption() != this.lastTrackedHealth) {
            this.lastTrackedHealth = this.getHealth() + this.getAbsorption();
            Iterator iterator = this.getScoreboard().getObjectives(AbstractRegistry.HEALTH).iterator();
            while (iterator.hasNext()) {
               Slot objective = (Slot) iterator.next();
               Binding score = this.getScoreboard().getScore(this.getName(), objective);
               score.setTargets(Arrays.asList(new Player2[] { this }));
            }
         }
         // Resends experience when the total differs from the last one sent; the -1 written by
         // setExperience, addExperienceLevels, copyFrom and handleAction forces a send for any
         // other total.
         if (this.experienceTotal != this.lastSentValue) {
            this.lastSentValue = this.experienceTotal;
            this.connection.sendPacket(new ScaledRange(this.experience, this.experienceTotal, this.experienceLevel));
         }
         // (ticksExisted % 20) * 5 is zero exactly when ticksExisted is a multiple of 20, so the
         // biome check runs every 20 ticks until the achievement is held.
         if (this.ticksExisted % 20 * 5 == 0 && !this.getDataManager().hasAchievement(Message2.EXPLORE_BIOMES)) {
            this.checkAdvancements();
         }
      } catch (Throwable e) {
         ErrorReport crashReport = ErrorReport.wrap(e,
               stringSite4(-85523763 ^ -85510439, 0x55e9b5e38df3f046L ^ 0x5250dd9f4409879L ^ l));
         this.addCrashInfo(crashReport.addFrame(
               stringSite5(847540761 ^ 847534000, 0x95250a4dc3df3d50L ^ 0xab825f9ab0ebc4c5L ^ l)));
         throw new ReportedException(crashReport);
      }
   }

   /**
    * Moves the player between dimensions according to key and resets the three sent-value
    * sentinels to -1, so the next tickPlayer resends health, food and experience.
    */
   @Override
   public void handleAction(int key) {
      // From dimension 1 with key 1, the player is removed from the world, marked sleeping and
      // sent game state 4, and no transfer is made here.
      if (this.dimension == 1 && key == 1) {
         this.grant(Message2.RETURN_JOURNEY);
         this.world.removeEntity(this);
         this.sleeping = true;
         this.connection.sendPacket(new GameStatePacket(4, 0.0F));
         return;
      }
      // From dimension 0 with key 1, the player is first placed at the target world's spawn
      // coordinate, if it has one, before the transfer.
      if (this.dimension == 0 && key == 1) {
         this.grant(Message2.ONE_WAY_JOURNEY);
         Vector32 spawn = this.server.getWorld(key).getSpawnCoordinate();
         if (spawn != null) {
            this.connection.setPlayerLocation(spawn.getX(), spawn.getY(), spawn.getZ(), 0.0F, 0.0F);
         }
         key = 1;
      } else {
         this.grant(Message2.PORTAL_TRAVEL);
      }
      this.server.getConfigManager().transferToDimension(this, key);
      this.lastSentValue = -1;
      this.lastHealth = -1.0F;
      this.lastFoodLevel = -1;
   }

   /**
    * Keeps the text after the first '/' and before the next ':' of the remote address string, so
    * "name/A:P" gives "A". The address text must contain a ':' after the '/'.
    */
   public String getPlayerIP() {
      String address = this.connection.networkManager.getRemoteAddress().toString();
      String host = address.substring(address.indexOf("/") + 1);
      return host.substring(0, host.indexOf(":"));
   }

   /**
    * The close packet reads openContainer.depth before closeContainer swaps in the inventory
    * container, so it carries the id of the window being closed.
    */
   @Override
   public void cancelAction() {
      this.connection.sendPacket(new CloseWindowPacket(this.openContainer.depth));
      this.closeContainer();
   }

   /**
    * Passes this player to the rider's own onRidingChanged, then wakes a player in bed at once,
    * without a world update or a spawn change.
    */
   public void dismountAndWakeUp() {
      if (this.riddenByEntity != null) {
         this.riddenByEntity.onRidingChanged((Entity) this);
      }
      if (this.inBed) {
         this.wakeUpPlayer(true, false, false);
      }
   }

   /**
    * Same steps as startAction's Tickable path: new window id, open packet with the gui's id and
    * display name, then the container is tagged with that id and listened to.
    */
   @Override
   public void openGui(Tickable gui) {
      this.nextWindowId();
      this.connection.sendPacket(new OpenWindowPacket(this.sequenceId, gui.getGuiId(), gui.createDisplayName()));
      this.openContainer = gui.createContainer(this.inventory, this);
      this.openContainer.depth = this.sequenceId;
      this.openContainer.addListener((ContainerListener) this);
   }

   /**
    * A spectator is visible only while this player's camera is the player itself; a spectating
    * player sees no non-spectator; every other case goes to the parent.
    */
   @Override
   public boolean canSeeOther(Player2 player) {
      if (player.isSpectator()) {
         return this.getCameraEntity() == this;
      }
      if (this.isSpectator()) {
         return false;
      }
      return super.canSeeOther(player);
   }

   /**
    * Cycles through 1..100: 0 and 100 become 1 and 57 becomes 58, so the id is never 0.
    */
   private void nextWindowId() {
      this.sequenceId = this.sequenceId % 100 + 1;
   }

   /**
    * Moves the client to the point while keeping the current yaw and pitch.
    */
   @Override
   public void sendPosition(double x, double y, double z) {
      this.connection.setPlayerLocation(x, y, z, this.yaw, this.pitch);
   }

   /**
    * Full resync of one container, via onUpdate with its block list.
    */
   public void sendInventory(BlockAllocator container) {
      this.onUpdate(container, container.getBlocks());
   }

   @Override
   public boolean hasPermission(int permLevel, String permNode) {
      long l = SEED ^ (0x99303ac613a8a444L ^ 0x993044c63aafb7b7L);
      // One stored node is granted to everyone when the server isn't dedicated.
      if (stringSite6(-1141171485 ^ -1141166683, 0xe728fceb7eb43c3bL ^ 0x813d8382336ac3eaL ^ l).equals(permNode)
            && !this.server.isDedicated()) {
         return true;
      }
      // Four more stored nodes are granted to every player regardless of operator status.
      if (stringSite7(-750715064 ^ -750716857, 0x7d64c2dd7bbffb5aL ^ 0x25b420a613a2b4ceL ^ l).equals(permNode)
            || stringSite8(1138477702 ^ 1138488288, 0x30f3d485df79a7a5L ^ 0x7b7a5fb91c055653L ^ l).equals(permNode)
            || stringSite9(-560606719 ^ -560602734, 0x67cf98b62a1585L ^ 0x721555390e70ee84L ^ l).equals(permNode)
            || stringSite10(-541186405 ^ -541193303, 0x641906515f2f1eb2L ^ 0x52ca6accb0dcfb14L ^ l)
                  .equals(permNode)) {
         return true;
      }
      // Other nodes need operator status, and an explicit op entry's level overrides the server's
      // default op level. Example: permLevel 3 with an entry of level 2 fails even if the default
      // level is 4.
      if (!this.server.getConfigManager().isOp(this.getPlayerType())) {
         return false;
      }
      PermissionEntry entry = (PermissionEntry) this.server.getConfigManager().getOppedPlayers()
            .getEntry((Object) this.getPlayerType());
      if (entry != null) {
         return entry.getPermissionLevel() >= permLevel;
      }
      return this.server.getOpPermissionLevel() >= permLevel;
   }

   /**
    * Entity event 5 for the given entity is sent through the player list's update; sendDetachEvent
    * uses 4.
    */
   @Override
   public void sendAttachEvent(Entity entity) {
      this.getServerWorld().getPlayerList().update(this, new EntityEventPacket(entity, 5));
   }

   /**
    * Resends only the held item with window and slot -1, and only while suppressUpdates is off.
    */
   public void updateSpectatorCamera() {
      if (this.suppressUpdates) {
         return;
      }
      this.connection.sendPacket(new SetSlotPacket(-1, -1, this.inventory.getHeldItem()));
   }

   /**
    * On OK, the same packet goes to others through the player list's refresh and, after a position
    * resync, to this player's own client.
    */
   @Override
   public Player2.SleepResult trySleep(Vector32 pos) {
      Player2.SleepResult result = super.trySleep(pos);
      if (result == Player2.SleepResult.OK) {
         ConstructPacket packet = new ConstructPacket(this, pos);
         this.getServerWorld().getPlayerList().refresh(this, packet);
         this.connection.setPlayerLocation(this.posX, this.posY, this.posZ, this.yaw, this.pitch);
         this.connection.sendPacket(packet);
      }
      return result;
   }

   public void registerListener() {
      this.openContainer.addListener((ContainerListener) this);
   }

   /**
    * Forwards one container property, as index and value, under the container's window id.
    */
   @Override
   public void onResize(BlockAllocator container, int varToUpdate, int newValue) {
      this.connection.sendPacket(new PositionRecord(container.depth, varToUpdate, newValue));
   }

   /**
    * A spectator starts viewing the target through setCameraTarget instead of the parent handling.
    */
   @Override
   public void sendEntityUpdate(Entity target) {
      if (this.gameModeController.getState() == GameMode.SPECTATOR) {
         this.setCameraTarget(target);
         return;
      }
      super.sendEntityUpdate(target);
   }

   /**
    * Links the target to this player as its editor before the client is told to open the editor.
    */
   @Override
   public void addDetails(TargetRef target) {
      target.setEditor(this);
      this.connection.sendPacket(new OpenEditorPacket(target.getTarget()));
   }

   /**
    * Wraps the message in a HandlePacket for this client only; addChatMessage does the same.
    */
   @Override
   public void sendChatMessage(Expression message) {
      this.connection.sendPacket(new HandlePacket(message));
   }

   // Resolves an encrypted string once, then pins it as the call site's constant.
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name,
         Object[] arguments) {
      // arguments holds the int and long the call site was first invoked with, boxed into an
      // Object[] by the collector built in bootstrapCallSite.
      String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // Dropping the int and long parameters keeps the target's type (int, long) -> String, so
      // later calls return the cached string without decrypting or reading their arguments.
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      // The first call gets its value from this return; only later calls go through the new
      // target.
      return value;
   }

   @Override
   public void performAction(Attribute2 source) {
      long l = SEED ^ (0x588f51eece9508f4L ^ 0x588f1cd7724324ceL);
      // When the first stored game rule is on, the death message goes to everyone when there is no
      // team or visibility is ALWAYS, to teammates for TEAM, to other teams for OTHER_TEAMS, and
      // to nobody for any other visibility.
      if (this.world.getGameRules()
            .getBoolean(stringSite11(21847549 ^ 21856114, 0x52b47b59e4f6da3eL ^ 0x24a1fd6d395f8febL ^ l))) {
         Group team = this.getTeam();
         if (team == null || team.getDeathMessageVisibility() == Group.Visibility.ALWAYS) {
            this.server.getConfigManager().broadcastMessage(this.getCombatTracker().getDeathMessage());
         } else if (team.getDeathMessageVisibility() == Group.Visibility.TEAM) {
            this.server.getConfigManager().sendToTeam(this, this.getCombatTracker().getDeathMessage());
         } else if (team.getDeathMessageVisibility() == Group.Visibility.OTHER_TEAMS) {
            this.server.getConfigManager().sendToOtherTeams(this, this.getCombatTracker().getDeathMessage());
         }
      }
      // Inventory contents drop unless the second stored game rule is on.
      if (!this.world.getGameRules()
            .getBoolean(stringSite12(-1075586984 ^ -1075583179, 0x2d9bed6872834af2L ^ 0x5670cd08690f82c8L ^ l))) {
         this.inventory.dropContents();
      }
      // Objectives come from the world scoreboard and scores from getScoreboard; each DEATH_COUNT
      // objective gains one for this player.
      Iterator iterator = this.world.getWorldScoreboard().getObjectives(AbstractRegistry.DEATH_COUNT).iterator();
      while (iterator.hasNext()) {
         Slot objective = (Slot) iterator.next();
         this.getScoreboard().getScore(this.getName(), objective).incrementScore();
      }
      // A known last attacker may earn this player a stat mapped from its key in the registry, and
      // it is awarded its kill score using scoreValue.
      Entity2 attacker = this.getLastAttacker();
      if (attacker != null) {
         Action3.Action3Target entry = (Action3.Action3Target) Action3.registry.get(Action3.getKey(attacker));
         if (entry != null) {
            this.grant(entry.stat);
         }
         attacker.awardKillScore(this, this.scoreValue);
      }
      // Counts the death, resets the time-since-death stat to zero through resetStat, then updates
      // the combat tracker.
      this.grant(Action3.DEATHS);
      this.resetStat(Action3.TIME_SINCE_DEATH);
      this.getCombatTracker().update();
   }

   public ServerPlayerEntity(Game server, WorldServer world, GameProfile profile, BlockMiner gameModeController) {
      super(world, profile);
      long l = SEED ^ (0x279d06c44f6b1cc5L ^ 0x279d47e2243d0542L);
      // Default language until handleClientSettings replaces it.
      this.language = stringSite13(-493086247 ^ -493083885, 0x51ef113e3dd8b8dfL ^ 0x18ac2eba1fdd40fdL ^ l);
      this.pendingChunkLoads = Lists.newLinkedList();
      this.pendingDestroyIds = Lists.newLinkedList();
      // Starting sentinels differ from any real value, so the first tickPlayer sends health, food,
      // saturation and experience.
      this.lastTrackedHealth = Float.MIN_VALUE;
      this.lastHealth = -1.0E8F;
      this.lastFoodLevel = -99999999;
      this.wasSaturationEmpty = true;
      this.lastSentValue = -99999999;
      // 60 ticks of damage cooldown, counted down in tickEntities and checked in hurt.
      this.cooldownTicks = 60;
      this.hidden = true;
      this.lastActionTime = System.currentTimeMillis();
      this.cameraEntity = null;
      // The controller is pointed back at this player before it is stored.
      gameModeController.owner = this;
      this.gameModeController = gameModeController;
      Vector32 spawn = world.getSpawnPoint();
      // In worlds with sky and outside adventure mode, the spawn moves to the top solid block at a
      // random offset from the world spawn.
      if (!world.provider.hasNoSky() && world.getWorldInfo().getGameType() != GameMode.ADVENTURE) {
         // The radius is at least 5, shrunk to the distance to the world border, and forced to 1
         // when that distance is 1 or less, so nextInt always gets a positive bound. Example:
         // spawn radius 10 gives max(5, 4) = 5, and a border 3 blocks away lowers it to 3, so
         // offsets run from -3 to 2.
         int radius = Math.max(5, server.getSpawnRadius() - 6);
         int distance = FastMath.floorDouble(world.getWorldBorder().distanceToEdge(spawn.getX(), spawn.getZ()));
         if (distance < radius) {
            radius = distance;
         }
         if (distance <= 1) {
            radius = 1;
         }
         spawn = world.getTopSolidBlock(spawn.offset(this.rand.nextInt(radius * 2) - radius, 0,
               this.rand.nextInt(radius * 2) - radius));
      }
      // server and dataManager are assigned after the spawn search, which uses only the parameter.
      this.server = server;
      this.dataManager = server.getConfigManager().getStatsFile((Player2) this);
      this.fallDistance = 0.0F;
      this.moveToBlockPos(spawn, 0.0F, 0.0F);
      // Raises the player one block at a time until its bounding box collides with nothing or y
      // reaches 255.
      while (!world.getCollidingBoxes(this, this.getBoundingBox()).isEmpty() && this.posY < 255.0) {
         this.setPosition(this.posX, this.posY + 1.0, this.posZ);
      }
   }

   /**
    * Consumable items broadcast entity event 3 after the parent has started the use.
    */
   @Override
   public void setItemInUse(ItemStack2 stack, int duration) {
      super.setItemInUse(stack, duration);
      if (stack != null && stack.getItem() != null && stack.getItem().getUseAction(stack) == Outcome.CONSUME) {
         this.getServerWorld().getPlayerList().update(this, new EntityEventPacket(this, 3));
      }
   }

   /**
    * A player is removed from the client at once with a single-id packet; other entities are
    * queued and sent in bulk by tickEntities.
    */
   public void setTrackedEntity(Entity entity) {
      if (entity instanceof Player2) {
         this.connection.sendPacket(new IntArrayPacket(new int[] { entity.getEntityId() }));
         return;
      }
      this.pendingDestroyIds.add(Integer.valueOf(entity.getEntityId()));
   }

   @Override
   public void tickEntities() {
      // RuntimeFlags chooses between the reduced tick below and the full one; the game-mode
      // progress tick and the cooldown countdown run in both.
      boolean flowActive = RuntimeFlags.isActive();
      this.gameModeController.tickProgress();
      this.cooldownTicks--;
      if (!flowActive) {
         // Reduced tick while the runtime flag is off: drains the destroy queue one id at a time and
         // only the last id is sent.
         if (this.activeState == 0) {
            int[] ids = new int[Math.min(this.pendingDestroyIds.size(), Integer.MAX_VALUE)];
            Iterator iterator = this.pendingDestroyIds.iterator();
            ids[0] = (Integer) iterator.next();
            iterator.remove();
            while (iterator.hasNext()) {
               ids = new int[1];
               iterator = this.pendingDestroyIds.iterator();
               ids[0] = (Integer) iterator.next();
               iterator.remove();
            }
            this.connection.sendPacket(new IntArrayPacket(ids));
         }
         // In the reduced tick, a living player has its camera set back to itself every time.
         if (this.isEntityAlive()) {
            this.setCameraTarget(this);
         }
         return;
      }
      // activeState counts down to zero and stops there.
      if (this.activeState > 0) {
         this.activeState -= 1;
      }
      this.openContainer.notifyChanges();
      // On the server side, a container that no longer accepts the player is closed and replaced
      // by the inventory container.
      if (!this.world.isRemote && !this.openContainer.accepts((Player2) this)) {
         this.cancelAction();
         this.openContainer = this.inventoryContainer;
      }
      // count equals the queue size, so one pass drains everything queued into a single packet and
      // the outer loop then ends.
      while (!this.pendingDestroyIds.isEmpty()) {
         int count = Math.min(this.pendingDestroyIds.size(), Integer.MAX_VALUE);
         int[] ids = new int[count];
         Iterator iterator = this.pendingDestroyIds.iterator();
         int index = 0;
         while (iterator.hasNext() && index < count) {
            ids[index++] = (Integer) iterator.next();
            iterator.remove();
         }
         this.connection.sendPacket(new IntArrayPacket(ids));
      }
      if (!this.pendingChunkLoads.isEmpty()) {
         List chunks = Lists.newArrayList();
         Iterator iterator = this.pendingChunkLoads.iterator();
         List tileEntities = Lists.newArrayList();
         // At most 10 chunks per tick. Null positions are dropped, and positions whose chunk is
         // not loaded or not populated stay queued for a later tick.
         while (iterator.hasNext() && chunks.size() < 10) {
            TextCipher chunkPos = (TextCipher) iterator.next();
            if (chunkPos != null) {
               // Chunk coordinates become block coordinates by multiplying by 16, so chunk 3
               // covers blocks 48 to 63; tile entities are collected over that column from y 0 to
               // 256.
               if (this.world.isBlockLoaded(new Vector32(chunkPos.originX << 4, 0, chunkPos.originZ << 4))) {
                  Chunk chunk = this.world.chunkAt(chunkPos.originX, chunkPos.originZ);
                  if (chunk.isPopulated()) {
                     chunks.add(chunk);
                     tileEntities.addAll(((WorldServer) this.world).getTileEntitiesIn(chunkPos.originX * 16, 0,
                           chunkPos.originZ * 16, chunkPos.originX * 16 + 16, 256, chunkPos.originZ * 16 + 16));
                     iterator.remove();
                  }
               }
            } else {
               iterator.remove();
            }
         }
         if (!chunks.isEmpty()) {
            // A single chunk is sent as an ImageTile with 65535; two or more go out together as
            // one SectionBatch.
            if (chunks.size() == 1) {
               this.connection.sendPacket(new ImageTile((Chunk) chunks.get(0), true, 65535));
            } else {
               this.connection.sendPacket(new SectionBatch(chunks));
            }
            // Tile entity updates are sent after the chunk data they belong to.
            Iterator tileIterator = tileEntities.iterator();
            while (tileIterator.hasNext()) {
               this.sendTileEntityUpdate((TileEntity) tileIterator.next());
            }
            // Each sent chunk is then passed to the player list's broadcastExcept along with this
            // player.
            Iterator chunkIterator = chunks.iterator();
            while (chunkIterator.hasNext()) {
               Chunk chunk = (Chunk) chunkIterator.next();
               this.getServerWorld().getPlayerList().broadcastExcept(this, chunk);
            }
         }
      }
      // While its camera is another entity the player follows it; a dead target or sneaking
      // returns the camera to the player.
      Entity camera = this.getCameraEntity();
      if (camera == this) {
         return;
      }
      if (!camera.isEntityAlive()) {
         this.setCameraTarget(this);
         return;
      }
      // Copies position and rotation from the camera target and reports the new position to the
      // config manager.
      this.setPositionAndRotation(camera.posX, camera.posY, camera.posZ, camera.yaw, camera.pitch);
      this.server.getConfigManager().updatePlayerPosition(this);
      if (this.isSneaking()) {
         this.setCameraTarget(this);
      }
   }

   /**
    * Tells the client about the new effect after the parent has applied it; onEffectChanged sends
    * the same packet type.
    */
   @Override
   protected void onEffectAdded(PotionEffect effect) {
      super.onEffectAdded(effect);
      this.connection.sendPacket(new EntityValuePacket(this.getEntityId(), effect));
   }

   /**
    * Removal uses a different packet type from addition and change.
    */
   @Override
   protected void onEffectRemoved(PotionEffect effect) {
      super.onEffectRemoved(effect);
      this.connection.sendPacket(new EntitySettingsPacket(this.getEntityId(), effect));
   }

   /**
    * Copies state from ply, resets the sentinels so everything is resent, and also queues the
    * entity ids ply still had waiting for removal; ply must be a ServerPlayerEntity.
    */
   @Override
   public void copyFrom(Player2 ply, boolean deathTicksIn) {
      super.copyFrom(ply, deathTicksIn);
      this.lastSentValue = -1;
      this.lastHealth = -1.0F;
      this.lastFoodLevel = -1;
      this.pendingDestroyIds.addAll(((ServerPlayerEntity) ply).pendingDestroyIds);
   }

   /**
    * Forces an experience resend on the next tickPlayer.
    */
   @Override
   public void setExperience(int experience) {
      super.setExperience(experience);
      this.lastSentValue = -1;
   }

   @Override
   public void endCombat() {
      super.endCombat();
      this.connection.sendPacket(new StateMessage(this.getCombatTracker(), StateMessage.Mode.END));
   }

   private static String decryptString(int id, long key) {
      try {
         // Recovers the slot index from id, the low 15 bits of key and a fixed constant. Once a
         // slot is filled, later calls return it without decrypting.
         int index = id ^ (int) (key & 0x7FFF) ^ 7437;
         if (decodedStrings[index] == null) {
            Object[] tools;
            try {
               // Each thread builds its own cipher, key factory and zero IV on first use and finds
               // them by thread id afterwards.
               Long threadId = Thread.currentThread().getId();
               tools = (Object[]) cipherCache.get(threadId);
               if (tools == null) {
                  tools = new Object[3];
                  tools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  tools[1] = SecretKeyFactory.getInstance("DES");
                  tools[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, tools);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/rN", e);
            }
            // The DES key is the 8 bytes of key, most significant first, as in the static block.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) tools[1]).generateSecret(spec);
            ((Cipher) tools[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) tools[2]);
            // ISO-8859-1 maps each char to one byte, turning the stored string back into
            // ciphertext bytes; the plaintext is then decoded by decrypt.
            byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
            decodedStrings[index] = decrypt(((Cipher) tools[0]).doFinal(bytes));
         }
         return decodedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Does nothing without a connection; otherwise it sends the capabilities and then runs
    * handleRespawn, which also broadcasts this player.
    */
   @Override
   public void sendPlayerAbilities() {
      if (this.connection == null) {
         return;
      }
      this.connection.sendPacket(new ChunkStatePacket(this.capabilities));
      this.handleRespawn();
   }

   /**
    * Skips CacheSlot segments and every change while suppressUpdates is set; otherwise the single
    * slot is sent under the container's window id.
    */
   @Override
   public void onSlotChanged(BlockAllocator container, int slotIndex, ItemStack2 stack) {
      if (container.getSegment(slotIndex) instanceof CacheSlot) {
         return;
      }
      if (this.suppressUpdates) {
         return;
      }
      this.connection.sendPacket(new SetSlotPacket(container.depth, slotIndex, stack));
   }

   /**
    * Like startAction, but the open packet also carries the minecart's entity id and the container
    * is a RuledPlanner bound to it; there is no lock check here.
    */
   @Override
   public void startSpecificAction(Flagged minecart, ItemSlots slots) {
      long l = SEED ^ (0xf1a28b60f37defecL ^ 0xf1a2815239f36eb7L);
      if (this.openContainer != this.inventoryContainer) {
         this.cancelAction();
      }
      this.nextWindowId();
      this.connection.sendPacket(new OpenWindowPacket(this.sequenceId,
            stringSite14(-1354993430 ^ -1354995586, 0x5ff2251a9464d6abL ^ 0x1c20412ed5171408L ^ l),
            slots.createCursor(), slots.getSlotCount(), minecart.getEntityId()));
      this.openContainer = new RuledPlanner(this.inventory, slots, minecart, this);
      this.openContainer.depth = this.sequenceId;
      this.openContainer.addListener((ContainerListener) this);
   }

   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site's first target is the resolver with (lookup, site, name) bound in front and the
      // call's own arguments collected into an Object[], fitted to the site's type with
      // explicitCastArguments. Because the resolver receives the site itself, it can replace this
      // target.
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments),
               type));
      } catch (Exception e) {
         // The failure message names the site and its type.
         throw new RuntimeException(new StringBuilder().append("flashy/rN").append(" : ").append(name)
               .append(" : ").append(type.toString()).toString(), e);
      }
      return site;
   }

   // Decodes modified UTF-8 bytes.
   private static String decrypt(byte[] bytes) {
      // Decodes one to three bytes per char, and count can end below the byte length.
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int i = 0;
      while (i < length) {
         int value;
         // Bytes below 0xC0 map straight to a char, the 0x80 to 0xBF range included.
         if ((value = 255 & bytes[i]) < 192) {
            chars[count++] = (char) value;
         } else if (value < 224) {
            char high = (char) ((char) (value & 31) << 6);
            i++;
            char combined = (char) (high | (char) (bytes[i] & 63));
            chars[count++] = combined;
         } else if (i < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            i++;
            char middle = (char) (high | (char) (bytes[i] & 63) << 6);
            i++;
            char combined = (char) (middle | (char) (bytes[i] & 63));
            chars[count++] = combined;
         }
         i++;
      }
      // Only the filled prefix becomes the string.
      return new String(chars, 0, count);
   }

   /**
    * Resets the health sentinel so the next tickPlayer resends health, food and saturation.
    */
   public void markHealthDirty() {
      this.lastHealth = -1.0E8F;
   }

   @Override
   public void addExperienceLevels(int levels) {
      super.addExperienceLevels(levels);
      this.lastSentValue = -1;
   }

   /**
    * Always null here.
    */
   public Expression getTabListDisplayName() {
      return null;
   }

   @Override
   public void addChatMessage(Expression message) {
      this.connection.sendPacket(new HandlePacket(message));
   }

   /**
    * Sets the stat to 0 in the store and in this player's score on each objective for its
    * registry; null is ignored, and stats go out only if the store is dirty.
    */
   @Override
   public void resetStat(RegistryEntry stat) {
      if (stat != null) {
         this.dataManager.setStatValue(this, stat, 0);
         Iterator iterator = this.getScoreboard().getObjectives(stat.getRegistry()).iterator();
         while (iterator.hasNext()) {
            Slot objective = (Slot) iterator.next();
            this.getScoreboard().getScore(this.getName(), objective).setScore(0);
         }
         if (this.dataManager.isDirty()) {
            this.dataManager.sendStats(this);
         }
      }
   }

   /**
    * Sends the text and its type together in one packet to this client.
    */
   public void sendChat(String text, String chatType) {
      this.connection.sendPacket(new Credentials(text, chatType));
   }

   /**
    * Only SCREEN_ITEM reacts: the client gets a custom payload on a stored channel with an empty
    * buffer, and other items do nothing.
    */
   @Override
   public void startActionItem(ItemStack2 stack) {
      long l = SEED ^ (0x26064714840a2db3L ^ 0x2606614f03ca205fL);
      ItemStack item = stack.getItem();
      if (item == Items.SCREEN_ITEM) {
         this.connection.sendPacket(new CustomPayloadPacket(
               stringSite15(-1320972391 ^ -1320951486, 0xd6d999ab1e9c6d3cL ^ 0xfb46d4f1a809d569L ^ l),
               new DataStream(Unpooled.buffer())));
      }
   }

   /**
    * Unlike startAction, the container is built before the open packet, because the slot count
    * sent comes from its slots. Offers, when present, follow in a custom payload whose buffer
    * starts with the window id.
    */
   @Override
   public void openInteraction(Holder2 merchant) {
      long l = SEED ^ (0xc43785e9bbe0763eL ^ 0xc437e85119411d3aL);
      this.nextWindowId();
      this.openContainer = new ChestMenu(this.inventory, merchant, this.world);
      this.openContainer.depth = this.sequenceId;
      this.openContainer.addListener((ContainerListener) this);
      ItemSlots slots = ((ChestMenu) this.openContainer).getSlots();
      Expression title = merchant.getDisplayName();
      this.connection.sendPacket(new OpenWindowPacket(this.sequenceId,
            stringSite16(-1750370912 ^ -1750380442, 0x8ee684ec06413bb0L ^ 0x81816d5066f22e0dL ^ l), title,
            slots.getSlotCount()));
      Resolver offers = merchant.getOffers(this);
      if (offers != null) {
         DataStream stream = new DataStream(Unpooled.buffer());
         stream.writeInt(this.sequenceId);
         offers.writeTo(stream);
         this.connection.sendPacket(new CustomPayloadPacket(
               stringSite17(800504258 ^ 800490558, 0x3dbda8a58a3f473fL ^ 0x65d0d41bf49ccaaeL ^ l), stream));
      }
   }

   /**
    * Sends a tile entity's update packet; a null tile entity or a null packet sends nothing.
    */
   private void sendTileEntityUpdate(TileEntity tileEntity) {
      if (tileEntity != null) {
         Message packet = tileEntity.getUpdatePacket();
         if (packet != null) {
            this.connection.sendPacket(packet);
         }
      }
   }

   /**
    * Fails for every player while PvP is disabled; otherwise the parent rule applies.
    */
   @Override
   public boolean canSee(Player2 player) {
      if (!this.canInteract()) {
         return false;
      }
      return super.canSee(player);
   }

   /**
    * Entity event 4 through the player list's update, the detach counterpart of event 5.
    */
   @Override
   public void sendDetachEvent(Entity entity) {
      this.getServerWorld().getPlayerList().update(this, new EntityEventPacket(entity, 4));
   }

   /**
    * Returns the visibility stored by handleClientSettings in mainArm, which is null until that
    * runs.
    */
   public Player2.ChatVisibility getChatVisibility() {
      return this.mainArm;
   }

   /**
    * null means the player itself. Only an actual change sends the camera packet and moves the
    * client to the new camera's position, and getCameraEntity makes a null field and this compare
    * equal.
    */
   public void setCameraTarget(Entity entity) {
      Entity previous = this.getCameraEntity();
      this.cameraEntity = entity == null ? this : entity;
      if (previous != this.cameraEntity) {
         this.connection.sendPacket(new CameraPacket(this.cameraEntity));
         this.sendPosition(this.cameraEntity.posX, this.cameraEntity.posY, this.cameraEntity.posZ);
      }
   }

   @Override
   public void startCombat() {
      super.startCombat();
      this.connection.sendPacket(new StateMessage(this.getCombatTracker(), StateMessage.Mode.START));
   }

   /**
    * Empty; this player's landing runs through handleFalling, which calls the parent version
    * directly.
    */
   @Override
   protected void handleLanding(double distance, boolean onGround, Block block, Vector32 pos) {
   }

   public WorldServer getServerWorld() {
      return (WorldServer) this.world;
   }

   /**
    * Adds the game mode id under a stored key after the parent's data.
    */
   @Override
   public void writeToTag(CompoundTag tag) {
      long l = SEED ^ (0x3663fcdefc49ead6L ^ 0x3663d7d3b346c404L);
      super.writeToTag(tag);
      tag.setInteger(stringSite18(-1204323555 ^ -1204327907, 0x6602321933daa01eL ^ 0x4121b9c51752c4a9L ^ l),
            this.gameModeController.getState().getId());
   }

   /**
    * Half a block above posY, with x and z unchanged.
    */
   @Override
   public Vector32 getPosition() {
      return new Vector32(this.posX, this.posY + 0.5, this.posZ);
   }

   /**
    * Releases the open container for this player and falls back to the inventory container; unlike
    * cancelAction, it sends nothing.
    */
   public void closeContainer() {
      this.openContainer.releaseBlock((Player2) this);
      this.openContainer = this.inventoryContainer;
   }

   /**
    * Stores the language, the chat visibility in mainArm and the colors flag in hidden, and writes
    * the model-parts byte to data watcher slot 10.
    */
   public void handleClientSettings(ClientSettings settings) {
      this.language = settings.getLanguage();
      this.mainArm = settings.getChatVisibility();
      this.hidden = settings.isColorsEnabled();
      this.getDataWatcher().setValue(10, Byte.valueOf((byte) settings.getModelParts()));
   }

   /**
    * The game mode is applied only when the stored key is present with type 99, and a server that
    * forces its game mode overrides the stored value.
    */
   @Override
   public void readFromTag(CompoundTag tag) {
      long l = SEED ^ (0x4466656a5819d7efL ^ 0x446659ccccf743a8L);
      super.readFromTag(tag);
      if (!tag.hasKey(stringSite19(-210699492 ^ -210712757, 0x90337e99668423b0L ^ 0xccfc2127ec3550ceL ^ l), 99)) {
         return;
      }
      if (Game.getServer().isGameModeForced()) {
         this.gameModeController.setState(Game.getServer().getGameType());
         return;
      }
      this.gameModeController.setState(GameMode.byId(
            tag.getInteger(stringSite20(1426975855 ^ 1426980207, 0x9919bdc6992eee56L ^ 0xbe3a21b166473074L ^ l))));
   }

   @Override
   protected void onEffectChanged(PotionEffect effect, boolean upgrade) {
      super.onEffectChanged(effect, upgrade);
      this.connection.sendPacket(new EntityValuePacket(this.getEntityId(), effect));
   }

   public Entity getCameraEntity() {
      if (this.cameraEntity == null) {
         return this;
      }
      return this.cameraEntity;
   }

   @Override
   public boolean isSpectator() {
      return this.gameModeController.getState() == GameMode.SPECTATOR;
   }

   /**
    * Throws thrown unchanged. The cast to T is unchecked, so checked exceptions leave without
    * being declared, and the return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links cell 0 on first use by running the bootstrap with an empty name and siteType; a
    * LinkageError is stored in the cell instead, so later calls rethrow it rather than retry.
    */
   private static String stringSite0(int id, long key) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the call to match (int, long) -> String exactly, which siteType gives
         // and Linkage.site checks.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the bootstrap handle, found as a static method of this class with bootstrapType;
    * a failed lookup becomes a LinkageError through Linkage.failure and is rethrown on every use.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1,
                  MethodHandles.lookup().findStatic(ServerPlayerEntity.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * (Lookup, String, MethodType) -> CallSite, the shape bootstrapCallSite has.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (int, long) -> String, the type of every string call site and of the constant target
    * bootstrapConstant installs.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = { int.class, long.class };
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same pattern as stringSite0 on its own cell; stringSite1 to stringSite14 use cells 2 to 15.
    */
   private static String stringSite1(int id, long key) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite2(int id, long key) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite3(int id, long key) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite4(int id, long key) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite5(int id, long key) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite6(int id, long key) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite7(int id, long key) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite8(int id, long key) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite9(int id, long key) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite10(int id, long key) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite11(int id, long key) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite12(int id, long key) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite13(int id, long key) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite14(int id, long key) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 16 holds the resolver handle, looked up like bootstrapHandle but with resolverType.
    */
   private static MethodHandle resolverHandle() {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16,
                  MethodHandles.lookup().findStatic(ServerPlayerEntity.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(16, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * (Lookup, MutableCallSite, String, Object[]) -> Object, the shape bootstrapConstant has.
    */
   private static MethodType resolverType() {
      Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * stringSite15 to stringSite20 use cells 17 to 22, after the resolver's cell 16.
    */
   private static String stringSite15(int id, long key) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite16(int id, long key) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite17(int id, long key) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite18(int id, long key) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite19(int id, long key) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 22, the last of the 23 in Linkage.cells.
    */
   private static String stringSite20(int id, long key) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Lazily linked call sites and method handles, one cell each.
   private static final class Linkage {
      /**
       * One cell per linked item: cell 0 for stringSite0, cell 1 for the bootstrap handle, cells 2
       * to 15 and 17 to 22 for the other string sites, cell 16 for the resolver. Each holds either
       * a value or the error from linking it.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Only the first Linkage stored in a cell stays, because compareAndSet writes only into null
       * and nothing clears a cell; a caller that loses the race gets the stored winner back.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows a stored error on every access, so a failed link keeps failing.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Runs the bootstrap with (lookup, name, type) and accepts only a CallSite whose target type
       * equals arguments[2]; Errors pass through unchanged, and any other throwable becomes a
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters and a Lookup first, invokes it, and
       * passes the result through an identity handle for the class in arguments[2], which converts
       * the value to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as it is. Otherwise IllegalAccessException,
       * NoSuchMethodException and NoSuchFieldException map to their matching errors and anything
       * else to IncompatibleClassChangeError, with the cause, or the exception itself, attached.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as rethrow, used by the string sites for failures from invokeExact.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}

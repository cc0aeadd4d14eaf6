// Stand-in for the host game's world class: block, tile entity and entity storage only.
package flashy;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class World implements BlockAccess {
	public final Map<Vector32, BindingState> blocks = new HashMap<>();
	public final Map<Vector32, TileEntity> tileEntities = new HashMap<>();
	public final List<Entity> entries = new ArrayList<>();
	public final List<Entity> entities = this.entries;
	public final List<Player2> players = new ArrayList<>();
	public final List<Player2> playerEntities = this.players;
	public final List<Entity> loadedEntities = this.entries;
	/** Its saved data by name: the server world's store, or the client world's memory. */
	protected EntryRegistry storage;
	public Random rand = new Random();
	public Random random = this.rand;
	public boolean isRemote;
	public boolean remote;
	public boolean isClient;
	public boolean clientSide;
	public boolean isClientSide;
	public boolean z;
	public boolean isWet;
	public TileContainer reporter;
	public Profiler profiler;
	public static String namePrefix = "";
	protected CacheEntry info;
	protected final EntryRights gameRules = new EntryRights();
	protected final Tween border = new Tween();
	protected Difficulty difficulty = Difficulty.NORMAL;
	protected long seed;
	protected long time;
	protected int seaLevel = 63;
	protected int light = 15;
	protected Vector32 spawnPoint = new Vector32(0, 0, 0);

	public World() {
	}

	public World(boolean isRemote) {
		this.setRemote(isRemote);
	}

	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
		this.remote = isRemote;
		this.isClient = isRemote;
		this.clientSide = isRemote;
		this.isClientSide = isRemote;
		this.z = isRemote;
	}

	// ---- blocks ----

	public BindingState getBlockState(Vector32 pos) {
		BindingState state = this.blocks.get(new Vector32(pos.getX(), pos.getY(), pos.getZ()));
		return state != null ? state : Blocks.AIR.getDefaultState();
	}

	public BindingState getState(Vector32 pos) {
		return this.getBlockState(pos);
	}


	public BindingState getBlockAt(Vector32 pos) {
		return this.getBlockState(pos);
	}

	public BindingState getCell(Vector32 pos) {
		return this.getBlockState(pos);
	}

	public BindingState getAt(Vector32 pos) {
		return this.getBlockState(pos);
	}

	public BindingState stateAt(Vector32 pos) {
		return this.getBlockState(pos);
	}

	public TileEntity getTile(Vector32 pos) {
		return this.getTileEntity(pos);
	}

	public int levelAt(BlockProperties type, Vector32 pos) {
		return this.light;
	}

	public int packedLevel(Vector32 pos, int amount) {
		return this.light << 20 | Math.max(this.light, amount) << 4;
	}

	public int applyRule(Vector32 pos, Direction2 side) {
		return this.getRedstonePower(pos, side);
	}

	public boolean isFull(Vector32 pos) {
		return this.isSolidAt(pos);
	}

	public boolean isValid() {
		return true;
	}

	public Tier getProfile() {
		return this.info == null ? null : this.info.getType();
	}

	public boolean setBlock(Vector32 pos, BindingState state, int flags) {
		return this.setBlockState(pos, state, flags);
	}

	public boolean setBlockState(Vector32 pos, BindingState state, int flags) {
		if (!this.isValidPosition(pos)) {
			return false;
		}
		Vector32 key = new Vector32(pos.getX(), pos.getY(), pos.getZ());
		if (state == null || state.getType() == Blocks.AIR) {
			this.blocks.remove(key);
		} else {
			this.blocks.put(key, state);
		}
		return true;
	}

	public boolean setBlockState(Vector32 pos, BindingState state) {
		return this.setBlockState(pos, state, 3);
	}

	public boolean setState(Vector32 pos, BindingState state, int flags) {
		return this.setBlockState(pos, state, flags);
	}

	public boolean setState(Vector32 pos, BindingState state) {
		return this.setBlockState(pos, state, 3);
	}

	public boolean setBlockStateWithFlags(Vector32 pos, BindingState state, int flags) {
		return this.setBlockState(pos, state, flags);
	}

	public boolean setBlock(Vector32 pos, BindingState state) {
		return this.setBlockState(pos, state, 3);
	}

	public boolean replaceState(Vector32 pos, BindingState state) {
		return this.setBlockState(pos, state, 3);
	}

	public boolean setBlockToAir(Vector32 pos) {
		return this.setBlockState(pos, Blocks.AIR.getDefaultState(), 3);
	}

	public boolean removeBlock(Vector32 pos) {
		return this.setBlockToAir(pos);
	}

	public boolean setAir(Vector32 pos) {
		return this.setBlockToAir(pos);
	}

	public boolean clear(Vector32 pos) {
		return this.setBlockToAir(pos);
	}

	public boolean clearBlock(Vector32 pos) {
		return this.setBlockToAir(pos);
	}

	public boolean clearAt(Vector32 pos) {
		return this.setBlockToAir(pos);
	}

	public boolean destroyBlock(Vector32 pos, boolean dropBlock) {
		if (this.isAirBlock(pos)) {
			return false;
		}
		return this.setBlockToAir(pos);
	}

	public boolean breakBlock(Vector32 pos, boolean dropBlock) {
		return this.destroyBlock(pos, dropBlock);
	}

	public boolean isAirBlock(Vector32 pos) {
		return this.getBlockState(pos).getType() == Blocks.AIR;
	}

	public boolean isAir(Vector32 pos) {
		return this.isAirBlock(pos);
	}

	public boolean isAirAt(Vector32 pos) {
		return this.isAirBlock(pos);
	}

	public boolean isEmpty(Vector32 pos) {
		return this.isAirBlock(pos);
	}

	public boolean isEmptyAt(Vector32 pos) {
		return this.isAirBlock(pos);
	}

	public boolean isOccupied(Vector32 pos) {
		return !this.isAirBlock(pos);
	}

	public boolean isReplaceable(Vector32 pos) {
		return this.isAirBlock(pos) || this.getBlockState(pos).getType().getMaterial().isInverted();
	}

	public boolean isSolidAt(Vector32 pos) {
		return this.getBlockState(pos).getType().getMaterial().isSolid();
	}

	public boolean isOpaque(Vector32 pos) {
		return this.getBlockState(pos).getType().getMaterial().isOpaque();
	}

	public static boolean hasSolidTop(World world, Vector32 pos) {
		return world.isSolidAt(pos);
	}

	public static boolean hasSolidTopSurface(World world, Vector32 pos) {
		return world.isSolidAt(pos);
	}

	public static boolean isSolidTop(World world, Vector32 pos) {
		return world.isSolidAt(pos);
	}

	public static boolean isSolidAt(World world, Vector32 pos) {
		return world.isSolidAt(pos);
	}

	public static boolean isSupported(World world, Vector32 pos) {
		return world.isSolidAt(pos);
	}

	public static boolean isClearAt(World world, Vector32 pos) {
		return world.isAirBlock(pos);
	}

	public boolean canPlace(Block block, Vector32 pos, boolean skipCollision, Direction2 side, Entity entity, ItemStack2 stack) {
		return this.isReplaceable(pos);
	}

	public boolean isValidPosition(Vector32 pos) {
		return pos.getY() >= 0 && pos.getY() < 256;
	}

	public boolean isLoaded(Vector32 pos) {
		return this.isValidPosition(pos);
	}

	public boolean isBlockLoaded(Vector32 pos) {
		return this.isValidPosition(pos);
	}

	public boolean isAreaLoaded(Vector32 from, Vector32 to) {
		return this.isValidPosition(from) && this.isValidPosition(to);
	}

	public boolean isAreaLoaded(Vector32 center, int radius) {
		return this.isValidPosition(center);
	}

	/** The highest position above a non-air block in the column, at least 0. */
	public Vector32 getTopPosition(Vector32 pos) {
		int top = 0;
		for (Vector32 key : this.blocks.keySet()) {
			if (key.getX() == pos.getX() && key.getZ() == pos.getZ() && key.getY() + 1 > top) {
				top = key.getY() + 1;
			}
		}
		return new Vector32(pos.getX(), top, pos.getZ());
	}

	public Vector32 getHeight(Vector32 pos) {
		return this.getTopPosition(pos);
	}

	public Vector32 surfaceAt(Vector32 pos) {
		return this.getHeight(pos);
	}

	public Vector32 getTopSolid(Vector32 pos) {
		int top = -1;
		for (Map.Entry<Vector32, BindingState> entry : this.blocks.entrySet()) {
			Vector32 key = entry.getKey();
			if (key.getX() == pos.getX() && key.getZ() == pos.getZ() && key.getY() + 1 > top && entry.getValue().getType().getMaterial().isSolid()) {
				top = key.getY() + 1;
			}
		}
		return new Vector32(pos.getX(), Math.max(top, 0), pos.getZ());
	}

	public Vector32 getTopSolidBlock(Vector32 pos) {
		return this.getTopSolid(pos);
	}

	public boolean canSeeSky(Vector32 pos) {
		return this.getTopPosition(pos).getY() <= pos.getY();
	}

	public int getLight(Vector32 pos) {
		return this.light;
	}

	public int getLightFromNeighbors(Vector32 pos) {
		return this.light;
	}

	public int getLightLevel(Vector32 pos) {
		return this.light;
	}

	public void setLight(int light) {
		this.light = light;
	}

	// ---- tile entities ----

	public TileEntity getTileEntity(Vector32 pos) {
		return this.tileEntities.get(new Vector32(pos.getX(), pos.getY(), pos.getZ()));
	}

	public TileEntity getTileEntityAt(Vector32 pos) {
		return this.getTileEntity(pos);
	}

	public TileEntity getBlockEntity(Vector32 pos) {
		return this.getTileEntity(pos);
	}

	public void setTileEntity(Vector32 pos, TileEntity tileEntity) {
		this.tileEntities.put(new Vector32(pos.getX(), pos.getY(), pos.getZ()), tileEntity);
	}

	public void removeTileEntity(Vector32 pos) {
		this.tileEntities.remove(new Vector32(pos.getX(), pos.getY(), pos.getZ()));
	}

	// ---- entities ----

	public boolean spawnEntity(Entity entity) {
		if (entity instanceof Player2) {
			this.players.add((Player2) entity);
		}
		return this.entries.add(entity);
	}

	public boolean spawnEntityInWorld(Entity entity) {
		return this.spawnEntity(entity);
	}

	public boolean addEntity(Entity entity) {
		return this.spawnEntity(entity);
	}

	/** The client world's add under a given entity id. */
	public void addEntity(int id, Entity entity) {
		entity.setEntityId(id);
		addEntity(entity);
	}

	private static boolean meets(BoundingBox3 a, BoundingBox3 b) {
		return a.maxX > b.minX && a.minX < b.maxX && a.maxY > b.minY && a.minY < b.maxY && a.maxZ > b.minZ && a.minZ < b.maxZ;
	}

	public List getEntitiesWithinBoxMatching(Class type, BoundingBox3 box, Predicate filter) {
		List result = new ArrayList();
		for (Entity entity : this.entries) {
			if (type.isInstance(entity) && meets(entity.getBoundingBox(), box) && (filter == null || filter.apply(entity))) {
				result.add(entity);
			}
		}
		return result;
	}

	public List getEntitiesWithinBox(Class type, BoundingBox3 box) {
		return this.getEntitiesWithinBoxMatching(type, box, null);
	}

	public List getEntitiesOfClass(Class type, BoundingBox3 box) {
		return this.getEntitiesWithinBoxMatching(type, box, null);
	}

	public List getEntitiesWithin(Class type, BoundingBox3 box) {
		return this.getEntitiesWithinBoxMatching(type, box, null);
	}

	public List getEntities(Class type, BoundingBox3 box) {
		return this.getEntitiesWithinBoxMatching(type, box, null);
	}

	public List getEntitiesWithinAABB(Class type, BoundingBox3 box) {
		return this.getEntitiesWithinBoxMatching(type, box, null);
	}

	public List getEntitiesWithinAABB(Class type, BoundingBox3 box, Predicate filter) {
		return this.getEntitiesWithinBoxMatching(type, box, filter);
	}

	public List getEntitiesOfType(Class type, BoundingBox3 box) {
		return this.getEntitiesWithinBoxMatching(type, box, null);
	}

	/** The boxes of the solid blocks that the box reaches into, each block taken as a full cube. */
	public List getCollisions(Entity entity, BoundingBox3 box) {
		List result = new ArrayList();
		for (int x = (int) Math.floor(box.minX); x < (int) Math.ceil(box.maxX); ++x) {
			for (int y = (int) Math.floor(box.minY); y < (int) Math.ceil(box.maxY); ++y) {
				for (int z = (int) Math.floor(box.minZ); z < (int) Math.ceil(box.maxZ); ++z) {
					if (!this.isAirBlock(new Vector32(x, y, z)) && this.isSolidAt(new Vector32(x, y, z))) {
						result.add(new BoundingBox3(x, y, z, x + 1, y + 1, z + 1));
					}
				}
			}
		}
		return result;
	}

	public List getCollisionBoxes(Entity entity, BoundingBox3 box) {
		return this.getCollisions(entity, box);
	}

	public List getEntitiesInBox(Entity except, BoundingBox3 box) {
		List result = new ArrayList();
		for (Entity entity : this.entries) {
			if (entity != except && meets(entity.getBoundingBox(), box)) {
				result.add(entity);
			}
		}
		return result;
	}

	public List getEntitiesInBox(Entity except, BoundingBox3 box, Predicate filter) {
		List result = new ArrayList();
		for (Object entity : this.getEntitiesInBox(except, box)) {
			if (filter == null || filter.apply(entity)) {
				result.add(entity);
			}
		}
		return result;
	}

	public List getEntitiesExcept(Entity except, BoundingBox3 box) {
		return this.getEntitiesInBox(except, box);
	}

	public List getEntitiesExcluding(Entity except, BoundingBox3 box) {
		return this.getEntitiesInBox(except, box);
	}

	public Entity getEntity(int id) {
		for (Entity entity : this.entries) {
			if (entity.getEntityId() == id) {
				return entity;
			}
		}
		return null;
	}

	public Player2 getPlayerByUuid(UUID id) {
		for (Player2 player : this.players) {
			if (id.equals(player.getUniqueID())) {
				return player;
			}
		}
		return null;
	}

	public boolean isPlayerNear(double x, double y, double z, double range) {
		for (Player2 player : this.players) {
			double dx = player.posX - x;
			double dy = player.posY - y;
			double dz = player.posZ - z;
			if (dx * dx + dy * dy + dz * dz < range * range) {
				return true;
			}
		}
		return false;
	}

	// ---- events the host world passes on to listeners: a stand-in has none ----

	public void notifyNeighborsOfStateChange(Vector32 pos, Block block) {
	}

	public void notifyNeighbors(Vector32 pos, Block block) {
	}

	public void notifyNeighbors(Vector32 pos) {
	}

	public void notifyBlock(Vector32 pos, Block block) {
	}

	public void notifyBlockUpdate(Vector32 pos, Block block) {
	}

	public void notifyNeighborBlock(Vector32 pos, Block block, Direction2 skip) {
	}

	public void markBlockRangeForUpdate(Vector32 from, Vector32 to) {
	}

	public void markBlockRangeForRenderUpdate(Vector32 from, Vector32 to) {
	}

	public void markBlockForUpdate(Vector32 pos) {
	}

	public void scheduleUpdate(Vector32 pos, Block block, int delay) {
	}

	public void scheduleTick(Vector32 pos, Block block, int delay) {
	}

	/** Runs the block's update tick at once. */
	public void scheduleTick(Block block, Vector32 pos, Random random) {
		block.updateTick(this, pos, this.getBlockState(pos), random);
	}

	public void scheduleBlockTick(Vector32 pos, Block block, int delay) {
	}

	public void scheduleBlockUpdate(Vector32 pos, Block block, int delay) {
	}

	public void scheduleBlockUpdate(Vector32 pos, Block block, int delay, int priority) {
	}

	public void updateBlockTick(Vector32 pos, Block block, int delay, int priority) {
	}

	public boolean isBlockTickPending(Vector32 pos, Block block) {
		return false;
	}

	public void addBlockEvent(Vector32 pos, Block block, int eventId, int eventParam) {
	}

	public void updateComparatorOutputLevel(Vector32 pos, Block block) {
	}

	public void updateComparatorOutput(Vector32 pos, Block block) {
	}

	public void playSound(double x, double y, double z, String sound, float volume, float pitch) {
	}

	public void playEvent(int type, Vector32 pos, int data) {
	}

	public void playEvent(Player2 player, int type, Vector32 pos, int data) {
	}

	public void playAuxSFX(Player2 player, int type, Vector32 pos, int data) {
	}

	public void playAuxEvent(int type, Vector32 pos, int data) {
	}

	public void playAuxEffect(int type, Vector32 pos, int data) {
	}

	public void spawnParticle(ParticleType type, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, int... parameters) {
	}

	// ---- redstone: the stand-in holds no power sources ----

	public boolean isBlockPowered(Vector32 pos) {
		return false;
	}

	public static boolean isBlockPowered(World world, Vector32 pos) {
		return world.isBlockPowered(pos);
	}

	public boolean isPowered(Vector32 pos) {
		return this.isBlockPowered(pos);
	}

	public boolean isPowered(Vector32 pos, boolean strong) {
		return this.isBlockPowered(pos);
	}

	public int getIndirectPower(Vector32 pos) {
		return 0;
	}

	public boolean isSidePowered(Vector32 pos, Direction2 side) {
		return false;
	}

	public int getRedstonePower(Vector32 pos, Direction2 side) {
		return 0;
	}

	// ---- world data ----

	public long getSeed() {
		return this.seed;
	}

	public void setSeed(long seed) {
		this.seed = seed;
	}

	public Random createRandom(int x, int z, int salt) {
		this.rand.setSeed((long) x * 341873128712L + (long) z * 132897987541L + this.seed + (long) salt);
		return this.rand;
	}

	public Random seededRandom(int x, int z, int salt) {
		return this.createRandom(x, z, salt);
	}

	public int getSeaLevel() {
		return this.seaLevel;
	}

	public void setSeaLevel(int seaLevel) {
		this.seaLevel = seaLevel;
	}

	public int getHeight() {
		return 256;
	}

	public int getBaseHeight() {
		return this.seaLevel;
	}

	public long getTotalWorldTime() {
		return this.time;
	}

	public long getTime() {
		return this.time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Vector32 getSpawnPoint() {
		return this.spawnPoint;
	}

	public void setSpawnPoint(Vector32 spawnPoint) {
		this.spawnPoint = spawnPoint;
	}

	public Difficulty getDifficulty() {
		return this.difficulty;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}

	public EntryRights getGameRules() {
		return this.gameRules;
	}

	public EntryRights getRules() {
		return this.gameRules;
	}

	public Tween getWorldBorder() {
		return this.border;
	}

	public Tween getBoundary() {
		return this.border;
	}

	public CacheEntry getInfo() {
		return this.info;
	}

	public CacheEntry getSettings() {
		return this.info;
	}

	public CacheEntry getWorldInfo() {
		return this.info;
	}

	public TileContainer getChunkProvider() {
		return this.reporter;
	}

	public TileContainer getTileContainer() {
		return this.reporter;
	}

	public Chunk chunkAt(int chunkX, int chunkZ) {
		return this.reporter.loadChunkAt(chunkX, chunkZ);
	}

	public Chunk getChunk(Vector32 pos) {
		return this.chunkAt(pos.getX() >> 4, pos.getZ() >> 4);
	}

	public Chunk getChunkAt(Vector32 pos) {
		return this.getChunk(pos);
	}

	public Chunk getChunk(int chunkX, int chunkZ) {
		return this.chunkAt(chunkX, chunkZ);
	}

	// ---- more block and light access under the names the files use ----

	public boolean setBlockAt(Vector32 pos, BindingState state) {
		return this.setBlockState(pos, state, 3);
	}

	public Vector32 topOf(Vector32 pos) {
		return this.getTopPosition(pos);
	}

	public int getLightFor(BlockProperties type, Vector32 pos) {
		return this.light;
	}

	/** Sky light in bits 20 and up, block light (at least minBlockLight) in bits 4 and up. */
	public int getCombinedLight(Vector32 pos, int minBlockLight) {
		return this.light << 20 | Math.max(this.light, minBlockLight) << 4;
	}

	public float getBrightness(Vector32 pos) {
		return this.light / 15.0F;
	}

	public boolean isDay() {
		return this.time % 24000L < 12000L;
	}

	public long getTotalTime() {
		return this.time;
	}

	public DifficultyInstance getDifficultyAt(Vector32 pos) {
		return new DifficultyInstance(this.difficulty, this.time);
	}

	public boolean isProtected(Player2 player, Vector32 pos, Direction2 side) {
		return false;
	}

	// ---- entity storage under the names the files use ----

	public boolean spawn(Entity entity) {
		return this.spawnEntity(entity);
	}

	public void removeEntity(Entity entity) {
		this.entries.remove(entity);
		this.players.remove(entity);
	}

	// ---- messages the host world sends to its listeners and clients: a stand-in has none ----

	public void setEntityState(Entity entity, byte state) {
	}

	public void broadcastEntityEvent(Entity entity, byte state) {
	}

	public void sendEntityStatus(Entity entity, byte state) {
	}

	public void trigger(Entity entity, byte state) {
	}

	public void sendBlockBreakProgress(int breakerId, Vector32 pos, int progress) {
	}

	public void setBlockDamage(Vector32 from, Vector32 to, int progress) {
	}

	public void notifyBlockOfStateChange(Vector32 pos, Block block) {
	}

	public void playSoundAtEntity(Entity entity, String sound, float volume, float pitch) {
	}

	// ---- weather, time and what the files ask of them ----

	protected boolean raining;

	public boolean isRemote() {
		return this.isRemote;
	}

	public boolean isDaytime() {
		return this.time % 24000L < 12000L;
	}

	public boolean isRaining() {
		return this.raining;
	}

	public void setRaining(boolean raining) {
		this.raining = raining;
	}

	public boolean isRainingAt(Vector32 pos) {
		return this.raining && this.canSeeSky(pos);
	}

	/** How full the moon is: the project gives no value per phase, so the stand-in answers 0. */
	public float getMoonFactor() {
		return 0.0F;
	}

	public CacheEntry getProperties() {
		return this.info;
	}

	public DifficultyInstance getSpawnData(Vector32 pos) {
		return this.getDifficultyAt(pos);
	}

	public boolean isBlockModifiable(Player2 player, Vector32 pos) {
		return !this.isProtected(player, pos, null);
	}

	/** Whether a block of the material lies in the box. */
	public boolean isMaterialInBox(BoundingBox3 box, BlockState2 material) {
		for (int x = (int) Math.floor(box.minX); x < (int) Math.ceil(box.maxX); ++x) {
			for (int y = (int) Math.floor(box.minY); y < (int) Math.ceil(box.maxY); ++y) {
				for (int z = (int) Math.floor(box.minZ); z < (int) Math.ceil(box.maxZ); ++z) {
					if (this.getBlockState(new Vector32(x, y, z)).getType().getMaterial() == material) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public List getEntitiesWithinAABBExcludingEntity(Entity except, BoundingBox3 box) {
		return this.getEntitiesInBox(except, box);
	}

	public Player2 getPlayerByName(String name) {
		for (Player2 player : this.players) {
			if (name.equals(player.getName())) {
				return player;
			}
		}
		return null;
	}

	/** The player nearest to the entity within range (any distance for a negative range), or null. */
	public Player2 getNearestPlayer(Entity entity, double range) {
		Player2 nearest = null;
		double best = -1.0D;
		for (Player2 player : this.players) {
			double distance = player.getDistanceSq(entity.posX, entity.posY, entity.posZ);
			if ((range < 0.0D || distance < range * range) && (best < 0.0D || distance < best)) {
				best = distance;
				nearest = player;
			}
		}
		return nearest;
	}

	public void playWorldEvent(int type, Vector32 pos, int data) {
	}

	public void playSoundAt(Entity entity, String sound, float volume, float pitch) {
	}

	public void playAuxSound(Player2 player, int type, Vector32 pos, int data) {
	}

	// ---- what the entities' code asks of the world ----

	protected Handler handler;

	public Handler getSwarms() {
		if (this.handler == null) {
			this.handler = new Handler(this);
		}
		return this.handler;
	}

	public Handler getSwarmManager() {
		return this.getSwarms();
	}

	public Handler getSwarmCollection() {
		return this.getSwarms();
	}

	public Handler getVillages() {
		return this.getSwarms();
	}

	public Player2 getClosestPlayer(Entity entity, double range) {
		return this.getNearestPlayer(entity, range);
	}

	public Player2 findNearestPlayer(Entity entity, double range) {
		return this.getNearestPlayer(entity, range);
	}

	public Player2 findPlayer(Entity entity, double range) {
		return this.getNearestPlayer(entity, range);
	}

	/** The entity of the class in the box nearest to the given one (which is not counted), or null. */
	public Entity findNearestEntity(Class type, BoundingBox3 box, Entity from) {
		Entity nearest = null;
		double best = Double.MAX_VALUE;
		for (Object candidate : this.getEntitiesWithinBoxMatching(type, box, null)) {
			Entity entity = (Entity) candidate;
			double distance = entity.getDistanceSq(from.posX, from.posY, from.posZ);
			if (entity != from && distance <= best) {
				best = distance;
				nearest = entity;
			}
		}
		return nearest;
	}

	public Entity findEntity(Class type, BoundingBox3 box, Entity from) {
		return this.findNearestEntity(type, box, from);
	}

	public Entity findNearestEntityWithinBox(Class type, BoundingBox3 box, Entity from) {
		return this.findNearestEntity(type, box, from);
	}

	/** Whether a liquid block lies in the box. */
	public boolean containsLiquid(BoundingBox3 box) {
		for (int x = (int) Math.floor(box.minX); x < (int) Math.ceil(box.maxX); ++x) {
			for (int y = (int) Math.floor(box.minY); y < (int) Math.ceil(box.maxY); ++y) {
				for (int z = (int) Math.floor(box.minZ); z < (int) Math.ceil(box.maxZ); ++z) {
					if (this.containsLiquid(new Vector32(x, y, z))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean containsLiquid(Vector32 pos) {
		return this.getBlockState(pos).getType().getMaterial() instanceof BlockStateLiquid;
	}

	public boolean isAnyLiquid(BoundingBox3 box) {
		return this.containsLiquid(box);
	}

	/** Whether no entity but the given one stands in the box. */
	public boolean checkNoEntityCollision(BoundingBox3 box, Entity except) {
		return this.getEntitiesInBox(except, box).isEmpty();
	}

	public boolean isUnobstructed(Vector32 pos, Entity except) {
		return this.checkNoEntityCollision(new BoundingBox3(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1), except);
	}

	public List getCollidingBoxes(Entity entity, BoundingBox3 box) {
		return this.getCollisions(entity, box);
	}

	/** Whether the box reaches into the material; the stand-in moves no entity, so the answer is all it does. */
	public boolean handleMaterialAcceleration(BoundingBox3 box, BlockState2 material, Entity entity) {
		return this.isMaterialInBox(box, material);
	}

	/**
	 * The first non-air block on the straight line from start to end, stepping a tenth of a block
	 * at a time, or null when the line is clear.
	 */
	public HitResult raycast(Vec32 start, Vec32 end, boolean stopOnLiquid) {
		double dx = end.x - start.x;
		double dy = end.y - start.y;
		double dz = end.z - start.z;
		int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 10.0D);
		for (int i = 0; i <= steps; ++i) {
			double t = steps == 0 ? 0.0D : (double) i / steps;
			Vec32 at = new Vec32(start.x + dx * t, start.y + dy * t, start.z + dz * t);
			Vector32 pos = new Vector32((int) Math.floor(at.x), (int) Math.floor(at.y), (int) Math.floor(at.z));
			if (!this.isAirBlock(pos) && (stopOnLiquid || !this.containsLiquid(pos))) {
				return new HitResult(at, Direction2.UP, pos);
			}
		}
		return null;
	}

	public HitResult rayTraceBlocks(Vec32 start, Vec32 end) {
		return this.raycast(start, end, false);
	}

	public HitResult rayTrace(Vec32 start, Vec32 end, boolean stopOnLiquid, boolean ignoreNoBox, boolean returnLast) {
		return this.raycast(start, end, stopOnLiquid);
	}

	/** An explosion at the position; the stand-in breaks no blocks and pushes no entities. */
	public Explosion createExplosion(Entity exploder, double x, double y, double z, float size, boolean smoking) {
		return new Explosion(this, exploder, x, y, z, size);
	}

	public Explosion createExplosion(Entity exploder, double x, double y, double z, float size, boolean flaming, boolean smoking) {
		return new Explosion(this, exploder, x, y, z, size);
	}

	public Explosion explode(Entity exploder, double x, double y, double z, float size, boolean flaming, boolean smoking) {
		return this.createExplosion(exploder, x, y, z, size, flaming, smoking);
	}

	public void addParticle(ParticleType type, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, int... parameters) {
		this.spawnParticle(type, x, y, z, xSpeed, ySpeed, zSpeed, parameters);
	}

	/** (render) SmokeEmitter: the form with the ignore-range flag; the stand-in spawns as spawnParticle does. */
	public void spawnParticle(ParticleType type, boolean ignoreRange, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, int... parameters) {
		this.spawnParticle(type, x, y, z, xSpeed, ySpeed, zSpeed, parameters);
	}

	public void broadcastEntityStatus(Entity entity, byte state) {
		this.setEntityState(entity, state);
	}

	public void broadcastEvent(int type, Vector32 pos, int data) {
		this.playEvent(type, pos, data);
	}

	// ---- saved data by name ----

	public BaseSerializer loadData(Class type, String name) {
		return this.storage.load(type, name);
	}

	public void setData(String name, BaseSerializer data) {
		this.storage.register(name, data);
	}

	/** The next free number for names with this prefix. */
	public int nextDataId(String prefix) {
		return this.storage.assignIndex(prefix);
	}

	// ---- dimension and biomes ----
	/** The dimension provider (the files call it provider, dimension or environment: one object). */
	public DimensionProvider provider;
	public DimensionProvider dimension;
	public DimensionProvider environment;

	public void setProvider(DimensionProvider provider) {
		this.provider = provider;
		this.dimension = provider;
		this.environment = provider;
	}

	public BlockSampler getBiomeProvider() {
		return this.provider.getFogRenderer();
	}

	public BlockSampler getBiomeSource() {
		return this.getBiomeProvider();
	}

	public BlockSampler getBlockSampler() {
		return this.getBiomeProvider();
	}

	public Biome getBiome(Vector32 pos) {
		return this.getBiomeProvider().blockAt(pos);
	}

	public Biome getBiomeAt(Vector32 pos) {
		return this.getBiome(pos);
	}

	public Biome shapeAt(Vector32 pos) {
		return this.getBiome(pos);
	}

	/** The sky angle at the partial tick (0..1, the dimension's curve over the day). */
	public float interpolate(float partialTicks) {
		return this.provider.getSunBrightness(this.getTime(), partialTicks);
	}

	public float getCelestialAngle(float partialTicks) {
		return this.interpolate(partialTicks);
	}

	/** The player nearest to the point within range (any distance for a negative range), or null. */
	public Player2 getClosestMob(double x, double y, double z, double range) {
		Player2 nearest = null;
		double best = -1.0D;
		for (Player2 player : this.players) {
			double distance = player.getDistanceSq(x, y, z);
			if ((range < 0.0D || distance < range * range) && (best < 0.0D || distance < best)) {
				best = distance;
				nearest = player;
			}
		}
		return nearest;
	}

	/** Runs the block's update tick at once (the spring features call it after placing the block). */
	public void placeBlock(Block block, Vector32 pos, Random random) {
		this.scheduleTick(block, pos, random);
	}

	/** Whether the player may change the block; the host world lets every player (the server's spawn protection is not here). */
	public boolean canInteract(Player2 player, Vector32 pos) {
		return true;
	}

	/** Puts out a fire on the given side of the block; true when there was one. */
	public boolean extinguishFire(Player2 player, Vector32 pos, Direction2 side) {
		Vector32 firePos = pos.stepBy(side);
		if (this.getBlockState(firePos).getType() != Blocks.fire) {
			return false;
		}
		this.setBlockToAir(firePos);
		return true;
	}

	// ---- entities: further members the entity files call (plain) ----

	public boolean isUnobstructed(BoundingBox3 box, Entity except) {
		return this.checkNoEntityCollision(box, except);
	}

	public void playSound(double x, double y, double z, String sound, float volume, float pitch, boolean distanceDelay) {
		this.playSound(x, y, z, sound, volume, pitch);
	}

	/** The firework burst effect at a position (no particles here). */
	public void spawnEffect(double x, double y, double z, double motionX, double motionY, double motionZ, CompoundTag effect) {
	}

	public int flashTicks;

	/** Sky flash of a lightning strike: ticks it lasts. */
	public void setFlashTicks(int ticks) {
		this.flashTicks = ticks;
	}


	protected Scoreboard sharedState;

	/** The world's scoreboard, made on first use (a nested world shares its source's). */
	public Scoreboard getScoreboard() {
		if (this.sharedState == null) {
			this.sharedState = new Scoreboard();
		}
		return this.sharedState;
	}

	public Scoreboard getSharedState() {
		return this.getScoreboard();
	}

	public Scoreboard getWorldScoreboard() {
		return this.getScoreboard();
	}
}

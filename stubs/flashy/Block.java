// Stand-in for the host game's block base class: material, map colour, bounds, settings, state container and the id tables only.
package flashy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Block {
	public static final NameRegistry REGISTRY = new NameRegistry();
	public static final NameRegistry registry = REGISTRY;
	public static final StateIds STATE_IDS = new StateIds();
	private static final List<Block> BLOCKS = new ArrayList<>();
	private static final Map<Block, Integer> IDS = new IdentityHashMap<>();

	public final BlockState2 material;
	protected final BlockType mapColor;
	protected BlockStateContainer blockState;
	protected BlockStateContainer stateContainer;
	protected BlockStateContainer blockStateContainer;
	protected BindingState defaultState;
	public BindingState state;
	protected Kind creativeTab;
	protected boolean fullBlock;
	protected boolean hasTileEntity;
	protected int lightOpacity;
	protected int lightValue;
	protected float hardness;
	protected float resistance;
	protected boolean tickRandomly;
	protected boolean enableStats = true;
	protected boolean translucent;
	public float slipperiness = 0.6F;
	public float particleGravity = 1.0F;
	protected double minX;
	protected double minY;
	protected double minZ;
	protected double maxX = 1.0D;
	protected double maxY = 1.0D;
	protected double maxZ = 1.0D;

	public Block(BlockState2 material, BlockType mapColor) {
		this.material = material;
		this.mapColor = mapColor;
		this.fullBlock = this.isOpaqueCube();
		this.lightOpacity = this.fullBlock ? 255 : 0;
		this.translucent = !material.isNormalCube();
		this.blockState = this.createBlockState();
		this.stateContainer = this.blockState;
		this.blockStateContainer = this.blockState;
		this.setDefaultState(this.blockState.getDefaultState());
		IDS.put(this, BLOCKS.size());
		BLOCKS.add(this);
		STATE_IDS.addBlock(this);
	}

	public Block(BlockState2 material) {
		this(material, material.getType());
	}


	// --- state container and default state ---

	protected BlockStateContainer createBlockState() {
		return this.createStateContainer();
	}

	protected BlockStateContainer createStateContainer() {
		return this.createBlockStateContainer();
	}

	protected BlockStateContainer createBlockStateContainer() {
		return this.createStateDefinition();
	}

	protected BlockStateContainer createStateDefinition() {
		return this.createProperties();
	}

	protected BlockStateContainer createProperties() {
		return this.buildBindings();
	}

	protected BlockStateContainer buildBindings() {
		return this.buildSlots();
	}

	protected BlockStateContainer buildSlots() {
		return this.getProperties();
	}

	protected BlockStateContainer getProperties() {
		return new BlockStateContainer(this, new Property2[0]);
	}

	public BlockStateContainer getBlockState() {
		return this.blockState;
	}

	public BlockStateContainer getStateContainer() {
		return this.blockState;
	}

	protected final void setDefaultState(BindingState state) {
		this.defaultState = state;
		this.state = state;
	}

	protected final void setInitialState(BindingState state) {
		this.setDefaultState(state);
	}

	protected final void setFullBlock(boolean fullBlock) {
		this.fullBlock = fullBlock;
	}

	public final BindingState getDefaultState() {
		return this.defaultState;
	}

	public final BindingState defaultState() {
		return this.defaultState;
	}

	public final BindingState getState() {
		return this.defaultState;
	}

	public BindingState getStateFromMeta(int meta) {
		return this.defaultState;
	}

	public int getMetaFromState(BindingState state) {
		return 0;
	}

	public int metaOf(BindingState state) {
		return this.getMetaFromState(state);
	}

	public BindingState stateFromMeta(int meta) {
		return this.getStateFromMeta(meta);
	}

	public BindingState withMeta(int meta) {
		return this.getStateFromMeta(meta);
	}

	public BindingState stateFor(int meta) {
		return this.getStateFromMeta(meta);
	}

	public BindingState getStateFor(int meta) {
		return this.getStateFromMeta(meta);
	}

	public BindingState withVariant(int meta) {
		return this.getStateFromMeta(meta);
	}

	public int getMeta(BindingState state) {
		return this.getMetaFromState(state);
	}

	public int getDropMeta(BindingState state) {
		return this.damageDropped(state);
	}

	public int damageDropped(BindingState state) {
		return 0;
	}

	public BindingState defaultBlock() {
		return this.defaultState;
	}

	public BindingState getValue() {
		return this.defaultState;
	}

	// --- settings ---

	public Block setHardness(float hardness) {
		this.hardness = hardness;
		if (this.resistance < hardness * 5.0F) {
			this.resistance = hardness * 5.0F;
		}
		return this;
	}

	public Block setResistance(float resistance) {
		this.resistance = resistance * 3.0F;
		return this;
	}

	public Block setLightOpacity(int opacity) {
		this.lightOpacity = opacity;
		return this;
	}

	public Block setLightLevel(float level) {
		this.lightValue = (int)(15.0F * level);
		return this;
	}

	public Block setTickRandomly(boolean tickRandomly) {
		this.tickRandomly = tickRandomly;
		return this;
	}

	public Block setTicking(boolean tickRandomly) {
		return this.setTickRandomly(tickRandomly);
	}

	public Block setTickable(boolean tickRandomly) {
		return this.setTickRandomly(tickRandomly);
	}

	public boolean getTickRandomly() {
		return this.tickRandomly;
	}


	public Block setKind(Kind tab) {
		this.creativeTab = tab;
		return this;
	}

	public Block setCreativeTab(Kind tab) {
		return this.setKind(tab);
	}

	public Block setMaterial(Kind tab) {
		return this.setKind(tab);
	}

	public Block setMapColor(Kind tab) {
		return this.setKind(tab);
	}

	public Block setTicksRandomly(boolean tickRandomly) {
		return this.setTickRandomly(tickRandomly);
	}

	public Block disableStats() {
		this.enableStats = false;
		return this;
	}

	public boolean isValid() {
		return true;
	}

	public BlockState2 getMaterial() {
		return this.material;
	}

	public BlockState2 getRenderKind() {
		return this.material;
	}

	public BlockState2 getCategory() {
		return this.material;
	}

	public BlockState2 setFancy() {
		return this.material;
	}

	public BlockState2 getKind() {
		return this.material;
	}

	public boolean isSolidBlock() {
		return this.material.isSolid();
	}

	public float getBlockHardness(Flags world, Vector32 pos) {
		return this.hardness;
	}

	public boolean isSameType(Block other) {
		return this == other;
	}

	public static boolean equal(Block first, Block second) {
		return first == second;
	}

	public int getLightOpacity() {
		return this.lightOpacity;
	}

	public int getLightAbsorption() {
		return this.lightOpacity;
	}

	public boolean isFullBlock() {
		return this.fullBlock;
	}

	public boolean isOpaqueCube() {
		return true;
	}

	public boolean isFullCube() {
		return true;
	}

	// --- bounds ---

	protected final void setBlockBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
	}

	protected final void a(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		this.setBlockBounds(minX, minY, minZ, maxX, maxY, maxZ);
	}

	protected final void setBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		this.setBlockBounds(minX, minY, minZ, maxX, maxY, maxZ);
	}

	protected final void setOutlineShape(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		this.setBlockBounds(minX, minY, minZ, maxX, maxY, maxZ);
	}

	public final double getMinX() {
		return this.minX;
	}

	public final double getMinY() {
		return this.minY;
	}

	public final double getMinZ() {
		return this.minZ;
	}

	public final double getMaxX() {
		return this.maxX;
	}

	public final double getMaxY() {
		return this.maxY;
	}

	public final double getMaxZ() {
		return this.maxZ;
	}

	// --- drops (spawning item entities is the world's business; the stand-in spawns nothing) ---

	public final void dropBlockAsItem(Flags world, Vector32 pos, BindingState state, int fortune) {
		this.dropBlockAsItemWithChance(world, pos, state, 1.0F, fortune);
	}

	public final void dropItems(Flags world, Vector32 pos, BindingState state, int fortune) {
		this.dropBlockAsItem(world, pos, state, fortune);
	}

	public final void dropBlock(Flags world, Vector32 pos, BindingState state, int fortune) {
		this.dropBlockAsItem(world, pos, state, fortune);
	}

	public final void dropSide(Flags world, Vector32 pos, BindingState state, int fortune) {
		this.dropBlockAsItem(world, pos, state, fortune);
	}

	public final void dropAsItem(Flags world, Vector32 pos, BindingState state, int fortune) {
		this.dropBlockAsItem(world, pos, state, fortune);
	}

	public static void spawnAsEntity(Flags world, Vector32 pos, ItemStack2 stack) {
	}

	public static void dropStack(Flags world, Vector32 pos, ItemStack2 stack) {
		spawnAsEntity(world, pos, stack);
	}

	public static void dropItem(Flags world, Vector32 pos, ItemStack2 stack) {
		spawnAsEntity(world, pos, stack);
	}

	public static void dropItemStack(Flags world, Vector32 pos, ItemStack2 stack) {
		spawnAsEntity(world, pos, stack);
	}

	public static void spawnDrop(Flags world, Vector32 pos, ItemStack2 stack) {
		spawnAsEntity(world, pos, stack);
	}

	protected void dropExperience(Flags world, Vector32 pos, int amount) {
	}

	// --- id tables ---

	public static int getIdFromBlock(Block block) {
		Integer id = IDS.get(block);
		return id == null ? -1 : id;
	}

	public static int getId(Block block) {
		return getIdFromBlock(block);
	}

	public static int idOf(Block block) {
		return getIdFromBlock(block);
	}

	public static int getIdOf(Block block) {
		return getIdFromBlock(block);
	}

	public static int indexOf(Block block) {
		return getIdFromBlock(block);
	}

	public static Block getBlockById(int id) {
		return id >= 0 && id < BLOCKS.size() ? BLOCKS.get(id) : null;
	}

	public static Block getById(int id) {
		return getBlockById(id);
	}

	public static Block byId(int id) {
		return getBlockById(id);
	}

	public static int getStateId(BindingState state) {
		return STATE_IDS.getId(state);
	}

	public static int stateIdOf(BindingState state) {
		return getStateId(state);
	}

	public static int orderOf(BindingState state) {
		return getStateId(state);
	}

	public static BindingState getStateById(int id) {
		return (BindingState)STATE_IDS.getById(id);
	}

	public static Block fromItem(ItemStack item) {
		for (Block block : BLOCKS) {
			if (item != null && ItemStack.fromBlock(block) == item) {
				return block;
			}
		}
		return null;
	}

	public static Block getBlockFromItem(ItemStack item) {
		return fromItem(item);
	}

	public static Block getBlockFromName(String name) {
		return (Block)REGISTRY.get(new ResourceLocation(name));
	}

	public static Block getByName(String name) {
		return getBlockFromName(name);
	}

	public static Block byName(String name) {
		return getBlockFromName(name);
	}

	/** Names blocks: a resource location to a block and back. */
	public static class NameRegistry {
		private final Map<Object, Object> byName = new HashMap<>();
		private final Map<Object, Object> byValue = new IdentityHashMap<>();

		public void put(Object name, Object value) {
			this.byName.put(name, value);
			this.byValue.put(value, name);
		}

		public Object get(Object name) {
			return this.byName.get(name);
		}

		public boolean containsKey(Object name) {
			return this.byName.containsKey(name);
		}

		public Object getNameForObject(Object value) {
			return this.byValue.get(value);
		}

		public Object getNameFor(Object value) {
			return this.getNameForObject(value);
		}

		public Object getKey(Object value) {
			return this.getNameForObject(value);
		}

		public Object nameOf(Object value) {
			return this.getNameForObject(value);
		}

		public Collection getNames() {
			return this.byName.keySet();
		}
	}

	/** Numbers every state of every block: block id times 16 plus the state's meta. */
	public static class StateIds {
		private final Map<Object, Integer> ids = new IdentityHashMap<>();
		private final List<Object> byId = new ArrayList<>();

		void addBlock(Block block) {
			for (Object state : block.blockState.getStates()) {
				this.put(state, getIdFromBlock(block) << 4 | block.getMetaFromState((BindingState)state));
			}
		}

		public void put(Object state, int id) {
			this.ids.put(state, id);
			while (this.byId.size() <= id) {
				this.byId.add(null);
			}
			this.byId.set(id, state);
		}

		public int getId(Object state) {
			Integer id = this.ids.get(state);
			return id == null ? -1 : id;
		}

		public Object getById(int id) {
			return id >= 0 && id < this.byId.size() ? this.byId.get(id) : null;
		}

		public Object byId(int id) {
			return this.getById(id);
		}

		public List getAll() {
			return this.byId;
		}
	}

	// @generated

	public void addBoundingBoxes(BlockAccess arg0, Vector32 arg1) {
	}

	public void addCollisionBoxes(Flags arg0, Vector32 arg1, BindingState arg2, BoundingBox arg3, List arg4, Entity arg5) {
	}

	public void addCollisionBoxes(Flags arg0, Vector32 arg1, BindingState arg2, BoundingBox3 arg3, List arg4, Entity arg5) {
	}

	public void addCollisionBoxes(Flags arg0, Vector32 arg1, BindingState arg2, float arg3, int arg4) {
	}

	public void addCollisionBoxesToList(Flags arg0, Vector32 arg1, BindingState arg2, BoundingBox3 arg3, List arg4, Entity arg5) {
	}

	public void addCreativeItems(ItemStack arg0, Kind arg1, List arg2) {
	}

	public void addEntries(ItemStack arg0, Kind arg1, List arg2) {
	}

	public void addInformation(ItemStack arg0, Kind arg1, List arg2) {
	}

	public void addStatistic(Flags arg0, Vector32 arg1, BindingState arg2, Entity arg3) {
	}

	public void addSubBlocks(ItemStack arg0, Kind arg1, List arg2) {
	}

	public void addSubItems(ItemStack arg0, Kind arg1, List arg2) {
	}

	public void addVariants(ItemStack arg0, Kind arg1, List arg2) {
	}

	public void animateTick(Flags arg0, Vector32 arg1, BindingState arg2, Random arg3) {
	}

	public void applyAreaEffect(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	protected void applyState(Flags arg0, Vector32 arg1, BindingState arg2, Block arg3) {
	}

	public void breakBlock(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public BindingState buildState(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public boolean canBeReplaced(BlockAccess arg0, Vector32 arg1, Direction2 arg2) {
		return false;
	}

	public boolean canBonemeal(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
		return false;
	}

	public boolean canCollideCheck(BindingState arg0, boolean arg1) {
		return false;
	}

	public boolean canConnectSide(BlockAccess arg0, Vector32 arg1, Direction2 arg2) {
		return false;
	}

	public boolean canConnectSide(Flags arg0, Vector32 arg1, Direction2 arg2) {
		return false;
	}

	public boolean canConnectTo(Block arg0) {
		return false;
	}

	public boolean canConnectTo(BlockAccess arg0, Vector32 arg1) {
		return false;
	}

	public boolean canConnectTo(BlockAccess arg0, Vector32 arg1, Direction2 arg2) {
		return false;
	}

	public boolean canConnectTo(Flags arg0, Vector32 arg1) {
		return false;
	}

	public boolean canConnectTo(Flags arg0, Vector32 arg1, BindingState arg2, boolean arg3) {
		return false;
	}

	public boolean canFertilize(Flags arg0, Vector32 arg1, BindingState arg2, boolean arg3) {
		return false;
	}

	public boolean canGrow(Flags arg0, Vector32 arg1, BindingState arg2, boolean arg3) {
		return false;
	}

	public boolean canPathThrough(BlockAccess arg0, Vector32 arg1, Direction2 arg2) {
		return false;
	}

	public boolean canPlace(Flags arg0, Vector32 arg1) {
		return false;
	}

	protected boolean canPlaceAnywhere() {
		return false;
	}

	public boolean canPlaceAt(Flags arg0, Vector32 arg1) {
		return false;
	}

	public boolean canPlaceAt(Flags arg0, Vector32 arg1, Direction2 arg2) {
		return false;
	}

	public boolean canPlaceBlockAt(BlockAccess arg0, Vector32 arg1, Direction2 arg2) {
		return false;
	}

	public boolean canPlaceBlockAt(Flags arg0, Vector32 arg1) {
		return false;
	}

	public boolean canPlaceBlockOnSide(Flags arg0, Vector32 arg1, Direction2 arg2) {
		return false;
	}

	public boolean canProvidePower() {
		return false;
	}

	public boolean canRandomTick(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
		return false;
	}

	public boolean canRenderInLayer(Flags arg0, Vector32 arg1, BindingState arg2, boolean arg3) {
		return false;
	}

	protected boolean canSilkHarvest() {
		return false;
	}

	public boolean canSpread(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
		return false;
	}

	public boolean canSpread(Flags arg0, Vector32 arg1, BindingState arg2, boolean arg3) {
		return false;
	}

	public boolean canStay(Flags arg0, Vector32 arg1, BindingState arg2, boolean arg3) {
		return false;
	}

	public boolean canSurvive(BlockAccess arg0, Vector32 arg1) {
		return false;
	}

	public boolean canSurvive(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
		return false;
	}

	public boolean canSurvive(Flags arg0, Vector32 arg1) {
		return false;
	}

	public boolean canTick(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
		return false;
	}

	public boolean canUseBonemeal(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
		return false;
	}

	public void checkPower(Flags arg0, Vector32 arg1, BindingState arg2, Block arg3) {
	}

	public void checkPower(Flags arg0, Vector32 arg1, BindingState arg2, Entity arg3) {
	}

	public boolean checkSupport(Flags arg0, Vector32 arg1, BindingState arg2) {
		return false;
	}

	public ItemStack chooseSpawn(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public void clearLayers() {
	}

	public void clearPersistentAround(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public HitResult collisionRayTrace(Flags arg0, Vector32 arg1, Vec3 arg2, Vec3 arg3) {
		return null;
	}

	public int colorMultiplier(BlockAccess arg0, Vector32 arg1, int arg2) {
		return 0;
	}

	public int computeAttributes(BindingState arg0) {
		return 0;
	}

	public int computeFlags(BindingState arg0) {
		return 0;
	}

	public BlockType computeNext(BindingState arg0) {
		return this.mapColor;
	}

	public BindingState createContext(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	protected ItemStack2 createInfo(BindingState arg0) {
		return null;
	}

	protected ItemStack2 createItem(BindingState arg0) {
		return null;
	}

	protected ItemStack2 createItemStack(BindingState arg0) {
		return null;
	}

	public TileEntity createNewTileEntity(Flags arg0, int arg1) {
		return null;
	}

	protected ItemStack2 createStackedBlock(BindingState arg0) {
		return null;
	}

	protected ItemStack createTileEntity(BindingState arg0) {
		return null;
	}

	public ItemStack createTileEntity(Flags arg0, Vector32 arg1) {
		return null;
	}

	public BoundingBox3 createTileEntity(Flags arg0, Vector32 arg1, BindingState arg2) {
		return null;
	}

	public TileEntity createTileEntity(Flags arg0, int arg1) {
		return null;
	}

	protected ItemStack2 createUpdate(BindingState arg0) {
		return null;
	}

	public BlockType defaultCategory(BindingState arg0) {
		return this.mapColor;
	}

	public String describe() {
		return null;
	}

	protected void dispense(Flags arg0, Vector32 arg1) {
	}

	public void dropAsItems(Flags arg0, Vector32 arg1, BindingState arg2, float arg3, int arg4) {
	}

	public void dropBlockAsItemWithChance(Flags arg0, Vector32 arg1, BindingState arg2, float arg3, int arg4) {
	}

	public void dropResources(Flags arg0, Vector32 arg1, BindingState arg2, float arg3, int arg4) {
	}

	public void dropWithChance(Flags arg0, Vector32 arg1, BindingState arg2, float arg3, int arg4) {
	}

	public BindingState entryAt(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public BindingState fromMeta(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public BindingState getActualState(BindingState arg0, BlockAccess arg1, Vector32 arg2) {
		return arg0;
	}

	public BlockState2 getActualState(BlockState2 arg0, BlockAccess arg1, Vector32 arg2) {
		return null;
	}

	public BoundingBox3 getActualState(Flags arg0, Vector32 arg1) {
		return null;
	}

	public BindingState getActualState(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public int getAge(BindingState arg0) {
		return 0;
	}

	public int getAnalogOutput(Flags arg0, Vector32 arg1) {
		return 0;
	}

	public int getAnalogSignal(Flags arg0, Vector32 arg1) {
		return 0;
	}

	public BoundingBox3 getBlockEntity(Flags arg0, Vector32 arg1, BindingState arg2) {
		return null;
	}

	public ItemStack getBlockFaceShape(Flags arg0, Vector32 arg1) {
		return null;
	}

	public RenderType getBlockLayer() {
		return null;
	}

	public BlockType getBlockType(BindingState arg0) {
		return this.mapColor;
	}

	public BoundingBox3 getBoundingBox(Flags arg0, Vector32 arg1) {
		return null;
	}

	public BoundingBox3 getBoundingBox(Flags arg0, Vector32 arg1, BindingState arg2) {
		return null;
	}

	public RenderType getBoundsType() {
		return null;
	}

	public int getBucket(BindingState arg0) {
		return 0;
	}

	public BoundingBox3 getCollisionBoundingBox(Flags arg0, Vector32 arg1, BindingState arg2) {
		return null;
	}

	public BoundingBox3 getCollisionBox(Flags arg0, Vector32 arg1) {
		return null;
	}

	public BoundingBox3 getCollisionBox(Flags arg0, Vector32 arg1, BindingState arg2) {
		return null;
	}

	public BoundingBox3 getCollisionBox(Flags arg0, Vector32 arg1, BlockState2 arg2) {
		return null;
	}

	public ItemStack getCollisionShape(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public BoundingBox3 getCollisionShape(Flags arg0, Vector32 arg1, BindingState arg2) {
		return null;
	}

	public BlockType getColorInfo(BindingState arg0) {
		return this.mapColor;
	}

	public int getComparatorInputOverride(Flags arg0, Vector32 arg1) {
		return 0;
	}

	public int getComparatorOutput(Flags arg0, Vector32 arg1) {
		return 0;
	}

	public Property2 getConnectionProperty() {
		return null;
	}

	protected ItemStack getConnectionSprite() {
		return null;
	}

	public int getCount(int arg0, Random arg1) {
		return 0;
	}

	protected int getDecayRangePlaceholderGuard() {
		return 0;
	}

	public int getDecayTimer(Random arg0) {
		return 0;
	}

	public BlockType getDefaultResult(BindingState arg0) {
		return this.mapColor;
	}

	public BindingState getDefaultState(Flags arg0, Vector32 arg1, Direction2 arg2, float arg3, float arg4, float arg5, int arg6, Entity2 arg7) {
		return this.defaultState;
	}

	public int getDirectSignal(BlockAccess arg0, Vector32 arg1, BindingState arg2, Direction2 arg3) {
		return 0;
	}

	public int getDirectSignalLevel(BlockAccess arg0, Vector32 arg1, BindingState arg2, Direction2 arg3) {
		return 0;
	}

	public String getDisplayName() {
		return null;
	}

	public ItemStack getDrop(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public int getDropCount(int arg0, Random arg1) {
		return 0;
	}

	public ItemStack getDropItem(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public ItemStack getDropItem(Flags arg0, Vector32 arg1) {
		return null;
	}

	public BlockType getDropType(BindingState arg0) {
		return this.mapColor;
	}

	public ItemStack getDroppedItem(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public ItemStack getDroppedItem(BlockState2 arg0, Random arg1, int arg2) {
		return null;
	}

	public ItemStack getDroppedItem(Flags arg0, Vector32 arg1) {
		return null;
	}

	public ItemStack getDrops(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public ItemStack getDrops(Flags arg0, Vector32 arg1) {
		return null;
	}

	public int getExpDrop(BindingState arg0) {
		return 0;
	}

	public int getExpDrop(int arg0, Random arg1) {
		return 0;
	}

	public int getExperience(Random arg0) {
		return 0;
	}

	public float getExplosionResistance(Entity arg0) {
		return 0;
	}

	public int getFireSpreadSpeed(BindingState arg0) {
		return 0;
	}

	public int getFlags(BindingState arg0) {
		return 0;
	}

	public int getFlammability(BindingState arg0) {
		return 0;
	}

	public BlockType getGenerationStep(BindingState arg0) {
		return this.mapColor;
	}

	public int getHeightMeta(BindingState arg0) {
		return 0;
	}

	public BindingState getInitialState(BindingState arg0) {
		return arg0;
	}

	public ItemStack getInitialValue(Flags arg0, Vector32 arg1) {
		return null;
	}

	public int getInputSignal(BlockAccess arg0, Vector32 arg1, BindingState arg2, Direction2 arg3) {
		return 0;
	}

	public int getInvalidIndex() {
		return 0;
	}

	public ItemStack getItem(Flags arg0, Vector32 arg1) {
		return null;
	}

	public BoundingBox getItem(Flags arg0, Vector32 arg1, BindingState arg2) {
		return null;
	}

	public ItemStack getItemDrop(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public ItemStack getItemDrop(Flags arg0, Vector32 arg1) {
		return null;
	}

	public ItemStack getItemDropFortune(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public ItemStack getItemDropped(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public ItemStack getItemDropped(Flags arg0, Vector32 arg1) {
		return null;
	}

	protected ItemUseHandler getItemHandler(ItemStack arg0) {
		return null;
	}

	protected ItemUseHandler getItemHandler(ItemStack2 arg0) {
		return null;
	}

	public int getLayers(BindingState arg0) {
		return 0;
	}

	public int getLightOpacity(BindingState arg0) {
		return 0;
	}

	public int getLightOpacity(Flags arg0, Vector32 arg1) {
		return 0;
	}

	public int getLightOpacity(ItemStack2 arg0, int arg1) {
		return 0;
	}

	public int getLightValue(BindingState arg0) {
		return 0;
	}

	public int getLightValue(BlockAccess arg0, Vector32 arg1, int arg2) {
		return 0;
	}

	public int getLightValue(Flags arg0) {
		return 0;
	}

	public int getLightValue(Flags arg0, Vector32 arg1) {
		return 0;
	}

	public int getLightmapCoords(BlockAccess arg0, Vector32 arg1) {
		return 0;
	}

	public String getLocalizedName() {
		return null;
	}

	public ItemStack getLoot(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public BlockType getMapColor(BindingState arg0) {
		return this.mapColor;
	}

	public BlockType getMaterial(BindingState arg0) {
		return this.mapColor;
	}

	public int getMetaCount() {
		return 0;
	}

	public int getMetaFor(BindingState arg0) {
		return 0;
	}

	public BindingState getMetaStateFromIndex(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public int getMetaValue(BindingState arg0) {
		return 0;
	}

	public int getMetadata(BindingState arg0) {
		return 0;
	}

	public RenderType getMobility() {
		return null;
	}

	public int getMobilityFlag() {
		return 0;
	}

	public int getMode(BindingState arg0) {
		return 0;
	}

	public BoundingBox3 getNeighborState(Flags arg0, Vector32 arg1) {
		return null;
	}

	public BoundingBox3 getOffset(Flags arg0, Vector32 arg1) {
		return null;
	}

	public BoundingBox3 getOffset(Flags arg0, Vector32 arg1, BindingState arg2) {
		return null;
	}

	public int getOpacity() {
		return 0;
	}

	public BoundingBox3 getOutline(Flags arg0, Vector32 arg1, BindingState arg2) {
		return null;
	}

	public void getOutlineShape(BlockAccess arg0, Vector32 arg1) {
	}

	public BoundingBox3 getOutlineShape(Flags arg0, Vector32 arg1) {
		return null;
	}

	public int getPackedFlags(BindingState arg0) {
		return 0;
	}

	public int getPartType(BindingState arg0) {
		return 0;
	}

	public ItemStack getPickBlock(Flags arg0, Vector32 arg1) {
		return null;
	}

	public ItemStack getPickItem(Flags arg0, Vector32 arg1) {
		return null;
	}

	public ItemStack getPickedItem(Flags arg0, Vector32 arg1) {
		return null;
	}

	public BlockType getPlacement(BindingState arg0) {
		return this.mapColor;
	}

	public ItemStack getPlacementState(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public BindingState getPlacementState(Flags arg0, Vector32 arg1, Direction2 arg2, float arg3, float arg4, float arg5, int arg6, Entity2 arg7) {
		return this.defaultState;
	}

	public int getPower(BindingState arg0) {
		return 0;
	}

	public int getPowerFlags(BindingState arg0) {
		return 0;
	}

	public int getPowerLevel(BlockAccess arg0, Vector32 arg1, int arg2) {
		return 0;
	}

	public int getPowerLevel(Flags arg0, Vector32 arg1) {
		return 0;
	}

	public int getPowerValue(Flags arg0, Vector32 arg1) {
		return 0;
	}

	public RenderType getPushReaction() {
		return null;
	}

	public int getQuantityDropped() {
		return 0;
	}

	public ItemStack getQuantityDropped(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public int getQuantityDropped(Random arg0) {
		return 0;
	}

	public int getQuantityDroppedWithBonus(int arg0, Random arg1) {
		return 0;
	}

	public int getRandomOffset(Random arg0) {
		return 0;
	}

	public ItemStack getRandomTickShape(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public int getRandomWeight(Random arg0) {
		return 0;
	}

	public int getRedstoneHandler(Flags arg0, Vector32 arg1) {
		return 0;
	}

	public int getRenderId() {
		return 0;
	}

	public int getRenderLayer() {
		return 0;
	}

	public RenderType getRenderType() {
		return null;
	}

	public ItemStack getRenderType(Flags arg0, Vector32 arg1) {
		return null;
	}

	public ItemStack getResourceDrop(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public BlockType getResult(BindingState arg0) {
		return this.mapColor;
	}

	public BoundingBox getSelectionBox(Flags arg0, Vector32 arg1) {
		return null;
	}

	public ItemStack getShape(Flags arg0, Vector32 arg1) {
		return null;
	}

	public int getSignal(BindingState arg0) {
		return 0;
	}

	public int getSignal(BlockAccess arg0, Vector32 arg1, BindingState arg2, Direction2 arg3) {
		return 0;
	}

	public int getSignalOf(BindingState arg0) {
		return 0;
	}

	public Property2 getSlotType() {
		return null;
	}

	public BindingState getStateByAge(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public BindingState getStateForAge(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public BindingState getStateForIndex(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public BindingState getStateForMeta(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public BindingState getStateForPlacement(BindingState arg0, BlockAccess arg1, Vector32 arg2) {
		return arg0;
	}

	public BindingState getStateForPlacement(Flags arg0, Vector32 arg1, Direction2 arg2, float arg3, float arg4, float arg5, int arg6, Entity2 arg7) {
		return this.defaultState;
	}

	public int getStateFromMeta(BindingState arg0) {
		return 0;
	}

	public BindingState getStateFromPower(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public int getStateIndex(BindingState arg0) {
		return 0;
	}

	public BindingState getStateMeta(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public int getStrength(BlockAccess arg0, Vector32 arg1, int arg2) {
		return 0;
	}

	public int getStrongPower(BindingState arg0) {
		return 0;
	}

	public int getStrongPower(BlockAccess arg0, Vector32 arg1, BindingState arg2, Direction2 arg3) {
		return 0;
	}

	public int getStrongPower(BlockAccess arg0, Vector32 arg1, int arg2) {
		return 0;
	}

	public void getSubBlocks(ItemStack arg0, Kind arg1, List arg2) {
	}

	public void getSubItems(ItemStack arg0, Kind arg1, List arg2) {
	}

	public int getTickChance() {
		return 0;
	}

	public int getTickDelay() {
		return 0;
	}

	public int getTickDelay(BindingState arg0) {
		return 0;
	}

	public int getTickDelay(Flags arg0) {
		return 0;
	}

	public int getTickRate(Flags arg0) {
		return 0;
	}

	public int getTickRate(Random arg0) {
		return 0;
	}

	public int getTickSpeed() {
		return 0;
	}

	public int getVariant(BindingState arg0) {
		return 0;
	}

	public int getVariantMeta(BindingState arg0) {
		return 0;
	}

	public int getWeakPower(BindingState arg0) {
		return 0;
	}

	public int getWeakPower(BlockAccess arg0, Vector32 arg1, BindingState arg2, Direction2 arg3) {
		return 0;
	}

	public int getWeakPower(BlockAccess arg0, Vector32 arg1, int arg2) {
		return 0;
	}

	public int getWeakPower(Flags arg0, Vector32 arg1) {
		return 0;
	}

	public int getWeight(Flags arg0, Vector32 arg1) {
		return 0;
	}

	public void grow(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
	}

	public void harvestBlock(Flags arg0, Player2 arg1, Vector32 arg2, BindingState arg3, TileEntity arg4) {
	}

	public void harvestBlock(Flags arg0, Vector32 arg1, BindingState arg2, Entity arg3) {
	}

	public void harvestBlock(Flags arg0, Vector32 arg1, BindingState arg2, Entity2 arg3, ItemStack arg4) {
	}

	public boolean hasAnalogOutput() {
		return false;
	}

	public boolean hasComparatorOutput() {
		return false;
	}

	public boolean hasConnection(Flags arg0, Vector32 arg1) {
		return false;
	}

	public boolean hasSupportingSide(Flags arg0, Vector32 arg1) {
		return false;
	}

	protected boolean hasTileEntity() {
		return false;
	}

	public int indexFromState(BindingState arg0) {
		return 0;
	}

	public int indexOf(BindingState arg0) {
		return 0;
	}

	public boolean isActive() {
		return false;
	}

	public boolean isCollidable() {
		return true;
	}

	public boolean isConnectable(Flags arg0, Vector32 arg1) {
		return false;
	}

	public boolean isConnected(Flags arg0, Vector32 arg1) {
		return false;
	}

	public boolean isEnabled() {
		return false;
	}

	public boolean isFertile(Flags arg0, Vector32 arg1) {
		return false;
	}

	public boolean isFlammable(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
		return false;
	}

	public boolean isMature(Flags arg0, Vector32 arg1, BindingState arg2, boolean arg3) {
		return false;
	}

	public boolean isNormalCube() {
		return true;
	}

	public boolean isNotMature(Flags arg0, Vector32 arg1, BindingState arg2, boolean arg3) {
		return false;
	}

	public boolean isOpaque() {
		return true;
	}

	public boolean isPassable() {
		return true;
	}

	public boolean isPassable(BlockAccess arg0, Vector32 arg1) {
		return false;
	}

	public boolean isPowerSource() {
		return false;
	}

	public boolean isPowered(BlockAccess arg0, Vector32 arg1) {
		return false;
	}

	public boolean isRedstoneConductor() {
		return false;
	}

	public boolean isReplaceable() {
		return false;
	}

	public boolean isReplaceable(Flags arg0, Vector32 arg1) {
		return false;
	}

	public boolean isSameDiode(Block arg0) {
		return false;
	}

	public int isSatisfied(BindingState arg0) {
		return 0;
	}

	public boolean isSideConnected(BlockAccess arg0, Vector32 arg1, Direction2 arg2) {
		return false;
	}

	public boolean isSideSolid(BlockAccess arg0, Vector32 arg1, Direction2 arg2) {
		return false;
	}

	public boolean isSignalSource() {
		return false;
	}

	protected boolean isSilkTouchable() {
		return false;
	}

	public boolean isSolid() {
		return true;
	}

	public boolean isSolidRender() {
		return true;
	}

	protected boolean isSupportBlock(Block arg0) {
		return false;
	}

	protected boolean isTranslucent() {
		return false;
	}

	public boolean isTransparent() {
		return false;
	}

	public boolean isUpdating() {
		return false;
	}

	public BindingState makeFlag(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	protected ItemStack2 makeItemStack(BindingState arg0) {
		return null;
	}

	public int metaFromState(BindingState arg0) {
		return 0;
	}

	public Vec3 modifyAcceleration(Flags arg0, Vector32 arg1, Entity arg2, Vec3 arg3) {
		return null;
	}

	public Vec32 modifyAcceleration(Flags arg0, Vector32 arg1, Entity arg2, Vec32 arg3) {
		return null;
	}

	public void neighborChanged(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void neighborChanged(Flags arg0, Vector32 arg1, BindingState arg2, Block arg3) {
	}

	public int nextCount(Random arg0) {
		return 0;
	}

	public void notifyNeighbors(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public boolean onActivated(Flags arg0, Vector32 arg1, BindingState arg2, Player2 arg3, Direction2 arg4, float arg5, float arg6, float arg7) {
		return false;
	}

	public void onAdded(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void onAdded(Flags arg0, Vector32 arg1, BlockState2 arg2) {
	}

	public void onBlockActivated(Flags arg0, Vector32 arg1, BindingState arg2, Entity2 arg3, ItemStack2 arg4) {
	}

	public boolean onBlockActivated(Flags arg0, Vector32 arg1, BindingState arg2, Player2 arg3, Direction2 arg4, float arg5, float arg6, float arg7) {
		return false;
	}

	public boolean onBlockActivated(Flags arg0, Vector32 arg1, BindingState arg2, int arg3, int arg4) {
		return false;
	}

	public void onBlockAdded(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void onBlockAdded(Flags arg0, Vector32 arg1, BindingState arg2, Block arg3) {
	}

	public void onBlockAdded2(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void onBlockBreakStart(Flags arg0, Vector32 arg1, Player2 arg2) {
	}

	public void onBlockHarvested(Flags arg0, Vector32 arg1, BindingState arg2, Player2 arg3) {
	}

	public void onBlockHarvested(Flags arg0, Vector32 arg1, Player2 arg2) {
	}

	public void onBlockPlaced(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public BindingState onBlockPlaced(Flags arg0, Vector32 arg1, Direction2 arg2, float arg3, float arg4, float arg5, int arg6, Entity2 arg7) {
		return this.defaultState;
	}

	public void onBlockPlacedBy(Flags arg0, Player2 arg1, Vector32 arg2, BindingState arg3, TileEntity arg4) {
	}

	public void onBlockPlacedBy(Flags arg0, Vector32 arg1, BindingState arg2, Entity2 arg3, ItemStack2 arg4) {
	}

	public void onBreakByPlayer(Flags arg0, Vector32 arg1, BlockState2 arg2, Player2 arg3) {
	}

	public void onBroken(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void onDestroyedByExplosion(Flags arg0, Vector32 arg1, Explosion arg2) {
	}

	public void onEntityCollide(Flags arg0, Vector32 arg1, BindingState arg2, Block arg3) {
	}

	public void onEntityCollided(Flags arg0, Player2 arg1, Vector32 arg2, BindingState arg3, TileEntity arg4) {
	}

	public void onEntityCollided(Flags arg0, Vector32 arg1, BindingState arg2, Entity arg3) {
	}

	public void onEntityCollision(Flags arg0, Vector32 arg1, BindingState arg2, Entity arg3) {
	}

	public void onEntityCollision(Flags arg0, Vector32 arg1, BindingState arg2, Entity2 arg3, ItemStack arg4) {
	}

	public void onEntityCollision(Flags arg0, Vector32 arg1, BindingState arg2, Entity2 arg3, ItemStack2 arg4) {
	}

	public void onEntityCollision(Flags arg0, Vector32 arg1, BindingState arg2, Player2 arg3) {
	}

	public void onEntityCollision(Flags arg0, Vector32 arg1, BlockState2 arg2, Entity arg3) {
	}

	public void onEntityCollision(Flags arg0, Vector32 arg1, Entity arg2) {
	}

	public void onEntityCollision(Flags arg0, Vector32 arg1, Player2 arg2) {
	}

	public void onEntityPlaced(Flags arg0, Vector32 arg1, BindingState arg2, Entity2 arg3, ItemStack arg4) {
	}

	public void onEntityPlaced(Flags arg0, Vector32 arg1, BindingState arg2, Entity2 arg3, ItemStack2 arg4) {
	}

	public void onEntityWalk(Flags arg0, Vector32 arg1, Entity arg2) {
	}

	public void onEntityWalk(Flags arg0, Vector32 arg1, Player2 arg2) {
	}

	public void onFallenUpon(Flags arg0, Vector32 arg1, BindingState arg2, float arg3, int arg4) {
	}

	public void onFallenUpon(Flags arg0, Vector32 arg1, Entity arg2, float arg3) {
	}

	public void onHarvested(Flags arg0, Vector32 arg1, BindingState arg2, Player2 arg3) {
	}

	public void onLanded(Flags arg0, Entity arg1) {
	}

	public void onLanded(Flags arg0, Vector32 arg1, BindingState arg2, float arg3, int arg4) {
	}

	public void onNeighborBlockChange(Flags arg0, Vector32 arg1, BindingState arg2, Block arg3) {
	}

	public void onNeighborChange(Flags arg0, Player2 arg1, Vector32 arg2, BindingState arg3, TileEntity arg4) {
	}

	public void onNeighborChange(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void onNeighborChange(Flags arg0, Vector32 arg1, BindingState arg2, Block arg3) {
	}

	public void onNeighborChange(Flags arg0, Vector32 arg1, BindingState arg2, Entity arg3) {
	}

	public BoundingBox3 onNeighborChanged(Flags arg0, Vector32 arg1) {
		return null;
	}

	public void onNeighborChanged(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void onNeighborChanged(Flags arg0, Vector32 arg1, BindingState arg2, Block arg3) {
	}

	public void onNeighborChanged(Flags arg0, Vector32 arg1, BlockState2 arg2, Block arg3) {
	}

	public void onNeighborUpdate(BlockAccess arg0, Vector32 arg1) {
	}

	public HitResult onNeighborUpdate(Flags arg0, Vector32 arg1, Vec32 arg2, Vec32 arg3) {
		return null;
	}

	public void onPlace(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void onPlaced(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void onPlaced(Flags arg0, Vector32 arg1, BlockState2 arg2) {
	}

	public void onPlayerInteract(Flags arg0, Vector32 arg1, BindingState arg2, Player2 arg3) {
	}

	public void onRainTick(Flags arg0, Vector32 arg1) {
	}

	public void onRandomTick(Flags arg0, Vector32 arg1, BindingState arg2, Random arg3) {
	}

	public void onRemove(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void onRemoved(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void onScheduledTick(Flags arg0, Vector32 arg1, BindingState arg2, Random arg3) {
	}

	public void onStateChanged(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void onStateReplaced(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void onTickUpdate(Flags arg0, Vector32 arg1, BindingState arg2, Random arg3) {
	}

	public boolean onUse(Flags arg0, Vector32 arg1, BindingState arg2, Player2 arg3, Direction2 arg4, float arg5, float arg6, float arg7) {
		return false;
	}

	public boolean openScreen(Flags arg0, Vector32 arg1, BindingState arg2, Player2 arg3, Direction2 arg4, float arg5, float arg6, float arg7) {
		return false;
	}

	public void performBonemeal(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
	}

	public int pickCount(int arg0, Random arg1) {
		return 0;
	}

	public BindingState pickState(Flags arg0, Vector32 arg1, Direction2 arg2, float arg3, float arg4, float arg5, int arg6, Entity2 arg7) {
		return this.defaultState;
	}

	public ItemStack pickValue(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public ItemStack pickVariant(BindingState arg0, Random arg1, int arg2) {
		return null;
	}

	public BoundingBox3 placeAndGetState(Flags arg0, Vector32 arg1, BindingState arg2) {
		return null;
	}

	public int quantityDropped(Random arg0) {
		return 0;
	}

	public int quantityDroppedWithBonus(int arg0, Random arg1) {
		return 0;
	}

	public void randomDisplayTick(Flags arg0, Vector32 arg1, BindingState arg2, Random arg3) {
	}

	public void randomDisplayTick(Flags arg0, Vector32 arg1, BlockState2 arg2, Random arg3) {
	}

	public void randomTick(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
	}

	public void randomTick(Flags arg0, Vector32 arg1, BindingState arg2, Random arg3) {
	}

	public HitResult rayTrace(Flags arg0, Vector32 arg1, Vec3 arg2, Vec3 arg3) {
		return null;
	}

	public HitResult rayTrace(Flags arg0, Vector32 arg1, Vec32 arg2, Vec32 arg3) {
		return null;
	}

	public int readAltValue(BindingState arg0) {
		return 0;
	}

	public int readValue(BindingState arg0) {
		return 0;
	}

	public void refreshConnections(BlockAccess arg0, Vector32 arg1) {
	}

	public void render(Flags arg0, Vector32 arg1, BindingState arg2, float arg3, int arg4) {
	}

	public boolean requiresUpdates() {
		return false;
	}

	public void resetBounds() {
	}

	public int resolvedValue(BindingState arg0) {
		return 0;
	}

	public void scheduleUpdate(Flags arg0, Vector32 arg1) {
	}

	public void scheduledTick(Flags arg0, Vector32 arg1, BindingState arg2, Random arg3) {
	}

	public void scheduledTick(Flags arg0, Vector32 arg1, BlockState2 arg2, Random arg3) {
	}

	public void scheduledUpdate(Flags arg0, Vector32 arg1, BindingState arg2, Block arg3) {
	}

	public void setBlockBounds(BlockAccess arg0, Vector32 arg1) {
	}

	public void setBlockBoundsBasedOnState(BlockAccess arg0, Vector32 arg1) {
	}

	public void setBlockBoundsForItemRender() {
	}

	public void setBlockBoundsForItemRender(BlockAccess arg0, Vector32 arg1) {
	}

	public void setBlockBoundsFromState(BlockAccess arg0, Vector32 arg1) {
	}

	public void setBoundsBasedOnState(BlockAccess arg0, Vector32 arg1) {
	}

	public void setBoundsFromState(BlockAccess arg0, Vector32 arg1) {
	}

	public void setDefaultBounds() {
	}

	public void setRenderBounds(BlockAccess arg0, Vector32 arg1) {
	}

	public boolean shouldGrow(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
		return false;
	}

	public boolean shouldRenderSide(BlockAccess arg0, Vector32 arg1, Direction2 arg2) {
		return false;
	}

	public void spawnParticles(Flags arg0, Vector32 arg1, BindingState arg2, Random arg3) {
	}

	public void spreadRandomly(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
	}

	public BindingState stateFromIndex(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public BindingState stateFromPackedFlags(int arg0) {
		return this.getStateFromMeta(arg0);
	}

	public int stateValue(BindingState arg0) {
		return 0;
	}

	public void tick(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
	}

	public void tick(Flags arg0, Vector32 arg1, BindingState arg2, Random arg3) {
	}

	public void tick(Flags arg0, Vector32 arg1, BindingState arg2, float arg3, int arg4) {
	}

	public void tickBlock(Flags arg0, Player2 arg1, Vector32 arg2, BindingState arg3, TileEntity arg4) {
	}

	public ItemStack2 tickGrowth(ItemStack2 arg0, Flags arg1, Player2 arg2) {
		return null;
	}

	public void tickRandomly(Flags arg0, Random arg1, Vector32 arg2, BindingState arg3) {
	}

	public int tickRate(Flags arg0) {
		return 0;
	}

	public int tickRate(Flags arg0, Vector32 arg1) {
		return 0;
	}

	public int toMeta(BindingState arg0) {
		return 0;
	}

	public int toMeta(BlockState2 arg0) {
		return 0;
	}

	public boolean triggerEvent(Flags arg0, Vector32 arg1, BindingState arg2, int arg3, int arg4) {
		return false;
	}

	public void updateBoundingBox() {
	}

	public void updateBounds() {
	}

	public void updateBounds(BlockAccess arg0, Vector32 arg1) {
	}

	protected void updateConnection(Flags arg0, Vector32 arg1, BindingState arg2, Block arg3) {
	}

	public void updateConnections(Flags arg0, Vector32 arg1, BindingState arg2, Entity2 arg3, ItemStack arg4) {
	}

	public void updateConnections(Flags arg0, Vector32 arg1, BindingState arg2, Entity2 arg3, ItemStack2 arg4) {
	}

	public void updateHeight(BlockAccess arg0, Vector32 arg1) {
	}

	public void updateNeighborShapes(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	protected void updateNeighbors(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public BindingState updateShape(BindingState arg0, BlockAccess arg1, Vector32 arg2) {
		return arg0;
	}

	public void updateShape(BlockAccess arg0, Vector32 arg1) {
	}

	public void updateTick(Flags arg0, Vector32 arg1, BindingState arg2) {
	}

	public void updateTick(Flags arg0, Vector32 arg1, BindingState arg2, Block arg3) {
	}

	public void updateTick(Flags arg0, Vector32 arg1, BindingState arg2, Random arg3) {
	}

	public BindingState withDefaultPower(BindingState arg0) {
		return arg0;
	}

	public BindingState withSurvival(BindingState arg0, BlockAccess arg1, Vector32 arg2) {
		return arg0;
	}
}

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
	public final BlockState2 state;
	public SoundType sound;
	public SoundType stepSound;
	protected Kind creativeTab;
	private String name;
	protected boolean fullBlock;
	protected boolean hasTileEntity;
	protected int lightOpacity;
	protected int lightValue;
	protected float hardness;
	protected float resistance;
	protected boolean tickRandomly;
	protected boolean enableStats = true;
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
		this.state = material;
		this.mapColor = mapColor;
		this.fullBlock = this.isOpaqueCube();
		this.blockState = this.createBlockState();
		this.stateContainer = this.blockState;
		this.blockStateContainer = this.blockState;
		this.setDefaultState(this.blockState.getDefaultState());
		IDS.put(this, BLOCKS.size());
		BLOCKS.add(this);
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

	public BindingState getInitialState() {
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

	public BindingState get(int meta) {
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

	public Block setStepSound(SoundType sound) {
		this.sound = sound;
		this.stepSound = sound;
		return this;
	}

	/** Another name of setStepSound (VariantBlock). */
	public Block setSound(SoundType sound) {
		return this.setStepSound(sound);
	}

	/** (blocks R2) Another name of setStepSound (PoweredBlock2, BlockPlacer). */
	public Block setSoundType(SoundType sound) {
		return this.setStepSound(sound);
	}

	/** The sound types the blocks name (LeafBlock, VariantBlock, CropBlock3): unset, the project gives no sounds. */
	public static SoundType GRASS_SOUND, DEFAULT_SOUND, plantSound;

	/** The block's variant key property (ResolverRegistry): the stand-in block has none. */
	public Property2 getKeyProperty() {
		return null;
	}

	/** The opaque flag BlockSupportDependent sets; nothing reads it. */
	public boolean opaqueFlag;

	public Block setOpaqueFlag(boolean opaqueFlag) {
		this.opaqueFlag = opaqueFlag;
		return this;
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

	public Block setName(String name) {
		this.name = name;
		return this;
	}

	public String getName() {
		return this.name;
	}

	public String getTranslationKey() {
		return this.name;
	}

	public String getUnlocalizedName() {
		return this.name;
	}

	public String getDebugName() {
		return this.name;
	}

	public String baseName() {
		return this.name;
	}

	public String getLabel() {
		return this.name;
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

	/** (W, as blocks 2nd proposed) How a block's model is placed (ToggleBlock, AbstractModeSelector override it); BlockMiner's material tests read getMaterial(). */
	public enum RenderKind { STANDARD, DEFAULT }

	public RenderKind getRenderKind() {
		return RenderKind.STANDARD;
	}

	public BlockState2 getCategory() {
		return this.material;
	}

	public BlockState2 setFancy() {
		return this.material;
	}

	public BlockState2 material() {
		return this.material;
	}

	public boolean isBlockNormalCube() {
		return this.isNormalCube();
	}

	public boolean canBlockStay(World world, Vector32 pos) {
		return this.canPlaceBlockAt(world, pos);
	}

	public boolean canBlockStay(World world, Vector32 pos, BindingState state) {
		return this.canBlockStay(world, pos);
	}

	public boolean canPlaceAt(World world, Vector32 pos, BindingState state) {
		return this.canBlockStay(world, pos, state);
	}

	public void onBlockDestroyedByPlayer(World world, Vector32 pos, BindingState state) {
	}

	/** (client) ToggleStateBehavior calls the destroyed-by-player hook under this name before it removes the block. */
	public void setBlockState(World world, Vector32 pos, BindingState state) {
		this.onBlockDestroyedByPlayer(world, pos, state);
	}

	public void onBlockDestroyed(World world, Vector32 pos, BindingState state) {
		this.onBlockDestroyedByPlayer(world, pos, state);
	}

	public BlockState2 getBlockState2() {
		return this.material;
	}

	public BlockState2 getKind() {
		return this.material;
	}

	public boolean isSolidBlock() {
		return this.material.isSolid();
	}

	public float getBlockHardness(World world, Vector32 pos) {
		return this.hardness;
	}

	public boolean isSameType(Block other) {
		return this == other;
	}

	public boolean isDiodeBlock(Block other) {
		return this.isSameType(other);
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

	/** Whether a block is left out of the snow-side test (EntityChecks): a full cube is. */
	public boolean isIgnored() {
		return this.isFullCube();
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

	public final void dropBlockAsItem(World world, Vector32 pos, BindingState state, int fortune) {
		this.dropBlockAsItemWithChance(world, pos, state, 1.0F, fortune);
	}

	public final void dropItems(World world, Vector32 pos, BindingState state, int fortune) {
		this.dropBlockAsItem(world, pos, state, fortune);
	}

	public final void dropBlock(World world, Vector32 pos, BindingState state, int fortune) {
		this.dropBlockAsItem(world, pos, state, fortune);
	}

	public final void dropSide(World world, Vector32 pos, BindingState state, int fortune) {
		this.dropBlockAsItem(world, pos, state, fortune);
	}

	public final void dropAsItem(World world, Vector32 pos, BindingState state, int fortune) {
		this.dropBlockAsItem(world, pos, state, fortune);
	}

	public static void spawnAsEntity(World world, Vector32 pos, ItemStack2 stack) {
	}

	public static void dropStack(World world, Vector32 pos, ItemStack2 stack) {
		spawnAsEntity(world, pos, stack);
	}

	public static void dropItem(World world, Vector32 pos, ItemStack2 stack) {
		spawnAsEntity(world, pos, stack);
	}

	public static void dropItemStack(World world, Vector32 pos, ItemStack2 stack) {
		spawnAsEntity(world, pos, stack);
	}

	public static void spawnDrop(World world, Vector32 pos, ItemStack2 stack) {
		spawnAsEntity(world, pos, stack);
	}

	protected void dropExperience(World world, Vector32 pos, int amount) {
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

	public static ItemStack getItemFromBlock(Block block) {
		return ItemStack.fromBlock(block);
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

	/** Names blocks: a resource location to a block and back (nothing in the first commit registers names). */
	public static class NameRegistry {
		private final Map<Object, Object> byName = new HashMap<>();
		private final Map<Object, Object> byValue = new IdentityHashMap<>();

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

		public ResourceLocation getKey(Object value) {
			return (ResourceLocation) this.getNameForObject(value);
		}

		public Object nameOf(Object value) {
			return this.getNameForObject(value);
		}

		public Collection getNames() {
			return this.byName.keySet();
		}
	}

	/** Numbers every state of every block: the block's id times 16 plus the state's meta. */
	public static class StateIds {
		public int getId(Object state) {
			Block block = ((BindingState)state).getType();
			return getIdFromBlock(block) << 4 | block.getMetaFromState((BindingState)state);
		}

		public Object getById(int id) {
			Block block = getBlockById(id >> 4);
			return block == null ? null : block.getStateFromMeta(id & 15);
		}

		public Object byId(int id) {
			return this.getById(id);
		}

		public List getAll() {
			List states = new ArrayList();
			for (Block block : BLOCKS) {
				states.addAll(block.blockState.getStates());
			}
			return states;
		}
	}

	// --- the methods the block classes override, with plain bodies ---

	public void addBoundingBoxes(BlockAccess access, Vector32 pos) {
	}

	public void addCollisionBoxes(World world, Vector32 pos, BindingState state, BoundingBox box, List list, Entity entity) {
	}

	public void addCollisionBoxes(World world, Vector32 pos, BindingState state, BoundingBox3 box, List list, Entity entity) {
	}

	public void addCollisionBoxes(World world, Vector32 pos, BindingState state, float amount, int value) {
	}

	// Adds the block's collision box where it meets the mask; the client's modules hear the query first and may cancel it (no box).
	public void addCollisionBoxesToList(World world, Vector32 pos, BindingState state, BoundingBox3 box, List list, Entity entity) {
		Descriptor query = new Descriptor(this, pos, getCollisionBoundingBox(world, pos, state), false);
		Client.eventBus.post(query);
		BoundingBox3 bounds = query.getController();
		if (!query.getEnabled() && bounds != null && bounds.maxX > box.minX && bounds.minX < box.maxX
				&& bounds.maxY > box.minY && bounds.minY < box.maxY && bounds.maxZ > box.minZ && bounds.minZ < box.maxZ) {
			list.add(bounds);
		}
	}

	public void addCreativeItems(ItemStack item, Kind tab, List list) {
	}

	public void addEntries(ItemStack item, Kind tab, List list) {
	}

	public void addInformation(ItemStack item, Kind tab, List list) {
	}

	protected void addStateProperties(EntityTypeM entityTypeM) {
	}

	public void addStatistic(World world, Vector32 pos, BindingState state, Entity entity) {
	}

	public void addSubBlocks(ItemStack item, Kind tab, List list) {
	}

	public void addSubItems(ItemStack item, Kind tab, List list) {
	}

	public void addVariants(ItemStack item, Kind tab, List list) {
	}

	public void animateTick(World world, Vector32 pos, BindingState state, Random random) {
	}

	public void applyAreaEffect(World world, Vector32 pos, BindingState state) {
	}

	protected void applyState(World world, Vector32 pos, BindingState state, Block block) {
	}

	public void breakBlock(World world, Vector32 pos, BindingState state) {
	}

	public BindingState buildState(int value) {
		return this.getStateFromMeta(value);
	}

	public boolean canBeReplaced(BlockAccess access, Vector32 pos, Direction2 side) {
		return false;
	}

	public boolean canBonemeal(World world, Random random, Vector32 pos, BindingState state) {
		return false;
	}

	public boolean canCollideCheck(BindingState state, boolean flag) {
		return false;
	}

	public boolean canConnectSide(BlockAccess access, Vector32 pos, Direction2 side) {
		return false;
	}

	public boolean canConnectSide(World world, Vector32 pos, Direction2 side) {
		return false;
	}

	public boolean canConnectTo(Block block) {
		return false;
	}

	public boolean canConnectTo(BlockAccess access, Vector32 pos) {
		return false;
	}

	public boolean canConnectTo(BlockAccess access, Vector32 pos, Direction2 side) {
		return false;
	}

	public boolean canConnectTo(World world, Vector32 pos) {
		return false;
	}

	public boolean canConnectTo(World world, Vector32 pos, BindingState state, boolean flag) {
		return false;
	}

	public boolean canFertilize(World world, Vector32 pos, BindingState state, boolean flag) {
		return false;
	}

	public boolean canGrow(World world, Vector32 pos, BindingState state, boolean flag) {
		return false;
	}

	public boolean canPathThrough(BlockAccess access, Vector32 pos, Direction2 side) {
		return false;
	}

	public boolean canPlace(World world, Vector32 pos) {
		return true;
	}

	protected boolean canPlaceAnywhere() {
		return true;
	}

	public boolean canPlaceAt(World world, Vector32 pos) {
		return true;
	}

	public boolean canPlaceAt(World world, Vector32 pos, Direction2 side) {
		return true;
	}

	public boolean canPlaceBlockAt(BlockAccess access, Vector32 pos, Direction2 side) {
		return true;
	}

	public boolean canPlaceBlockAt(World world, Vector32 pos) {
		return true;
	}

	public boolean canPlaceBlockOnSide(World world, Vector32 pos, Direction2 side) {
		return true;
	}

	public boolean canSpreadTo(World world, Vector32 pos, Direction2 side) {
		return this.canPlaceBlockOnSide(world, pos, side);
	}

	public boolean canProvidePower() {
		return false;
	}

	public boolean canRandomTick(World world, Random random, Vector32 pos, BindingState state) {
		return false;
	}

	public boolean canRenderInLayer(World world, Vector32 pos, BindingState state, boolean flag) {
		return false;
	}

	protected boolean canSilkHarvest() {
		return false;
	}

	public boolean canSpread(World world, Random random, Vector32 pos, BindingState state) {
		return false;
	}

	public boolean canSpread(World world, Vector32 pos, BindingState state, boolean flag) {
		return false;
	}

	public boolean canStay(World world, Vector32 pos, BindingState state, boolean flag) {
		return true;
	}

	public boolean canSurvive(BlockAccess access, Vector32 pos) {
		return true;
	}

	public boolean canSurvive(World world, Random random, Vector32 pos, BindingState state) {
		return true;
	}

	public boolean canSurvive(World world, Vector32 pos) {
		return true;
	}

	public boolean canTick(World world, Random random, Vector32 pos, BindingState state) {
		return false;
	}

	public boolean canUseBonemeal(World world, Random random, Vector32 pos, BindingState state) {
		return false;
	}

	public void checkPower(World world, Vector32 pos, BindingState state, Block block) {
	}

	public void checkPower(World world, Vector32 pos, BindingState state, Entity entity) {
	}

	public boolean checkSupport(World world, Vector32 pos, BindingState state) {
		return false;
	}

	public ItemStack chooseSpawn(BindingState state, Random random, int value) {
		return null;
	}

	public void clearLayers() {
	}

	public void clearPersistentAround(World world, Vector32 pos, BindingState state) {
	}

	public HitResult collisionRayTrace(World world, Vector32 pos, Vec32 vec1, Vec32 vec2) {
		return null;
	}

	public int colorMultiplier(BlockAccess access, Vector32 pos, int value) {
		return 0;
	}

	public int computeAttributes(BindingState state) {
		return 0;
	}

	public int computeFlags(BindingState state) {
		return 0;
	}

	public BlockType computeNext(BindingState state) {
		return this.mapColor;
	}

	public BindingState createContext(int value) {
		return this.getStateFromMeta(value);
	}

	protected ItemStack2 createInfo(BindingState state) {
		return null;
	}

	protected ItemStack2 createItem(BindingState state) {
		return null;
	}

	protected ItemStack2 createItemStack(BindingState state) {
		return null;
	}

	public TileEntity createNewTileEntity(World world, int value) {
		return null;
	}

	protected ItemStack2 createStackedBlock(BindingState state) {
		return null;
	}

	protected ItemStack2 createTileEntity(BindingState state) {
		return null;
	}

	public ItemStack createTileEntity(World world, Vector32 pos) {
		return null;
	}

	public BoundingBox3 createTileEntity(World world, Vector32 pos, BindingState state) {
		return null;
	}

	public TileEntity createTileEntity(World world, int value) {
		return null;
	}

	protected ItemStack2 createUpdate(BindingState state) {
		return null;
	}

	public BlockType defaultCategory(BindingState state) {
		return this.mapColor;
	}

	public String describe() {
		return null;
	}

	/** (blocks R2) The crash-report description of a block (StampedKey, Flags$2). */
	public static String describe(Block block) {
		return block.describe();
	}

	protected void dispense(World world, Vector32 pos) {
	}

	/** (blocks R2) Drops the stack at the position (FlashyBlock): another name of spawnAsEntity. */
	protected void dispense(World world, Vector32 pos, ItemStack2 stack) {
		spawnAsEntity(world, pos, stack);
	}

	public void dropAsItems(World world, Vector32 pos, BindingState state, float amount, int value) {
	}

	public void dropBlockAsItemWithChance(World world, Vector32 pos, BindingState state, float amount, int value) {
	}

	public void dropResources(World world, Vector32 pos, BindingState state, float amount, int value) {
	}

	public void dropWithChance(World world, Vector32 pos, BindingState state, float amount, int value) {
	}

	public BindingState entryAt(int value) {
		return this.getStateFromMeta(value);
	}

	public BindingState fromMeta(int value) {
		return this.getStateFromMeta(value);
	}

	public BindingState getActualState(BindingState state, BlockAccess access, Vector32 pos) {
		return state;
	}

	public BoundingBox3 getActualState(World world, Vector32 pos) {
		return null;
	}

	public BindingState getActualState(int value) {
		return this.getStateFromMeta(value);
	}

	public int getAge(BindingState state) {
		return 0;
	}

	public int getAnalogOutput(World world, Vector32 pos) {
		return 0;
	}

	public int getAnalogSignal(World world, Vector32 pos) {
		return 0;
	}

	public BoundingBox3 getBlockEntity(World world, Vector32 pos, BindingState state) {
		return null;
	}

	public ItemStack getBlockFaceShape(World world, Vector32 pos) {
		return null;
	}

	public RenderType getBlockLayer() {
		return null;
	}

	public BlockType getBlockType(BindingState state) {
		return this.mapColor;
	}

	public BoundingBox3 getBoundingBox(World world, Vector32 pos) {
		return null;
	}

	public BoundingBox3 getBoundingBox(World world, Vector32 pos, BindingState state) {
		return null;
	}

	public RenderType getBoundsType() {
		return null;
	}

	public int getBucket(BindingState state) {
		return 0;
	}

	public BoundingBox3 getCollisionBoundingBox(World world, Vector32 pos, BindingState state) {
		return null;
	}

	public BoundingBox3 getCollisionBox(World world, Vector32 pos) {
		return null;
	}

	public BoundingBox3 getCollisionBox(World world, Vector32 pos, BindingState state) {
		return null;
	}

	public ItemStack getCollisionShape(BindingState state, Random random, int value) {
		return null;
	}

	public BoundingBox3 getCollisionShape(World world, Vector32 pos, BindingState state) {
		return null;
	}

	public BlockType getColorInfo(BindingState state) {
		return this.mapColor;
	}

	public int getComparatorInputOverride(World world, Vector32 pos) {
		return 0;
	}

	public int getComparatorOutput(World world, Vector32 pos) {
		return 0;
	}

	public Property2 getConnectionProperty() {
		return null;
	}

	protected ItemStack getConnectionSprite() {
		return null;
	}

	public int getCount(int value, Random random) {
		return 0;
	}

	protected int getDecayRangePlaceholderGuard() {
		return 0;
	}

	public int getDecayTimer(Random random) {
		return 0;
	}

	public BlockType getDefaultResult(BindingState state) {
		return this.mapColor;
	}

	public BindingState getDefaultState(World world, Vector32 pos, Direction2 side, float amount1, float amount2, float amount3, int value, Entity2 entity) {
		return this.defaultState;
	}

	public int getDirectSignal(BlockAccess access, Vector32 pos, BindingState state, Direction2 side) {
		return 0;
	}

	public int getDirectSignalLevel(BlockAccess access, Vector32 pos, BindingState state, Direction2 side) {
		return 0;
	}

	public String getDisplayName() {
		return null;
	}

	public ItemStack getDrop(BindingState state, Random random, int value) {
		return null;
	}

	public int getDropCount(int value, Random random) {
		return 0;
	}

	public ItemStack getDropItem(BindingState state, Random random, int value) {
		return null;
	}

	public ItemStack getDropItem(World world, Vector32 pos) {
		return null;
	}

	public BlockType getDropType(BindingState state) {
		return this.mapColor;
	}

	public ItemStack getDroppedItem(BindingState state, Random random, int value) {
		return null;
	}

	public ItemStack getDroppedItem(World world, Vector32 pos) {
		return null;
	}

	public ItemStack getDrops(BindingState state, Random random, int value) {
		return null;
	}

	public ItemStack getDrops(World world, Vector32 pos) {
		return null;
	}

	public int getExpDrop(BindingState state) {
		return 0;
	}

	public int getExpDrop(int value, Random random) {
		return 0;
	}

	public int getExperience(Random random) {
		return 0;
	}

	public float getExplosionResistance(Entity entity) {
		return 0;
	}

	public int getFireSpreadSpeed(BindingState state) {
		return 0;
	}

	public int getFlags(BindingState state) {
		return 0;
	}

	public int getFlammability(BindingState state) {
		return 0;
	}

	public BlockType getGenerationStep(BindingState state) {
		return this.mapColor;
	}

	public int getHeightMeta(BindingState state) {
		return 0;
	}

	public BindingState getInitialState(BindingState state) {
		return state;
	}

	public ItemStack getInitialValue(World world, Vector32 pos) {
		return null;
	}

	public int getInputSignal(BlockAccess access, Vector32 pos, BindingState state, Direction2 side) {
		return 0;
	}

	public int getInvalidIndex() {
		return 0;
	}

	public ItemStack getItem(World world, Vector32 pos) {
		return null;
	}

	public BoundingBox getItem(World world, Vector32 pos, BindingState state) {
		return null;
	}

	public ItemStack getItemDrop(BindingState state, Random random, int value) {
		return null;
	}

	public ItemStack getItemDrop(World world, Vector32 pos) {
		return null;
	}

	public ItemStack getItemDropFortune(BindingState state, Random random, int value) {
		return null;
	}

	public ItemStack getItemDropped(BindingState state, Random random, int value) {
		return null;
	}

	public ItemStack getItemDropped(World world, Vector32 pos) {
		return null;
	}

	protected ItemUseHandler getItemHandler(ItemStack2 stack) {
		return null;
	}

	public int getLayers(BindingState state) {
		return 0;
	}

	public int getLightOpacity(BindingState state) {
		return 0;
	}

	public int getLightOpacity(ItemStack2 stack, int value) {
		return 0;
	}

	public int getLightOpacity(World world, Vector32 pos) {
		return 0;
	}

	public int getLightValue(BindingState state) {
		return 0;
	}

	public int getLightValue(BlockAccess access, Vector32 pos, int value) {
		return 0;
	}

	public int getLightValue(World world) {
		return 0;
	}

	public int getLightValue(World world, Vector32 pos) {
		return 0;
	}

	/** (render) The packed light at pos, as LightingCalculator mixes it (= getLightmapCoords). */
	public int getLightValue(BlockAccess access, Vector32 pos) {
		return this.getLightmapCoords(access, pos);
	}

	/** (render) The smooth-light brightness of the block (LightingCalculator); the stand-in shades nothing. */
	public float getBrightness() {
		return 1.0F;
	}

	/** (render) The liquid materials are the BlockStateOpaque ones (water STATE_16, lava STATE_8). */
	public boolean isLiquid() {
		return this.material.isOpaque();
	}

	public int getLightmapCoords(BlockAccess access, Vector32 pos) {
		return 0;
	}

	public String getLocalizedName() {
		return null;
	}

	public ItemStack getLoot(BindingState state, Random random, int value) {
		return null;
	}

	public BlockType getMapColor(BindingState state) {
		return this.mapColor;
	}

	public BlockType getType() {
		return this.mapColor;
	}

	public BlockType getMaterial(BindingState state) {
		return this.mapColor;
	}

	public int getMetaCount() {
		return 0;
	}

	public int getMetaFor(BindingState state) {
		return 0;
	}

	public BindingState getMetaStateFromIndex(int value) {
		return this.getStateFromMeta(value);
	}

	public int getMetaValue(BindingState state) {
		return 0;
	}

	public int getMetadata(BindingState state) {
		return 0;
	}

	public RenderType getMobility() {
		return null;
	}

	public int getMobilityFlag() {
		return 0;
	}

	public int getMode(BindingState state) {
		return 0;
	}

	public BoundingBox3 getNeighborState(World world, Vector32 pos) {
		return null;
	}

	public BoundingBox3 getOffset(World world, Vector32 pos) {
		return null;
	}

	public BoundingBox3 getOffset(World world, Vector32 pos, BindingState state) {
		return null;
	}

	public int getOpacity() {
		return 0;
	}

	public BoundingBox3 getOutline(World world, Vector32 pos, BindingState state) {
		return null;
	}

	public void getOutlineShape(BlockAccess access, Vector32 pos) {
	}

	public BoundingBox3 getOutlineShape(World world, Vector32 pos) {
		return null;
	}

	public int getPackedFlags(BindingState state) {
		return 0;
	}

	public int getPartType(BindingState state) {
		return 0;
	}

	public ItemStack getPickBlock(World world, Vector32 pos) {
		return null;
	}

	public ItemStack getPickItem(World world, Vector32 pos) {
		return null;
	}

	public ItemStack getPickedItem(World world, Vector32 pos) {
		return null;
	}

	public BlockType getPlacement(BindingState state) {
		return this.mapColor;
	}

	public ItemStack getPlacementState(BindingState state, Random random, int value) {
		return null;
	}

	public BindingState getPlacementState(World world, Vector32 pos, Direction2 side, float amount1, float amount2, float amount3, int value, Entity2 entity) {
		return this.defaultState;
	}

	public int getPower(BindingState state) {
		return 0;
	}

	public int getPowerFlags(BindingState state) {
		return 0;
	}

	public int getPowerFromSide(BlockAccess access, Vector32 pos, BindingState state, Direction2 side) {
		return 0;
	}

	public int getPowerLevel(BlockAccess access, Vector32 pos, int value) {
		return 0;
	}

	public int getPowerLevel(World world, Vector32 pos) {
		return 0;
	}

	public int getPowerValue(World world, Vector32 pos) {
		return 0;
	}

	public Property2 getProperty() {
		return null;
	}

	public RenderType getPushReaction() {
		return null;
	}

	public int getQuantityDropped() {
		return 0;
	}

	public ItemStack getQuantityDropped(BindingState state, Random random, int value) {
		return null;
	}

	public int getQuantityDropped(Random random) {
		return 0;
	}

	public int getQuantityDroppedWithBonus(int value, Random random) {
		return 0;
	}

	public int getRandomOffset(Random random) {
		return 0;
	}

	public ItemStack getRandomTickShape(BindingState state, Random random, int value) {
		return null;
	}

	public int getRandomWeight(Random random) {
		return 0;
	}

	public int getRedstoneHandler(World world, Vector32 pos) {
		return 0;
	}

	public int getRenderId() {
		return 0;
	}

	public RenderType getRenderLayer() {
		return null;
	}

	public RenderType getRenderType() {
		return null;
	}

	public ItemStack getRenderType(World world, Vector32 pos) {
		return null;
	}

	public ItemStack getResourceDrop(BindingState state, Random random, int value) {
		return null;
	}

	public BlockType getResult(BindingState state) {
		return this.mapColor;
	}

	public BoundingBox3 getSelectedBoundingBox(World world, Vector32 pos) {
		return null;
	}

	public BoundingBox getSelectionBox(World world, Vector32 pos) {
		return null;
	}

	public ItemStack getShape(World world, Vector32 pos) {
		return null;
	}

	public int getSignal(BindingState state) {
		return 0;
	}

	public int getSignal(BlockAccess access, Vector32 pos, BindingState state, Direction2 side) {
		return 0;
	}

	public int getSignalOf(BindingState state) {
		return 0;
	}

	public Property2 getSlotType() {
		return null;
	}

	public BindingState getStateByAge(int value) {
		return this.getStateFromMeta(value);
	}

	public BindingState getStateForAge(int value) {
		return this.getStateFromMeta(value);
	}

	public BindingState getStateForIndex(int value) {
		return this.getStateFromMeta(value);
	}

	public BindingState getStateForMeta(int value) {
		return this.getStateFromMeta(value);
	}

	public BindingState getStateForPlacement(BindingState state, BlockAccess access, Vector32 pos) {
		return state;
	}

	public BindingState getStateForPlacement(World world, Vector32 pos, Direction2 side, float amount1, float amount2, float amount3, int value, Entity2 entity) {
		return this.defaultState;
	}

	public int getStateFromMeta(BindingState state) {
		return 0;
	}

	public BindingState getStateFromPower(int value) {
		return this.getStateFromMeta(value);
	}

	public int getStateIndex(BindingState state) {
		return 0;
	}

	public BindingState getStateMeta(int value) {
		return this.getStateFromMeta(value);
	}

	public int getStrength(BlockAccess access, Vector32 pos, int value) {
		return 0;
	}

	public int getStrongPower(BindingState state) {
		return 0;
	}

	public int getStrongPower(BlockAccess access, Vector32 pos, BindingState state, Direction2 side) {
		return 0;
	}

	public int getStrongPower(BlockAccess access, Vector32 pos, int value) {
		return 0;
	}

	public void getSubBlocks(ItemStack item, Kind tab, List list) {
	}

	public void getSubItems(ItemStack item, Kind tab, List list) {
	}

	public int getTickChance() {
		return 0;
	}

	public int getTickDelay() {
		return 0;
	}

	public int getTickDelay(BindingState state) {
		return 0;
	}

	public int getTickDelay(World world) {
		return 0;
	}

	public int getTickRate(Random random) {
		return 0;
	}

	public int getTickRate(World world) {
		return 0;
	}

	public int getTickSpeed() {
		return 0;
	}

	public int getVariant(BindingState state) {
		return 0;
	}

	public int getVariantMeta(BindingState state) {
		return 0;
	}

	public int getWeakPower(BindingState state) {
		return 0;
	}

	public int getWeakPower(BlockAccess access, Vector32 pos, BindingState state, Direction2 side) {
		return 0;
	}

	public int getWeakPower(BlockAccess access, Vector32 pos, int value) {
		return 0;
	}

	public int getWeakPower(World world, Vector32 pos) {
		return 0;
	}

	public int getWeakPowerAt(BlockAccess access, Vector32 pos, int value) {
		return 0;
	}

	public int getWeight(World world, Vector32 pos) {
		return 0;
	}

	public void grow(World world, Random random, Vector32 pos, BindingState state) {
	}

	public void harvestBlock(World world, Player2 player, Vector32 pos, BindingState state, TileEntity tile) {
	}

	public void harvestBlock(World world, Vector32 pos, BindingState state, Entity entity) {
	}

	public void harvestBlock(World world, Vector32 pos, BindingState state, Entity2 entity, ItemStack item) {
	}

	public boolean hasAnalogOutput() {
		return false;
	}

	public boolean hasComparatorOutput() {
		return false;
	}

	public boolean hasConnection(World world, Vector32 pos) {
		return false;
	}

	public boolean hasSupportingSide(World world, Vector32 pos) {
		return false;
	}

	protected boolean hasTileEntity() {
		return false;
	}

	public int indexFromState(BindingState state) {
		return 0;
	}

	public int indexOf(BindingState state) {
		return 0;
	}

	public boolean isActive() {
		return false;
	}

	public boolean isCollidable() {
		return true;
	}

	public boolean isConnectable(World world, Vector32 pos) {
		return false;
	}

	public boolean isConnected(World world, Vector32 pos) {
		return false;
	}

	public boolean isEnabled() {
		return false;
	}

	public boolean isFertile(World world, Vector32 pos) {
		return false;
	}

	public boolean isFlammable(World world, Random random, Vector32 pos, BindingState state) {
		return false;
	}

	public boolean isMature(World world, Vector32 pos, BindingState state, boolean flag) {
		return false;
	}

	public boolean isNormalCube() {
		return true;
	}

	public boolean isNotMature(World world, Vector32 pos, BindingState state, boolean flag) {
		return false;
	}

	public boolean isOpaque() {
		return true;
	}

	public boolean isPassable() {
		return true;
	}

	public boolean isPassable(BlockAccess access, Vector32 pos) {
		return false;
	}

	public boolean isPowerSource() {
		return false;
	}

	public boolean isPowered(BlockAccess access, Vector32 pos) {
		return false;
	}

	public boolean isRedstoneConductor() {
		return false;
	}

	public boolean isReplaceable() {
		return false;
	}

	public boolean isReplaceable(World world, Vector32 pos) {
		return false;
	}

	public boolean isSameDiode(Block block) {
		return false;
	}

	public int isSatisfied(BindingState state) {
		return 0;
	}

	public boolean isSideConnected(BlockAccess access, Vector32 pos, Direction2 side) {
		return false;
	}

	public boolean isSideSolid(BlockAccess access, Vector32 pos, Direction2 side) {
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

	protected boolean isSupportBlock(Block block) {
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

	public BindingState makeFlag(int value) {
		return this.getStateFromMeta(value);
	}

	protected ItemStack2 makeItemStack(BindingState state) {
		return null;
	}

	public int metaFromState(BindingState state) {
		return 0;
	}

	public Vec32 modifyAcceleration(World world, Vector32 pos, Entity entity, Vec32 vec) {
		return null;
	}

	public void neighborChanged(World world, Vector32 pos, BindingState state) {
	}

	public void neighborChanged(World world, Vector32 pos, BindingState state, Block block) {
	}

	public int nextCount(Random random) {
		return 0;
	}

	public void notifyNeighbors(World world, Vector32 pos, BindingState state) {
	}

	public boolean onActivated(World world, Vector32 pos, BindingState state, Player2 player, Direction2 side, float amount1, float amount2, float amount3) {
		return false;
	}

	public void onAdded(World world, Vector32 pos, BindingState state) {
	}

	public void onBlockActivated(World world, Vector32 pos, BindingState state, Entity2 entity, ItemStack2 stack) {
	}

	public boolean onBlockActivated(World world, Vector32 pos, BindingState state, Player2 player, Direction2 side, float amount1, float amount2, float amount3) {
		return false;
	}

	public boolean onBlockActivated(World world, Vector32 pos, BindingState state, int value1, int value2) {
		return false;
	}

	public void onBlockAdded(World world, Vector32 pos, BindingState state) {
	}

	public void onBlockAdded(World world, Vector32 pos, BindingState state, Block block) {
	}

	public void onBlockAdded2(World world, Vector32 pos, BindingState state) {
	}

	public void onBlockBreakStart(World world, Vector32 pos, Player2 player) {
	}

	public void onBlockHarvested(World world, Vector32 pos, BindingState state, Player2 player) {
	}

	public void onBlockHarvested(World world, Vector32 pos, Player2 player) {
	}

	public void onBlockPlaced(World world, Vector32 pos, BindingState state) {
	}

	public BindingState onBlockPlaced(World world, Vector32 pos, Direction2 side, float amount1, float amount2, float amount3, int value, Entity2 entity) {
		return this.defaultState;
	}

	public void onBlockPlacedBy(World world, Player2 player, Vector32 pos, BindingState state, TileEntity tile) {
	}

	public void onBlockPlacedBy(World world, Vector32 pos, BindingState state, Entity2 entity, ItemStack2 stack) {
	}

	public void onBreakByPlayer(World world, Vector32 pos, BindingState state, Player2 player) {
	}

	public void onBroken(World world, Vector32 pos, BindingState state) {
	}

	public void onDestroyedByExplosion(World world, Vector32 pos, Explosion explosion) {
	}

	public void onEntityCollide(World world, Vector32 pos, BindingState state, Block block) {
	}

	public void onEntityCollided(World world, Player2 player, Vector32 pos, BindingState state, TileEntity tile) {
	}

	public void onEntityCollided(World world, Vector32 pos, BindingState state, Entity entity) {
	}

	public void onEntityCollision(World world, Vector32 pos, BindingState state, Entity entity) {
	}

	public void onEntityCollision(World world, Vector32 pos, BindingState state, Entity2 entity, ItemStack item) {
	}

	public void onEntityCollision(World world, Vector32 pos, BindingState state, Entity2 entity, ItemStack2 stack) {
	}

	public void onEntityCollision(World world, Vector32 pos, BindingState state, Player2 player) {
	}

	public void onEntityCollision(World world, Vector32 pos, Entity entity) {
	}

	public void onEntityCollision(World world, Vector32 pos, Player2 player) {
	}

	public void onEntityPlaced(World world, Vector32 pos, BindingState state, Entity2 entity, ItemStack2 stack) {
	}

	public void onEntityWalk(World world, Vector32 pos, Entity entity) {
	}

	public void onEntityWalk(World world, Vector32 pos, Player2 player) {
	}

	public void onFallenUpon(World world, Vector32 pos, BindingState state, float amount, int value) {
	}

	public void onFallenUpon(World world, Vector32 pos, Entity entity, float amount) {
	}

	public void onHarvested(World world, Vector32 pos, BindingState state, Player2 player) {
	}

	public void onLanded(World world, Entity entity) {
	}

	public void onLanded(World world, Vector32 pos, BindingState state, float amount, int value) {
	}

	public void onNeighborBlockChange(World world, Vector32 pos, BindingState state, Block block) {
	}

	public void onNeighborChange(World world, Player2 player, Vector32 pos, BindingState state, TileEntity tile) {
	}

	public void onNeighborChange(World world, Vector32 pos, BindingState state) {
	}

	public void onNeighborChange(World world, Vector32 pos, BindingState state, Block block) {
	}

	public void onNeighborChange(World world, Vector32 pos, BindingState state, Entity entity) {
	}

	public BoundingBox3 onNeighborChanged(World world, Vector32 pos) {
		return null;
	}

	public void onNeighborChanged(World world, Vector32 pos, BindingState state) {
	}

	public void onNeighborChanged(World world, Vector32 pos, BindingState state, Block block) {
	}

	public void onNeighborUpdate(BlockAccess access, Vector32 pos) {
	}

	public HitResult onNeighborUpdate(World world, Vector32 pos, Vec32 vec1, Vec32 vec2) {
		return null;
	}

	public void onPlace(World world, Vector32 pos, BindingState state) {
	}

	public void onPlaced(World world, Vector32 pos, BindingState state) {
	}

	public void onPlayerInteract(World world, Vector32 pos, BindingState state, Player2 player) {
	}

	public void onRainTick(World world, Vector32 pos) {
	}

	public void onRandomTick(World world, Vector32 pos, BindingState state, Random random) {
	}

	public void onRemove(World world, Vector32 pos, BindingState state) {
	}

	public void onRemoved(World world, Vector32 pos, BindingState state) {
	}

	public void onScheduledTick(World world, Vector32 pos, BindingState state, Random random) {
	}

	public void onStateChanged(World world, Vector32 pos, BindingState state) {
	}

	public void onStateReplaced(World world, Vector32 pos, BindingState state) {
	}

	public void onTickUpdate(World world, Vector32 pos, BindingState state, Random random) {
	}

	public boolean onUse(World world, Vector32 pos, BindingState state, Player2 player, Direction2 side, float amount1, float amount2, float amount3) {
		return false;
	}

	public boolean openScreen(World world, Vector32 pos, BindingState state, Player2 player, Direction2 side, float amount1, float amount2, float amount3) {
		return false;
	}

	public void performBonemeal(World world, Random random, Vector32 pos, BindingState state) {
	}

	public int pickCount(int value, Random random) {
		return 0;
	}

	public BindingState pickState(World world, Vector32 pos, Direction2 side, float amount1, float amount2, float amount3, int value, Entity2 entity) {
		return this.defaultState;
	}

	public ItemStack pickValue(BindingState state, Random random, int value) {
		return null;
	}

	public ItemStack pickVariant(BindingState state, Random random, int value) {
		return null;
	}

	public BoundingBox3 placeAndGetState(World world, Vector32 pos, BindingState state) {
		return null;
	}

	public int quantityDropped(Random random) {
		return 0;
	}

	public int quantityDroppedWithBonus(int value, Random random) {
		return 0;
	}

	public void randomDisplayTick(World world, Vector32 pos, BindingState state, Random random) {
	}

	public void randomTick(World world, Random random, Vector32 pos, BindingState state) {
	}

	public void randomTick(World world, Vector32 pos, BindingState state, Random random) {
	}

	public HitResult rayTrace(World world, Vector32 pos, Vec32 vec1, Vec32 vec2) {
		return null;
	}

	public int readAltValue(BindingState state) {
		return 0;
	}

	public int readValue(BindingState state) {
		return 0;
	}

	public void refreshConnections(BlockAccess access, Vector32 pos) {
	}

	public void render(World world, Vector32 pos, BindingState state, float amount, int value) {
	}

	public boolean requiresUpdates() {
		return false;
	}

	public void resetBounds() {
	}

	public int resolvedValue(BindingState state) {
		return 0;
	}

	public void scheduledTick(World world, Vector32 pos, BindingState state, Random random) {
	}

	public void scheduledUpdate(World world, Vector32 pos, BindingState state, Block block) {
	}

	public void setBlockBounds(BlockAccess access, Vector32 pos) {
	}

	public void setBlockBoundsBasedOnState(BlockAccess access, Vector32 pos) {
	}

	/** (render) SmokeParticle fits the bounds to the block at pos before it reads getCollisionHeight(). */
	public void onEntityCollision(World world, Vector32 pos) {
		this.setBlockBoundsBasedOnState(world, pos);
	}

	/** (render) The top of the block's bounds (SmokeParticle). */
	public double getCollisionHeight() {
		return this.maxY;
	}

	/** (render) The particle tint of a state (BlockDustParticle): a plain block is not tinted. */
	public int getStateColor(BindingState state) {
		return 0xFFFFFF;
	}

	/** (render) The particle tint at pos (BlockDustParticle): a plain block is not tinted. */
	public int getColorAt(BlockAccess access, Vector32 pos) {
		return 0xFFFFFF;
	}

	public void setBlockBoundsForItemRender() {
	}

	public void setBlockBoundsForItemRender(BlockAccess access, Vector32 pos) {
	}

	public void setBlockBoundsFromState(BlockAccess access, Vector32 pos) {
	}

	public void setBoundsBasedOnState(BlockAccess access, Vector32 pos) {
	}

	public void setBoundsFromState(BlockAccess access, Vector32 pos) {
	}

	public void setDefaultBounds() {
	}

	public void setRenderBounds(BlockAccess access, Vector32 pos) {
	}

	public boolean shouldGrow(World world, Random random, Vector32 pos, BindingState state) {
		return false;
	}

	public boolean shouldRenderSide(BlockAccess access, Vector32 pos, Direction2 side) {
		return false;
	}

	public void spawnParticles(World world, Vector32 pos, BindingState state, Random random) {
	}

	public void spreadRandomly(World world, Random random, Vector32 pos, BindingState state) {
	}

	public BindingState stateFromIndex(int value) {
		return this.getStateFromMeta(value);
	}

	public BindingState stateFromPackedFlags(int value) {
		return this.getStateFromMeta(value);
	}

	public int stateValue(BindingState state) {
		return 0;
	}

	public void tick(World world, Random random, Vector32 pos, BindingState state) {
	}

	public void tick(World world, Vector32 pos, BindingState state, Random random) {
	}

	public void tick(World world, Vector32 pos, BindingState state, float amount, int value) {
	}

	public void tickBlock(World world, Player2 player, Vector32 pos, BindingState state, TileEntity tile) {
	}

	public ItemStack2 tickGrowth(ItemStack2 stack, World world, Player2 player) {
		return null;
	}

	public void tickRandomly(World world, Random random, Vector32 pos, BindingState state) {
	}

	public int tickRate(World world) {
		return 0;
	}

	public int tickRate(World world, Vector32 pos) {
		return 0;
	}

	public int toMeta(BindingState state) {
		return 0;
	}

	public boolean triggerEvent(World world, Vector32 pos, BindingState state, int value1, int value2) {
		return false;
	}

	public void updateBoundingBox() {
	}

	public void updateBounds() {
	}

	public void updateBounds(BlockAccess access, Vector32 pos) {
	}

	protected void updateConnection(World world, Vector32 pos, BindingState state, Block block) {
	}

	public void updateConnections(World world, Vector32 pos, BindingState state, Entity2 entity, ItemStack2 stack) {
	}

	public void updateHeight(BlockAccess access, Vector32 pos) {
	}

	public void updateNeighborShapes(World world, Vector32 pos, BindingState state) {
	}

	protected void updateNeighbors(World world, Vector32 pos, BindingState state) {
	}

	public BindingState updateShape(BindingState state, BlockAccess access, Vector32 pos) {
		return state;
	}

	public void updateShape(BlockAccess access, Vector32 pos) {
	}

	public void updateTick(World world, Vector32 pos, BindingState state) {
	}

	public void updateTick(World world, Vector32 pos, BindingState state, Block block) {
	}

	public void updateTick(World world, Vector32 pos, BindingState state, Random random) {
	}

	public BindingState withDefaultPower(BindingState state) {
		return state;
	}

	public BindingState withSurvival(BindingState state, BlockAccess access, Vector32 pos) {
		return state;
	}

	/** (blocks 2nd) StairBlock takes its base block's sound. */
	public Block setSoundGroup(SoundType sound) {
		this.sound = sound;
		return this;
	}

	// (E) the player's mining hook (InteractionManager, BlockMiner): no mining rules in the stand-in.
	public float getPlayerRelativeBlockHardness(Player2 player, World world, Vector32 pos) {
		return 0.0F;
	}

	/** The box a moving block fills at that progress (ValueTween): no moving-block shape in the stand-in. */
	public BoundingBox3 getBoundingBox(World world, Vector32 pos, BindingState state, float progress, Direction2 direction) {
		return null;
	}

	/** (W) Whether the light at this block is taken from its neighbours (CellGrid): no block of the stand-in does. */
	public boolean usesNeighborLevel() {
		return false;
	}
}

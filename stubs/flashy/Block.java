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
	public Material3 sound;
	public Material3 stepSound;
	protected Kind creativeTab;
	protected boolean fullBlock;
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

	public Block setStepSound(Material3 sound) {
		this.sound = sound;
		this.stepSound = sound;
		return this;
	}

	public Block setKind(Kind tab) {
		this.creativeTab = tab;
		return this;
	}

	public Block setCreativeTab(Kind tab) {
		return this.setKind(tab);
	}

	public Block disableStats() {
		this.enableStats = false;
		return this;
	}

	public BlockState2 getMaterial() {
		return this.material;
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
}

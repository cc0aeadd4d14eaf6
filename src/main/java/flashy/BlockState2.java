/*
 * Holds a fixed table of shared block states. Each state is built from a BlockType and then
 * configured by chained setters that change the instance and return it. Subclasses override the
 * shape checks; the base class answers solid, translucent and normal cube, but not opaque.
 * isActive reads the sticky flag and a global switch in ControlFlags, then falls back on
 * isNormalCube, so a subclass override also changes isActive. The BlockType fields these
 * constructors read must already be initialized.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BlockState2 {

	private static final long key;
	
	static {
		// The lookup class passed in is BlockState2 itself, so the stored value is tied to the
		// class that computes it.
		key = CachedNode.combine(
				0xc1f9882a7b3f937cL ^ 0x9c8f0f90c6a0651cL,
				0xad3d1eefc1ffa967L ^ 0x27347e7c2d696297L,
				MethodHandles.lookup().lookupClass()
		).findNext(0xb4ea4a767779af3bL ^ 0xb4eafc441d3fb54bL);
	}
	
	
	/**
	 * Assigned in the static block below. STATE_17 is declared apart, with its own initializer
	 * after that block, so it is created after all of these.
	 */
	public static final BlockState2 STATE_1, STATE_2, STATE_3, STATE_4,
		STATE_5, STATE_6, STATE_7, STATE_8, STATE_9, STATE_10, STATE_11,
		STATE_12, STATE_13, STATE_14, STATE_15, STATE_16,
		STATE_18, STATE_19, STATE_20, STATE_21, STATE_22, STATE_23,
		STATE_24, STATE_25, STATE_26, STATE_27, STATE_28, STATE_29,
		STATE_30, STATE_31, STATE_32, STATE_33, STATE_34, STATE_35;
	
	static {
		// Setters run left to right, and a later setter wins over an earlier one on the same
		// field. For example, STATE_21 is disabled and then gets the priority from setLowPriority.
		STATE_15 = new BlockState2(BlockType.KIND_2);
		STATE_20 = new BlockState2(BlockType.KIND_11);
		STATE_25 = new BlockState2(BlockType.KIND_14).setFancy();
		STATE_19 = new BlockState2(BlockType.KIND_12).disable();
		STATE_23 = new BlockState2(BlockType.KIND_7).disable();
		STATE_21 = new BlockState2(BlockType.KIND_7).disable().setLowPriority();
		// BlockStateOpaque's constructor already sets inverted and priority, so this setPriority
		// writes the same value again.
		STATE_16 = new BlockStateOpaque(BlockType.KIND_13).setPriority();
		STATE_8 = new BlockStateOpaque(BlockType.KIND_5).setPriority();
		STATE_18 = new BlockState2(BlockType.KIND_8).setFancy().setSticky().setPriority();
		STATE_6 = new BlockStateTransparent(BlockType.KIND_8).setPriority();
		STATE_9 = new BlockStateTransparent(BlockType.KIND_8).setFancy().setPriority().setInverted();
		STATE_3 = new BlockState2(BlockType.KIND_19);
		STATE_33 = new BlockState2(BlockType.KIND_4).setFancy();
		// Inverted although the chain never calls setInverted, because BlockStateAir's constructor
		// calls it.
		STATE_10 = new BlockStateAir(BlockType.KIND_1).setPriority();
		STATE_22 = new BlockState2(BlockType.KIND_3);
		STATE_28 = new BlockStateTransparent(BlockType.KIND_1).setPriority();
		STATE_24 = new BlockStateTransparent(BlockType.KIND_4).setFancy();
		// Sticky and keeps the base isNormalCube, so isActive returns false while
		// ControlFlags.honorSticky() is true and true otherwise.
		STATE_14 = new BlockState2(BlockType.KIND_1).setSticky().setReflective();
		STATE_12 = new BlockState2(BlockType.KIND_1).setReflective();
		STATE_2 = new BlockState2(BlockType.KIND_5).setFancy().setSticky();
		STATE_7 = new BlockState2(BlockType.KIND_8).setPriority();
		STATE_4 = new BlockState2(BlockType.KIND_6).setSticky().setReflective();
		STATE_5 = new BlockState2(BlockType.KIND_6).setReflective();
		// The setters return BlockState2, so the chain compiles even on a subclass. The object
		// keeps its runtime class, BlockStateTransparent.
		STATE_32 = new BlockStateTransparent(BlockType.KIND_9).setInverted()
		.setSticky().disable().setPriority();
		STATE_34 = new BlockState2(BlockType.KIND_9).disable();
		STATE_31 = new BlockState2(BlockType.KIND_8).setSticky().setPriority();
		STATE_27 = new BlockState2(BlockType.KIND_10);
		STATE_11 = new BlockState2(BlockType.KIND_8).setPriority();
		STATE_29 = new BlockState2(BlockType.KIND_8).setPriority();
		STATE_35 = new BlockStateLiquid(BlockType.KIND_1).setLowPriority();
		STATE_26 = new BlockState2(BlockType.KIND_1).setPriority();
		STATE_13 = new BlockStateVariant(BlockType.KIND_4).disable()
				.setPriority();
		STATE_1 = new BlockState2(BlockType.KIND_12).setLowPriority();
		STATE_30 = new BlockState2(BlockType.KIND_1).disable().setLowPriority();
	}
	
	public static final BlockState2 STATE_17 = new BlockStateAir(BlockType.KIND_1);
	
	private final BlockType type;
	private boolean fancy;
	private boolean reflective;
	private boolean sticky;
	/**
	 * Starts true; only disable clears it.
	 */
	private boolean enabled = true;
	/**
	 * 0 unless setPriority or setLowPriority runs; the last of the two to run decides the value.
	 */
	private int priority;
	private boolean inverted;
	
	
	/**
	 * A sticky state counts as inactive only while the global switch is on. Every Air, Liquid,
	 * Opaque, Transparent and Variant instance is inactive, because each overrides isNormalCube to
	 * return false.
	 */
	public boolean isActive() {
		if(ControlFlags.honorSticky() && this.sticky) {
			return false;
		}
		else {
			return this.isNormalCube();
		}
	}
	
	public boolean isSolid() {
		return true;
	}
	
	public boolean isTranslucent() {
		return true;
	}
	
	public boolean isOpaque() {
		return false;
	}
	
	public boolean isNormalCube() {
		return true;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public boolean isInverted() {
		return this.inverted;
	}
	
	public BlockType getType() {
		return this.type;
	}
	
	public int getPriority() {
		return this.priority;
	}
	
	public boolean isFancy() {
		return this.fancy;
	}
	
	public BlockState2(BlockType type) {
		this.type = type;
	}
	

	
	
	protected BlockState2 disable() {
		this.enabled = false;
		return this;
	}
	
	/**
	 * The XOR of two different constants is never zero, so this stores true. The next three
	 * boolean setters use the same pattern.
	 */
	private BlockState2 setSticky() {
		this.sticky = ((-1371342830 ^ (long)-1371342829) != 0);
		return this;
	}
	
	protected BlockState2 setFancy() {
		this.fancy = ((383503488 ^ (long)383503489) != 0);
		return this;
	}
	
	protected BlockState2 setReflective() {
		this.reflective = ((1635945562 ^ (long)1635945563) != 0);
		return this;
	}
	
	/**
	 * Stores a fixed constant that replaces whatever setLowPriority stored before.
	 */
	protected BlockState2 setPriority() {
		this.priority = (int)(-1058885388 ^ (long)-1058885387);
		return this;
	}
	
	public BlockState2 setInverted() {
		this.inverted = ((-600238512 ^ (long)-600238511) != 0);
		return this;
	}
	
	protected BlockState2 setLowPriority() {
		this.priority = (int)(-1138780565 ^ (long)-1138780567);
		return this;
	}
	
	
	/**
	 * Returns its argument unchanged.
	 */
	private static GameException passThrough(GameException e) {
		return e;
	}
	
}

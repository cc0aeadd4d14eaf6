/*
 * Lays out 39 segments: three special slots (indices 0 to 2), a 27-slot grid (3 to 29) and a
 * bottom row of nine (30 to 38), whose second constructor argument differs from the segment index.
 * notifyChanges reports changed settings properties 0 to 3 to listeners, getBlockFor moves a whole
 * stack between slot groups, and onResize writes values back into the shared settings.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SlotContainer2 extends BlockAllocator {
	/**
	 * lastSlot, anchorY, anchorX and anchorZ hold the last-sent values of properties 3, 1, 2 and
	 * 0.
	 */
	private int lastSlot;
	private static final long lookupKey = KeyDeriver.derive(0xfbff6008549af347L ^ 0xa9e38dce046ec356L, 0x3f5a062327a96105L ^ 0x3188145a8618116fL, MethodHandles.lookup().lookupClass()).derive(0x8c6c41714a05e798L ^ 0x8c6ce29bccd56c1fL);
	private int anchorY;
	private int anchorX;
	private int anchorZ;
	private final ItemSlots settings;
	public SlotContainer2(final Context game, final ItemSlots settings) {
		this.settings = settings;
		addSegment(new CacheSlot(settings, 0, 56, 17));
		addSegment(new StackAcceptor(settings, 1, 56, 53));
		addSegment(new XpOrbSlot(game.world, settings, 2, 116, 35));
		// three rows of nine slots
		for(int row = 0; row < 3; row++) {
			for(int col = 0; col < 9; col++) {
				addSegment(new CacheSlot(game, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
			}
		}
		// bottom row of nine slots
		for(int col = 0; col < 9; col++) {
			addSegment(new CacheSlot(game, col, 8 + col * 18, 142));
		}
	}
	
	@Override
	public void notifyChanges() {
		super.notifyChanges();
		for(int index = 0; index < listeners.size(); index++) {
			final ContainerListener callback = listeners.get(index);
			if (anchorX != settings.getStackLimit(2)) {
				callback.onResize(this, 2, settings.getStackLimit(2));
			}
			if (anchorZ != settings.getStackLimit(0)) {
				callback.onResize(this, 0, settings.getStackLimit(0));
			}
			if (anchorY != settings.getStackLimit(1)) {
				callback.onResize(this, 1, settings.getStackLimit(1));
			}
			if (lastSlot != settings.getStackLimit(3)) {
				callback.onResize(this, 3, settings.getStackLimit(3));
			}
		}
		// Caches update only after every listener is checked, so all listeners get the same
		// changes.
		anchorX = settings.getStackLimit(2);
		anchorZ = settings.getStackLimit(0);
		anchorY = settings.getStackLimit(1);
		lastSlot = settings.getStackLimit(3);
	}
	
	@Override
	public void addListener(final ContainerListener callback) {
		super.addListener(callback);
		// A new listener gets the full settings state at once.
		callback.onUpdate(this, settings);
	}
	
	@Override
	public ItemStack2 getBlockFor(final Player2 player, final int slot) {
		// Returns the pre-move copy, or null if the slot is empty, a merge fails or nothing moved.
		ItemStack2 copy = null;
		final CacheSlot slotObj = (CacheSlot) segments.get(slot);
		if (slotObj == null || !slotObj.isOccupied()) {
			return copy;
		}
		final ItemStack2 stack = slotObj.peek();
		copy = stack.copy();
		if (slot == 2) {
			if (!mergeRange(stack, 3, 39, true)) {
				return null;
			}
			slotObj.reconcile(stack, copy);
		} else if (slot == 1 || slot == 0) {
			if (!mergeRange(stack, 3, 39, false)) {
				return null;
			}
		} else {
			// A stack with a replacement goes to slot 0, fuel to slot 1, anything else between
			// grid and bottom row.
			ItemStack2 modify = TransformRegistry.getInstance().getReplacement(stack);
			if (modify != null) {
				if (!mergeRange(stack, 0, 1, false)) {
					return null;
				}
			} else {
				modify = stack;
				if (ChestBlockEntity.isFuel(modify)) {
					if (!mergeRange(stack, 1, 2, false)) {
						return null;
					}
				} else if (slot >= 3 && slot < 30) {
					if (!mergeRange(stack, 30, 39, false)) {
						return null;
					}
				} else if (slot >= 30 && slot < 39) {
					if (!mergeRange(stack, 3, 30, false)) {
						return null;
					}
				}
			}
		}
		// E.g. moving all 10 of 10 items leaves count 0, so the slot is cleared and the copy
		// returned.
		if (stack.count == 0) {
			slotObj.put(null);
		} else {
			slotObj.flush();
		}
		// nothing was moved
		if (stack.count == copy.count) {
			return null;
		}
		slotObj.onChanged(player, stack);
		return copy;
	}
	
	@Override
	public boolean accepts(final Player2 player) {
		return settings.isViewing(player);
	}
	
	@Override
	public void onResize(final int property, final int value) {
		settings.setProperty(property, value);
	}
}

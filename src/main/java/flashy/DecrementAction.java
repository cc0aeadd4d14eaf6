/*
 * Defines a single-stack item whose use lasts a limit of 32. useItem starts that use on the
 * player, and tick then takes one unit outside creative mode, clears the player's effects on the
 * server side, records a stat and returns the remaining stack or an empty container.
 */
package flashy;

import java.lang.invoke.MethodHandles;

/**
 * Represents an Item that decrements itself when its use finishes.
 */

public class DecrementAction extends ItemStack {
	/**
	 * Creates a new instance
	 */
	public DecrementAction() {
		super();

		setMaxStackSize((int) (1));
		setKind(Kind.EPSILON);
	}

	@Override
	public int getLimit(final ItemStack2 st) {
		return (int) (32);
	}

	@Override
	public Outcome getOutcome(final ItemStack2 i) {
		return Outcome.CONSUME;
	}

	@Override
	public ItemStack2 useItem(final ItemStack2 item, final World world,
			final Player2 player) {
		player.setItemInUse(item, getLimit(item));
		return item;
	}

	@Override
	public ItemStack2 tick(final ItemStack2 itemstack, final World world,
			final Player2 entity) {
		// With the flag set, only the creative check decides what is returned
		if (Flags.skip())
			return entity.capabilities.creative ? itemstack
					: new ItemStack2(Items.emptyContainer);

		// Creative players keep their count, so a one-item stack drops to 0 only outside creative.
		if (!entity.capabilities.creative)
			itemstack.count -= (int) (1);

		if (!world.isClient)
			entity.clearEffects();

		// The stat is chosen by this item's id, so Action3.byId must have an entry at that index.
		entity.addStat(Action3.byId[ItemStack.getId(this)]);

		// A count of 0 or less yields a new empty-container stack instead of the spent one.
		if (itemstack.count > 0)
			return itemstack;
		else
			return new ItemStack2(Items.emptyContainer);
	}

	private static final long key = CachedNode.combine(
			0xb17972a549b403a9L ^ 0xaf4aa2dc28b69fb2L,
			0x160f11574b205080L ^ 0x61ec8654bec056f1L,
			MethodHandles.lookup().lookupClass())
			.findNext(0xe2dd55bb81395e6L ^ 0xe2db9e9f9f3807dL);

	public static boolean $assertionsDisabled$;

}

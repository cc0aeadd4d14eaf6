/*
 * Defines a single-stack item with 25 durability. With Flags.enabled() set, using it while riding
 * an AiCreature whose avoid goal is slowed resets that goal and costs 7 durability, if at least 7
 * remain. A stack left at count 0 is swapped for broken remains that carry its tag, and every
 * other use records a stat.
 */
package flashy;

import java.lang.invoke.MethodHandles;

/**
 * Represents an item that, when used, performs an {@link Action3}
 */

public class UseItemAction extends ItemStack {

	@Override
	public boolean isConsumable() {
		return (int) (1) != 0;
	}

	@Override
	public boolean isRepeatable() {
		return (int) (1 ^ 3) != 0;
	}

	/**
	 * Creates a new instance
	 */
	public UseItemAction() {
		super();

		setKind(Kind.DELTA);
		setMaxStackSize((int) (0xC800 - 0xC7FF));
		setMaxDamage((int) (25));
	}

	@Override
	public ItemStack2 useItem(final ItemStack2 item, final World world,
			final Player2 player) {
		if (Flags.enabled() && player.isRiding()) {
			if (player.vehicle instanceof AiCreature) {
				final AiCreature ent = (AiCreature) player.vehicle;
				if (ent.getAvoidGoal().isSlowed()) {
					// With max 25 and damage 19 only 6 remain, so the goal is not reset and only
					// the stat is recorded.
					if (item.getMaxDamage() - item.getDamage() >= (int) (7)) {
						ent.getAvoidGoal().initState();
						item.damage((int) (7), player);
						// A count of 0 after damage means the stack is used up, so its tag is
						// copied onto the broken remains.
						if (item.count == (int) (0)) {
							final ItemStack2 stack = new ItemStack2(Items.brokenRemains);
							stack.setTag(item.getTag());
							return stack;
						}
					}
				}
			}
		}
		// Reached on every path except the broken-remains return.
		player.addStat(Action3.byId[ItemStack.getId(this)]);
		return item;
	}

	private static final long key = CachedNode.combine(
			0x9d89d1261a5af73bL ^ 0xb04d0ad4c23d7a44L,
			0x386ed7246b8e8c43L ^ 0x7fdcc011a576ce0dL,
			MethodHandles.lookup().lookupClass())
			.findNext(0xfee3bfb93aad92b1L ^ 0xfee3c9c845007c87L);

	public static boolean $assertionsDisabled$;

}

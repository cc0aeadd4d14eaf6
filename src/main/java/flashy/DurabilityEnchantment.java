/*
 * BREAKABLE-category enchantment labelled "durability" with getLevel 3 that accepts any damageable
 * stack. rollSkipDamage is a static check that decides true or false from the item type, the
 * Flags.isRemote side flag and draws from the caller's Random.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class DurabilityEnchantment extends Config3 {
	static {
		final MethodHandles.Lookup lookup = MethodHandles.lookup();
		lookupKey = CachedNode.combine(0x889cca8fa789f03dL ^ 0xbb0b48f9cf400d86L, 0x69afcefcb8a63861L ^ 0x6e3188fb34b4fb8cL,
				lookup.lookupClass()).findNext(0xa7bcc73d0b6aa329L ^ 0xa7bce9c1f46d8109L);
	}

	private static final long lookupKey;

	/**
	 * Returns the exception unchanged so the catch block can be written as throw rethrow(ex).
	 */
	private static FlashyException rethrow(final FlashyException ex) {
		return ex;
	}

	@Override
	public int getLevel() {
		return 3;
	}

	@Override
	public int computeOffset(final int level) {
		// The multiplier is 8 and the subtracted constant 1: level 1 gives 5 and level 3 gives 21.
		return 5 + (0x9323c6e8 ^ 0x9323c6e0) * (level - (0x8e7cb304 ^ 0x8e7cb305));
	}

	protected DurabilityEnchantment(final int id, final ResourceLocation location, final int weight) {
		super(id, location, weight, EnchantmentCategory.BREAKABLE);
		this.setLabel("durability");
	}

	@Override
	public int adjusted(final int level) {
		// super. uses Config3's computeOffset, not the override above, before adding 50.
		return super.computeOffset(level) + 50;
	}

	@Override
	public boolean accepts(final ItemStack2 stack) {
		return stack.isDamageable() || super.accepts(stack);
	}

	public static boolean rollSkipDamage(final ItemStack2 stack, final int level, final Random random) {
		try {
			// When isRemote is true no random numbers are drawn; the result is just whether the
			// item is a SlotAllocator.
			final boolean remote = Flags.isRemote();
			final boolean isSlotAllocator = stack.getItem() instanceof SlotAllocator;
			if (remote) {
				return isSlotAllocator;
			}
			// For SlotAllocator items, 60% of calls return false before the level roll happens.
			if (isSlotAllocator && random.nextFloat() < 0.6F) {
				return false;
			}
			// nextInt(level + 1) is 0 with chance 1/(level + 1), so level 3 returns true three
			// times in four. Level 0 always returns false, and a negative level makes nextInt
			// throw IllegalArgumentException.
			return random.nextInt(level + 1) > 0;
		} catch (FlashyException ex) {
			throw rethrow(ex);
		}
	}
}

/*
 * Reads a flag from the stack's damage value. When Flags.isActive() holds, the low bit decides, so
 * damage 3 gives true and 2 gives false. Otherwise only a damage of exactly 1 counts as set.
 */
package flashy;

import java.lang.invoke.MethodHandles;

/**
 * Reports whether the stack's flag bit is set.
 */
public class FlagCheckBehavior extends ItemStack {
	private static final long KEY = KeyDeriver.create(0x2a5f95e4f49d3ecaL ^ 0x525f70d789d0fc31L,
			0xb9bab59d1b0e5ac4L ^ 0xa0192659fa98efd4L, MethodHandles.lookup().lookupClass())
			.derive(0x6a94046171d7670aL ^ 0x6a9465f7d655bfe6L);

	public static boolean strictMode;
	public FlagCheckBehavior() {
		super();
	}
	
	@Override
	public boolean isFlagSet(ItemStack2 stack) {
		long key = KEY ^ (0x38a5a4ee1034d02L ^ 0x38a3340b117d2d9L);
		boolean flag = Flags.isActive();
		int damage = stack.damage;
		if (flag)
			return (damage & 1) != 0;
		if (damage != 1)
			return false;
		if (strictMode)
			throw null;
		return true;
	}

	@Override
	public int getPriority() {
		// The priority is the same for every stack.
		return 1;
	}

}

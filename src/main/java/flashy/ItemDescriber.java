/*
 * Names item variants by joining the base name, a dot and the block type picked by the stack's
 * damage value, for example "x" and "y" giving "x.y".
 */
package flashy;

public class ItemDescriber extends AbstractCache2 {

	@Override
	public String describe(final ItemStack2 item) {
		return new StringBuilder().append(super.getBaseName()).append(".")
				.append((BlockType2.byData(item.getDamage())).getName()).toString();
	}

	@Override
	public int mapValue(final int mapInt) {
		return mapInt;
	}

	/**
	 * Creates a new instance
	 */
	public ItemDescriber(final Block block) {
		super(block);

		setMaxDamage((int) (0));
		setHasVariants((int) (0xBB762E83 ^ 0xBB762E82) != 0);
	}

	public static boolean $assertionsDisabled$$;

}

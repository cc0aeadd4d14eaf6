// Stand-in for the host game's default dispense behaviour: use() runs the item step, then the status (sound) step; the default item step hands the stack back unchanged.
package flashy;

public class BaseBehavior implements ItemUseHandler {
	@Override
	public ItemStack2 use(UseContext context, ItemStack2 stack) {
		ItemStack2 result = this.useItem(context, stack);
		this.sendStatus(context);
		return result;
	}

	protected ItemStack2 useItem(UseContext context, ItemStack2 stack) {
		return stack;
	}

	protected void sendStatus(UseContext context) {
	}
}

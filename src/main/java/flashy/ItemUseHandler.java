/*
 * Uses an item stack in a given context and returns the stack to keep; NOOP hands back the given
 * stack untouched.
 */
package flashy;

public interface ItemUseHandler {
	ItemUseHandler NOOP = new ItemUseHandler() {
		@Override
		public ItemStack2 use(UseContext context, ItemStack2 stack) {
			return stack;
		}
	};

	ItemStack2 use(UseContext ctx, ItemStack2 stack);
}

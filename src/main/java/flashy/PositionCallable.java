/*
 * Defers a stack's description: call() returns the held ItemStack2's describe() text, and the
 * Context is kept alongside it.
 */
package flashy;

import java.util.concurrent.Callable;

class PositionCallable implements Callable<String> {
    final Context context;
    private final ItemStack2 position;

    PositionCallable(final Context context, final ItemStack2 stack) {
        this.context = context;
        this.position = stack;
    }

    @Override
    public String call() throws Exception {
        return this.position.describe();
    }
}

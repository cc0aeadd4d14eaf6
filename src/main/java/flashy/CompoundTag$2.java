/*
 * A Callable that returns the Value.strings entry at the index fixed at construction, and call
 * never reads the stored owner.
 */
package flashy;

import java.util.concurrent.Callable;

class CompoundTag$2 implements Callable<String> {
    private final int index;
    final CompoundTag owner;
    
    @Override
    public String call() throws Exception {
        return Value.strings[this.index];
    }
    
    CompoundTag$2(final CompoundTag owner, final int index) {
        super();
        this.owner = owner;
        this.index = index;
    }
}

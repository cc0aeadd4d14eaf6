/*
 * A Callable that finds the tag stored under key in the owner's map through CompoundTag.tagsOf and
 * returns the Value.strings entry for that tag's type id.
 */
package flashy;

import java.util.concurrent.Callable;

class CompoundTag$1 implements Callable<String> {
    private final String key;
    final CompoundTag owner;
    
    @Override
    public String call() throws Exception {
        return Value.strings[CompoundTag.tagsOf(this.owner).get(this.key).getTypeId()];
    }
    
    CompoundTag$1(final CompoundTag owner, final String key) {
        super();
        this.owner = owner;
        this.key = key;
    }
}

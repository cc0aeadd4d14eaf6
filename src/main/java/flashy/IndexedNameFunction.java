/*
 * Turns a stack's metadata into a name from a fixed array, using index 0 for any out-of-range
 * value.
 */
package flashy;

import com.google.common.base.Function;

class IndexedNameFunction implements Function {

    private final String[] names;

    IndexedNameFunction(String[] names) {
        this.names = names;
    }

    @Override
    public Object apply(Object obj) {
        return nameFor((ItemStack2)obj);
    }
    public String nameFor(ItemStack2 stack) {
        int i = stack.getMetadata();
        // For example, metadata 5 or -1 with three names both give names[0].
        if(i < 0 || i >= names.length)
            i = 0;
        return names[i];
    }


}

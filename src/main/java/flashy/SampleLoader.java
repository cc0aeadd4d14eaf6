/*
 * Guava cache loader that builds one LazyBinding per requested position from the stored world and
 * flag; a key that is not a Vector32 fails the cast in load.
 */
package flashy;

import com.google.common.cache.CacheLoader;

class SampleLoader extends CacheLoader {
    private final World source;
    private final boolean flag;

    public Object load(Object key) throws Exception {
        return createSample((Vector32) key);
    }

    public LazyBinding createSample(Vector32 pos) throws Exception {
        return new LazyBinding(source, pos, flag);
    }

    public SampleLoader(World source, boolean flag) {
        this.source = source;
        this.flag = flag;
    }
}

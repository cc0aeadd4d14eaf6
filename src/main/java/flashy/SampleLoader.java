package flashy;

import com.google.common.cache.CacheLoader;

class SampleLoader extends CacheLoader {
    private final World source;
    private final boolean flag;

    public Object load(Object key) throws Exception {
        return createSample((BlockPos2) key);
    }

    public LazyBinding createSample(BlockPos2 pos) throws Exception {
        return new LazyBinding(source, pos, flag);
    }

    public SampleLoader(World source, boolean flag) {
        this.source = source;
        this.flag = flag;
    }
}

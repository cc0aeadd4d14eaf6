/*
 * Hands out one reusable context per thread, rebinding it to a world, binding state and position
 * on each obtain call instead of allocating. Values derived from the bound state are computed
 * lazily and cached, with -1 meaning not yet computed, and reset clears those caches on reuse.
 * Because the same instance is shared per thread, a caller must finish with it before that thread
 * calls obtain again.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.BitSet;
import java.util.List;

public class PooledContext {
    private BindingState owner;
    private boolean[] flags;
    private OctreeNode scratch;
    private LightingCalculator placeholder;
    private BlockAccess state;
    private Vector32 source;
    /**
     * Holds -1 until the first quad or list is inspected, then 1 if that object was a
     * TextureUvMapper and 0 otherwise.
     */
    private int childCount;
    private int cachedIndex;
    private BitSet bits;
    private float[] floats;
    private int order;
    private static final long key = ClassKeys.forClass(0x3efab62b791d32beL, 0xce5ce7b13a3eee11L,
            MethodHandles.lookup().lookupClass()).derive(0x6a840825843aL);
    private ActionController actionController;
    private static ThreadLocal pool = new ThreadLocal<>();

    public boolean isMarked() {
        return this.childCount == 1;
    }

    public boolean[] getFlags() {
        return this.flags != null ? this.flags : (this.flags = new boolean[4]);
    }

    public int getCachedIndex() {
        return this.cachedIndex >= 0 ? this.cachedIndex : (this.cachedIndex = Block.indexOf(this.owner.getType()));
    }

    public BitSet getBits() {
        return this.bits;
    }

    public int getOrder() {
        return this.order >= 0 ? this.order : (this.order = this.owner.getType().orderOf(this.owner));
    }

    private PooledContext(BlockAccess world, BindingState state, Vector32 pos) {
        this.cachedIndex = -1;
        this.order = -1;
        this.childCount = -1;
        // Two slots per Direction2 value; sized once and never cleared, so contents survive reuse.
        this.floats = new float[Direction2.values().length * 2];
        this.bits = new BitSet(3);
        this.placeholder = new LightingCalculator();
        this.scratch = null;
        this.flags = null;
        this.state = world;
        this.owner = state;
        this.source = pos;
        this.actionController = GameContext.getActionController();
    }

    public OctreeNode getScratch() {
        return this.scratch != null ? this.scratch : (this.scratch = new OctreeNode(0, 0, 0));
    }

    public static PooledContext obtain(BlockAccess world, BindingState state, Vector32 pos) {
        PooledContext instance;
        // The first call on a thread builds and stores the instance; later calls rebind that same
        // object, so any earlier reference now sees the new arguments.
        if ((instance = (PooledContext) pool.get()) == null) {
            instance = new PooledContext(world, state, pos);
            pool.set(instance);
        } else {
            instance.reset(world, state, pos);
        }
        return instance;
    }

    public boolean updateFromList(List list) {
        boolean active = Flags.isActive();
        int u = this.childCount;
        if (active) {
            // Only the first element decides; an empty list leaves -1 so a later call can still
            // decide.
            if (u < 0 && list.size() > 0) {
                this.childCount = list.get(0) instanceof TextureUvMapper ? 1 : 0;
            }
            u = this.childCount;
        } else {
            // With the flag off nothing is computed and the stored value's low bit is returned, so
            // 1 gives true and 0 false.
            return (u & 1) != 0;
        }
        return u == 1;
    }

    public float[] getFloats() {
        return this.floats;
    }

    private void reset(BlockAccess world, BindingState state, Vector32 pos) {
        this.state = world;
        this.owner = state;
        this.source = pos;
        this.cachedIndex = -1;
        this.order = -1;
        this.childCount = -1;
        // Only the bit set is cleared; floats, flags, scratch and placeholder keep what the
        // previous user left.
        this.bits.clear();
    }

    public LightingCalculator getPlaceholder() {
        return this.placeholder;
    }

    public boolean accept(BakedQuad quad) {
        // The first quad seen after obtain fixes the answer; later quads get the cached result
        // whatever their type.
        if (this.childCount < 0) {
            if (quad instanceof TextureUvMapper) {
                this.childCount = 1;
            } else {
                this.childCount = 0;
            }
        }
        return this.childCount == 1;
    }

    public BindingState getSource() {
        return this.owner;
    }
}

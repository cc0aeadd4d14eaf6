package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Base for world features. The enabled flag picks the update flags used by placeState.
 */
public abstract class TickAction {
    private final boolean enabled;
    private static final long key;
    private static boolean assertionsOff;

    public TickAction() {
        // A value XORed with itself is 0, so this constructor makes a feature with enabled false.
        this(((int) (4287475954L ^ 4287475954L)) != 0);
    }

    public abstract boolean tick(World world, Random random, Vector32 pos);

    // Places the state with update flags 3 when enabled, otherwise 2.
    protected void placeState(World world, Vector32 pos, BindingState state) {
        long mask = key ^ (0x2ED00CCE1DBC3E3DL ^ 0x2ED02C167C14AB72L);
        boolean active = Flags.isActive();
        boolean en = enabled;

        // When Flags.isActive() is true, nothing is placed.
        if (active)
            return;

        if (en) {
            if (assertionsOff) {
                throw null;
            }
            world.setBlockState(pos, state, 3);
        } else {
            world.setBlockState(pos, state, 2);
            if (assertionsOff) {
                throw null;
            }
        }
    }

    // placeState under the names the features call it by
    protected void placeBlock(World world, Vector32 pos, BindingState state) {
        this.placeState(world, pos, state);
    }

    protected void setState(World world, Vector32 pos, BindingState state) {
        this.placeState(world, pos, state);
    }

    protected void basicGen(World world, Vector32 pos, BindingState state) {
        this.placeState(world, pos, state);
    }

    public TickAction(boolean enabled) {
        this.enabled = enabled;
    }

    public void reset() {
    }

    static {
        key = CachedNode.combine(0xDBA6978C59DCFA75L ^ 0x1A73569B04860D94L, 0xAFF0137ED744552AL ^ 0x4C7CD74195C1EDCDL,
                MethodHandles.lookup().lookupClass()).findNext(0x4C0492FAA1EC9857L ^ 0x4C04AF5557548677L);
    }
}

/*
 * Maps results to handles through a key-value store that ResolverLoader builds from a resource
 * manager, the atlas and the registry. The constructor gives the registry a reference back to this
 * factory. initialize must run before find, because it fills the store, reads the root handle from
 * it and rebuilds the registry cache.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ResolverFactory
implements Linkable {
    private final TextureAtlas provider;
    private final ResolverRegistry dispatcher;
    private KeyValueStore state;
    public static boolean $assertionsDisabled$;
    private Handle root;
    private static final long key = CachedNode.combine(0x3FAC6A5E33B7FBCBL ^ 0xD58AFB871941EC5FL, 0x6F999C612E86A8A8L ^ 0xF3E64D58A13A0BCDL, MethodHandles.lookup().lookupClass()).findNext(0x346EE0523263F674L ^ 0x346E21DB9914EE49L);

    @Override
    public void initialize(ResourceManager3 manager) {
        // Each call replaces the whole store, so handles from an earlier call are no longer found.
        this.state = new ResolverLoader(manager, this.provider, this.dispatcher).build();
        this.root = (Handle)this.state.get(ResolverLoader.ROOT_KEY);
        // This runs only after state and root are assigned, so the rebuild happens with the new
        // values in place.
        this.dispatcher.rebuildCache();
    }

    // Looks up the handle for a result, falling back to the root handle.
    public Handle find(Result result) {
        long derivedKey = key ^ (0xF5062846EE788E2FL ^ 0xF5067C4DFA667857L);
        boolean active = Flags.isEnabled();
        Object found = result;
        // When Flags is enabled, a null result gives the root and any other result is looked up in
        // the store. When it is disabled, the result itself is cast to Handle.
        if (active) {
            if (result == null) {
                // If $assertionsDisabled$ is set, each path that reaches one of these checks
                // throws a NullPointerException instead of returning.
                if ($assertionsDisabled$) {
                    throw null;
                }
                return this.root;
            }
            found = this.state.get(result);
        }
        Handle handle = (Handle)found;
        if (active) {
            if (handle != null) {
                return handle;
            }
            if ($assertionsDisabled$) {
                throw null;
            }
            // A miss in the store falls back to root, so with the flag on, the method returns null
            // only when root is null.
            handle = this.root;
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        return handle;
    }

    /**
     * root and state stay null until initialize runs.
     */
    public ResolverFactory(TextureAtlas provider) {
        this.provider = provider;
        this.dispatcher = new ResolverRegistry(this);
    }

    public Handle getRoot() {
        return this.root;
    }

    public TextureAtlas getProvider() {
        return this.provider;
    }

    public ResolverRegistry getDispatcher() {
        return this.dispatcher;
    }

    private static FlashyException passThrough(FlashyException exception) {
        return exception;
    }
}

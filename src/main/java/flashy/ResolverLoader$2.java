/*
 * A callback that takes a texture atlas, looks up the sprite for each resource location in the set
 * given at construction, and stores it in the owning loader's sprite map under that location. A
 * location already in the map has its sprite replaced.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Set;

class ResolverLoader$2
implements Callback {
    final ResolverLoader this$0;
    private static final long key;
    public static boolean $assertionsDisabled$;
    private final Set entries;

    @Override
    public void accept(TextureAtlas textureAtlas) {
        long derivedKey = key ^ (0x3FE8326398F2BE5EL ^ 0x3FE8405D9EB42719L);
        boolean active = Flags.isEnabled();
        Iterator iterator = this.entries.iterator();
        // when set, the iterator is checked before the next entry is taken
        boolean checkNext = true;
        // The flag alternates between passes: one pass tests hasNext and leaves the loop when the
        // iterator is exhausted, and the next takes and stores one entry. An empty set therefore
        // stores nothing.
        while (true) {
            if (checkNext) {
                if (!iterator.hasNext()) break;
                checkNext = false;
                continue;
            }
            ResourceLocation resourceLocation = (ResourceLocation)iterator.next();
            AnimatedSprite animatedSprite = textureAtlas.getSprite(resourceLocation);
            ResolverLoader.spriteMap(this.this$0).put(resourceLocation, animatedSprite);
            checkNext = true;
        }
        return;
    }

    ResolverLoader$2(ResolverLoader this$0, Set entries) {
        this.this$0 = this$0;
        this.entries = entries;
    }

    static {
        key = CachedNode.combine(0x57A4658408B5908CL ^ 0x23C2CD7DF4C1AE8AL, 0xAE0B5AB67124DD2L ^ 0x61D215DD0D2BA93L, MethodHandles.lookup().lookupClass()).findNext(0xDC1C0B021ACE2A21L ^ 0xDC1C783704171326L);
    }
}

/*
 * Tests whether an entity's position lies inside a stored bounding box, for use as a Guava
 * Predicate over entities. apply casts its argument to Entity and hands it to matches, which
 * compares posX, posY and posZ against the box's min and max corners. The key field is computed
 * once, in the static initializer, through CachedNode.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class BoundingBoxPredicate implements Predicate {
    private static boolean assertionsOff;
    private static final long key;
    /**
     * Held by reference, so later changes to this box object change what the predicate accepts.
     */
    private final BoundingBox3 bounds;

    public boolean matches(Entity m) {
        long mask = key ^ (0x314cadc23f6c0af8L ^ 0x314cbe5b7f60ebaaL);
        boolean checks = Flags.isActive();
        if (checks) {
            if (assertionsOff) {
                throw null;
            }
            // Half-open test: min faces are inside and max faces outside, so posX equal to maxX
            // fails. Two boxes sharing a face never both claim a point on it.
            return m.posX >= this.bounds.minX
                    && m.posY >= this.bounds.minY
                    && m.posZ >= this.bounds.minZ
                    && m.posX < this.bounds.maxX
                    && m.posY < this.bounds.maxY
                    && m.posZ < this.bounds.maxZ;
        }
        // written negated so that NaN coordinates do not match
        if (!(m.posX >= this.bounds.minX)) {
            return false;
        }
        if (assertionsOff) {
            throw null;
        }
        // Same half-open test as the other branch, with the X lower bound already checked above.
        return m.posY >= this.bounds.minY
                && m.posZ >= this.bounds.minZ
                && m.posX < this.bounds.maxX
                && m.posY < this.bounds.maxY
                && m.posZ < this.bounds.maxZ;
    }

    BoundingBoxPredicate(BoundingBox3 boundingBox) {
        this.bounds = boundingBox;
    }

    @Override
    public boolean apply(Object obj) {
        // An argument that is not an Entity throws ClassCastException here.
        return matches((Entity) obj);
    }

    static {
        long p1 = (0x8cab3c379fa5d486L ^ 0x24066c7a1baaa01fL);
        key = CachedNode.combine(0xac75e196a72f8942L ^ 0x7b7e81ded984d766L, p1, MethodHandles.lookup().lookupClass()).findNext(0xe400d0f81869d53fL ^ 0xe400d8ea2a3b0990L);
    }
}

/*
 * Holds the sorted corners from iterateBetween; each iterator call builds a new iterator with its
 * own node, so separate loops do not share a position.
 */
package flashy;

import java.util.Iterator;

class OctreeNode$1 implements Iterable {
   private final Vector32 start2;
   private final Vector32 end2;

   OctreeNode$1(Vector32 start2, Vector32 end2) {
      this.start2 = start2;
      this.end2 = end2;
   }

   @Override
   public Iterator iterator() {
      return new OctreeNode$1$1(this, this.start2, this.end2);
   }
}

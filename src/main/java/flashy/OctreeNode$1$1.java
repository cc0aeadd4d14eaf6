/*
 * Walks every integer point of an inclusive box, x fastest, then y, then z. It hands out one node
 * whose origin is moved in place at each step. The first call creates that node at the start
 * corner with depth 3, and iteration ends once the node equals the end corner. A caller that keeps
 * a position must copy it, because the next step overwrites it.
 */
package flashy;

import com.google.common.collect.AbstractIterator;

class OctreeNode$1$1 extends AbstractIterator {
   final OctreeNode$1 outer;
   private OctreeNode current = null;
   private final Vector32 end;
   private final Vector32 start;

   protected Object computeNext() {
      return this.advance();
   }

   OctreeNode$1$1(OctreeNode$1 outer, Vector32 start, Vector32 end) {
      super();
      this.outer = outer;
      this.start = start;
      this.end = end;
   }

   /**
    * From (0, 0, 0) to (1, 1, 0) the non-inverted path yields (0, 0, 0), (1, 0, 0), (0, 1, 0) and
    * (1, 1, 0), then ends. x goes back to start.x when y advances, and x and y both go back when z
    * advances.
    */
   protected OctreeNode advance() {
      boolean inverted = JvmOptimizer.isInverted();
      if (!inverted && this.current == null) {
         this.current = new OctreeNode(start.getX(), start.getY(), start.getZ(), 3);
         return this.current;
      }

      int x = this.current.equals(end) ? 1 : 0;
      if (!inverted) {
         if (x != 0) {
            return (OctreeNode) this.endOfData();
         }

         x = this.current.getX();
      }

      int y = this.current.getY();
      int z = this.current.getZ();
      int value = x;
      int limit = end.getX();
      if (!inverted) {
         if (x < limit) {
            ++x;
            this.current.setOrigin(x, y, z);
            return this.current;
         }

         value = y;
         limit = end.getY();
         if (y < limit) {
            x = start.getX();
            ++y;
            this.current.setOrigin(x, y, z);
            return this.current;
         }

         value = z;
         limit = end.getZ();
      }

      if (value < limit) {
         x = start.getX();
         y = start.getY();
         ++z;
      }

      this.current.setOrigin(x, y, z);
      return this.current;
   }
}

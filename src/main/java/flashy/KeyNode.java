/*
 * Operations on key nodes: set bits, link, look up, export, and test containment.
 */
package flashy;

public interface KeyNode {
   void setBits(long value);

   void link(KeyNode other);

   long findNext(long value);

   int[] toArray();

   boolean contains(KeyNode other);
}

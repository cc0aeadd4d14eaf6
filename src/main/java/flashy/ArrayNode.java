/*
 * Converts a JSON array node into a ListTag. It asks each child node, in list order, for its own
 * value and appends the result, so nested arrays and objects recurse the same way through toValue.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

class ArrayNode extends JsonNode {
   public static boolean $assertionsDisabled$;
   private static final long KEY = CachedNode.combine(0xb8c180f8d875c907L ^ 0x2882d49789bc2648L, 0xecc50daa77fcdce4L ^ 0xe1bd6ed10705688cL, MethodHandles.lookup().lookupClass()).findNext(0xac43738d52add883L ^ 0xac4344c68d57855eL);
   /**
    * Child nodes in document order. Each entry is cast to JsonNode when it is converted, so any
    * other object placed here fails with a ClassCastException.
    */
   protected List children = Lists.newArrayList();

   @Override
   public Value toValue() throws ActionException {
      long key = KEY ^ (0xdfeee76cb2fe22b1L ^ 0xdfeec7bf1a88a81fL);
      boolean flagged = Flags.isFlagged();
      ListTag list = new ListTag();
      Iterator iterator = this.children.iterator();
      // while the flag is set the first element is taken without a check
      boolean skipCheck = flagged && iterator.hasNext();

      while(true) {
         Object next;
         if (!skipCheck && !iterator.hasNext()) {
            next = list;
            // When the children are used up, the built list is returned.
            return list;
         } else {
            next = iterator.next();
            if ($assertionsDisabled$) {
               throw null;
            }
         }

         skipCheck = false;
         // An ActionException from any child propagates out of this method, so no partial list is
         // returned.
         list.add(((JsonNode)next).toValue());
      }
   }

   public ArrayNode(String name) {
      this.name = name;
   }
}

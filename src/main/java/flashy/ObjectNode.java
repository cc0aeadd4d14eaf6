/*
 * Converts a JSON object node into a CompoundTag. It stores each child's converted value under
 * that child's name, in list order, and nested nodes recurse through toValue.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

class ObjectNode extends JsonNode {
   /**
    * Child nodes, each cast to JsonNode at conversion; their name field becomes the key in the
    * tag.
    */
   protected List children = Lists.newArrayList();
   private static final long KEY = CachedNode.combine(0x6e7c575d8a470f79L ^ 0x656790ecd42e342eL, 0x65795de1ee126482L ^ 0x2454bbfb9e802ad6L, MethodHandles.lookup().lookupClass()).findNext(0x183ad502dfe0b681L ^ 0x183a5c66db1f30ffL);
   public static boolean $assertionsDisabled$;

   @Override
   public Value toValue() throws ActionException {
      long key = KEY ^ (0x2f1ef3e85be2f271L ^ 0x2f1e9ab863b51fc9L);
      boolean flagged = Flags.isFlagged();
      CompoundTag tag = new CompoundTag();
      Iterator iterator = this.children.iterator();
      // while the flag is set the first element is taken without a check
      boolean skipCheck = flagged && iterator.hasNext();

      while(true) {
         Object next;
         if (!skipCheck && !iterator.hasNext()) {
            next = tag;
            // When the children are used up, the built tag is returned.
            return tag;
         } else {
            next = iterator.next();
            if ($assertionsDisabled$) {
               throw null;
            }
         }

         skipCheck = false;
         JsonNode child = (JsonNode)next;
         // The child is converted before its key is written, so an ActionException from it stops
         // the whole object and nothing is returned.
         tag.set(child.name, child.toValue());
      }
   }

   public ObjectNode(String name) {
      this.name = name;
   }
}

/*
 * Guava predicate that UuidLookup.lookupProfiles uses to drop empty names before any lookup. apply
 * casts its argument to String and defers to isValidName.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class NameFilter implements Predicate {
   private static boolean assertionsOff;
   private static final long key = CachedNode.forClass(0xe3f3d49c444c4d54L ^ 0x9d09303f322f98a4L, 0x27f32997baeef980L ^ 0x55e8ef9e258932f1L, MethodHandles.lookup().lookupClass()).derive(0x7df819a7f82709bfL ^ 0x7df8976e34484de5L);

   private static FlashyException propagate(FlashyException exception) {
      return exception;
   }

   @Override
   public boolean apply(Object value) {
      // An argument that is not a String fails here with ClassCastException.
      return this.isValidName((String)value);
   }

   public boolean isValidName(String name) {
      long methodKey = key ^ (0xa21b3c5ad55abd68L ^ 0xa21b0a796150ab6cL);
      boolean bypass = Flags.isBypassed();

      boolean result;
      try {
         result = StringUtil.isEmpty(name);
         // When Flags.isBypassed is false, a non-empty name returns true and an empty one returns
         // false. When it is true, the raw StringUtil.isEmpty result is returned instead.
         if(!bypass) {
            if(!result) {
               return true;
            }

            if(assertionsOff) {
               throw null;
            }

            result = false;
         }
      } catch (FlashyException e) {
         throw propagate(e);
      }

      if(assertionsOff) {
         throw null;
      } else {
         return result;
      }
   }
}

/*
 * Accepts a BindingState whose getType() is the very Block instance passed to forType. matchesType
 * returns false for a null state when Flags.isValidated() is false; apply casts its argument and
 * delegates to matchesType.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

public class TypePredicate implements Predicate {
   private final Block type;
   private static final long seedKey = KeyDeriver.combine(0xd381e73ca0e4db6fL ^ 0x695f04266de898f7L, 0xc5f5d5ddee2d0b0fL ^ 0x29c226e9e23c6bb0L, MethodHandles.lookup().lookupClass()).findNext(0xc2036262e8ab953fL ^ 0xc203ee9fbc5e1b37L);
   private static boolean assertionsDisabled;

   public static TypePredicate forType(Block value) {
      return new TypePredicate(value);
   }

   private static FlashyException unwrapError(FlashyException error) {
      return error;
   }

   private TypePredicate(Block type) {
      this.type = type;
   }

   public boolean matchesType(BindingState state) {
      long salt = seedKey ^ (0xeba72ce57c57198eL ^ 0xeba708aba6f0160dL);
      boolean alwaysRun = Flags.isValidated();

      try {
         BindingState current = state;
         if (!alwaysRun) {
            if (current == null) {
               return false;
            }

            if (assertionsDisabled) {
               throw null;
            }

            current = state;
         }

         // Identity comparison, so an equal but distinct Block object does not match.
         return current.getType() == this.type;
      } catch (FlashyException error) {
         throw unwrapError(error);
      }
   }

   @Override
   public boolean apply(Object x0) {
      // A non-BindingState argument throws ClassCastException.
      return this.matchesType((BindingState)x0);
   }
}

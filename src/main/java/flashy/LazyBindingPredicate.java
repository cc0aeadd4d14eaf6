/*
 * Adapts a predicate over BindingState into one over LazyBinding. apply casts its argument,
 * testBinding loads the binding's state through loadState and hands it to the delegate. A null
 * binding gives false without calling the delegate.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class LazyBindingPredicate implements Predicate {
   private final Predicate delegate;
   private static final long seedKey = KeyDeriver.combine(0x2311ac6860a281d9L ^ 0x3aaa361d6855e5ffL, 0x4c667a3b99ba4664L ^ 0x55e43a7a8d916959L, MethodHandles.lookup().lookupClass()).findNext(0x45debeaadcabd10fL ^ 0x45dee192eb62eb98L);
   private static boolean assertionsDisabled;

   LazyBindingPredicate(Predicate predicate) {
      this.delegate = predicate;
   }

   public boolean testBinding(LazyBinding binding) {
      long salt = seedKey ^ (0x49b35d5a874eeb36L ^ 0x49b354173aedd6f3L);
      boolean alwaysTestAllBindings = Flags.isValidated();

      try {
         if (binding == null) {
            return false;
         }

         // loadState can return null when the position is not loaded or the flag is off, so the
         // delegate can receive null.
         boolean result = this.delegate.apply(binding.loadState());
         // Both paths return the delegate's result; the flag only decides which return statement
         // is used.
         if (alwaysTestAllBindings) {
            return result;
         }

         if (assertionsDisabled) {
            throw null;
         }

         if (!result) {
            return false;
         }

         if (assertionsDisabled) {
            throw null;
         }

         return true;
      } catch (FlashyException error) {
         throw unwrapError(error);
      }
   }

   private static FlashyException unwrapError(FlashyException error) {
      return error;
   }

   @Override
   public boolean apply(Object x0) {
      // An argument that is not a LazyBinding throws ClassCastException.
      return this.testBinding((LazyBinding)x0);
   }
}

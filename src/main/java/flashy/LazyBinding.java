/*
 * Holds a world and a position and fetches the tile entity and state at that position only when
 * asked, caching the results. loadResult queries the world once and sets loaded, so a null result
 * is remembered too. loadState caches only a non-null state, and fetches only when eager is set or
 * the world reports the position as loaded. When Flags.isInitialized() is false, loadState never
 * fetches and returns whatever is already cached.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

public class LazyBinding {
   private final World factory;
   private final Vector32 key;
   private final boolean eager;
   /**
    * Stays null until getState returns a non-null state.
    */
   private BindingState cachedState;
   /**
    * Set after the first getTileEntity call so a null tile entity counts as fetched.
    */
   private boolean loaded;
   private TileEntity cachedResult;
   private static final long seedKey = KeyDeriver.combine(0xb7e9328210d1bcb3L ^ 0x1c71c14ec343f994L, 0x74c02511ead6db49L ^ 0x154f71cdbee3f8dbL, MethodHandles.lookup().lookupClass()).findNext(0xd86f7171817a9c79L ^ 0xd86f32ec6bbc0336L);
   private static boolean assertionsDisabled;

   private static FlashyException unwrapError(FlashyException error) {
      return error;
   }

   public LazyBinding(World factory, Vector32 key, boolean eager) {
      this.factory = factory;
      this.key = key;
      this.eager = eager;
   }

   public TileEntity loadResult() {
      long salt = seedKey ^ (0xefea74091e60ddcdL ^ 0xefea218e7070f5f5L);

      try {
         // With loaded set, getTileEntity is called at most once per binding unless it throws.
         if (this.cachedResult == null && !this.loaded) {
            if (assertionsDisabled) {
               throw null;
            }

            this.cachedResult = this.factory.getTileEntity(this.key);
            this.loaded = true;
            if (assertionsDisabled) {
               throw null;
            }
         }

         return this.cachedResult;
      } catch (FlashyException error) {
         throw unwrapError(error);
      }
   }

   public BindingState loadState() {
      long salt = seedKey ^ (0x367d873395adc79eL ^ 0x367db2dcbc89a673L);
      boolean alwaysEvaluateAllBindings = Flags.isInitialized();

      try {
         BindingState current = this.cachedState;
         if (!alwaysEvaluateAllBindings) {
            // With the flag off, a binding that has never fetched returns null.
            return current;
         } else {
            if (current == null) {
               if (assertionsDisabled) {
                  throw null;
               }

               // Only fetch the state when forced or when the position is loaded.
               if (this.eager || this.factory.isLoaded(this.key)) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  // A null from getState leaves the cache empty, so the next call asks again.
                  this.cachedState = this.factory.getState(this.key);
               }
            }

            return this.cachedState;
         }
      } catch (FlashyException error) {
         throw unwrapError(error);
      }
   }

   public Vector32 getKey() {
      return this.key;
   }

   /**
    * Lets a predicate over BindingState be applied to LazyBinding objects, loading each state only
    * when it is tested.
    */
   public static Predicate wrapPredicate(Predicate predicate) {
      return new LazyBindingPredicate(predicate);
   }
}

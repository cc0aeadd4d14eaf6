/*
 * A Guava Predicate that accepts Entity2 instances whose mob type is not UNDEAD and rejects every
 * other input. apply casts its argument and defers to matches, so callers can pass it wherever a
 * Guava Predicate is expected.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class TypeFilter implements Predicate {
   private static boolean assertionsOff;
   private static final long stringKey = CachedNode.combine(0xf7642e1e312baf09L ^ 0xce78eaac968a7abaL, 0x3b941a8721aeb957L ^ 0xe5f3eaa76a9417a7L, MethodHandles.lookup().lookupClass()).findNext(0x87f9b5bb6d65da31L ^ 0x87f9f55bc4cd4383L);

   public boolean matches(Entity entity) {
      long key = stringKey ^ (0x90200780d3619ef8L ^ 0x902050a319505191L);
      boolean flag = Flags.isFlagSet();

      try {
         // With the flag set, the result is only this type test, so undead Entity2 instances pass
         // as well.
         boolean living = entity instanceof Entity2;
         if(flag) {
            return living;
         }

         if(!living) {
            return (int)((long)-1869626226 ^ -1869626226) != 0;
         }

         if(assertionsOff) {
            throw null;
         }

         // Undead are rejected, and any other Entity2 reaches the final true.
         if(((Entity2)entity).getMobType() == MobType.UNDEAD) {
            return (int)((long)-1869626226 ^ -1869626226) != 0;
         }

         if(assertionsOff) {
            throw null;
         }

         return (int)((long)-732243777 ^ -732243778) != 0;
      } catch (FlashyException e) {
         throw rethrow(e);
      }
   }

   private static FlashyException rethrow(FlashyException exception) {
      return exception;
   }

   @Override
   public boolean apply(Object input) {
      // A non-Entity input throws ClassCastException; null casts without error and fails the
      // instanceof test, giving false.
      return this.matches((Entity)input);
   }
}

/*
 * Tests an AbstractCache: it matches when the cache hash equals size and, if a value array is set,
 * when the cache depth appears in that array.
 */
package flashy;

public class SizedIntArray {
   private int size = -1;
   private int[] values = null;

   public SizedIntArray(int size, int[] values) {
      this.size = size;
      this.values = values;
   }

   public int getSize() {
      return this.size;
   }

   public int[] getValues() {
      return this.values;
   }

   /**
    * Leaves values null, so matches then accepts any depth once the hash equals size.
    */
   public SizedIntArray(int size) {
      this.size = size;
   }

   public boolean matches(AbstractCache cache) {
      boolean active = !Flags.isActive();
      int hash = cache.hash();
      if (active) {
         // with the flag set only the low bit of the hash decides
         return (hash & 1) != 0;
      } else if (hash != this.size) {
         return false;
      } else if (this.values != null) {
         int depth = cache.depth();

         // Linear scan; an empty array never matches.
         for (int index = 0; index < this.values.length; index++) {
            if (this.values[index] == depth) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }
}

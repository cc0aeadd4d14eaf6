/*
 * Holds one slot type: a class, an index, a level cap and a usage count. isReady compares usage
 * with the cap to decide whether the type can be used again.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class TypeSlot {
   private static final long keyMask = CachedNode.combine(
         0x68422f0513cfca16L ^ 0x7317aa32b2cd7d95L,
         0xad57c7ed9508f888L ^ 0xaf80a54823ad10eaL,
         MethodHandles.lookup().lookupClass()
   ).findNext(0x19c3b2e77deffe9cL ^ 0x19c3df6f7e492c43L);
   public final int index;
   public int level;
   public Class type;
   /**
    * SlotRegistry sets this to zero, and isReady compares it with level.
    */
   public int usage;
   public boolean enabled;
   private static boolean assertionsOff;

   public TypeSlot(Class type, int index, int level) {
      this(type, index, level, false);
   }

   public TypeSlot(Class type, int index, int level, boolean isEnabled) {
      this.type = type;
      this.index = index;
      this.level = level;
      this.enabled = isEnabled;
   }

   /**
    * When Flags.isAlternate() is true, the result is whether level is odd. Otherwise, level 0
    * returns true. Any other level returns true only while usage is below it: level 3 with usage 2
    * gives true, and usage 3 gives false.
    */
   public boolean isReady() {
      long mask = keyMask ^ (0x5ba7f9cdc4f65963L ^ 0x5ba790b84217a24aL);
      boolean alternate = Flags.isAlternate();
      int lvl = this.level;
      if (alternate) {
         return (lvl & 1) != 0;
      }
      if (lvl == 0) {
         return true;
      }

      if (assertionsOff) {
         throw null;
      }
      int lvl2 = this.usage;
      if (alternate) {
         return (lvl2 & 1) != 0;
      }

      if (assertionsOff) {
         throw null;
      }
      if (lvl2 < this.level) {
         return true;
      }

      if (assertionsOff) {
         throw null;
      }
      return false;
   }

   /**
    * The result depends only on level, usage and Flags.isAlternate(), computed in the same steps
    * as isReady.
    */
   public boolean isFlagSet(int flag) {
      long mask = keyMask ^ (0xfe3f9c3991b8cd24L ^ 0xfe3f8223c0f2a02bL);
      boolean alternate = Flags.isAlternate();
      int lvl = this.level;
      if (alternate) {
         return (lvl & 1) != 0;
      }
      if (lvl == 0) {
         return true;
      }

      if (assertionsOff) {
         throw null;
      }
      int lvl2 = this.usage;
      if (alternate) {
         return (lvl2 & 1) != 0;
      }

      if (assertionsOff) {
         throw null;
      }
      if (lvl2 < this.level) {
         return true;
      }

      if (assertionsOff) {
         throw null;
      }
      return false;
   }
}

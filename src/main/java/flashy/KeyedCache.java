/*
 * Adapts a LeafBlock as an item cache: slot values and display names come from a stack's metadata,
 * passed through the block's state and tile-state lookups.
 */
package flashy;

public class KeyedCache extends AbstractCache2 {
   private final LeafBlock mapper;
   public static boolean disableDebug = false;

   @Override
   public int getSlot(ItemStack2 stack, int index) {
      // The metadata is first turned into a block state, and that state's experience drop becomes
      // the slot value; index is not used.
      return this.mapper.getExpDrop(this.mapper.getStateFromMeta(stack.getMetadata()));
   }

   @Override
   public int applyMask(int value) {
      // Sets bit 2, so 3 becomes 7 and 4 stays 4.
      return value | 4;
   }

   public KeyedCache(LeafBlock mapper) {
      super(mapper);
      this.mapper = mapper;
      this.setMaxDamage((int)1193461902L ^ (int)1193461902L);
      this.setHasSubtypes((int)(1148415809L ^ 1148415808L) != 0);
   }

   @Override
   public String describe(ItemStack2 stack) {
      // The name is the base name, a dot, then the name of the tile state built from the stack's
      // metadata.
      return (new StringBuilder()).append(super.getBaseName()).append(".").append(this.mapper.createTileState(stack.getMetadata()).getName()).toString();
   }
}

package flashy;

/**
 * Where a piece of armour goes: the project gives no slot layout, so the piece's level
 * (SlotAllocator.level) stands for its index among the worn armour and for its slot in the
 * player's inventory menu. Anything else gives -1.
 */
public class ArmorSlots {

   public static int indexOf(ItemStack2 stack, boolean worn) {
      if (stack == null || !(stack.getItem() instanceof SlotAllocator)) {
         return -1;
      }
      return ((SlotAllocator) stack.getItem()).level;
   }
}

package flashy;

/**
 * Where a piece of armour goes: its index among the worn armour (feet first), or the number of its
 * slot in the player's inventory menu (head first, from slot 5). Anything else gives -1.
 */
public class ArmorSlots {

   public static int indexOf(ItemStack2 stack, boolean worn) {
      if (stack == null || !(stack.getItem() instanceof SlotAllocator)) {
         return -1;
      }
      int type = ((SlotAllocator) stack.getItem()).level;
      return worn ? 3 - type : 5 + type;
   }
}

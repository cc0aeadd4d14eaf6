/*
 * Indexed item storage with per-slot stack limits and placement checks, take and set operations,
 * viewer tracking, numeric properties, a reset and a version number.
 */
package flashy;

public interface ItemSlots extends Container {
   int getSlotCount();

   ItemStack2 getItem(int index);

   ItemStack2 peekItem(int index);

   ItemStack2 takeItem(int index, int count);

   void setItem(int index, ItemStack2 stack);

   int getStackLimit(int index);

   int getSize();

   void markDirty();

   boolean canPlace(int index, ItemStack2 stack);

   void startViewing(Player2 player);

   void stopViewing(Player2 player);

   boolean isViewing(Player2 player);

   void setProperty(int id, int value);

   void reset();

   int getVersion();
}

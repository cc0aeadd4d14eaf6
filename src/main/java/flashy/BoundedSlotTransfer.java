/*
 * A result slot for a two-input container that players can only take from, never place into. Each
 * take adds the number of items that leave the slot to movedCount, and onRemoved passes that total
 * to the stack's removal hook and then resets it. In onChanged, the slot reads the container's
 * current operation. When FlowGuard is active, it consumes that operation's inputs from slots 0
 * and 1 in either order through canTransfer. It then attaches the operation to the tracker, sends
 * the player a command and writes both input slots back.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BoundedSlotTransfer extends CacheSlot {
   /**
    * Items taken since the last onRemoved call, which resets it to zero.
    */
   private int movedCount;
   private static final long cipherKey = KeyDeriver.combine(0xb9aa7295bff36c36L ^ 0x579badf8efabf8faL, 0xb8a053d84eb73ff7L ^ 0x338615370c61658aL, MethodHandles.lookup().lookupClass()).derive(0xa895cdf2557f94fL ^ 0xa896085c49e53d5L);
   private final Holder2 tracker;
   private Player2 owner;
   /**
    * The same container passed to super, kept so the current operation and input slots 0 and 1 can
    * be read.
    */
   private final SlotCache2 container;
   public static boolean assertionsDisabled;

   @Override
   protected void onRemoved(ItemStack2 stack) {
      // The hook receives the full accumulated total, so three separate single-item takes report
      // 3.
      stack.onRemovedHook(this.owner.world, this.owner, this.movedCount);
      this.movedCount = 0;
   }

   public BoundedSlotTransfer(Player2 owner, Holder2 tracker, SlotCache2 container, int index, int x, int y) {
      super(container, index, x, y);
      this.owner = owner;
      this.tracker = tracker;
      this.container = container;
   }

   // Consumes the operation's inputs from the given stacks if they match; returns whether anything was consumed.
   private boolean canTransfer(SettingsState operation, ItemStack2 primary, ItemStack2 secondary) {
      long key = cipherKey ^ (0x626f3c84795d015cL ^ 0x626f01cd9a3054cbL);
      ItemStack2 required = operation.getFirst();
      ItemStack2 extra = operation.getLeft();

      try {
         // A missing primary stack or an item mismatch means nothing is consumed.
         if (primary == null || primary.getItem() != required.getItem()) {
            return false;
         }

         if (assertionsDisabled) {
            throw null;
         }

         if (extra != null) {
            if (assertionsDisabled) {
               throw null;
            }

            if (secondary != null) {
               if (assertionsDisabled) {
                  throw null;
               }

               // When both inputs match, each stack loses its required count, so a primary of 5
               // with a required count of 2 leaves 3.
               if (extra.getItem() == secondary.getItem()) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  primary.count -= required.count;
                  secondary.count -= extra.count;
                  return true;
               }
            }
         }

         // This rejects a two-input operation whose secondary is absent or mismatched, and a
         // one-input operation while the secondary slot is filled.
         if (extra != null || secondary != null) {
            return false;
         }

         if (assertionsDisabled) {
            throw null;
         }

         primary.count -= required.count;
         return true;
      } catch (GameException e) {
         throw rethrow(e);
      }
   }

   @Override
   public ItemStack2 takeAt(int amount) {
      long key = cipherKey ^ (0x8c80420d0148f4b6L ^ 0x8c8020dec6dc5d42L);

      try {
         if (this.isOccupied()) {
            // Only what can actually leave is counted, so asking for 10 from a stack of 4 adds 4.
            this.movedCount += Math.min(amount, this.peek().count);
         }
      } catch (GameException e) {
         throw rethrow(e);
      }

      if (assertionsDisabled) {
         throw null;
      }

      return super.takeAt(amount);
   }

   @Override
   public boolean accepts(ItemStack2 stack) {
      return false;
   }

   @Override
   protected void onAdjust(ItemStack2 stack, int amount) {
      // The adjusted amount is added and then flushed at once through onRemoved.
      this.movedCount += amount;
      this.onRemoved(stack);
   }

   @Override
   public void onChanged(Player2 player, ItemStack2 stack) {
      long key = cipherKey ^ (0x922e34133085fd89L ^ 0x922e0f1de1a23db4L);
      boolean flag = FlowGuard.isActive();
      // The moved count is flushed to the hook before the input slots are changed.
      this.onRemoved(stack);
      SettingsState operation = this.container.getCurrent();
      if (operation != null) {
         ItemStack2 first = this.container.getItem(0);
         ItemStack2 second = this.container.getItem(1);

         try {
            if (flag) {
               // The stacks are tried in slot order and then swapped, so inputs work in either
               // slot. If neither order fits, nothing else happens.
               if (!this.canTransfer(operation, first, second)) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  if (!this.canTransfer(operation, second, first)) {
                     return;
                  }

                  if (assertionsDisabled) {
                     throw null;
                  }
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            this.tracker.attach(operation);
            player.sendCommand(Action3.G);
            ItemStack2 current = first;
            if (flag) {
               if (current != null) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  // A stack whose count has reached zero or below is replaced with null, so the
                  // slot is cleared instead of holding an empty stack.
                  if (current.count <= 0) {
                     if (assertionsDisabled) {
                        throw null;
                     }

                     first = null;
                  }
               }

               current = second;
               if (current != null) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  if (current.count <= 0) {
                     second = null;
                  }
               }
            } else if (current.count <= 0) {
               second = null;
            }
         } catch (GameException e) {
            throw rethrow(e);
         }

         // Both slots are always written back, which stores the reduced counts as well as any
         // cleared slots.
         this.container.setItem(0, first);
         this.container.setItem(1, second);
      }
   }

   /**
    * Returns its argument unchanged so callers can write throw rethrow(e).
    */
   private static GameException rethrow(GameException e) {
      return e;
   }
}

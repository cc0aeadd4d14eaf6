/*
 * A named, fixed-capacity inventory of item stacks that tells registered EventHandlers when its
 * content changes. Writes go through setItem, which clamps a stack's count to getSize and then
 * calls markDirty. takeItem and insertPage also end in markDirty, while peekItem and reset clear
 * slots without notifying. insertPage merges a copy of the incoming stack into compatible stacks
 * and empty slots in slot order. The listener list is created lazily by addListener.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class TabRegistry implements ItemSlots {
   public static boolean disableDebug = false;
   // computed by the runtime helper when the class is loaded
   private static final long KEY = KeyDerivation.of(0x4e3d206e86c9626dL, 0xdc187661afdd5833L,
         MethodHandles.lookup().lookupClass()).deriveKey(0x82aaeccc0503L);
   private String name;
   /**
    * Fixed at construction and equal to pages.length; insertPage scans slots 0 up to it.
    */
   private int capacity;
   private ItemStack2[] pages;
   /**
    * Null until the first addListener; markDirty skips notification while it is null.
    */
   private List listeners;
   /**
    * Selects the KeyCursor branch in createCursor; setName forces it to true.
    */
   private boolean readOnly;

   @Override
   public void startViewing(Player2 player) {
   }

   @Override
   public void setItem(int slot, ItemStack2 stack) {
      try {
         this.pages[slot] = stack;
         if (stack != null && stack.count > this.getSize()) {
            if (disableDebug) {
               throw null;
            }

            stack.count = this.getSize();
            if (disableDebug) {
               throw null;
            }
         }
      } catch (GameException e) {
         throw passThrough(e);
      }

      this.markDirty();
   }

   @Override
   public void markDirty() {
      try {
         if (this.listeners != null) {
            int index = (int)1081661108L ^ (int)1081661108L;
            if (disableDebug) {
               throw null;
            }

            while(index < this.listeners.size()) {
               ((EventHandler)this.listeners.get(index)).handleEvent(this);
               ++index;
            }
         }

      } catch (GameException e) {
         throw passThrough(e);
      }
   }

   @Override
   public void stopViewing(Player2 player) {
   }

   @Override
   public int getSlotCount() {
      return this.capacity;
   }

   @Override
   public int getSize() {
      return 64;
   }

   public void setName(String name) {
      // Renaming also marks the registry read-only, so createCursor then builds a KeyCursor from
      // the new name.
      this.readOnly = (int)(1175643275L ^ 1175643276L) != 0;
      this.name = name;
   }

   @Override
   public void setProperty(int id, int value) {
   }

   /**
    * Duplicates are kept, and each entry is notified separately by markDirty.
    */
   public void addListener(EventHandler listener) {
      try {
         if (this.listeners == null) {
            this.listeners = Lists.newArrayList();
            if (disableDebug) {
               throw null;
            }
         }

         this.listeners.add(listener);
      } catch (GameException e) {
         throw passThrough(e);
      }
   }

   /**
    * Fills existing compatible stacks and empty slots from slot 0 upward. It returns null when
    * everything was placed, or the leftover copy once the scan passes capacity.
    */
   public ItemStack2 insertPage(ItemStack2 stack) {
      boolean active = Flags.isActive();

      try {
         // Works on a copy so the caller's stack keeps its count; only stacks already in slots and
         // this copy are changed.
         ItemStack2 remaining = stack.copy();
         int slot = (int)1084412998L ^ (int)1084412998L;
         // with the flag cleared the slot bound is not enforced and the copy is compared with itself
         boolean checkBound = active;

         while(true) {
            ItemStack2 current;
            if (checkBound) {
               if (slot < this.capacity) {
                  checkBound = false;
                  continue;
               }

               current = remaining;
               if (active) {
                  // Nothing was moved, so listeners are not told, and the returned copy has the
                  // input's full count.
                  if (current.count == stack.count) {
                     return remaining;
                  }

                  if (disableDebug) {
                     throw null;
                  }

                  // Part of the stack was placed, so listeners are told and the smaller leftover
                  // copy is returned.
                  this.markDirty();
                  if (disableDebug) {
                     throw null;
                  }

                  return remaining;
               }
            } else {
               current = this.getItem(slot);
               if (disableDebug) {
                  throw null;
               }
            }

            // An empty slot takes the whole remainder at once. setItem already calls markDirty, so
            // listeners are notified twice on this path.
            if (active && current == null) {
               this.setItem(slot, remaining);
               this.markDirty();
               return null;
            }

            // canStack decides whether the two stacks are compatible; a 0 sends the scan to the
            // next slot.
            int limit = ItemStack2.canStack(current, remaining) ? 1 : 0;
            if (active) {
               if (limit == 0) {
                  ++slot;
                  checkBound = true;
                  continue;
               }

               if (disableDebug) {
                  throw null;
               }

               // A slot's capacity is the smaller of the inventory limit of 64 and the item's own
               // maximum stack size.
               limit = Math.min(this.getSize(), current.getMaxStackSize());
               if (disableDebug) {
                  throw null;
               }
            }

            // For example, if the slot holds 60 with a limit of 64 and 10 remain, moved is 4. The
            // slot becomes 64, 6 remain, and the scan continues, so a later empty slot takes the 6
            // and null is returned.
            int moved = Math.min(remaining.count, limit - current.count);
            int left = moved;
            if (active) {
               if (moved <= 0) {
                  ++slot;
                  checkBound = true;
                  continue;
               }

               if (disableDebug) {
                  throw null;
               }

               current.count += moved;
               remaining.count -= moved;
               if (disableDebug) {
                  throw null;
               }

               left = remaining.count;
               if (disableDebug) {
                  throw null;
               }
            }

            if (left > 0) {
               ++slot;
               checkBound = true;
               continue;
            }

            // Everything fitted into existing stacks, so listeners are notified and null signals
            // nothing is left.
            this.markDirty();
            if (disableDebug) {
               throw null;
            }

            return null;
         }
      } catch (GameException e) {
         throw passThrough(e);
      }
   }

   @Override
   public boolean canPlace(int slot, ItemStack2 stack) {
      return (int)(1106128911L ^ 1106128912L) != 0;
   }

   /**
    * Empties every page without notifying listeners.
    */
   @Override
   public void reset() {
      if (disableDebug) {
         throw null;
      }

      for(int index = (int)1104984722L ^ (int)1104984722L; index < this.pages.length; ++index) {
         this.pages[index] = null;
      }

   }

   @Override
   public Expression createCursor() {
      try {
         AbstractNode2 component;
         // A read-only registry yields a KeyCursor of its name; otherwise an ArrayCursor with an
         // empty argument array.
         if (this.isReadOnly()) {
            component = new KeyCursor(this.getName());
            if (disableDebug) {
               throw null;
            }
         } else {
            component = new ArrayCursor(this.getName(), new Object[(int)1040166485L ^ (int)1040166485L]);
         }

         return component;
      } catch (GameException e) {
         throw passThrough(e);
      }
   }

   @Override
   public int getVersion() {
      return (int)(1151180403L ^ 1151180403L);
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public ItemStack2 peekItem(int slot) {
      try {
         if (this.pages[slot] != null) {
            ItemStack2 stack = this.pages[slot];
            this.pages[slot] = null;
            return stack;
         } else {
            return null;
         }
      } catch (GameException e) {
         throw passThrough(e);
      }
   }

   /**
    * pages is sized by capacity, so a negative capacity throws NegativeArraySizeException.
    */
   public TabRegistry(String name, boolean readOnly, int capacity) {
      this.name = name;
      this.readOnly = readOnly;
      this.capacity = capacity;
      this.pages = new ItemStack2[capacity];
   }

   public TabRegistry(Expression component, int capacity) {
      // Uses the component's text as the name, and registries built this way are read-only.
      this(component.getText(), (int)(1660497732L ^ 1660497733L) != 0, capacity);
   }

   @Override
   public boolean isViewing(Player2 player) {
      return (int)(1010546679L ^ 1010546678L) != 0;
   }

   @Override
   public ItemStack2 takeItem(int slot, int amount) {
      try {
         if (this.pages[slot] == null) {
            return null;
         }

         if (this.pages[slot].count <= amount) {
            if (disableDebug) {
               throw null;
            }

            ItemStack2 stack = this.pages[slot];
            this.pages[slot] = null;
            this.markDirty();
            return stack;
         }
      } catch (GameException e) {
         throw passThrough(e);
      }

      ItemStack2 part = this.pages[slot].split(amount);

      try {
         if (this.pages[slot].count == 0) {
            this.pages[slot] = null;
            if (disableDebug) {
               throw null;
            }
         }
      } catch (GameException e) {
         throw passThrough(e);
      }

      this.markDirty();
      return part;
   }

   @Override
   public boolean isReadOnly() {
      return this.readOnly;
   }

   /**
    * Needs a prior addListener, since the list is null until then and calling remove on it would
    * throw NullPointerException.
    */
   public void removeListener(EventHandler listener) {
      this.listeners.remove(listener);
   }

   @Override
   public int getStackLimit(int id) {
      // No per-id limit is reported; this returns 0.
      return (int)(136230653L ^ 136230653L);
   }

   @Override
   public ItemStack2 getItem(int slot) {
      try {
         if (slot < 0 || slot >= this.pages.length) {
            return null;
         }

         if (disableDebug) {
            throw null;
         }

         ItemStack2 stack = this.pages[slot];
         if (disableDebug) {
            throw null;
         }

         return stack;
      } catch (GameException e) {
         throw passThrough(e);
      }
   }

   private static GameException passThrough(GameException e) {
      return e;
   }
}

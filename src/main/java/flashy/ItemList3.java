/*
 * Keeps a setting whose value is an ArrayList of ItemStack entries taken from the shared
 * ItemStack.registry. Entries can be added, removed or tested either directly or by name; name
 * lookups walk the registry and match names ignoring case. When restricted is true, the add,
 * remove and contains methods skip or reject any item that is not an AbstractCache2. parseValue
 * rebuilds the whole list from colon-separated names and announces the change on the client event
 * bus. getValueString turns the list back into names.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ItemList3 extends Setting {
   public static boolean assertionsDisabled;
   private boolean restricted;
   private static final long key = KeyTable.forClass(0xff80bbc0a63706ebL ^ 0x579771a1cf9b2adfL,
         0x35cc111652ffad4fL ^ 0x620cb3ba1bbb9a0eL, MethodHandles.lookup().lookupClass())
         .derive(0x351ecec5ca22a04fL ^ 0x351eb7a57c807991L);

   /**
    * Walks the registry rather than the list, so every registry item whose name matches and which
    * is in the list gets removed. A name the registry does not know changes nothing.
    */
   public void removeByName(String name) {
      Iterator iterator = ItemStack.registry.iterator();
      if (assertionsDisabled) {
         throw null;
      }

      while (iterator.hasNext()) {
         ItemStack item = (ItemStack) iterator.next();
         // a restricted list only accepts AbstractCache2 entries
         if (this.restricted && !(item instanceof AbstractCache2)) {
            if (assertionsDisabled) {
               throw null;
            }

            if (assertionsDisabled) {
               throw null;
            }

            continue;
         }

         if (!item.getName().equalsIgnoreCase(name)) {
            continue;
         }

         if (!((ArrayList) this.value).contains(item)) {
            continue;
         }

         if (assertionsDisabled) {
            throw null;
         }

         ((ArrayList) this.value).remove(item);
         if (assertionsDisabled) {
            throw null;
         }
      }
   }

   /**
    * Removes the given item. If the restriction rejects the item or it is absent, the call does
    * nothing.
    */
   public void remove2(ItemStack item) {
      long seed = key ^ (0xe65fc93f0f02ce2fL ^ 0xe65f800336c0f5e9L);
      if (this.restricted && !(item instanceof AbstractCache2)) {
         if (assertionsDisabled) {
            throw null;
         }

         return;
      }

      if (!((ArrayList) this.value).contains(item)) {
         return;
      }

      ((ArrayList) this.value).remove(item);
      if (assertionsDisabled) {
         throw null;
      }
   }

   public boolean contains2(ItemStack item) {
      long seed = key ^ (0x2763e3ba79ef7b9bL ^ 0x2763903ffc3a8ae7L);
      if (this.restricted && !(item instanceof AbstractCache2)) {
         if (assertionsDisabled) {
            throw null;
         }

         return false;
      }

      return ((ArrayList) this.value).contains(item);
   }

   /**
    * Adds each matching registry item that is not yet in the list, so repeating the call with the
    * same name creates no duplicates.
    */
   public void addByName(String name) {
      Iterator iterator = ItemStack.registry.iterator();
      if (assertionsDisabled) {
         throw null;
      }

      while (iterator.hasNext()) {
         ItemStack item = (ItemStack) iterator.next();
         if (this.restricted && !(item instanceof AbstractCache2)) {
            if (assertionsDisabled) {
               throw null;
            }

            if (assertionsDisabled) {
               throw null;
            }

            continue;
         }

         if (!item.getName().equalsIgnoreCase(name)) {
            continue;
         }

         if (((ArrayList) this.value).contains(item)) {
            continue;
         }

         if (assertionsDisabled) {
            throw null;
         }

         ((ArrayList) this.value).add(item);
         if (assertionsDisabled) {
            throw null;
         }
      }
   }

   @Override
   public String getValueString() {
      String text = "";
      Iterator iterator = ((ArrayList) this.getValue()).iterator();
      if (assertionsDisabled) {
         throw null;
      }

      while (iterator.hasNext()) {
         ItemStack item = (ItemStack) iterator.next();
         // The first name is taken as it is and each later name gets a leading comma. For example,
         // items A and B give "A,B", and an empty list gives the empty string.
         if (text == "") {
            text = item.getName();
            if (assertionsDisabled) {
               throw null;
            }

            continue;
         }

         text = new StringBuilder(String.valueOf(text)).append(",").append(item.getName()).toString();
      }

      return text;
   }

   /**
    * Only the first registry item whose name matches and which passes the restriction decides the
    * result. Later items with the same name are not checked, and no match gives false.
    */
   public boolean containsName(String name) {
      Iterator iterator = ItemStack.registry.iterator();
      if (assertionsDisabled) {
         throw null;
      }

      while (iterator.hasNext()) {
         ItemStack item = (ItemStack) iterator.next();
         if (this.restricted && !(item instanceof AbstractCache2)) {
            if (assertionsDisabled) {
               throw null;
            }

            if (assertionsDisabled) {
               throw null;
            }

            continue;
         }

         if (item.getName().equalsIgnoreCase(name)) {
            return ((ArrayList) this.value).contains(item);
         }
      }

      return false;
   }

   public ItemList3(String name, String description, Validator2 validator, boolean restricted, ArrayList value) {
      super(name, description, validator);
      this.restricted = restricted;
      this.value = value;
   }

   @Override
   public void parseValue(String text) {
      long seed = key ^ (0x214e3c2a17b5a2aeL ^ 0x214e548d644619aaL);
      ArrayList names = new ArrayList<>(Arrays.asList(text.split(":")));
      boolean flag = Flags.isSet();
      ArrayList selected = new ArrayList<>();
      Iterator iterator = ItemStack.registry.iterator();
      // when the flag is set, an item is read before hasNext() is tested
      boolean readNext = flag;

      // With the flag clear, the loop alternates between testing hasNext and reading one item,
      // which it keeps when its exact name is listed. For example, "A:C" against registry A, B, C
      // selects A and C in registry order.
      while (true) {
         boolean found;
         if (!readNext) {
            found = iterator.hasNext();
         } else {
            ItemStack item = (ItemStack) iterator.next();
            found = names.contains(item.getName());
            if (!flag) {
               if (found) {
                  selected.add(item);
                  if (assertionsDisabled) {
                     throw null;
                  }
               }

               readNext = false;
               continue;
            }
         }

         // When the registry is used up, the event is posted first. Only then is the stored list
         // cleared and refilled in place, so the same list object stays in use.
         if (!found) {
            Client.eventBus.post(new ChangeEvent(this, this.getValue(), selected));
            ((ArrayList) this.value).clear();
            ((ArrayList) this.value).addAll(selected);
            if (!flag) {
               return;
            }

            readNext = false;
            continue;
         }

         readNext = true;
      }
   }

   /**
    * Adds one item unless the restriction rejects it or it is already present.
    */
   public void add3(ItemStack item) {
      long seed = key ^ (0x972304d23841ef2dL ^ 0x97232431c7fdc3a9L);
      if (this.restricted && !(item instanceof AbstractCache2)) {
         if (assertionsDisabled) {
            throw null;
         }

         return;
      }

      if (((ArrayList) this.value).contains(item)) {
         return;
      }

      ((ArrayList) this.value).add(item);
      if (assertionsDisabled) {
         throw null;
      }
   }

   public boolean getRestricted() {
      return this.restricted;
   }
}

/*
 * File-backed store of GameProfile entries, keyed by each profile's UUID string. Entries are built
 * from JSON as PlayerProfile objects. Lookups walk the base class's entry map: getProfileByName
 * scans for a name match that ignores case, and getNames copies every profile's name into an array
 * sized to the map.
 */
package flashy;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;

public class ProfileStore2 extends ProfileStoreBase {
   private static final long stringKey = CachedNode.forClass(0x32486714d0acf124L ^ 0xa00d8d7c9cfe9a8cL, 0x1876d30eb09b2d0bL ^ 0x3cdf51dfb76548cL, MethodHandles.lookup().lookupClass()).derive(0xcfc0d4877af0be07L ^ 0xcfc0a739b22dc5b3L);
   public static boolean assertionsDisabled;

   public ProfileStore2(File file) {
      super(file);
   }

   public boolean contains(GameProfile profile) {
      return this.hasEntry(profile);
   }

   @Override
   protected String keyOf(Object value) {
      // Keys are UUID strings, so two profiles with the same id but different names share one
      // entry. A profile with a null id throws NullPointerException in getIdString.
      return this.getIdString((GameProfile)value);
   }

   public GameProfile getProfileByName(String name) {
      long methodKey = stringKey ^ (0x2b0201c6d1e84598L ^ 0x2b027880601fcb34L);
      boolean bypass = Flags.isBypassed();
      Iterator iterator = this.getEntryMap().values().iterator();
      boolean skipHasNext = bypass;

      // When Flags.isBypassed is true, the first pass calls next without asking hasNext, so an
      // empty map throws NoSuchElementException instead of returning null.
      while(skipHasNext || iterator.hasNext()) {
         skipHasNext = false;
         PlayerProfile entry = (PlayerProfile)iterator.next();
         // The comparison ignores case, so "Alex" matches a stored "alex". The first match in map
         // iteration order wins.
         if(name.equalsIgnoreCase(((GameProfile)entry.getMineplexRank()).getName())) {
            return (GameProfile)entry.getMineplexRank();
         }
      }

      return null;
   }

   @Override
   public String[] getNames() {
      long methodKey = stringKey ^ (0x21d20d41603c08eeL ^ 0x21d2568593395801L);
      // The array length equals the map size, so filling it cannot overrun while the map stays
      // unchanged during the loop.
      String[] names = new String[this.getEntryMap().size()];
      boolean guarded = Flags.isGuarded();
      int count = 0;
      Iterator iterator = this.getEntryMap().values().iterator();
      // Without the guard the first entry is taken before hasNext is asked.
      boolean checkNext = guarded;

      while(true) {
         Object next;
         // With the guard on, the loop alternates between checking hasNext and storing one name,
         // and returns the array once hasNext is false. Example: two entries fill names[0] and
         // names[1], then the filled array is returned.
         if(checkNext) {
            if(iterator.hasNext()) {
               checkNext = false;
               continue;
            }

            next = names;
            if(guarded) {
               return (String[])next;
            }
         } else {
            next = iterator.next();
            if(assertionsDisabled) {
               throw null;
            }
         }

         PlayerProfile entry = (PlayerProfile)next;
         names[count++] = ((GameProfile)entry.getMineplexRank()).getName();
         checkNext = true;
      }
   }

   private static FlashyException propagate(FlashyException exception) {
      return exception;
   }

   protected String getIdString(GameProfile profile) {
      return profile.getId().toString();
   }

   @Override
   protected StoreEntry createEntry(JsonObject json) {
      return new PlayerProfile(json);
   }
}

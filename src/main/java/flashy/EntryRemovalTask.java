package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;

class EntryRemovalTask implements Runnable {
   private static boolean assertionsOff;
   private static final String label;
   private static final long seed = KeyDeriver.create(0xb12c99bc8f568f4aL, 0x1b5dc502ba62c12fL,
         MethodHandles.lookup().lookupClass()).derive(0x4d8303788668L);
   final ServerSession owner;

   static {
      char[] charray = "".toCharArray();
      int length = charray.length;
      int index = 0;

      // the first character is decoded before the length is checked
      do {
         int mix;
         switch(index % 7) {
         case 0:
            mix = 90;
            break;
         case 1:
            mix = 114;
            break;
         case 2:
            mix = 10;
            break;
         case 3:
            mix = 49;
            break;
         case 4:
            mix = 11;
            break;
         case 5:
            mix = 104;
            break;
         default:
            mix = 62;
            break;
         }
         charray[index] = (char)(charray[index] ^ (50 ^ mix));
         ++index;
      } while(index < length);

      label = (new String(charray)).intern();
   }

   @Override
   public void run() {
      boolean skipFirstCheck = Flags.isActive();
      Iterator iter = Lists.newArrayList(this.owner.getPlayerList().getPlayers()).iterator();
      boolean checkNext = !skipFirstCheck;

      while(true) {
         if(checkNext) {
            if(!iter.hasNext()) {
               return;
            }

            checkNext = false;
            continue;
         }

         ServerPlayerEntity entry = (ServerPlayerEntity)iter.next();
         this.owner.getPlayerList().remove(entry);
         checkNext = true;
      }
   }

   EntryRemovalTask(ServerSession owner) {
      this.owner = owner;
   }
}

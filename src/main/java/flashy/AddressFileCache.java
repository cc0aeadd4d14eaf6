package flashy;

import com.google.gson.JsonObject;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.net.SocketAddress;

public class AddressFileCache extends ProfileStoreBase {
   public static boolean assertionsDisabled;
   private static final long seed = KeyDeriver.create(0xbc9734028f39009cL, 0x7af7c4e82ed17076L,
         MethodHandles.lookup().lookupClass()).derive(0xd2abc962014bL);

   public boolean hasEntry(SocketAddress address) {
      return this.contains(this.hostOf(address));
   }

   public AddressEntry getEntry(SocketAddress address) {
      return (AddressEntry)this.lookup(this.hostOf(address));
   }

   @Override
   protected StoreEntry createEntry(JsonObject object) {
      return new AddressEntry(object);
   }

   public AddressFileCache(File file) {
      super(file);
   }

   private String hostOf(SocketAddress address) {
      boolean enabled = Flags.isEnabled();
      String s = address.toString();
      boolean contains = s.contains("/");
      if(enabled) {
         if(contains) {
            if(assertionsDisabled) {
               throw null;
            }

            s = s.substring(s.indexOf(47) + 1);
         }

         contains = s.contains(":");
         if(assertionsDisabled) {
            throw null;
         }
      }

      if(contains) {
         s = s.substring(0, s.indexOf(58));
      }

      return s;
   }
}

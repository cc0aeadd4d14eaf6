/*
 * Converts a player name to a UUID string. It tries the server's profile cache first, then the
 * profile repository in online mode, and otherwise an offline UUID computed by Player2.getUuid.
 * lookupProfiles filters out empty names with NameFilter, then either queries the repository in
 * one batch or builds offline profiles, and reports each result through the callback. nameToUuid
 * drives it with a CollectingLookupCallback, which also fills the cache. The static initializer
 * creates the logger and four File constants whose paths come from DES-decrypting two chunked
 * sequences under a key derived from stringKey.
 */
package flashy;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.mojang.authlib.Agent;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.ProfileLookupCallback;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UuidLookup {
   private static boolean assertionsOff;
   private static final Logger LOGGER;
   private static final long stringKey = CachedNode.forClass(0xc3f725474945558bL ^ 0xf28854fc82f2f3a2L, 0xe8bbc973cbbe5a33L ^ 0x8d97bb4f09ce3a5aL, MethodHandles.lookup().lookupClass()).derive(0xed8cf7e1526932bfL ^ 0xed8c7ca0ba0f4cbeL);
   /**
    * The static initializer gives each of these files the decrypted string at its own index. The
    * assignments there run in a different order from the field declarations.
    */
   public static final File firstFile;
   public static final File secondFile;
   public static final File thirdFile;
   public static final File fourthFile;

   private static void lookupProfiles(Game server, Collection names, ProfileLookupCallback callback) {
      long methodKey = stringKey ^ (0xb03b93dc126be363L ^ 0xb03bea917bff1c77L);
      // NameFilter removes empty names (when Flags.isBypassed is false), so neither the repository
      // nor the offline loop sees them.
      String[] validNames = (String[])Iterators.toArray(Iterators.filter(names.iterator(), new NameFilter()), String.class);
      String[] lookupNames = validNames;

      try {
         if(server.isOnlineMode()) {
            // In online mode all names go to the repository in one call, which reports each one to
            // callback as a success or a failure.
            server.getProfileRepository().findProfilesByNames(lookupNames, Agent.MINECRAFT, callback);
            if(assertionsOff) {
               throw null;
            }
         } else {
            String[] offlineNames = validNames;
            int count = validNames.length;
            if(assertionsOff) {
               throw null;
            }

            for(int i = 0; i < count; ++i) {
               String name = offlineNames[i];
               // Offline branch: a profile with a null id is built only so Player2.getUuid can
               // derive an id from the name. A fresh profile with that id is then reported as a
               // success, so this branch produces no failure callbacks.
               UUID uuid = Player2.getUuid(new GameProfile((UUID)null, name));
               callback.onProfileLookupSucceeded(new GameProfile(uuid, name));
            }
         }

      } catch (FlashyException e) {
         throw propagate(e);
      }
   }

   public static String nameToUuid(String name) {
      long methodKey = stringKey ^ (0x85de843fd4be0a12L ^ 0x85de960161e574c1L);
      boolean bypass = Flags.isBypassed();

      try {
         // With the bypass flag set, the input name is returned unchanged and nothing is looked
         // up.
         if(bypass) {
            return name;
         }

         // Empty names, and names longer than 16 characters, are returned unchanged rather than
         // looked up. For example, a 17-character string comes back as itself.
         if(StringUtil.isEmpty(name)) {
            return name;
         }

         if(assertionsOff) {
            throw null;
         }

         if(bypass) {
            return name;
         }

         if(assertionsOff) {
            throw null;
         }

         if(name.length() > 16) {
            return name;
         }

         if(assertionsOff) {
            throw null;
         }

         Game server = Game.getInstance();
         // A cache hit with a non-null id is answered directly. After the first successful online
         // lookup, repeated calls for that name skip the repository.
         GameProfile cached = server.getProfileCache().getByName(name);
         if(bypass || cached != null) {
            if(assertionsOff) {
               throw null;
            }

            UUID cachedId = cached.getId();
            if(bypass || cachedId != null) {
               if(assertionsOff) {
                  throw null;
               }

               return cached.getId().toString();
            }
         }

         // A single player server never asks the profile service.
         boolean online = server.isSinglePlayer();
         if(!bypass) {
            // With the bypass off, the repository is used only when the server is not single
            // player and is in online mode. Any other server falls through to the offline UUID at
            // the end.
            online = !online && server.isOnlineMode();
         }

         if(online) {
            List found = Lists.newArrayList();
            CollectingLookupCallback callback = new CollectingLookupCallback(server, found);
            // The callback fills found and also adds each result to the profile cache.
            lookupProfiles(server, Lists.newArrayList(new String[]{name}), callback);
            Object first = found;
            if(!bypass) {
               // An empty result (unknown or filtered name) and a profile with a null id both
               // return the empty string, which differs from returning the input name.
               if(found.size() <= 0) {
                  return "";
               }

               if(assertionsOff) {
                  throw null;
               }

               first = found.get(0);
            }

            UUID id = ((GameProfile)first).getId();
            if(!bypass) {
               if(id == null) {
                  return "";
               }

               if(assertionsOff) {
                  throw null;
               }

               id = ((GameProfile)found.get(0)).getId();
            }

            String uuid = id.toString();
            if(assertionsOff) {
               throw null;
            } else {
               return uuid;
            }
         }

         // Offline fallback. It uses the same derivation as lookupProfiles does for offline
         // servers, so both paths give a name the same UUID.
         return Player2.getUuid(new GameProfile((UUID)null, name)).toString();
      } catch (FlashyException e) {
         throw propagate(e);
      }
   }

   private static FlashyException propagate(FlashyException exception) {
      return exception;
   }

   static Logger getLogger() {
      return LOGGER;
   }

   static {
      try {
         // The DES key for the string table is derived from stringKey.
         long cipherKey = stringKey ^ (0xcf9a23ee2a7f29deL ^ 0xcf9a44d264b7b906L);
         Cipher cipher = Cipher.getInstance("");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Packs the key big-endian into eight bytes, as in CollectingLookupCallback.
         keyBytes[0] = (byte)((int)(cipherKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(cipherKey << i * 8 >>> 56));
            if(assertionsOff) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Decrypts two chunked sequences into the string table; each chunk's length is read from the data.
         String[] strings = new String[4];
         int count = 0;
         String data = "";
         int dataLength = "".length();
         int chunkLength = 8;
         int offset = -1;
         boolean lastSequence = false;

         // Every chunk after the first is preceded by one char that holds its length. The loop
         // reads that char, steps past it with the ++offset at the top, and decrypts the next
         // chunkLength chars. Example: the first chunk covers 0..7, its successor's length sits at
         // 8, and that chunk starts at 9.
         while(true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            if(assertionsOff) {
               throw null;
            }

            // Each decrypted chunk fills the next slot of strings in order, across both sequences.
            strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes(""))).intern();
            if((offset += chunkLength) < dataLength) {
               chunkLength = data.charAt(offset);
               if(assertionsOff) {
                  throw null;
               }
               continue;
            }

            // When the first sequence ends, the state is reset for the second one, whose first
            // chunk is 16 chars. The loop stops when the second sequence runs out.
            if(lastSequence) {
               break;
            }

            data = "";
            dataLength = "".length();
            chunkLength = 16;
            offset = -1;
            lastSequence = true;
         }

         if(assertionsOff) {
            throw null;
         }

         // LOGGER and the files are assigned only after decryption succeeds. Any failure above
         // leaves the class uninitialized, and later uses of it fail.
         LOGGER = LogManager.getLogger();
         fourthFile = new File(strings[3]);
         secondFile = new File(strings[1]);
         firstFile = new File(strings[0]);
         thirdFile = new File(strings[2]);
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   // Decodes modified UTF-8 bytes.
   private static String bytesToString(byte[] bytes) {
      int length = 0;
      char[] chars = new char[bytes.length];

      for(int i = 0; i < bytes.length; ++i) {
         int value;
         if((value = 255 & bytes[i]) < 192) {
            chars[length++] = (char)value;
            if(assertionsOff) {
               throw null;
            }
         } else if(value < 224) {
            chars[length++] = (char)(((char)(value & 31) << 6) | (char)(bytes[++i] & 63));
            if(assertionsOff) {
               throw null;
            }
         } else if(i < bytes.length - 2) {
            chars[length++] = (char)(((char)(value & 15) << 12) | (char)(bytes[++i] & 63) << 6 | (char)(bytes[++i] & 63));
         }

         if(assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 0, length);
   }

   /**
    * Throws any Throwable unchanged without a throws clause. The return type lets callers write
    * throw rethrow(e).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

/*
 * Carries a player-info message: an action and a list of PlayerInfoEntry rows, built from
 * ServerPlayerEntity objects or read from a DataStream, and written back in the same per-action
 * layout. read and write both choose their field layout through actionIndices, which maps each
 * action's ordinal to a case from 1 to 5. read, write and that table must therefore change
 * together. accept hands the packet to a PlayPacketHandler. toString gets its labels through two
 * decryptSite call sites, backed by a Linkage cache, decryptString, a per-thread cipher map and a
 * string table that the static initializer decrypts.
 */
package flashy;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlayerInfoPacket implements Message {
   /**
    * Seed derived once for this class. The literal pairs XORed with it give each method its own
    * fixed key.
    */
   private static final long keySeed = KeyDeriver.forClass(0x49dd79354a54ce82L ^ 0xc558efa780c31cadL, 0x19575d7060191b66L ^ 0x16003f39e844c334L, MethodHandles.lookup().lookupClass()).derive(0x9c05c005b105dafdL ^ 0x9c05889adcb1440eL);
   /**
    * Assigned in the static initializer. Maps a thread id to that thread's cipher set for
    * decryptString.
    */
   private static final Map cipherCache;
   private static final String[] decryptedStrings;
   private static final String[] encryptedStrings;
   /**
    * Not final, because read sets it. It stays null after the no-arg constructor until read runs.
    */
   private PlayerInfoPacket$Action action;
   /**
    * getEntries returns this same list, so callers see and can change the rows that write will
    * send.
    */
   private final List entries = Lists.newArrayList();
   public static boolean assertionsDisabled;
   /**
    * Filled the first time actionIndices runs, and reused afterwards.
    */
   private static int[] actionIndexTable;

   /**
    * Used before read. Until then the action is null and there are no entries.
    */
   public PlayerInfoPacket() {
   }

   /**
    * Adds one entry per player, in iteration order, from the player's profile, ping, game-mode
    * state and tab-list name.
    */
   public PlayerInfoPacket(PlayerInfoPacket$Action action, Iterable players) {
      try {
         this.action = action;
         Iterator iterator = players.iterator();
         if (assertionsDisabled) {
            throw null;
         }

         while(true) {
            try {
               // The loop ends when hasNext is false. passThrough returns its argument, so a
               // GameException propagates unchanged.
               if (!iterator.hasNext()) {
                  return;
               }
            } catch (GameException e) {
               throw passThrough(e);
            }

            ServerPlayerEntity player = (ServerPlayerEntity)iterator.next();
            // Each new entry records this packet as its owner.
            this.entries.add(new PlayerInfoEntry(this, player.getGameProfile(), player.ping, player.gameModeController.getState(), player.getTabListName()));
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Array form of the iterable constructor, filling the same fields. An empty array gives an
    * empty list.
    */
   public PlayerInfoPacket(PlayerInfoPacket$Action action, ServerPlayerEntity[] players) {
      try {
         this.action = action;
         ServerPlayerEntity[] array = players;
         int length = players.length;
         int index = 0;
         if (assertionsDisabled) {
            throw null;
         }

         while(true) {
            try {
               if (index >= length) {
                  return;
               }
            } catch (GameException e) {
               throw passThrough(e);
            }

            ServerPlayerEntity player = array[index];
            this.entries.add(new PlayerInfoEntry(this, player.getGameProfile(), player.ping, player.gameModeController.getState(), player.getTabListName()));
            ++index;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void read(DataStream buffer) throws IOException {
      try {
         this.action = (PlayerInfoPacket$Action)buffer.readEnumValue(PlayerInfoPacket$Action.class);
         int count = buffer.readVarInt();
         int index = 0;
         if (assertionsDisabled) {
            throw null;
         }

         while(index < count) {
            GameProfile profile = null;
            int latency = 0;
            GameMode gameMode = null;
            Expression displayName = null;
            // Ordinals are looked up in actionIndices, so the case numbers do not depend on the
            // enum's declaration order.
            switch(actionIndices()[this.action.ordinal()]) {
            // ADD_PLAYER layout: UUID, a name of at most 16 chars, a property count, each
            // property, then the game-mode id, the latency and an optional display name.
            case 1:
               profile = new GameProfile(buffer.readUuid(), buffer.readString(16));
               int propertyCount = buffer.readVarInt();
               if (assertionsDisabled) {
                  throw null;
               }

               // Each property is name, value and a boolean that says whether a signature string
               // follows. It is stored under its own name.
               for(int i = 0; i < propertyCount; ++i) {
                  String name = buffer.readString(32767);
                  String value = buffer.readString(32767);
                  if (buffer.readBoolean()) {
                     profile.getProperties().put(name, new Property(name, value, buffer.readString(32767)));
                     if (assertionsDisabled) {
                        throw null;
                     }
                  } else {
                     profile.getProperties().put(name, new Property(name, value));
                  }
               }

               gameMode = GameMode.byId(buffer.readVarInt());
               latency = buffer.readVarInt();
               // A true boolean means a component follows; false leaves displayName null.
               if (buffer.readBoolean()) {
                  displayName = buffer.readComponent();
                  if (assertionsDisabled) {
                     throw null;
                  }
               }
               break;
            // UPDATE_GAME_MODE: UUID and game-mode id. The profile has a null name.
            case 2:
               profile = new GameProfile(buffer.readUuid(), (String)null);
               gameMode = GameMode.byId(buffer.readVarInt());
               if (assertionsDisabled) {
                  throw null;
               }
               break;
            // UPDATE_LATENCY: UUID and latency only.
            case 3:
               profile = new GameProfile(buffer.readUuid(), (String)null);
               latency = buffer.readVarInt();
               if (assertionsDisabled) {
                  throw null;
               }
               break;
            // UPDATE_DISPLAY_NAME: UUID and an optional component behind a presence boolean.
            case 4:
               profile = new GameProfile(buffer.readUuid(), (String)null);
               if (buffer.readBoolean()) {
                  displayName = buffer.readComponent();
                  if (assertionsDisabled) {
                     throw null;
                  }
               }
               break;
            // REMOVE_PLAYER: UUID only.
            case 5:
               profile = new GameProfile(buffer.readUuid(), (String)null);
               break;
            // An ordinal left at 0 in the table reads no bytes and adds an entry with every field
            // null or 0.
            default:
               break;
            }

            this.entries.add(new PlayerInfoEntry(this, profile, latency, gameMode, displayName));
            ++index;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void write(DataStream buffer) throws IOException {
      try {
         long key = keySeed ^ 0x8bf50b3ef70c717bL ^ 0x8bf5184197a535c7L;
         buffer.writeEnumValue(this.action);
         boolean active = Flags.isActive();
         buffer.writeVarInt(this.entries.size());
         Iterator iterator = this.entries.iterator();
         // entries are only written while the world flag is set; otherwise the loop just advances the iterator
         boolean checkNext = active;

         // With active set, the loop alternates two states. With checkNext set it tests hasNext,
         // where step 1 means another row and 0 means none. With checkNext clear it takes the next
         // entry and writes it. For two entries, the order is hasNext, write, hasNext, write,
         // hasNext then return.
         while(true) {
            int step;
            if (checkNext) {
               step = iterator.hasNext() ? 1 : 0;
            } else {
               PlayerInfoEntry entry = (PlayerInfoEntry)iterator.next();
               step = actionIndices()[this.action.ordinal()];
               if (active) {
                  switch(step) {
                  case 1:
                     // Case 1 mirrors read's case 1 field for field: UUID, name, property count,
                     // then each property.
                     buffer.writeUuid(entry.getProfile().getId());
                     buffer.writeString(entry.getProfile().getName());
                     buffer.writeVarInt(entry.getProfile().getProperties().size());
                     Iterator properties = entry.getProfile().getProperties().values().iterator();

                     while(properties.hasNext()) {
                        Property property = (Property)properties.next();
                        buffer.writeString(property.getName());
                        buffer.writeString(property.getValue());
                        // The boolean in front tells the reader whether a signature string
                        // follows.
                        if (property.hasSignature()) {
                           buffer.writeBoolean(true);
                           buffer.writeString(property.getSignature());
                        } else {
                           buffer.writeBoolean(false);
                           if (assertionsDisabled) {
                              throw null;
                           }
                        }
                     }

                     // Game mode and latency come after the properties, the order read uses.
                     buffer.writeVarInt(entry.getGameMode().getId());
                     buffer.writeVarInt(entry.getLatency());
                     Expression displayName = entry.getDisplayName();
                     if (assertionsDisabled) {
                        throw null;
                     }

                     // A presence boolean goes before the optional component, so a null display
                     // name writes only false.
                     if (displayName == null) {
                        buffer.writeBoolean(false);
                     } else {
                        buffer.writeBoolean(true);
                        buffer.writeComponent(entry.getDisplayName());
                        if (assertionsDisabled) {
                           throw null;
                        }
                     }
                     break;
                  // Cases 2 to 5 each start with the UUID and add at most one field, as read's
                  // matching cases expect.
                  case 2:
                     buffer.writeUuid(entry.getProfile().getId());
                     buffer.writeVarInt(entry.getGameMode().getId());
                     break;
                  case 3:
                     buffer.writeUuid(entry.getProfile().getId());
                     buffer.writeVarInt(entry.getLatency());
                     break;
                  case 4:
                     buffer.writeUuid(entry.getProfile().getId());
                     if (assertionsDisabled) {
                        throw null;
                     }

                     if (entry.getDisplayName() == null) {
                        if (assertionsDisabled) {
                           throw null;
                        }

                        buffer.writeBoolean(false);
                     } else {
                        buffer.writeBoolean(true);
                        buffer.writeComponent(entry.getDisplayName());
                        if (assertionsDisabled) {
                           throw null;
                        }
                     }
                     break;
                  case 5:
                     buffer.writeUuid(entry.getProfile().getId());
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break;
                  default:
                     break;
                  }

                  // After a row is written, control returns to the hasNext test.
                  checkNext = true;
                  continue;
               }
            }

            // With active set, step 0 means the iterator is exhausted, and the method returns.
            if (step == 0) {
               if (active) {
                  return;
               }

               checkNext = true;
               continue;
            }

            checkNext = false;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void accept(Visitable handler) {
      this.accept((PlayPacketHandler)handler);
   }

   public void accept(PlayPacketHandler visitor) {
      // Double dispatch: the handler's handlePlayerInfo receives this packet.
      visitor.handlePlayerInfo(this);
   }

   /**
    * The live list, not a copy.
    */
   public List getEntries() {
      return this.entries;
   }

   public PlayerInfoPacket$Action getAction() {
      return this.action;
   }

   @Override
   public String toString() {
      // The key for this method's two call sites, derived the same way as in the other methods.
      long key = keySeed ^ 0xc4a5cd91f7c789efL ^ 0xc4a5b617b5dce23bL;
      // The action and entries labels come from two call sites, decrypted on first use and
      // constant after that.
      return Objects.toStringHelper(this).add(decryptSite1(1561, 0xbc61c69800519cccL ^ 0xb2f4a5599b9c1e18L ^ key), this.action).add(decryptSite0(30015, 0x1de6e7095d3cfaf5L ^ 0x597ab5339f478b06L ^ key), this.entries).toString();
   }

   // Maps each action constant to the case index used by read and write.
   static int[] actionIndices() {
      // The table is built once and cached in actionIndexTable. Two threads arriving together may
      // each build one, but both arrays have the same contents.
      try {
         long key = keySeed ^ 0x895059f4a2244f51L ^ 0x89504671ed76c157L;
         try {
            int[] cached = actionIndexTable;
            if (cached != null) {
               return cached;
            }
         } catch (NoSuchFieldError e) {
            throw passThrough(e);
         }

         // One slot per enum constant. An ordinal with no assignment stays 0, which read and write
         // treat as the default case.
         int[] indices = new int[PlayerInfoPacket$Action.values().length];
         try {
            indices[PlayerInfoPacket$Action.ADD_PLAYER.ordinal()] = 1;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            // constant missing from the enum
         }

         try {
            indices[PlayerInfoPacket$Action.REMOVE_PLAYER.ordinal()] = 5;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            // constant missing from the enum
         }

         try {
            indices[PlayerInfoPacket$Action.UPDATE_DISPLAY_NAME.ordinal()] = 4;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            // constant missing from the enum
         }

         try {
            indices[PlayerInfoPacket$Action.UPDATE_GAME_MODE.ordinal()] = 2;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            // constant missing from the enum
         }

         try {
            indices[PlayerInfoPacket$Action.UPDATE_LATENCY.ordinal()] = 3;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            // constant missing from the enum
         }

         // The table is published only after all five mappings are set.
         actionIndexTable = indices;
         return indices;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decrypts the packed string table once per class load.
   static {
      try {
         cipherCache = new HashMap(13);
         // The key for the string table, distinct from the per-call keys.
         long key = keySeed ^ 0xab33f8112dd0014eL ^ 0xab33d6c3ccc8c1caL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));
         int keyIndex = 1;

         while(keyIndex < 8) {
            keyBytes[keyIndex] = (byte)((int)(key << keyIndex * 8 >>> 56));
            ++keyIndex;
            if (assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Two slots, matching decryptedStrings. Here a single data string is walked, and the loop
         // stops once offset passes its end.
         String[] table = new String[2];
         int count = 0;
         String data = "";
         int length = "".length();
         int chunkLength = 16;
         int offset = -1;

         while(true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            if (assertionsDisabled) {
               throw null;
            }

            String value = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
               throw null;
            }

            table[count++] = value;
            // If no data is left after this chunk the table is complete; otherwise the char at
            // offset gives the next chunk's length.
            if ((offset += chunkLength) >= length) {
               break;
            }

            chunkLength = data.charAt(offset);
            if (assertionsDisabled) {
               throw null;
            }
         }

         encryptedStrings = table;
         decryptedStrings = new String[2];
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Cell 0 of this class's own four-cell Linkage array holds the handle or its failure.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, MethodHandles.lookup().findStatic(PlayerInfoPacket.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(0, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(0, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Links once into cell 1, then invokes the target as (int, long) to String. A cached linking
    * error is rethrown on each call.
    */
   private static String decryptSite0(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteStringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(1, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 2 holds the handle found with siteBootstrapType, or the converted failure.
    */
   private static MethodHandle siteHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, MethodHandles.lookup().findStatic(PlayerInfoPacket.class, "", siteBootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(2, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType siteBootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType siteStringType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same steps as decryptSite0, but uses cell 3.
    */
   private static String decryptSite1(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(siteHandle(), MethodHandles.lookup(), "", siteStringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Decrypts one table entry with a key taken from the caller's seed; results are cached.
   private static String decryptString(int index, long key) {
      try {
         // This class mixes the index with the key's low 15 bits and its own constant, and the
         // result must fall within the two-slot table.
         int slot = index ^ (int)(key & 0x7FFFL) ^ 4233;
         if (decryptedStrings[slot] == null) {
            Object[] ciphers;
            cached: {
               try {
                  // Each thread reuses its own cipher set after the first call.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[])cipherCache.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }

                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/wQ", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Key bytes run from most to least significant, as in the static initializer.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));
            int keyIndex = 1;

            while(keyIndex < 8) {
               keyBytes[keyIndex] = (byte)((int)(key << keyIndex * 8 >>> 56));
               ++keyIndex;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(spec);
            ((Cipher)ciphers[0]).init(2, secretKey, (IvParameterSpec)ciphers[2]);
            // The ciphertext's chars become bytes one to one through ISO-8859-1.
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeUtf8(((Cipher)ciphers[0]).doFinal(bytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes UTF-8 style byte sequences of up to three bytes.
   private static String decodeUtf8(byte[] bytes) {
      int count = 0;
      int length;
      // Output capacity equals the byte count, and count records how many chars are used.
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while(index < length) {
         int value;
         if ((value = 0xFF & bytes[index]) < 0xC0) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 0xE0) {
            char first = (char)((char)(value & 0x1F) << 6);
            ++index;
            char combined = (char)(first | (char)(bytes[index] & 0x3F));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char first = (char)((char)(value & 0x0F) << 12);
            ++index;
            char second = (char)(first | (char)(bytes[index] & 0x3F) << 6);
            ++index;
            char combined = (char)(second | (char)(bytes[index] & 0x3F));
            chars[count++] = combined;
         }

         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Same scheme as in PlayerInfoEntry: a MutableCallSite whose first target has lookup, site and
    * name bound and gathers its (int, long) arguments into an Object[].
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
      } catch (Exception e) {
         throw new RuntimeException("flashy/wQ" + " : " + name + " : " + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }

      return site;
   }

   /**
    * Decrypts once, then fixes the site to a constant that ignores its (int, long) arguments.
    */
   private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   /**
    * Takes any Throwable here and returns it unchanged for the caller to throw.
    */
   private static Throwable passThrough(Throwable thrown) {
      return thrown;
   }

   /**
    * Throws the given Throwable unchecked, keeping its type.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static final class Linkage {
      /**
       * Four cells. Cell 0 holds the bootstrapHandle result, cell 1 the decryptSite0 call site,
       * cell 2 the siteHandle result, and cell 3 the decryptSite1 call site.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(4);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * The first Linkage stored in a cell stays there, and every caller gets that one back.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Object)null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      /**
       * A stored LinkageError is thrown on each access, so a failed link is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The bootstrap's result must be a CallSite with exactly the type in arguments[2]. Non-Error
       * failures become BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a Lookup-first bootstrap with two or more parameters, and casts the result to
       * the class in arguments[2].
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to the matching LinkageError subtype, reusing a LinkageError
       * cause when present.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Generic unchecked rethrow, used so that call-site invocation failures leave unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}

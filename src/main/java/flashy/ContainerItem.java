/*
 * An item whose stacks keep a list of compound entries, each holding two short values: an id and a
 * level. writeItems merges one EnchantmentLevel into that list and stores it back on the stack,
 * getList reads the list, and addInformation turns each entry into a tooltip line through Config3.
 * Every tag key is read at run time through decryptString, which uses the table filled by the
 * static initializer. That initializer depends on keySeed being set first, which the textual order
 * of the static fields guarantees. bootstrap and bootstrapConstant give invokedynamic call sites
 * that decrypt an entry once and then return it as a constant.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stack item whose stored list also decides useItem: a stack holding any entries returns PASS
 * instead of the base behaviour.
 */
public class ContainerItem extends ItemStack {
   private static final String[] encryptedStrings;
   /**
    * When set, each guarded step runs throw null, which raises NullPointerException.
    */
   public static boolean tampered;
   /**
    * Each method XORs this seed with its own constant to form the local key it passes to
    * decryptString.
    */
   private static final long keySeed = KeySource.of(0x98bb7f2cba1df3a0L ^ 0xa113ece49ea22f7bL,
         0xb0c1a728b975b9e0L ^ 0xf81c62f63c813744L, MethodHandles.lookup().lookupClass())
         .derive(0x8fe0f89722299696L ^ 0x8fe00ee8ba7f9a92L);
   /**
    * Filled lazily, one slot per decrypted entry, and indexed exactly like encryptedStrings.
    */
   private static final String[] decryptedStrings;
   // per-thread cipher, key factory and IV
   private static final Map cipherCache = new HashMap<>(13);

   // Decrypts the table entry selected by id and key once and caches it.
   private static String decryptString(int id, long key) {
      try {
         // The low 15 bits of the key and a fixed mask pick the slot, so different id and key
         // pairs can select the same entry.
         int index = id ^ (int)(key & 0x7FFF) ^ 0x43DC;
         if (decryptedStrings[index] == null) {
            Object[] cached;
            create: {
               try {
                  // The cipher objects are kept per thread id because a Cipher carries state
                  // between init and doFinal.
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[])cipherCache.get(threadId);
                  if (cached != null) {
                     break create;
                  }
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cached);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/tl", e);
               }
               if (tampered) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            // Splits the key into big-endian bytes: slot i receives bits 63-8i down to 56-8i, so
            // slot 0 holds the top byte.
            keyBytes[0] = (byte)(int)(key >>> 56);

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)(int)(key << i * 8 >>> 56);
               if (tampered) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(spec);
            ((Cipher)cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cached[2]);
            // ISO-8859-1 maps each char to one byte, so the stored string turns back into its
            // ciphertext bytes unchanged.
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = bytesToString(((Cipher)cached[0]).doFinal(encrypted));
         }
         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Decodes UTF-8-style byte sequences to chars. For example, 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
    * A lead byte of 224 or more needs two following bytes, or it is skipped; for example, 0xE2
    * 0x82 0xAC gives 0x20AC.
    */
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];
      int i = 0;
      int length = chars.length;

      while(i < length) {
         int value = 255 & bytes[i];
         // Any byte below 192, including a stray continuation byte, becomes one char directly.
         if (value < 192) {
            chars[count++] = (char)value;
            if (tampered) {
               throw null;
            }
         } else if (value < 224) {
            char high = (char)(value & 31);
            ++i;
            chars[count++] = (char)(high << 6 | bytes[i] & 63);
            if (tampered) {
               throw null;
            }
         } else if (i < length - 2) {
            char high = (char)(value & 15);
            ++i;
            high = (char)(high << 12 | (bytes[i] & 63) << 6);
            ++i;
            high = (char)(high | bytes[i] & 63);
            chars[count++] = high;
         }

         ++i;
         if (tampered) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Returns a new empty ListTag when the stack has no tag, or when its tag holds no list under
    * the key, so callers never get null.
    */
   public ListTag getList(ItemStack2 stack) {
      long key = keySeed ^ (0x22eaf179ba379e9fL ^ 0x22ea87143927e2b3L);
      CompoundTag tag = stack.getTag();
      // Type 9 is the NBT list tag type.
      if (tag != null && tag.hasKeyOfType(decryptString(25061, 0x78d0a10bc59d714L ^ 0x53dee503141d970fL ^ key), 9)) {
         if (tampered) {
            throw null;
         }
         ListTag list = (ListTag)tag.get(decryptString(25061, 0xf815b8b500c4cac0L ^ 0xac4657a6a8808adbL ^ key));
         if (tampered) {
            throw null;
         }
         return list;
      }
      return new ListTag();
   }

   /**
    * With the flag enabled, this finds the entry whose id equals the enchantment index, raises its
    * level if the stored one is lower, and otherwise appends a new id and level entry. Either way
    * the list is then written back under its key.
    */
   public void writeItems(ItemStack2 stack, EnchantmentLevel data) {
      long key = keySeed ^ (0x2e2b3d7269122069L ^ 0x2e2b2b9b79871cfcL);
      boolean enabled = Flags.isEnabled();
      ListTag list = this.getList(stack);
      int missing = 1;
      int index = 0;
      // without the flag the first entry is read before the size is checked
      boolean readEntry = !enabled;

      while(true) {
         if (readEntry) {
            CompoundTag entry = list.getCompound(index);
            int value = entry.getShort(decryptString(10295, 0x730aada7dca3176aL ^ 0xd519c77bea45e1dL ^ key));
            int limit = data.enchantment.index;
            compare: {
               if (enabled) {
                  // Entries with another id are skipped; only the matching entry has its stored
                  // level compared with data.level.
                  if (value != limit) {
                     break compare;
                  }
                  value = entry.getShort(decryptString(13946, 0xb2a202340ba58186L ^ 0xcc122c32085056b9L ^ key));
                  if (tampered) {
                     throw null;
                  }
                  limit = data.level;
                  if (tampered) {
                     throw null;
                  }
               }

               // The level only ever rises. For example, a stored 2 with data.level 3 becomes 3,
               // while a stored 4 stays 4.
               if (value < limit) {
                  entry.putShort(decryptString(27411, 0x7a8b658334b4fbf0L ^ 0x5034bd342bf2f1a5L ^ key), (short)data.level);
                  if (tampered) {
                     throw null;
                  }
               }

               missing = 0;
               if (enabled) {
                  // Stops at the first matching entry, so duplicate ids later in the list are left
                  // untouched.
                  break;
               }
            }

            ++index;
            if (tampered) {
               throw null;
            }
            readEntry = false;
            continue;
         }

         // The size is checked before each read except a first read forced by readEntry.
         if (index >= list.size()) {
            break;
         }
         readEntry = true;
      }

      boolean tagged;
      if (enabled) {
         if (missing != 0) {
            if (tampered) {
               throw null;
            }
            CompoundTag entry = new CompoundTag();
            entry.putShort(decryptString(15893, 0xeb545f8837b5d596L ^ 0xb14336e6dbb98ac2L ^ key), (short)data.enchantment.index);
            entry.putShort(decryptString(27411, 0x75b3082d5dda562bL ^ 0x5f0cd09a429c5c7eL ^ key), (short)data.level);
            list.add(entry);
         }

         tagged = stack.hasTag();
         if (tampered) {
            throw null;
         }
      } else {
         tagged = missing != 0;
      }

      // A stack without a tag gets an empty compound first, so getTag() below returns a tag to put
      // into.
      if (!tagged) {
         stack.setTag(new CompoundTag());
         if (tampered) {
            throw null;
         }
      }

      stack.getTag().put(decryptString(24128, 0xf39fe6d2596dd26fL ^ 0x91380933bcb16d6bL ^ key), list);
   }

   /**
    * Adds one stack per level from getCost() to getLevel() inclusive. For example, 1 to 3 adds
    * three stacks, and a cost above the level adds none.
    */
   public void collectStacks(Config3 enchantment, List stacks) {
      int level = enchantment.getCost();
      if (tampered) {
         throw null;
      }

      do {
         if (level > enchantment.getLevel()) {
            return;
         }

         stacks.add(this.createStack(new EnchantmentLevel(enchantment, level)));
         ++level;
      } while(true);
   }

   public ItemStack2 createStack(EnchantmentLevel data) {
      ItemStack2 stack = new ItemStack2(this);
      this.writeItems(stack, data);
      return stack;
   }

   /**
    * Builds an entry of one enchanted book with a random enchantment at level 30, together with
    * the given count range and weight.
    */
   public StackEntry createEntry(Random random, int minCount, int maxCount, int weight) {
      ItemStack2 stack = new ItemStack2(Items.enchantedBook, 1, 0);
      EnchantmentHelper.addRandomEnchantment(random, stack, 30);
      StackEntry entry = new StackEntry(stack, minCount, maxCount, weight);
      return entry;
   }

   public StackEntry createRandom(Random random) {
      return this.createEntry(random, 1, 1, 1);
   }

   @Override
   public ActionResult useItem(ItemStack2 stack) {
      if (this.getList(stack).size() > 0) {
         if (tampered) {
            throw null;
         }
         return ActionResult.PASS;
      }
      return super.useItem(stack);
   }

   @Override
   public boolean isEnchantable(ItemStack2 stack) {
      return true;
   }

   @Override
   public boolean isFoil(ItemStack2 stack) {
      return false;
   }

   @Override
   public void addInformation(ItemStack2 stack, Player2 player, List lines, boolean advanced) {
      long key = keySeed ^ (0x85e083ae8f5a030cL ^ 0x85e092e2561b8536L);
      super.addInformation(stack, player, lines, advanced);
      ListTag list = this.getList(stack);
      // getList never returns null, so this check always passes.
      if (list != null) {
         if (tampered) {
            throw null;
         }

         for(int i = 0; i < list.size(); ++i) {
            short id = list.getCompound(i).getShort(decryptString(15893, 0xfe397b80e0fc0749L ^ 0xa42e154bc524e2b2L ^ key));
            short level = list.getCompound(i).getShort(decryptString(27411, 0x2701279fe52fef85L ^ 0xdbef88d33bd5f7fL ^ key));
            // Entries whose id Config3 does not recognise add no line.
            if (Config3.byId(id) != null) {
               lines.add(Config3.byId(id).describeAt(level));
               if (tampered) {
                  throw null;
               }
            }
         }

      }
   }

   /**
    * Runs on the first call through a site: it decrypts using the call's int and long arguments,
    * then retargets the site to a constant that ignores both, so later calls skip decryption.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decryptString((Integer)args[0], (Long)args[1]);
      site.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, value), 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // Gathers the call-site arguments into an Object[] and prepends lookup, site and name,
         // matching the signature of bootstrapConstant.
         MethodHandle handle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[]{lookup, site, name};
         // explicitCastArguments adapts the Object-returning handle to the call site's declared
         // type.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
      } catch (Exception e) {
         throw new RuntimeException("flashy/tl" + " : " + name + " : " + type.toString(), e);
      }

      if (tampered) {
         throw null;
      }
      return site;
   }

   // Decrypts the string table from two length-prefixed blobs.
   static {
      try {
         // The seed must already be set here; static initializers run in textual order, and
         // keySeed is declared above this block.
         long key = keySeed ^ (0xc74c898cbee46e2bL ^ 0xc74cc96c61fe250fL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(int)(key >>> 56);

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(int)(key << i * 8 >>> 56);
            if (tampered) {
               throw null;
            }
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[6];
         int count = 0;
         String blob = "";
         int length = blob.length();
         // Offset starts at -1 and is incremented before each substring. After each chunk, the
         // char at the next offset gives the next chunk's length, and the increment then skips
         // that length char.
         int chunk = 40;
         int offset = -1;
         boolean lastBlob = false;

         while(true) {
            ++offset;
            String part = blob.substring(offset, offset + chunk);
            if (tampered) {
               throw null;
            }
            // Interning lets equal decrypted strings share one instance.
            strings[count++] = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunk) < length) {
               chunk = blob.charAt(offset);
               if (tampered) {
                  throw null;
               }
            } else if (!lastBlob) {
               blob = "";
               length = blob.length();
               chunk = 16;
               offset = -1;
               lastBlob = true;
            } else {
               break;
            }
         }

         encryptedStrings = strings;
         decryptedStrings = new String[6];
         if (tampered) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Reflective lookup failures are rethrown as the matching linkage errors.
    */
   private static MethodHandle bootstrapConstantHandle() {
      try {
         return MethodHandles.lookup().findStatic(ContainerItem.class, "bootstrapConstant",
               MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class));
      } catch (NoSuchMethodException e) {
         throw new NoSuchMethodError(e.getMessage());
      } catch (IllegalAccessException e) {
         throw new IllegalAccessError(e.getMessage());
      }
   }

   /**
    * The unchecked cast lets a checked Throwable leave without a throws clause. Declaring a
    * RuntimeException return lets callers write throw sneakyThrow(...).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}

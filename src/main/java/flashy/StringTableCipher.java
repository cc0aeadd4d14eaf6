/*
 * Implements a Resolver2 rule that takes the one RailBlock stack in an inventory, copies it and
 * appends a compound entry holding a selected ItemKind's id and a dye colour to a list inside the
 * copy's tag. canApply screens the inventory and defers to selectKind, which matches the inventory
 * against each kind's single stack or its character layout; findCandidate builds the result and
 * collectMatching reports the remainder items left behind. The tag keys are not literals: each
 * decryptStringN call links, once, a MutableCallSite through the LinkageCell cache. Its first
 * invocation decrypts an entry of encryptedStrings with DES and then rebinds the site to a
 * constant. The static initializer must fill encryptedStrings and decodedStrings before any
 * decrypt call, and cipherKey is mixed into every seed passed to those calls.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The instance state is empty; every shared value is static, so all instances read the same string
 * tables and linkage cells.
 */
class StringTableCipher implements Resolver2 {
   public static boolean assertionsDisabled;
   /**
    * Computed once at class load from CachedNode.combine and findNext; the static initializer
    * derives its DES key from it, and findCandidate XORs it into each seed it passes to
    * decryptStringN.
    */
   private static final long cipherKey = CachedNode.combine(0xa2b9a91e00858608L ^0xefaeabba24791906L, 0x76f273a8a0cef9acL ^0xebe796489a69baacL, MethodHandles.lookup().lookupClass()).findNext(0xf3407d1f32d6b093L ^0xf3400b7a17237f6dL);
   /**
    * A lazy cache parallel to encryptedStrings: a null slot means that entry has not been
    * decrypted yet, and decrypt fills the slot on first use.
    */
   private static final String[] decodedStrings;
   /**
    * Holds the strings produced by the static initializer, still encrypted a second time; decrypt
    * reads them back as ISO-8859-1 so each char yields exactly one ciphertext byte.
    */
   private static final String[] encryptedStrings;
   /**
    * Maps a thread id to an Object[] of that thread's Cipher, SecretKeyFactory and
    * IvParameterSpec, so each thread reuses its own Cipher instance instead of building one per
    * string.
    */
   private static final Map cipherCache = new HashMap(1800033642 ^ 1800033639);

   /**
    * Returns the plain string for an (id, seed) pair, decrypting it at most once per slot; later
    * calls return the value cached in decodedStrings.
    */
   private static String decrypt(final int id, final long seed) {
      try {
         // The table slot comes from id mixed with the low bits of seed and a fixed constant, so
         // the same id names different slots under different seeds.
         int slot = id ^ (int)(seed & (0x5e978d6b14888504L ^0x5e978d6b1488fafbL)) ^ (1353124675 ^ 1353122327);
         if (decodedStrings[slot] == null) {
            Object[] state;
            cached: {
               try {
                  // The boxed thread id is the cache key; a thread that has already built its
                  // Cipher objects skips their creation.
                  Long thread = Thread.currentThread().getId();
                  state = (Object[])cipherCache.get(thread);
                  if (state != null) {
                     break cached;
                  }

                  // A new thread gets a state array with the Cipher at index 0, the key factory at
                  // index 1 and a zero-filled IV at index 2.
                  state = new Object[80474305 ^ 80474306];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = javax.crypto.SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[1662635000 ^ 1662634992]);
                  cipherCache.put(thread, state);
               } catch (Exception e) {
                  // A missing DES provider or transformation surfaces as an unchecked exception
                  // that wraps the JCE exception.
                  throw new RuntimeException("flashy/um$a", e);
               }

               if (assertionsDisabled) {
                  throw null;
               }
            }

            // Builds the 8-byte DES key from the seed; the first byte takes the seed's top bits
            // and each later byte shifts the seed left by a multiple of eight before taking the
            // top bits.
            byte[] keyBytes = new byte[1961766460 ^ 1961766452];
            keyBytes[0] = (byte)((int)(seed >>> (1716705530 ^ 1716705474)));

            for(int keyIndex = 1; keyIndex < (1908824964 ^ 1908824972); ++keyIndex) {
               keyBytes[keyIndex] = (byte)((int)(seed << keyIndex * (-1189665675 ^ -1189665667) >>> (1992761897 ^ 1992761873)));
               if (assertionsDisabled) {
                  throw null;
               }
            }

            // DESKeySpec reads the first eight bytes of keyBytes; the factory stored at index 1
            // turns them into a SecretKey.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((javax.crypto.SecretKeyFactory)state[625820587 ^ 625820586]).generateSecret(spec);
            ((Cipher)state[-97399895 ^ -97399895]).init(1382980460 ^ 1382980462, secretKey, (IvParameterSpec)state[-1061318299 ^ -1061318297]);
            byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
            // Caching here makes later calls with the same slot skip the cipher entirely.
            decodedStrings[slot] = decodeBytes(((Cipher)state[647871899 ^ 647871899]).doFinal(encrypted));
         }

         return decodedStrings[slot];
      } catch (Throwable thrown) {
         // rethrow passes checked exceptions such as bad padding or an unsupported encoding upward
         // without wrapping or declaring them.
         throw rethrow(thrown);
      }
   }

   /**
    * Target of the call site on its first invocation: arguments holds the collected int id and
    * long seed, and the returned Object becomes that call's result.
    */
   private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
      String value = decrypt((Integer)arguments[1403212047 ^ 1403212047], (Long)arguments[-1259091109 ^ -1259091110]);
      // After decrypting, the site is rebound to a handle that returns the fixed string and
      // ignores the (int, long) arguments, so later invocations through the same site never
      // decrypt again.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[-1585963876 ^ -1585963874];
      dropped[83838357 ^ 83838357] = Integer.TYPE;
      dropped[-1334544241 ^ -1334544242] = Long.TYPE;
      site.setTarget(MethodHandles.dropArguments(handle, -131390940 ^ -131390940, dropped));
      // The first caller gets the value directly, because the new target only applies to later
      // invocations.
      return value;
   }

   /**
    * Creates the call site for one decryptStringN method; the returned site has exactly the
    * requested type, which LinkageCell.site checks.
    */
   private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector gathers the site's own parameters (int id, long seed) into one Object[],
         // which matches the trailing parameter of constantType.
         MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[646256471 ^ 646256468];
         leading[-1568730933 ^ -1568730933] = lookup;
         leading[-288042357 ^ -288042358] = site;
         leading[-762788839 ^ -762788837] = name;
         // Binds lookup, site and name as the leading arguments, then explicitCastArguments adapts
         // the Object return to the String the site type demands.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 1837495679 ^ 1837495679, leading), type));
      } catch (Exception e) {
         // The message carries the name and type so a failed link can be traced to its call.
         throw new RuntimeException("flashy/um$a" + " : " + name + " : " + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      }

      return site;
   }

   /**
    * Links call site cell 1 on first use and invokes it; the other decryptStringN methods differ
    * only in their cell index, so each caches its own string after the first call.
    */
   private static String decryptString0(final int id, final long seed) {
      LinkageCell linked = (flashy.StringTableCipher.LinkageCell)flashy.StringTableCipher.LinkageCell.cells.get(1);
      if (linked == null) {
         try {
            // If two threads race, keep stores only the first cell, and both threads then use that
            // one site.
            linked = flashy.StringTableCipher.LinkageCell.keep(1, flashy.StringTableCipher.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            // A failed link is stored as an error cell, so every later call rethrows the same
            // LinkageError instead of trying to link again.
            linked = flashy.StringTableCipher.LinkageCell.keep(1, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)linked.get();
         // invokeExact needs the static type (int, long) -> String to match the site type exactly;
         // decryptType supplies that type and LinkageCell.site verifies it.
         return (String)site.getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw flashy.StringTableCipher.LinkageCell.pass(thrown);
      }
   }

   /**
    * Same lazy link-and-invoke pattern as decryptString0, using cell 3.
    */
   private static String decryptString1(final int id, final long seed) {
      LinkageCell linked = (flashy.StringTableCipher.LinkageCell)flashy.StringTableCipher.LinkageCell.cells.get(3);
      if (linked == null) {
         try {
            linked = flashy.StringTableCipher.LinkageCell.keep(3, flashy.StringTableCipher.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = flashy.StringTableCipher.LinkageCell.keep(3, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw flashy.StringTableCipher.LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 4.
    */
   private static String decryptString2(final int id, final long seed) {
      LinkageCell linked = (flashy.StringTableCipher.LinkageCell)flashy.StringTableCipher.LinkageCell.cells.get(4);
      if (linked == null) {
         try {
            linked = flashy.StringTableCipher.LinkageCell.keep(4, flashy.StringTableCipher.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = flashy.StringTableCipher.LinkageCell.keep(4, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw flashy.StringTableCipher.LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 5.
    */
   private static String decryptString3(final int id, final long seed) {
      LinkageCell linked = (flashy.StringTableCipher.LinkageCell)flashy.StringTableCipher.LinkageCell.cells.get(5);
      if (linked == null) {
         try {
            linked = flashy.StringTableCipher.LinkageCell.keep(5, flashy.StringTableCipher.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = flashy.StringTableCipher.LinkageCell.keep(5, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw flashy.StringTableCipher.LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 6.
    */
   private static String decryptString4(final int id, final long seed) {
      LinkageCell linked = (flashy.StringTableCipher.LinkageCell)flashy.StringTableCipher.LinkageCell.cells.get(6);
      if (linked == null) {
         try {
            linked = flashy.StringTableCipher.LinkageCell.keep(6, flashy.StringTableCipher.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = flashy.StringTableCipher.LinkageCell.keep(6, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw flashy.StringTableCipher.LinkageCell.pass(thrown);
      }
   }

   /**
    * Same pattern, using cell 7.
    */
   private static String decryptString5(final int id, final long seed) {
      LinkageCell linked = (flashy.StringTableCipher.LinkageCell)flashy.StringTableCipher.LinkageCell.cells.get(7);
      if (linked == null) {
         try {
            linked = flashy.StringTableCipher.LinkageCell.keep(7, flashy.StringTableCipher.LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = flashy.StringTableCipher.LinkageCell.keep(7, (Object)null, error);
         }
      }

      try {
         CallSite site = (CallSite)linked.get();
         return (String)site.getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw flashy.StringTableCipher.LinkageCell.pass(thrown);
      }
   }

   /**
    * Returns the first ItemKind, in values() order, that the inventory satisfies, or null when
    * none does; canApply and findCandidate both rely on this choice.
    */
   private Weights.ItemKind selectKind(final DataStore inventory) {
      long key = cipherKey ^ 0x451ae83f6a1210a3L ^0x451af3d99dcf7668L;
      boolean active = Flags.isActive();
      Weights.ItemKind[] kinds = Weights.ItemKind.values();
      int index = 1226552686 ^ 1226552686;
      // While the flag is set, the first kind is taken without a bounds check.
      boolean checkBound = !active;

      // The loop ends only by returning: a match returns that kind, and running past the last kind
      // returns null.
      while(true) {
         if (checkBound && index >= kinds.length) {
            return null;
         }

         checkBound = true;
         Weights.ItemKind kind = kinds[index++];
         boolean craftable = kind.isCraftable();
         // While the flag is set, craftability and the inventory are ignored and the first kind
         // with a stack wins.
         if (active) {
            if (kind.hasStack()) {
               return kind;
            }

            continue;
         }

         if (!craftable) {
            continue;
         }

         // A kind with a stack matches when the inventory holds exactly that stack plus at most
         // one Dye; for example, one matching stack plus two dyes fails at the second dye.
         boolean matches = true;
         if (kind.hasStack()) {
            if (assertionsDisabled) {
               throw null;
            }

            // Banners are ignored; at most one dye and exactly one stack equal to the kind's stack.
            boolean stackFound = false;
            boolean dyeFound = false;

            // Slots holding null or RailBlock are skipped, so the RailBlock stack itself never
            // blocks a match.
            for(int slot = -2028279926 ^ -2028279926; slot < inventory.getSlotCount(); ++slot) {
               ItemStack2 stack = inventory.getItem(slot);
               if (stack == null || stack.getItem() == Items.RailBlock) {
                  continue;
               }

               if (stack.getItem() == Items.Dye) {
                  if (dyeFound) {
                     matches = false;
                     break;
                  }

                  dyeFound = true;
               } else if (stackFound || !stack.isItemEqual(kind.getStack())) {
                  matches = false;
                  break;
               } else {
                  stackFound = true;
               }
            }

            // An inventory of only dyes and RailBlock stacks never matches a stack-based kind.
            if (!stackFound) {
               matches = false;
            }
         } else {
            // Kinds without a stack are matched against their layout, a string array whose row
            // count times the first row's length must equal the slot count.
            int size = inventory.getSlotCount();
            if (assertionsDisabled) {
               throw null;
            }

            if (size != kind.getLayout().length * kind.getLayout()[421743198 ^ 421743198].length()) {
               matches = false;
            } else {
               // Blank layout cells hold nothing or a banner; all other cells hold dyes of one meta value.
               int previousMeta = 445843536 ^ -445843537;

               // Each slot maps to a (row, column) cell of the layout by integer division and
               // remainder with the same width constant.
               for(int slot = -1395244574 ^ -1395244574; slot < inventory.getSlotCount(); ++slot) {
                  int row = slot / (2142771746 ^ 2142771745);
                  int column = slot % (200277428 ^ 200277431);
                  ItemStack2 stack = inventory.getItem(slot);
                  if (stack == null || stack.getItem() == Items.RailBlock) {
                     // An empty or RailBlock slot is allowed only where the layout holds the blank
                     // character.
                     if (kind.getLayout()[row].charAt(column) != (1938963282 ^ 1938963314)) {
                        matches = false;
                        break;
                     }

                     continue;
                  }

                  if (stack.getItem() != Items.Dye) {
                     matches = false;
                     break;
                  }

                  // previousMeta starts at a sentinel that skips this test for the first dye;
                  // after that, every dye must share the first dye's meta.
                  if (previousMeta != (-263779648 ^ 263779647) && previousMeta != stack.getMeta()) {
                     matches = false;
                     break;
                  }

                  // A dye placed on a blank layout cell fails the match.
                  if (kind.getLayout()[row].charAt(column) == (368272894 ^ 368272862)) {
                     matches = false;
                     break;
                  }

                  previousMeta = stack.getMeta();
               }
            }
         }

         // A failed kind falls through to the next iteration and the next kind.
         if (matches) {
            return kind;
         }
      }
   }

   /**
    * Returns an array sized to the inventory whose entries hold a new stack of the item's
    * remainder for slots with such an item, leaving null elsewhere.
    */
   @Override
   public ItemStack2[] collectMatching(final DataStore inventory) {
      ItemStack2[] remaining = new ItemStack2[inventory.getSlotCount()];
      int slot = 1719177736 ^ 1719177736;
      if (assertionsDisabled) {
         throw null;
      }

      while(true) {
         try {
            if (slot >= remaining.length) {
               return remaining;
            }
         } catch (FlashyException e) {
            // identity returns the same exception, so a FlashyException passes through unchanged.
            throw identity(e);
         }

         ItemStack2 stack = inventory.getItem(slot);
         try {
            if (stack != null && stack.getItem().hasRemainder()) {
               if (assertionsDisabled) {
                  throw null;
               }

               remaining[slot] = new ItemStack2(stack.getItem().getRemainder());
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw identity(e);
         }

         ++slot;
      }
   }

   /**
    * Builds the result: a copy of the first RailBlock stack with its count reset, plus a new
    * pattern entry when selectKind finds a kind; with no kind the plain copy is returned, and with
    * no RailBlock stack result stays null.
    */
   @Override
   public ItemStack2 findCandidate(final DataStore inventory) {
      long key = cipherKey ^ (0xfdc0702e1d77c615L ^ 0xfdc00a3303b731ddL);
      ItemStack2 result = null;
      int slot = -191870229 ^ -191870229;
      if (assertionsDisabled) {
         throw null;
      }

      // Only the first RailBlock stack is copied; the break stops the scan there.
      for(; slot < inventory.getSlotCount(); ++slot) {
         ItemStack2 stack = inventory.getItem(slot);
         try {
            if (stack == null || stack.getItem() != Items.RailBlock) {
               continue;
            }
         } catch (FlashyException e) {
            throw identity(e);
         }

         if (assertionsDisabled) {
            throw null;
         }

         // copy() keeps the original inventory stack unchanged while the result's count and tag
         // are edited.
         result = stack.copy();
         result.count = 2059105712 ^ 2059105713;
         if (assertionsDisabled) {
            throw null;
         }
         break;
      }

      Weights.ItemKind kind = selectKind(inventory);
      if (kind != null) {
         // The colour defaults to zero when no Dye is present; otherwise it is the meta of the
         // first Dye by slot order.
         int color = 270266312 ^ 270266312;
         int index = -1668880354 ^ -1668880354;
         if (assertionsDisabled) {
            throw null;
         }

         for(; index < inventory.getSlotCount(); ++index) {
            ItemStack2 stack = inventory.getItem(index);
            try {
               if (stack == null || stack.getItem() != Items.Dye) {
                  continue;
               }
            } catch (FlashyException e) {
               throw identity(e);
            }

            if (assertionsDisabled) {
               throw null;
            }

            color = stack.getMeta();
            if (assertionsDisabled) {
               throw null;
            }
            break;
         }

         // Each key comes from a decryptStringN call whose seed includes key, so changing
         // cipherKey or these constants changes which string is decoded; the true flag is passed
         // to getTag for the outer compound.
         CompoundTag tag = result.getTag(decryptString0(-1238210536 ^ -1238214742, 0x5d7517f81365e298L ^ 0x49411e36a8389158L ^ key), (1129943663 ^ 1129943662) != 0);
         ListTag patterns;
         // An existing list is reused and extended; otherwise a new list is created and attached
         // under its key, so the pattern is appended after any patterns already there.
         if (tag.hasKey(decryptString1(1485887595 ^ 1485871212, 0xaa82e03e206ab3e4L ^ 0x80be943128eabf95L ^ key), -266538403 ^ -266538412)) {
            patterns = tag.getList(decryptString2(-1637937675 ^ -1637927109, 0x66e3c293bab40beaL ^ 0x2a8540e1a4a47d51L ^ key), -1799051963 ^ -1799051953);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            patterns = new ListTag();
            tag.setTag(decryptString3(1340259832 ^ 1340245814, 0xb1df9995cf54d2c4L ^ 0xfdb91be7d144a47fL ^ key), patterns);
         }

         // The new entry stores the kind's id as a string and the colour as an int, each under its
         // own decrypted key.
         CompoundTag entry = new CompoundTag();
         entry.setString(decryptString4(1069315332 ^ 1069310736, 0xffe975450fc5a976L ^ 0xee41df74d6d07315L ^ key), kind.getId());
         entry.setInt(decryptString5(-2009026403 ^ -2009021136, 0x3362808d9b3a0dbL ^ 0xcbc94ffaee19902L ^ key), color);
         patterns.add(entry);
         return result;
      }

      return result;
   }

   /**
    * No fixed default output exists; the result always comes from findCandidate.
    */
   @Override
   public ItemStack2 getDefault() {
      return null;
   }

   @Override
   public int getPriority() {
      return -439019696 ^ -439019686;
   }

   /**
    * True only when the inventory holds exactly one RailBlock stack, that stack's layer count is
    * below the limit, and selectKind finds a kind; for example, two RailBlock stacks return false
    * at the second one.
    */
   @Override
   public boolean canApply(final DataStore inventory, final World world) {
      // Used as a flag: zero until the first RailBlock stack is seen.
      int bannerFound = -1528261326 ^ -1528261326;
      int slot = 2003209286 ^ 2003209286;
      if (assertionsDisabled) {
         throw null;
      }

      while(true) {
         try {
            if (slot >= inventory.getSlotCount()) {
               // An inventory with no RailBlock stack is rejected before selectKind runs.
               if (bannerFound == 0) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  return (-1733703317 ^ -1733703317) != 0;
               }

               return selectKind(inventory) != null;
            }
         } catch (FlashyException e) {
            throw identity(e);
         }

         ItemStack2 stack = inventory.getItem(slot);
         try {
            if (stack != null && stack.getItem() == Items.RailBlock) {
               if (assertionsDisabled) {
                  throw null;
               }

               if (bannerFound != 0) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  return (1952185298 ^ 1952185298) != 0;
               }

               // A stack whose Weights.countLayers result has reached the limit is rejected at
               // once, so no further pattern is added to it.
               if (Weights.countLayers(stack) >= (546387163 ^ 546387165)) {
                  return (-932494661 ^ -932494661) != 0;
               }

               bannerFound = 1298672156 ^ 1298672157;
            }
         } catch (FlashyException e) {
            throw identity(e);
         }

         ++slot;
      }
   }

   static {
      // Loads the string table at class init; any failure is rethrown as-is through rethrow, which
      // fails class initialisation.
      try {
         // The table key is derived from cipherKey, so the table decrypts correctly only with the
         // value computed for it.
         long key = cipherKey ^ 0xd3ec8c0d5e2bd4eaL ^0xd3ecab313d5399ccL;
         Cipher cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -146521360 ^ -146521358;
         SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-1342097437 ^ -1342097429];
         keyBytes[-631848239 ^ -631848239] = (byte)((int)(key >>> (1249899336 ^ 1249899376)));
         int keyIndex = 1997963760 ^ 1997963761;

         while(keyIndex < (1675734995 ^ 1675735003)) {
            keyBytes[keyIndex] = (byte)((int)(key << keyIndex * (2125069319 ^ 2125069327) >>> (-1325071282 ^ -1325071242)));
            ++keyIndex;
            if (assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[2068329978 ^ 2068329970]));
         // The table size fixes how many entries the chunk loop may store; decodedStrings is sized
         // separately below.
         String[] table = new String[-1578235127 ^ -1578235124];
         int count = 2009545948 ^ 2009545948;
         String data = "";
         int length = data.length();
         int chunkLength = -850953947 ^ -850953979;
         // offset starts one below the first length prefix, and the pre-increment at the loop head
         // moves it onto the first chunk.
         int offset = 430570386 ^ -430570387;

         // Each chunk is prefixed by its length; a second, empty data block follows the first.
         outer:
         while(true) {
            // Each pass reads one chunk whose length came from the char before it, then its output
            // is run through decodeBytes and interned.
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = -844037135 ^ 844037134;
            if (assertionsDisabled) {
               throw null;
            }

            do {
               String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // The default stage handles the first data block; when that block is used up, data
               // is switched to the second block and stage becomes 0 for the rest.
               switch (stage) {
                  case 0:
                     table[count++] = decoded;
                     if ((offset += chunkLength) < length) {
                        chunkLength = data.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }

                     // Stage 0 ends loading: the filled table is published and decodedStrings
                     // starts empty, ready for decrypt to fill it lazily.
                     encryptedStrings = table;
                     decodedStrings = new String[1805984037 ^ 1805984032];
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break outer;
                  default:
                     table[count++] = decoded;
                     if ((offset += chunkLength) < length) {
                        chunkLength = data.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        // More chunks remain in the first block, so the outer loop restarts with
                        // the stage reset to the first-block value.
                        continue outer;
                     }

                     // Loads the second block and resets length, chunk length and offset so
                     // reading starts again at the start of the new block.
                     data = "";
                     length = data.length();
                     chunkLength = -1089885492 ^ -1089885460;
                     offset = -1113482709 ^ 1113482708;
                     break;
               }

               ++offset;
               chunk = data.substring(offset, offset + chunkLength);
               stage = 1692827614 ^ 1692827614;
            } while(!assertionsDisabled);

            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Turns bytes into chars using one-, two- or three-byte forms chosen by the lead byte's high
    * bits; the result is never longer than the input, so a char array of bytes.length is enough.
    */
   private static String decodeBytes(final byte[] bytes) {
      int count = 219493254 ^ 219493254;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 1269446292 ^ 1269446292;

      while(index < length) {
         int value;
         // Masking the byte to its unsigned value before comparing keeps high-bit bytes out of the
         // one-byte branch.
         if ((value = (-1341813687 ^ -1341813578) & bytes[index]) < (114488144 ^ 114488208)) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < (935947157 ^ 935947125)) {
            // The two-byte form puts the lead byte's low bits above the next byte's low bits.
            char high = (char)((char)(value & (-830496064 ^ -830496033)) << (1274760168 ^ 1274760174));
            ++index;
            char combined = (char)(high | (char)(bytes[index] & (1412857112 ^ 1412857127)));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (235953353 ^ 235953355)) {
            // The three-byte form is used only when two more bytes remain; otherwise the lead byte
            // is skipped and no char is written.
            char high = (char)((char)(value & (953058209 ^ 953058222)) << (-374408470 ^ -374408474));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (-170464248 ^ -170464201)) << (-1773063359 ^ -1773063353));
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & (-718596027 ^ -718595974)));
            chars[count++] = combined;
         }

         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Only count chars are used, since multi-byte forms leave the tail of the array unused.
      return new String(chars, -158165340 ^ -158165340, count);
   }

   /**
    * Throws any Throwable, checked or not, without wrapping; the RuntimeException return type lets
    * callers write throw rethrow(t) so the compiler sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Returns its argument unchanged; the catch blocks throw the same FlashyException they caught.
    */
   private static FlashyException identity(final FlashyException exception) {
      return exception;
   }

   /**
    * Looks up, once, a static method with constantType's signature and caches the handle or the
    * failure in cell 0.
    */
   private static MethodHandle constantHandle() {
      LinkageCell linked = (flashy.StringTableCipher.LinkageCell)flashy.StringTableCipher.LinkageCell.cells.get(0);
      if (linked == null) {
         try {
            linked = flashy.StringTableCipher.LinkageCell.keep(0, MethodHandles.lookup().findStatic(StringTableCipher.class, "", constantType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are turned into the matching LinkageError by failure, so later
            // calls rethrow an error rather than a checked exception.
            linked = flashy.StringTableCipher.LinkageCell.keep(0, (Object)null, flashy.StringTableCipher.LinkageCell.failure(error));
         } catch (LinkageError error) {
            linked = flashy.StringTableCipher.LinkageCell.keep(0, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The signature of bootstrapConstant: lookup, site, name and the collected arguments, returning
    * Object.
    */
   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same caching pattern as constantHandle, in cell 2, for a static method with bootstrapType's
    * signature.
    */
   private static MethodHandle bootstrapHandle() {
      LinkageCell linked = (flashy.StringTableCipher.LinkageCell)flashy.StringTableCipher.LinkageCell.cells.get(2);
      if (linked == null) {
         try {
            linked = flashy.StringTableCipher.LinkageCell.keep(2, MethodHandles.lookup().findStatic(StringTableCipher.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = flashy.StringTableCipher.LinkageCell.keep(2, (Object)null, flashy.StringTableCipher.LinkageCell.failure(error));
         } catch (LinkageError error) {
            linked = flashy.StringTableCipher.LinkageCell.keep(2, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The standard invokedynamic bootstrap shape: lookup, name and MethodType in, CallSite out.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The type every decryptStringN site must have: (int, long) returning String.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * A write-once slot that holds either a linked value or the LinkageError from linking it; the
    * cells array is shared, with 0 and 2 holding method handles and 1 and 3 through 7 holding call
    * sites.
    */
   private static final class LinkageCell {
      /**
       * AtomicReferenceArray lets threads publish cells with compareAndSet, without locks.
       */
      static final AtomicReferenceArray<flashy.StringTableCipher.LinkageCell> cells = new AtomicReferenceArray(-231904220 ^ -231904212);
      final Object value;
      final LinkageError error;

      LinkageCell(final Object value, final LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Stores a new cell only if the slot is still empty, then returns whatever the slot holds,
       * so a thread that loses a race adopts the winner's cell.
       */
      static LinkageCell keep(final int cell, final Object value, final LinkageError error) {
         cells.compareAndSet(cell, null, new LinkageCell(value, error));
         return (flashy.StringTableCipher.LinkageCell)cells.get(cell);
      }

      /**
       * Rethrows a stored linking error on every access, so a failure stays permanent for that
       * slot.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes a bootstrap that must start with a Lookup, then passes the result through an
       * identity handle of the class found in arguments[2], which casts it to that type.
       */
      static Object constant(final MethodHandle bootstrap, final Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            // Errors pass through untouched; any other Throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Invokes a bootstrap and accepts only a CallSite whose target type equals the MethodType
       * argument passed in; anything else fails as a bootstrap error.
       */
      static Object site(final MethodHandle bootstrap, final Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               // The type check ensures the later invokeExact in decryptStringN sees exactly the
               // type it expects.
               if (!((CallSite)made).getTarget().type().equals(arguments[1080034264 ^ 1080034264 ^ 1080034265 ^ 1080034267])) {
                  throw new WrongMethodTypeException();
               }
            } else {
               throw new ClassCastException();
            }

            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to the LinkageError the JVM would raise for the same failure,
       * reusing a LinkageError cause directly when one is present.
       */
      static LinkageError failure(final ReflectiveOperationException thrown) {
         LinkageError error;
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError)thrown.getCause();
         } else {
            // Starts from IncompatibleClassChangeError and narrows it to IllegalAccessError,
            // NoSuchMethodError or NoSuchFieldError by the exception's class.
            error = new IncompatibleClassChangeError(thrown.getMessage());
            error = (LinkageError)(thrown instanceof IllegalAccessException ? new IllegalAccessError(thrown.getMessage()) : error);
            error = (LinkageError)(thrown instanceof NoSuchMethodException ? new NoSuchMethodError(thrown.getMessage()) : error);
            error = (LinkageError)(thrown instanceof NoSuchFieldException ? new NoSuchFieldError(thrown.getMessage()) : error);
            // The cause keeps the original cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         }

         return error;
      }

      /**
       * The same unchecked rethrow as the outer rethrow, used by the decryptStringN methods.
       */
      static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}

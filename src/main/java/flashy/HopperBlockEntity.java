/*
 * Keeps a four-slot item store in which slots 0 to 2 take potions or glass bottles and slot 3
 * takes an ingredient. It runs a 400-tick countdown that, on reaching zero, mixes the ingredient's
 * effect into each potion's data value and uses up one ingredient. update drives the countdown
 * through hasItemToPush and pushItems and, on the server side, copies which of slots 0 to 2 are
 * filled into the block state. writeToNBT and readFromNBT persist the countdown, the slots and an
 * optional custom name. Every tag key and the default name come from the linkedString helpers,
 * each of which links its own call site on first use; that site's first call DES-decrypts its
 * string through decryptString and then pins the result as a constant.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HopperBlockEntity extends AbstractState implements Updatable, ExtendedItemSlots {
   /**
    * Slots 0 to 2 hold potions or bottles and slot 3 holds the ingredient. readFromNBT reallocates
    * the array at its current length, so the four entries survive a load.
    */
   private ItemStack2[] slots = new ItemStack2[4];
   /**
    * Item that was in slot 3 when the countdown started. update cancels the countdown if slot 3
    * later holds a different item.
    */
   private ItemStack lastItemType;
   /**
    * Optional name. Null or empty counts as absent in hasCustomName, and writeToNBT then leaves it
    * out.
    */
   private String customName;
   /**
    * Per-class seed. Each method XORs it with its own constant to get the key it passes to the
    * string helpers, and the static initializer derives its DES key from it in the same way.
    */
   private static final long classKey = CachedNode.combine(0x74f54a5820247b46L ^ 0x66611ad9a7083a2bL, 0xc72148ed80f8fb49L ^ 0x9b267f90e894ae29L, MethodHandles.lookup().lookupClass()).findNext(0x19267cf16cf2dbf4L ^ 0x1926af30bce9ec48L);

   static {
      // Strips an outer DES layer from the packed blobs and stores the results, in order, in
      // encryptedStrings, which decryptString later decrypts again with a per-call key. Any
      // failure, checked or not, leaves class initialization unwrapped through rethrowUnchecked.
      try {
         long key = classKey ^ (0x579398f9ea9e38b0L ^ 0x5793c60d57009294L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // Mode 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Key bytes are taken most significant first: byte i is bits 63-8i down to 56-8i, so a
         // key 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }
         cipher.init(mode, kf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] s = new String[10];
         int si = 0;
         // two blobs of chunks; each later chunk is prefixed by its length
         String blob = "";
         int length = blob.length();
         int chunk = 32;
         // Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk
         // and, for every later chunk, step past its length character.
         int offset = -1;
         boolean lastBlob = false;
         while (true) {
            offset++;
            // With chunk 32 the first pass reads characters 0 to 31. offset then becomes 32, the
            // character there is read as the next length (say 16), and the next pass reads
            // characters 33 to 48.
            String part = blob.substring(offset, offset + chunk);
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the string turns
            // back into the ciphertext bytes unchanged.
            s[si++] = decodeModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunk) < length) {
               chunk = blob.charAt(offset);
               continue;
            }
            // When the first blob runs out, the loop switches to the second one with a first chunk
            // of 16. When the second runs out, the loop ends.
            if (lastBlob) {
               break;
            }
            blob = "";
            length = blob.length();
            chunk = 16;
            offset = -1;
            lastBlob = true;
         }
         encryptedStrings = s;
         // Filled lazily by decryptString, one entry per index.
         decryptedStrings = new String[10];
         int[] bottomSlots = new int[1];
         // From below only the ingredient slot is reachable.
         bottomSlots[0] = 3;
         slotsBottom = bottomSlots;
         // Every other side reaches slots 0, 1 and 2; entry 0 keeps its default value of 0.
         int[] sides = new int[3];
         sides[1] = 1;
         sides[2] = 2;
         slotsSide = sides;
      } catch (final Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   @Override
   public int getStackLimit(int i) {
      // Index 0 reads the countdown, matching what setProperty writes; any other index yields 0.
      long key = HopperBlockEntity.classKey ^ (0xaa7001fecb9bbfd1L ^ 0xaa7022612a07e228L);
      try {
         switch (i) {
            case 0 -> {
               return this.transferCooldown;
            }
         }
      } catch (final FlashyException e) {
         throw wrapThrowable(e);
      }
      return 0;
   }

   @Override
   public boolean canInsert(int i, ItemStack2 itemstack, Direction2 direction) {
      // Insertion from any side follows the same per-slot rules as canPlace, and the direction is
      // ignored.
      return this.canPlace(i, itemstack);
   }

   /**
    * Decodes modified UTF-8. A lead byte below 0xC0 is copied as a char, 0xC0 to 0xDF starts a
    * two-byte form, and anything higher starts a three-byte form. Example: 0xC3 0xA9 gives
    * (0x03<<6)|0x29 = 0xE9, and 0xE2 0x82 0xAC gives 0x2000|0x80|0x2C = 0x20AC.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int charPos = 0;
      final int l = bytes.length;
      // One char per byte is the upper bound, since each form yields at most one char; charPos
      // trims the unused tail.
      final char[] r = new char[l];
      for (int i = 0; i < l; i++) {
         int a = bytes[i] & 0xFF;
         if (a < 0xC0) {
            r[charPos++] = (char) a;
         } else if (a < 0xE0) {
            char c = (char) ((a & 0x1F) << 6);
            c |= bytes[++i] & 0x3F;
            r[charPos++] = c;
         } else if (i < l - 2) {
            char c = (char) ((a & 0x0F) << 12);
            c |= (bytes[++i] & 0x3F) << 6;
            c |= bytes[++i] & 0x3F;
            r[charPos++] = c;
         }
      }
      return new String(r, 0, charPos);
   }

   public void setCustomName(String s) {
      this.customName = s;
   }

   @Override
   public int getVersion() {
      return 1;
   }

   @Override
   public void writeToNBT(CompoundTag ct) {
      // The derived key is folded into the second argument of every string helper call below.
      long key = classKey ^ (0x41c93ceacf6654a9L ^ 0x41c95f1c99bc9024L);
      super.writeToNBT(ct);
      // The countdown is narrowed to a short; its largest value, 400, fits.
      ct.setShort(linkedString0(-303469249 ^ -303475516, 0xb71690336d06e9caL ^ 0xd3012f7722ae7ce7L ^ key), (short)this.transferCooldown);
      ListTag ct2 = new ListTag();
      // Only non-null slots are written. Each is tagged with its index as a byte so that
      // readFromNBT can put it back in the same place.
      for (int i = 0; i < this.slots.length; i++) {
         final ItemStack2 stack = this.slots[i];
         if (stack != null) {
            final CompoundTag ct3 = new CompoundTag();
            ct3.setByte(linkedString3(-492599420 ^ -492600423, 0xe56571fd96be1843L ^ 0x958e044cb0c4b08bL ^ key), (byte) i);
            stack.writeToNBT(ct3);
            ct2.add(ct3);
         }
      }
      ct.setTag(linkedString1(2066027887 ^ 2066036007, 0x50da694ee436d821L ^ 0x6d4796cd0fd954b1L ^ key), ct2);
      // The name is written only when it is non-empty, so readFromNBT's presence check decides
      // whether a name is restored.
      if (this.hasCustomName()) {
         ct.setString(linkedString2(2136091645 ^ 2136085851, 0xc1e90e094b1db182L ^ 0xf39c4fa251c3a3f5L ^ key), this.customName);
      }
   }

   @Override
   public boolean canPlace(int i, ItemStack2 stack) {
      long key = HopperBlockEntity.classKey ^ (0x1c8920a66a92d36fL ^ 0x1c896027adfae005L);
      try {
         // Slot 3 accepts only ingredients. Every other index accepts potions and glass bottles,
         // and nothing else.
         if (i == 3) return stack.getItem().isIngredient(stack);
         else if (stack.getItem() == Items.POTION) return true;
         else if (stack.getItem() == Items.GLASS_BOTTLE) return true;
         return false;
      } catch (final FlashyException e1) {
         throw wrapThrowable(e1);
      }
   }

   @Override
   public void reset() {
      // Empties every slot but leaves the countdown and the custom name as they are.
      for (int i = 0; i < this.slots.length; i++) {
         this.slots[i] = null;
      }
   }

   /**
    * Needs a non-empty ingredient in slot 3 and at least one potion in slots 0 to 2 whose data
    * value that ingredient would change in a way that counts. update uses it to start and to
    * cancel the countdown, and pushItems returns early in its normal path when this is false.
    */
   private boolean hasItemToPush() {
      long key = HopperBlockEntity.classKey ^ (0xf8fe60bb45b0648bL ^ 0xf8fe5a8aafe8f480L);
      try {
         if (this.slots[3] != null && this.slots[3].count > 0) {
            final ItemStack2 stack = this.slots[3];
            if (!stack.getItem().isIngredient(stack)) return false;
            boolean sp = false;
            for (int i = 0; i < 3; i++) {
               if (this.slots[i] != null && this.slots[i].getItem() == Items.POTION) {
                  final int itemLevel = this.slots[i].getData();
                  final int itemLevel2 = this.getEffectiveLevel(itemLevel, stack);
                  // A mix that gains the flag tested by ItemEffectTooltip.hasFlag counts as a
                  // change on its own.
                  if (!ItemEffectTooltip.hasFlag(itemLevel) && ItemEffectTooltip.hasFlag(itemLevel2)) {
                     sp = true;
                     break;
                  }
                  // Otherwise a potion counts only when three things hold: its level is not
                  // positive or its line lists differ by reference; the old list is null or
                  // differs by equals from a non-null new list; and the level itself changes.
                  final List itemLevels = Items.POTION.getCachedLines(itemLevel);
                  final List itemLevels2 = Items.POTION.getCachedLines(itemLevel2);
                  if ((itemLevel <= 0 || itemLevels != itemLevels2)
                        && (itemLevels == null || !itemLevels.equals(itemLevels2) && itemLevels2 != null)
                        && itemLevel != itemLevel2) {
                     sp = true;
                     break;
                  }
               }
            }
            // Stays false when slots 0 to 2 hold no potion that the ingredient would change.
            return sp;
         } else {
            return false;
         }
      } catch (final FlashyException e1) {
         throw wrapThrowable(e1);
      }
   }

   /**
    * Maps (i, k) to a table index by XOR with masked bits of k, then decrypts that entry with a
    * DES key built from k. The text is cached, so each index is decrypted once and later calls
    * return the cached string. The Cipher, key factory and IV objects are kept per thread id in
    * cipherCache, because a Cipher instance holds state between init and doFinal.
    */
   private static String decryptString(int i, long k) {
      try {
         final int i2 = i ^ (int) (k & (0x8f41ca419602b872L ^ 0x8f41ca419602c78dL)) ^ (703398735 ^ 703413079);
         if (decryptedStrings[i2] == null) {
            Object[] o;
            try {
               final Long threadId = Thread.currentThread().getId();
               if ((o = (Object[]) cipherCache.get(threadId)) == null) {
                  o = new Object[3];
                  o[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  o[1] = SecretKeyFactory.getInstance("DES");
                  o[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, o);
               }
            } catch (final Exception e) {
               // Failure to create the cipher objects surfaces as a RuntimeException. Failures in
               // key setup or decryption are rethrown unchanged by the outer handler.
               throw new RuntimeException("flashy/zd", e);
            }
            final byte[] keyBytes = new byte[8];
            // Uses the same most-significant-first byte order as the static initializer.
            keyBytes[0] = (byte) (k >>> 56);
            for (int i3 = 1; i3 < 8; i3++) {
               keyBytes[i3] = (byte) (k << i3 * 8 >>> 56);
            }
            final DESKeySpec dks = new DESKeySpec(keyBytes);
            final Cipher cipher = (Cipher) o[0];
            final SecretKeyFactory kf = (SecretKeyFactory) o[1];
            final SecretKey secretKey = kf.generateSecret(dks);
            final IvParameterSpec iv = (IvParameterSpec) o[2];
            // Re-initialised on every cache miss, because the key depends on k.
            cipher.init(2, secretKey, iv);
            final byte[] bytesToDecrypt = encryptedStrings[i2].getBytes("ISO-8859-1");
            decryptedStrings[i2] = decodeModifiedUtf8(cipher.doFinal(bytesToDecrypt));
         }
         return decryptedStrings[i2];
      } catch (final Throwable t) {
         throw rethrowUnchecked(t);
      }
   }

   @Override
   public boolean isViewing(Player2 entityhuman) {
      long key = HopperBlockEntity.classKey ^ (0x2841a1cb1f818a3bL ^ 0x2841b1b6c4097cbeL);
      try {
         // Holds only while this object is still the block entity at its position and the player's
         // squared distance to the block centre is at most 64, that is, within 8 blocks. A player
         // exactly 8 blocks away along one axis gives 64 and passes.
         return world.getBlockEntity(this.pos) == this && entityhuman.distanceSq(this.pos.getX() + 0.5D, this.pos.getY() + 0.5D, this.pos.getZ() + 0.5D) <= 64.0D;
      } catch (final FlashyException e) {
         throw wrapThrowable(e);
      }
   }

   @Override
   public void update() {
      long key = HopperBlockEntity.classKey ^ (0xd5a403a4942cfed2L ^ 0xd5a45046c8298ac4L);
      try {
         // While counting down, reaching zero applies the mix. The countdown is cancelled early
         // when nothing is left to mix or slot 3 holds a different item than at the start. When
         // idle, a mixable setup starts a 400-tick countdown and records the ingredient.
         if (this.transferCooldown > 0) {
            --this.transferCooldown;
            if (this.transferCooldown == 0) {
               this.pushItems();
               markDirty();
            } else if (!this.hasItemToPush()) {
               this.transferCooldown = 0;
               this.markDirty();
            } else if (this.lastItemType != this.slots[3].getItem()) {
               this.transferCooldown = 0;
               this.markDirty();
            }
         } else if (this.hasItemToPush()) {
            this.transferCooldown = 400;
            this.lastItemType = this.slots[3].getItem();
         }
      } catch (final FlashyException e) {
         throw wrapThrowable(e);
      }
      // Server side only. The block state's slot properties follow the occupancy of slots 0 to 2
      // and are rewritten only when the occupancy array differs from the last one seen.
      // lastSlotState starts null, so the first server update always counts as a change.
      if (!world.isClientSide) {
         final boolean[] currentSlotState = this.getSlotOccupancy();
         if (!Arrays.equals(currentSlotState, this.lastSlotState)) {
            // Recorded before the block type check, so a block without the slot properties is not
            // checked again until occupancy changes.
            this.lastSlotState = currentSlotState;
            BindingState state = world.getBlockState(this.getPos());
            try {
               if (!(state.getType() instanceof SlotStateBlock)) {
                  return;
               }
            } catch (final FlashyException e) {
               throw wrapThrowable(e);
            }
            // Property i takes currentSlotState[i], an array of three entries.
            for (int i = 0; i < SlotStateBlock.SLOT_PROPERTIES.length; i++) {
               state = state.withValue(SlotStateBlock.SLOT_PROPERTIES[i], Boolean.valueOf(currentSlotState[i]));
            }
            world.setBlockState(this.pos, state, 2);
         }
      }
   }

   /**
    * Removes and returns the whole stack in slot i, ignoring the count j. An out-of-range index
    * returns null and changes nothing.
    */
   @Override
   public ItemStack2 takeItem(int i, int j) {
      long key = HopperBlockEntity.classKey ^ (0x42ffad5f70452e72L ^ 0x42fffc30a6cdeffeL);
      try {
         if (i < 0 || i >= this.slots.length) {
            return null;
         }
      } catch (final FlashyException e1) {
         throw wrapThrowable(e1);
      }
      final ItemStack2 stack = this.slots[i];
      (this.slots[i]) = null;
      return stack;
   }

   /**
    * Returns the stack without removing it; an out-of-range index gives null instead of throwing.
    */
   @Override
   public ItemStack2 getItem(int i) {
      long key = HopperBlockEntity.classKey ^ (0xaced3dfdba4bf9ffL ^ 0xaced2e6ebe933334L);
      try {
         if (i < 0 || i >= this.slots.length) {
            return null;
         }
         return this.slots[i];
      } catch (final FlashyException e1) {
         throw wrapThrowable(e1);
      }
   }

   /**
    * Builds a fresh array on every call, one entry per potion slot, so update can keep the
    * previous array and compare by content with Arrays.equals.
    */
   public boolean[] getSlotOccupancy() {
      final boolean[] occupied = new boolean[3];
      for (int i = 0; i < 3; i++) {
         if (this.slots[i] != null) {
            occupied[i] = true;
         }
      }
      return occupied;
   }

   @Override
   public BlockAllocator createContainer(Context inventory, Player2 entity) {
      return new BlockEntityContainer(inventory, this);
   }

   @Override
   public int getSize() {
      return 64;
   }

   @Override
   public boolean canExtract(int i, ItemStack2 itemstack, Direction2 direction) {
      // Extraction is allowed from every slot on every side.
      return true;
   }

   /**
    * Returns its argument unchanged, so each catch that calls it rethrows the original exception.
    */
   private static FlashyException wrapThrowable(final FlashyException e) {
      return e;
   }

   /**
    * Restores what writeToNBT stored. The slots are replaced by a fresh array of the current
    * length, so any slot missing from the list ends up empty.
    */
   @Override
   public void readFromNBT(CompoundTag ct) {
      long key = HopperBlockEntity.classKey ^ (0xd59f976c89fe5b15L ^ 0xd59fd4988d391597L);
      super.readFromNBT(ct);
      final ListTag ct2 = ct.getList(linkedString5(-981273730 ^ -981276505, 0xd674a80315136f62L ^ 0xf269c43c648ed260L ^ key), 10);
      this.slots = new ItemStack2[this.getSlotCount()];
      for (int i = 0; i < ct2.size(); i++) {
         final CompoundTag ct3 = ct2.getCompound(i);
         final byte j = ct3.getByte(linkedString9(1542702318 ^ 1542700636, 0x413aa5b3bd6d579dL ^ 0x5191590bc138bf2L ^ key));
         // The index is a signed byte, so both bounds are checked. Out-of-range entries are
         // skipped, and a repeated index keeps the last stack read.
         if (j >= 0 && j < this.slots.length) {
            this.slots[j] = ItemStack2.loadFromNBT(ct3);
         }
      }
      this.transferCooldown = ct.getShort(linkedString6(538710293 ^ 538719036, 0xf60fc5644d2a015L ^ 0x282bf6a3caa4e4L ^ key));
      // Without a name entry the method returns early, leaving any name already set on this object
      // in place.
      if (!ct.hasKey(linkedString7(1580657004 ^ 1580653270, 0xd49d7dc8d37da778L ^ 0xf031bccdeab8321dL ^ key), 8)) return;
      this.customName = ct.getString(linkedString8(-264890989 ^ -264886743, 0x8992806c85d1c22aL ^ 0xad3e4169bc14574fL ^ key));
   }

   @Override
   public int getSlotCount() {
      return this.slots.length;
   }

   @Override
   public boolean hasCustomName() {
      long key = HopperBlockEntity.classKey ^ (0xde2dbab0311fb1b5L ^ 0xde2d85d2b9b26dadL);
      try {
         // An empty string counts as no name, matching writeToNBT, which leaves it out.
         return this.customName != null && this.customName.length() > 0;
      } catch (final FlashyException e) {
         throw wrapThrowable(e);
      }
   }

   @Override
   public String getDisplayName() {
      long key = HopperBlockEntity.classKey ^ (0x234fecda36ab1c29L ^ 0x234fe9b5ccad2e8bL);
      try {
         // Falls back to the decoded default string when there is no custom name.
         return this.hasCustomName() ? this.customName : linkedString10(-1061807044 ^ -1061789337, 0x4d0671f821707117L ^ 0x7f3f7fe36a2256baL ^ key);
      } catch (final FlashyException e) {
         throw wrapThrowable(e);
      }
   }

   @Override
   public ItemStack2 peekItem(int i) {
      long key = HopperBlockEntity.classKey ^ (0x87c492905e63cc41L ^ 0x87c4cfb30b1cef51L);
      try {
         if (i < 0 || i >= this.slots.length) {
            return null;
         }
      } catch (final FlashyException e1) {
         throw wrapThrowable(e1);
      }
      final ItemStack2 stack = this.slots[i];
      (this.slots[i]) = null;
      return stack;
   }

   /**
    * Index 0 overwrites the countdown with j; every other index is ignored. Pairs with
    * getStackLimit.
    */
   @Override
   public void setProperty(int i, int j) {
      long key = HopperBlockEntity.classKey ^ (0x7ea1e4da5ffc8addL ^ 0x7ea1e29926bc98c3L);
      try {
         switch (i) {
            case 0 -> {
               this.transferCooldown = j;
            }
         }
      } catch (final FlashyException e) {
         throw wrapThrowable(e);
      }
   }

   @Override
   public void stopViewing(Player2 entity) {
   }

   @Override
   public void startViewing(Player2 entity) {
   }

   @Override
   public int[] getSlotsFor(Direction2 direction) {
      long key = HopperBlockEntity.classKey ^ (0xafe037733255cbfdL ^ 0xafe01b98b1871719L);
      try {
         // Both arrays are shared static tables returned directly, so callers must not modify
         // them.
         if (direction == Direction2.DOWN) return HopperBlockEntity.slotsBottom;
         return slotsSide;
      } catch (final FlashyException e) {
         throw wrapThrowable(e);
      }
   }

   @Override
   public void setItem(int i, ItemStack2 itemstack) {
      long key = HopperBlockEntity.classKey ^ (0xc654bfbe98d07df9L ^ 0xc654e40b27114fadL);
      try {
         // Out-of-range indices are ignored. No canPlace check is made here, so any stack,
         // including null, is stored.
         if (i < 0 || i >= this.slots.length) {
            return;
         }
      } catch (final FlashyException e1) {
         throw wrapThrowable(e1);
      }
      this.slots[i] = itemstack;
   }

   @Override
   public String getDefaultName() {
      // Computes its key inline from classKey instead of in a local, but passes it to the helper
      // in the same way as the other methods.
      return linkedString4(1043975911 ^ 1043969812, 0x9f38c00f4f43ac43L ^ 0xa920432577a40931L ^ (classKey ^ (0xcbb14ca6660d7c64L ^ 0xcbb115f95c4cc8bbL)));
   }

   /**
    * Returns the data value a potion would have after mixing with targetItem's ingredient effect
    * through PotionMixer.mix. A null or non-ingredient target returns the value unchanged, so
    * callers can compare the two values to see whether anything would happen.
    */
   private int getEffectiveLevel(int itemLevel, ItemStack2 targetItem) {
      long key = HopperBlockEntity.classKey ^ (0x50e9e5f42cb26a00L ^ 0x50e99747be7d3b87L);
      try {
         if (targetItem != null && targetItem.getItem().isIngredient(targetItem)) {
            return PotionMixer.mix(itemLevel, targetItem.getItem().getIngredientEffect(targetItem));
         } else {
            return itemLevel;
         }
      } catch (final FlashyException e) {
         throw wrapThrowable(e);
      }
   }

   /**
    * Holds one link outcome per cell: either a value or the LinkageError that linking produced.
    * Cells 1 and 5 hold bootstrap handles, and the other eleven cells hold the call sites of the
    * linkedString helpers.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(13);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet against null makes the first stored outcome final. A thread that loses
         // the race gets the winner's outcome from the get that follows, so every caller of a cell
         // sees the same result.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A stored error is rethrown on every access, so a failed link is never retried.
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Runs a call-site bootstrap with lookup, name and type arguments. It checks that the result
       * is a CallSite whose target has exactly the requested type. Errors pass through, and any
       * other throwable becomes a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object result = bootstrap.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
            return result;
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Turns a reflective lookup failure into the matching LinkageError. A LinkageError cause is
       * reused as it is. Otherwise IllegalAccessException, NoSuchMethodException and
       * NoSuchFieldException map to their Error counterparts and anything else maps to
       * IncompatibleClassChangeError, with the underlying cause attached.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         LinkageError result;
         if (cause.getCause() instanceof LinkageError) {
            result = (LinkageError)cause.getCause();
         } else {
            result = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
               result = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
               result = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
               result = new NoSuchFieldError(cause.getMessage());
            }
            result.initCause(cause.getCause() == null ? cause : cause.getCause());
         }
         return result;
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T)t;
      }
   }

   /**
    * Same erased-cast rethrow as CallSiteLinkage.pass, used by the static initializer and by
    * decryptString.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
      throw (T)t;
   }

   /**
    * Call-site bootstrap shape, (Lookup, String, MethodType) to CallSite, which is the same shape
    * as bootstrapSite.
    */
   private static MethodType siteBootstrapType() {
      return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
   }

   /**
    * (Lookup, MutableCallSite, String, Object[]) to Object, the shape of bootstrapSiteConstant.
    */
   private static MethodType constantBootstrapType() {
      return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
   }

   /**
    * Type of every string call site: an int and a long in, a String out, matching the linkedString
    * helpers.
    */
   private static MethodType stringType() {
      return MethodType.methodType(String.class, int.class, long.class);
   }

   /**
    * Per-thread cipher objects keyed by thread id, filled by decryptString.
    */
   private static final Map cipherCache = new HashMap(-792744494 ^ -792744481);
   private static final String[] decryptedStrings;
   /**
    * Occupancy of slots 0 to 2 last written to the block state; null until the first server
    * update.
    */
   private boolean[] lastSlotState;
   private static final int[] slotsBottom;
   private static final int[] slotsSide;
   private static final String[] encryptedStrings;
   /**
    * Ticks left before pushItems runs, where 0 means idle. It is set to 400 on start, saved as a
    * short and exposed as property 0.
    */
   private int transferCooldown;

   /**
    * Resolves, once, a static method of this class with siteBootstrapType's shape. It keeps the
    * handle, or the lookup failure as a LinkageError, in cell 1.
    */
   private static MethodHandle siteBootstrapHandle() {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(HopperBlockEntity.class, "", siteBootstrapType()), null);
         } catch (ReflectiveOperationException ex) {
            linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(1, null, err);
         }
      }
      return (MethodHandle)linkage.get();
   }

   /**
    * Same as siteBootstrapHandle, for the constantBootstrapType shape, kept in cell 5.
    */
   private static MethodHandle constantBootstrapHandle() {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(HopperBlockEntity.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException ex) {
            linkage = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(ex));
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(5, null, err);
         }
      }
      return (MethodHandle)linkage.get();
   }

   /**
    * Builds a mutable call site whose first target collects the call's arguments into an Object[],
    * prepends lookup, the site itself and name, and calls the constant bootstrap.
    * explicitCastArguments adapts that Object result to the site's declared return type, so the
    * first invocation runs the constant bootstrap, which then retargets the site.
    */
   private static CallSite bootstrapSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
      final MutableCallSite site = new MutableCallSite(type);
      try {
         final MethodHandle inner = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         final MethodHandle bound = MethodHandles.insertArguments(inner, 0, new Object[] { lookup, site, name });
         site.setTarget(MethodHandles.explicitCastArguments(bound, type));
         return site;
      } catch (final Exception e) {
         throw new RuntimeException("flashy/zd" + " : " + name + " : " + type.toString(), e);
      }
   }

   /**
    * Decrypts once, then replaces the site's target with a constant that ignores its int and long
    * arguments. Later calls through the same site return this string without decrypting, whatever
    * arguments they pass, which is why each linkedString helper owns a separate site.
    */
   private static Object bootstrapSiteConstant(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String name, final Object[] args) {
      final String s = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
      final MethodHandle mh_result = MethodHandles.constant(String.class, s);
      callSite.setTarget(MethodHandles.dropArguments(mh_result, 0, new Class[] { Integer.TYPE, Long.TYPE }));
      return s;
   }

   /**
    * Links cell 0's call site on first use, storing either the site or the LinkageError, then
    * invokes its target with p0 and p1. invokeExact requires the (int, long) to String shape that
    * stringType declares, and any throwable is rethrown unchanged through pass.
    */
   private static String linkedString0(int p0, long p1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(0, null, err);
         }
      }
      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same pattern as linkedString0, with its own cell. Cells 1 and 5 are skipped because the
    * bootstrap handles occupy them.
    */
   private static String linkedString1(int p0, long p1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(2, null, err);
         }
      }
      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkedString2(int p0, long p1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(3, null, err);
         }
      }
      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkedString3(int p0, long p1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(4, null, err);
         }
      }
      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkedString4(int p0, long p1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(6, null, err);
         }
      }
      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkedString5(int p0, long p1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(7, null, err);
         }
      }
      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkedString6(int p0, long p1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(8, null, err);
         }
      }
      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkedString7(int p0, long p1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(9, null, err);
         }
      }
      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkedString8(int p0, long p1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(10, null, err);
         }
      }
      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkedString9(int p0, long p1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(11, null, err);
         }
      }
      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkedString10(int p0, long p1) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError err) {
            linkage = CallSiteLinkage.keep(12, null, err);
         }
      }
      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Applies the ingredient in slot 3 to each potion in slots 0 to 2 and then uses up the
    * ingredient. In the normal path checkBounds alternates. A true value with i below 3 hands the
    * next pass to the slot branch, which skips empty and non-potion slots. Once i reaches 3 the
    * ingredient is consumed and the method returns.
    */
   private void pushItems() {
      long key = HopperBlockEntity.classKey ^ (0x78be346fbced4715L ^ 0x78be275c2d5c02a1L);
      // Flags.isActive() returning true leaves active false, which selects the normal path guarded
      // by hasItemToPush.
      final boolean active = !Flags.isActive();
      if (!active && !this.hasItemToPush()) {
         return;
      }
      final ItemStack2 oa = this.slots[3];
      int i = 0;
      // with the flag set the slot checks are skipped and the loop does not stop after the third slot
      boolean checkBounds = !active;
      while (true) {
         int itemLevel;
         if (checkBounds) {
            if (i < 3) {
               checkBounds = false;
               continue;
            }
            // With a container item, slot 3 is replaced by a fresh stack of that item, whatever
            // its count. Otherwise the count drops by one: a stack of 3 becomes 2, and a stack of
            // 1 becomes empty (null).
            itemLevel = oa.getItem().hasContainerItem() ? 1 : 0;
            if (!active) {
               if (itemLevel != 0) {
                  this.slots[3] = new ItemStack2(oa.getItem().getContainerItem());
                  return;
               }
               this.slots[3].count -= 1;
               if (this.slots[3].count <= 0) {
                  this.slots[3] = null;
               }
               return;
            }
         } else {
            if (!active && (this.slots[i] == null || this.slots[i].getItem() != Items.POTION)) {
               i++;
               checkBounds = true;
               continue;
            }
            itemLevel = this.slots[i].getData();
         }

         // The mixed value is computed against the ingredient captured before the loop started.
         final int itemLevel2 = this.getEffectiveLevel(itemLevel, oa);

         final List itemLevels = Items.POTION.getCachedLines(itemLevel);
         final List itemLevels2 = Items.POTION.getCachedLines(itemLevel2);
         // In the normal path the new value is written when the same line-list conditions as
         // hasItemToPush hold and the value changes. Failing those conditions, it is written when
         // the mix gains the hasFlag flag.
         if (active) {
            if (itemLevels.equals(itemLevels2)) {
               this.slots[i].setData(itemLevel2);
               if (itemLevel != itemLevel2) {
                  this.slots[i].setData(itemLevel2);
               }
            }
         } else if ((itemLevel <= 0 || itemLevels != itemLevels2)
               && (itemLevels == null || !itemLevels.equals(itemLevels2) && itemLevels2 != null)) {
            if (itemLevel != itemLevel2) {
               this.slots[i].setData(itemLevel2);
            }
         } else if (!ItemEffectTooltip.hasFlag(itemLevel) && ItemEffectTooltip.hasFlag(itemLevel2)) {
            this.slots[i].setData(itemLevel2);
         }
         // Advances, then lets the checkBounds branch decide whether to visit the next slot or
         // finish with the ingredient.
         i++;
         checkBounds = true;
      }
   }
}

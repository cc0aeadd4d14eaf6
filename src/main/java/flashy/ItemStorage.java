/*
 * Holds up to five item stacks and, on each server tick, counts down a cooldown; once it runs out,
 * update2 pushes one item into the inventory one block along the facing stored in the block
 * metadata. It then pulls one item from the inventory directly above, or from item entities there,
 * and restarts the cooldown at 8 if anything moved. Both directions go through moveItems, which
 * fills slots in order via insertItem, merges with canMerge and honours side rules when the other
 * inventory is an ExtendedItemSlots. The slots, cooldown and custom name are saved to and loaded
 * from compound tags whose key names, like the default names, come from a static string table
 * decrypted with DES. Each such string is fetched through a decryptAt method that links a call
 * site once, decrypts on first use and then re-targets the site to return the cached constant.
 */
package flashy;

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

public class ItemStorage extends AbstractState implements Updatable, Transformable {
   /**
    * Per-position cache of plaintext strings; a null entry means decrypt has not produced that
    * position yet, and once filled the entry is returned directly.
    */
   private static final String[] DECRYPTED;
   /**
    * Five stack slots; null marks an empty slot, and every loop here treats null, not a zero-count
    * stack, as empty. readFromNBT replaces the whole array.
    */
   private ItemStack2[] slots = new ItemStack2[5];
   /**
    * Per-thread bundles of cipher, key factory and IV used by decrypt, keyed by the current thread
    * id so each thread reuses its own stateful Cipher instead of sharing one that init would
    * reset.
    */
   private static final Map osCache;
   /**
    * Class-wide base key; each method that looks up strings XORs it with its own constant pair to
    * get the key it passes on, and the static initializer derives the table's DES seed the same
    * way.
    */
   private static final long KEY = CachedNode.forClass(0xa8fc571feae48dcfL ^ 0x7c02d27953f667a9L,
         0x2e910aec1064d5ddL ^ 0x5d6fdd0de8ab3c62L, MethodHandles.lookup().lookupClass())
         .nextKey(0x845ff4f38beec78fL ^ 0x845f69132ce8cd6aL);
   /**
    * Ticks left before the next transfer attempt; it starts at -1, so the first server update
    * drives it below zero, resets it to 0 and tries a transfer at once.
    */
   private int cooldown = -1;
   /**
    * Null or empty both mean no custom name; hasCustomName checks both, and only a set name is
    * saved.
    */
   private String customName;
   /**
    * Strings produced by the static initializer's DES pass; decrypt runs each through a second DES
    * pass with a per-call key before caching the result in DECRYPTED.
    */
   private static final String[] ENCRYPTED;

   // Decrypts the string table; each chunk is prefixed by its length
   static {
      try {
         // Created first so decrypt can rely on the map being present; entries are added lazily,
         // one per thread that decrypts.
         osCache = new HashMap<>(13);
         long seed = KEY ^ (0xe7f39a928efbd267L ^ 0xe7f3bbd0b968c8eeL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // The DES key is the seed's eight bytes in big-endian order: byte i is (seed << 8i) >>>
         // 56, so a seed of 0x0102030405060708 gives bytes 01 through 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (seed >>> 56);
         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte) (seed << index * 8 >>> 56);
         }
         // CBC with an eight-byte zero IV; the same cipher object decrypts every chunk, since
         // doFinal returns it to its initialized state.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         // Room for ten strings; count grows by one per decrypted chunk across both blobs.
         String[] decrypted = new String[10];
         int count = 0;
         String blob = "";
         int blobLength = blob.length();
         // The first chunk of a blob has a fixed length of 16 characters; each later chunk's
         // length is read from the character just before it.
         int chunkLength = 16;
         // Starts at -1 because every chunk read first increments offset, onto index 0 for the
         // first chunk and past the length character for later ones.
         int offset = -1;
         outer:
         while (true) {
            offset++;
            String chunk = blob.substring(offset, offset + chunkLength);
            // -1 while walking the first blob, 0 for the second; when the first blob runs out, the
            // state is reset to continue with the second blob rather than stop.
            int pass = -1;
            while (true) {
               // ISO-8859-1 maps each char to exactly one byte, so a chunk's length in chars
               // equals its ciphertext length in bytes; interning lets equal strings share one
               // instance.
               String value = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               decrypted[count++] = value;
               offset += chunkLength;
               // Second blob: stop once its end is reached, otherwise read the next length and
               // fall through to read the chunk after it.
               if (pass == 0) {
                  if (offset >= blobLength) {
                     break outer;
                  }
                  chunkLength = blob.charAt(offset);
               } else {
                  // First blob with more data: take the next length and restart the outer loop,
                  // whose increment skips the length character.
                  if (offset < blobLength) {
                     chunkLength = blob.charAt(offset);
                     continue outer;
                  }
                  // First blob exhausted: switch to the second blob and reset length and offset
                  // exactly as at the start.
                  blob = "";
                  blobLength = blob.length();
                  chunkLength = 16;
                  offset = -1;
               }
               offset++;
               chunk = blob.substring(offset, offset + chunkLength);
               pass = 0;
            }
         }
         ENCRYPTED = decrypted;
         // Empty cache with the same length as the table; decrypt fills it position by position.
         DECRYPTED = new String[10];
      } catch (Throwable undeclared) {
         // Any failure, checked crypto exceptions included, propagates unchanged through rethrow
         // and so makes class initialization fail.
         throw rethrow(undeclared);
      }
   }

   /**
    * Returns the custom name when one is set, otherwise a fixed table string; the local key
    * combines KEY with this method's constants before it is passed on.
    */
   @Override
   public String getCustomName() {
      long key = KEY ^ (0x9b1c5b19076dadL ^ 0x9b1d1667b0215eL);
      if (this.hasCustomName()) {
         return this.customName;
      }
      return decryptAt0(-1218553688 ^ -1218567933, 0xd9e73737ad8e2eebL ^ 0xbc2c1caa72dff295L ^ key);
   }

   /**
    * Saves the parent state, then one compound per occupied slot holding the slot index as a byte
    * plus the stack's own data, so empty slots are simply absent. The cooldown is always written,
    * the custom name only when hasCustomName holds, which readFromNBT mirrors by checking for the
    * key.
    */
   @Override
   public void writeToNBT(CompoundTag compound) {
      long key = KEY ^ (0x1cb8a21a03e53215L ^ 0x1cb8c5ced18e88c9L);
      super.writeToNBT(compound);
      ListTag items = new ListTag();
      for (int slot = 0; slot < this.slots.length; slot++) {
         if (this.slots[slot] != null) {
            CompoundTag itemTag = new CompoundTag();
            // Five slots fit easily in a byte; readFromNBT discards any index outside the array.
            itemTag.setByte(decryptAt4(-240403027 ^ -240394601, 0x8927cafa0a4f55dbL ^ 0xc8c7de09c906e512L ^ key),
                  (byte) slot);
            this.slots[slot].writeToNbt(itemTag);
            items.add(itemTag);
         }
      }
      compound.setTag(decryptAt1(1089388205 ^ 1089403905, 0xb8ade9bdfcbf2836L ^ 0xe7d2886c7a093965L ^ key), items);
      compound.setInt(decryptAt2(-471624740 ^ -471622262, 0x9ee2d8d561cd5e05L ^ 0x930212d2550103abL ^ key),
            this.cooldown);
      if (!this.hasCustomName()) {
         return;
      }
      compound.setString(decryptAt3(-2047894384 ^ -2047895714, 0xbc39681859570c7L ^ 0x1f77bb4530e7a8f4L ^ key),
            this.customName);
   }

   /**
    * Maps an index and key to a table position, decrypts that entry once with a DES key built from
    * the same long, and caches the plaintext so later calls for the position skip the cipher.
    */
   private static String decrypt(int index, long key) {
      try {
         // The position mixes the index with the low 15 bits of the key and a fixed constant, so
         // callers must pass the matching pair; any other pair selects a different entry or one
         // outside the ten-entry arrays.
         int slot = index ^ (int) (key & 0x7FFFL) ^ (-955644916 ^ -955628737);
         if (DECRYPTED[slot] == null) {
            Object[] cached;
            try {
               // The boxed thread id is the map key, so each thread builds its cipher bundle once
               // and reuses it afterwards.
               Long threadId = Thread.currentThread().getId();
               cached = (Object[]) osCache.get(threadId);
               if (cached == null) {
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  osCache.put(threadId, cached);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/zp", e);
            }
            byte[] keyBytes = new byte[8];
            // Same big-endian split as the static initializer: the key's top byte comes first.
            keyBytes[0] = (byte) (key >>> 56);
            for (int position = 1; position < 8; position++) {
               keyBytes[position] = (byte) (key << position * 8 >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
            ((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cached[2]);
            // ISO-8859-1 turns each stored char back into the byte it came from, recovering the
            // ciphertext.
            byte[] bytes = ENCRYPTED[slot].getBytes("ISO-8859-1");
            DECRYPTED[slot] = decode(((Cipher) cached[0]).doFinal(bytes));
         }
         return DECRYPTED[slot];
      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   public void setCustomName(String name) {
      this.customName = name;
   }

   /**
    * Removes and returns the whole stack in the slot, leaving the slot empty; returns null when it
    * is already empty.
    */
   @Override
   public ItemStack2 peekItem(int slot) {
      if (this.slots[slot] != null) {
         ItemStack2 stack = this.slots[slot];
         this.slots[slot] = null;
         return stack;
      }
      return null;
   }

   /**
    * Tries to put moving into one slot of to and returns what is left, or null when all of it went
    * in. An empty slot takes the whole stack by reference; an occupied one takes only as many
    * items as fit under the maximum, e.g. max 64 with 60 present and 10 moving moves 4 and returns
    * the stack with 6.
    */
   private static ItemStack2 insertItem(ItemSlots to, ItemStack2 moving, int slot, Direction2 side) {
      ItemStack2 current = to.getItem(slot);
      if (canInsert(to, moving, slot, side)) {
         boolean changed = false;
         if (current == null) {
            to.setItem(slot, moving);
            moving = null;
            changed = true;
         } else if (canMerge(current, moving)) {
            // canMerge has already refused targets above their maximum, so space is never negative
            // here.
            int space = moving.getMaxStackSize() - current.count;
            int moved = Math.min(moving.count, space);
            moving.count -= moved;
            current.count += moved;
            // A full target moves 0 items, which counts as no change, so nothing is marked dirty.
            changed = moved > 0;
         }
         if (!changed) {
            return moving;
         }
         // A receiving storage whose cooldown is at 1 or less is held for 8 more ticks, so its
         // update2 does not run again at once.
         if (to instanceof ItemStorage) {
            ItemStorage storage = (ItemStorage) to;
            if (storage.isCooledDown()) {
               storage.setCooldown(8);
            }
            to.markDirty();
         }
         to.markDirty();
      }
      return moving;
   }

   @Override
   public void startViewing(Player2 player) {
   }

   /**
    * Moves a copy of the entity's stack into the inventory, trying all slots since the side is
    * null. If anything is left the entity keeps only the remainder and the result is false, even
    * when some items did go in; if everything fit, the entity is marked finished and the result is
    * true. A null entity yields false.
    */
   public static boolean canPlaceOn(ItemSlots slotsIn, Ticker itemIn) {
      boolean placed = false;
      if (itemIn == null) {
         return false;
      }
      ItemStack2 rest = moveItems(slotsIn, itemIn.getStack().copy(), null);
      if (rest != null && rest.count != 0) {
         itemIn.setStack(rest);
         return placed;
      }
      placed = true;
      itemIn.markFinished();
      return placed;
   }

   /**
    * Pulls a single item into data from the block above its position. With an inventory there, it
    * tries the slots in order until tryMove succeeds; without one, it tries each matching item
    * entity in the one-block box above until one is fully absorbed.
    */
   public static boolean canPlaceAt(Transformable data) {
      ItemSlots source = findTileOf(data);
      if (source != null) {
         Direction2 side = Direction2.DEFAULT;
         // An inventory with nothing to offer on this side ends the pull at once.
         if (hasItems(source, side)) {
            return false;
         }
         if (source instanceof ExtendedItemSlots) {
            int[] sourceSlots = ((ExtendedItemSlots) source).getSlotsFor(side);
            for (int index = 0; index < sourceSlots.length; index++) {
               if (tryMove(data, source, sourceSlots[index], side)) {
                  return true;
               }
            }
         } else {
            int size = source.getSlotCount();
            for (int slot = 0; slot < size; slot++) {
               if (tryMove(data, source, slot, side)) {
                  return true;
               }
            }
         }
      } else {
         // findEntities centres its box on this point, so the search covers the block space
         // directly above.
         Iterator iterator = findEntities(data.getTransform(), data.getX(), data.getY() + 1.0, data.getZ()).iterator();
         while (iterator.hasNext()) {
            if (canPlaceOn(data, (Ticker) iterator.next())) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   public void reset() {
      for (int slot = 0; slot < this.slots.length; slot++) {
         this.slots[slot] = null;
      }
   }

   @Override
   public int getSlotCount() {
      return this.slots.length;
   }

   /**
    * Inserts as much of stack as fits and returns the rest, or null when nothing remains. A
    * non-null side on an ExtendedItemSlots limits insertion to that side's slots in the given
    * order; otherwise every slot is tried from 0 upward. The loop stops early once the stack is
    * used up.
    */
   public static ItemStack2 moveItems(ItemSlots inventory, ItemStack2 stack, Direction2 side) {
      if (inventory instanceof ExtendedItemSlots && side != null) {
         int[] targetSlots = ((ExtendedItemSlots) inventory).getSlotsFor(side);
         for (int index = 0; index < targetSlots.length && stack != null && stack.count > 0; index++) {
            stack = insertItem(inventory, stack, targetSlots[index], side);
         }
      } else {
         int size = inventory.getSlotCount();
         for (int slot = 0; slot < size && stack != null && stack.count > 0; slot++) {
            stack = insertItem(inventory, stack, slot, side);
         }
      }
      // A stack merged down to a count of 0 is reported as null, the same as a stack placed whole.
      if (stack != null && stack.count == 0) {
         stack = null;
      }
      return stack;
   }

   /**
    * Both the inventory's slot check and, for side-aware inventories, the side check must pass;
    * plain inventories ignore the side, which may be null.
    */
   private static boolean canInsert(ItemSlots inventory, ItemStack2 stack, int slot, Direction2 side) {
      if (!inventory.canPlace(slot, stack)) {
         return false;
      }
      return !(inventory instanceof ExtendedItemSlots)
            || ((ExtendedItemSlots) inventory).canInsert(slot, stack, side);
   }

   // True when every slot reachable from the given side holds a full stack
   private boolean hasSpace(ItemSlots inventory, Direction2 side) {
      if (inventory instanceof ExtendedItemSlots) {
         ExtendedItemSlots extended = (ExtendedItemSlots) inventory;
         // If getSlotsFor returns no slots for this side, the loop never runs and the target
         // counts as full.
         int[] sideSlots = extended.getSlotsFor(side);
         for (int index = 0; index < sideSlots.length; index++) {
            ItemStack2 stack = extended.getItem(sideSlots[index]);
            if (stack == null || stack.count != stack.getMaxStackSize()) {
               return false;
            }
         }
      } else {
         int size = inventory.getSlotCount();
         for (int slot = 0; slot < size; slot++) {
            ItemStack2 stack = inventory.getItem(slot);
            if (stack == null || stack.count != stack.getMaxStackSize()) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Looks up active item entities in a one-block cube centred on the point, spanning 0.5 either
    * way on each axis.
    */
   public static List findEntities(World world, double x, double y, double z) {
      return world.getEntitiesWithinAABB(Ticker.class,
            new BoundingBox3(x - 0.5, y - 0.5, z - 0.5, x + 0.5, y + 0.5, z + 0.5), Predicates2.activeFilter);
   }

   /**
    * Finds the inventory one block away in the direction stored in this block's metadata, using
    * that direction's unit steps; e.g. steps of (0, -1, 0) look at the block below.
    */
   private ItemSlots resolveTile() {
      Direction2 side = HopperBlock.getFacing(this.getMeta());
      return findTile(this.getTransform(), this.pos.getX() + side.stepX(), this.pos.getY() + side.stepY(),
            this.pos.getZ() + side.stepZ());
   }

   /**
    * Builds a mutable call site of the requested type whose first target packs the call's
    * arguments into an array and passes them, after the lookup, site and name, to the method from
    * stringBootstrapHandle. That method can re-target the site, so the first call does the work
    * and later calls go straight to the new target.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector gathers the trailing arguments, two for an (int, long) call, into one
         // Object[], matching the last parameter of stringBootstrapType.
         MethodHandle handle = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         // explicitCastArguments adapts the Object-returning handle to the site's exact type, such
         // as (int, long) to String, as setTarget requires.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception e) {
         // The message carries the site's name and type so the failing link can be told apart.
         throw new RuntimeException(new StringBuilder().append("flashy/zp").append(" : ").append(name).append(" : ")
               .append(type.toString()).toString(), e);
      }
      return site;
   }

   /**
    * True only when every slot holds a stack at its maximum; a single empty or partial slot makes
    * it false, which lets update2 pull more.
    */
   private boolean isFull() {
      ItemStack2[] stacks = this.slots;
      int length = stacks.length;
      for (int index = 0; index < length; index++) {
         ItemStack2 stack = stacks[index];
         if (stack == null || stack.count != stack.getMaxStackSize()) {
            return false;
         }
      }
      return true;
   }

   /**
    * Stores the stack by reference and trims its count to getSize, e.g. a stack of 80 becomes 64;
    * a null item clears the slot.
    */
   @Override
   public void setItem(int slot, ItemStack2 item) {
      this.slots[slot] = item;
      if (item != null && item.count > this.getSize()) {
         item.count = this.getSize();
      }
   }

   /**
    * Block centre on this axis; getX, getY and getZ together give the reference point for the
    * search above this block.
    */
   @Override
   public double getX() {
      return this.pos.getX() + 0.5;
   }

   /**
    * Finds an inventory at the block containing the point. When Flags.isClientWorld is false, the
    * tile entity of any block that has one is cast to ItemSlots and returned, with no entity
    * fallback. When it is true, only ItemSlots tile entities count, a SignalNode on a FenceBlock2
    * is swapped for the fence's connection target, and with no result a random container entity in
    * the one-block box is used.
    */
   public static ItemSlots findTile(World world, double x, double y, double z) {
      ItemSlots result = null;
      // Flooring picks the block holding the point, so 10.5 and 10.99 both map to block 10 and
      // -0.5 maps to -1.
      int blockX = FastMath.floorDouble(x);
      int blockY = FastMath.floorDouble(y);
      int blockZ = FastMath.floorDouble(z);
      Vector32 blockPos = new Vector32(blockX, blockY, blockZ);
      boolean checked = Flags.isClientWorld();
      Block block = world.getBlockState(blockPos).getType();
      if (block.hasTileEntity()) {
         TileEntity tileEntity = world.getTileEntity(blockPos);
         if (!checked || tileEntity instanceof ItemSlots) {
            result = (ItemSlots) tileEntity;
            if (checked && result instanceof SignalNode && block instanceof FenceBlock2) {
               result = ((FenceBlock2) block).findConnectionTarget(world, blockPos);
            }
         }
      }
      if (!checked) {
         return result;
      }
      if (result == null) {
         List found = world.getEntitiesInBox((Entity2) null,
               new BoundingBox3(x - 0.5, y - 0.5, z - 0.5, x + 0.5, y + 0.5, z + 0.5), Predicates2.containerFilter);
         if (found.size() > 0) {
            // With several candidates the choice comes from the world's random generator, so
            // repeated calls may pick different entities.
            result = (ItemSlots) found.get(world.random.nextInt(found.size()));
         }
      }
      return result;
   }

   /**
    * Any positive cooldown blocks transfers; update and update2 both use this as their gate.
    */
   public boolean isBurning() {
      return this.cooldown > 0;
   }

   /**
    * Two stacks merge only with the same item, the same damage value and equality under
    * stacksEqual; a first stack already above its maximum is refused, so insertItem never computes
    * negative space.
    */
   private static boolean canMerge(ItemStack2 first, ItemStack2 second) {
      if (first.getItem() != second.getItem()) {
         return false;
      }
      if (first.getDamage() != second.getDamage()) {
         return false;
      }
      if (first.count > first.getMaxStackSize()) {
         return false;
      }
      return ItemStack2.stacksEqual(first, second);
   }

   /**
    * Every slot accepts any stack here.
    */
   @Override
   public boolean canPlace(int slot, ItemStack2 stack) {
      return true;
   }

   /**
    * Looks one block above the tile's centre, which is where canPlaceAt pulls from.
    */
   public static ItemSlots findTileOf(Transformable tile) {
      return findTile(tile.getTransform(), tile.getX(), tile.getY() + 1.0, tile.getZ());
   }

   @Override
   public BlockAllocator createContainer(Context inventory, Player2 player) {
      return new SimplePlanner(inventory, this, player);
   }

   /**
    * Returns 0 for every slot; setItem clamps with getSize, not with this value.
    */
   @Override
   public int getStackLimit(int slot) {
      return 0;
   }

   @Override
   public void stopViewing(Player2 player) {
   }

   @Override
   public ItemStack2 getItem(int slot) {
      return this.slots[slot];
   }

   @Override
   public double getY() {
      return this.pos.getY() + 0.5;
   }

   // Decodes the modified UTF-8 produced by the string table
   private static String decode(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         // Bytes below 192 become one char each, so ASCII passes through; bytes from 128 to 191
         // are copied the same way.
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char) value;
         } else if (value < 224) {
            // Two-byte form: low five bits of the lead byte above the low six of the next, e.g.
            // 0xC3 0xA9 gives (3 << 6) | 41 = 233, which is U+00E9.
            char high = (char) ((char) (value & 31) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 63));
            chars[count++] = combined;
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 63));
            chars[count++] = combined;
         }
         index++;
      }
      // count can be below the byte length, since each multi-byte sequence yields a single char.
      return new String(chars, 0, count);
   }

   /**
    * Valid only while this object is still the tile entity at its position and the player is
    * within a squared distance of 64, i.e. 8 blocks, of the block centre.
    */
   @Override
   public boolean isViewing(Player2 player) {
      if (this.world.getTileEntity(this.pos) != this) {
         return false;
      }
      return player.distanceSqTo(this.pos.getX() + 0.5, this.pos.getY() + 0.5, this.pos.getZ() + 0.5) <= 64.0;
   }

   // True when none of the slots reachable from the given side hold anything
   private static boolean hasItems(ItemSlots inventory, Direction2 side) {
      if (inventory instanceof ExtendedItemSlots) {
         ExtendedItemSlots extended = (ExtendedItemSlots) inventory;
         int[] sideSlots = extended.getSlotsFor(side);
         for (int index = 0; index < sideSlots.length; index++) {
            if (extended.getItem(sideSlots[index]) != null) {
               return false;
            }
         }
      } else {
         int size = inventory.getSlotCount();
         for (int slot = 0; slot < size; slot++) {
            if (inventory.getItem(slot) != null) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * True at a cooldown of 1 or less, including the initial -1; insertItem uses it to decide
    * whether to restart the cooldown.
    */
   public boolean isCooledDown() {
      return this.cooldown <= 1;
   }

   /**
    * Removes up to count items from a slot: a request at least as large as the stack takes the
    * whole stack object, a smaller one splits off a new stack, e.g. 3 from 10 returns 3 and leaves
    * 7. An empty slot gives null.
    */
   @Override
   public ItemStack2 takeItem(int slot, int count) {
      if (this.slots[slot] == null) {
         return null;
      }
      if (this.slots[slot].count <= count) {
         ItemStack2 stack = this.slots[slot];
         this.slots[slot] = null;
         return stack;
      }
      ItemStack2 split = this.slots[slot].split(count);
      // Clears the slot if the split left no items in it, so empty slots stay null.
      if (this.slots[slot].count == 0) {
         this.slots[slot] = null;
      }
      return split;
   }

   @Override
   public void setProperty(int id, int value) {
   }

   @Override
   public double getZ() {
      return this.pos.getZ() + 0.5;
   }

   /**
    * Per-slot cap that setItem enforces.
    */
   @Override
   public int getSize() {
      return 64;
   }

   /**
    * Loads the parent state, replaces the slot array with a fresh empty one so slots missing from
    * the list end up empty, then restores name, cooldown and each listed stack.
    */
   @Override
   public void readFromNBT(CompoundTag compound) {
      long key = KEY ^ (0x3e73282af7d5de9eL ^ 0x3e736ffc77a3ee4dL);
      super.readFromNBT(compound);
      // Type id 10 selects the compound entries that getCompound reads below.
      ListTag items = compound.getTypedList(
            decryptAt5(-1611299841 ^ -1611299004, 0xfbbb3347d65d524dL ^ 0xc5c6c855f6a30f02L ^ key), 10);
      this.slots = new ItemStack2[this.getSlotCount()];
      // The name is read only when stored with type id 8, the type getString reads; without it the
      // field keeps whatever it held before.
      if (compound.contains(decryptAt6(840648503 ^ 840640920, 0x2ee4eacb2317bbb0L ^ 0x1d738f61d55d0ce2L ^ key), 8)) {
         this.customName = compound.getString(
               decryptAt7(-1254738889 ^ -1254729064, 0x75c0fb524457f4bcL ^ 0x46579ef8b21d43eeL ^ key));
      }
      this.cooldown = compound.getInt(
            decryptAt8(1485991139 ^ 1485979100, 0x7f9677e603e1ee74L ^ 0x740cc9e6a5f4e6baL ^ key));
      for (int index = 0; index < items.size(); index++) {
         CompoundTag itemTag = items.getCompound(index);
         byte slot = itemTag.getByte(
               decryptAt9(221838936 ^ 221817997, 0xbb30ac210b337eb0L ^ 0xb7b78d5d290d7593L ^ key));
         // Bytes are signed, so this drops negative indices as well as 5 and above.
         if (slot >= 0 && slot < this.slots.length) {
            this.slots[slot] = ItemStack2.fromNbt(itemTag);
         }
      }
   }

   /**
    * Server-side tick: counts the cooldown down by one and tries a transfer only once it is no
    * longer positive, so from 8 the eighth tick brings it to 0. Resetting it to 0 first keeps it
    * from sinking further below zero while nothing moves.
    */
   @Override
   public void update() {
      if (this.world == null || this.world.remote) {
         return;
      }
      this.cooldown -= 1;
      if (this.isBurning()) {
         return;
      }
      this.setCooldown(0);
      this.update2();
   }

   /**
    * Always returns the same fixed table string, whether or not a custom name is set.
    */
   @Override
   public String getDisplayName() {
      return decryptAt10(-2001370292 ^ -2001361460,
            0x502c8bcf163d3631L ^ 0xe8a4627e9a3b31fL ^ (KEY ^ (0x6ae10c6133a1a4f0L ^ 0x6ae1511c8d516e7eL)));
   }

   @Override
   public int getVersion() {
      return 0;
   }

   /**
    * Moves one item from a slot of inventory into subject, provided the slot holds a stack the
    * inventory lets out on that side. On a failed insert the slot is restored from a copy taken
    * before takeItem, leaving the inventory as it was; on success only the source is marked dirty
    * here, since insertItem marks the receiver.
    */
   private static boolean tryMove(Transformable subject, ItemSlots inventory, int slot, Direction2 side) {
      ItemStack2 stack = inventory.getItem(slot);
      if (stack == null || !canExtract(inventory, stack, slot, side)) {
         return false;
      }
      ItemStack2 original = stack.copy();
      // A null side makes moveItems try every slot of subject.
      ItemStack2 rest = moveItems(subject, inventory.takeItem(slot, 1), null);
      if (rest != null && rest.count != 0) {
         inventory.setItem(slot, original);
         return false;
      }
      inventory.markDirty();
      return true;
   }

   /**
    * Pushes a single item into the inventory this block faces, trying its own slots from 0 upward.
    * The target is seen from the opposite direction, the face touching this block, e.g. facing
    * down means the target's top face. With no target or a full face it returns false without
    * touching the slots.
    */
   private boolean hasCooldownOrFull() {
      ItemSlots target = this.resolveTile();
      if (target == null) {
         return false;
      }
      Direction2 side = HopperBlock.getFacing(this.getMeta()).opposite();
      if (this.hasSpace(target, side)) {
         return false;
      }
      for (int slot = 0; slot < this.getSlotCount(); slot++) {
         if (this.getItem(slot) != null) {
            // The copy restores the slot if the target takes nothing, since takeItem may have
            // removed or split the stack.
            ItemStack2 original = this.getItem(slot).copy();
            ItemStack2 rest = moveItems(target, this.takeItem(slot, 1), side);
            if (rest == null || rest.count == 0) {
               target.markDirty();
               // Stops after the first item moved, so one call pushes at most one item.
               return true;
            }
            this.setItem(slot, original);
         }
      }
      return false;
   }

   /**
    * An empty string counts as no name.
    */
   @Override
   public boolean hasCustomName() {
      return this.customName != null && this.customName.length() > 0;
   }

   /**
    * True when every slot is null; update2 skips pushing in that case.
    */
   private boolean isEmpty() {
      ItemStack2[] stacks = this.slots;
      int length = stacks.length;
      for (int index = 0; index < length; index++) {
         if (stacks[index] != null) {
            return false;
         }
      }
      return true;
   }

   /**
    * Runs one transfer step when not cooling down and HopperBlock accepts the metadata: push first
    * if anything is held, then pull if any slot has room. Either success sets the cooldown to 8
    * and marks this dirty; the result tells whether anything moved.
    */
   public boolean update2() {
      if (this.world == null || this.world.remote) {
         return false;
      }
      if (!this.isBurning() && HopperBlock.isSupportBlockAt(this.getMeta())) {
         boolean moved = false;
         if (!this.isEmpty()) {
            moved = this.hasCooldownOrFull();
         }
         if (!this.isFull()) {
            // canPlaceAt comes first in the || so it still runs when the push already succeeded.
            moved = canPlaceAt(this) || moved;
         }
         if (moved) {
            this.setCooldown(8);
            this.markDirty();
            return true;
         }
      }
      return false;
   }

   public void setCooldown(int cooldown) {
      this.cooldown = cooldown;
   }

   /**
    * First call through a site made by bootstrap: decrypts the Integer and Long it receives
    * through decrypt, then re-targets the site to a constant handle that drops both arguments, so
    * later calls return the same string without decrypting. The value is also returned for this
    * first call.
    */
   private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name,
         Object[] arguments) {
      String value = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[2];
      types[0] = int.class;
      types[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, types));
      return value;
   }

   /**
    * Plain inventories allow extraction from any slot; side-aware ones decide per slot and side.
    */
   private static boolean canExtract(ItemSlots inventory, ItemStack2 stack, int slot, Direction2 side) {
      return !(inventory instanceof ExtendedItemSlots)
            || ((ExtendedItemSlots) inventory).canExtract(slot, stack, side);
   }

   /**
    * Throws any Throwable without declaring it: the cast to T is erased, and the RuntimeException
    * return type lets callers write throw rethrow(x) so the compiler sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Looks up one table string through call site cell 0. The first caller links the site via
    * bootstrapHandle and stores it, or stores the LinkageError so every later call rethrows it;
    * after that the site's target is invoked with the (int, long) pair.
    */
   private static String decryptAt0(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the String cast and the int and long argument types to match siteType
         // exactly, or it throws WrongMethodTypeException.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Resolves, once, a static method of this class with bootstrapType's signature and keeps it in
    * cell 1; a reflective lookup error is turned into the matching LinkageError by failure and
    * kept, so later calls rethrow the same error.
    */
   private static MethodHandle bootstrapHandle() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(ItemStorage.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches the parameter and return types of bootstrap.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The (int, long) to String shape that every decryptAt call and every site built by bootstrap
    * share; CallLinkage.site checks the linked target against it.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking pattern as decryptAt0 with its own cell 2, so each use site keeps a separate
    * call site.
    */
   private static String decryptAt1(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same pattern in cell 3.
    */
   private static String decryptAt2(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same pattern in cell 4.
    */
   private static String decryptAt3(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same pattern in cell 5.
    */
   private static String decryptAt4(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same once-only resolution as bootstrapHandle, in cell 6, for a method with
    * stringBootstrapType's signature.
    */
   private static MethodHandle stringBootstrapHandle() {
      CallLinkage linked = CallLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(6, MethodHandles.lookup().findStatic(ItemStorage.class, "", stringBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(6, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(6, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches bootstrapString: lookup, site, name and the packed call arguments, returning Object.
    */
   private static MethodType stringBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same pattern in cell 7.
    */
   private static String decryptAt5(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same pattern in cell 8.
    */
   private static String decryptAt6(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same pattern in cell 9.
    */
   private static String decryptAt7(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same pattern in cell 10.
    */
   private static String decryptAt8(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same pattern in cell 11.
    */
   private static String decryptAt9(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same pattern in cell 12, the last of the thirteen cells.
    */
   private static String decryptAt10(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Write-once cells holding either a linked value or the LinkageError from linking it; the 13
    * cells cover the 11 decryptAt sites and the two bootstrap handles.
    */
   private static final class CallLinkage {
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(13);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null keeps only the first stored outcome; a thread that loses the race
       * gets the winner's entry, so all callers share one result per cell.
       */
      static CallLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows a stored linking error on every call rather than retrying the link.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Invokes a bootstrap handle with (lookup, name, type) and checks that it returned a
       * CallSite whose target type equals the requested type in arguments[2]. Errors pass through
       * unchanged; any other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Variant for bootstrap handles that produce a plain value: requires at least two parameters
       * with a Lookup first, and passes the result through an identity handle of the class in
       * arguments[2], which casts it to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Converts a reflective lookup exception into a LinkageError: an existing LinkageError cause
       * is returned as is; otherwise IllegalAccessException, NoSuchMethodException and
       * NoSuchFieldException map to the matching errors and anything else to
       * IncompatibleClassChangeError. The new error's cause is the exception's own cause if it has
       * one, else the exception.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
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

      /**
       * Same undeclared-throw technique as rethrow, so whatever invokeExact throws reaches callers
       * unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}

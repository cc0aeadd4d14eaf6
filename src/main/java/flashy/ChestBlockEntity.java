/*
 * Runs a three-slot processing block: slot 0 holds the input, slot 1 the fuel and slot 2 the
 * output. Each `update` tick burns fuel into `fillLevel` and counts `cooldown` up toward
 * `openCount`; when it gets there, `updateContainer` turns one input through `TransformRegistry`
 * into the output slot. The four counters are read and written by numeric id through
 * `getStackLimit` and `setProperty`, and are stored in NBT along with the slots. NBT keys and
 * names are fetched through `decryptStringN` helpers: each links its own method-handle call site,
 * which runs `decodeString` once and then returns the cached string. The static initializer must
 * finish first, because it builds the string table, the thread cache and the side slot arrays that
 * these paths read.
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

public class ChestBlockEntity extends AbstractState implements Updatable, ExtendedItemSlots {
	/**
	 * Base seed for every key in the class, taken from the value `deriveKey` returns on a
	 * `CachedNode`. Each method XORs it with two constants of its own to get a local seed, so
	 * methods never share a key value.
	 */
	private static final long cipherSeed = CachedNode.create(0x2227214ff756a0ffL ^ 0x5f56071845ae7841L,
			0x5799c39550cbda61L ^ 0xd5e234ee3d88f81eL, MethodHandles.lookup().lookupClass())
			.deriveKey(0x32495776fdf4efa8L ^ 0x3249667fc44a7991L);

    static {
        // Every field filled here is static final and read by later methods, so any failure is
        // rethrown unchanged through `rethrow`, which fails class initialization rather than
        // leaving the tables null.
        try {
            // Maps a thread id to that thread's cipher objects; `decodeString` reads it, so it
            // must exist before any string is decoded.
            keyCache = new HashMap<>(13);

            // This local hides the static field: the base seed XORed with two constants gives the
            // DES key for the table pass.
            long cipherSeed = ChestBlockEntity.cipherSeed ^ 0x6b6b893d2a6e8e5dL ^ 0x6b6bc92596ab0183L;

            Cipher encryptor;
            // `encryptor` and `cipher` are one object, initialized in `DECRYPT_MODE`, so the
            // `doFinal` in the loop decrypts.
            Cipher cipher = encryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;

            SecretKey secretKey;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];

            // The key bytes are the seed's bytes from most to least significant: byte i is `seed
            // << 8i >>> 56`. For example, seed `0x0102030405060708` gives bytes 01 through 08.
            keyBytes[0] = (byte) (cipherSeed >>> 56);
            for (int i = 1; i < 8; i++) keyBytes[i] = (byte) (cipherSeed << 8 * i >>> 56);

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            secretKey = keyFactory.generateSecret(keySpec);

            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);

            cipher.init(mode, secretKey, ivSpec);


            // Sixteen entries, matching the sixteen-entry `stringCache`; `decodeString` uses one
            // index for both.
            String[] cipherText = new String[16];
            int i = 0;

            // The string table is packed in two parts; after the first chunk of a part,
            // every chunk is preceded by a char holding its length.
            String encString = "";
            int n = encString.length();
            int packSize = 16;
            int index = -1;
            boolean secondPart = false;
            // Each pass starts with `index++`. On the first pass this moves -1 to 0; on later
            // passes it steps over the length char. With a first chunk of 16, chars 0..15 are
            // decrypted, `index` becomes 16, char 16 gives the next size, and the next chunk
            // starts at 17.
            while (true) {
                index++;
                String packet = encString.substring(index, index + packSize);
                // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so the packed
                // chars pass through as raw cipher bytes. The decrypted bytes are decoded by
                // `bytesToString` and interned.
                cipherText[i++] = bytesToString(encryptor.doFinal(packet.getBytes("ISO-8859-1"))).intern();
                if ((index += packSize) < n) {
                    packSize = encString.charAt(index);
                    continue;
                }
                // The end of the first part switches the loop to the second part with a first
                // chunk of 32 chars; the end of the second part leaves the loop.
                if (secondPart) {
                    break;
                }
                secondPart = true;
                encString = "";
                n = encString.length();
                packSize = 32;
                index = -1;
            }
            // Each entry holds the output of this first decryption pass. `decodeString` decrypts
            // an entry again with the key its call site passes.
            encryptedStrings = cipherText;
            stringCache = new String[16];

            // A new one-element int array holds 0, so this lists slot 0 alone.
            sideSlots = new int[1];

            // Lists slot 2 first, then slot 1; `downSlots` lists slot 1 alone.
            upSlots = new int[2];
            ChestBlockEntity.upSlots[0] = 2;
            ChestBlockEntity.upSlots[1] = 1;
            downSlots = new int[1];
            ChestBlockEntity.downSlots[0] = 1;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Number of progress ticks one conversion needs. `update` compares `cooldown` against it; it
     * is set from `calculateSignal` and is property id 3.
     */
    private int openCount;
    /**
     * Burn time of the last fuel taken, property id 1; it is not written to NBT and `readFromNBT`
     * recomputes it.
     */
    private int signal;

    /**
     * Returns its argument, so each catch block throws the same `FlashyException` again unchanged.
     */
    private static FlashyException unwrapThrowable(FlashyException exception) {
        return exception;
    }

    /**
     * By use, index 0 is input, 1 is fuel and 2 is output. `readFromNBT` replaces this array with
     * a new one of `getSlotCount()` length.
     */
    private ItemStack2[] slots = new ItemStack2[3];
    /**
     * Remaining burn ticks. Any value above zero makes `isPowered` true, and `update` lowers it by
     * one per tick while powered.
     */
    private int fillLevel;
    /**
     * Progress counter: `update` raises it by one per productive tick and resets it to 0 at
     * `openCount`.
     */
    private int cooldown;
    /**
     * Filled lazily by `decodeString`, with the same indices as `encryptedStrings`; a null entry
     * means not decoded yet.
     */
    private static final String[] stringCache;
    private static final int[] sideSlots;
    private static final int[] downSlots;
    private static final int[] upSlots;
	public static boolean assertionsDisabled;
	/**
	 * A null or zero-length value counts as no custom name in `hasCustomName`.
	 */
	private String customName;
	private static final Map keyCache;
	private static final String[] encryptedStrings;

    @Override
    public int getSize() {
        // Used as the count cap: `setItem` trims larger stacks to 64, and `canTransferItems`
        // weighs the output count against it.
        return 64;
    }

    @Override
    public String getDisplayName() {
        // Used only as the key source for the fallback name decoded below.
        long cipherSeed = ChestBlockEntity.cipherSeed ^ 0xf0d9fcf02ace6110L ^ 0xf0d9d52d3d84b209L;
        try {
            // A custom name wins; otherwise the decoded table string is returned.
            return hasCustomName() ? customName : decryptString0(3736, 0xe5c29ce9986df036L ^ 0x9d206c2165df0bc7L ^ cipherSeed);
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }
    }

    @Override
    public boolean isViewing(Player2 player) {
        try {
            // Two checks: the world must still map `pos` to this very object, and the player must
            // be within squared distance 64 of the block center. A player offset (4,4,4) gives 48
            // and passes; (6,6,0) gives 72 and fails.
            return !(world.getBlockEntity(pos) != this) && player.getDistanceSq(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D;
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }
    }

    @Override
    public int getVersion() {
        return 4;
    }

    @Override
    public boolean hasCustomName() {
        try {
            return !(this.customName == null || this.customName.length() <= 0);
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }
    }

    /**
     * Does nothing unless `canTransferItems` holds, which guarantees a non-null slot 0 and a
     * non-null replacement for the dereferences below.
     */
    public void updateContainer() {
        if (this.canTransferItems()) {
            ItemStack2 itemstack = TransformRegistry.getInstance().getReplacement(this.slots[0]);

            try {
                // An empty output takes the value of `copy()` instead of the registry's stack. A
                // matching output grows by one whatever the replacement's own count.
                if (this.slots[2] == null) {
                    this.slots[2] = itemstack.copy();
                } else if (this.slots[2].getItem() == itemstack.getItem()) {
                    this.slots[2].count += 1;
                }

                // A sponge with metadata 1 in the input, plus an empty bucket in the fuel slot,
                // turns that slot into a water bucket. This runs after the output is set and
                // before the input shrinks.
                if (this.slots[0].getItem() == ItemStack.fromBlock(Blocks.SPONGE) && this.slots[0].getMetadata() == 1
                        && this.slots[1] != null && this.slots[1].getItem() == Items.BUCKET) {
                    this.slots[1] = new ItemStack2(Items.WATER_BUCKET);
                }

                // Each call uses up exactly one input item; a count of zero or less clears the
                // slot, so the null checks elsewhere see it as empty.
                --this.slots[0].count;

                if (this.slots[0].count <= 0) {
                    this.slots[0] = null;
                }
            } catch (FlashyException t) {
                throw unwrapThrowable(t);
            }
        }
    }

    @Override
    public int getSlotCount() {
        // Three, from the array length; `readFromNBT` sizes the new array from this.
        return this.slots.length;
    }

    @Override
    public ItemStack2 getItem(int slot) {
        // No bounds check: an index outside 0..2 throws `ArrayIndexOutOfBoundsException`.
        return this.slots[slot];
    }

    public int calculateSignal(ItemStack2 stack) {
        // Returns 200 for any stack, including null. `setItem` and `update` store the result in
        // `openCount`, so one conversion takes 200 powered, productive ticks.
        return 200;
    }

    public static boolean isFuel(ItemStack2 stack) {
        try{
            // Burn time above zero; a null stack gives 0 from `getItemBurnTime`, so it is not
            // fuel.
            return getItemBurnTime(stack) > 0;
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }

    }

    @Override
    public void reset() {
        // Only the slots are cleared; the four counters keep their values.
        for(int i = 0; i < this.slots.length; ++i) {
            try {
                this.slots[i] = null;
            } catch (FlashyException t) {
                throw unwrapThrowable(t);
            }
        }
    }

    @Override
    public void writeToNBT(CompoundTag compound) {
        // Per-method seed; each key below is this XORed with a constant of its own, and
        // `readFromNBT` must decode matching keys.
        long cipherSeed = ChestBlockEntity.cipherSeed ^ 0x4584696336f97d6L ^ 0x45809d288f9b2e0L;
        // The superclass state is written first, then the three counters as shorts. A counter
        // above 32767 wraps under the short cast, so 40000 would be stored as -25536.
        super.writeToNBT(compound);
        compound.setShort(decryptString1(8170, 0xdc484b749fa21246L ^ 0xa4e1940be59a0ee0L ^ cipherSeed), (short)this.fillLevel);
        compound.setShort(decryptString2(24212, 0xeead6b82f253469bL ^ 0xdbad71269e5b9b4cL ^ cipherSeed), (short)this.cooldown);
        compound.setShort(decryptString3(11634, 0xbf4070c766f473c0L ^ 0x9ace40971df2ddf0L ^ cipherSeed), (short)this.openCount);
        ListTag nbttaglist = new ListTag();

        try {
            // Each non-empty slot becomes a compound holding its index as a byte plus the stack's
            // own data. Empty slots are left out, and `readFromNBT` leaves them null.
            for(int i = 0; i < this.slots.length; ++i) {
                if (this.slots[i] != null) {
                    CompoundTag nbttagcompound = new CompoundTag();
                    nbttagcompound.setByte(decryptString6(6062, 0xec839740ec6627c7L ^ 0xfd5c91ef4d59b328L ^ cipherSeed), (byte)i);
                    this.slots[i].writeToNBT(nbttagcompound);
                    nbttaglist.add(nbttagcompound);
                }
            }

            compound.setTag(decryptString4(27025, 0x572af767ddc3daf0L ^ 0x3e2cf4a7b3cdb02bL ^ cipherSeed), nbttaglist);
            // The name is written only when it is non-empty, so a blank name is not stored.
            if (this.hasCustomName()) {
                compound.setString(decryptString5(15609, 0xf24f1dd9e541e271L ^ 0xddc0dce3ead2ddc1L ^ cipherSeed), this.customName);
            }
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    @Override
    public boolean canInsert(int index, ItemStack2 stack, Direction2 direction) {
        // Direction plays no part; insertion follows the same rules as `canPlace`.
        return this.canPlace(index, stack);
    }

    @Override
    public int[] getSlotsFor(Direction2 side) {
        long cipherSeed = ChestBlockEntity.cipherSeed ^ 0xa6b4ad2b0612cf78L ^ 0xa6b4ad72688cf227L;
        try {
            // The DOWN side gets {2, 1}, UP gets {0}, and every other side gets {1}. The static
            // arrays themselves are returned, shared by all instances.
            return side == Direction2.DOWN ? upSlots : side == Direction2.UP ? sideSlots : downSlots;
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }
    }

    @Override
    public String getName() {
        // Unlike `getDisplayName`, this ignores `customName` and always returns the decoded table
        // string.
        return decryptString7(27451, 0x76f2b4a621f7a510L ^ 0x63b5e690d8d2bd32L
                ^ (cipherSeed ^ 0x72557321a2fb4797L ^ 0x725506cc75f612f3L));
    }

    @Override
    public void stopViewing(Player2 player) {
    }

    /**
     * True only when slot 0 holds something, the registry gives a replacement, and the output slot
     * is empty or holds an equal item with room left.
     */
    private boolean canTransferItems() {
        try {
            if (this.slots[0] == null) {
                return false;
            } else {
                ItemStack2 itemstack = TransformRegistry.getInstance().getReplacement(this.slots[0]);
                if (itemstack == null) {
                    return false;
                } else if (this.slots[2] == null) {
                    return true;
                } else if (!this.slots[2].isItemEqual(itemstack)) {
                    return false;
                } else {
                    // Because `&&` binds tighter than `||`, there is room if the count is below
                    // both 64 and the output's max, or below the replacement's max. A count of 10
                    // with both maxes 64 passes; 64 with both maxes 64 fails.
                    return this.slots[2].count < this.getSize() && this.slots[2].count < this.slots[2].getMaxStackSize()
                            || this.slots[2].count < itemstack.getMaxStackSize();
                }
            }
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }
    }

    /**
     * Checks run in order: block items first (wooden slab 150, the `STATE_25` material 300, coal
     * block 16000), then three item kinds matched by a decoded description, then fixed items.
     * Anything unmatched, and null, gives 0.
     */
    public static int getItemBurnTime(ItemStack2 stack) {
		long cipherSeed = ChestBlockEntity.cipherSeed ^ 0xeaa31326ff48593cL ^ 0xeaa3096c9ee8a68eL;
        try {
            if (stack == null) {
                return 0;
            } else {
                ItemStack item = stack.getItem();

                // A block item that maps to `AIR` skips the block checks and falls through to the
                // item checks.
                if (item instanceof AbstractCache2 && Block.fromItem(item) != Blocks.AIR) {
                    Block block = Block.fromItem(item);

                    if (block == Blocks.WOODEN_SLAB) {
                        return 150;
                    }

                    if (block.getMaterial() == BlockState2.STATE_25) {
                        return 300;
                    }

                    if (block == Blocks.COAL_BLOCK) {
                        return 16000;
                    }
                }

                // Each of these three branches gives 200 when the item's description text equals a
                // decoded table string.
                if (item instanceof StatBuff && ((StatBuff)item).describe().equals(decryptString8(16818, 0x376c8477013a788fL ^ 0x3665f726045fe0f1L ^ cipherSeed))) {
                    return 200;
                } else if (item instanceof Gear && ((Gear)item).getDescription().equals(decryptString9(13364, 0x9bfd2a7424552dcL ^ 0x420b16a2383dbf2bL ^ cipherSeed))) {
                    return 200;
                } else if (item instanceof SkillAction && ((SkillAction)item).describe().equals(decryptString10(13364, 0xb4bd6bf5c1292aacL ^ 0xff09aff0bb51c75bL ^ cipherSeed))) {
                    return 200;
                } else if (item == Items.STICK) {
                    return 100;
                } else if (item == Items.COAL) {
                    return 1600;
                } else if (item == Items.LAVA_BUCKET) {
                    return 20000;
                } else if (item == ItemStack.fromBlock(Blocks.SAPLING)) {
                    return 100;
                } else {
                    return item == Items.BLAZE_ROD ? 2400 : 0;
                }
            }
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }
    }

    @Override
    public BlockAllocator createContainer(Context playerInventory, Player2 player) {
        // Builds a new container for each call, tied to this entity and the given player
        // inventory.
        return new SlotContainer2(playerInventory, this);
    }

    @Override
    public ItemStack2 takeItem(int index, int itemAmount) {
        try {
            // Asking for at least the whole count moves the stored stack out itself and clears the
            // slot. Otherwise `splitStack` takes the amount, and the slot is cleared if its count
            // reaches zero.
            if (this.slots[index] == null) {
                return null;
            } else {
                ItemStack2 itemstack;
                if (this.slots[index].count <= itemAmount) {
                    itemstack = this.slots[index];
                    this.slots[index] = null;
                    return itemstack;
                } else {
                    itemstack = this.slots[index].splitStack(itemAmount);
                    if (this.slots[index].count == 0) {
                        this.slots[index] = null;
                    }

                    return itemstack;
                }
            }
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }
    }

    // Decrypts the table entry chosen by the call-site id and key once, then serves it from the cache.
    private static String decodeString(int actionId, long decryptionKey) {
        try {
            // The table index is `actionId ^ (key & 0x7FFF) ^ 6018`, and it must land in 0..15.
            // For example, `actionId` 6019 and a key whose low 15 bits are 0 give 6019 ^ 6018 = 1.
            int cacheIndex = actionId ^ (int) (decryptionKey & 0x7FFF) ^ 6018;

            if (stringCache[cacheIndex] == null) {
                Object[] cipherItems;
                try {
                    // A Cipher instance holds state between `init` and `doFinal`, so each thread
                    // gets its own Cipher, key factory and IV, stored under its thread id.
                    Long threadId = Thread.currentThread().getId();
                    cipherItems = (Object[]) keyCache.get(threadId);
                    if (cipherItems == null) {
						Object[] obj = new Object[3];
						obj[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						obj[1] = SecretKeyFactory.getInstance("DES");
						obj[2] = new IvParameterSpec(new byte[8]);
						cipherItems = obj;
						keyCache.put(threadId, cipherItems);
                    }
				} catch (Exception exception) {
					// Wraps a failure to get cipher objects; the outer catch then passes it on
					// unchanged.
					throw new RuntimeException("flashy/zo", exception);
				}
                byte[] bKey = new byte[8];
                // Builds the key bytes from most to least significant, the same way as the static
                // initializer.
                bKey[0] = (byte) (decryptionKey >>> 56);
                for(int i = 1; i < 8; i++) bKey[i] = (byte) (decryptionKey<<8*i >>> 56);
                DESKeySpec keySpec = new DESKeySpec(bKey);
                SecretKey secretKey = ((SecretKeyFactory)(cipherItems[1])).generateSecret(keySpec);

                ((Cipher)cipherItems[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cipherItems[2]);

                byte[] plaintext = encryptedStrings[cacheIndex].getBytes("ISO-8859-1");
                // The second decryption's bytes are turned into text by `bytesToString` and
                // cached, so later calls with the same index skip the cipher.
                stringCache[cacheIndex] = bytesToString(((Cipher) (cipherItems[0])).doFinal(plaintext));
            }
            return stringCache[cacheIndex];
        } catch (Throwable t) {
            throw rethrow(t);
        }
	}

    @Override
    public int getStackLimit(int id) {
        long cipherSeed = ChestBlockEntity.cipherSeed ^ 0xc152477f47e8faadL ^ 0xc15248524b3846efL;
        // Property ids 0..3 map to `fillLevel`, `signal`, `cooldown` and `openCount`; any other id
        // reads as 0. `setProperty` uses the same numbering.
        switch (id) {
            case 0:
                return fillLevel;
            case 1:
                return signal;
            case 2:
                return cooldown;
            case 3:
                return openCount;
        }
        return 0;
    }

    // Links a string call site to a collector that ends in bootstrapString.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // `asCollector` packs the site's arguments (id and key) into an Object[].
            // `insertArguments` puts lookup, site and name in front, and `explicitCastArguments`
            // shapes the result to the site's own type, so the first call reaches
            // `bootstrapString`.
            MethodHandle handle = constantBootstrap().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException("flashy/zo" + " : " + name + " : " + type.toString(), e);
        }
        return site;
    }

    // Resolves the string once and rebinds the call site to a constant.
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mcs, String name, Object[] argHints) {
        // `asCollector` boxed the arguments: index 0 is the Integer id and index 1 the Long key.
        int actionId = ((Integer) argHints[0]).intValue();

        long decryptionKey = ((Long) argHints[1]).longValue();
        String decoded = ChestBlockEntity.decodeString(actionId, decryptionKey);
        MethodHandle constant = MethodHandles.constant(String.class, decoded);
        // Dropping an int and a long gives the constant the site's (int,long) shape, so later
        // calls return the string without decoding. This first call returns the decoded value
        // directly.
        constant = MethodHandles.dropArguments(constant, 0, new Class[]{int.class, long.class});
        mcs.setTarget(constant);

        return decoded;
    }

    @Override
    public boolean canPlace(int index, ItemStack2 stack) {
        long cipherSeed = ChestBlockEntity.cipherSeed ^ 0xd2513e4bd0a5ec4aL ^ 0xd2515278fa813e9bL;
        try {
            if (index == 2) {
                return false;
            } else if (index != 1) {
                return true;
            } else {
                if (isFuel(stack)) {
                    return true;
                }
                else if (StackAcceptor.isSpecialItem(stack)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }
    }

    @Override
    public boolean canExtract(int index, ItemStack2 stack, Direction2 facing) {
        long cipherSeed = ChestBlockEntity.cipherSeed ^ 0x613ce50697b2a265L ^ 0x613ca382935eaeaeL;
        try {
            // The only limit is the DOWN face on slot 1, where just a water bucket or an empty
            // bucket may be taken.
            return facing != Direction2.DOWN || index != 1
                    || stack.getItem() == Items.WATER_BUCKET || stack.getItem() == Items.BUCKET;
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }

    }

    // Decodes the decrypted bytes as one-, two- and three-byte character sequences.
    private static String bytesToString(byte[] data) {
        int count = 0;
        int numberOfBytes = data.length;
        // Sized to the byte count: each char uses one or more bytes, so the text never needs more
        // room.
        char[] rawBytes = new char[numberOfBytes];

        int counter = 0;
        int value;
        while (counter < numberOfBytes) {
            value = 255 & data[counter];
            // Values below 192 are copied as one char, so 128..191 pass through directly as well.
            if (value < 192) {
                rawBytes[count++] = (char) value;
            } else if (value < 224) {
                counter += 1;
                rawBytes[count++] = (char) ((char) ((char) (value & 31) << 6) | (char) (data[counter] & 63));
            } else if (counter < numberOfBytes - 2) {
                counter += 1;
                value = (char) ((char) ((char) (value & 15) << 12) | (char) ((char) (data[counter] & 63) << 6));
                counter += 1;
                value |= (char) (data[counter] & 63);
                rawBytes[count++] = (char) value;
            }
            ++counter;
        }
        return new String(rawBytes, 0, count);

    }

    @Override
    public void readFromNBT(CompoundTag compound) {

        long cipherSeed = this.cipherSeed ^ 0xacd2ac5fe305c299L ^ 0xacd2c3190a8e6da0L;
        // The superclass state is read first, in the same order `writeToNBT` wrote it.
        super.readFromNBT(compound);
        ListTag nbttaglist = compound.getTagList(decryptString11(27596, 0xe4fded6af9c4cd3cL ^ 0x8044213640552fb1L ^ cipherSeed), 10);
        // A fresh array drops the old contents, so any slot missing from the list ends up null.
        this.slots = new ItemStack2[this.getSlotCount()];

        int i = 0;
        try {
            while (i < nbttaglist.size()) {
                CompoundTag nbttagcompound = nbttaglist.getCompound(i);
                byte b = nbttagcompound.getByte(decryptString17(11859, 0x5dbddc271a6bdaf0L ^ 0x37378770ddeafde9L ^ cipherSeed));
                // Entries whose slot byte falls outside 0..2, negative values included, are
                // ignored.
                if (b >= 0 && b < this.slots.length) {
                    this.slots[b] = ItemStack2.loadFromNBT(nbttagcompound);
                }
                ++i;
            }

            this.fillLevel = compound.getShort(decryptString12(10878, 0xf4d5af42058bd848L ^ 0x8171cfa79e04fb76L ^ cipherSeed));
            this.cooldown = compound.getShort(decryptString13(286, 0x45e210e1de626e0cL ^ 0x748130f74986650L ^ cipherSeed));
            this.openCount = compound.getShort(decryptString14(10495, 0x9230238fb8b65ec7L ^ 0xae13491ed5b8ff77L ^ cipherSeed));
            // `signal` is not stored, so it is rebuilt from the burn time of the fuel now in slot
            // 1.
            this.signal = getItemBurnTime(this.slots[1]);
            // A missing name key leaves the current `customName` unchanged.
            if (compound.hasKey(decryptString15(26776, 0x937573a6cf3f6428L ^ 0xff5860f6ca1505fbL ^ cipherSeed), 8)) {
                this.customName = compound.getString(decryptString16(26776, 0xf13871e3b1508333L ^ 0x9d1562b3b47ae2e0L ^ cipherSeed));
            }
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }
    }

    public boolean isPowered() {
        try {
            return this.fillLevel > 0;
        } catch (FlashyException t) {
            throw unwrapThrowable(t);
        }
    }

    @Override
    public ItemStack2 peekItem(int index) {
        if (this.slots[index] != null) {
            ItemStack2 itemstack = this.slots[index];
            this.slots[index] = null;
            return itemstack;
        } else {
            return null;
        }
    }

    @Override
    public void update() {
        long cipherSeed = ChestBlockEntity.cipherSeed ^ 0xc4b4ca097006d2a9L ^ 0xc4b4b559c14f4704L;

        // While `Flags.isEnabled()` is false, a tick changes nothing and only marks a burning
        // entity dirty.
        boolean autoMateMode = Flags.isEnabled();
        // The power state before this tick's decrement; it is compared at the end to find a state
        // change.
        boolean flag1 = this.isPowered();
        boolean dirty = false;

        try {
            if (!autoMateMode) {
                // without the mode a tick only marks a burning entity dirty
                if (this.isPowered()) {
                    markDirty();
                }
                return;
            }

            if (this.isPowered()) {
                --this.fillLevel;
            }

            // Fuel, progress and block state change only when `world.isRemote` is false.
            if (!this.world.isRemote) {
                if (this.isPowered() || this.slots[1] != null && this.slots[0] != null) {
                    if (!this.isPowered() && this.canTransferItems()) {
                        // Refuelling sets `signal` and `fillLevel` to the fuel's burn time. A burn
                        // time of 0 leaves the entity unpowered and the fuel untouched.
                        this.signal = this.fillLevel = getItemBurnTime(this.slots[1]);

                        if (this.isPowered()) {
                            dirty = true;

                            if (this.slots[1] != null) {
                                --this.slots[1].count;

                                // When the last fuel item is used, the slot takes the item's
                                // container item, if it has one, otherwise null.
                                if (this.slots[1].count == 0) {
                                    ItemStack itemStack = this.slots[1].getItem().getContainerItem();
                                    this.slots[1] = itemStack != null ? new ItemStack2(itemStack) : null;
                                }
                            }
                        }
                    }

                    if (this.isPowered() && this.canTransferItems()) {
                        ++this.cooldown;

                        // With `openCount` at 200, a conversion happens on the 200th powered,
                        // productive tick; then progress restarts and `openCount` is recomputed
                        // from the input.
                        if (this.cooldown == this.openCount) {
                            this.cooldown = 0;
                            this.openCount = this.calculateSignal(this.slots[0]);
                            this.updateContainer();
                            dirty = true;
                        }
                    } else {
                        // Losing power or a valid transfer resets progress at once.
                        this.cooldown = 0;
                    }
                } else if (!this.isPowered() && this.cooldown > 0) {
                    // With no fuel or input and no burn, progress drops by 2 per tick, clamped to
                    // 0..`openCount`: 5, then 3, then 1, then 0.
                    this.cooldown = FastMath.clampInt(this.cooldown - 2, 0, this.openCount);
                }

                // Only a change between powered and unpowered calls
                // `RedstoneComparatorBlock.setState`.
                if (flag1 != this.isPowered()) {
                    dirty = true;
                    RedstoneComparatorBlock.setState(this.isPowered(), this.world, this.pos);
                }
            }

            if (dirty) {
                markDirty();
            }
        } catch (FlashyException t){
            throw unwrapThrowable(t);
        }
    }

    @Override
    public void startViewing(Player2 player) {
    }

    public static boolean hasEnergy(ItemSlots blockEntity) {
        // Reads property 0 through the interface, so any `ItemSlots` with a positive value counts.
        return blockEntity.getStackLimit(0) > 0;
    }

    @Override
    public void setItem(int index, ItemStack2 stack) {
        long cipherSeed = ChestBlockEntity.cipherSeed ^ 0x7bf9780be40c6fd6L ^ 0x7bf90f0cb681bc39L;

        // Worked out before the slot is replaced, so the new stack is compared with the old one.
        // It is true when the new stack is null or differs in item or tags.
        boolean flag = stack == null || !stack.isItemEqual(this.slots[index]) || !ItemStack2.areTagsEqual(stack, this.slots[index]);
        try {

            this.slots[index] = stack;

            if (stack != null && stack.count > this.getSize()) {

                // This trims the caller's own stack object to 64.
                stack.count = this.getSize();

            }

            // A changed input restarts progress and resets `openCount`; fuel and output changes do
            // not.
            if (index == 0 && flag) {

                this.openCount = this.calculateSignal(stack);
                this.cooldown = 0;
                markDirty();

            }
        } catch (FlashyException t){
            throw unwrapThrowable(t);
        }
    }

    @Override
    public void setProperty(int id, int value) {
        long cipherSeed = ChestBlockEntity.cipherSeed ^ 0x6cc7fa4408c65aa7L ^ 0x6cc7d0b59ccaa902L;
        try {
            // Ids match `getStackLimit`; an unknown id changes nothing.
            switch (id) {
                case 0:
                    fillLevel = value;
                    return;
                case 1:
                    signal = value;
                    return;
                case 2:
                    cooldown = value;
                    return;
                case 3:
                    openCount = value;
            }
        } catch (FlashyException t){
            throw unwrapThrowable(t);
        }
    }

    /**
     * The generic cast is erased, so a checked throwable leaves without being declared. It never
     * returns, and the return type lets callers write `throw rethrow(t)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * One cell per linked item: index 0 and 3..19 hold string call sites, 1 the call-site
     * bootstrap handle and 2 the constant bootstrap handle. A cell stores either the value or the
     * `LinkageError` from linking it.
     */
    private static final class CallLinkage {
		static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(20);
		final Object value;
		final LinkageError error;

		CallLinkage(Object obj, LinkageError linkageError) {
			this.value = obj;
			this.error = linkageError;
		}

		static CallLinkage keep(int i, Object obj, LinkageError linkageError) {
			// `compareAndSet` makes the first stored result win. A thread that loses gets the
			// winner's cell, so every caller sees one result per index.
			cells.compareAndSet(i, null, new CallLinkage(obj, linkageError));
			return (CallLinkage) cells.get(i);
		}

		Object get() {
			// A stored error is thrown again on each call, so a failed link fails the same way
			// every time.
			if (this.error != null)
				throw this.error;
			return this.value;
		}

		/**
		 * Calls the bootstrap with (lookup, name, type). The result must be a `CallSite` whose
		 * target type equals the requested type; other failures except Errors are wrapped in
		 * `BootstrapMethodError`.
		 */
		static Object site(MethodHandle methodHandle, Object... vararr) {
			try {
				Object obj = methodHandle.invokeWithArguments(vararr);
				if (!(obj instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) obj).getTarget().type().equals(vararr[2]))
					throw new WrongMethodTypeException();
				return obj;
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static Object constant(MethodHandle methodHandle, Object... vararr) {
			try {
				// Requires a handle of at least two parameters with a `Lookup` first. The result
				// is cast through `identity` on the class in `vararr[2]`.
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) vararr[2]).invoke(methodHandle.invokeWithArguments(vararr));
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
			// Prefers a `LinkageError` cause. Otherwise it maps illegal access, missing method and
			// missing field to the matching error, with `IncompatibleClassChangeError` as the
			// default.
			if (reflectiveOperationException.getCause() instanceof LinkageError)
				return (LinkageError) reflectiveOperationException.getCause();
			IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(
					reflectiveOperationException.getMessage());
			if (reflectiveOperationException instanceof IllegalAccessException)
				incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
			if (reflectiveOperationException instanceof NoSuchMethodException)
				incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
			if (reflectiveOperationException instanceof NoSuchFieldException)
				incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
			incompatibleClassChangeError.initCause((reflectiveOperationException.getCause() != null)
					? reflectiveOperationException.getCause() : reflectiveOperationException);
			return incompatibleClassChangeError;
		}

		/**
		 * Same unchecked rethrow as `rethrow`, used by the string helpers.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}

	/**
	 * Links cell 0 on first use through the bootstrap handle, then calls the site's current
	 * target. After the first call, `bootstrapString` has rebound that target to a constant.
	 */
	private static String decryptString0(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(0);
		if (linked == null)
			try {
				linked = CallLinkage.keep(0,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(0, (Object) null, linkageError);
			}
		try {
			// `invokeExact` needs the call's static type to be exactly (int,long)String, which the
			// `(String)` cast and the parameter types supply.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Caches the static method matching `callSiteBootstrapType` in cell 1; a lookup failure
	 * becomes a stored `LinkageError`.
	 */
	private static MethodHandle callSiteBootstrap() {
		CallLinkage linked = CallLinkage.cells.get(1);
		if (linked == null)
			try {
				linked = CallLinkage.keep(1,
						MethodHandles.lookup().findStatic(ChestBlockEntity.class, "", callSiteBootstrapType()),
						(LinkageError) null);
			} catch (ReflectiveOperationException reflectiveOperationException) {
				linked = CallLinkage.keep(1, (Object) null, CallLinkage.failure(reflectiveOperationException));
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(1, (Object) null, linkageError);
			}
		return (MethodHandle) linked.get();
	}

	private static MethodType callSiteBootstrapType() {
		Class<?>[] arrayOfClass = new Class[3];
		arrayOfClass[0] = MethodHandles.Lookup.class;
		arrayOfClass[1] = String.class;
		arrayOfClass[2] = MethodType.class;
		// (Lookup, String, MethodType) returning `CallSite`, the shape of `bootstrap`.
		return MethodType.methodType(CallSite.class, arrayOfClass);
	}

	private static MethodType stringSiteType() {
		Class<?>[] arrayOfClass = new Class[2];
		arrayOfClass[0] = int.class;
		arrayOfClass[1] = long.class;
		// (int, long) returning String, the shape of every `decryptStringN` and of `decodeString`.
		return MethodType.methodType(String.class, arrayOfClass);
	}

	/**
	 * Caches the handle for the constant-bootstrap shape in cell 2; `bootstrap` collects its
	 * arguments into this handle.
	 */
	private static MethodHandle constantBootstrap() {
		CallLinkage linked = CallLinkage.cells.get(2);
		if (linked == null)
			try {
				linked = CallLinkage.keep(2,
						MethodHandles.lookup().findStatic(ChestBlockEntity.class, "", constantBootstrapType()),
						(LinkageError) null);
			} catch (ReflectiveOperationException reflectiveOperationException) {
				linked = CallLinkage.keep(2, (Object) null, CallLinkage.failure(reflectiveOperationException));
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(2, (Object) null, linkageError);
			}
		return (MethodHandle) linked.get();
	}

	private static MethodType constantBootstrapType() {
		Class<?>[] arrayOfClass = new Class[4];
		arrayOfClass[0] = MethodHandles.Lookup.class;
		arrayOfClass[1] = MutableCallSite.class;
		arrayOfClass[2] = String.class;
		arrayOfClass[3] = Object[].class;
		// (Lookup, MutableCallSite, String, Object[]) returning Object, the shape of
		// `bootstrapString`.
		return MethodType.methodType(Object.class, arrayOfClass);
	}

	/**
	 * Cell 3; gives the key `writeToNBT` uses for `fillLevel`.
	 */
	private static String decryptString1(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(3);
		if (linked == null)
			try {
				linked = CallLinkage.keep(3,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(3, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 4; gives the key `writeToNBT` uses for `cooldown`.
	 */
	private static String decryptString2(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(4);
		if (linked == null)
			try {
				linked = CallLinkage.keep(4,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(4, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 5; gives the key `writeToNBT` uses for `openCount`.
	 */
	private static String decryptString3(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(5);
		if (linked == null)
			try {
				linked = CallLinkage.keep(5,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(5, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 6; gives the key for the slot list in `writeToNBT`.
	 */
	private static String decryptString4(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(6);
		if (linked == null)
			try {
				linked = CallLinkage.keep(6,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(6, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 7; gives the key for the custom name in `writeToNBT`.
	 */
	private static String decryptString5(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(7);
		if (linked == null)
			try {
				linked = CallLinkage.keep(7,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(7, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 8; gives the key for each slot's index byte in `writeToNBT`.
	 */
	private static String decryptString6(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(8);
		if (linked == null)
			try {
				linked = CallLinkage.keep(8,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(8, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 9; gives the value `getName` returns.
	 */
	private static String decryptString7(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(9);
		if (linked == null)
			try {
				linked = CallLinkage.keep(9,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(9, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 10; gives the text compared with the `StatBuff` description in `getItemBurnTime`.
	 */
	private static String decryptString8(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(10);
		if (linked == null)
			try {
				linked = CallLinkage.keep(10,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(10, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 11; gives the text compared with the `Gear` description.
	 */
	private static String decryptString9(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(11);
		if (linked == null)
			try {
				linked = CallLinkage.keep(11,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(11, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 12; gives the text compared with the `SkillAction` description. It uses the same id as
	 * cell 11 but a different key.
	 */
	private static String decryptString10(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(12);
		if (linked == null)
			try {
				linked = CallLinkage.keep(12,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(12, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 13; gives the key for the slot list in `readFromNBT`.
	 */
	private static String decryptString11(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(13);
		if (linked == null)
			try {
				linked = CallLinkage.keep(13,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(13, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 14; gives the key `readFromNBT` reads into `fillLevel`.
	 */
	private static String decryptString12(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(14);
		if (linked == null)
			try {
				linked = CallLinkage.keep(14,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(14, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 15; gives the key `readFromNBT` reads into `cooldown`.
	 */
	private static String decryptString13(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(15);
		if (linked == null)
			try {
				linked = CallLinkage.keep(15,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(15, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 16; gives the key `readFromNBT` reads into `openCount`.
	 */
	private static String decryptString14(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(16);
		if (linked == null)
			try {
				linked = CallLinkage.keep(16,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(16, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 17; gives the key whose presence `readFromNBT` checks before reading a name.
	 */
	private static String decryptString15(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(17);
		if (linked == null)
			try {
				linked = CallLinkage.keep(17,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(17, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 18; gives the key the custom name is read from.
	 */
	private static String decryptString16(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(18);
		if (linked == null)
			try {
				linked = CallLinkage.keep(18,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(18, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 19; gives the key for each slot's index byte in `readFromNBT`.
	 */
	private static String decryptString17(int id_num, long decryptionKey) {
		CallLinkage linked = CallLinkage.cells.get(19);
		if (linked == null)
			try {
				linked = CallLinkage.keep(19,
						CallLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
						(LinkageError) null);
			} catch (LinkageError linkageError) {
				linked = CallLinkage.keep(19, (Object) null, linkageError);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id_num, decryptionKey);
		} catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}
}

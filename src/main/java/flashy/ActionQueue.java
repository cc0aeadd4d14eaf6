/*
 * Keeps nine item slots and an optional custom name, and saves them to and loads them from a
 * compound tag: writeSlots stores a list of per-slot compounds, each tagged with its slot index,
 * and readSlots rebuilds the array from that list. Stack counts are capped at 64 when set, and a
 * player can view the block only while the world still maps its position to this object and the
 * player stands within squared distance 64. Tag keys and the default names come from the
 * resolveString methods. Each one links a call site once, decrypts its string through decodeString
 * using the class key and the table built by the static initializer, and then fixes the site to
 * return that string as a constant. CallSiteCache holds the looked-up handles and sites in a
 * shared atomic array, where the first write wins and a failed lookup is thrown again on every
 * later use.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * A slot container built on AbstractState; the slot array and customName are per instance, and the
 * string tables and caches are static and shared by all instances.
 */
public class ActionQueue extends AbstractState implements ItemSlots
{

    /**
     * Decoded strings by index, filled lazily by decodeString; once an entry is set it is returned
     * on later calls without decrypting again.
     */
    private static final String[] decryptedStrings = new String[8];
    /**
     * Defaults to false, and each guarded throw null in this class is reached only if some code
     * sets it to true.
     */
    public static boolean assertionsDisabled;
    /**
     * Class-wide long from which each method derives its string keys by XOR with its own constant;
     * it is declared before the static block, so the block reads the derived value rather than the
     * default zero.
     */
    private static final long key = KeyDerivation.forClass(0xdbcde8d0da4a5204L ^ 0xf74bd9678e436ce6L, 0xafe58f2977241121L ^ 0x610f0b7803b2d7feL,
        java.lang.invoke.MethodHandles.lookup().lookupClass()).derive(0xec2fcf0ace4e14d3L ^ 0xec2f69f5e5ca6de1L);

    // Decrypts the packed string table in two segments
    static
    {
        try
        {
            // Assigned here because its declaration appears later in the class; decodeString needs
            // it to be non-null.
            threadCache = new HashMap(13);
            long keyPart = key ^ (0xae481c15dbbfdb93L ^ 0xae485530dfa52c05L);
            // One cipher serves every chunk: doFinal returns the cipher to its initialised state,
            // so init runs only once for the whole table.
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
            javax.crypto.SecretKeyFactory secretKeyFactory = javax.crypto.SecretKeyFactory.getInstance("DES");
            byte keyBytes[] = new byte[8];
            // Key bytes are taken from keyPart with the high byte first: byte i comes from
            // shifting left by i*8 and then unsigned right by 56, so 0x0102030405060708 gives
            // bytes 01 through 08.
            keyBytes[0] = (byte) (keyPart >>> 56);
            for (int i = 1; i < 8; i++)
            {
                keyBytes[i] = (byte) (keyPart << i * 8 >>> 56);
                if (assertionsDisabled)
                {
                    throw null;
                }
            }

            // The IV is eight zero bytes, the same as decodeString uses, so both decryption layers
            // share mode, padding and IV.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String as[] = new String[8];
            int j = 0;
            String packed = "";
            int packedLength = packed.length();
            // The first chunk has a fixed length of 24; the length of each later chunk is read
            // from the single char just before it.
            int chunkLength = 24;
            // Starting at -1 lets the increment at the top of the loop land on offset 0 for the
            // first chunk; for later chunks the same increment steps past the length char.
            int offset = -1;
            boolean lastSegment = false;
            while (true)
            {
                offset++;
                // With chunkLength 24 the first chunk spans offsets 0 to 23; offset then becomes
                // 24, the char there gives the next length n, and the next pass reads offsets 25
                // to 24+n.
                String chunk = packed.substring(offset, offset + chunkLength);
                if (assertionsDisabled)
                {
                    throw null;
                }
                as[j++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < packedLength)
                {
                    chunkLength = packed.charAt(offset);
                    if (assertionsDisabled)
                    {
                        throw null;
                    }
                    continue;
                }
                if (lastSegment)
                {
                    break;
                }
                // The second segment restarts the same scan with a first chunk of 16 chars, and
                // lastSegment makes the next time the data runs out end the loop.
                packed = "";
                packedLength = packed.length();
                chunkLength = 16;
                offset = -1;
                lastSegment = true;
            }

            // The table holds the output of this first layer; decodeString decrypts each entry
            // again with a key taken from its caller.
            encryptedStrings = as;
            if (assertionsDisabled)
            {
                throw null;
            }
            random = new Random();
        }
        catch (java.lang.Throwable throwable)
        {
            // rethrow lets checked exceptions from the cipher setup leave the initializer
            // unwrapped and undeclared.
            throw rethrow(throwable);
        }
    }

    /**
     * Nine slots, matching getSlotCount; a null entry means an empty slot, and readSlots replaces
     * the whole array.
     */
    private ItemStack2[] slots = new ItemStack2[9];
    /**
     * Per-thread Cipher, SecretKeyFactory and IV, keyed by thread id and built on first use in
     * decodeString.
     */
    private static final Map threadCache;
    /**
     * Null means no custom name; hasCustomName, writeSlots and getCustomName test only for null.
     */
    protected String customName;
    private static final Random random;
    /**
     * Eight entries set by the static block and indexed by decodeString after it unmasks its
     * index.
     */
    private static final String encryptedStrings[];

    @Override
    public boolean hasCustomName()
    {
        long l = key ^ (0x81bd73e043373607L ^ 0x81bd6566a8d8163dL);
        return customName != null;
    }

    /**
     * Chooses a random occupied slot by reservoir sampling: the k-th non-null slot replaces the
     * current pick when nextInt(k) returns 0, a chance of 1/k, so with three occupied slots each
     * ends up chosen with chance 1/3. The first occupied slot is always taken at first, because
     * nextInt(1) is 0. Returns -1 when every slot is null.
     */
    public int pickEmptySlot()
    {
        int lastEmptySlot = -1;
        int i = 1;
        if (assertionsDisabled)
        {
            throw null;
        }
        for (int j = 0; j < slots.length; j++)
            if (slots[j] != null && random.nextInt(i++) == 0)
            {
                if (assertionsDisabled)
                {
                    throw null;
                }
                lastEmptySlot = j;
            }

        return lastEmptySlot;
    }

    /**
     * Writes one compound per occupied slot to a new list, each holding the slot index as a byte
     * plus the item's own fields; empty slots are skipped, so readSlots restores positions from
     * that byte and not from list order.
     */
    @Override
    public void writeSlots(CompoundTag nbttagcompound)
    {
        // l mixes the class key with this method's constant; each resolveString argument XORs l
        // back in, so the value passed depends on both the literal pair and this constant.
        long l = key ^ (0x3986493546771fe1L ^ 0x3986032773ef274eL);
        // The base state is written first, into the same compound that receives the slot list.
        super.writeSlots(nbttagcompound);
        ListTag nbttaglist = new ListTag();
        if (assertionsDisabled)
        {
            throw null;
        }
        for (int i = 0; i < slots.length; i++)
        {
            if (slots[i] == null)
            {
                continue;
            }
            CompoundTag nbttagcompound1 = new CompoundTag();
            // (byte) i keeps indices 0 to 8 unchanged; readSlots reverses the cast with & 255.
            nbttagcompound1.putByte(resolveString2(-300402705 ^ -300412699,
                0xb70ea03717ec321fL ^ 0x97405a332be7c865L ^ l), (byte) i);
            slots[i].writeToTag(nbttagcompound1);
            nbttaglist.add(nbttagcompound1);
        }

        // The list is stored even when every slot is empty, so each written tag carries this key.
        nbttagcompound.putList(resolveString0(-1926301107 ^ -1926304921,
            0x9b73342c73366c3dL ^ 0xa503247bffc0a063L ^ l), nbttaglist);
        // The name is written only when it is non-null, which is why readSlots checks for its key
        // before reading it.
        if (hasCustomName())
        {
            if (assertionsDisabled)
            {
                throw null;
            }
            nbttagcompound.putString(resolveString1(1752908452 ^ 1752922222,
                0x7eb0d8cd7dcf684dL ^ 0x54b3bec3d3558ff2L
                    ^ l), customName);
            if (assertionsDisabled)
            {
                throw null;
            }
        }
    }

    @Override
    public void startViewing(Player2 entityplayer)
    {
    }

    /**
     * Stores the stack and then caps its count at getSize(): a stack of 80 is cut to 64. Because
     * the passed object is stored by reference, the cap changes the caller's stack too. An index
     * outside 0 to 8 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void setItem(int i, ItemStack2 itemstack)
    {
        long l = key ^ (0xe9aa6c4e8c85ee42L ^ 0xe9aa1e1f50062034L);
        slots[i] = itemstack;
        if (itemstack != null && itemstack.count > getSize())
        {
            if (assertionsDisabled)
            {
                throw null;
            }
            itemstack.count = getSize();
            if (assertionsDisabled)
            {
                throw null;
            }
        }
        // markDirty also runs when itemstack is null, so clearing a slot through setItem is
        // flagged in the same way as filling it.
        markDirty();
    }

    /**
     * The name comes from resolveString3, with its long argument built inline from key instead of
     * from a local l.
     */
    @Override
    public String getName()
    {
        return resolveString3(986787979 ^ 986784189, 0xcaa6e0ae4907bc4cL ^ 0xe5df3848f218805fL
                                                     ^ (key ^ (0x5613f1cf505123c0L ^ 0x5613817409526b3dL)));
    }

    @Override
    public int getVersion()
    {
        return 0;
    }

    /**
     * Largest count a stack may have in a slot; setItem and insertStack clamp to it.
     */
    @Override
    public int getSize()
    {
        return 64;
    }

    /**
     * Empties every slot in place, without markDirty and without touching customName.
     */
    @Override
    public void reset()
    {
        if (assertionsDisabled)
        {
            throw null;
        }
        for (int i = 0; i < slots.length; i++)
        {
            slots[i] = null;
        }

    }

    /**
     * Returns the slot's stack by reference, so changes to it show up in this container; there is
     * no bounds check.
     */
    @Override
    public ItemStack2 getItem(int i)
    {
        return slots[i];
    }

    @Override
    public BlockAllocator createContainer(Context ito, Player2 entityplayer)
    {
        return new FixedTileGrid(ito, this);
    }

    /**
     * Returns 0 for every slot index.
     */
    @Override
    public int getStackLimit(int i)
    {
        return 0;
    }

    /**
     * Rebuilds the slots from the list that writeSlots produces. When RuntimeFlags.active() is
     * false, the loop alternates: nextEntry true checks whether any entries remain, and false
     * reads entry i. After the last entry it reads the custom name if a string entry with that key
     * exists, and then returns.
     */
    @Override
    public void readSlots(CompoundTag nbttagcompound)
    {
        long l = key ^ (0x38a70700eb78670aL ^ 0x38a76d108cfdd5aaL);
        super.readSlots(nbttagcompound);
        // 10 is the NBT tag id for compound, which matches the getCompound reads below; the 8 in
        // the name check is the id for string.
        ListTag nbttaglist = nbttagcompound.getList(resolveString5(-2054884445 ^ -2054891956,
            0x2db5e7edebdf2265L ^ 0x6d3430cd61e0d0f4L ^ l),
            10);
        boolean flag = RuntimeFlags.active();
        // The array is replaced rather than cleared, so slots missing from the list end up null
        // and earlier contents are dropped; its size comes from getSlotCount, which is 9.
        slots = new ItemStack2[getSlotCount()];
        int i = 0;
        // When the flag is set, the list is read without the lower bound check and without the name
        boolean nextEntry = !flag;
        while (true)
        {
            CompoundTag nbttagcompound1;
            // For a two-entry list with the flag unset: i=0 passes the size check and entry 0 is
            // read, i=1 reads entry 1, and at i=2 the check fails, so the name branch runs and
            // returns.
            if (nextEntry)
            {
                if (i < nbttaglist.size())
                {
                    nextEntry = false;
                    continue;
                }
                nbttagcompound1 = nbttagcompound;
                if (!flag)
                {
                    if (!nbttagcompound1.hasKey(resolveString6(-1684976363 ^ -1684974241,
                        0x1a0ec3af8d8a0fadL ^ 0x388c790fb52c09aL ^ l), 8))
                    {
                        return;
                    }
                    customName = nbttagcompound.getString(resolveString7(1440839891 ^ 1440833689,
                        0x3da5a92de5cbb71dL ^ 0x2423ad129313782aL ^ l));
                    if (assertionsDisabled)
                    {
                        throw null;
                    }
                    return;
                }
            }
            else
            {
                nbttagcompound1 = nbttaglist.getCompound(i);
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            // & 255 maps the signed byte to 0 to 255, so a stored -1 becomes 255 and fails j <
            // slots.length. Entries that name slot 9 or above are skipped without error, and a
            // later entry with the same index overwrites an earlier one.
            int j = nbttagcompound1.getByte(resolveString8(1034329367 ^ 1034325890,
                0xc9240d3547649f13L ^ 0xb57af67dbd4b5afaL ^ l)) & 255;
            if ((flag || j >= 0) && j < slots.length)
            {
                // The item is loaded from the same compound that held the slot byte, matching how
                // writeSlots writes both into one compound.
                slots[j] = ItemStack2.loadFromTag(nbttagcompound1);
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            i++;
            nextEntry = true;
        }
    }

    /**
     * Removes the stack from slot i and returns it, or returns null when the slot is empty; unlike
     * takeItem, it does not call markDirty.
     */
    @Override
    public ItemStack2 peekItem(int i)
    {
        long l = key ^ (0x99d1c15e9a9255beL ^ 0x99d1b599acaf8a8cL);
        if (slots[i] != null)
        {
            ItemStack2 itemstack = slots[i];
            slots[i] = null;
            return itemstack;
        }
        else
        {
            return null;
        }
    }

    /**
     * Puts the stack in the first slot that is null or whose stack has a null getItem(), going
     * through setItem so the count cap and markDirty apply. Returns that index, or -1 when all
     * nine slots hold items. The stack is placed whole and is not merged with matching stacks.
     */
    public int insertStack(ItemStack2 itemstack)
    {
        if (assertionsDisabled)
        {
            throw null;
        }
        for (int i = 0; i < slots.length; i++)
            if (slots[i] == null || slots[i].getItem() == null)
            {
                if (slots[i] != null && assertionsDisabled)
                {
                    throw null;
                }
                setItem(i, itemstack);
                return i;
            }

        return -1;
    }

    /**
     * Must equal the length of slots: readSlots sizes the new array from this value, while the
     * other methods loop over slots.length.
     */
    @Override
    public int getSlotCount()
    {
        return 9;
    }

    /**
     * True only when the world still maps position to this object and the player is within squared
     * distance 64 of the block centre. A player at offset (8, 0, 0) from the centre gives exactly
     * 64 and passes; one at (8, 1, 0) gives 65 and fails.
     */
    @Override
    public boolean isViewing(Player2 entityplayer)
    {
        long l = key ^ (0xd5d4325fc318ea25L ^ 0xd5d40bc67bd2e082L);
        if (world.getTileEntity(position) != this)
        {
            if (assertionsDisabled)
            {
                throw null;
            }
            return false;
        }
        if (entityplayer.distanceSq(position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5) <= 64.0)
        {
            if (assertionsDisabled)
            {
                throw null;
            }
            return true;
        }
        return false;
    }

    /**
     * Accepts any item in any slot, so setItem and insertStack apply no item filter here.
     */
    @Override
    public boolean canPlace(int i, ItemStack2 itemstack)
    {
        return true;
    }

    /**
     * Returns the stored name when one is set; otherwise it returns the string resolved by
     * resolveString4.
     */
    @Override
    public String getCustomName()
    {
        long l = key ^ (0xb37f4eaf8bb20660L ^ 0xb37f622412f6c8e0L);
        if (hasCustomName())
        {
            if (assertionsDisabled)
            {
                throw null;
            }
            return customName;
        }
        return resolveString4(2042103174 ^ 2042131774,
            0x60114b51f0066c6bL ^ 0x5abb96e61a74b78aL ^ l);
    }

    /**
     * Does not call markDirty; passing null clears the name, so hasCustomName turns false and
     * writeSlots leaves the key out.
     */
    public void setCustomName(String name)
    {
        customName = name;
    }

    @Override
    public void setProperty(int i, int j)
    {
    }

    @Override
    public void stopViewing(Player2 entityplayer)
    {
    }

    /**
     * Takes up to j items from slot i. When the slot holds j or fewer, the whole stack object is
     * returned and the slot is cleared, so a stack of 5 with j = 8 returns all 5. Otherwise
     * split(j) produces the returned part, and the slot is cleared if its count reaches 0
     * afterwards. An empty slot returns null without markDirty.
     */
    @Override
    public ItemStack2 takeItem(int i, int j)
    {
        long l = key ^ (0x42760c32ffca268dL ^ 0x427674b94a001b23L);
        if (slots[i] != null)
        {
            if (slots[i].count <= j)
            {
                if (assertionsDisabled)
                {
                    throw null;
                }
                ItemStack2 itemstack = slots[i];
                slots[i] = null;
                markDirty();
                return itemstack;
            }
            ItemStack2 itemstack1 = slots[i].split(j);
            if (slots[i].count == 0)
            {
                slots[i] = null;
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            markDirty();
            return itemstack1;
        }
        else
        {
            return null;
        }
    }

    /**
     * Throws any throwable without declaring it: T is inferred as an unchecked type at the call
     * site and the cast is erased, so checked exceptions pass through. The return type exists only
     * so callers can write throw rethrow(t); the method never returns normally.
     */
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable throwable)
        throws T
    {
        throw (T) throwable;
    }

    // Decodes modified UTF-8 bytes
    private static String bytesToString(byte bytes[])
    {
        // Sized for the worst case of one char per byte; i counts the chars actually produced.
        char chars[] = new char[bytes.length];
        int i = 0;
        for (int j = 0; j < chars.length; j++)
        {
            int k;
            // Bytes below 192, including 128 to 191, map directly to chars of the same value.
            if ((k = 255 & bytes[j]) < 192)
            {
                chars[i++] = (char) k;
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            else
            if (k < 224)
            {
                // Two-byte form: the bytes C3 A9 give (3 << 6) | 0x29 = 0xE9.
                chars[i++] = (char) ((char) (k & 31) << 6
                                    | (char) (bytes[++j] & 63));
                if (assertionsDisabled)
                {
                    throw null;
                }
            }
            else
            if (j < chars.length - 2)
            {
                // Three-byte form, used only when at least two more bytes remain: E2 82 AC gives
                // (2 << 12) | (2 << 6) | 0x2C = 0x20AC. A lead byte of 224 or more that sits too
                // close to the end produces no char.
                chars[i++] = (char) ((char) (k & 15) << 12
                                    | (char) (bytes[++j] & 63) << 6
                                    | (char) (bytes[++j] & 63));
            }
            if (assertionsDisabled)
            {
                throw null;
            }
        }

        // Only the filled prefix is used, which is shorter than the input whenever multi-byte
        // forms occurred.
        return new String(chars, 0, i);
    }

    /**
     * Returns table string i and decrypts it only on first use. The index is unmasked with the low
     * bits of l and a fixed value, the DES key is the eight bytes of l with the high byte first,
     * and the result is kept in decryptedStrings for later calls.
     */
    private static String decodeString(int i, long l)
    {
        try
        {
            i ^= (int) (l & (0x15e311f4d6c3058eL ^ 0x15e311f4d6c37a71L)) ^ (1249521733 ^ 1249540600);
            if (decryptedStrings[i] == null)
            {
                // Cipher objects are looked up by the id of the calling thread and created when
                // that thread has no entry yet.
                java.lang.Long threadId = java.lang.Long.valueOf(java.lang.Thread.currentThread().getId());
                java.lang.Object cached[];
                if ((cached = (java.lang.Object[]) threadCache.get(threadId)) == null)
                {
                    cached = new java.lang.Object[3];
                    try
                    {
                        cached[0] = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = javax.crypto.SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadId, cached);
                    }
                    catch (java.lang.Exception exception)
                    {
                        throw new java.lang.RuntimeException("flashy/zi", exception);
                    }
                    if (assertionsDisabled)
                    {
                        throw null;
                    }
                }
                byte keyBytes[] = new byte[8];
                keyBytes[0] = (byte) (l >>> 56);
                for (int j = 1; j < 8; j++)
                {
                    keyBytes[j] = (byte) (l << j * 8 >>> 56);
                    if (assertionsDisabled)
                    {
                        throw null;
                    }
                }

                // The key is rebuilt and the cipher re-initialised on every miss, because each
                // string is decrypted with a key from its own l.
                DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory) cached[1]).generateSecret(desKeySpec);
                ((Cipher) cached[0]).init(-814582535 ^ -814582533, key, (IvParameterSpec) cached[2]);
                // ISO-8859-1 maps each char from 0 to 255 back to one byte, which recovers the
                // bytes of the table entry.
                byte encrypted[] = encryptedStrings[i].getBytes("ISO-8859-1");
                decryptedStrings[i] = bytesToString(((Cipher) cached[0]).doFinal(encrypted));
            }
            return decryptedStrings[i];
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Builds a MutableCallSite of the requested type whose first target is the string bootstrap.
     * The call arguments are gathered into an Object[], lookup, the site and name are bound in
     * front of them, and explicitCastArguments adapts the primitive int and long to the boxed form
     * that bootstrapString unpacks.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
    {
        MutableCallSite callsite = new MutableCallSite(type);
        try
        {
            MethodHandle mh = stringBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            mh = MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh, 0,
                new Object[] {lookup, callsite, name}), type);
            callsite.setTarget(mh);
        }
        catch (Exception e)
        {
            throw new RuntimeException("flashy/zi : " + name + " : " + type.toString(), e);
        }
        if (assertionsDisabled)
        {
            throw null;
        }
        return callsite;
    }

    /**
     * Decodes the string on the first call and then retargets the site to a constant that drops
     * the int and long arguments, so later calls return the same string without decoding. Each
     * site must therefore serve a single string, because later arguments are ignored.
     */
    private static java.lang.Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String s,
        java.lang.Object args[])
    {
        String decoded = decodeString(((Integer) args[0]).intValue(),
            ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(java.lang.String.class, decoded);
        site.setTarget(
            MethodHandles.dropArguments(handle, 0,
                new Class[] {int.class, long.class}));
        return decoded;
    }

    /**
     * Looks up, once, a static method of this class with the shape given by stringBootstrapType,
     * and keeps it in cell 0. A failed lookup is stored as a LinkageError, and get throws it on
     * this call and on every later one.
     */
    private static MethodHandle stringBootstrapHandle()
    {
        CallSiteCache cacheable = CallSiteCache.cells.get(0);
        if (cacheable == null)
        {
            try
            {
                cacheable = CallSiteCache.keep(0,
                    MethodHandles.lookup().findStatic(ActionQueue.class, java.lang.String.valueOf(new char[] {}),
                        stringBootstrapType()), null);
            }
            catch (java.lang.ReflectiveOperationException reflectiveoperationexception)
            {
                cacheable = CallSiteCache.keep(0, null,
                    CallSiteCache.failure(reflectiveoperationexception));
            }
            catch (java.lang.LinkageError linkageerror)
            {
                cacheable = CallSiteCache.keep(0, null, linkageerror);
            }
        }
        return (MethodHandle) cacheable.get();
    }

    /**
     * The shape (Lookup, MutableCallSite, String, Object[]) returning Object, which matches the
     * parameters of bootstrapString.
     */
    private static MethodType stringBootstrapType()
    {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(java.lang.Object.class, parameters);
    }

    /**
     * Works like stringBootstrapHandle, but uses cell 2 and the shape from bootstrapType.
     */
    private static MethodHandle bootstrapHandle()
    {
        CallSiteCache cacheable = CallSiteCache.cells.get(2);
        if (cacheable == null)
        {
            try
            {
                cacheable = CallSiteCache.keep(2,
                    MethodHandles.lookup().findStatic(ActionQueue.class, java.lang.String.valueOf(new char[] {}),
                        bootstrapType()), null);
            }
            catch (java.lang.ReflectiveOperationException reflectiveoperationexception)
            {
                cacheable = CallSiteCache.keep(2, null,
                    CallSiteCache.failure(reflectiveoperationexception));
            }
            catch (java.lang.LinkageError linkageerror)
            {
                cacheable = CallSiteCache.keep(2, null, linkageerror);
            }
        }
        return (MethodHandle) cacheable.get();
    }

    /**
     * The shape (Lookup, String, MethodType) returning CallSite, which matches bootstrap.
     */
    private static MethodType bootstrapType()
    {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    /**
     * The (int, long) to String type that each string site exposes; CallSiteCache.site rejects a
     * site whose target has any other type.
     */
    private static MethodType decodeType()
    {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(java.lang.String.class, parameters);
    }

    /**
     * Links its own call site once, in cell 1, through bootstrap, and then calls it with (i, l).
     * Cells 1 and 3 to 10 belong to resolveString0 through resolveString8, in that order, with one
     * string each.
     */
    private static java.lang.String resolveString0(int i, long l)
    {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null)
        {
            try
            {
                cache = CallSiteCache.keep(1,
                    CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), java.lang.String.valueOf(new char[] {}), decodeType()), null);
            }
            catch (java.lang.LinkageError linkageerror)
            {
                cache = CallSiteCache.keep(1, null, linkageerror);
            }
        }
        try
        {
            // invokeExact requires the call to match (int, long) String exactly, so the String
            // cast and the argument types must not change, or WrongMethodTypeException is thrown.
            return (java.lang.String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(i, l);
        }
        catch (java.lang.Throwable throwable)
        {
            // pass rethrows the throwable unchanged, including checked exceptions.
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Works like resolveString0, using cell 3.
     */
    private static java.lang.String resolveString1(int i, long l)
    {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null)
        {
            try
            {
                cache = CallSiteCache.keep(3,
                    CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), java.lang.String.valueOf(new char[] {}), decodeType()), null);
            }
            catch (java.lang.LinkageError linkageerror)
            {
                cache = CallSiteCache.keep(3, null, linkageerror);
            }
        }
        try
        {
            return (java.lang.String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(i, l);
        }
        catch (java.lang.Throwable throwable)
        {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Works like resolveString0, using cell 4.
     */
    private static java.lang.String resolveString2(int i, long l)
    {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null)
        {
            try
            {
                cache = CallSiteCache.keep(4,
                    CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), java.lang.String.valueOf(new char[] {}), decodeType()), null);
            }
            catch (java.lang.LinkageError linkageerror)
            {
                cache = CallSiteCache.keep(4, null, linkageerror);
            }
        }
        try
        {
            return (java.lang.String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(i, l);
        }
        catch (java.lang.Throwable throwable)
        {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Works like resolveString0, using cell 5.
     */
    private static java.lang.String resolveString3(int i, long l)
    {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null)
        {
            try
            {
                cache = CallSiteCache.keep(5,
                    CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), java.lang.String.valueOf(new char[] {}), decodeType()), null);
            }
            catch (java.lang.LinkageError linkageerror)
            {
                cache = CallSiteCache.keep(5, null, linkageerror);
            }
        }
        try
        {
            return (java.lang.String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(i, l);
        }
        catch (java.lang.Throwable throwable)
        {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Works like resolveString0, using cell 6.
     */
    private static java.lang.String resolveString4(int i, long l)
    {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null)
        {
            try
            {
                cache = CallSiteCache.keep(6,
                    CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), java.lang.String.valueOf(new char[] {}), decodeType()), null);
            }
            catch (java.lang.LinkageError linkageerror)
            {
                cache = CallSiteCache.keep(6, null, linkageerror);
            }
        }
        try
        {
            return (java.lang.String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(i, l);
        }
        catch (java.lang.Throwable throwable)
        {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Works like resolveString0, using cell 7.
     */
    private static java.lang.String resolveString5(int i, long l)
    {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null)
        {
            try
            {
                cache = CallSiteCache.keep(7,
                    CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), java.lang.String.valueOf(new char[] {}), decodeType()), null);
            }
            catch (java.lang.LinkageError linkageerror)
            {
                cache = CallSiteCache.keep(7, null, linkageerror);
            }
        }
        try
        {
            return (java.lang.String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(i, l);
        }
        catch (java.lang.Throwable throwable)
        {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Works like resolveString0, using cell 8.
     */
    private static java.lang.String resolveString6(int i, long l)
    {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null)
        {
            try
            {
                cache = CallSiteCache.keep(8,
                    CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), java.lang.String.valueOf(new char[] {}), decodeType()), null);
            }
            catch (java.lang.LinkageError linkageerror)
            {
                cache = CallSiteCache.keep(8, null, linkageerror);
            }
        }
        try
        {
            return (java.lang.String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(i, l);
        }
        catch (java.lang.Throwable throwable)
        {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Works like resolveString0, using cell 9.
     */
    private static java.lang.String resolveString7(int i, long l)
    {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null)
        {
            try
            {
                cache = CallSiteCache.keep(9,
                    CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), java.lang.String.valueOf(new char[] {}), decodeType()), null);
            }
            catch (java.lang.LinkageError linkageerror)
            {
                cache = CallSiteCache.keep(9, null, linkageerror);
            }
        }
        try
        {
            return (java.lang.String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(i, l);
        }
        catch (java.lang.Throwable throwable)
        {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Works like resolveString0, using cell 10.
     */
    private static java.lang.String resolveString8(int i, long l)
    {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null)
        {
            try
            {
                cache = CallSiteCache.keep(10,
                    CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), java.lang.String.valueOf(new char[] {}), decodeType()), null);
            }
            catch (java.lang.LinkageError linkageerror)
            {
                cache = CallSiteCache.keep(10, null, linkageerror);
            }
        }
        try
        {
            return (java.lang.String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(i, l);
        }
        catch (java.lang.Throwable throwable)
        {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * A write-once holder of either a value or a LinkageError, stored in the shared cells array
     * that the lookups and string sites above use.
     */
    private static final class CallSiteCache
    {
        /**
         * compareAndSet only fills an empty cell, so the first writer wins, and racing callers all
         * get back the stored entry and share one handle or site.
         */
        static CallSiteCache keep(int i, java.lang.Object obj, java.lang.LinkageError linkageError)
        {
            cells.compareAndSet(i, null, new CallSiteCache(obj, linkageError));
            return (CallSiteCache) cells.get(i);
        }

        /**
         * A stored error is thrown again on each call, so a failed link fails the same way on
         * every later use.
         */
        java.lang.Object get()
        {
            if (error != null)
            {
                throw error;
            }
            else
            {
                return value;
            }
        }

        /**
         * Runs a bootstrap handle with (lookup, name, type) and checks that the result is a
         * CallSite whose target type equals args[2]. Errors pass through unchanged; any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static java.lang.Object site(java.lang.invoke.MethodHandle methodhandle, java.lang.Object... args)
        {
            java.lang.Object result;
            try
            {
                result = methodhandle.invokeWithArguments(args);
                if (!((result instanceof java.lang.invoke.CallSite)))
                {
                    throw new ClassCastException();
                }
                if (!(((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])))
                {
                    throw new WrongMethodTypeException();
                }
            }
            catch (java.lang.Error error)
            {
                throw error;
            }
            catch (java.lang.Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
            return result;
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, invokes it with
         * args, and passes the result through an identity handle for the class in args[2], which
         * checks the result against that class.
         */
        static java.lang.Object constant(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... args)
        {
            java.lang.Object arg;
            try
            {
                if (bootstrap.type().parameterCount() < 2 || ((bootstrap.type().parameterType(0))
                                  != java.lang.invoke.MethodHandles.Lookup.class))
                {
                    throw new BootstrapMethodError();
                }
                arg = bootstrap.invokeWithArguments(args);
                arg = java.lang.invoke.MethodHandles.identity(((java.lang.Class)
                    args[2])).invoke(arg);
            }
            catch (java.lang.Error error)
            {
                throw error;
            }
            catch (java.lang.Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
            return arg;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, for use inside this class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thr) throws T
        {
            throw (T)thr;
        }

        /**
         * Turns a reflective lookup failure into a LinkageError. A LinkageError cause is reused as
         * is. Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything
         * else becomes IncompatibleClassChangeError.
         */
        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException reflectiveoperationexception)
        {
            java.lang.LinkageError linkageError;
            if ((reflectiveoperationexception.getCause() instanceof java.lang.LinkageError))
            {
                linkageError = (java.lang.LinkageError) reflectiveoperationexception.getCause();
            }
            else
            {
                linkageError = new IncompatibleClassChangeError(reflectiveoperationexception.getMessage());
                if ((reflectiveoperationexception instanceof java.lang.IllegalAccessException))
                {
                    linkageError = new IllegalAccessError(reflectiveoperationexception.getMessage());
                }
                if ((reflectiveoperationexception instanceof java.lang.NoSuchMethodException))
                {
                    linkageError = new NoSuchMethodError(reflectiveoperationexception.getMessage());
                }
                if ((reflectiveoperationexception instanceof java.lang.NoSuchFieldException))
                {
                    linkageError = new NoSuchFieldError(reflectiveoperationexception.getMessage());
                }
                // The cause is the exception's own cause, or the exception itself when it has
                // none.
                linkageError.initCause((((java.lang.Throwable) (reflectiveoperationexception)).getCause()
                                         == null) ? ((java.lang.Throwable) (reflectiveoperationexception))
                                         : reflectiveoperationexception.getCause());
            }
            return linkageError;
        }

        /**
         * Eleven cells: 0 and 2 hold method handles, and 1 and 3 to 10 hold the string call sites.
         */
        static final AtomicReferenceArray<CallSiteCache> cells;

        final java.lang.Object value;
        final java.lang.LinkageError error;

        CallSiteCache(java.lang.Object obj, java.lang.LinkageError linkageError)
        {
            value = obj;
            error = linkageError;
        }

        static
        {
            cells = new AtomicReferenceArray(11);
        }
    }

    /**
     * Returns its argument unchanged.
     */
    private static GameException wrapError(GameException wrapped)
    {
    	return wrapped;
    }
}

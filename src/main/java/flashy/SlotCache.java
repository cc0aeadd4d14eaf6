/*
 * A storage entity that keeps item stacks in a slot array, together with a static string table
 * that is decrypted with DES and served through call sites that are linked lazily. The slot
 * methods read and change the array directly. readData and writeData move it to and from a tag
 * list of compound entries, each keyed by a slot byte. release and applyState can spill the
 * contents into the world through InventoryDropper. Tag keys and the default name come from
 * per-site helpers, which link a call site once through Linkage. On its first call that site
 * decrypts one table entry via decryptString and then pins the result as a constant. The static
 * initializer must fill encodedStrings before any helper runs, because decryptString indexes it.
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
 * Extends Vehicle and implements ConnectionTarget. Its only instance state is the slot array and
 * the linked flag, and getSize, getCapacity, isActive, acceptSlot and getProperty all return fixed
 * values.
 */
public abstract class SlotCache extends Vehicle implements ConnectionTarget {
    // Per-class key material for the string table
    private static final long seed = SeedSource.of(0x14d5a5fc6e8a8f21L ^ 0x6c71bcef8e31df53L, 0xc7a398c62b4eb642L ^ 0x1f894b84f09fff7fL, MethodHandles.lookup().lookupClass()).derive(0xfb7c6db0f050a22L ^ 0xfb79061e4a9d137L);
    /**
     * Ciphertext of each table entry, one per slot, stored once by the static initializer;
     * decryptString reads an entry back as ISO-8859-1 bytes.
     */
    private static final String[] encodedStrings;
    /**
     * Plaintext cache parallel to encodedStrings. An entry stays null until decryptString first
     * decrypts that slot, and later requests return the stored string.
     */
    private static final String[] decodedStrings;
    /**
     * This class never assigns it, so unless other code does it stays false. When it is true, each
     * `if (assertionsDisabled) throw null` check raises a NullPointerException.
     */
    public static boolean assertionsDisabled;
    /**
     * Item stacks by slot index, where null means an empty slot. The constructors size it to 36,
     * and readData replaces it with an array of slotCount() entries.
     */
    private ItemStack2[] slots;
    /**
     * While true, release drops the contents into the world; both constructors set it to true and
     * setTimer clears it.
     */
    private boolean linked;
    
    // Decrypts the packed string table into encodedStrings
    static {
        // Any failure here, checked cipher exceptions included, is rethrown unchanged, so class
        // initialization itself fails.
        try {
            // The table key is derived from seed, and the same long-to-bytes packing that
            // decryptString uses turns it into DES key material.
            final long key = SlotCache.seed ^ (0x874b5707f8f14866L ^ 0x874b500fb181678bL);
            // The transformation and the eight-byte IV below match the ones decryptString caches
            // per thread, so both stages decrypt the same way.
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = (int)((long)951039386 ^ 951039384);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DESKeySpec reads the first eight bytes, and this array holds exactly eight.
            final byte[] keyBytes = new byte[(int)((long)1869302561 ^ 1869302569)];
            keyBytes[(int)((long)-1650433372 ^ -1650433372)] = (byte)(key >>> (int)((long)-1867463463 ^ -1867463455));
            // Entries 1 through 7 are filled by shifting the long left by eight bits per index and
            // then right, so one byte of the key lands in the low eight bits; the cast keeps only
            // that byte.
            for (int i = (int)((long)110708926 ^ 110708927); i < (int)((long)-717975559 ^ -717975567); ++i) {
                keyBytes[i] = (byte)(key << i * (int)((long)-152020379 ^ -152020371) >>> (int)((long)-1387536585 ^ -1387536625));
                if (SlotCache.assertionsDisabled) {
                    throw null;
                }
            }
            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            final SecretKey secret = keyFactory.generateSecret(keySpec);
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[(int)((long)-1219327604 ^ -1219327612)]);
            cipher.init(mode, secret, ivParameterSpec);
            // Sized for every entry of the table; count is the next free index and rises by one
            // per decrypted piece.
            final String[] decoded = new String[(int)((long)-720508618 ^ -720508624)];
            int count = (int)((long)1948541613 ^ 1948541613);
            String data = "";
            int length = "".length();
            // Length of the next ciphertext piece. The first length is held here rather than in
            // the data, and after each piece the character at the new offset supplies the next
            // one.
            int chunk = (int)((long)830032518 ^ 830032558);
            // Starts at -1 so that the increment before slicing points at the first ciphertext
            // character.
            int offset = (int)((long)1797383860 ^ -1797383861);
            outer: while (true) {
                offset++;
                String part = data.substring(offset, offset + chunk);
                // Chooses the branch taken after decryption: this non-zero start value handles the
                // first segment, and the zero set at the bottom of the inner loop handles the
                // second.
                int state = (int)((long)83666448 ^ -83666449);
                if (SlotCache.assertionsDisabled) {
                    throw null;
                }
                do {
                    // Each piece is decrypted, decoded from its byte form and interned, so equal
                    // table strings share one instance.
                    final String text = decodeModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    switch (state) {
                        // Second segment: after its last piece the table is published and the
                        // outer loop ends.
                        case 0: {
                            decoded[count++] = text;
                            // Steps past the piece. If data remains, the character found there is
                            // the length of the next piece, and the slice starts one character
                            // later.
                            if ((offset += chunk) < length) {
                                chunk = data.charAt(offset);
                                if (SlotCache.assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Published only after every piece has been stored. decodedStrings
                            // gets a fresh array of null entries, so decryptString fills it on
                            // demand.
                            encodedStrings = decoded;
                            decodedStrings = new String[(int)((long)-35353056 ^ -35353050)];
                            if (SlotCache.assertionsDisabled) {
                                throw null;
                            }
                            break outer;
                        }
                        // First segment: either go on to its next piece, or at its end switch data
                        // to the second segment and reset the cursor.
                        default: {
                            decoded[count++] = text;
                            if ((offset += chunk) < length) {
                                chunk = data.charAt(offset);
                                if (SlotCache.assertionsDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // Resets data, length, chunk and offset the same way as at the start,
                            // so the second segment is sliced with the same pre-increment rule.
                            data = "";
                            length = "".length();
                            chunk = (int)((long)2002405244 ^ 2002405228);
                            offset = (int)((long)1212974352 ^ -1212974353);
                            break;
                        }
                    }
                    // The inner loop goes on with the second segment's first piece, now in state
                    // zero.
                    offset++;
                    part = data.substring(offset, offset + chunk);
                    state = (int)((long)-519880554 ^ -519880554);
                } while (!SlotCache.assertionsDisabled);
                throw null;
            }
        }
        catch (Throwable t) {
            // rethrowUnchecked throws t itself and never returns; the throw statement only marks
            // this path as ending.
            throw rethrowUnchecked(t);
        }
    }
    
    @Override
    public void reset() {
    }
    
    @Override
    public void update(final Player2 player) {
    }
    
    @Override
    public void visit(final Player2 player) {
    }
    
    /**
     * Opens this object as ItemSlots for the player only when world.remote is false, and reports
     * true on either side.
     */
    @Override
    public boolean tryVisit(final Player2 player) {
        final long key = SlotCache.seed ^ (0x9349956b67d047abL ^ 0x9349b52b6c8682fbL);
        try {
            if (!this.world.remote) {
                player.open((ItemSlots)this);
                if (SlotCache.assertionsDisabled) {
                    throw null;
                }
            }
            return (int)((long)713788661 ^ 713788660) != 0;
        }
        catch (GameException ex) {
            throw unwrap(ex);
        }
    }
    
    @Override
    public void onSlotChange(final int index, final int value) {
    }
    
    /**
     * Any stack is accepted into any slot.
     */
    @Override
    public boolean acceptSlot(final int index, final ItemStack2 itemStack) {
        return (int)((long)-2096898837 ^ -2096898838) != 0;
    }
    
    /**
     * Returns the removed stack, or null for an empty slot.
     */
    @Override
    public ItemStack2 takeSlot(final int index, final int amount) {
        final long key = SlotCache.seed ^ (0x3da140be0a4dd439L ^ 0x3da1006a46a8d9bfL);
        try {
            if (this.slots[index] == null) {
                return null;
            }
            // When amount covers the whole stack, the stack object itself is handed over and the
            // slot is cleared. For example count 5 with amount 5 or 8 empties the slot.
            if (this.slots[index].count <= amount) {
                if (SlotCache.assertionsDisabled) {
                    throw null;
                }
                final ItemStack2 itemStack = this.slots[index];
                this.slots[index] = null;
                return itemStack;
            }
        }
        catch (GameException ex) {
            throw unwrap(ex);
        }
        // Here amount is below count, so split takes only part of the stack. With count 10 and
        // amount 3, the piece that split returns goes to the caller and the rest stays in the
        // slot.
        final ItemStack2 part = this.slots[index].split(amount);
        try {
            // Clears the slot if split left a count of zero, so no empty stack is kept in it.
            if (this.slots[index].count == 0) {
                this.slots[index] = null;
                if (SlotCache.assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (GameException ex2) {
            throw unwrap(ex2);
        }
        return part;
    }
    
    @Override
    public void setSlot(final int index, final ItemStack2 itemStack) {
        final long key = SlotCache.seed ^ (0x213205264e833b8L ^ 0x2136a5c4144cde6L);
        try {
            // The stack is stored before any checks, so null simply empties the slot.
            this.slots[index] = itemStack;
            if (itemStack == null) {
                return;
            }
            // Counts above getCapacity are clamped on the passed-in stack object itself. For
            // example 80 becomes 64, while 40 is stored unchanged.
            if (itemStack.count <= this.getCapacity()) {
                return;
            }
            if (SlotCache.assertionsDisabled) {
                throw null;
            }
            itemStack.count = this.getCapacity();
            if (SlotCache.assertionsDisabled) {
                throw null;
            }
        }
        catch (GameException ex) {
            throw unwrap(ex);
        }
    }
    
    @Override
    public ItemStack2 getSlot(final int index) {
        // There is no range check of its own: an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return this.slots[index];
    }
    
    @Override
    public ItemStack2 removeSlot(final int index) {
        final long key = SlotCache.seed ^ (0xc536046ebc89b5b5L ^ 0xc53648f6739b5aafL);
        // Same result as takeSlot with an amount covering the whole stack, but count is never
        // read.
        if (this.slots[index] != null) {
            final ItemStack2 itemStack = this.slots[index];
            this.slots[index] = null;
            return itemStack;
        }
        return null;
    }
    
    @Override
    public void clearSlots() {
        if (SlotCache.assertionsDisabled) {
            throw null;
        }
        // Only the entries are cleared; the array keeps its length.
        for (int i = (int)((long)-2107997222 ^ -2107997222); i < this.slots.length; ++i) {
            this.slots[i] = null;
        }
    }
    
    @Override
    public int getSize() {
        // Evaluates to 0, whatever the length of the slot array.
        return (int)((long)-280017305 ^ -280017305);
    }
    
    @Override
    public int getCapacity() {
        // Evaluates to 64, the cap that setSlot applies.
        return (int)((long)-939570479 ^ -939570543);
    }
    
    @Override
    public Storage getKind() {
        return Storage.DEFAULT;
    }
    
    @Override
    public void setGroup(final Storage storage) {
    }
    
    @Override
    public boolean isActive() {
        // Evaluates to false.
        return (int)((long)-1904297491 ^ -1904297491) != 0;
    }
    
    public SlotCache(final World flags, final double x, final double y, final double z) {
        super(flags, x, y, z);
        // Evaluates to 36 empty slots; the other constructor allocates the same size.
        this.slots = new ItemStack2[(int)((long)-1762019546 ^ -1762019582)];
        // Evaluates to true, so a freshly built object drops its contents on release until
        // setTimer runs.
        this.linked = ((int)((long)1869736066 ^ 1869736067) != 0);
    }
    
    public SlotCache(final World flags) {
        super(flags);
        this.slots = new ItemStack2[(int)((long)-1234392752 ^ -1234392716)];
        this.linked = ((int)((long)810988950 ^ 810988951) != 0);
    }
    
    @Override
    public void applyState(final Attribute2 selector) {
        // The key is XORed with a second constant pair to form the long passed to the string
        // helper, and each site's pair selects its table entry.
        final long key = SlotCache.seed ^ (0xfcb9defdd82f5050L ^ 0xfcb9c1bdb3535bd2L);
        try {
            // Super state is applied first. The contents are dropped only when the world setting
            // named by the decrypted key is true.
            super.applyState(selector);
            if (!this.world.getSettings().getBoolean(dropRuleKey((int)((long)1488576810 ^ 1488568022), 0x36fc2090d2d513aL ^ 0x166557ca1bdf3116L ^ key))) {
                return;
            }
            InventoryDropper.dropInventory(this.world, this, this);
        }
        catch (GameException ex) {
            throw unwrap(ex);
        }
        if (SlotCache.assertionsDisabled) {
            throw null;
        }
    }
    
    @Override
    public int getProperty(final int index) {
        // Evaluates to 0 for every index.
        return (int)((long)1466815753 ^ 1466815753);
    }
    
    @Override
    protected void applyGroundDrag() {
        // Worked example: a score of 0 gives 0.98 + 15 * 0.001 = 0.995, a score of 15 gives 0.98,
        // and a higher score slows the object further.
        final float factor = 0.98f + ((int)((long)-540340451 ^ -540340462) - BlockAllocator.computeScore(this)) * 0.001f;
        this.velocityX *= factor;
        // Multiplying by 0.0 zeroes any finite vertical velocity on every call.
        this.velocityY *= 0.0;
        this.velocityZ *= factor;
    }
    
    @Override
    protected void readData(final CompoundTag tag) {
        final long key = SlotCache.seed ^ (0x1d703357a0305ee2L ^ 0x1d700f86b3a39088L);
        // Read before super.readData. It only decides whether the first list-size check and the
        // negative-slot check run.
        final boolean enabled = Flags.enabled();
        super.readData(tag);
        final ListTag list = tag.getList(readListKey((int)((long)1619497547 ^ 1619501463), 0x5234ed0b0707fc7dL ^ 0x6904d5e86f2db598L ^ key), (int)((long)1160295826 ^ 1160295832));
        // Rebuilt at slotCount() length, which drops any stacks held before; slots with no entry
        // in the list stay null.
        this.slots = new ItemStack2[this.slotCount()];
        // i walks the list, and checkBounds set to 1 means i is compared with list.size() before
        // the next entry is read.
        int i = (int)((long)1893721568 ^ 1893721568);
        int checkBounds;
        if (enabled) {
            checkBounds = 0;
        } else {
            checkBounds = 1;
        }
        while (true) {
            if (checkBounds != 0) {
                if (i >= list.size()) {
                    return;
                }
                checkBounds = 0;
                continue;
            }
            final CompoundTag entry = list.getCompound(i);
            // The slot byte is masked with 255, so stored bytes read as 0 to 255; for example a
            // stored -1 becomes slot 255.
            final int slot = entry.getByte(readSlotKey((int)((long)1116120932 ^ 1116124539), 0xa22d3c1671bfe580L ^ 0x981eaf9986148da5L ^ key)) & (int)((long)1278583944 ^ 1278583927);
            int bound = slot;
            checked: {
                if (!enabled) {
                    if (bound < 0) {
                        break checked;
                    }
                    bound = slot;
                }
                try {
                    // An entry whose slot lies past the end of the array is skipped rather than
                    // causing a failure.
                    if (bound >= this.slots.length) {
                        break checked;
                    }
                    this.slots[slot] = ItemStack2.fromTag(entry);
                }
                catch (GameException ex) {
                    throw unwrap(ex);
                }
                if (SlotCache.assertionsDisabled) {
                    throw null;
                }
            }
            // Advances to the next entry, and the loop then checks the list size before reading
            // it.
            ++i;
            checkBounds = 1;
        }
    }
    
    @Override
    protected void writeData(final CompoundTag tag) {
        final long key = SlotCache.seed ^ (0xc633307e81828b32L ^ 0xc6331b0449f0ffcdL);
        super.writeData(tag);
        final boolean enabled = Flags.enabled();
        // One compound per non-empty slot, so empty slots write nothing and readData leaves them
        // null.
        final ListTag list = new ListTag();
        int i = (int)((long)98938174 ^ 98938174);
        GameException failure;
        int checkBounds;
        try {
            if (!enabled) {
                checkBounds = 1;
            } else {
                checkBounds = 0;
            }
        }
        catch (GameException ex) {
            failure = ex;
            throw unwrap(failure);
        }
        while (true) {
            skip: {
                if (checkBounds != 0) {
                    // While slots remain, the next slot is examined; once i reaches the array
                    // length, the list is stored.
                    if (i < this.slots.length) {
                        checkBounds = 0;
                        continue;
                    }
                    // The finished list is stored in the tag under the decrypted list key.
                    tag.putList(writeListKey((int)((long)-144647718 ^ -144653863), 0x599adcc808cd15beL ^ 0x46fa47112b054d17L ^ key), list);
                    if (!enabled) {
                        return;
                    }
                } else {
                    try {
                        if (this.slots[i] == null) {
                            break skip;
                        }
                    }
                    catch (GameException ex) {
                        failure = ex;
                        break;
                    }
                    if (SlotCache.assertionsDisabled) {
                        throw null;
                    }
                    final CompoundTag entry = new CompoundTag();
                    // The index is stored as a signed byte, so indices above 127 wrap. readData's
                    // 255 mask restores them, for example 200 becomes -56 and then 200 again.
                    entry.putByte(writeSlotKey((int)((long)351690191 ^ 351694181), 0x4427c049727bbbc9L ^ 0x241568cb29224bc8L ^ key), (byte)i);
                    // Item data goes into the same compound as the slot byte, which is why
                    // readData hands the whole entry to ItemStack2.fromTag.
                    this.slots[i].writeTo(entry);
                    list.add(entry);
                }
            }
            ++i;
            checkBounds = 1;
        }
        throw unwrap(failure);
    }
    
    @Override
    public void release() {
        final long key = SlotCache.seed ^ (0x21e7a6f7f96c6fe2L ^ 0x21e7862f2b47e2f3L);
        try {
            // Contents are dropped before super.release runs, and only while linked is still true.
            if (this.linked) {
                InventoryDropper.dropInventory(this.world, this, this);
                if (SlotCache.assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (GameException ex) {
            throw unwrap(ex);
        }
        super.release();
    }
    
    @Override
    public boolean isFull(final Player2 player) {
        final long key = SlotCache.seed ^ (0x9ca10d7e9e4d839L ^ 0x9ca1111a801e2b6L);
        try {
            // A removed object always answers false.
            if (this.removed) {
                if (SlotCache.assertionsDisabled) {
                    throw null;
                }
                return (int)((long)-1174343429 ^ -1174343429) != 0;
            }
            // True within a squared distance of 64, that is a distance of 8. For example 49 gives
            // true and 81 gives false.
            if (player.distanceSqTo(this) <= 64.0) {
                if (SlotCache.assertionsDisabled) {
                    throw null;
                }
                return (int)((long)1719042871 ^ 1719042870) != 0;
            }
        }
        catch (GameException ex) {
            throw unwrap(ex);
        }
        return (int)((long)2124205365 ^ 2124205365) != 0;
    }
    
    @Override
    public void setTimer(final int value) {
        // Clears linked before delegating, so a later release no longer drops the contents.
        this.linked = ((int)((long)-1885124641 ^ -1885124641) != 0);
        super.setTimer(value);
    }
    
    @Override
    public String getName() {
        final long key = SlotCache.seed ^ (0xe268d955123d7bf2L ^ 0xe268cd817256855aL);
        try {
            // A custom name wins; otherwise the default text is decrypted from the table.
            if (hasCustomName()) {
                final String name = getCustomName();
                if (SlotCache.assertionsDisabled) {
                    throw null;
                }
                return name;
            }
            return defaultNameText((int)((long)-1250734632 ^ -1250751959), 0xcdb0cda66d2c49f1L ^ 0x814293b42bbd44f9L ^ key);
        }
        catch (GameException ex) {
            throw unwrap(ex);
        }
    }
    
    /**
     * Returns its argument unchanged, so each catch block rethrows the same exception.
     */
    private static GameException unwrap(final GameException ex) {
        return ex;
    }
    
    /**
     * Decodes one-, two- or three-byte sequences into chars, choosing the form from the lead
     * byte's value and joining the low bits of the continuation bytes.
     */
    private static String decodeModifiedUtf8(final byte[] bytes) {
        int count = (int)((long)1290134772 ^ 1290134772);
        // Every char uses at least one byte, so the byte count is an upper bound on the chars;
        // count tracks how many are filled.
        final char[] chars = new char[bytes.length];
        int i = (int)((long)1354808537 ^ 1354808537);
        while (i < chars.length) {
            // Masks the byte to its unsigned value, 0 to 255.
            final int value = bytes[i] & (int)((long)2020861674 ^ 2020861461);
            if (value < (int)((long)-385557421 ^ -385557357)) {
                chars[count++] = (char)value;
                if (SlotCache.assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < (int)((long)432729368 ^ 432729592)) {
                // Two-byte form: the lead's low bits are shifted above the six payload bits of the
                // next byte, and i moves past that byte.
                chars[count++] = (char)((char)(value & (int)((long)1335259790 ^ 1335259793)) << (int)((long)-1908589370 ^ -1908589376) | (char)(bytes[++i] & (int)((long)915018847 ^ 915018848)));
                if (SlotCache.assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < chars.length - (int)((long)-1393552530 ^ -1393552532)) {
                // Three-byte form, taken only when two more bytes remain. Otherwise the lead byte
                // is skipped and no char is written.
                chars[count++] = (char)((char)(value & (int)((long)-1131322404 ^ -1131322413)) << (int)((long)1007549124 ^ 1007549128) | (char)(bytes[++i] & (int)((long)-1821584057 ^ -1821584008)) << (int)((long)-1458988536 ^ -1458988530) | (char)(bytes[++i] & (int)((long)-1334486683 ^ -1334486694)));
            }
            ++i;
            if (SlotCache.assertionsDisabled) {
                throw null;
            }
        }
        // Trims to the chars actually decoded.
        return new String(chars, (int)((long)30600390 ^ 30600390), count);
    }
    
    // Second-stage decryption of a table entry, cached in decodedStrings; ciphers are kept per thread
    private static String decryptString(final int index, final long key) {
        try {
            // The table slot mixes the given index with the low bits of key and a constant, so a
            // helper's index and key must match as a pair.
            final int slot = index ^ (int)(key & (0x8324778537df15bcL ^ 0x8324778537df6a43L)) ^ (int)((long)-1882571321 ^ -1882581543);
            // Only the first request for a slot decrypts; later ones go straight to the cached
            // string.
            if (decodedStrings[slot] == null) {
                Object[] cached;
                found: {
                    try {
                        // Keyed by thread id, because a Cipher holds state between init and
                        // doFinal, and sharing one across threads would interleave the calls.
                        final Long threadId = Thread.currentThread().getId();
                        cached = (Object[])threadCiphers.get(threadId);
                        if (cached != null) {
                            break found;
                        }
                        // Three entries per thread: index 0 holds the Cipher, 1 the
                        // SecretKeyFactory and 2 the IV.
                        cached = new Object[(int)((long)-2034671862 ^ -2034671863)];
                        cached[(int)((long)-165576005 ^ -165576005)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int)((long)1123913569 ^ 1123913568)] = SecretKeyFactory.getInstance("DES");
                        cached[(int)((long)-883514856 ^ -883514854)] = new IvParameterSpec(new byte[(int)((long)1133763630 ^ 1133763622)]);
                        threadCiphers.put(threadId, cached);
                    }
                    catch (Exception e) {
                        throw new RuntimeException("flashy/qS", e);
                    }
                    if (SlotCache.assertionsDisabled) {
                        throw null;
                    }
                }
                // Same eight-byte packing of the long key as in the static initializer.
                final byte[] keyBytes = new byte[(int)((long)-200569540 ^ -200569548)];
                keyBytes[(int)((long)-314546456 ^ -314546456)] = (byte)(key >>> (int)((long)185258434 ^ 185258490));
                for (int i = (int)((long)-1079825542 ^ -1079825541); i < (int)((long)-1068834504 ^ -1068834512); ++i) {
                    keyBytes[i] = (byte)(key << i * (int)((long)1468095412 ^ 1468095420) >>> (int)((long)1137938061 ^ 1137938101));
                    if (SlotCache.assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secret = ((SecretKeyFactory)cached[(int)((long)-437990766 ^ -437990765)]).generateSecret(spec);
                ((Cipher)cached[(int)((long)1210328440 ^ 1210328440)]).init((int)((long)508224331 ^ 508224329), secret, (IvParameterSpec)cached[(int)((long)1530483619 ^ 1530483617)]);
                final byte[] bytes = encodedStrings[slot].getBytes("ISO-8859-1");
                decodedStrings[slot] = decodeModifiedUtf8(((Cipher)cached[(int)((long)1401358879 ^ 1401358879)]).doFinal(bytes));
            }
            return decodedStrings[slot];
        }
        catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }
    
    // Bootstrap for string call sites: the first call links the site to the decrypted constant
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // The trailing call arguments (index and key) are collected into one Object[] that
            // link receives last.
            final MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] arguments = new Object[(int)((long)-1394971422 ^ -1394971423)];
            arguments[(int)((long)2038874563 ^ 2038874563)] = lookup;
            arguments[(int)((long)201222477 ^ 201222476)] = site;
            arguments[(int)((long)323410055 ^ 323410053)] = name;
            // Lookup, site and name are bound in front of that array, and the result is cast to
            // the site's type so invokeExact matches it.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)-1261892322 ^ -1261892322), arguments), type));
        }
        catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/qS").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
        }
        if (SlotCache.assertionsDisabled) {
            throw null;
        }
        return site;
    }
    
    private static Object link(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
        // Element 0 is the int index and element 1 the long key, in the order the helpers pass
        // them.
        final String text = decryptString(((Integer)arguments[(int)((long)1010039123 ^ 1010039123)]).intValue(), ((Long)arguments[(int)((long)-1787832915 ^ -1787832916)]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, text);
        final Class[] types = new Class[(int)((long)-1895059247 ^ -1895059245)];
        types[(int)((long)1096562477 ^ 1096562477)] = int.class;
        types[(int)((long)-1988196346 ^ -1988196345)] = long.class;
        // Retargets the site to a constant that ignores its int and long arguments. Later calls
        // return the text without decrypting, while this first call returns it directly.
        site.setTarget(MethodHandles.dropArguments(handle, (int)((long)-1005112445 ^ -1005112445), types));
        return text;
    }
    /**
     * Per-thread cipher objects used by decryptString, keyed by thread id.
     */
    private static final Map threadCiphers;
    
    static {
        threadCiphers = new HashMap((int)((long)1328196389 ^ 1328196392));
    }
    
    /**
     * Throws t as it is, checked or not, without declaring it; the return type only lets callers
     * write `throw rethrowUnchecked(t)`.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
        throw (T)t;
    }
    
    private static String readListKey(final int index, final long key) {
        // Cell 0 holds this helper's call site. The first caller links it, and Linkage.keep makes
        // every later caller use the same site or rethrow the same stored error.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs exactly the (int, long) to String type, which siteType supplies
            // and Linkage.site checks.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle of the bootstrap method, which all the string helpers share.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SlotCache.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapType() {
        // Matches bootstrap's signature: lookup, name and requested type, returning a CallSite.
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType siteType() {
        // The shape of every string site: an int index and a long key, returning String.
        final Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }
    
    private static String readSlotKey(final int index, final long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodHandle linkHandle() {
        // Cell 3 caches the handle that bootstrap binds each new site to.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, MethodHandles.lookup().findStatic(SlotCache.class, "", linkType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(3, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType linkType() {
        // Matches link: lookup, call site, name and collected arguments, returning Object.
        final Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }
    
    private static String defaultNameText(final int index, final long key) {
        // Same pattern as readListKey, with its own cell 4, so this site is linked independently.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String dropRuleKey(final int index, final long key) {
        // Cell 5; the world-setting name used by applyState.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String writeListKey(final int index, final long key) {
        // Cell 6; writeData's list key comes from here, independently of readListKey's cell.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String writeSlotKey(final int index, final long key) {
        // Cell 7; the slot key that writeData puts into each entry.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    // Holds each linked call site or handle once, together with any linkage failure
    private static final class Linkage {
        /**
         * Eight cells: 0, 2, 4, 5, 6 and 7 hold call sites, and 1 and 3 hold method handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet keeps whichever value arrived first; a losing thread's object is
            // discarded and it reads back the winner.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        
        Object get() {
            // A stored error is thrown on every get, so a failed link keeps failing instead of
            // being retried.
            if (error != null) {
                throw error;
            }
            return value;
        }
        
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                // A bootstrap result that is not a CallSite is rejected before it can be stored.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType, and the target's type must equal it
                // exactly.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // Rejects a bootstrap that does not take a Lookup first and at least two
                // parameters.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The result is checked against the class in arguments[2] by invoking an identity
                // handle of that type on it.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is; otherwise the reflective exception is
            // mapped to the matching error type.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
            // The cause is the reflective exception's own cause when it has one, else the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            // Like rethrowUnchecked: rethrows without wrapping, so helper callers see the
            // exception the site threw.
            throw (T)thrown;
        }
    }
}

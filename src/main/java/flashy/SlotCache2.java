/*
 * Holds three stacks, two inputs at indexes 0 and 1 and a computed output at index 2, and keeps
 * the output in step with the inputs. Writes or takes on an input slot, a generation change and
 * markDirty all call rebalance, which asks the policy for a Resolver, matches the inputs against
 * it with a retry in swapped order, records the matched SettingsState as current and puts its
 * result into slot 2. setItem on slot 2 does not call rebalance, so rebalance can write its own
 * output without recursing. When Flags is active the policy is told about the resulting output
 * through handleEvent.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SlotCache2 implements ItemSlots
{
    private final Player2 owner;
    private final Holder2 policy;
    /**
     * Passed to every resolver match, so changing it through setGeneration recomputes the output.
     */
    private int generation;
    private static final String cacheName;
    /**
     * The SettingsState whose result sits in slot 2, or null when nothing matched.
     */
    private SettingsState current;
    private ItemStack2[] slots;
    private static final long seed;
    public static boolean assertionsDisabled;
    
    // Decodes a modified UTF-8 style byte sequence into a string
    private static String decodeBytes(final byte[] array) {
        // Each byte yields at most one char, so a buffer the size of the input is enough. Bytes
        // below 0xC0 are copied as they are; 0xC0 to 0xDF start a two-byte char, for example 0xC3
        // 0xA9 gives (0x03 << 6) | 0x29 = 0xE9; higher bytes start a three-byte char only when two
        // more bytes follow, otherwise the lead byte is skipped.
        int n = 0;
        final int length = array.length;
        final char[] array2 = new char[length];
        int i = 0;
        while (i < length) {
            final int n2 = 0xFF & array[i];
            if (n2 < 0xC0) {
                array2[n++] = (char)n2;
            }
            else if (n2 < 0xE0) {
                final char c = (char)((char)(n2 & 0x1F) << 6);
                ++i;
                array2[n++] = (char)(c | (char)(array[i] & 0x3F));
            }
            else if (i < length - 2) {
                final char c = (char)((char)(n2 & 0x0F) << 12);
                ++i;
                final char c1 = (char)(c | (char)(array[i] & 0x3F) << 6);
                ++i;
                array2[n++] = (char)(c1 | (char)(array[i] & 0x3F));
            }
            ++i;
        }
        return new String(array2, 0, n);
    }
    
    public void setGeneration(final int generation) {
        this.generation = generation;
        this.rebalance();
    }
    
    @Override
    public boolean canPlace(final int n, final ItemStack2 itemStack2) {
        return true;
    }
    
    public SettingsState getCurrent() {
        return this.current;
    }
    
    public void rebalance() {
        final boolean active = Flags.isActive();
        // Cleared before any check, so a run that matches nothing or returns early leaves no state
        // from an earlier run.
        this.current = null;
        ItemStack2 first = this.slots[0];
        ItemStack2 second = this.slots[1];
        // Move the second input into the first position when the first is empty
        if (active && first == null) {
            // Only the local copies move; the slots array keeps its layout.
            first = second;
            second = null;
        }
        if (first == null) {
            // This write cannot re-enter rebalance because needsRefill is false for index 2. When
            // Flags is not active the method goes on to fetch the resolver and then returns
            // without notifying the policy.
            this.setItem(2, null);
            if (active) {
                this.policy.handleEvent(this.getItem(2));
                return;
            }
        }
        final Resolver resolver = this.policy.getResult(this.owner);
        if (!active) {
            return;
        }
        if (resolver != null) {
            final SettingsState state = resolver.match(first, second, this.generation);
            // A null or exhausted state counts as no match and leads to the swapped attempt when a
            // second input exists. When the resolver itself is null, slot 2 keeps whatever it held
            // before.
            if (state != null && !state.isExhausted()) {
                this.current = state;
                this.setItem(2, state.getRight().copy());
            }
            else if (second != null) {
                // Retry with the inputs in swapped order
                final SettingsState swapped = resolver.match(second, first, this.generation);
                if (swapped != null && !swapped.isExhausted()) {
                    this.current = swapped;
                    this.setItem(2, swapped.getRight().copy());
                }
                else {
                    this.setItem(2, null);
                }
            }
            else {
                this.setItem(2, null);
            }
        }
        // Reached only while Flags is active, so the policy always sees slot 2 as left by the
        // branches above.
        this.policy.handleEvent(this.getItem(2));
    }
    
    @Override
    public int getSize() {
        return 64;
    }
    
    private boolean needsRefill(final int n) {
        // Only the two input indexes trigger a recompute.
        return n == 0 || n == 1;
    }
    
    public SlotCache2(final Player2 owner, final Holder2 policy) {
        this.slots = new ItemStack2[3];
        this.owner = owner;
        this.policy = policy;
    }
    
    @Override
    public boolean isViewing(final Player2 player2) {
        // True only for the very player object the policy reports as its owner.
        return this.policy.getOwner2() == player2;
    }
    
    @Override
    public ItemStack2 peekItem(final int n) {
        ItemStack2 itemStack2 = null;
        if (this.slots[n] != null) {
            itemStack2 = this.slots[n];
            this.slots[n] = null;
        }
        return itemStack2;
    }
    
    @Override
    public void stopViewing(final Player2 player2) {
    }
    
    @Override
    public boolean isSequential() {
        return false;
    }
    
    @Override
    public int getSlotCount() {
        return this.slots.length;
    }
    
    @Override
    public ItemStack2 takeItem(final int n, final int n2) {
        ItemStack2 itemStack = null;
        if (this.slots[n] == null) {
            itemStack = null;
        }
        else if (n != 2) {
            // Asking for at least the whole count hands over the stack itself; otherwise split
            // takes n2, so a count of 10 with n2 of 4 leaves 6 in the slot. Either way an input
            // change recomputes the output.
            if (this.slots[n].count <= n2) {
                itemStack = this.slots[n];
                this.slots[n] = null;
                if (this.needsRefill(n)) {
                    this.rebalance();
                }
            }
            else {
                itemStack = this.slots[n].split(n2);
                // A split that leaves zero is replaced by null so the slot reads as empty to
                // rebalance.
                if (this.slots[n].count == 0) {
                    this.slots[n] = null;
                }
                if (this.needsRefill(n)) {
                    this.rebalance();
                }
            }
        }
        else {
            // The output slot is always handed over whole, whatever n2 asks for, and without a
            // recompute.
            itemStack = this.slots[n];
            this.slots[n] = null;
        }
        return itemStack;
    }
    
    @Override
    public void reset() {
        // Clears the slots directly rather than through setItem, so rebalance does not run and
        // current keeps its value.
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = null;
        }
    }
    
    @Override
    public ItemStack2 getItem(final int n) {
        return this.slots[n];
    }
    
    @Override
    public String getName() {
        return SlotCache2.cacheName;
    }
    
    @Override
    public void setItem(final int n, final ItemStack2 itemStack) {
        this.slots[n] = itemStack;
        // The stack is stored before clamping, so the clamp changes the caller's own object: a
        // count of 80 becomes 64.
        if (itemStack != null && itemStack.count > this.getSize()) {
            itemStack.count = this.getSize();
        }
        if (this.needsRefill(n)) {
            this.rebalance();
        }
    }
    
    @Override
    public void startViewing(final Player2 player2) {
    }
    
    static {
        seed = CachedNode.combine(0x85EBBB0618E2FD08L ^ 0x77C9CCBDD40EDC1BL, 0x8BF6547AD6255FAFL ^ 0x38F8F342AC591FB4L, MethodHandles.lookup().lookupClass()).findNext(0xC708641AE10568E3L ^ 0xC708D6809E708EBCL);
        try {
            // The name is computed once at class load by decrypting with a DES key derived from
            // seed, using a zero IV. Any failure is rethrown unchecked, which makes class
            // initialization fail.
            final long key = SlotCache2.seed ^ (0xC3D91D0152157565L ^ 0xC3D9442FF1A1618CL);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int n = Cipher.DECRYPT_MODE;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            array[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by i bytes and then right by 56 isolates byte i counted from the
                // top, so the key array holds key in big-endian order.
                array[i] = (byte)(key << i * 8 >>> 56);
            }
            instance.init(n, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            cacheName = decodeBytes(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (final Throwable t) {
            throw rethrow(t);
        }
    }
    
    @Override
    public void setProperty(final int n, final int n2) {
    }
    
    @Override
    public int getStackLimit(final int n) {
        return 0;
    }
    
    @Override
    public int getVersion() {
        return 0;
    }
    
    private static FlashyException unwrap(final FlashyException ex) {
        return ex;
    }
    
    @Override
    public Expression newCursor() {
        AbstractNode2 abstractNode2;
        // isSequential returns false in this class, so here an ArrayCursor with an empty array is
        // built.
        if (this.isSequential()) {
            abstractNode2 = new KeyCursor(this.getName());
        }
        else {
            abstractNode2 = new ArrayCursor(this.getName(), new Object[0]);
        }
        return abstractNode2;
    }
    
    @Override
    public void markDirty() {
        // A CacheSlot over this store calls markDirty after put, so a write to an input slot
        // through it recomputes twice: once in setItem and once here.
        this.rebalance();
    }
    
    /**
     * The unchecked cast lets any Throwable, checked or not, escape without a throws clause; the
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
}

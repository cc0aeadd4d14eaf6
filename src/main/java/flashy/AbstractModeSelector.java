/*
 * Base class for blocks whose single state property holds a ModeSlot, restricted to the slots that
 * belong to the subclass's getMode(). getSlots builds that property on first use from lookupName,
 * which the static initializer sets once. It filters ModeSlot values through a CurrentModeFilter
 * bound to this block. The state container, the default state, entryAt, readValue and addEntries
 * all go through that one property.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractModeSelector extends BlockSupportDependent
{
    private static final String lookupName;
    public static boolean disabled;
    private static final long hashSeed = CachedNode.combine(0x82a1e9bf3f3ee5f0L ^ 0xc0bc836fec51ffe1L, 0x2a9fad86084ec168L ^ 0x9bf24bbee500b57dL, MethodHandles.lookup().lookupClass()).findNext(0xa7a417a6c488ec47L ^ 0xa7a44b966bb518cdL);
    /**
     * Null until the first getSlots call, then reused by every later call.
     */
    protected EnumLookup registry;

    // Decrypts the property name with a DES key derived from hashSeed.
    static {
        try {
            // The 64-bit value whose eight bytes become the DES key.
            long key = hashSeed ^ (0x119f46ea3c106d3cL ^ 0x119f2c674b9485b7L);
            Cipher cipherRef;
            Cipher ciphers = cipherRef = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int ops = Cipher.DECRYPT_MODE;
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            byte raw[] = new byte[8];
            raw[0] = (byte)(key >>> 56);
            // Fills raw big-endian: shifting left by 8*i and then unsigned right by 56 isolates
            // byte i counted from the top. For key 0x0102030405060708, raw becomes
            // {1,2,3,4,5,6,7,8}.
            for(int i = 1; i < 8; i++)
            {
                raw[i] = (byte)(key << i * 8 >>> 56);
                if(disabled) throw null;
            }

            SecretKey secretKey = skf.generateSecret(new DESKeySpec(raw));
            ciphers.init(ops, secretKey, new IvParameterSpec(new byte[8]));
            int keycheck = -1;
            if(disabled) throw null;
            // Any exception here reaches sneakyThrow and is rethrown unchanged, so class
            // initialization fails and lookupName is never set.
            String decoded = decodeChars(cipherRef.doFinal("".getBytes("ISO-8859-1"))).intern();
            if(disabled) throw null;
            lookupName = decoded;
            if(disabled) throw null;
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    /**
     * Calls getMode() before any subclass field initializer has run, so a subclass's getMode must
     * not depend on its own instance fields.
     */
    protected AbstractModeSelector()
    {
        super();
        long key = hashSeed ^ (0xf1ecd5d7d04d0d11L ^ 0xf1ece2256b0fa207L);
        BindingState base = stateContainer.getDefaultState();
        Property2 property = getSlots();

        ModeSlot slot;
        // ALTERNATE mode defaults to PRIMARY; every other mode defaults to SECONDARY.
        if(getMode() == Mode.ALTERNATE)
        {
            slot = ModeSlot.PRIMARY;
            if(disabled) throw null;
        } else
        {
            slot = ModeSlot.SECONDARY;
        }
        setDefaultState(base.withValue(property, slot));
    }

    public @Override RenderKind getRenderKind()
    {
        return RenderKind.DEFAULT;
    }

    public abstract Mode getMode();

    public @Override
    BindingState entryAt(int i) {
        return getDefaultState().withValue(getSlots(), ModeSlot.of(getMode(), i));
    }

    /**
     * Casts the stored value to ModeSlot and returns its index; readAltValue below does the same.
     */
    public @Override int readValue(BindingState base) {
        return ((ModeSlot)base.getValue(getSlots())).index();
    }

    public @Override int readAltValue(BindingState base) {
        return ((ModeSlot)base.getValue(getSlots())).index();
    }

    public @Override void addEntries(ItemStack item, Kind kind, List list) {
        long key = hashSeed ^ (0xbf8ae97e1c46742cL ^ 0xbf8af331eea7a015L);
        boolean flag = !Flags.isActive();
        // Adds one ItemStack2 per slot of this mode, with count 1 and the slot's index as the
        // third argument.
        ModeSlot slots[] = ModeSlot.valuesFor(getMode());
        int length = slots.length; int index = 0;
        // When the flag is set, the first entry is added before the bound check.
        boolean checkBound = !flag;
        // The loop alternates a bound check with one add. With Flags active and two slots it
        // checks 0<2, adds slot 0, checks 1<2, adds slot 1, then returns at 2>=2.
        while(true)
        {
            if(checkBound)
            {
                if(index >= length) return;
                checkBound = false;
                continue;
            }
            ModeSlot slot = slots[index];
            list.add(new ItemStack2(item, 1, slot.index()));
            index++;
            checkBound = true;
        }
    }

    // Decodes a UTF-8 style byte sequence into a string.
    private static String decodeChars(byte chars[])
    {
        int weeks = 0;
        char result[] = new char[chars.length];
        for(int leets = 0; leets < chars.length;)
        {
            int i = chars[leets] & 0xff;
            // Bytes below 0xc0, including 0x80–0xbf, are each copied as a single char.
            if(i < 0xc0)
            {
                result[weeks++] = (char)i;
                if(disabled) throw null;
            } else
            if(i < 0xe0)
            {
                // Two-byte form: the lead's five low bits, then six bits from the next byte. For
                // 0xc3 0xa9, (3<<6)|0x29 gives 0xe9.
                int pop = i & 0x1f;
                pop <<= 6;
                pop |= chars[++leets] & 0x3f;
                result[weeks++] = (char)pop;
                if(disabled) throw null;
            } else
            if(leets < chars.length - 2)
            {
                int code = i & 0xf;
                code <<= 6;
                code |= chars[++leets] & 0x3f;
                code <<= 6;
                code |= chars[++leets] & 0x3f;
                result[weeks++] = (char)code;
            }
            leets++;
            if(disabled) throw null;
        }

        // weeks counts the chars written, which is never more than the byte count.
        return new String(result, 0, weeks);
    }

    protected @Override BlockStateContainer createStateContainer()
    {
        // The container has exactly one property, and building it goes through getSlots, which
        // creates registry if it is still null.
        return new BlockStateContainer(this, new Property2[] {
            getSlots()
        });
    }

    public Property2 getSlots()
    {
        long key = hashSeed ^ (0x528c1fc705228583L ^ 0x528c37fc69c3e457L);
        if(registry == null)
        {
            try
            {
                // Accepts only ModeSlot values whose mode equals this block's getMode().
                registry = EnumLookup.ofFiltered(lookupName, ModeSlot.class, new CurrentModeFilter(this));
            }
            catch(FlashyException ex)
            {
                throw passThrough(ex);
            }
            if(disabled) throw null;
        }
        return registry;
    }

    /**
     * Returns its argument so that callers can write throw passThrough(ex).
     */
    private static FlashyException passThrough(FlashyException ex)
    {
        return ex;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked ones included, be thrown without being
     * declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}

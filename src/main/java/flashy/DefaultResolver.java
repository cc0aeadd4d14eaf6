/*
 * Copies a written book into writable books. In the path taken when Flags.isActive() is true, it
 * scans every slot of a DataStore and accepts only empty slots, exactly one written book and at
 * least one writable book. canApply runs this shape check alone. findCandidate also refuses
 * sources of generation 2 or more, then builds the copies. The static initializer derives a key
 * and decrypts the tag name held in decoded, under which findCandidate stores the raised
 * generation.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DefaultResolver implements Resolver2 {
    private static final String decoded;
    /**
     * Built by CachedNode from constant operands and this class. Static initializers run in
     * textual order, so this is set before the static block below reads it.
     */
    private static final long key = CachedNode.derive(0x4103be2c73384ffdL ^ 0x938bdc809cb7c2afL, 0x7a2a860bcb1eaaf9L ^ 0x5796430d472b2659L, MethodHandles.lookup().lookupClass()).findNext(0x51b39842b10f8c24L ^ 0x51b3ff3d22bf3e04L);
    public static boolean assertionsDisabled;

    @Override
    public ItemStack2 getDefault() {
        // There is no fixed output, because the result depends on the grid; findCandidate builds
        // it.
        return null;
    }

    @Override
    public int getPriority() {
        return 9;
    }

    @Override
    public ItemStack2 findCandidate(DataStore dataStore) {
        boolean flag = !Flags.isActive();
        int n = 0;
        ItemStack2 itemStack2 = null;
        for (int i = 0; i < dataStore.getSlotCount(); ++i) {
            ItemStack2 stack = dataStore.getItem(i);
            if (flag) {
                // with the flag set, every slot must hold a written book and no source is recorded
                if (stack.getItem() != Items.WRITTEN_BOOK) return null;
                ++n;
                continue;
            }
            // Empty slots are skipped, so the books may sit anywhere in the grid.
            if (stack == null) continue;
            if (stack.getItem() == Items.WRITTEN_BOOK) {
                // A second written book makes the source ambiguous, so the whole match fails.
                if (itemStack2 != null) return null;
                itemStack2 = stack;
                continue;
            }
            // Any other item rejects the grid; n counts writable books and becomes the output
            // count.
            if (stack.getItem() != Items.WRITABLE_BOOK) return null;
            ++n;
        }
        if (flag) {
            throw new NullPointerException();
        }
        if (itemStack2 == null) {
            return null;
        }
        if (n < 1) {
            return null;
        }
        // Copies of copies are refused: a source whose generation is already 2 or higher yields
        // nothing.
        if (ObfuscatedStringDecoder.getGeneration(itemStack2) >= 2) {
            return null;
        }
        // Example: one written book of generation 0 with three writable books gives a stack of
        // three written books carrying generation 1.
        ItemStack2 result = new ItemStack2(Items.WRITTEN_BOOK, n);
        // The output carries the tag returned by copy() on the source's tag, and the generation is
        // then written onto the output's tag.
        result.setTagCompound((CompoundTag)itemStack2.getTagCompound().copy());
        result.getTagCompound().setInteger(decoded, ObfuscatedStringDecoder.getGeneration(itemStack2) + 1);
        // The custom display name is carried over separately from the tag.
        if (itemStack2.hasDisplayName()) {
            result.setStackDisplayName(itemStack2.getDisplayName());
        }
        return result;
    }

    /**
     * Decodes bytes in a UTF-8-like scheme. Values below 0xC0 map to one char. Values 0xC0 to 0xDF
     * start a two-byte char built from 5+6 bits. Higher values start a three-byte char built from
     * 4+6+6 bits, and such a lead within the last two bytes is dropped. Example: 0xC3 0xA9 gives
     * (0x03 << 6) | 0x29 = 0xE9. The char array is sized to the input, since there is never more
     * than one char per byte.
     */
    private static String decodeChars(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            int mask = 0xFF;
            int value = bytes[i] & mask;
            if (value < 0xC0) {
                chars[count++] = (char)value;
                continue;
            }
            if (value < 0xE0) {
                char c = (char)((char)(value & 0x1F) << 6);
                ++i;
                c = (char)(c | (char)(bytes[i] & 0x3F));
                chars[count++] = c;
                continue;
            }
            if (i >= length - 2) continue;
            char c = (char)((char)(value & 0x0F) << 12);
            ++i;
            c = (char)(c | (char)(bytes[i] & 0x3F) << 6);
            ++i;
            c = (char)(c | (char)(bytes[i] & 0x3F));
            chars[count++] = c;
        }
        return new String(chars, 0, count);
    }

    @Override
    public boolean canApply(DataStore dataStore, World world) {
        // Applies the same slot rules as findCandidate, but with no generation check and no flag
        // branch. It can therefore return true for a grid where findCandidate returns null, such
        // as one whose source has generation 2.
        int n = 0;
        ItemStack2 itemStack2 = null;
        for (int i = 0; i < dataStore.getSlotCount(); ++i) {
            ItemStack2 stack = dataStore.getItem(i);
            if (stack == null) continue;
            if (stack.getItem() == Items.WRITTEN_BOOK) {
                if (itemStack2 != null) return false;
                itemStack2 = stack;
                continue;
            }
            if (stack.getItem() != Items.WRITABLE_BOOK) return false;
            ++n;
        }
        if (itemStack2 == null) return false;
        if (n <= 0) return false;
        return true;
    }

    static {
        try {
            // The key is XORed with a constant and split big-endian into eight DES key bytes. Byte
            // 0 is the top 8 bits; for each i from 1, shifting left by 8*i and then right by 56
            // isolates the i-th byte from the top.
            long l = key ^ (0x78dae3f6876877c4L ^ 0x78da99b458980b69L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(l >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(l << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The decrypted bytes pass through decodeChars and are interned, giving the tag name
            // that findCandidate writes the generation under.
            decoded = DefaultResolver.decodeChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // Any failure is passed to sneakyThrow, which lets the static block rethrow checked
            // exceptions that it cannot declare.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public ItemStack2[] collectMatching(DataStore dataStore) {
        // There is one entry per slot. Only the first non-null stack whose item passes the
        // instanceof test is placed, at its own index, and the scan then stops. Every other entry
        // stays null, and all entries are null when nothing matches.
        ItemStack2[] stacks = new ItemStack2[dataStore.getSlotCount()];
        int n = 0;
        while (n < stacks.length) {
            ItemStack2 itemStack2 = dataStore.getItem(n);
            if (itemStack2 != null && itemStack2.getItem() instanceof ObfuscatedStringDecoder) {
                stacks[n] = itemStack2;
                break;
            }
            ++n;
        }
        return stacks;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Defines a 3x3 crafting recipe in which a filled map surrounded by eight paper yields one copy of
 * that map, with a boolean flag set in its tag. canApply first defers to the inherited grid match.
 * Unless the shape-only flag is on, it then finds the first filled map, loads that map's data and
 * refuses the recipe when the data is missing or the zoom has reached 4. findCandidate repeats the
 * same first-map scan to build the output, so it must only run on a grid that canApply accepted.
 * The flag's tag key is computed once, in the static initializer.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MapExtendingRecipe extends GridPattern {

    private static final long key = CachedNode.combine(0x2627ae54fda108aeL ^ 0x4b79318a830a5153L, 0xcdf38e296a7a3ec0L ^ 0x60b72c5c33d4f1a2L, MethodHandles.lookup().lookupClass()).findNext(0xa2b4df8454a85a69L ^ 0xa2b46764c5c6c63eL);

    private static final String label;

    // Decrypts the tag name with a DES key derived from the runtime key.
    static {
        try {
            long derived = key ^ (0x48918d665d9c3dc8L ^ 0x4891bfdb10720161L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -881859791 ^ -881859789);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[(int) ((long) 2027886311 ^ 2027886319)];
            // The first key byte comes from a single shift of the derived value, and the loop
            // below fills each remaining index from the same value.
            keyBytes[(int) ((long) 952168996 ^ 952168996)] = (byte) (int) (derived >>> (int) ((long) 1436767489 ^ 1436767545));
            int index = (int) ((long) -2022778041 ^ -2022778042);
            while (index < (int) ((long) 3338510 ^ 3338502)) {
                keyBytes[index] = (byte) (int) (derived << index * (int) ((long) -1086529939 ^ -1086529947) >>> (int) ((long) -984632878 ^ -984632854));
                index++;
            }
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 1730493400 ^ 1730493392)]));
            label = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // Because the catch block visibly ends in a throw, the compiler treats the final field
            // label as definitely assigned. Any failure here makes initialization of this class
            // fail.
            throw rethrow(thrown);
        }
    }

    // Decodes modified UTF-8 bytes into a string.
    private static String decode(byte[] a) {
        int index = (int) ((long) 608995108 ^ 608995108);
        // Each input byte yields at most one char, so an array sized to the byte count always
        // fits. The returned string is cut to index, which counts only the chars actually written.
        int length = a.length;
        char[] chars = new char[length];
        int i = (int) ((long) 1890408632 ^ 1890408632);
        while (i < length) {
            // Masking turns the signed byte into its unsigned value, so the range checks below see
            // values from 0 upward.
            int single = (int) ((long) 1805421036 ^ 1805420819) & a[i];
            if (single < (int) ((long) 1836852610 ^ 1836852546)) {
                chars[index++] = (char) single;
            } else if (single < (int) ((long) 1109773724 ^ 1109773692)) {
                char val = (char) ((char) (single & (int) ((long) -780456212 ^ -780456205)) << (int) ((long) 1262809187 ^ 1262809189));
                i++;
                char second = (char) (val | (char) (a[i] & (int) ((long) 1307356707 ^ 1307356700)));
                chars[index++] = second;
            } else if (i < length - (int) ((long) 1505288279 ^ 1505288277)) {
                char val = (char) ((char) (single & (int) ((long) -1335167281 ^ -1335167296)) << (int) ((long) -1015916180 ^ -1015916192));
                i++;
                char second = (char) (val | (char) (a[i] & (int) ((long) -2137352628 ^ -2137352589)) << (int) ((long) 783650559 ^ 783650553));
                i++;
                char third = (char) (second | (char) (a[i] & (int) ((long) -332239205 ^ -332239196)));
                chars[index++] = third;
            }
            i++;
        }
        return new String(chars, (int) ((long) 1810404164 ^ 1810404164), index);
    }

    @Override
    public ItemStack2 findCandidate(DataStore container) {
        ItemStack2 candidate = null;
        int index = (int) ((long) 652678742 ^ 652678742);
        // The scan stops at the first filled map in slot order, and any later maps are ignored.
        while (index < container.getSlotCount()) {
            if (candidate != null) {
                break;
            }
            ItemStack2 stack = container.getItem(index);
            if (stack != null && stack.getItem() == Items.filledMap) {
                candidate = stack;
            }
            index++;
        }
        // Working on a copy leaves the stack in the grid untouched. The copy's count is then
        // forced to one, whatever the input stack size was.
        ItemStack2 result = candidate.copy();
        result.count = (int) ((long) 1425422181 ^ 1425422180);
        // A map without a tag gets a fresh compound so the flag has somewhere to be stored.
        if (result.getTag() == null) {
            result.setTag(new CompoundTag());
        }
        result.getTag().setBoolean(label, (int) ((long) 1450490917 ^ 1450490916) != 0);
        return result;
    }

    @Override
    public boolean canApply(DataStore container, World world) {
        boolean shapeOnly = Flags.isShapeOnly();
        boolean statusContainer = super.canApply(container, world);
        // In shape-only mode the grid match alone decides, and the map-data lookup below is
        // skipped.
        if (shapeOnly) {
            return statusContainer;
        }
        if (!statusContainer) {
            return (int) ((long) 69146904 ^ 69146904) != 0;
        }
        int index = (int) ((long) -182086609 ^ -182086609);
        ItemStack2 candidate = null;
        while (index < container.getSlotCount()) {
            if (candidate != null) {
                break;
            }
            ItemStack2 stack = container.getItem(index);
            if (stack != null && stack.getItem() == Items.filledMap) {
                candidate = stack;
            }
            index++;
        }
        if (candidate == null) {
            return (int) ((long) -314861227 ^ -314861227) != 0;
        }
        // A null result means there is no map data, and the recipe is refused.
        MapLayer data = Items.filledMap.getOrCreateEntry(candidate, world);
        if (data == null) {
            return (int) ((long) 602673027 ^ 602673027) != 0;
        }
        // A map at zoom 3 passes this check, while one at zoom 4 or higher is refused.
        if (data.zoom >= (int) ((long) -147263813 ^ -147263809)) {
            return (int) ((long) 1788266152 ^ 1788266152) != 0;
        }
        return (int) ((long) 563266194 ^ 563266195) != 0;
    }

    public MapExtendingRecipe() {
        // The width and height of 3 match the nine-entry pattern built by createStacks.
        super((int) ((long) -2019858530 ^ -2019858531), (int) ((long) 63527340 ^ 63527343), createStacks(), new ItemStack2(Items.map, (int) ((long) -1013023342 ^ -1013023342), (int) ((long) -491527990 ^ -491527990)));
    }

    private static ItemStack2[] createStacks() {
        // There are nine entries: index 4 holds the filled map and every other index holds paper.
        ItemStack2[] stacks = new ItemStack2[(int) ((long) -1856246841 ^ -1856246834)];
        stacks[(int) ((long) -143437273 ^ -143437273)] = new ItemStack2(Items.paper);
        stacks[(int) ((long) 2013119991 ^ 2013119990)] = new ItemStack2(Items.paper);
        stacks[(int) ((long) 589044070 ^ 589044068)] = new ItemStack2(Items.paper);
        stacks[(int) ((long) -859431721 ^ -859431724)] = new ItemStack2(Items.paper);
        stacks[(int) ((long) -1558252139 ^ -1558252143)] = new ItemStack2(Items.filledMap, (int) ((long) 1529496178 ^ 1529496178), (int) ((long) 212127890 ^ 212119405));
        stacks[(int) ((long) 1279233733 ^ 1279233728)] = new ItemStack2(Items.paper);
        stacks[(int) ((long) 336588006 ^ 336588000)] = new ItemStack2(Items.paper);
        stacks[(int) ((long) 1336980203 ^ 1336980204)] = new ItemStack2(Items.paper);
        stacks[(int) ((long) 1074139753 ^ 1074139745)] = new ItemStack2(Items.paper);
        return stacks;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged, whether it is
        // checked or not. The RuntimeException return type is never produced; it only lets callers
        // write throw rethrow(...).
        throw (T) thrown;
    }
}

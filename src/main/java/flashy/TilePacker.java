/*
 * Packs sprites into a rectangular atlas and reports where each one landed. addItem wraps each
 * sprite in an Item, with spacing and padding applied, and holds it in the pending set. finish
 * sorts the pending items and places each through tryPlace. tryPlace first tries every existing
 * Quadrant region and then falls back to appendSpan. appendSpan opens a new column or row, which
 * grows cursor (the width) or extent (the height) within maxWidth and maxHeight. buildResults must
 * run after finish, because it reads the final cursor and extent. Message text comes from call
 * sites linked lazily through bootstrap and linkString to decryptString, which needs the static
 * initializer's strings and caches in place first.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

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
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TilePacker {

    /**
     * Holds one linking outcome: either the linked value or the LinkageError raised while linking.
     * get rethrows a stored error, so a link that failed once fails the same way on every later
     * call instead of being retried.
     */
    private static final class CallLinkage {

        /**
         * Slots 0 and 3 hold the call sites for decryptFirst and decryptSecond. Slots 1 and 2 hold
         * the method handles from bootstrapHandle and collectorHandle.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the outcome only if the slot is still null, and the slot is then
         * re-read. When two threads race, both end up using whichever outcome was stored first,
         * and the other is discarded.
         */
        static CallLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        // links a call site through the given bootstrap method
        static Object site(MethodHandle bootstrap, Object... arguments) {
            // arguments are expected as (lookup, name, type). The result must be a CallSite whose
            // target type equals arguments[2], otherwise linking fails. Errors pass through
            // unchanged, and any other throwable is wrapped in BootstrapMethodError.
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

        // resolves a constant through the given bootstrap method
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
         * Maps a reflective lookup failure onto a LinkageError. A cause that is already a
         * LinkageError is returned as it is. Otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError. For example, a NoSuchMethodException without a cause
         * yields a NoSuchMethodError whose cause is that exception.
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
         * The cast to T is erased, so the throwable propagates unchanged even when it is a checked
         * exception. The RuntimeException return type only lets callers write throw pass(...); the
         * method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }

    /**
     * The first call links slot 0. A linking failure is stored, so later calls rethrow it.
     * invokeExact requires exactly (int, long) and a String result, matching stringSiteType. Once
     * linkString has run, the target is a constant, so later calls skip decryption.
     */
    private static String decryptFirst(int p0, long p1) {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Caches the looked-up static handle in slot 1. A ReflectiveOperationException is converted by
     * failure and stored, so a missing method surfaces as a LinkageError on each call.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(TilePacker.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // This is the (Lookup, String, MethodType) to CallSite shape that site invokes. The
        // MethodType passed third is what site compares with the target type.
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType stringSiteType() {
        // (int, long) to String, the same signature as decryptFirst, decryptSecond and
        // decryptString.
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Caches in slot 2 a static handle of constantBootstrapType's shape, which is linkString's
     * parameter list. bootstrap binds this handle into each new call site.
     */
    private static MethodHandle collectorHandle() {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, MethodHandles.lookup().findStatic(TilePacker.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(2, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    /**
     * Works like decryptFirst but keeps its own call site in slot 3. Because linkString freezes a
     * site on its first value, a separate site is needed for a separate string.
     */
    private static String decryptSecond(int p0, long p1) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Every key in this class is seed XORed with constants. Static initializers run in textual
     * order, so seed is set before the static block below reads it.
     */
    private static final long seed = CachedNode.combine(0x7b730d20586e76d7L ^ 0xc196fb115c61434dL, 0x28e521c9f0cfc703L ^ 0x5762174d0d728560L, MethodHandles.lookup().lookupClass()).findNext(0x386450e8f0e8ca1cL ^ 0x3864695231109651L);
    private static final String[] strings;
    /**
     * Keyed by thread id. Each value is an Object[3] of cipher objects created for that thread by
     * decryptString.
     */
    private static final Map cipherCache;
    /**
     * Indexed like strings. A null slot means that entry has not been decrypted yet.
     */
    private static final String[] decodedCache;
    private static final String label;

    static {
        try {
            cipherCache = new HashMap<>(13);
            // Despite the name, this is the 64-bit DES key material, and it is also folded into
            // label's argument.
            long keyCount = seed ^ (0xf425f9b395f2b54dL ^ 0xf425a148572f20fcL);
            Cipher cipherCtx = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int cipherMode = (0x6429bb44 ^ 0x6429bb46);
            SecretKeyFactory cipherKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] key0 = new byte[8];
            // Key bytes are taken most significant first: byte k is keyCount shifted left 8k bits,
            // keeping the top 8 bits. For example, 0x0102030405060708 gives bytes 1 through 8.
            key0[0] = (byte) (keyCount >>> 56);
            for (int cIdx = 1; cIdx < 8; cIdx++) {
                key0[cIdx] = (byte) (keyCount << cIdx * 8 >>> 56);
            }
            // A Cipher returns to its initialized state after doFinal, so each chunk below is
            // processed from the same IV independently.
            cipherCtx.init(cipherMode, cipherKeyFactory.generateSecret(new DESKeySpec(key0)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[2];
            int i = 0;
            int j = 32;
            int strPos = -1;
            // The packed text is read as chunks. The first chunk is 32 chars long, and each
            // following chunk is preceded by one char giving its length; strPos++ steps over that
            // char. The loop stops once the position reaches the end of the text.
            while (true) {
                strPos++;
                String str = "".substring(strPos, strPos + j);
                decoded[i++] = bytesToString(cipherCtx.doFinal(str.getBytes("ISO-8859-1"))).intern();
                if ((strPos += j) >= "".length()) {
                    break;
                }
                j = "".charAt(strPos);
            }
            strings = decoded;
            decodedCache = new String[(0x96929e8c ^ 0x96929e8e)];
            // Runs last because decryptFirst reaches decryptString through bootstrap and
            // linkString, and decryptString reads strings and decodedCache.
            label = decryptFirst(-1853639047 ^ -1853633226, 0x4554311d245667ffL ^ 0x773069411d741fa5L ^ keyCount);
        } catch (Throwable e) {
            // Rethrows the original throwable unwrapped. The JVM then reports any non-Error
            // failure from class initialization as ExceptionInInitializerError.
            throw rethrow(e);
        }
    }

    /**
     * Decodes a UTF-8-style byte sequence. Bytes below 0xC0 become one char each, bytes 0xC0 to
     * 0xDF combine 5 bits with 6 from the next byte, and higher leads combine 4+6+6 bits. For
     * example, C3 A9 gives 0xE9 and E2 82 AC gives 0x20AC. A three-byte lead without two following
     * bytes is dropped. out is sized at b.length because each char uses at least one byte, and to
     * counts the chars written.
     */
    private static String bytesToString(byte[] b) {
        int i = 0;
        int to = 0;
        char[] out = new char[b.length];
        while (i < out.length) {
            int cur;
            if ((cur = 0xFF & b[i]) < 0xC0) {
                out[to++] = (char) cur;
            } else if (cur < 0xE0) {
                out[to++] = (char) (((char) ((cur & 0x1F) << 6)) | (char) ((b[(++i)] & 0x3F)));
            } else if (i < b.length - 2) {
                out[to++] = (char) (((char) ((cur & 0x0F) << 12)) | (char) ((b[(++i)] & 0x3F) << 6) | (char) ((b[(++i)] & 0x3F)));
            }
            ++i;
        }
        return new String(out, 0, to);
    }

    /**
     * Holds items until finish. A Set keeps no order, so finish sorts the items before placing
     * them.
     */
    private final Set pending = Sets.newHashSetWithExpectedSize((0x3ef4d536 ^ 0x3ef4d436));

    /**
     * Quadrant regions in creation order; tryPlace scans them from first to last.
     */
    private final List entries;
    private final int spacing;
    private final int maxWidth;
    private final int maxHeight;
    private final boolean strict;
    private final int padding;

    /**
     * extent is the packed height so far and cursor the packed width. Rows add to extent and
     * columns add to cursor.
     */
    private int extent;
    private int cursor;

    public List buildResults() {
        // Each Quadrant appends its placed cells. Every sprite then gets its origin and border
        // together with the whole atlas size (cursor by extent).
        final List atlasItems = Lists.newArrayList();
        for (Object e : entries) {
            ((Quadrant) e).collect(atlasItems);
        }
        final List results = Lists.newArrayList();
        for (Object o : atlasItems) {
            Quadrant q = (Quadrant) o;
            Item item = q.getCell();
            AnimatedSprite sprite = item.getSprite();
            sprite.setBounds(cursor, extent, q.getOriginX(), q.getOriginY(), item.getBorder());
            results.add(sprite);
        }
        return results;
    }

    /**
     * The result is num shifted down by alignment, plus a carry when the masked low bits are
     * nonzero, shifted back up again.
     */
    private static int roundUpToAlign(int num, int alignment) {
        final int H = alignment;
        return (num >> H) + (((num & ((0x1a383199 ^ 0x1a383198) << H) - (0xb771cb96 ^ 0xb771cb97)) == (0x396df580 ^ 0x396df580)) ? 0 : 1) << H;
    }

    private boolean tryPlace(Item item) {
        // Each region is offered the item, then the item after rotate. rotate is called again
        // before moving on to the next region, and the method returns at the first region that
        // accepts it.
        for (int i = 0x2d5ece87 ^ 0x2d5ece87; i < entries.size(); i++) {
            if (((Quadrant) entries.get(i)).insert(item)) {
                return (0x8fd8ef38 ^ 0x8fd8ef39) != (0xac8a8f1d ^ 0xac8a8f1d);
            }
            item.rotate();
            if (((Quadrant) entries.get(i)).insert(item)) {
                return (0x21647816 ^ 0x21647817) != (0x79310e2 ^ 0x79310e2);
            }
            item.rotate();
        }
        // Only when no existing region takes the item does the atlas grow.
        return appendSpan(item);
    }

    private boolean appendSpan(Item item) {
        boolean enabled = Flags.isEnabled();
        int minSide = Math.min(item.getWidth(), item.getHeight());
        boolean empty = this.cursor == 0 && this.extent == 0;
        // 1 opens a column at the cursor, 0 opens a row at the extent
        int alongX;
        // In strict mode the decision compares power-of-two sizes. If adding the shorter side
        // would raise only one dimension to a new power of two, the span opens in the other
        // direction. Otherwise a column is chosen when it fits and the rounded width is not larger
        // than the rounded height.
        if (enabled && strict) {
            int x0 = FastMath.nextPowerOfTwo(this.cursor);
            int y0 = FastMath.nextPowerOfTwo(this.extent);
            int x1 = FastMath.nextPowerOfTwo(this.cursor + minSide);
            int y1 = FastMath.nextPowerOfTwo(this.extent + minSide);
            boolean fitsX = x1 <= maxWidth;
            boolean fitsY = y1 <= maxHeight;
            if (!fitsX && !fitsY) {
                return false;
            }
            boolean growsX = x0 != x1;
            boolean growsY = y0 != y1;
            if (growsX != growsY) {
                alongX = growsX ? 0 : 1;
            } else {
                alongX = (fitsX && x0 <= y0) ? 1 : 0;
            }
        } else if (enabled) {
            // Example: with cursor 100, extent 40, minSide 30 and limits of 256, both directions
            // fit, but cursor is larger than extent, so a row is opened.
            boolean fitsX = this.cursor + minSide <= maxWidth;
            boolean fitsY = this.extent + minSide <= maxHeight;
            if (!fitsX && !fitsY) {
                return false;
            }
            alongX = (fitsX && (empty || this.cursor <= this.extent)) ? 1 : 0;
        } else {
            alongX = strict ? 1 : 0;
        }
        int maxSide = Math.max(item.getWidth(), item.getHeight());
        int base = alongX;
        int limit = alongX;
        if (enabled) {
            base = (alongX != 0) ? this.cursor : this.extent;
            limit = (alongX != 0) ? maxWidth : maxHeight;
        }
        // The longer side is tested from the current edge, so the span fits whichever way the item
        // ends up oriented.
        if (FastMath.nextPowerOfTwo(base + maxSide) > limit) {
            return false;
        }
        Quadrant t;
        if (enabled && alongX == 0) {
            // A new row starts at the current bottom edge, spans the current width and is as tall
            // as the item.
            t = new Quadrant(0, extent, this.cursor, item.getHeight());
            extent += item.getHeight();
            t.insert(item);
            entries.add(t);
            return true;
        }
        int rowHeight = alongX;
        if (enabled) {
            // Turns a landscape item so the column adds the shorter side to the width.
            if (item.getWidth() > item.getHeight()) {
                item.rotate();
            }
            rowHeight = this.extent;
        }
        // A zero height means no row exists yet. The first column then sets the atlas height to
        // the item's height, so the column is not zero tall.
        if (rowHeight == 0) {
            this.extent = item.getHeight();
        }
        // A column starts at the right edge and spans the full current height.
        t = new Quadrant(this.cursor, 0, item.getWidth(), extent);
        this.cursor += item.getWidth();
        t.insert(item);
        entries.add(t);
        return true;
    }

    public int getCursor() {
        return cursor;
    }

    static int alignUp(int num, int alignment) {
        return roundUpToAlign(num, alignment);
    }

    /**
     * Decrypts once, then retargets the site to a constant that ignores its (int, long) arguments.
     * Later calls through the same site return this value regardless of their arguments.
     */
    private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String n, Object[] args) {
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[2];
        types[0] = int.class;
        types[1] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 0, types));
        return value;
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String n, MethodType type) {
        // The initial target gathers the call's arguments into an Object[] and puts lookup, site
        // and name in front of them. It then calls collectorHandle's method, and
        // explicitCastArguments converts the Object result to the site type.
        final MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = collectorHandle().asCollector(Object[].class, type.parameterCount());
            handle = MethodHandles.insertArguments(handle, 3 - 3, lookup, site, n);
            handle = MethodHandles.explicitCastArguments(handle, type);
            site.setTarget(handle);
        } catch (Exception e) {
            throw new RuntimeException("flashy/kM" + " : " + n + " : " + type.toString(), e);
        }
        return site;
    }

    public void finish() {
        // Items are placed in Item's natural order, and placement stops at the first failure. The
        // ProgramException carries that item and a formatted message. Its seven arguments are the
        // sprite's name and sizes, cursor, extent and the two limits, in that order.
        final long k = seed ^ 0xbdc62a092fbad9a6L ^ 0xbdc64dbd6e62ebcaL;
        Item[] pendingArray = (Item[]) pending.toArray(new Item[pending.size()]);
        Arrays.sort(pendingArray);
        for (final Item pn : pendingArray) {
            if (!tryPlace(pn)) {
                String fuck = decryptSecond(999399153 ^ 999399713, 0x9d6894c99f84eb63L ^ 0xec6294574762f07aL ^ k);
                throw new ProgramException(pn, String.format(fuck, pn.getSprite().getName(), pn.getSprite().getWidth2(), pn.getSprite().getHeight2(), cursor, extent, maxWidth, maxHeight));
            }
        }
        // In strict mode the final size is rounded after all items are placed, so buildResults
        // sees the rounded dimensions.
        if (strict) {
            cursor = FastMath.nextPowerOfTwo(cursor);
            extent = FastMath.nextPowerOfTwo(extent);
        }
    }

    /**
     * width and height become the growth limits, and the atlas starts at zero by zero.
     */
    public TilePacker(final int width, final int height, final boolean isStrictMode, int padding, int spacing) {
        this.entries = Lists.newArrayListWithCapacity(256);
        this.spacing = spacing;
        this.maxWidth = width;
        this.maxHeight = height;
        this.strict = isStrictMode;
        this.padding = padding;
    }

    public void addItem(AnimatedSprite sprite) {
        final long key = seed ^ 0x77aa417eb7d47fa4L ^ 0x77aa27ea7c5f68f8L;
        Item item = new Item(sprite, spacing);
        // Padding is applied only when positive; spacing is always given to the Item.
        if (padding > 0) {
            item.applyPadding(padding);
        }
        this.pending.add(item);
    }

    public int getExtent() {
        return extent;
    }

    private static String decryptString(int p0, long p1) {
        try {
            // The index mixes p0 with the low 15 bits of p1, and the whole of p1 also serves as
            // the DES key. The key is laid out most significant byte first, as in the static
            // block.
            int p0new = p0 ^ (int) (p1 & 0x7FFF) ^ (-476804671 ^ -476775878);
            if (decodedCache[p0new] == null) {
                // Each thread gets its own cipher, key factory and IV objects, stored in the three
                // slots that the casts below read.
                Object[] ctx = (Object[]) cipherCache.get(Thread.currentThread().getId());
                if (ctx == null) {
                    try {
                        ctx = new Object[3];
                        ctx[(0xf966c906 ^ 0xf966c906)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ctx[(0x753d1bb2 ^ 0x753d1bb3)] = SecretKeyFactory.getInstance("DES");
                        ctx[(0xe6ed8047 ^ 0xe6ed8045)] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(Thread.currentThread().getId(), ctx);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/kM", e);
                    }
                }
                byte[] key0 = new byte[8];
                key0[(0xdf13ec8e ^ 0xdf13ec8e)] = (byte) (p1 >>> 56);
                for (int cIdx = 1; cIdx < 8; cIdx++) {
                    key0[cIdx] = (byte) (p1 << cIdx * 8 >>> 56);
                }
                DESKeySpec keySpec = new DESKeySpec(key0);
                SecretKey cipherKey = ((SecretKeyFactory) ctx[(0xfd671ea7 ^ 0xfd671ea6)]).generateSecret(keySpec);
                ((Cipher) ctx[(0x10bdb1cc ^ 0x10bdb1cc)]).init(2, cipherKey, (IvParameterSpec) ctx[(0xa5e2d113 ^ 0xa5e2d111)]);
                byte[] bytes = strings[p0new].getBytes("ISO-8859-1");
                // The decoded text is stored, so each index is decrypted at most once.
                decodedCache[p0new] = bytesToString(((Cipher) ctx[(0x4fe63e8d ^ 0x4fe63e8d)]).doFinal(bytes));
            }
            return decodedCache[p0new];

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static ProgramException wrapException(ProgramException e) {
        return e;
    }

    /**
     * Same erased cast as pass: it throws t as it is, with no wrapping.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}

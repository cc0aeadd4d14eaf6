/*
 * Packs rectangular items into a region by recursive splitting: insert either stores an item in a
 * quadrant it fills exactly, or cuts the quadrant into a child the size of the item plus one or
 * two leftover strips and offers the item to those children in order, and collect walks the tree
 * to list the quadrants that hold items. The text that toString prints is produced at run time.
 * The static initializer DES-decrypts an array of strings, and each stringSite method links a call
 * site on first use whose target decrypts one entry a second time, caches it and then rebinds
 * itself to return that value directly. LinkageCell keeps the linked handles and call sites in a
 * shared atomic array, so each one is resolved once and a linking failure is remembered and
 * rethrown. The key field must be set before the static block runs, since both that block and
 * toString derive their keys from it.
 */
package flashy;

import com.google.common.collect.Lists;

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

public class Quadrant {
    /**
     * Origin and size of the region this node covers, fixed at construction and compared against
     * Item widths and heights.
     */
    private final int originX;
    private final int originY;
    private final int width;
    private final int height;

    /**
     * Item that fills this region exactly; once it is set, the active branch of insert refuses
     * further items here and collect stops at this node.
     */
    private Item cell;
    /**
     * Child regions, created on the first insert that does not fit exactly and never rebuilt; the
     * list holds two or three Quadrant objects.
     */
    private List children;

    public Item getCell() {
        return cell;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public Quadrant(int originX, int originY, int width, int height) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns true if the item was placed somewhere in this subtree. When Flags is active the item
     * must fit within width and height: an exact fit claims this node, otherwise the region is
     * split once and the item is offered to each child in list order until one accepts it.
     */
    public boolean insert(Item item) {
        boolean flag = !Flags.isActive();
        Item measured = cell;
        if(!flag) {
            // A filled node accepts nothing more, so the first child of a split refuses later
            // items once it holds the item it was sized for.
            if(measured != null)
                return false;
            // From here both dimensions come from the incoming item.
            measured = item;
        }
        int itemWidth = measured.getWidth();
        int itemHeight = item.getHeight();
        // with the flag set, only the width parity of the held item is reported
        if(flag)
            return (itemWidth & 1) != 0;
        // Oversized items are rejected before any split, so the leftover sizes i and j below are
        // never negative.
        if(itemWidth > width)
            return false;
        if(itemHeight > height)
            return false;
        if(itemWidth == width && itemHeight == height) {
            cell = item;
            return true;
        }
        // Children are built only once, around the first item that forces a split; later items
        // must fit into that same layout.
        if(children == null) {
            children = Lists.newArrayListWithCapacity(1);
            // The first child has exactly the item's size at this node's origin, so the recursive
            // call below lands the item there through the exact-fit branch.
            children.add(new Quadrant(originX, originY, itemWidth, itemHeight));
            // i is the width left to the right of the item and j the height left below it; the
            // case where both are zero was already handled as an exact fit.
            int i = width - itemWidth;
            int j = height - itemHeight;
            if(j > 0 && i > 0) {
                // Chooses how to cut the L-shaped remainder. Example: a 10x10 region and a 4x3
                // item give i=6, j=7, k=max(10,6)=10 and l=max(10,7)=10; since k>=l the children
                // are (0,3,4,7) below the item and (4,0,6,10), a full-height strip on the right.
                int k = Math.max(height, i);
                int l = Math.max(width, j);
                if(k >= l) {
                    children.add(new Quadrant(originX, originY + itemHeight, itemWidth, j));
                    children.add(new Quadrant(originX + itemWidth, originY, i, height));
                } else {
                    // Otherwise the right piece is only as tall as the item and the bottom piece
                    // spans the full width.
                    children.add(new Quadrant(originX + itemWidth, originY, i, itemHeight));
                    children.add(new Quadrant(originX, originY + itemHeight, width, j));
                }
            } else if(i == 0) {
                children.add(new Quadrant(originX, originY + itemHeight, itemWidth, j));
            } else if(j == 0) {
                children.add(new Quadrant(originX + itemWidth, originY, i, itemHeight));
            }
        }
        // Children are tried in creation order, so the item-sized child is offered the item first.
        Iterator iterator = children.iterator();
        while(iterator.hasNext()) {
            Quadrant quadrant = (Quadrant)iterator.next();
            if(quadrant.insert(item))
                return true;
        }
        // No child accepted the item; any children just created stay in place.
        return false;
    }

    /**
     * Adds this quadrant if it holds an item and otherwise recurses into the children in order, so
     * results come out depth-first; the descendants of a filled node are not visited.
     */
    public void collect(List results) {
        if(cell != null) {
            results.add(this);
            return;
        }
        if(children != null) {
            Iterator iterator = children.iterator();
            while(iterator.hasNext()) {
                Quadrant quadrant = (Quadrant)iterator.next();
                quadrant.collect(results);
            }
        }
    }

    @Override
    public String toString() {
        // l is the run-time key from which each text piece's decryption key is derived; the six
        // pieces are interleaved with the origin, size, cell and children, and the result closes
        // with '}'.
        long l = key ^ (0xec78a1a5df1935fbL ^ 0xec78bcc4060756c7L);
        return (new StringBuilder()).append(stringSite6(-533229907 ^ -533213669, 0xeebf94b5b4068e8bL ^ 0x816755f7c522a406L ^ l)).append(originX).append(stringSite5(-1428281414 ^ -1428286631, 0x16d13cd9ce48efb0L ^ 0x3f450388b349316eL ^ l)).append(originY).append(stringSite4(880334438 ^ 880317006, 0x27ca7425697a1c8eL ^ 0x2166359e2159b29fL ^ l)).append(width).append(stringSite3(-619590670 ^ -619588935, 0x7db476e374367040L ^ 0x78a3eaf8a0778337L ^ l)).append(height).append(stringSite2(-1258813478 ^ -1258800000, 0x9ee07e08fb5a8ea9L ^ 0xe1e9e7f039b2dfccL ^ l)).append(cell).append(stringSite1(-1098020939 ^ -1097997151, 0xc31fe1ba7b8919d3L ^ 0xc23c7fe7372490f9L ^ l)).append(children).append('}').toString();
    }

    /**
     * Computed once at class load from CachedNode with this class passed in; static fields
     * initialize in textual order, so it is ready before the static block below mixes constants
     * into it.
     */
    private static final long key = CachedNode.combine(0x2d373e2985db3cc6L ^ 0xd5f33c7691e5ddd0L, 0xbb7cce15b06aa682L ^ 0xb72c3efd8efa6785L, MethodHandles.lookup().lookupClass()).findNext(0xc714942a5a5c9646L ^ 0xc7142e054cb5ebb3L);
    /**
     * Per-thread DES tools keyed by thread id, so each thread re-inits only its own Cipher.
     */
    private static final Map threadCache = new HashMap(13);
    /**
     * decoded is a lazily filled cache of second-pass results, indexed by slot.
     */
    private static final String decoded[];
    /**
     * Holds the seven first-pass outputs from the static block, which decrypt runs through a
     * second DES pass.
     */
    private static final String encrypted[];
    private static final String label;
    private static boolean assertionsOff;

    static {
        try {
            // l seeds the first-pass DES key; its eight bytes become the key from most significant
            // to least.
            long l = key ^ (0xab798c129dd3f16L ^ 0xab7a1fb91767b90L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte keyBytes[] = new byte[8];
            // Example: l = 0x0102030405060708 yields key bytes 01 02 03 04 05 06 07 08; shifting
            // left by 8*k and then right by 56 isolates byte k.
            keyBytes[0] = (byte)(l >>> 56);
            for(int k = 1; k < 8; k++)
                keyBytes[k] = (byte)(l << 8 * k >>> 56);
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, and decrypt uses the same
            // zero IV.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String strings[] = new String[7];
            int count = 0;
            // each blob is a run of chunks, the length of the next chunk stored before it
            String blob = "";
            int length = blob.length();
            // The first chunk of the first blob has no length prefix and is 24 characters long;
            // the second blob's first chunk is 32.
            int chunk = 24;
            // pos starts at -1 because each round first increments it to step over a length
            // character; for the very first chunk that step lands on index 0.
            int pos = -1;
            boolean lastBlob = false;
            while(true) {
                pos++;
                String part = blob.substring(pos, pos + chunk);
                // ISO-8859-1 maps each char from 0 to 255 back to one byte, so ciphertext held in
                // a String comes back intact. At most seven chunks may appear across both blobs,
                // the size of strings.
                strings[count++] = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // If characters remain, the next one gives the length of the following chunk.
                if((pos += chunk) < length) {
                    chunk = blob.charAt(pos);
                    continue;
                }
                if(lastBlob)
                    break;
                // Switches to the second blob only once, then leaves the loop after that blob is
                // consumed.
                blob = "";
                length = blob.length();
                chunk = 32;
                pos = -1;
                lastBlob = true;
            }
            encrypted = strings;
            decoded = new String[7];
            // This is the first call through a string call site, so the linking code below has to
            // work during class initialization.
            label = stringSite0(-1389368199 ^ -1389385406, 0x7f6caba65d47c0cbL ^ 0x4730ca26b951c870L ^ l);
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the plain text for one entry, decrypting it on first request and caching it in
     * decoded. slot = index ^ (l & 0x7fff) ^ 18882 picks the entry, so a caller's index and key
     * must be paired; l also supplies the DES key for this second pass.
     */
    private static String decrypt(int index, long l)
    {
        try
        {
            int slot = index ^ (int)(l & 0x7fff) ^ 18882;
            if(decoded[slot] == null) {
                Object tools[];
                try
                {
                    // Tools are looked up by thread id; a thread's Cipher is reused across calls
                    // and re-inited each time with the new key.
                    Long threadId = Long.valueOf(Thread.currentThread().getId());
                    tools = (Object[])threadCache.get(threadId);
                    if(tools == null) {
                        Map map = threadCache;
                        tools = new Object[3];
                        tools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        tools[1] = SecretKeyFactory.getInstance("DES");
                        tools[2] = new IvParameterSpec(new byte[8]);
                        map.put(threadId, tools);
                    }
                }
                catch(Exception exception)
                {
                    // Failure to obtain the DES providers is wrapped in an unchecked exception.
                    throw new RuntimeException("flashy/kM$b", exception);
                }
                // Same byte order as the key built in the static block.
                byte keyBytes[] = new byte[8];
                keyBytes[0] = (byte)(l >>> 56);
                for(int k = 1; k < 8; k++)
                    keyBytes[k] = (byte)(l << 8 * k >>> 56);

                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory)tools[1]).generateSecret(keySpec);
                Cipher cipher = (Cipher)tools[0];
                cipher.init(2, secretKey, (IvParameterSpec)tools[2]);
                // Second pass over the first-pass output, again read as UTF-8.
                byte bytes[] = encrypted[slot].getBytes("ISO-8859-1");
                decoded[slot] = decodeUtf8(cipher.doFinal(bytes));
            }
            return decoded[slot];
        }
        catch(Throwable throwable)
        {
            // rethrow lets checked exceptions such as those from the cipher escape without being
            // declared.
            throw rethrow(throwable);
        }
    }

    /**
     * Converts UTF-8 bytes to chars for the one-, two- and three-byte forms. Bytes below 0xC0 are
     * copied as they are; a lead from 0xC0 to 0xDF keeps five bits and takes six from the next
     * byte; a lead of 0xE0 or above keeps four bits and takes twelve from the next two, and is
     * skipped when fewer than two bytes follow. Example: C3 A9 gives (0x03<<6)|0x29 = 0xE9.
     */
    private static String decodeUtf8(byte bytes[])
    {
        int count = 0;
        // A result never has more chars than there are bytes, so bytes.length is a sufficient
        // bound and count trims the result.
        char chars[] = new char[bytes.length];
        int j = 0;
        for(int length = bytes.length; j < length; j++)
        {
            int lead = 0xff & bytes[j];
            if(lead < 192)
                chars[count++] = (char)lead;
            else
            if(lead < 224)
            {
                int high = lead & 0x1f;
                chars[count++] = (char)(high << 6 | (char)(bytes[++j] & 0x3f));
            } else
            if(j < length - 2)
            {
                int high = lead & 0xf;
                int value = high << 12 | (char)(bytes[++j] & 0x3f) << 6 | (char)(bytes[++j] & 0x3f);
                chars[count++] = (char)value;
            }
            if(assertionsOff)
                throw null;
        }

        return new String(chars, 0, count);
    }

    /**
     * Links a string call site: a MutableCallSite of the requested type whose first target
     * collects the call's arguments into an Object[] and passes them, after lookup, the site
     * itself and name, to the method from constantBootstrapHandle; explicitCastArguments adapts
     * that method's Object result to the site's return type.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType methodType)
    {
        MutableCallSite callSite = new MutableCallSite(methodType);
        try
        {
            MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            Object leading[] = new Object[3];
            leading[0] = lookup;
            leading[1] = callSite;
            leading[2] = name;
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), methodType));
        }
        catch(Exception exception)
        {
            // The message carries the name and type, which identifies the site that failed.
            throw new RuntimeException((new StringBuilder()).append("flashy/kM$b").append(" : ").append(name).append(" : ").append(methodType.toString()).toString(), exception);
        }
        return callSite;
    }

    /**
     * First-call target: decrypts the entry named by the Integer and Long arguments, then rebinds
     * the call site to a constant that ignores its int and long arguments, so later calls return
     * the cached string without decrypting. The value is also returned for this first call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object arguments[])
    {
        String value = decrypt(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        callSite.setTarget(MethodHandles.dropArguments(handle, 0, new Class[] {
            Integer.TYPE, Long.TYPE
        }));
        return value;
    }

    /**
     * Builds (Lookup, String, MethodType) -> CallSite, the standard bootstrap shape and the
     * signature of bootstrapSite.
     */
    private static MethodType bootstrapType()
    {
        Class parameters[] = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Builds (int, long) -> String, the type of every string call site; LinkageCell.site checks
     * each built target against it.
     */
    private static MethodType stringType()
    {
        Class parameters[] = new Class[2];
        parameters[0] = Integer.TYPE;
        parameters[1] = Long.TYPE;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Returns one decrypted string through the call site in cell 0. The site is created on the
     * first call and kept; if linking throws a LinkageError, that error is stored and rethrown on
     * each later call with no retry.
     */
    private static String stringSite0(int index, long l)
    {
        LinkageCell linked = (LinkageCell)LinkageCell.cells.get(0);
        if(linked == null)
            try
            {
                Object site = LinkageCell.site(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", stringType()
                });
                linked = LinkageCell.keep(0, site, null);
            }
            catch(LinkageError error)
            {
                linked = LinkageCell.keep(0, null, error);
            }
        try
        {
            MethodHandle target = ((CallSite)linked.get()).getTarget();
            // invokeExact needs the static types to match (int, long)String exactly, which the
            // String cast and the primitive arguments provide.
            return (String)target.invokeExact(index, l);
        }
        catch(Throwable throwable)
        {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Same pattern as stringSite0; stringSite1 to stringSite6 use cells 2 to 7.
     */
    private static String stringSite1(int index, long l)
    {
        LinkageCell linked = (LinkageCell)LinkageCell.cells.get(2);
        if(linked == null)
            try
            {
                Object site = LinkageCell.site(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", stringType()
                });
                linked = LinkageCell.keep(2, site, null);
            }
            catch(LinkageError error)
            {
                linked = LinkageCell.keep(2, null, error);
            }
        try
        {
            MethodHandle target = ((CallSite)linked.get()).getTarget();
            return (String)target.invokeExact(index, l);
        }
        catch(Throwable throwable)
        {
            throw LinkageCell.pass(throwable);
        }
    }

    private static String stringSite2(int index, long l)
    {
        LinkageCell linked = (LinkageCell)LinkageCell.cells.get(3);
        if(linked == null)
            try
            {
                Object site = LinkageCell.site(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", stringType()
                });
                linked = LinkageCell.keep(3, site, null);
            }
            catch(LinkageError error)
            {
                linked = LinkageCell.keep(3, null, error);
            }
        try
        {
            MethodHandle target = ((CallSite)linked.get()).getTarget();
            return (String)target.invokeExact(index, l);
        }
        catch(Throwable throwable)
        {
            throw LinkageCell.pass(throwable);
        }
    }

    private static String stringSite3(int index, long l)
    {
        LinkageCell linked = (LinkageCell)LinkageCell.cells.get(4);
        if(linked == null)
            try
            {
                Object site = LinkageCell.site(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", stringType()
                });
                linked = LinkageCell.keep(4, site, null);
            }
            catch(LinkageError error)
            {
                linked = LinkageCell.keep(4, null, error);
            }
        try
        {
            MethodHandle target = ((CallSite)linked.get()).getTarget();
            return (String)target.invokeExact(index, l);
        }
        catch(Throwable throwable)
        {
            throw LinkageCell.pass(throwable);
        }
    }

    private static String stringSite4(int index, long l)
    {
        LinkageCell linked = (LinkageCell)LinkageCell.cells.get(5);
        if(linked == null)
            try
            {
                Object site = LinkageCell.site(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", stringType()
                });
                linked = LinkageCell.keep(5, site, null);
            }
            catch(LinkageError error)
            {
                linked = LinkageCell.keep(5, null, error);
            }
        try
        {
            MethodHandle target = ((CallSite)linked.get()).getTarget();
            return (String)target.invokeExact(index, l);
        }
        catch(Throwable throwable)
        {
            throw LinkageCell.pass(throwable);
        }
    }

    private static String stringSite5(int index, long l)
    {
        LinkageCell linked = (LinkageCell)LinkageCell.cells.get(6);
        if(linked == null)
            try
            {
                Object site = LinkageCell.site(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", stringType()
                });
                linked = LinkageCell.keep(6, site, null);
            }
            catch(LinkageError error)
            {
                linked = LinkageCell.keep(6, null, error);
            }
        try
        {
            MethodHandle target = ((CallSite)linked.get()).getTarget();
            return (String)target.invokeExact(index, l);
        }
        catch(Throwable throwable)
        {
            throw LinkageCell.pass(throwable);
        }
    }

    private static String stringSite6(int index, long l)
    {
        LinkageCell linked = (LinkageCell)LinkageCell.cells.get(7);
        if(linked == null)
            try
            {
                Object site = LinkageCell.site(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", stringType()
                });
                linked = LinkageCell.keep(7, site, null);
            }
            catch(LinkageError error)
            {
                linked = LinkageCell.keep(7, null, error);
            }
        try
        {
            MethodHandle target = ((CallSite)linked.get()).getTarget();
            return (String)target.invokeExact(index, l);
        }
        catch(Throwable throwable)
        {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Resolves a static method of Quadrant with bootstrapType's signature and caches it in cell 1;
     * a reflective failure becomes the matching LinkageError through failure and is cached just
     * like a success.
     */
    private static MethodHandle bootstrapHandle()
    {
        LinkageCell linked = (LinkageCell)LinkageCell.cells.get(1);
        if(linked == null)
            try
            {
                Object handle = MethodHandles.lookup().findStatic(Quadrant.class, "", bootstrapType());
                linked = LinkageCell.keep(1, handle, null);
            }
            catch(ReflectiveOperationException exception)
            {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(exception));
            }
            catch(LinkageError error)
            {
                linked = LinkageCell.keep(1, null, error);
            }
        return (MethodHandle)linked.get();
    }

    /**
     * Builds (Lookup, MutableCallSite, String, Object[]) -> Object, the shape of
     * bootstrapConstant, whose three leading arguments bootstrapSite binds.
     */
    private static MethodType constantBootstrapType()
    {
        Class parameters[] = new Class[4];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = MutableCallSite.class;
        parameters[2] = String.class;
        parameters[3] = Object[].class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same caching pattern as bootstrapHandle, using cell 8.
     */
    private static MethodHandle constantBootstrapHandle()
    {
        LinkageCell linked = (LinkageCell)LinkageCell.cells.get(8);
        if(linked == null)
            try
            {
                Object handle = MethodHandles.lookup().findStatic(Quadrant.class, "", constantBootstrapType());
                linked = LinkageCell.keep(8, handle, null);
            }
            catch(ReflectiveOperationException exception)
            {
                linked = LinkageCell.keep(8, null, LinkageCell.failure(exception));
            }
            catch(LinkageError error)
            {
                linked = LinkageCell.keep(8, null, error);
            }
        return (MethodHandle)linked.get();
    }

    private static FlashyException asFault(FlashyException flashyException)
    {
        return flashyException;
    }

    /**
     * Throws the given throwable unchanged; the cast to T is erased, so checked exceptions get
     * through without a throws clause, and the RuntimeException return type lets callers write
     * throw rethrow(...) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T)throwable;
    }

    /**
     * Holds either a resolved value or the LinkageError from resolving it, one per slot of the
     * shared cells array.
     */
    private static final class LinkageCell
    {

        /**
         * compareAndSet keeps the first cell stored; a thread that loses the race gets the
         * winner's cell back, so all threads share one result per slot.
         */
        static LinkageCell keep(int index, Object value, LinkageError error)
        {
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return (LinkageCell)cells.get(index);
        }

        /**
         * Replays the stored error when linking failed.
         */
        Object get()
        {
            if(error != null)
                throw error;
            else
                return value;
        }

        /**
         * Invokes a bootstrap method and checks that it produced a CallSite whose target type
         * equals the MethodType in arguments[2]; Errors propagate as they are, and other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite))
                    throw new ClassCastException();
                MethodType methodType = ((CallSite)made).getTarget().type();
                if(!methodType.equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            }
            catch(Error thrownError)
            {
                throw thrownError;
            }
            catch(Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires at least two parameters with Lookup first, then passes the bootstrap result
         * through an identity handle for the class in arguments[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                int count = bootstrap.type().parameterCount();
                if(count < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch(Error thrownError)
            {
                throw thrownError;
            }
            catch(Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as it
         * is; otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * become their Error counterparts and anything else becomes IncompatibleClassChangeError,
         * with the cause, or the exception itself, attached.
         */
        static LinkageError failure(ReflectiveOperationException exception)
        {
            if(exception.getCause() instanceof LinkageError)
                return (LinkageError)exception.getCause();
            LinkageError linkageError = new IncompatibleClassChangeError(exception.getMessage());
            if(exception instanceof IllegalAccessException)
                linkageError = new IllegalAccessError(exception.getMessage());
            if(exception instanceof NoSuchMethodException)
                linkageError = new NoSuchMethodError(exception.getMessage());
            if(exception instanceof NoSuchFieldException)
                linkageError = new NoSuchFieldError(exception.getMessage());
            linkageError.initCause(exception.getCause() != null ? exception.getCause() : ((Throwable) (exception)));
            return linkageError;
        }

        /**
         * Same unchecked rethrow as Quadrant.rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T
        {
            throw (T)throwable;
        }

        final Object value;
        final LinkageError error;
        /**
         * Nine slots: 0 and 2 to 7 hold string call sites, 1 holds the bootstrap handle and 8 the
         * constant bootstrap handle.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(9);

        LinkageCell(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }
    }


}

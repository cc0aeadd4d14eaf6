/*
 * Keeps a list of resource locations built from a root location and per-slot weights, and picks
 * one of them for a hash, either evenly or in proportion to per-slot offsets. prepare must run,
 * and return true, before findSlot: it fills slots, resizes offsets to match them and builds the
 * prefixSums and slotCount that findSlot searches. accepts separately checks a creature's spawn
 * biome and spawn height against an optional biome list and an optional height filter. Log
 * messages are held as DES-ciphered strings unpacked during class initialisation. Each is
 * deciphered on first use through a mutable call site that is then retargeted to return the cached
 * text.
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
 * All instance state is set by the constructor and by prepare; no method here locks, so one
 * instance should be prepared before it is shared.
 */
public class PrefixHashTable {
    private ResourceLocation root = null;
    /**
     * One entry per slot; prepare uses each value to pick the root itself or a numbered variant of
     * the root.
     */
    private int[] weights = null;
    /**
     * Starts as a placeholder and is replaced by prepare with the sum of all offsets, which
     * findSlot uses as the hash modulus.
     */
    public int slotCount;
    /**
     * Built by prepare with the same length as weights; findSlot returns one of these entries.
     */
    private ResourceLocation[] slots;
    /**
     * Maps a thread id to that thread's cipher, key factory and IV, so decryptString never shares
     * a Cipher instance between threads.
     */
    private static final Map threadCache;
    private static boolean assertionsOff;
    /**
     * Ciphertext entries unpacked in the static block, indexed the same way as decodedStrings.
     */
    private static final String[] cipherTexts;
    /**
     * Optional allow-list of biomes for accepts; null means any biome passes.
     */
    private Biome[] blocks;
    // key material for the encrypted string table
    private static final long seed = CachedNode.combine(0xdeb866cb5480b9c0L ^ 0xdc5267ba57442e5L, 0xf3478f0a12361b4cL ^ 0xabddef2144019a15L, MethodHandles.lookup().lookupClass()).findNext(0xb3f2fdcf7def08e7L ^ 0xb3f243950b41c799L);
    /**
     * Lazily filled cache of deciphered strings; a null entry means that index has not been
     * deciphered yet.
     */
    private static final String[] decodedStrings;
    /**
     * Running totals of offsets after prepare, e.g. offsets [2,3,5] give [2,5,10].
     */
    public int[] prefixSums;
    /**
     * Optional height filter for accepts; null means any height passes.
     */
    private FuCollection filter;
    /**
     * Optional per-slot share of the hash range; null makes findSlot spread hashes evenly over
     * slots.
     */
    private int[] offsets;

    /**
     * Fields are first cleared and slotCount given a placeholder, then the arguments are stored as
     * given; no arrays are copied, so later changes by the caller are visible here.
     */
    public PrefixHashTable(ResourceLocation root, int[] weights, int[] offsets, Biome[] blocks, FuCollection filter) {
        this.slots = null;
        this.offsets = null;
        this.blocks = null;
        this.filter = null;
        this.prefixSums = null;
        this.slotCount = 756948970 ^ 756948971;
        this.root = root;
        this.weights = weights;
        this.offsets = offsets;
        this.blocks = blocks;
        this.filter = filter;
    }

    /**
     * Runs on the first call through a site made by bootstrapSite: it deciphers the string for the
     * boxed int id and long key in the first two arguments. It then retargets the site to a
     * constant handle that ignores its (int, long) parameters, so every later call returns the
     * same string without touching the cipher.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
        String decoded = PrefixHashTable.decryptString((Integer) arguments[1152347330 ^ 1152347330], (Long) arguments[-1658753944 ^ -1658753943]);
        MethodHandle handle = MethodHandles.constant(String.class, decoded);
        mutableCallSite.setTarget(MethodHandles.dropArguments(handle, 1658072230 ^ 1658072230, new Class[]{int.class, long.class}));
        return decoded;
    }

    /**
     * Returns the exception unchanged, so prepare's catch block rethrows the same FlashyException
     * object.
     */
    private static FlashyException passThrough(FlashyException exception) {
        return exception;
    }

    /**
     * Returns false, after logging, when the flag is set, the root has no usable base, a numbered
     * location cannot be built or does not exist, or an offset is negative. Otherwise slots is
     * filled and, if offsets were given, slotCount becomes their total. The source argument is
     * used only in the log messages about resizing.
     */
    public boolean prepare(String source) {
        // Each method mixes seed with its own constant; the result is combined again with per-call
        // constants to form the key argument of the string lookup.
        long key = seed ^ (0x585b40c9eb66d24dL ^ 0x585b23f49f66280cL);
        boolean disabled = Flags.isSet();
        // slots is replaced even when this call later returns false, so a failed prepare leaves a
        // partly filled array behind.
        this.slots = new ResourceLocation[this.weights.length];
        // A null base is reported only after the flag check, so a disabled instance returns false
        // without logging.
        ResourceLocation base = ConfigLoader2.stripPrefix(this.root);
        try {
            if (disabled) {
                return false;
            }
            if (base == null) {
                GameContext.log(new StringBuilder(PrefixHashTable.decryptSite0(-1119306571 ^ -1119291344, 0x833f05a132938cafL ^ 0x95820b65923f0681L ^ key)).append(this.root.getPath()).toString());
                return false;
            }
            // Each index maps to one weight; the first failure stops the loop and the remaining
            // slots stay null.
            for (int index = 0; index < this.slots.length; ++index) {
                int weight = this.weights[index];
                // indices up to 1 reuse the root location itself
                if (weight <= (454089348 ^ 454089349)) {
                    this.slots[index] = this.root;
                    continue;
                }
                // Locations built from a weight must resolve and exist in GameContext, while small
                // weights skip both checks because they reuse the root.
                ResourceLocation indexed = ConfigLoader2.withIndex(base, weight);
                if (indexed == null) {
                    GameContext.log(new StringBuilder(PrefixHashTable.decryptSite5(-734425410 ^ -734413890, 0x8b893d81ed63f412L ^ 0xbebf7a1f6f760fbbL ^ key)).append(this.root.getPath()).toString());
                    return false;
                }
                if (!GameContext.exists(indexed)) {
                    GameContext.log(new StringBuilder(PrefixHashTable.decryptSite6(1268539431 ^ 1268544368, 0x2a9a3f67dd501b2fL ^ 0x79e6d8f1fcd546d6L ^ key)).append(indexed.getPath()).toString());
                    return false;
                }
                this.slots[index] = indexed;
            }
            // Without offsets no prefix sums are built and slotCount keeps its placeholder;
            // findSlot then takes hash modulo slots.length instead.
            if (this.offsets == null) {
                return true;
            }
            // Extra offsets are dropped, e.g. three slots with offsets [4,6,8,10] keep [4,6,8].
            if (this.offsets.length > this.slots.length) {
                GameContext.log(new StringBuilder(PrefixHashTable.decryptSite1(-706310352 ^ -706285728, 0x8d880d3ae351b28eL ^ 0x9abcc233fa229c72L ^ key)).append(source).toString());
                int[] trimmed = new int[this.slots.length];
                System.arraycopy(this.offsets, -548565483 ^ -548565483, trimmed, -891521939 ^ -891521939, trimmed.length);
                this.offsets = trimmed;
            }
            // Short offsets are padded, e.g. four slots with offsets [4,6] become [4,6,a,a], where
            // a is whatever IntArrays.average returns for [4,6].
            if (this.offsets.length < this.slots.length) {
                GameContext.log(new StringBuilder(PrefixHashTable.decryptSite2(-357896697 ^ -357921023, 0x4ee1cdb13741bc01L ^ 0x1d1b38835f8b13aaL ^ key)).append(source).toString());
                int[] extended = new int[this.slots.length];
                System.arraycopy(this.offsets, 1316997388 ^ 1316997388, extended, 1247131978 ^ 1247131978, this.offsets.length);
                // missing entries are filled with the average of the given ones
                int average = IntArrays.average(this.offsets);
                for (int index = this.offsets.length; index < extended.length; ++index) {
                    extended[index] = average;
                }
                this.offsets = extended;
            }
            // Prefix sums are built after resizing, so their length always equals slots.length.
            this.prefixSums = new int[this.offsets.length];
            int total = 687818278 ^ 687818278;
            for (int index = -155471224 ^ -155471224; index < this.offsets.length; ++index) {
                // A negative offset aborts with false, leaving prefixSums partly filled and
                // slotCount unchanged.
                if (this.offsets[index] < 0) {
                    GameContext.log(new StringBuilder(PrefixHashTable.decryptSite4(-500804363 ^ -500822555, 0x4544f876bab4109eL ^ 0x13d4bc35fe738724L ^ key)).append(this.offsets[index]).toString());
                    return false;
                }
                total += this.offsets[index];
                this.prefixSums[index] = total;
            }
            // The last prefix sum equals the total, so for any hash the modulo result in findSlot
            // is below some prefix sum unless every offset is zero.
            this.slotCount = total;
            if (this.slotCount > 0) {
                return true;
            }
            GameContext.log(new StringBuilder(PrefixHashTable.decryptSite3(581476269 ^ 581485589, 0xea9098339709d0a3L ^ 0x82a8c053588345b3L ^ key)).append(total).toString());
            // When all offsets are zero the modulus is forced to a small fixed value so findSlot
            // never divides by zero; the method still reports success.
            this.slotCount = 562570241 ^ 562570240;
            return true;
        }
        catch (FlashyException flashyException) {
            throw PrefixHashTable.passThrough(flashyException);
        }
    }

    /**
     * Rebuilds chars from a byte array: each lead byte is masked, and the range it falls in
     * decides whether it stands alone or is merged with one or two following bytes into a single
     * char. The output can be shorter than the input, so only the first count chars are turned
     * into the String.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int count = -975083178 ^ -975083178;
        int length;
        char[] chars = new char[length = bytes.length];
        int index = -1222260450 ^ -1222260450;
        while (index < length) {
            int lead;
            if ((lead = (-774631736 ^ -774631881) & bytes[index]) < (-1083659289 ^ -1083659481)) {
                chars[count++] = (char) lead;
            } else if (lead < (-144396228 ^ -144396068)) {
                char high = (char) ((char) (lead & (-349926225 ^ -349926224)) << (-1073796300 ^ -1073796302));
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & (-1111228277 ^ -1111228236)));
            } else if (index < length - (1650200359 ^ 1650200357)) {
                char high = (char) ((char) (lead & (1181106268 ^ 1181106259)) << (-1480953144 ^ -1480953148));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (2030561945 ^ 2030561958)) << (-646128662 ^ -646128660));
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & (335469248 ^ 335469311)));
            }
            index++;
        }
        return new String(chars, 1531661163 ^ 1531661163, count);
    }

    /**
     * Requires a successful prepare. With offsets, the hash falls into the range whose prefix sum
     * first exceeds it. For example, with prefixSums [2,5,10] and hash 17, target is 17 % 10 = 7
     * and the first sum above 7 is 10, so index 2 is chosen. The location argument is not read.
     */
    public ResourceLocation findSlot(ResourceLocation location, int hash) {
        long key = seed ^ (0x226fd333e9a09592L ^ 0x226fe874fd94a560L);
        int slot = 158086185 ^ 158086185;
        if (this.offsets != null) {
            // Java's % keeps the sign of hash, so a negative hash gives a negative target; every
            // prefix sum is then larger and index 0 is picked.
            int target = hash % this.slotCount;
            // If no prefix sum exceeds the target, as when all offsets are zero, slot keeps its
            // initial value and the first entry is returned.
            for (int index = -499915607 ^ -499915607; index < this.prefixSums.length; ++index) {
                if (this.prefixSums[index] > target) {
                    slot = index;
                    break;
                }
            }
        } else {
            // Without offsets every slot gets an equal share, e.g. hash 7 with 3 slots picks
            // slots[1].
            slot = hash % this.slots.length;
        }
        return this.slots[slot];
    }

    /**
     * Builds a MutableCallSite whose first target is bootstrapHandle collected into an Object
     * array, with this lookup, the site itself and the name inserted as leading arguments. It is
     * then cast to the site's own type. Calls through the site therefore reach the handler with
     * their arguments boxed into the array, and the handler can replace the target.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            MethodHandle handle = PrefixHashTable.bootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] arguments = new Object[-582920935 ^ -582920934];
            arguments[-679460470 ^ -679460470] = lookup;
            arguments[92537978 ^ 92537979] = mutableCallSite;
            arguments[775220964 ^ 775220966] = name;
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, -256612551 ^ -256612551, arguments), methodType));
        }
        catch (Exception exception) {
            // Any failure to build the handle is wrapped with the class, the site name and its
            // type, so the site that failed can be identified.
            throw new RuntimeException(new StringBuilder().append("flashy/FT").append(" : ").append(name).append(" : ").append(methodType.toString()).toString(), exception);
        }
        return mutableCallSite;
    }

    // strings are kept DES-encrypted and decoded once per index on first use
    private static String decryptString(int id, long key) {
        try {
            int index = id ^ (int) (key & (0xb4673d51f5ac6a83L ^ 0xb4673d51f5ac157cL)) ^ (749669940 ^ 749696429);
            // Only the first request for an index runs the cipher; later ones return the cached
            // string. Two threads racing on the same index may both decipher it, but they store
            // equal text.
            if (decodedStrings[index] == null) {
                Object[] cached;
                try {
                    // A thread gets its Cipher, key factory and zero IV once, on its first miss,
                    // and reuses them for every later index.
                    Long threadId = Thread.currentThread().getId();
                    cached = (Object[]) threadCache.get(threadId);
                    if (cached == null) {
                        cached = new Object[92439539 ^ 92439536];
                        cached[1789809769 ^ 1789809769] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[-1690081250 ^ -1690081249] = SecretKeyFactory.getInstance("DES");
                        cached[-594600571 ^ -594600569] = new IvParameterSpec(new byte[-855966108 ^ -855966100]);
                        threadCache.put(threadId, cached);
                    }
                }
                catch (Exception exception) {
                    throw new RuntimeException("flashy/FT", exception);
                }
                // Eight key bytes are spread out from the 64-bit key: the first comes from a plain
                // right shift, the rest from a left shift by a multiple of the position followed
                // by a right shift.
                byte[] keyBytes = new byte[2124280301 ^ 2124280293];
                keyBytes[1523138791 ^ 1523138791] = (byte) (key >>> (-10635894 ^ -10635854));
                for (int position = -1753615561 ^ -1753615562; position < (-860995183 ^ -860995175); ++position) {
                    keyBytes[position] = (byte) (key << position * (1948861823 ^ 1948861815) >>> (312031921 ^ 312031881));
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[-1969295675 ^ -1969295676]).generateSecret(keySpec);
                ((Cipher) cached[-979868861 ^ -979868861]).init(20414619 ^ 20414617, secretKey, (IvParameterSpec) cached[-1559551445 ^ -1559551447]);
                // Ciphertext is stored as chars mapped one to one onto bytes, so ISO-8859-1
                // recovers the exact bytes.
                byte[] encrypted = cipherTexts[index].getBytes("ISO-8859-1");
                decodedStrings[index] = PrefixHashTable.decodeModifiedUtf8(((Cipher) cached[-188611686 ^ -188611686]).doFinal(encrypted));
            }
            return decodedStrings[index];
        }
        catch (Throwable throwable) {
            // Checked exceptions such as a missing cipher algorithm or bad padding leave this
            // method unwrapped, through rethrow.
            throw PrefixHashTable.rethrow(throwable);
        }
    }

    /**
     * Passes only if the spawn biome is in blocks (when blocks is set) and, when a filter and a
     * spawn position both exist, the position's Y is in the filter. A creature with no spawn
     * position skips the height check.
     */
    public boolean accepts(LivingCreature creature) {
        long key = seed ^ (0x68b4d64e0f282ebdL ^ 0x68b4d23fa943e80dL);
        if (this.blocks != null) {
            Biome biome = creature.spawnBiome;
            boolean found = false;
            for (int index = -240065231 ^ -240065231; index < this.blocks.length; ++index) {
                // Biomes are compared by reference, so an equal but distinct Biome object does not
                // match.
                if (this.blocks[index] == biome) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        if (this.filter == null) {
            return true;
        }
        if (creature.spawnPosition == null) {
            return true;
        }
        return this.filter.contains(creature.spawnPosition.getY());
    }

    /**
     * The cast to T is erased at runtime, so any Throwable, checked or not, is thrown without
     * being declared or wrapped. The RuntimeException return type exists only so callers can write
     * throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Every decryptSiteN works the same way and differs only in its cell index. The first call
     * builds a call site from bootstrapHandle0 with the (int, long) to String type and stores it,
     * or stores the LinkageError if building fails. Every later call reuses that stored outcome
     * and invokes the site's current target with id and key.
     */
    private static String decryptSite0(int id, long key) {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(0, LinkageCell.site(PrefixHashTable.bootstrapHandle0(), MethodHandles.lookup(), "", PrefixHashTable.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            // Anything thrown by the target, including a stored LinkageError, reaches the caller
            // unchanged.
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Resolved once through cell 1; a failed lookup is turned into a LinkageError and cached, so
     * every later call rethrows the same error rather than retrying.
     */
    private static MethodHandle bootstrapHandle0() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(PrefixHashTable.class, "", PrefixHashTable.bootstrapType()), null);
            }
            catch (ReflectiveOperationException exception) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(exception));
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The three-argument bootstrap shape that LinkageCell.site calls with a lookup, a name and the
     * decryptType.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Matches the (id, key) parameters of decryptString, and is also the type LinkageCell.site
     * checks the built target against.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decryptSite0, using cell 2.
     */
    private static String decryptSite1(int id, long key) {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2, LinkageCell.site(PrefixHashTable.bootstrapHandle0(), MethodHandles.lookup(), "", PrefixHashTable.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0, using cell 3.
     */
    private static String decryptSite2(int id, long key) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3, LinkageCell.site(PrefixHashTable.bootstrapHandle0(), MethodHandles.lookup(), "", PrefixHashTable.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0, using cell 4.
     */
    private static String decryptSite3(int id, long key) {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4, LinkageCell.site(PrefixHashTable.bootstrapHandle0(), MethodHandles.lookup(), "", PrefixHashTable.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0, using cell 5.
     */
    private static String decryptSite4(int id, long key) {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5, LinkageCell.site(PrefixHashTable.bootstrapHandle0(), MethodHandles.lookup(), "", PrefixHashTable.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0, using cell 6.
     */
    private static String decryptSite5(int id, long key) {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6, LinkageCell.site(PrefixHashTable.bootstrapHandle0(), MethodHandles.lookup(), "", PrefixHashTable.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Same as decryptSite0, using cell 7.
     */
    private static String decryptSite6(int id, long key) {
        LinkageCell linked = LinkageCell.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(7, LinkageCell.site(PrefixHashTable.bootstrapHandle0(), MethodHandles.lookup(), "", PrefixHashTable.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Cached in cell 8, the handle bootstrapSite wraps; its lookup fails unless this class has a
     * static method of constantType's shape under the given name.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(8, MethodHandles.lookup().findStatic(PrefixHashTable.class, "", PrefixHashTable.constantType()), null);
            }
            catch (ReflectiveOperationException exception) {
                linked = LinkageCell.keep(8, null, LinkageCell.failure(exception));
            }
            catch (LinkageError error) {
                linked = LinkageCell.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrapString's parameters: lookup, the site to retarget, the name, and the boxed
     * call arguments.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    static {
        // Any failure here, such as a missing DES provider, is rethrown unwrapped and aborts class
        // initialisation.
        try {
            threadCache = new HashMap<>(-57057700 ^ -57057711);
            long key = seed ^ (0x25e06b8bcf202961L ^ 0x25e00baa6a4941f4L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 1146231994 ^ 1146231992;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[-654742440 ^ -654742448];
            keyBytes[945478309 ^ 945478309] = (byte) (key >>> (1263238041 ^ 1263238049));
            for (int position = 553378709 ^ 553378708; position < (1197261113 ^ 1197261105); ++position) {
                keyBytes[position] = (byte) (key << position * (1519305238 ^ 1519305246) >>> (-606153873 ^ -606153897));
            }
            cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[2047204455 ^ 2047204463]));
            String[] texts = new String[-1916316828 ^ -1916316829];
            int count = -942080215 ^ -942080215;
            String data = "";
            int length = "".length();
            // chunk holds the length of the next entry and position points just before it; each
            // entry is read as chunk chars that run through the cipher on their own.
            int chunk = -1697351191 ^ -1697351207;
            int position = -730269207 ^ 730269206;
            // two packed blocks; each entry is preceded by a char holding its length
            outer:
            while (true) {
                position++;
                String part = data.substring(position, position + chunk);
                // block selects which switch arm handles the entry just deciphered; the inner loop
                // resets it so that later entries follow the first arm.
                int block = -1298715168 ^ 1298715167;
                while (true) {
                    String decoded = PrefixHashTable.decodeModifiedUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    // Both arms store the entry and move past it; if more data remains, the char
                    // at the new position is the next entry's length. The first arm ends the whole
                    // unpacking once its data runs out, while the second switches to the next
                    // packed block.
                    switch (block) {
                        case 0:
                            texts[count++] = decoded;
                            if ((position += chunk) < length) {
                                chunk = data.charAt(position);
                                break;
                            }
                            break outer;
                        default:
                            texts[count++] = decoded;
                            if ((position += chunk) < length) {
                                chunk = data.charAt(position);
                                continue outer;
                            }
                            data = "";
                            length = "".length();
                            chunk = -1284629978 ^ -1284629890;
                            position = -578199139 ^ 578199138;
                            break;
                    }
                    position++;
                    part = data.substring(position, position + chunk);
                    block = -290711696 ^ -290711696;
                }
            }
            // decodedStrings is allocated empty here; its entries are filled only on demand by
            // decryptString.
            cipherTexts = texts;
            decodedStrings = new String[1861957056 ^ 1861957063];
        }
        catch (Throwable throwable) {
            throw PrefixHashTable.rethrow(throwable);
        }
    }

    /**
     * Holds the result of one lazy link step, either a value or the LinkageError that stopped it,
     * so a failure is cached and rethrown on every later use.
     */
    private static final class LinkageCell {
        /**
         * One slot per link site; this class uses indices 0 to 8.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(8 ^ 1);
        final Object value;
        final LinkageError error;

        LinkageCell(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * Only the first writer of a slot succeeds; a thread that loses the race gets the stored
         * winner, so all callers share one outcome.
         */
        static LinkageCell keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new LinkageCell(object, linkageError));
            return cells.get(n);
        }

        /**
         * A stored error is thrown again on every call rather than returning null.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with the given arguments and accepts the result only if it is a
         * CallSite whose target type equals arguments[2], the expected MethodType. Errors pass
         * through as they are; any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Accepts only a bootstrap whose first parameter is a Lookup and that has at least two
         * parameters, then casts its result to the class in arguments[2] through an identity
         * handle.
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError subtype, keeping the
         * message and chaining the underlying cause, or the exception itself when it has none. A
         * LinkageError already given as the cause is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            error.initCause(reflectiveOperationException.getCause() == null ? (Throwable) reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, so cached errors and target exceptions
         * leave the decryptSite methods unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

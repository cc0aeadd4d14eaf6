/*
 * Keeps a sorted set of StampedKey entries and also files each one in a HashSet bucket under its
 * packed chunk position, so iteration can be limited to a rectangle of chunks set by setBounds.
 * add and remove change the bucket first and then the inherited tree, and throw if the two
 * disagree. contains reads only the bucket. The error messages are fetched through decryptA to
 * decryptD, which link a call site on first use. That site decrypts a DES-encrypted string table
 * filled by the static initializer and caches the result per slot.
 */
package flashy;

import com.google.common.collect.Iterators;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The inherited TreeSet uses natural ordering, so every element that reaches super.add must be
 * Comparable or TreeSet throws ClassCastException.
 */
public class BlockIndexSet extends TreeSet
{
    // entries grouped by chunk position (block coordinate >> 4)
    private final LongKeyMap index = new LongKeyMap();

    private int minX = ((int)((long)-837893188 ^ 1309590460));

    private int maxX;

    private int maxZ;

    private int minZ;

    /**
     * Field initializers run before this body, so index already exists when add is called below.
     * Every element goes through the overridden add, so anything that is not a StampedKey is
     * silently dropped and each kept entry lands in a bucket.
     */
    public BlockIndexSet(Set set)
    {
        minZ = (int)((long)1092794883 ^ -1054688765);
        maxX = (int)((long)1690893242 ^ -456590406);
        maxZ = (int)((long)1700858291 ^ -446625357);
        Iterator iterator = set.iterator();
        while(iterator.hasNext())
        {
            add(iterator.next());
        }
    }

    /**
     * Returns false for anything that is not a StampedKey, since a value XORed with itself is
     * zero.
     */
    @Override
    public boolean add(Object obj)
    {
        long seed = key ^ (0x4942ea4c0eb697b5L ^ 0x49428d167805cacbL);
        if(obj instanceof StampedKey)
        {
            StampedKey entry = (StampedKey)obj;
            if(entry != null)
            {
                // The boolean passed here decides whether getBucket creates a missing bucket. If
                // it yields null, bucket.add throws NullPointerException before the tree is
                // touched.
                Set bucket = getBucket(entry, (int)((long)-1125014243 ^ -1125014244) != 0);
                boolean bucketChanged = bucket.add(entry);
                boolean treeChanged = super.add(obj);
                // Both collections have already been changed when this check fails, so the
                // exception reports a divergence rather than undoing it.
                if(bucketChanged != treeChanged)
                    throw new IllegalStateException(decryptC(((int)((long)-300173760 ^ -300187240)), 0xf05ddd6e1be08bf8L ^ 0x98293bf476b3644fL ^ seed) + bucketChanged + decryptA(((int)((long)-1145168559 ^ -1145174026)), 0x5990cc0ad010d67cL ^ 0x3373083d8a2594b5L ^ seed) + treeChanged);
                return treeChanged;
            } else
            {
                return (int)((long)-1449422214 ^ -1449422214) != 0;
            }
        } else
        {
            return (int)((long)143879282 ^ 143879282) != 0;
        }
    }

    /**
     * The answer comes only from the entry's bucket and never consults the tree, so it relies on
     * add and remove keeping the two in step. A missing bucket means false, because this lookup
     * never creates one.
     */
    @Override
    public boolean contains(Object obj)
    {
        if(obj instanceof StampedKey)
        {
            StampedKey entry = (StampedKey)obj;
            Set bucket = getBucket(entry, (int)((long)1144666338 ^ 1144666338) != 0);
            if(bucket == null)
            {
                return (int)((long)-571698927 ^ -571698927) != 0;
            } else
            {
                boolean flag = bucket.contains(entry);
                return flag;
            }
        } else
        {
            return (int)((long)-891107908 ^ -891107908) != 0;
        }
    }

    /**
     * Mirrors add: a non-StampedKey or a chunk with no bucket gives false without touching the
     * tree. An emptied bucket stays in index.
     */
    @Override
    public boolean remove(Object obj)
    {
        long seed = key ^ (0xa2f8c8a1b526e3cdL ^ 0xa2f8b84c9e732a2dL);
        if(!(obj instanceof StampedKey))
            return (int)((long)910998080 ^ 910998080) != 0;
        StampedKey entry = (StampedKey)obj;
        Set bucket = getBucket(entry, (int)((long)-1837697517 ^ -1837697517) != 0);
        if(bucket == null)
            return (int)((long)951027637 ^ 951027637) != 0;
        boolean bucketChanged = bucket.remove(entry);
        boolean treeChanged = super.remove(obj);
        if(bucketChanged != treeChanged)
            throw new IllegalStateException(decryptD(((int)((long)2090749378 ^ 2090754200)), 0x76a88b47376d9bedL ^ 0x19137716f26c7a44L ^ seed) + bucketChanged + decryptB(((int)((long)1384170536 ^ 1384154313)), 0xe5e9df215b0ff553L ^ 0x9bbd4db93ab7f940L ^ seed) + treeChanged);
        else
            return treeChanged;
    }

    /**
     * The result never passes through TreeSet ordering. It is built from bucket iterators in chunk
     * order, x outer and z inner, and within a bucket in HashSet order.
     */
    @Override
    public Iterator iterator()
    {
        // while the flag is set, the bound and size checks are skipped and each loop body runs before its test
        boolean flagged = ControlFlags.isEnabled();
        int lowerX;
        int upperX;
        int lowerY;
        int upperY;
        lowerX = minX;
        if(!flagged)
        {
            // When minX still holds a fixed value, the bounds are taken as unset and the whole
            // tree is iterated in sorted order.
            if(lowerX == ((int)((long)-1243534070 ^ 903949578)))
                return super.iterator();
            if(size() <= 0)
                return Iterators.emptyIterator();
            // Bounds are stored in block coordinates and shifted to chunk coordinates here. The
            // arithmetic shift rounds toward negative infinity: minX -20 and maxX 35 give chunk
            // columns -2 through 2, both inclusive.
            lowerX = minX >> 4;
        }
        lowerY = minZ >> 4;
        upperX = maxX >> 4;
        upperY = maxZ >> 4;
        List datSet = new ArrayList();
        int chunkX = lowerX;
        boolean checkRow = !flagged;
        while(true)
        {
            int chunkZ;
            if(checkRow && chunkX > upperX)
            {
                if(!flagged)
                    break;
                chunkZ = datSet.size();
            } else
            {
                chunkZ = lowerY;
            }
            boolean checkColumn = !flagged;
            while(!checkColumn || chunkZ <= upperY)
            {
                // Lookup only. Scanning a large rectangle never adds empty buckets to index.
                Set block = getBucket(chunkX, chunkZ, (int)((long)2012312192 ^ 2012312192) != 0);
                if(block != null)
                    datSet.add(block.iterator());
                chunkZ++;
                checkColumn = true;
            }
            chunkX++;
            checkRow = true;
        }
        // Bounds that cover no stored bucket yield an empty iterator even when the tree is not
        // empty.
        if(datSet.size() == 0)
            return Iterators.emptyIterator();
        // A result with a single bucket returns that bucket's own iterator directly and skips the
        // concatenating wrapper.
        if(datSet.size() == (int)((long)-626285731 ^ -626285732))
            return (Iterator)datSet.get(0);
        else
            return Iterators.concat(datSet.iterator());
    }

    /**
     * The corners may be given in any order. setBounds(10, 5, -3, 8) stores minX -3, maxX 10, minZ
     * 5 and maxZ 8. The values take effect on the next iterator call.
     */
    public void setBounds(int x1, int z1, int x2, int z2)
    {
        minX = Math.min(x1, x2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxZ = Math.max(z1, z2);
    }

    /**
     * Writes fixed values into all four bounds. Only minX is compared by iterator to decide
     * whether the full tree is returned.
     */
    public void reset()
    {
        minX = ((int)((long)536576001 ^ -1610907647));
        minZ = ((int)((long)870141935 ^ -1277341713));
        maxX = ((int)((long)2146481925 ^ -1001723));
        maxZ = ((int)((long)993136553 ^ -1154347095));
    }

    /**
     * Values in index must be HashSets, because of the cast on lookup. A missing bucket is created
     * and stored only when create is true.
     */
    private Set getBucket(int chunkX, int chunkZ, boolean create)
    {
        long pos = TextCipher.pack(chunkX, chunkZ);
        Set bucket = (HashSet)index.get(pos);
        if(bucket == null && create)
        {
            bucket = new HashSet();
            index.put(pos, bucket);
        }
        return bucket;
    }

    /**
     * Shifts both block coordinates right by the same amount to get the chunk cell the entry
     * belongs to.
     */
    private Set getBucket(StampedKey entry, boolean create)
    {
        if(entry == null)
            return null;
        Vector32 position = entry.key;
        return getBucket(position.getX() >> (int)((long)-1726496541 ^ -1726496537), position.getZ() >> (int)((long)17168778 ^ 17168782), create);
    }

    /**
     * Per-class value from KeyDeriver. Each method XORs it with its own constant to get the seed
     * that selects and decrypts its strings. It must be initialized before the static block below,
     * which reads it.
     */
    private static final long key = KeyDeriver.create(0x343d4be87b2796e4L ^ 0xde5188ed22df2076L, 0x58f44944a316d56aL ^ 0x9c4b5c037a452e57L, MethodHandles.lookup().lookupClass()).derive(0xecfa9d6244a994e6L ^ 0xecfa0bbd26ece9f5L);

    /**
     * Equal to Integer.MIN_VALUE.
     */
    private static final int UNBOUNDED = -2147483648;

    /**
     * Cipher text for each string slot, filled in order by the static initializer.
     */
    private static final String decodedStrings[];

    /**
     * Plain text per slot, filled lazily by decrypt. A null entry means the slot has not been
     * decrypted yet.
     */
    private static final String decodedCache[];

    /**
     * Each byte is masked and classified by range as the lead of a one-, two- or three-byte
     * sequence. The low bits of the continuation bytes are shifted in to form one char. A
     * three-byte lead too close to the end of the array is skipped.
     */
    private static String bytesToString(byte bytes[])
    {
        int i = (int)((long)1032194068 ^ 1032194068);
        char map[] = new char[bytes.length];
        int position = (int)((long)-922609417 ^ -922609417);
        while(position < bytes.length)
        {
            int val = ((int)((long)2085938285 ^ 2085938322)) & bytes[position];
            if(val < ((int)((long)546231378 ^ 546231442)))
                map[i++] = (char)val;
            else
            if(val < ((int)((long)1897438877 ^ 1897438845)))
            {
                map[i++] = (char)((char)((char)((char)(val & ((int)((long)448786806 ^ 448786793))) << ((int)((long)-780666065 ^ -780666071))) | (char)(bytes[++position] & ((int)((long)1501672323 ^ 1501672380)))));
            } else
            if(position < bytes.length - ((int)((long)-1349752966 ^ -1349752968)))
                map[i++] = (char)((char)((char)(val & ((int)((long)827730110 ^ 827730097))) << ((int)((long)-526783274 ^ -526783270))) | (char)(bytes[++position] & ((int)((long)1644167168 ^ 1644167231))) << ((int)((long)2113218495 ^ 2113218489)) | (char)(bytes[++position] & ((int)((long)-200223927 ^ -200223882))));
            position++;
        }
        // i counts chars written, which is fewer than bytes when multi-byte sequences occur, so
        // only that prefix of map becomes the string.
        String out = new String(map, (int)((long)239717233 ^ 239717233), i);
        return out;
    }

    /**
     * The collector gathers the site's own arguments into an Object[]. insertArguments puts the
     * lookup, this call site and the name in front of them, and explicitCastArguments restores the
     * site's type. The first call through the site therefore reaches resolveConstantHandle's
     * method, which can retarget the same site.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
    {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle constantLoaderHandle = resolveConstantHandle().asCollector(Object[].class, type.parameterCount());
            MethodHandle setTargetHandle = MethodHandles.insertArguments(constantLoaderHandle, (int)((long)-803738313 ^ -803738313), new Object[] { lookup, callSite, name });
            MethodHandle finalHandle = MethodHandles.explicitCastArguments(setTargetHandle, type);
            callSite.setTarget(finalHandle);
        } catch(Exception e) {
            throw new RuntimeException("flashy/FJ" + " : " + name + " : " + type.toString(), e);
        }
        return callSite;
    }

    // decrypts the requested string once, then binds the call site to it as a constant
    private static Object linkConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args)
    {
        // The two site arguments arrive boxed in args and are unboxed to the slot id and seed.
        String value = decrypt(((Integer)args[(int)((long)-473792151 ^ -473792151)]).intValue(), ((Long)args[(int)((long)1303830047 ^ 1303830046)]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] types = new Class[(int)((long)1167055299 ^ 1167055297)];
        types[(int)((long)163805746 ^ 163805746)] = int.class;
        types[(int)((long)1745489998 ^ 1745489999)] = long.class;
        // Dropping the int and long parameters keeps the target's type equal to decryptType's, so
        // later invokeExact calls return the cached string without decrypting again.
        callSite.setTarget(MethodHandles.dropArguments(handle, (int)((long)889592438 ^ 889592438), types));
        return value;
    }

    private static String decrypt(int id, long seed)
    {
        try {
            // The slot comes from the id mixed with the low bits of the seed and a fixed value. A
            // mismatched id and seed index the wrong slot or go out of bounds.
            int slot = id ^ (int)(seed & (0xbfae36dd60c45c88L ^ 0xbfae36dd60c42377L)) ^ (int)((long)682755401 ^ 682780022);
            if(decodedCache[slot] == null)
            {
                Object obj[] = null;
                try {
                    long threadId = Thread.currentThread().getId();
                    // A Cipher, a key factory and an IV are kept per thread id so that concurrent
                    // callers do not share one Cipher instance.
                    obj = (Object[])threadCipherCache.get(threadId);
                    if(obj == null)
                    {
                        obj = new Object[(int)((long)1325094385 ^ 1325094386)];
                        obj[(int)((long)-1536074095 ^ -1536074095)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        obj[(int)((long)743831511 ^ 743831510)] = SecretKeyFactory.getInstance("DES");
                        obj[(int)((long)1932239629 ^ 1932239631)] = new IvParameterSpec(new byte[(int)((long)126457719 ^ 126457727)]);
                        threadCipherCache.put(threadId, obj);
                    }
                } catch(Exception e) {
                    throw new RuntimeException("flashy/FJ", e);
                }
                // The first key byte comes from the top of the seed, and each later byte from a
                // successively lower part of it. DESKeySpec reads the first eight bytes.
                byte keyBytes[] = new byte[(int)((long)1040084506 ^ 1040084498)];
                keyBytes[(int)((long)1541227428 ^ 1541227428)] = (byte)(seed >>> ((int)((long)-442757971 ^ -442757995)));
                int i = (int)((long)-2111022391 ^ -2111022392);
                while(i < (int)((long)597343205 ^ 597343213))
                {
                    keyBytes[i] = (byte)(seed << i * ((int)((long)306985451 ^ 306985443)) >>> ((int)((long)830169324 ^ 830169300)));
                    i++;
                }
                DESKeySpec dks = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory)obj[(int)((long)-1264341028 ^ -1264341027)]).generateSecret(dks);
                ((Cipher)obj[(int)((long)-1366028221 ^ -1366028221)]).init((int)((long)1418891826 ^ 1418891824), key, (IvParameterSpec)obj[(int)((long)1365175439 ^ 1365175437)]);
                // ISO-8859-1 maps each char of the stored string back to exactly one byte, so the
                // cipher sees the original bytes.
                byte encrypted[] = decodedStrings[slot].getBytes("ISO-8859-1");
                decodedCache[slot] = bytesToString(((Cipher)obj[(int)((long)-1134406732 ^ -1134406732)]).doFinal(encrypted));
            }
            return decodedCache[slot];
        } catch(Throwable thrown) {
            // Checked exceptions from the cipher are rethrown unchanged without being declared.
            throw rethrow(thrown);
        }
    }

    /**
     * On first use, links a call site through resolveSiteHandle's bootstrap and stores it in cell
     * 0 via compareAndSet. A LinkageError is stored instead and rethrown by get() on every later
     * call.
     */
    private static String decryptA(int id, long seed)
    {
        String s;
        CallSite callSite;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get((int)((long)904116172 ^ 904116172));
        if(linkage == null)
        {
            try {
                MethodHandle bootstrapHandle = resolveSiteHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String targetName = "";
                MethodType targetType = decryptType();
                callSite = (CallSite)CallSiteLinkage.site(bootstrapHandle, lookup, targetName, targetType);
                linkage = CallSiteLinkage.keep((int)((long)-1810606806 ^ -1810606806), callSite, null);
            } catch(LinkageError e) {
                linkage = CallSiteLinkage.keep((int)((long)-424362806 ^ -424362806), null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String signature, so the argument types and
            // the String cast must match decryptType.
            s = (String)((CallSite)linkage.get()).getTarget().invokeExact(id, seed);
        } catch(Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return s;
    }

    /**
     * Same linking as decryptA, using cell 3.
     */
    private static String decryptB(int id, long seed)
    {
        String s;
        CallSite callSite;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if(linkage == null)
        {
            try {
                MethodHandle bootstrapHandle = resolveSiteHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String targetName = "";
                MethodType targetType = decryptType();
                callSite = (CallSite)CallSiteLinkage.site(bootstrapHandle, lookup, targetName, targetType);
                linkage = CallSiteLinkage.keep(3, callSite, null);
            } catch(LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            s = (String)((CallSite)linkage.get()).getTarget().invokeExact(id, seed);
        } catch(Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return s;
    }

    /**
     * Same linking as decryptA, using cell 2.
     */
    private static String decryptC(int id, long seed)
    {
        String s;
        CallSite callSite;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if(linkage == null)
        {
            try {
                MethodHandle bootstrapHandle = resolveSiteHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String targetName = "";
                MethodType targetType = decryptType();
                callSite = (CallSite)CallSiteLinkage.site(bootstrapHandle, lookup, targetName, targetType);
                linkage = CallSiteLinkage.keep(2, callSite, null);
            } catch(LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            s = (String)((CallSite)linkage.get()).getTarget().invokeExact(id, seed);
        } catch(Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return s;
    }

    /**
     * Same linking as decryptA, using cell 4.
     */
    private static String decryptD(int id, long seed)
    {
        String s;
        CallSite callSite;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if(linkage == null)
        {
            try {
                MethodHandle bootstrapHandle = resolveSiteHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String targetName = "";
                MethodType targetType = decryptType();
                callSite = (CallSite)CallSiteLinkage.site(bootstrapHandle, lookup, targetName, targetType);
                linkage = CallSiteLinkage.keep(4, callSite, null);
            } catch(LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            s = (String)((CallSite)linkage.get()).getTarget().invokeExact(id, seed);
        } catch(Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return s;
    }

    /**
     * Looks up, once and in cell 1, the static method of this class with bootstrapType's
     * signature. A reflective failure is converted to a LinkageError and cached like a linkage
     * failure.
     */
    private static MethodHandle resolveSiteHandle()
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if(linkage == null)
        {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BlockIndexSet.class, "", bootstrapType()), null);
            } catch(ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch(LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Matches the signature of bootstrap.
     */
    private static MethodType bootstrapType()
    {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType decryptType()
    {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 5 holds the handle that bootstrap wires into each new call site. Its signature is
     * resolveConstantType's.
     */
    private static MethodHandle resolveConstantHandle()
    {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if(linkage == null)
        {
            try {
                linkage = CallSiteLinkage.keep(5, MethodHandles.lookup().findStatic(BlockIndexSet.class, "", resolveConstantType()), null);
            } catch(ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(5, null, CallSiteLinkage.failure(e));
            } catch(LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Matches linkConstant's parameters and return type.
     */
    private static MethodType resolveConstantType()
    {
        Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The generic throws clause lets a checked Throwable escape undeclared. Returning
     * RuntimeException lets callers write throw rethrow(t) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    /**
     * Keyed by Thread.getId(). Each value is an array holding the Cipher, the SecretKeyFactory and
     * the IvParameterSpec in the slots that decrypt reads.
     */
    private static final Map threadCipherCache = (Map)new HashMap(((int)((long)-1666459347 ^ -1666459360)));

    // decrypts the string table with a DES key derived from the class seed
    static
    {
        try {
            long seed = key ^ (0xa8e20cdc64366de3L ^ 0xa8e276697d7390a2L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int)((long)-1422035197 ^ -1422035199);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte keyBytes[] = new byte[(int)((long)112452967 ^ 112452975)];
            keyBytes[(int)((long)2095135457 ^ 2095135457)] = (byte)(seed >>> ((int)((long)-1919000296 ^ -1919000288)));
            int i = (int)((long)-2103090693 ^ -2103090694);
            while(i < (int)((long)-813820590 ^ -813820582))
            {
                keyBytes[i] = (byte)(seed << i * ((int)((long)1284622316 ^ 1284622308)) >>> ((int)((long)1354268248 ^ 1354268256)));
                i++;
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int)((long)1383936552 ^ 1383936544)]));
            String decoded[] = new String[(int)((long)401236159 ^ 401236155)];
            int count = (int)((long)-790549838 ^ -790549838);
            String s = "";
            int length = "".length();
            int chunk = (int)((long)531710784 ^ 531710816);
            int position = (int)((long)618364365 ^ -618364366);
            // Records are stored as a length char followed by that many chars of cipher text. Each
            // record is decrypted, converted, interned and written to the next slot of decoded.
            // When one packed string runs out, the default branch switches to the next packed
            // string and restarts the position before the loop continues.
            outer:
            while(true)
            {
                position++;
                String part = s.substring(position, position + chunk);
                int state = (int)((long)1254374164 ^ -1254374165);
                while(true)
                {
                    String plain = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    switch(state)
                    {
                        case 0:
                            decoded[count++] = plain;
                            if((position += chunk) < length)
                            {
                                chunk = s.charAt(position);
                                break;
                            }
                            break outer;
                        default:
                            decoded[count++] = plain;
                            if((position += chunk) < length)
                            {
                                chunk = s.charAt(position);
                                continue outer;
                            }
                            s = "";
                            length = "".length();
                            chunk = (int)((long)-886956796 ^ -886956772);
                            position = (int)((long)-1358169983 ^ 1358169982);
                            break;
                    }
                    position++;
                    part = s.substring(position, position + chunk);
                    state = (int)((long)1342097941 ^ 1342097941);
                }
            }
            decodedStrings = decoded;
            // The cache gets its own array, the same size as decoded, so decrypt can fill slots
            // independently.
            decodedCache = new String[(int)((long)1948934015 ^ 1948934011)];
        } catch(Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // caches the linked call sites and method handles, or the error raised while linking them
    private static final class CallSiteLinkage
    {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first value stored in a cell. A thread that loses the race
         * gets the winner's entry back.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error)
        {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored linkage error is thrown again on each access, so a failed link never retries.
         */
        Object get()
        {
            if(error != null)
                throw error;
            return value;
        }

        /**
         * Errors pass through unchanged and any other Throwable is wrapped in
         * BootstrapMethodError. The result must be a CallSite whose target type equals the
         * MethodType passed as arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite))
                    throw new ClassCastException();
                if(!((CallSite)made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch(Error error) {
                throw error;
            } catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try {
                if(bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch(Error error) {
                throw error;
            } catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the later instanceof checks override
         * the IncompatibleClassChangeError default with the matching error type, and the cause is
         * kept.
         */
        static LinkageError failure(ReflectiveOperationException thrown)
        {
            if(thrown.getCause() instanceof LinkageError)
                return (LinkageError)thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if(thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if(thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same undeclared rethrow as rethrow above, used for failures while invoking a linked
         * target.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
        {
            throw (T)thrown;
        }
    }
}

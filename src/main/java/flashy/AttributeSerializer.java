/*
 * Converts attribute state held in a NodeRegistry to CompoundTag and ListTag trees and back, and
 * defines five shared RangedAttribute nodes. saveAttributes turns each registry state into a
 * compound through instanceToTag, which nests modifierToTag output. loadAttributes matches each
 * compound to a state by its name entry and hands it to saveInstance, which reads modifiers
 * through readModifier. Every tag key and log prefix comes from a stringSiteN method: each links a
 * call site once, keeps it in a shared CallLinkage cell and calls its current target, which
 * bootstrapCallSite and resolveConstant build around lookupString. The static initializer must
 * finish first, since it fills the string tables and the logger those paths read.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AttributeSerializer
{

    /**
     * Computed once at class load from CachedNode and this class. Every method XORs it with its
     * own constant to form the key k it passes on, so changing seed or any of those constants
     * changes which table slot and which cipher key each lookup uses.
     */
    private static final long seed = CachedNode.combine(0xe5462ddac66db2bfL ^ 0x34322c18476bab37L, 0x4aa8bb231711b56L ^ 0xd097ce9fc3d9c7f5L, MethodHandles.lookup().lookupClass()).findNext(0xc082b4cab45dc5edL ^ 0xc082893283bfec97L);

    /**
     * Decrypted text per table slot. A null slot has not been decrypted yet, and lookupString
     * fills it on first use.
     */
    private static final String[] stringCache;
    /**
     * Filled by the static initializer with the output of a first decryption pass. lookupString
     * runs a second pass on one entry, reading its chars back as bytes through ISO-8859-1.
     */
    private static final String[] encryptedStrings;

    /**
     * Shared attribute nodes built once in the static initializer. Their names and descriptions
     * come through stringSite methods, so the nodes exist only once the string tables are in
     * place.
     */
    public static final Node maxHealth;
    public static final Node followRange;
    public static final Node knockbackResistance;
    public static final Node movementSpeed;
    public static final Node attackDamage;

    /**
     * Per-thread cipher objects keyed by thread id, each an array holding a Cipher, a
     * SecretKeyFactory and an IvParameterSpec. lookupString can then reinitialise the same Cipher
     * for each new key instead of creating objects on every call.
     */
    private static final Map<Long, Object[]> cipherCache;

    /**
     * Used by readModifier and loadAttributes to report records they skip rather than apply.
     */
    private static final Logger logger;

    static
    {
        // Any failure here is rethrown unchanged. The class then fails to initialise, and every
        // later use of it fails too.
        try
        {
            // k is this block's own key, derived from seed the same way every other method derives
            // its key.
            final long k = seed ^ (0xace9a02b859f4c3bL ^ 0xace9ac2b5d5d5f41L);
            cipherCache = new HashMap<Long, Object[]>((int)(-535752036 ^ -535752047));
            // One Cipher serves the whole table. It is initialised once with the key built from k
            // and then reused for each segment's doFinal.
            final Cipher cp = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = (int)(787462740 ^ 787462742);
            final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            // The key bytes come from k. The first byte is a right shift of k, and each further
            // byte shifts k left by an amount that grows with i before shifting right, so each
            // byte is taken from a different part of k. lookupString repeats the same steps for
            // its own key.
            final byte[] keyBytes = new byte[(int)(-680966259 ^ -680966267)];
            keyBytes[(int)(279136460 ^ 279136460)] = (byte)(k >>> (int)(-1736313539 ^ -1736313595));
            for (int i = (int)(-348476161 ^ -348476162); i < (int)(1962488736 ^ 1962488744); i++)
            {
                keyBytes[i] = (byte)(k << i * (int)(1102670006 ^ 1102670014) >>> (int)(1512498327 ^ 1512498351));
            }
            // DESKeySpec takes its key from the leading bytes of the array, and DES treats the low
            // bit of each key byte as parity.
            final DESKeySpec ks = new DESKeySpec(keyBytes);
            final SecretKey sk = skf.generateSecret(ks);
            final IvParameterSpec iv = new IvParameterSpec(new byte[(int)(-1948692270 ^ -1948692262)]);
            cp.init(mode, sk, iv);
            String[] decryptedStrings = new String[(int)(632150705 ^ 632150696)];
            int counter = (int)(352914347 ^ 352914347);
            // The table is stored as two chunks of segments; each segment's length is prefixed by a char.
            String encrypted = "";
            int sl = "".length();
            int segmentLength = (int)(-1687031746 ^ -1687031770);
            int sPosition = (int)(-353844603 ^ 353844602);
            boolean lastChunk = false;
            // Each pass decrypts one segment, decodes it and stores it at counter, so the order of
            // the segments fixes the slot order in decryptedStrings.
            while (true)
            {
                // sPosition is incremented before the end index is computed, so the segment starts
                // just after its length char. For example, with sPosition 4 and length 3 the
                // segment spans indices 5 to 7, and the next length char sits at 8.
                final String segment = encrypted.substring(++sPosition, sPosition + segmentLength);
                // intern makes equal decoded texts share one String instance.
                final String decoded = decodeModifiedUtf8(cp.doFinal(segment.getBytes("ISO-8859-1"))).intern();
                decryptedStrings[counter++] = decoded;
                // While the chunk still has data, the char at the new position holds the next
                // segment's length, read as its numeric value.
                if ((sPosition += segmentLength) < sl)
                {
                    segmentLength = encrypted.charAt(sPosition);
                    continue;
                }
                // Reaching the end of the second chunk ends the loop. Reaching the end of the
                // first switches to the second by resetting the string, its length, the first
                // segment length and the start position.
                if (lastChunk)
                {
                    break;
                }
                encrypted = "";
                sl = "".length();
                segmentLength = (int)(-391017708 ^ -391017684);
                sPosition = (int)(370937442 ^ -370937443);
                lastChunk = true;
            }
            // Both tables must be assigned before the attribute nodes below are built, because
            // building them calls stringSite methods that read these arrays.
            encryptedStrings = decryptedStrings;
            stringCache = new String[(int)(-1918837627 ^ -1918837604)];
            logger = LogManager.getLogger();
            // setShouldWatch is applied only to maxHealth and movementSpeed, and attackDamage gets
            // no description.
            maxHealth = new RangedAttribute(null, stringSite1((int)(1553203715 ^ 1553220384), (0x6b0ca9a0ab09af90L ^ 0xa618ee2739224b4L) ^ k), 20.0d, 0.0d, 1024.0d).setDescription((stringSite0((int)(-662846279 ^ -662838205), (0x50e59a33ceaf268dL ^ 0x12230dd696d4cc75L) ^ k))).setShouldWatch((int)(1873895339 ^ 1873895338) != 0);
            followRange = new RangedAttribute(null, stringSite3((int)(-232106001 ^ -232098522), (0x2fd19c45e137104eL ^ 0x227c40fc616ef898L) ^ k), 32.0d, 0.0d, 2048.0d).setDescription((stringSite2((int)(-1601960156 ^ -1601956685), (0x97de69c9db66b6c1L ^ 0xd8200422489b6f5cL) ^ k)));
            knockbackResistance = new RangedAttribute(null, stringSite5((int)(946737680 ^ 946745857), (0x1860ed747669a83bL ^ 0x131d5ca539bfc238L) ^ k), 0.0d, 0.0d, 1.0d).setDescription((stringSite4((int)(-1378048740 ^ -1378049616), (0x3379c0a5f51a733L ^ 0x43ebbbbf62086991L) ^ k)));
            // 0.699999988079071 is the float 0.7f widened to double.
            movementSpeed = new RangedAttribute(null, stringSite7((int)(1448531024 ^ 1448538285), (0xb4d665a88aa32149L ^ 0xf6af02239f77cfbdL) ^ k), 0.699999988079071d, 0.0d, 1024.0d).setDescription((stringSite6((int)(-312749937 ^ -312738729), (0xbf4886c0b0b31a08L ^ 0xd1d1fad37b1a7cdcL) ^ k))).setShouldWatch((int)(1437875128 ^ 1437875129) != 0);
            attackDamage = new RangedAttribute(null, stringSite8((int)(561530315 ^ 561523198), (0xb6d136830d0432a6L ^ 0x8b47d211876e9497L) ^ k), 2.0d, 0.0d, 2048.0d);
        }
        catch (final Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads one modifier compound laid out as modifierToTag writes it. It returns null after a
     * warning when building the modifier throws, so every caller must check for null. The UUID is
     * read before the try, so an exception from those two reads is not caught here.
     */
    public static AttributeModifier readModifier(final CompoundTag compound)
    {
        final long k = seed ^ (0xbcc0304f018f08efL ^ 0xbcc00efe4111917fL);
        // The UUID constructor takes the most significant half first and the least significant
        // second, the same two halves modifierToTag stores.
        final UUID key = new UUID(compound.getLong(stringSite9((int)(-1552094671 ^ -1552097727), (0xa52903b60d477d0fL ^ 0xef981a63c9c0099aL) ^ k)), compound.getLong(stringSite10((int)(1817070510 ^ 1817060863), (0x9440c6110f7f005fL ^ 0xa17effe574bfaefdL) ^ k)));
        try
        {
            return new AttributeModifier(key, compound.getString(stringSite11((int)(702026868 ^ 702033155), (0x94aa742f984414aeL ^ 0xfa249a3505e0ed29L) ^ k)), compound.getDouble(stringSite12((int)(341722198 ^ 341708391), (0xa90359a62ae54f33L ^ 0xd22a140a56ea45f4L) ^ k)), compound.getInteger(stringSite13((int)(428327390 ^ 428314919), (0xdde6e98b7143fa04L ^ 0xed21f8bb685bea0cL) ^ k)));
        }
        catch (final Exception ex)
        {
            // The warning is a decrypted prefix followed by the exception message. A null message
            // is appended by StringBuilder as the text null.
            logger.warn(new StringBuilder(stringSite14((int)(1020988167 ^ 1021008917), (0x68bf9d225ef74098L ^ 0x16c665343215577dL) ^ k)).append(ex.getMessage()).toString());
        }
        return null;
    }

    // Resolves a string call site once and binds the site to the constant result.
    private static Object resolveConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args)
    {
        // args holds the call's own arguments, which bootstrapCallSite collects into an array: the
        // Integer index, then the Long key, unboxed here for lookupString.
        final String value = lookupString(((Integer)args[(int)(551818040 ^ 551818040)]).intValue(), ((Long)args[(int)(1444284812 ^ 1444284813)]).longValue());
        // The text is fixed into a constant handle. dropArguments then adds int and long
        // parameters that the handle ignores, so the new target keeps the site's (int, long) to
        // String type and setTarget accepts it.
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class<?>[] types = new Class<?>[(int)(-2078687629 ^ -2078687631)];
        types[(int)(1659937739 ^ 1659937739)] = int.class;
        types[(int)(-1620368230 ^ -1620368229)] = long.class;
        // After this rebinding, later calls through the site return the constant directly and
        // never reach lookupString again. This first call still returns the value itself.
        site.setTarget(MethodHandles.dropArguments(handle, (int)(-1861931642 ^ -1861931642), types));
        return value;
    }

    private static FlashyException passException(final FlashyException fe) { return fe; }

    // Strings are kept DES-encrypted and decrypted once per index on first use.
    private static String lookupString(final int index, final long key)
    {
        try
        {
            // The slot is the index XORed with the masked low bits of the key and a fixed number,
            // so each index only works with the key its caller pairs it with. A slot outside the
            // tables throws ArrayIndexOutOfBoundsException, which the catch below rethrows
            // unchanged.
            final int pos = index ^ (int)(key & (0xa8760ccdc47fef56L ^ 0xa8760ccdc47f90a9L)) ^ (int)(1861820412 ^ 1861834188);
            if (stringCache[pos] == null)
            {
                // Cipher objects are kept per thread id because a Cipher carries state from init
                // through doFinal and cannot serve two decryptions at once.
                final Long tid = Thread.currentThread().getId();
                Object[] cached = cipherCache.get(tid);
                if (cached == null)
                {
                    try
                    {
                        // A failure to create any of the three objects is wrapped in a
                        // RuntimeException with a fixed message. The entry is put into the cache
                        // only after all three exist.
                        cached = new Object[(int)(2043486623 ^ 2043486620)];
                        cached[(int)(-1281258506 ^ -1281258506)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int)(-698949172 ^ -698949171)] = SecretKeyFactory.getInstance("DES");
                        cached[(int)(-2096206791 ^ -2096206789)] = new IvParameterSpec(new byte[(int)(1581572946 ^ 1581572954)]);
                        cipherCache.put(tid, cached);
                    }
                    catch (final Exception ex)
                    {
                        throw new RuntimeException("flashy/pk", ex);
                    }
                }
                // The key bytes are derived from key exactly as the static initializer derives
                // them from k. The cached Cipher is reinitialised on every miss because each slot
                // may use a different key.
                final byte[] keyBytes = new byte[(int)(-264495598 ^ -264495590)];
                keyBytes[(int)(1115441125 ^ 1115441125)] = (byte)(key >>> (int)(-1869013899 ^ -1869013939));
                for (int i = (int)(-1240981510 ^ -1240981509); i < (int)(-850548413 ^ -850548405); i++)
                {
                    keyBytes[i] = (byte)(key << i * (int)(-1050307626 ^ -1050307618) >>> (int)(-27592664 ^ -27592688));
                }
                final DESKeySpec ks = new DESKeySpec(keyBytes);
                final SecretKey sk = ((SecretKeyFactory)cached[(int)(2112698535 ^ 2112698534)]).generateSecret(ks);
                ((Cipher)cached[(int)(670871156 ^ 670871156)]).init((int)(2040330171 ^ 2040330169), sk, (IvParameterSpec)cached[(int)(-2023695427 ^ -2023695425)]);
                // ISO-8859-1 turns each char in the range 0 to 255 back into one byte, recovering
                // the bytes the table was built from.
                final byte[] bytes = encryptedStrings[pos].getBytes("ISO-8859-1");
                stringCache[pos] = decodeModifiedUtf8(((Cipher)cached[(int)(1725644382 ^ 1725644382)]).doFinal(bytes));
            }
            return stringCache[pos];
        }
        catch (final Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a MutableCallSite of the requested type. Its first target is the handle from
     * bootstrapConstantHandle: asCollector packs the call's own arguments into an Object[],
     * insertArguments fixes lookup, the site itself and name in front, and explicitCastArguments
     * fits the result to the site type. The first call through the site therefore reaches a method
     * with constantBootstrapType's shape, which receives the site and can rebind it. Any exception
     * while building is wrapped together with the name and the type.
     */
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) { final MutableCallSite cs = new MutableCallSite(type); try { final MethodHandle slowPath = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount()); final Object[] args = new Object[(int)(1990738178 ^ 1990738177)]; args[(int)(-1534040729 ^ -1534040729)] = lookup; args[(int)(-617089326 ^ -617089325)] = cs; args[(int)(-934094042 ^ -934094044)] = name; cs.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(slowPath, (int)(1754612061 ^ 1754612061), args), type)); } catch (final Exception ex) { throw new RuntimeException(new StringBuilder().append("flashy/pk").append(" : ").append(name).append(" : ").append(type.toString()).toString(), ex); } return cs; }

    /**
     * Applies one stored compound to instance. It sets the scale from a double entry and then,
     * when a list entry is present, reads each modifier compound and calls findById, addValue and
     * removeValue with it, in that order.
     */
    private static void saveInstance(final NodeState instance, final CompoundTag compound)
    {
        final long k = seed ^ (0xc8fc18d377c6661dL ^ 0xc8fc0a28541e49d4L);
        instance.setScale(compound.getDouble(stringSite15((int)(1242829048 ^ 1242851634), (0x74c119dcff4a1650L ^ 0x63833334b06c992fL) ^ k)));
        // hasKey is given a type number as well as the key, and getTagList a type number for the
        // elements. Both must agree with how the data was written, or the branch is skipped or the
        // list reads differently.
        if (compound.hasKey(stringSite16((int)(304490674 ^ 304491968), (0xc7f563c984df5703L ^ 0xda2a43ca243d24daL) ^ k), (int)(2060017009 ^ 2060017016)))
        {
            final ListTag list = compound.getTagList(stringSite17((int)(-287778714 ^ -287788109), (0x43a9066a6bf4fc4aL ^ 0x2daf6a702895e129L) ^ k), (int)(-169939800 ^ -169939806));
            for (int i = (int)(-2041198198 ^ -2041198198); i < list.size(); i++)
            {
                // Entries that readModifier rejects come back as null and are skipped, so one bad
                // modifier does not stop the rest.
                final AttributeModifier mod = readModifier(list.getCompound(i));
                if (mod != null)
                {
                    // findById matches by the UUID read from the tag. When no modifier has that
                    // id, only removeValue runs.
                    final AttributeModifier existing = instance.findById(mod.getId());
                    if (existing != null)
                    {
                        instance.addValue(existing);
                    }
                    instance.removeValue(mod);
                }
            }
        }
    }

    /**
     * Turns bytes into chars in a variable-length form, where the lead byte decides between
     * one-byte, two-byte and three-byte groups and the following bytes supply the low bits. str is
     * sized to the byte count, which is enough because each group yields one char. strlen counts
     * the chars actually written.
     */
    private static String decodeModifiedUtf8(final byte[] iso88591)
    {
        int strlen = (int)(-1985225955 ^ -1985225955);
        final char[] str = new char[iso88591.length];
        for (int i = (int)(804781549 ^ 804781549); i < iso88591.length; i++)
        {
            // Masking turns the signed byte into its unsigned value before the range checks.
            int c = iso88591[i] & (int)(1093653531 ^ 1093653732);
            // Lead values below the first bound are copied straight through as one char.
            if (c < (int)(-1239242765 ^ -1239242957))
            {
                str[strlen++] = (char)c;
            }
            else if (c < (int)(244298538 ^ 244298698))
            {
                // Two-byte group: the lead's low bits are shifted up and OR'd with the low bits of
                // the next byte, which ++i consumes.
                char a = (char)(c & (int)(1377905751 ^ 1377905736));
                char b = (char)(iso88591[++i] & (int)(-1119839632 ^ -1119839665));
                final char z = (char)(a << (int)(152234519 ^ 152234513));
                str[strlen++] = (char)(z | b);
            }
            else if (i < iso88591.length - (int)(-264980400 ^ -264980398))
            {
                // Three-byte group, taken only when enough bytes remain after the lead. Otherwise
                // the lead byte is passed over and no char is written. The lead's bits go highest,
                // the second byte's bits in the middle and the third byte's bits lowest.
                char a = (char)(c & (int)(603370359 ^ 603370360));
                char b = (char)(iso88591[++i] & (int)(-918261898 ^ -918261943));
                char z = (char)(a << (int)(1136406484 ^ 1136406488));
                final char w = (char)(z | (char)(b << (int)(-1818178318 ^ -1818178316)));
                a = (char)(iso88591[++i] & (int)(-816433690 ^ -816433703));
                z = (char)(w | a);
                str[strlen++] = z;
            }
        }
        // Only the first strlen chars are used, since multi-byte groups leave the tail of str
        // unfilled.
        return new String(str, (int)(-772052469 ^ -772052469), strlen);
    }

    /**
     * Writes one state as a compound holding the node's name and the state's total. A list of
     * modifier compounds is added when getItems returns a non-empty collection.
     */
    private static CompoundTag instanceToTag(final NodeState instance)
    {
        final long k = seed ^ (0xf425dd7dcc854a7fL ^ 0xf425c5ac54d208abL);
        final CompoundTag tag = new CompoundTag();
        final Node node = instance.getNode();
        tag.setString(stringSite18((int)(225729679 ^ 225732088), (0x4fb826be09e4fea2L ^ 0x2136eec44c89dc61L) ^ k), node.getName());
        tag.setDouble(stringSite19((int)(1989784927 ^ 1989799279), (0x57289997968034dL ^ 0x5e89fe064c95c0d3L) ^ k), instance.getTotal());
        // Flags.isEnabled is read once, so the whole call follows one setting even if the flag
        // changes meanwhile.
        final boolean enabled = Flags.isEnabled();
        final Collection items = instance.getItems();
        // With the flag on, a null collection yields a tag holding only the name and the total.
        if (enabled && items == null)
        {
            return tag;
        }
        // A non-empty collection gets a list entry even when no modifier passes isSaved and the
        // list stays empty.
        if (!items.isEmpty())
        {
            final ListTag list = new ListTag();
            final Iterator iterator = items.iterator();
            // Without the flag nothing is written and the walk only ends by an exception.
            while (!enabled || iterator.hasNext())
            {
                final AttributeModifier mod = (AttributeModifier)iterator.next();
                // Only modifiers that report isSaved are written. The rest are left out of the
                // tag.
                if (mod.isSaved())
                {
                    if (enabled)
                    {
                        list.add(modifierToTag(mod));
                    }
                }
                else if (!enabled)
                {
                    throw new ClassCastException();
                }
            }
            // The list is attached after the walk, holding the saved modifiers in iterator order.
            tag.setTag(stringSite20((int)(-1601915882 ^ -1601904701), (0xc4ac2c0a7ac1ca37L ^ 0xaaaa4a3a822fba49L) ^ k), list);
        }
        return tag;
    }

    /**
     * Produces one compound per state from getAll, in that order. Every element must be a
     * NodeState or the cast throws ClassCastException. An empty registry yields an empty list.
     */
    public static ListTag saveAttributes(final NodeRegistry registry)
    {
        final ListTag list = new ListTag();
        for (final Object state : registry.getAll())
        {
            list.add(instanceToTag((NodeState)state));
        }
        return list;
    }

    /**
     * Reverses saveAttributes: each compound is matched to a registry state by its name entry and
     * passed to saveInstance. Unmatched names are logged and skipped, so loading continues past
     * them.
     */
    public static void loadAttributes(final NodeRegistry registry, final ListTag list)
    {
        final long k = seed ^ (0x658f9e6b268ca892L ^ 0x658f9a16bc8ca1cdL);
        for (int i = (int)(-756430687 ^ -756430687); i < list.size(); i++)
        {
            final CompoundTag compound = list.getCompound(i);
            // getByName returning null is the only sign of an unknown name, and no state is
            // created for it.
            final NodeState instance = registry.getByName(compound.getString(stringSite21((int)(1407746678 ^ 1407761153), (0xec36a053f362d549L ^ 0x82b87485b458bc01L) ^ k)));
            if (instance != null)
            {
                saveInstance(instance, compound);
            }
            else
            {
                // The message puts the unknown name between a decrypted prefix and a closing
                // quote.
                logger.warn(new StringBuilder(stringSite23((int)(-1507497949 ^ -1507499734), (0x89db2306f51eae6L ^ 0xb5a2eed7d6db3c1L) ^ k)).append(compound.getString(stringSite22((int)(-2098425526 ^ -2098419651), (0x548257f9a039c416L ^ 0x3a0c832fe703ad5eL) ^ k))).append("'").toString());
            }
        }
    }

    /**
     * Writes the name, amount, operation and both UUID halves, the fields readModifier reads back.
     * getId must return a non-null UUID here.
     */
    private static CompoundTag modifierToTag(final AttributeModifier mod)
    {
        final long k = seed ^ (0x55f7e5c177ac2ad0L ^ 0x55f782e874b39690L);
        final CompoundTag tag = new CompoundTag();
        tag.setString(stringSite24((int)(-1438710327 ^ -1438688329), (0x25c9872ef89c6f6dL ^ 0x6ca2e6d249bed421L) ^ k), mod.getName());
        tag.setDouble(stringSite25((int)(2062573153 ^ 2062580844), (0xd0801c496cb69252L ^ 0xc007f0a49b305568L) ^ k), mod.getAmount());
        tag.setInteger(stringSite26((int)(-1521679793 ^ -1521667702), (0xe1fe6c804c53a435L ^ 0xe5efef9e5d0a72d4L) ^ k), mod.getOperation());
        tag.setLong(stringSite27((int)(1976957929 ^ 1976930902), (0x93a8f119142664eL ^ 0x60318c83f36e6acaL) ^ k), mod.getId().getMostSignificantBits());
        tag.setLong(stringSite28((int)(962016834 ^ 962013929), (0x14f1d77337a4f78fL ^ 0x35e07394dd2f8e1dL) ^ k), mod.getId().getLeastSignificantBits());
        return tag;
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it, because the cast to T is
     * erased and checks nothing. The RuntimeException return type only lets callers write throw
     * sneakyThrow(x) so the compiler sees the path end. The method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    /**
     * Holds the single outcome of linking one handle or call site: either the linked object or the
     * LinkageError that linking produced. All outcomes live in the shared cells array, one cell
     * per linking method.
     */
    private static final class CallLinkage
    {
        /**
         * Each linking method uses its own fixed cell number; the literal numbers in the shown
         * methods are 0 and 2 to 30. Two methods sharing a cell would receive each other's result.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(31);

        final Object value;
        final LinkageError error;

        CallLinkage(final Object value, final LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the new outcome only if the cell is still empty, and the cell is
         * then read back. When threads race, every caller gets the first stored outcome and the
         * later ones are discarded.
         */
        static CallLinkage keep(final int cell, final Object value, final LinkageError error)
        {
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link is never retried and fails the
         * same way each time.
         */
        Object get()
        {
            if (error != null)
            {
                throw error;
            }
            return value;
        }

        /**
         * Runs a call-site bootstrap with the given arguments and checks its result: it must be a
         * CallSite whose target type equals the MethodType passed among the arguments. Errors pass
         * through unchanged, and any other throwable becomes a BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... args)
        {
            try
            {
                final Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[(int)(2008971402 ^ 2008971400)]))
                {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (final Error error)
            {
                throw error;
            }
            catch (final Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a bootstrap for a constant value after checking that it takes at least two
         * parameters with a Lookup first. Its result then passes through an identity handle of the
         * class in args[2], which converts it to that type or throws. That throw is then wrapped
         * in BootstrapMethodError.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args)
        {
            try
            {
                if (bootstrap.type().parameterCount() < 2 ||
                                bootstrap.type().parameterType((int)(651701244 ^ 651701244)) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (final Error error)
            {
                throw error;
            }
            catch (final Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * it is. Otherwise the subtype follows the exception's type, defaulting to
         * IncompatibleClassChangeError, and the cause is set to the exception's own cause or, if
         * it has none, to the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException exception)
        {
            if (exception.getCause() instanceof LinkageError)
            {
                return (LinkageError)exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
            {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException)
            {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException)
            {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as sneakyThrow, used by the stringSite methods to pass on
         * whatever the linked target throws.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T
        {
            throw (T)thrown;
        }
    }

    /**
     * Finds a static method of bootstrapType's shape in this class once, and caches the handle or
     * the failure in its cell. A ReflectiveOperationException is converted by failure so it can be
     * stored and rethrown as a LinkageError. Every stringSite method hands this handle to
     * CallLinkage.site.
     */
    private static MethodHandle bootstrapHandle()
    {
        final int cell = (int)(1409158214 ^ 1409158215);
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, MethodHandles.lookup().findStatic(AttributeSerializer.class, "", bootstrapType()), null);
            }
            catch (final ReflectiveOperationException e)
            {
                bridge = CallLinkage.keep(cell, null, CallLinkage.failure(e));
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        return (MethodHandle)bridge.get();
    }

    /**
     * The shape of a call-site bootstrap: Lookup, name and MethodType in, CallSite out.
     * bootstrapCallSite has this shape.
     */
    private static MethodType bootstrapType()
    {
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * (int, long) to String is the type of every string site, and it must match exactly the
     * argument and result types of each invokeExact below.
     */
    private static MethodType stringSiteType()
    {
        return MethodType.methodType(String.class, new Class<?>[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * On first use the site is linked through CallLinkage.site and kept in cell 0, or the link
     * failure is kept instead. Later calls reuse the stored site or rethrow the stored error.
     * invokeExact needs the static types to match stringSiteType exactly, which is why the
     * arguments stay int and long and the result is cast to String. This method supplies the
     * description of maxHealth.
     */
    private static String stringSite0(final int constantHash, final long key)
    {
        final int cell = 0;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            // The target is read on every call, so a rebinding made during the site's first call
            // takes effect from the next call on.
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the name of maxHealth. It links exactly like stringSite0 but keeps its site in cell
     * 2.
     */
    private static String stringSite1(final int constantHash, final long key)
    {
        final int cell = 2;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the description of followRange, with its site kept in cell 3.
     */
    private static String stringSite2(final int constantHash, final long key)
    {
        final int cell = 3;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the name of followRange, with its site kept in cell 4.
     */
    private static String stringSite3(final int constantHash, final long key)
    {
        final int cell = 4;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the description of knockbackResistance, with its site kept in cell 5.
     */
    private static String stringSite4(final int constantHash, final long key)
    {
        final int cell = 5;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the name of knockbackResistance, with its site kept in cell 6.
     */
    private static String stringSite5(final int constantHash, final long key)
    {
        final int cell = 6;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the description of movementSpeed, with its site kept in cell 7.
     */
    private static String stringSite6(final int constantHash, final long key)
    {
        final int cell = 7;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the name of movementSpeed, with its site kept in cell 8.
     */
    private static String stringSite7(final int constantHash, final long key)
    {
        final int cell = 8;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the name of attackDamage, with its site kept in cell 9.
     */
    private static String stringSite8(final int constantHash, final long key)
    {
        final int cell = 9;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the key readModifier reads for the UUID's most significant half, with its site kept
     * in cell 10.
     */
    private static String stringSite9(final int constantHash, final long key)
    {
        final int cell = 10;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the key for the UUID's least significant half in readModifier, with its site kept
     * in cell 11.
     */
    private static String stringSite10(final int constantHash, final long key)
    {
        final int cell = 11;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the modifier name key in readModifier, with its site kept in cell 12.
     */
    private static String stringSite11(final int constantHash, final long key)
    {
        final int cell = 12;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the amount key in readModifier, with its site kept in cell 13.
     */
    private static String stringSite12(final int constantHash, final long key)
    {
        final int cell = 13;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the operation key in readModifier, with its site kept in cell 14.
     */
    private static String stringSite13(final int constantHash, final long key)
    {
        final int cell = 14;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the warning prefix logged when readModifier fails, with its site kept in cell 15.
     */
    private static String stringSite14(final int constantHash, final long key)
    {
        final int cell = 15;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Finds a static method of constantBootstrapType's shape once, keeping the handle or the
     * failure in cell 16. bootstrapCallSite uses this handle as the first-call path of every
     * string site.
     */
    private static MethodHandle bootstrapConstantHandle()
    {
        final int cell = 16;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, MethodHandles.lookup().findStatic(AttributeSerializer.class, "", constantBootstrapType()), null);
            }
            catch (final ReflectiveOperationException e)
            {
                bridge = CallLinkage.keep(cell, null, CallLinkage.failure(e));
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        return (MethodHandle)bridge.get();
    }

    /**
     * Lookup, MutableCallSite, String and Object[] in, Object out: the shape resolveConstant has,
     * with the call's own arguments arriving in the array.
     */
    private static MethodType constantBootstrapType()
    {
        return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * Supplies the scale key that saveInstance reads, with its site kept in cell 17.
     */
    private static String stringSite15(final int constantHash, final long key)
    {
        final int cell = 17;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the list key that saveInstance checks with hasKey, with its site kept in cell 18.
     */
    private static String stringSite16(final int constantHash, final long key)
    {
        final int cell = 18;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the list key that saveInstance reads with getTagList, with its site kept in cell
     * 19.
     */
    private static String stringSite17(final int constantHash, final long key)
    {
        final int cell = 19;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the name key written by instanceToTag, with its site kept in cell 20.
     */
    private static String stringSite18(final int constantHash, final long key)
    {
        final int cell = 20;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the total key written by instanceToTag, with its site kept in cell 21.
     */
    private static String stringSite19(final int constantHash, final long key)
    {
        final int cell = 21;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the key under which instanceToTag attaches the modifier list, with its site kept in
     * cell 22.
     */
    private static String stringSite20(final int constantHash, final long key)
    {
        final int cell = 22;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the name key loadAttributes uses to find the registry state, with its site kept in
     * cell 23.
     */
    private static String stringSite21(final int constantHash, final long key)
    {
        final int cell = 23;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the name key read again for the warning in loadAttributes, with its site kept in
     * cell 24.
     */
    private static String stringSite22(final int constantHash, final long key)
    {
        final int cell = 24;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the warning prefix for unknown names in loadAttributes, with its site kept in cell
     * 25.
     */
    private static String stringSite23(final int constantHash, final long key)
    {
        final int cell = 25;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the modifier name key written by modifierToTag, with its site kept in cell 26.
     */
    private static String stringSite24(final int constantHash, final long key)
    {
        final int cell = 26;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the amount key written by modifierToTag, with its site kept in cell 27.
     */
    private static String stringSite25(final int constantHash, final long key)
    {
        final int cell = 27;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the operation key written by modifierToTag, with its site kept in cell 28.
     */
    private static String stringSite26(final int constantHash, final long key)
    {
        final int cell = 28;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the key for the UUID's most significant half in modifierToTag, with its site kept
     * in cell 29.
     */
    private static String stringSite27(final int constantHash, final long key)
    {
        final int cell = 29;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Supplies the key for the UUID's least significant half in modifierToTag, with its site kept
     * in cell 30, the last cell in the array.
     */
    private static String stringSite28(final int constantHash, final long key)
    {
        final int cell = 30;
        CallLinkage bridge = CallLinkage.cells.get(cell);
        if (bridge == null)
        {
            try
            {
                bridge = CallLinkage.keep(cell, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (final LinkageError error)
            {
                bridge = CallLinkage.keep(cell, null, error);
            }
        }
        try
        {
            return (String)((CallSite)bridge.get()).getTarget().invokeExact(constantHash, key);
        }
        catch (final Throwable throwable)
        {
            throw CallLinkage.pass(throwable);
        }
    }

}

/*
 * Converts GameProfile objects to and from CompoundTag trees and compares tag trees, with each
 * fixed tag key fetched at run time from an encrypted string table. The static initializer
 * decrypts a packed string into encryptedStrings using a DES key derived from secretSeed. Each key
 * lookup goes through a stringSite method, whose MutableCallSite is linked once through
 * callSiteBootstrap and bootstrapCallSite. On its first call that site runs bootstrapConstant,
 * which decrypts one entry with decryptString and pins it as a constant. Linked sites, bootstrap
 * handles and linking errors are cached per slot in CallLinkage.cells, and checked exceptions
 * escape unwrapped through rethrow.
 */
package flashy;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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

public final class GameProfileTags
{
    /**
     * Root seed for every key in this class, derived once at class load from a CachedNode
     * computation bound to this class; each method XORs it with its own constant to get a local
     * seed.
     */
    private static final long secretSeed    = CachedNode.combine(0xa026cd69357163a4L ^ 0xdbad3b83a9975661L,
            0x1ce401189a686298L ^ 0x618e32a9ff8193edL, MethodHandles.lookup().lookupClass())
            .findNext(0xe4aa0e4663fa288aL ^ 0xe4aa0b6695585fb9L);

    /**
     * Lazily filled cache, parallel by index to encryptedStrings; a null slot means that entry has
     * not been decrypted yet.
     */
    private static final String decryptedStrings[];

    /**
     * Per-thread cipher state keyed by thread id: slot 0 holds the Cipher, slot 1 the
     * SecretKeyFactory and slot 2 the IV. A Cipher keeps state between init and doFinal, so each
     * thread reuses its own instead of sharing one.
     */
    private static final Map    cipherStates = new HashMap(13);

    /**
     * Output of the static initializer's first decryption pass; each entry is itself ciphertext
     * that decryptString decrypts again with a key built from the caller's seed.
     */
    private static final String encryptedStrings[];

    static {
        try {
            long seed = secretSeed ^ (0x57831b236a1855a6L ^ 0x578315cef630785fL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte key[] = new byte[8];
            // key[0] is the top byte. For i > 0, shifting left by 8*i drops the higher bytes and
            // >>> 56 keeps the next one, so seed 0x0102030405060708 yields key bytes 01 02 03 04
            // 05 06 07 08.
            key[0] = (byte) (seed >>> 56);
            for(int i = 1; i < 8; i++)
                key[i] = (byte) (seed << i * 8 >>> 56);
            // The cipher is initialised once, and each doFinal below returns it to this initial
            // state, so every chunk decrypts independently with the same IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)),
                        new IvParameterSpec(new byte[8]));
            // Room for exactly 10 entries, matching decryptedStrings; a packed string with more
            // chunks would throw ArrayIndexOutOfBoundsException here.
            String buffer[] = new String[10];
            int count = 0;
            // two blocks of chunks; each chunk after the first is prefixed by its length
            String encrypted = "";
            int stringLength = "".length();
            int nextLength = 16;
            // Starting at -1 lets the pre-increment in substring land on 0 for the first chunk and
            // step past the length character on later ones. Trace: the first chunk spans 0..16,
            // offset becomes 16, charAt(16) gives the next length n, and the next chunk spans
            // 17..17+n.
            int offset = -1;
            boolean lastBlock = false;
            for(;;) {
                String chunk = encrypted.substring(++offset, offset + nextLength);
                // ISO-8859-1 maps chars 0-255 one-to-one onto ciphertext bytes; interning lets
                // equal strings share one instance.
                buffer[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // While the block still has characters, the char just past the chunk is read as
                // the next chunk's length.
                if((offset += nextLength) < stringLength) nextLength = encrypted.charAt(offset);
                else if(!lastBlock) {
                    encrypted = "";
                    stringLength = "".length();
                    nextLength = 24;
                    offset = -1;
                    lastBlock = true;
                }
                else break;
            }
            encryptedStrings = buffer;
            // Same size as buffer, so every index into encryptedStrings is also valid here.
            decryptedStrings = new String[10];
        } catch (Throwable e) { throw rethrow(e); }
    }

    /**
     * Returns the handle that bootstrapCallSite curries into each string site: a static method of
     * this class with bootstrapConstant's signature, looked up once and cached in cell 15. A
     * lookup failure becomes a LinkageError that is cached and thrown again by call() on this and
     * every later attempt.
     */
    private static MethodHandle constantBootstrap()
    {
        CallLinkage linkage = CallLinkage.cells.get(15);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(15, MethodHandles.lookup().findStatic(GameProfileTags.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallLinkage.linkage(15, null, CallLinkage.linkageFailure(ex));
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(15, null, er);
            }
        }
        return (MethodHandle) linkage.call();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) -> Object, the shape bootstrapConstant has.
     */
    private static MethodType constantBootstrapType()
    {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * Writes profile into value and returns the same tag. The name is written only when non-empty,
     * the id in toString form only when non-null, and the properties sub-tag only when the
     * property map has entries. Each property name maps to a list holding one compound per
     * Property, with its value and, when signed, its signature.
     */
    public static CompoundTag writeProfile(CompoundTag value, GameProfile profile)
    {
        try {
            // Seed for this method; each stringSite call XORs it again with its own constant, so
            // every key gets its own final seed.
            long seed = secretSeed ^ (0x35292c12c1818772L ^ 0x35296d2ff15809a4L);

            if(!StringUtil.isEmpty(profile.getName())) {
                value.putString(stringSite0(-1118683227 ^ -1118686012, 0x1a538eef5c4353c1L ^ 0x1e619db871b3be39L ^ seed), profile.getName());
            }

            if(profile.getId() != null)
                value.putString(stringSite1(58898236 ^ 58904365, 0x1758db0a1f2f52edL ^ 0x7c62b7fa981ccc6eL ^ seed), profile.getId().toString());

            if(!profile.getProperties().isEmpty())
            {
                final CompoundTag properties = new CompoundTag();
                // Walking keySet and then get(propName) visits every value under a name, so
                // several properties sharing a name end up in one list.
                for(Iterator<String> it = profile.getProperties().keySet().iterator(); it.hasNext();)
                {
                    final String propName = it.next();
                    final ListTag propValues = new ListTag();
                    for(Iterator<Property> pt = profile.getProperties().get(propName).iterator(); pt.hasNext();)
                    {
                        final Property property = (Property) pt.next();
                        final CompoundTag propValue = new CompoundTag();
                        propValue.putString(stringSite3(-658349656 ^ -658371559, 0x1def569defa300a7L ^ 0x62fb4b4b26aa8b88L ^ seed), property.getValue());
                        // Unsigned properties get no signature entry, and readProfile uses that
                        // absence to pick the unsigned Property constructor.
                        if(property.hasSignature())
                            propValue.putString(stringSite4(1905402412 ^ 1905419005, 0x16e996221323f712L ^ 0x26bef0233be95150L ^ seed), property.getSignature());
                        propValues.add(propValue);
                    }
                    properties.put(propName, propValues);
                }
                value.put(stringSite2(-1521534327 ^ -1521519433, 0x2cdec0cfcfa670b2L ^ 0xf6148339d955811L ^ seed), properties);
            }
            return value;
        } catch (Throwable e) { throw rethrow(e); }
    }

    /**
     * Reverses writeProfile. With Flags disabled, a missing name and id together yield null, a
     * missing or unparsable id yields a profile with a null id, and a missing properties compound
     * returns the profile with no properties. With Flags enabled, tags are read without presence
     * checks and no properties are added.
     */
    public static GameProfile readProfile(CompoundTag value)
    {
        try {
            long seed = secretSeed ^ (0xb31157401c8130deL ^ 0xb3112fd98b74ba20L);
            String name = null;
            // Read once, so every branch below sees the same mode.
            boolean checkplz = Flags.isEnabled();
            String s_id = null;

            // with the flag set, keys are read without checking that they exist
            final String nameKey = stringSite5(196668953 ^ 196670558, 0x46814c877768b792L ^ 0x21c1618ca7a2cf61L ^ seed);
            // With the flag clear, hasKey checks for type 8, the NBT string tag, so a key holding
            // another tag type is treated as absent.
            if(checkplz)
                name = value.getString(nameKey);
            else if(value.hasKey(nameKey, 8))
                name = value.getString(stringSite6(-1320976217 ^ -1320973370, 0xae3d66bb76dbdc55L ^ 0xaa0f4c48fc073585L ^ seed));

            final String idKey = stringSite7(247886790 ^ 247865270, 0x8589661b1c47c9e0L ^ 0xdcd98cdb5ce2c723L ^ seed);
            // Same presence rule as for the name: with the flag clear, the id is read only when it
            // is stored as a string tag.
            if(checkplz)
                s_id = value.getString(idKey);
            else if(value.hasKey(idKey, 8))
                s_id = value.getString(stringSite8(1888779534 ^ 1888748831, 0x2b7c9e9ecc43c30eL ^ 0x4046cbcaec5c59a5L ^ seed));

            final String idSource;
            // With the flag set the UUID is parsed from the name string; otherwise it is parsed
            // from the id string.
            if(checkplz)
                idSource = name;
            else {
                // Both empty means nothing identifies the profile, so null is returned instead of
                // a profile.
                if(StringUtil.isEmpty(name) && StringUtil.isEmpty(s_id)) return null;
                idSource = s_id;
            }

            UUID id;
            // Any parse failure, including the NullPointerException UUID.fromString throws on a
            // null input, leaves the id null instead of failing the read.
            try {
                id = UUID.fromString(idSource);
            } catch (Throwable ex) {
                id = null;
            }

            final GameProfile profile = new GameProfile(id, name);

            final String propertiesKey = stringSite9(-1455430392 ^ -1455450568, 0xcbd2736c6b7faed5L ^ 0xf81edd05550c3f57L ^ seed);
            final CompoundTag properties;
            if(checkplz)
                properties = value.getCompound(propertiesKey);
            else {
                // 10 is the NBT compound tag id; without a properties compound the profile is
                // returned as read so far.
                if(!value.hasKey(propertiesKey, 10)) return profile;
                properties = value.getCompound(stringSite10(-1396796820 ^ -1396777902, 0xe007c9db7ec4892eL ^ 0xc3b878838bdba5a5L ^ seed));
            }

            // with the flag set, the first key and the first list entry are read without a bounds check
            boolean skipKeyCheck = checkplz;
            // When skipKeyCheck starts true, the first pass skips hasNext, so the body runs at
            // least once; the flag is cleared at the top of the body, and later passes test
            // hasNext normally.
            for(Iterator<String> it = properties.getKeys().iterator(); skipKeyCheck || it.hasNext();)
            {
                skipKeyCheck = false;
                final String propName = it.next();
                // Type 10 asks for a list whose elements are compounds.
                final ListTag propValues = properties.getList(propName, 10);

                boolean skipIndexCheck = checkplz;
                // The same at-least-once rule as the outer loop, applied to list indices.
                for(int i = 0; skipIndexCheck || i < propValues.size(); ++i)
                {
                    skipIndexCheck = false;
                    final CompoundTag propValue = propValues.getCompound(i);
                    final String propText = propValue.getString(stringSite11(-2108980627 ^ -2108979161, 0x5843cedcdbff785cL ^ 0xe5ec520354f90a1L ^ seed));
                    // Whether a string-typed signature key is present decides between the signed
                    // and unsigned Property constructors, mirroring writeProfile.
                    final boolean signed = propValue.hasKey(stringSite12(-394125666 ^ -394119366, 0xa2c0989d6f0a5974L ^ 0xbb714a4e84b09260L ^ seed), 8);

                    // Properties are added only when the flag is clear; with it set, the entries
                    // are read and then discarded.
                    if(!checkplz) {
                        // The profile's property map is a multimap, so put adds rather than
                        // replaces and each list entry becomes its own Property under the same
                        // name.
                        if(signed)
                            profile.getProperties().put(propName, new Property(propName, propText, propValue.getString(stringSite13(1409069427 ^ 1409085858, 0x1e1b5ea67e6c89beL ^ 0x2e4c0103f18a2bd4L ^ seed))));
                        else
                            profile.getProperties().put(propName, new Property(propName, propText));
                    }
                }
            }

            return profile;
        } catch (Throwable e) { throw rethrow(e); }
    }

    /**
     * Decodes Java modified UTF-8 bytes that have no length prefix. Bytes below 0xC0 are taken as
     * single chars, 0xC0-0xDF start a two-byte sequence, and higher bytes start a three-byte one.
     * Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9, and E2 82 AC gives 0x2000 | 0x80 | 0x2C =
     * 0x20AC.
     */
    private static String decodeModifiedUtf8(byte[] input)
    {
        final int inputLength = input.length;
        int witness = 0;
        // Each input byte yields at most one char, so input length is an upper bound; witness
        // counts the chars actually written and trims the result.
        final char stringBytes[] = new char[inputLength];
        for(int index = 0; index < inputLength;)
        {
            final int nextByte = 0xFF & input[index];
            if(nextByte < 0xC0) stringBytes[witness++] = (char) nextByte;
            else if(nextByte < 0xE0) stringBytes[witness++] = (char) (((char) (nextByte & 0x1F)) << 6 | ((char)(input[++index] & 0x3F)));
            else if(index < (inputLength - 2))
                stringBytes[witness++] = (char) (((char)((char)(nextByte & 0x0F) << 12 | ((char)(input[++index] & 0x3F) << 6))) | ((char)(input[++index] & 0x3F)));
            // Steps past the lead byte; any continuation bytes were already consumed by the
            // pre-increments above.
            ++index;
        }
        return new String(stringBytes, 0, witness);
    }

    /**
     * Compares tag trees by structure. Compounds are compared over the first tag's keys only, so
     * first matches whenever its entries are a subset of second's. With ignoreListOrder, each
     * element of first must match some element of second; for example, [a, a] matches [a, b],
     * because both a's can match the same element and extra elements of second are not checked.
     * Other tags, and lists when order matters, fall back to equals.
     */
    public static boolean tagsEqual(Value first, Value second, boolean ignoreListOrder)
    {
        try {

            // The same reference, or a null first tag, counts as a match; a null second tag with a
            // non-null first does not.
            if(first == second) return true;
            else if(first == null) return true;
            else if(second == null) return false;
            else if(! first.getClass().equals(second.getClass())) return false;
            else if(first instanceof CompoundTag)
            {
                CompoundTag tag1 = (CompoundTag) first;
                CompoundTag tag2 = (CompoundTag) second;
                for(Iterator<String> it = tag1.getKeys().iterator(); it.hasNext();)
                {
                    final String key = (String) it.next();
                    // A key missing from second gives a null second value, which fails the
                    // recursive call for any non-null first entry.
                    if(! tagsEqual(tag1.get(key), tag2.get(key), ignoreListOrder))
                        return false;
                }
                return true;
            }
            else if((first instanceof ListTag) && ignoreListOrder)
            {
                ListTag tag1 = (ListTag) first;
                ListTag tag2 = (ListTag) second;
                // An empty first list matches only an empty second list; without this check the
                // loop below would accept any second list.
                if(tag1.size() == 0)
                {
                    if(tag2.size() != 0) return false;
                    else return true;
                }

                for(int i = 0; i < tag1.size(); ++i)
                {
                    final Value value1 = tag1.get(i);
                    boolean found = false;

                    // Linear search, so comparing two lists of n elements can cost up to n*n
                    // recursive calls.
                    for(int j = 0; j < tag2.size(); ++j)
                    {
                        if(tagsEqual(value1, tag2.get(j), ignoreListOrder))
                        {
                            found = true;
                            break;
                        }
                    }

                    if(! found) return false;
                }

                return true;
            }
            else return first.equals(second);
        } catch (Throwable e) { throw rethrow(e); }
    }

    /**
     * Runs on a string site's first call, with that call's decryption index and seed boxed in
     * node. It decrypts the string, then retargets the site to a constant handle, so later calls
     * return the same string without decrypting; each site must therefore always be called with
     * the same arguments.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String unused, Object node[])
    {
        int index = ((Integer) node[0]).intValue();
        long initialSeed = ((Long) node[1]).longValue();
        String string = decryptString(index, initialSeed);
        MethodHandle constantTarget = MethodHandles.constant(String.class, string);
        // dropArguments at position 0 adds int and long parameters, so the new target keeps the
        // site's (int, long) -> String type, which setTarget requires.
        mutableCallSite.setTarget(MethodHandles.dropArguments(constantTarget, 0,
                        int.class, long.class));
        return string;
    }

    /**
     * Returns the string in slot decryptionIndex ^ (seed & 0x7FFF) ^ 1775. On first use it
     * decrypts that slot with a DES key built from seed, the same way the static initializer
     * builds its key, and caches the result in decryptedStrings. Only the low 15 bits of seed take
     * part in choosing the slot, while all 64 bits form the key.
     */
    private static String decryptString(int decryptionIndex, long seed)
    {
        try {
            int index = decryptionIndex ^ (int) (seed & 0x7FFF) ^ 1775;
            String value = decryptedStrings[index];
            if(value == null)
            {
                Object state[] = null;
                try {
                    // Keying by thread id gives each calling thread its own Cipher, so threads do
                    // not re-initialise one shared instance.
                    Long id = Thread.currentThread().getId();
                    state = (Object[]) cipherStates.get(id);
                    if(state == null)
                    {
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        cipherStates.put(id, state);
                    }
                } catch (Exception ex) {
                    // A failure to obtain the DES provider objects is wrapped with this fixed
                    // message.
                    throw new RuntimeException("flashy/uO", ex);
                }

                byte key[] = new byte[8];
                key[0] = (byte) (seed >>> 56);
                for(int i = 1; i < 8; i++)
                    key[i] = (byte) (seed << i * 8 >>> 56);

                DESKeySpec keySpec = new DESKeySpec(key);
                SecretKey secretKey = ((SecretKeyFactory)state[1]).generateSecret(keySpec);
                ((Cipher)state[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)state[2]);
                // ISO-8859-1 turns each char of the first-pass output back into exactly one
                // ciphertext byte.
                final byte keyBytes[] = encryptedStrings[index].getBytes("ISO-8859-1");
                value = decodeModifiedUtf8(((Cipher)state[0]).doFinal(keyBytes));
                decryptedStrings[index] = value;
            }
            return decryptedStrings[index];
        } catch (Throwable e) { throw rethrow(e); }
    }

    // ---------------------------------------------------
    // indy call stubs and linkage handling
    // ---------------------------------------------------
    private static MethodHandle callSiteBootstrap()
    {
        CallLinkage linkage = CallLinkage.cells.get(1);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(1, MethodHandles.lookup().findStatic(GameProfileTags.class, "", callSiteBootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallLinkage.linkage(1, null, CallLinkage.linkageFailure(ex));
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(1, null, er);
            }
        }
        return (MethodHandle) linkage.call();
    }
    private static MethodType callSiteBootstrapType(){
        // (Lookup, String, MethodType) -> CallSite, the standard invokedynamic bootstrap shape.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    /**
     * Builds a MutableCallSite of the requested type whose first target forwards to the constant
     * bootstrap. asCollector packs the site's type.parameterCount() trailing arguments, the int
     * and the long, into an Object[]. insertArguments supplies the lookup, the site itself and the
     * name in front, and explicitCastArguments boxes the primitives to fit the site's type.
     * Passing the site in lets bootstrapConstant replace this target later.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String unused, MethodType type)
    {
        MutableCallSite callSite = new MutableCallSite(type);
        try {
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constantBootstrap().asCollector(Object[].class, type.parameterCount()),
                    0,
                    new Object[]
                            {lookup, callSite, unused}), type));
        } catch (Exception ex) {
            // Any setup failure is wrapped with the name and type, so the message shows which site
            // failed.
            throw new RuntimeException("flashy/uO" + " : " + unused + " : " + type.toString(),
                    ex);
        }
        return callSite;
    }
    /**
     * Throws ex unchanged, checked or not, by casting it to an inferred unchecked type; the
     * RuntimeException return type only lets callers write throw rethrow(e) so the compiler sees
     * that branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T { throw (T) ex; }

    /**
     * Returns one fixed tag key. Its call site is built on first use via callSiteBootstrap and
     * cached in cell 0, and later calls reuse it; a linking error is cached and thrown again on
     * each call. The first call's arguments decide the string, because bootstrapConstant pins it.
     */
    private static String stringSite0(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(0);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(0,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(0, null, er);
            }
        }
        try {
            // invokeExact needs exactly the (int, long) -> String type shared by stringSiteType
            // and the site's target, and the cast to String is part of that match.
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            // Whatever the target throws is rethrown unchanged.
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * The one type shared by every string site, which each site's target must keep.
     */
    private static MethodType stringSiteType(){
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Same pattern as stringSite0, with its own site cached in cell 2, so its string is pinned
     * independently.
     */
    private static String stringSite1(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(2);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(2,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(2, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 3.
     */
    private static String stringSite2(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(3);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(3,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(3, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 4.
     */
    private static String stringSite3(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(4);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(4,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(4, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 5.
     */
    private static String stringSite4(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(5);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(5,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(5, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 6.
     */
    private static String stringSite5(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(6);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(6,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(6, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 7; readProfile reads the name with it after checking
     * the key from stringSite5.
     */
    private static String stringSite6(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(7);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(7,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(7, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 8.
     */
    private static String stringSite7(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(8);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(8,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(8, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 9; readProfile reads the id with it after checking
     * the key from stringSite7.
     */
    private static String stringSite8(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(9);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(9,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(9, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 10.
     */
    private static String stringSite9(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(10);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(10,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(10, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 11.
     */
    private static String stringSite10(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(11);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(11,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(11, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 12.
     */
    private static String stringSite11(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(12);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(12,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(12, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 13.
     */
    private static String stringSite12(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(13);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(13,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(13, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    /**
     * Same pattern as stringSite0, using cell 14, the last string-site slot.
     */
    private static String stringSite13(int decryptionIndex, long seed) {
        CallLinkage linkage = CallLinkage.cells.get(14);
        if(linkage == null) {
            try {
                linkage = CallLinkage.linkage(14,
                        CallLinkage.linkageSite(callSiteBootstrap(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError er) {
                linkage = CallLinkage.linkage(14, null, er);
            }
        }
        try {
            return (String)((CallSite)linkage.call()).getTarget().invokeExact(decryptionIndex, seed);
        } catch (Throwable ex) {
            throw CallLinkage.linkageThrow(ex);
        }
    }

    // caches each linked call site or bootstrap handle, or the error raised while linking it
    private static final class CallLinkage
    {
        /**
         * Sixteen slots: 0 and 2-14 hold the fourteen string sites, while 1 and 15 hold the two
         * bootstrap handles.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(16);
        final Object value;
        /**
         * Set when linking failed; call() checks it before value.
         */
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new entry only if the slot is still empty, then returns whatever the slot
         * holds, so threads racing to link the same slot all use the first entry stored.
         */
        static CallLinkage linkage(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown on every call, so a failed link is never retried.
         */
        Object call() {
            if(error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes bootstrap with (lookup, name, type) and checks that the result is a CallSite
         * whose target type equals arguments[2]. Errors pass through unchanged; any other
         * throwable, including the exceptions from these checks, is wrapped in
         * BootstrapMethodError.
         */
        static Object linkageSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if(!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error er) {
                throw er;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Invokes a constant bootstrap after checking that it takes at least two parameters with a
         * Lookup first. It then converts the result through an identity handle of the class in
         * arguments[2], so a value of the wrong type raises an exception that ends up wrapped in
         * BootstrapMethodError.
         */
        static Object linkageConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if(bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error er) {
                throw er;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * is; otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * become their matching Errors, and anything else becomes IncompatibleClassChangeError.
         * The original cause, or the exception itself when there is none, is attached.
         */
        static LinkageError linkageFailure(ReflectiveOperationException thrown) {
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if(thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if(thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as the outer rethrow method, used for exceptions thrown by
         * string-site targets.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException linkageThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}

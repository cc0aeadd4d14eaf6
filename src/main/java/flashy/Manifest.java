/*
 * Builds, parses and prints a layered manifest whose text form is
 * version;entries;revision;options. Entries are comma-separated counter specs, and options are
 * names with optional parenthesised key=value pairs. parse splits the text and hands the entry
 * field to parseEntries, which calls parseEntry for each spec with a running offset; it then reads
 * the revision and options, and falls back to createDefault when the version or entry list is
 * unusable. assignOffsets must run after entries are added so each counter's start position is
 * set. A few literal strings come from a DES-decrypted table reached through lazily linked method
 * handles and mutable call sites, each cached in a CallLinkage cell.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Manifest
{
    /**
     * Ciphertext table filled by the static initializer and indexed by slot; decryptString
     * decrypts from here.
     */
    private static final String[] encodedStrings;
    /**
     * Class-wide value computed once at class load; each method XORs it with its own constant to
     * get a local seed for string lookups.
     */
    private static final long key = CachedNode.combine(0xf0a6db2bf37e26f4L ^ 0x3e47ace0522e0660L, 0xd00df6a83d7faa8L ^ 0xfb98ad43000acc96L, MethodHandles.lookup().lookupClass()).findNext(0xbd9ccd4fd2a945b4L ^ 0xbd9cb4d3f8103e9dL);
    /**
     * Plaintext cache parallel to encodedStrings; a null slot means that string has not been
     * decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Keyed by thread id; each value is the {Cipher, SecretKeyFactory, IvParameterSpec} triple
     * built by getCipher.
     */
    private static final Map<Long, Object[]> cipherCache = new HashMap<>(13);
    /**
     * Order matters: assignOffsets accumulates positions in this order and toString prints entries
     * in it.
     */
    private final List<LabeledCounter> entries = Lists.newArrayList();
    /**
     * Option name to parameter map; parse stores lowercased names, and toString lowercases names
     * again on output.
     */
    private final Map<String, Map<String, String>> options;
    /**
     * Written as the third field of toString; parse and createDefault default it to
     * Biome.plainsDefault.biomeId.
     */
    private int revision;
    
    // Decrypts the packed string table: each blob holds chunks, each chunk followed by the next chunk's length.
    static {
        try {
            // Per-initializer seed; its eight bytes become the DES key below.
            final long seed = key ^ (0xadd092c7faba2445L ^ 0xadd08563cc00deffL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Unpacks the seed big-endian: byte i is the seed shifted left by 8*i then down by 56,
            // so i=1 takes bits 55..48 and i=7 the lowest byte.
            keyBytes[0] = (byte)(seed >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(seed << i * 8 >>> 56);
            }
            // CBC with an all-zero IV, the same parameters getCipher builds later.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] strings = new String[4];
            int count = 0;
            final String[] blobs = { "", "" };
            for (final String blob : blobs) {
                // The first chunk has a fixed length of 16; every later chunk's length is the char
                // value stored just before it.
                int chunkLength = 16;
                int pos = 0;
                while (true) {
                    final String chunk = blob.substring(pos, pos + chunkLength);
                    // ISO-8859-1 maps each char 0..255 to exactly one byte, so the string's chars
                    // come back as the ciphertext bytes.
                    strings[count++] = fromModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    pos += chunkLength;
                    if (pos >= blob.length()) {
                        break;
                    }
                    chunkLength = blob.charAt(pos);
                    ++pos;
                }
            }
            encodedStrings = strings;
            // Same size as the ciphertext table so slots line up one to one.
            decodedStrings = new String[4];
        }
        catch (Throwable t) {
            // rethrow lets checked exceptions leave the static initializer without being declared.
            throw rethrow(t);
        }
    }
    
    /**
     * entries and options start empty and revision is 0 until setRevision is called.
     */
    public Manifest() {
        this.options = Maps.newHashMap();
    }
    
    public void setRevision(final int revision) {
        this.revision = revision;
    }
    
    /**
     * Sets each entry's count to the running sum of the multipliers before it; multipliers 1, 2, 1
     * give starts 0, 1, 3.
     */
    public void assignOffsets() {
        int i = 0;
        for (final LabeledCounter lc : this.entries) {
            lc.setCount(i);
            i += lc.getMultiplier();
        }
    }
    
    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder();
        // The version field is always 3, whatever version the manifest was parsed from.
        s.append(3);
        s.append(";");
        for (int i = 0; i < this.entries.size(); ++i) {
            if (i > 0) {
                s.append(",");
            }
            s.append(this.entries.get(i).toString());
        }
        s.append(";");
        s.append(this.revision);
        // Options appear in HashMap iteration order, joined by commas.
        if (!this.options.isEmpty()) {
            s.append(";");
            int j = 0;
            for (final Map.Entry<String, Map<String, String>> optionPair : this.options.entrySet()) {
                if (j++ > 0) {
                    s.append(",");
                }
                // Only the option name is lowercased; parameter keys and values are written as
                // stored, space-separated inside parentheses.
                s.append(optionPair.getKey().toLowerCase());
                final Map<String, String> ops = optionPair.getValue();
                if (!ops.isEmpty()) {
                    s.append("(");
                    int i2 = 0;
                    for (final Map.Entry<String, String> op : ops.entrySet()) {
                        if (i2++ > 0) {
                            s.append(" ");
                        }
                        s.append(op.getKey());
                        s.append("=");
                        s.append(op.getValue());
                    }
                    s.append(")");
                }
            }
        }
        else {
            s.append(";");
        }
        return s.toString();
    }
    
    /**
     * Returns the live map; parse and createDefault add options through it.
     */
    public Map<String, Map<String, String>> getOptions() {
        return this.options;
    }
    
    public int getRevision() {
        return this.revision;
    }
    
    /**
     * Runs on a call site's first invocation: it decrypts the string and then points the site at a
     * constant handle that ignores the (int, long) arguments. Later calls return the cached string
     * without decrypting, and this first call returns it directly.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] bootstrapArgs) {
        // bootstrapArgs holds the call's index and seed, collected into an array by bootstrapSite.
        name = decryptString((int)bootstrapArgs[0], (long)bootstrapArgs[1]);
        MethodHandle methodHandle = MethodHandles.constant(String.class, name);
        Class<?>[] argumentTypes = new Class[2];
        argumentTypes[0] = int.class;
        argumentTypes[1] = long.class;
        methodHandle = MethodHandles.dropArguments(methodHandle, 0, argumentTypes);
        callSite.setTarget(methodHandle);
        return name;
    }
    
    /**
     * Creates a mutable call site whose first target gathers the call arguments into an Object[]
     * and forwards them, with lookup, site and name already bound, to the constant bootstrap
     * handle.
     */
    private static CallSite bootstrapSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite callSite = new MutableCallSite(type);
        try {
            MethodHandle varargs = constantBootstrapHandle();
            varargs = varargs.asCollector(Object[].class, type.parameterCount());
            varargs = MethodHandles.insertArguments(varargs, 0, new Object[] { lookup, callSite, name });
            // Adapts the Object return and boxed arguments to the site's exact type, so
            // invokeExact with (int, long)String matches.
            varargs = MethodHandles.explicitCastArguments(varargs, type);
            callSite.setTarget(varargs);
        }
        catch (Exception ex) {
            // Any failure while building the adapter chain is wrapped with the site name and type
            // in the message.
            throw new RuntimeException("flashy/CJ : " + name + " : " + type.toString(), ex);
        }
        return callSite;
    }
    
    /**
     * Decodes modified UTF-8 by lead byte: below 192 one byte, below 224 two bytes (5+6 bits),
     * otherwise three bytes (4+6+6 bits). For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
     */
    private static String fromModifiedUtf8(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        // A char count never exceeds the byte count, so the array is large enough and count trims
        // it.
        final char[] out = new char[length];
        for (int i = 0; i < length; ++i) {
            final int b = bytes[i] & 0xFF;
            if (b < 192) {
                out[count++] = (char)b;
            }
            else if (b < 224) {
                out[count++] = (char)((char)(b & 0x1F) << 6 | (char)(bytes[++i] & 0x3F));
            }
            else if (i < length - 2) {
                out[count++] = (char)((char)(b & 0xF) << 12 | (char)(bytes[++i] & 0x3F) << 6 | (char)(bytes[++i] & 0x3F));
            }
        }
        return new String(out, 0, count);
    }
    
    public static Manifest parse(final String manifest) {
        // Local seed used to decrypt the option delimiter and default option key below.
        final long seed = key ^ (0x5e67e2c9a5c1e037L ^ 0x5e67fb5ef8885d1fL);
        final boolean asyncCheck = StartupQuery.getAsyncCheck();
        // A null manifest yields the default when the async check is off.
        if (!asyncCheck && manifest == null) {
            return createDefault();
        }
        // The limit -1 keeps trailing empty fields, so 3;a;1; splits into four fields, the last
        // empty.
        final String[] data = manifest.split(";", -1);
        // A single field is read as a bare entry list of version 0; an unparsable version also
        // becomes 0.
        final int version = (!asyncCheck && data.length == 1) ? 0 : FastMath.parseIntOr(data[0], 0);
        if ((!asyncCheck && version < 0) || version > 3) {
            return createDefault();
        }
        final Manifest manifestObj = new Manifest();
        int nextStart;
        if (asyncCheck) {
            nextStart = data.length;
        }
        else {
            // Without a version field the entries are in data[0], otherwise in data[1].
            nextStart = data.length == 1 ? 0 : 1;
        }
        final List<LabeledCounter> entries = parseEntries(version, data[nextStart++]);
        // An empty list or any unreadable entry discards the whole manifest in favour of the
        // default.
        if (entries == null || entries.isEmpty()) {
            return createDefault();
        }
        manifestObj.getEntries().addAll(entries);
        // Recomputes start positions over the final list.
        manifestObj.assignOffsets();
        int revision = Biome.plainsDefault.biomeId;
        // Version 0 carries only entries; revision and options are read only from version 1 on,
        // and only when those fields exist.
        if (version > 0 && data.length > nextStart) {
            revision = FastMath.parseIntOr(data[nextStart++], revision);
        }
        manifestObj.setRevision(revision);
        if (version > 0 && data.length > nextStart) {
            // The options field is lowercased before splitting, so stored names and parameters are
            // all lowercase.
            final String[] opsStrs = data[nextStart++].toLowerCase().split(",");
            for (final String opsStr : opsStrs) {
                // Splits each option into a name and the rest at the decrypted delimiter, into at
                // most two parts.
                final String[] opsData = opsStr.split(decryptDelimiter(-138617081 ^ -138609838, 0xa08350f090d989f3L ^ 0x87a43617a2c6d00eL ^ seed), 2);
                final Map<String, String> opData = Maps.newHashMap();
                // Options with an empty name are skipped entirely.
                if (opsData[0].length() > 0) {
                    manifestObj.getOptions().put(opsData[0], opData);
                    // Parameters are read only when the rest ends with ")" and is longer than one
                    // char. The ")" is cut off, pairs are split on spaces and then at the first
                    // "=". For example, size=3 x) yields {size=3}, and x is ignored.
                    if (opsData.length > 1 && opsData[1].endsWith(")") && opsData[1].length() > 1) {
                        final String[] opsStrs2 = opsData[1].substring(0, opsData[1].length() - 1).split(" ");
                        for (final String opStr : opsStrs2) {
                            final String[] opData2 = opStr.split("=", 2);
                            if (opData2.length == 2) {
                                opData.put(opData2[0], opData2[1]);
                            }
                        }
                    }
                }
            }
            // When an options field was present, the default option below is not added.
            return manifestObj;
        }
        // Manifests without an options field get one option with empty parameters under a
        // decrypted key.
        manifestObj.getOptions().put(decryptOptionKey(-1045932420 ^ -1045944912, 0x3d9943bad1da01bdL ^ 0x6a8fc8be71d60fdaL ^ seed), Maps.newHashMap());
        return manifestObj;
    }
    
    /**
     * Maps the index to a slot by XOR with the seed's low 15 bits and a fixed value. It decrypts
     * that slot once, using a DES key made from the seed's eight bytes, and caches the result in
     * decodedStrings.
     */
    private static String decryptString(final int index, final long seed) {
        try {
            final int slot = index ^ (int)(seed & 0x7FFFL) ^ 26670;
            if (Manifest.decodedStrings[slot] == null) {
                final Object[] cipher = getCipher();
                final byte[] bytes = new byte[8];
                bytes[0] = (byte)(seed >>> 56);
                for (int i = 1; i < 8; ++i) {
                    bytes[i] = (byte)(seed << i * 8 >>> 56);
                }
                final DESKeySpec keySpec = new DESKeySpec(bytes);
                final SecretKey secretKey = ((SecretKeyFactory)cipher[1]).generateSecret(keySpec);
                ((Cipher)cipher[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cipher[2]);
                final byte[] encoded = Manifest.encodedStrings[slot].getBytes("ISO-8859-1");
                // Reached only on the first request for a slot; the cipher is re-initialised
                // because the key depends on each call's seed.
                Manifest.decodedStrings[slot] = fromModifiedUtf8(((Cipher)cipher[0]).doFinal(encoded));
            }
            return Manifest.decodedStrings[slot];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    // One cipher set per thread: cipher, key factory and IV.
    private static Object[] getCipher() {
        try {
            // The boxed thread id is the map key, so each thread reuses its own cipher objects.
            final Long currentThreadId = Thread.currentThread().getId();
            Object[] array = Manifest.cipherCache.get(currentThreadId);
            if (array == null) {
                array = new Object[3];
                array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                array[1] = SecretKeyFactory.getInstance("DES");
                array[2] = new IvParameterSpec(new byte[8]);
                Manifest.cipherCache.put(currentThreadId, array);
            }
            return array;
        }
        catch (Exception e) {
            throw new RuntimeException("flashy/CJ", e);
        }
    }
    
    public List<LabeledCounter> getEntries() {
        return this.entries;
    }
    
    /**
     * Parses one count<sep>block spec into a LabeledCounter whose count is set to the given
     * offset. It returns null when the count is not a number, when a version 3 block name is
     * unknown, or on any other parsing exception.
     */
    private static LabeledCounter parseEntry(final int version, final String str, final int offset) {
        final long seed = key ^ (0xe0001f7ea344c7baL ^ 0xe0004bbe858d5e5dL);
        final String[] parts;
        if (version >= 3) {
            // Version 3 and later split at a decrypted separator into at most two parts.
            parts = str.split(decryptSplitter(-127711610 ^ -127723888, 0x7d378c04f633e751L ^ 0x10e27da3c2c06e22L ^ seed), 2);
        }
        else {
            parts = str.split("", 2);
        }
        int count = 1;
        int meta = 0;
        // Without a count part, the count stays 1.
        if (parts.length == 2) {
            try {
                count = Integer.parseInt(parts[0]);
                // Clamps so offset plus count stays at most 256; offset 250 with count 10 becomes
                // 6.
                if (offset + count >= 256) {
                    count = 256 - offset;
                }
            }
            catch (Throwable t) {
                return null;
            }
            // Negative counts become 0 rather than failing.
            if (count < 0) {
                count = 0;
            }
        }
        Block block;
        try {
            final String s = parts[parts.length - 1];
            // Before version 3, the block is a numeric id with an optional :meta suffix.
            if (version < 3) {
                final String[] idData = s.split(":", 2);
                if (idData.length > 1) {
                    meta = Integer.parseInt(idData[1]);
                }
                block = Block.getById(Integer.parseInt(idData[0]));
            }
            else {
                // Version 3 first tries the first two parts as a namespaced name with an optional
                // third part as meta. If that name is unknown, it uses the first part alone with
                // the second as meta. So stone:2 falls back to block stone, meta 2, when stone:2
                // itself is not a block name.
                final String[] nameData = s.split(":", 3);
                if (nameData.length > 1) {
                    block = Block.getByName(nameData[0] + ":" + nameData[1]);
                }
                else {
                    block = null;
                }
                if (block != null) {
                    meta = nameData.length > 2 ? Integer.parseInt(nameData[2]) : 0;
                }
                else {
                    block = Block.getByName(nameData[0]);
                    if (block != null) {
                        meta = nameData.length > 1 ? Integer.parseInt(nameData[1]) : 0;
                    }
                }
                if (block == null) {
                    return null;
                }
            }
            // Air always gets meta 0, and any meta outside 0..15 is reset to 0.
            if (block == Blocks.air) {
                meta = 0;
            }
            if (meta < 0 || meta > 15) {
                meta = 0;
            }
        }
        catch (Throwable t) {
            return null;
        }
        final LabeledCounter labeledCounter = new LabeledCounter(version, count, block, meta);
        labeledCounter.setCount(offset);
        return labeledCounter;
    }
    
    /**
     * Splits on commas and parses each spec at the running offset, advancing it by each entry's
     * multiplier. Null or empty input, or one failed entry, returns null.
     */
    private static List<LabeledCounter> parseEntries(final int version, final String str) {
        if (str == null || str.length() < 1) {
            return null;
        }
        final List<LabeledCounter> list = Lists.newArrayList();
        int offset = 0;
        final String[] split = str.split(",");
        for (final String s : split) {
            final LabeledCounter labeledCounter = parseEntry(version, s, offset);
            if (labeledCounter == null) {
                return null;
            }
            list.add(labeledCounter);
            offset += labeledCounter.getMultiplier();
        }
        return list;
    }
    
    /**
     * Builds grass, stone and dirt entries with first constructor arguments 1, 2, 1, revision from
     * Biome.plainsDefault, and one option with no parameters under a decrypted key.
     */
    public static Manifest createDefault() {
        final long seed = key ^ (0x16212b4800a96189L ^ 0x1621095083db84dcL);
        final Manifest manifest = new Manifest();
        manifest.setRevision(Biome.plainsDefault.biomeId);
        manifest.getEntries().add(new LabeledCounter(1, Blocks.grass));
        manifest.getEntries().add(new LabeledCounter(2, Blocks.stone));
        manifest.getEntries().add(new LabeledCounter(1, Blocks.dirt));
        // Offsets must be assigned after all three entries are added.
        manifest.assignOffsets();
        manifest.getOptions().put(decryptDefaultKey(-1714527664 ^ -1714551572, 0x87a3f5f4bd37916eL ^ 0xb9b22d6b22f7d206L ^ seed), Maps.newHashMap());
        return manifest;
    }
    
    /**
     * Throws any Throwable unchecked: the cast to T is erased, so callers can write throw
     * rethrow(t) without declaring checked exceptions; it never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    /**
     * Looks up once, and caches in cell 0, the static handle matching constantBootstrapType. A
     * lookup failure is stored as a LinkageError and thrown again on every later get.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallLinkage callLinkage = CallLinkage.cells.get(0);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(0, MethodHandles.lookup().findStatic(Manifest.class, "", constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective exceptions are turned into the matching LinkageError before being
                // stored.
                callLinkage = CallLinkage.keep(0, null, CallLinkage.failure(ex));
            }
            catch (LinkageError keep) {
                callLinkage = CallLinkage.keep(0, null, keep);
            }
        }
        return (MethodHandle)callLinkage.get();
    }
    
    private static MethodType constantBootstrapType() {
        // (Lookup, MutableCallSite, String, Object[]) returning Object, the shape
        // bootstrapConstant has.
        final Class<?>[] parameterArray = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameterArray);
    }
    
    /**
     * Links a call site of type (int, long)String once, in cell 1, through the site bootstrap
     * handle, then invokes its current target. The first call decrypts and rebinds the target;
     * later calls return the constant.
     */
    private static String decryptDelimiter(final int index, final long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(1);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(1, CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError keep) {
                callLinkage = CallLinkage.keep(1, null, keep);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            // Rethrows whatever the target threw, unchecked and unwrapped.
            throw CallLinkage.pass(t);
        }
    }
    
    /**
     * Cached in cell 2 and shared by the four string accessors, which each link their own call
     * site through it.
     */
    private static MethodHandle siteBootstrapHandle() {
        CallLinkage callLinkage = CallLinkage.cells.get(2);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(2, MethodHandles.lookup().findStatic(Manifest.class, "", siteBootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                callLinkage = CallLinkage.keep(2, null, CallLinkage.failure(ex));
            }
            catch (LinkageError keep) {
                callLinkage = CallLinkage.keep(2, null, keep);
            }
        }
        return (MethodHandle)callLinkage.get();
    }
    
    private static MethodType siteBootstrapType() {
        // (Lookup, String, MethodType) returning CallSite, the shape bootstrapSite has.
        final Class<?>[] parameterArray = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameterArray);
    }
    
    private static MethodType decryptType() {
        // The exact type each call site must have for invokeExact(int, long) with a String cast.
        final Class<?>[] parameterArray = { int.class, long.class };
        return MethodType.methodType(String.class, parameterArray);
    }
    
    /**
     * Same linking scheme as decryptDelimiter, with its own call site in cell 3, so its string is
     * cached separately.
     */
    private static String decryptOptionKey(final int index, final long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(3);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(3, CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError keep) {
                callLinkage = CallLinkage.keep(3, null, keep);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    /**
     * Same linking scheme as decryptDelimiter, with its own call site in cell 4.
     */
    private static String decryptSplitter(final int index, final long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(4);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(4, CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError keep) {
                callLinkage = CallLinkage.keep(4, null, keep);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    /**
     * Same linking scheme as decryptDelimiter, with its own call site in cell 5.
     */
    private static String decryptDefaultKey(final int index, final long seed) {
        CallLinkage callLinkage = CallLinkage.cells.get(5);
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep(5, CallLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError keep) {
                callLinkage = CallLinkage.keep(5, null, keep);
            }
        }
        try {
            return (String)((CallSite)callLinkage.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }
    
    /**
     * One linked value or the LinkageError from linking it, stored per cell so a link attempt,
     * successful or not, is recorded once.
     */
    private static final class CallLinkage
    {
        /**
         * Six cells, indices 0 to 5, one for each lazily linked accessor above.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;
        
        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet makes the first stored result win; the re-read returns that winner, so
         * racing threads all use the same linkage.
         */
        static CallLinkage keep(final int cell, final Object value, final LinkageError linkageError) {
            CallLinkage.cells.compareAndSet(cell, null, new CallLinkage(value, linkageError));
            return CallLinkage.cells.get(cell);
        }
        
        /**
         * A stored error is thrown on every access instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes the bootstrap with (lookup, name, type) and checks that the result is a CallSite
         * whose target type equals args[2]. Errors pass through unchanged; anything else is
         * wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... args) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Returns the cause if it is already a LinkageError. Otherwise it maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their Error
         * counterparts, and anything else to IncompatibleClassChangeError, with the original cause
         * attached.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Same unchecked-rethrow trick as rethrow, used by the accessors' catch blocks.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}

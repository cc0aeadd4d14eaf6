/*
 * Loads one JSON description named after a source, builds named value slots and typed module
 * entries from it, and pushes them into GL state when activated. The constructor reads the
 * resource, fills names, raw names and entries, loads two assets, takes a revision number from
 * Registry3 and enables itself there, then resolveIds matches every name against that revision
 * through GlCap and drops names that don't match. Callers then fill slots with put and switch
 * state with activate and reset, which share the static current and activeId fields across all
 * instances. Every literal passed to JsonUtil or the log comes from a stringSite method, which
 * decrypts one entry of a static table on its first call and returns it as a constant after that.
 */
package flashy;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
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

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModConfig
{
    /**
     * Assigned in the static initializer only after the string table is decrypted; resolveIds logs
     * through it.
     */
    private static final Logger log;
    /**
     * Ciphertext chunks split out of the packed table by the static initializer, 31 slots;
     * decryptString reads each one back as ISO-8859-1 bytes, one byte per char.
     */
    private static final String[] encryptedStrings;
    /**
     * Plaintext cache indexed like encryptedStrings; a null slot means that entry has not been
     * decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Base value that each method XORs with its own constant to form the context it passes to the
     * stringSite calls; the static initializer derives its DES key from it the same way.
     */
    private static final long key = CachedNode.combine(0xb58c31c7fc6f2eb5L ^ 0xd3df256a5147cba3L, 0x7c5b08a60d73f238L ^ 0x14e55b920297ff67L, MethodHandles.lookup().lookupClass()).findNext(0x4b46a0cc38cf466aL ^ 0x4b467b01b472eeeaL);
    /**
     * Maps the calling thread's id to a Cipher, SecretKeyFactory and IvParameterSpec triple, so
     * each thread initialises its own Cipher in decryptString.
     */
    private static final Map threadCipherCache = new HashMap(13);
    /**
     * Instance most recently activated, shared by all instances; reset sets it back to null.
     */
    private static ModConfig current;
    private final String sourceName;
    private final boolean fastMode;
    /**
     * Null when the constructor skips parsing, in which case activate has no settings to apply.
     */
    private final BlendState settings;
    /**
     * Name to bound object; activate understands Frame, ImageProcessor and Integer values, and a
     * null or absent value leaves that slot unbound.
     */
    private final Map values;
    /**
     * Names from the first array in file order; after resolveIds it holds only names that matched,
     * so position j here lines up with position j of resolvedIds.
     */
    private final List names;
    /**
     * Strings from the second array; null when parsing is skipped or the array is absent.
     */
    private final List rawNames;
    /**
     * Filled at the end of the constructor so that indexes[k] is the GlCap index of rawNames[k];
     * null whenever rawNames is null.
     */
    private final List indexes;
    /**
     * GlCap id of each kept name, in the same order as names.
     */
    private final List resolvedIds;
    /**
     * GlCap id of each entry that resolved, in entry order; entries that didn't resolve add
     * nothing here.
     */
    private final List slotIds;
    /**
     * Every entry parsed from the third array, in file order, including entries whose name
     * resolved to nothing.
     */
    private final List entries;
    /**
     * Only entries that resolved are keyed here; with duplicate names the later entry wins.
     */
    private final Map entriesByName;
    private final AssetRef primaryAsset;
    private final AssetRef secondaryAsset;
    /**
     * Registry3 count read just before this instance is enabled there; it selects the GlCap
     * revision and is what getProgramId returns.
     */
    private final int revision;
    /**
     * One shared instance handed out by getEntryOrEmpty for every unknown name.
     */
    private static final EmptyEntry emptyEntry;
    /**
     * Set by markDirty and by the constructor's last step; activate clears it.
     */
    private boolean changed;
    /**
     * Revision last selected by any instance's activate; -1 after reset, which forces the next
     * activate to select its revision again.
     */
    private static int activeId;
    private static boolean loaded;

    /**
     * Reads one element of the first array as an object and takes its name. If the object has no
     * string under the second key, the name is also entered into values mapped to null, so put can
     * later replace it; either way the name is appended to names, which keeps names in file order.
     */
    private void readEntry(final JsonElement element) throws ConfigException {
        // Per-method context: XORing key with this constant gives the value mixed into each
        // stringSite argument below.
        final long i = key ^ (0x7d97b526d57abf59L ^ 0x7d97a3303c973f84L);
        final JsonObject jsonobject = JsonUtil.asJsonObject(element, stringSite0(-1585168425 ^ -1585183553, 0xed692640648da0d0L ^ 0x89482af3442f34c0L ^ i));
        final String s = JsonUtil.getString(jsonobject, stringSite1(1042777364 ^ 1042781622, 0xc30459610c204ddcL ^ 0x8bc3bacd501ef209L ^ i));
        // isString is false both for a missing field and for a non-string one, and both take this
        // branch.
        if (!JsonUtil.isString(jsonobject, stringSite2(-94961825 ^ -94967043, 0xdd6b69f22ff26ab0L ^ 0xe09ee70bfe3c5071L ^ i))) {
            this.values.put(s, null);
            this.names.add(s);
            return;
        }
        this.names.add(s);
    }

    /**
     * Turns decrypted bytes into a String using one-, two- and three-byte sequences. A lead byte
     * below 192 becomes a char as is, one below 224 takes five bits from it and six from the next
     * byte, and any higher one takes four bits plus six from each of the next two bytes. For
     * example 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9, and 0xE2 0x82 0xAC gives (2 << 12) | (2 <<
     * 6) | 0x2C = 0x20AC.
     */
    private static String decodeBytes(final byte[] p_decodeBytes_0_) {
        final String s = "";
        // Output never has more chars than the input has bytes, so the byte count is a safe buffer
        // size; i tracks how many chars were written.
        char[] achar = new char[p_decodeBytes_0_.length];
        int i = 0;
        int j = 0;

        while(j < achar.length) {
            int k = 255 & p_decodeBytes_0_[j];
            if (k < 192) {
                achar[i++] = (char)k;
            } else if (k < 224) {
                char c1 = (char)(((char)(k & 31)) << 6);
                ++j;
                c1 = (char)(c1 | (char)(p_decodeBytes_0_[j] & 63));
                achar[i++] = c1;
            } else if (j < achar.length - 2) {
                char c2 = (char)(((char)(k & 15)) << 12);
                ++j;
                c2 = (char)(c2 | (char)((p_decodeBytes_0_[j] & 63) << 6));
                ++j;
                c2 = (char)(c2 | (char)(p_decodeBytes_0_[j] & 63));
                achar[i++] = c2;
            }

            // Advances past the last byte consumed by whichever branch ran, so j always points at
            // the next lead byte.
            ++j;
        }

        // Only the first i slots hold decoded chars; the rest of the buffer is dropped.
        return new String(achar, s.length(), i - s.length());
    }

    // Decrypts the string table; single entries are resolved lazily by decryptString.
    static {
        try {
            // Spreads the 64-bit value into an 8-byte DES key, most significant byte first: byte j
            // is (i << 8j) >>> 56, so 0x0102030405060708 gives bytes 01 through 08.
            long i = key ^ (0x52307cf4780f745eL ^ 0x523054d1be0d4f02L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int k = Cipher.DECRYPT_MODE;
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
            byte[] abyte = new byte[8];
            abyte[0] = (byte)(i >>> 56);

            for(int j = 1; j < abyte.length; ++j) {
                abyte[j] = (byte)(i << j * 8 >>> 56);
            }

            // CBC with an all-zero IV, matching the IvParameterSpec that decryptString builds for
            // its own Cipher instances.
            cipher.init(k, secretkeyfactory.generateSecret(new DESKeySpec(abyte)), new IvParameterSpec(new byte[8]));
            String[] astring = new String[31];
            int l = 0;
            String s1 = "";
            int length = s1.length();
            // The first segment starts with a 16-char chunk; each chunk after it is preceded by
            // one char whose value gives that chunk's length.
            int chunk = 16;
            int pos = -1;
            boolean lastPart = false;

            while(true) {
                // The pre-increment steps over the length char read at the end of the previous
                // pass; for the first chunk it moves pos from -1 to 0.
                ++pos;
                String s3 = s1.substring(pos, pos + chunk);
                // Each chunk is turned back into bytes with ISO-8859-1, which maps every char 0 to
                // 255 to one byte, then decrypted, decoded and interned into the next slot.
                astring[l++] = decodeBytes(cipher.doFinal(s3.getBytes("ISO-8859-1"))).intern();
                if ((pos += chunk) < length) {
                    chunk = s1.charAt(pos);
                    continue;
                }
                // After the first segment runs out the loop reloads with the second segment and a
                // first chunk length of 24; the lastPart flag ends the loop when that segment is
                // used up too.
                if (lastPart) {
                    break;
                }
                s1 = "";
                length = s1.length();
                chunk = 24;
                pos = -1;
                lastPart = true;
            }

            // The static final fields are assigned only here, once decryption has finished, so
            // nothing else can observe a half-filled table.
            encryptedStrings = astring;
            decryptedStrings = new String[31];
            log = LogManager.getLogger();
            emptyEntry = new EmptyEntry();
            current = null;
            activeId = -1;
            loaded = true;
        }
        catch (Throwable throwable) {
            // rethrow lets checked exceptions from the crypto calls leave the initializer
            // unwrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Builds the whole description from the named resource in a fixed order: two asset names, the
     * first array into names and values, the second into rawNames, the third into entries, then
     * settings and the fast flag, then assets, revision and registration, and finally name
     * resolution. Every final field must be assigned on each path, which is why the skip branch
     * sets defaults before returning. Any failure leaves as a ConfigException carrying the
     * resource path.
     */
    public ModConfig(final ResourceManager3 modloader, final String sourceName) throws ConfigException, IOException {
        final long i = key ^ (0x2dd4ef26366a240L ^ 0x2dd2967295d5f8bL);
        this.values = Maps.newHashMap();
        // When this flag is set, parsing is skipped and the fields keep their defaults.
        final boolean skipParsing = Flags.readFlag();
        this.names = Lists.newArrayList();
        this.resolvedIds = Lists.newArrayList();
        this.entries = Lists.newArrayList();
        this.slotIds = Lists.newArrayList();
        this.entriesByName = Maps.newHashMap();
        InputStream inputstream = null;
        final JsonParser jsonparser = new JsonParser();
        // The location is the sourceName wrapped in a fixed prefix and suffix.
        final ResourceLocation resourcelocation = new ResourceLocation(new StringBuilder(stringSite13(-1787192589 ^ -1787174814, 0x5677bb28a7740eedL ^ 0x4b622793e1a8260cL ^ i)).append(sourceName).append(stringSite12(-176734872 ^ -176736501, 0xd47c3d8af0dfd348L ^ 0x8cb2823403b30b47L ^ i)).toString());
        this.sourceName = sourceName;
        try {
            try {
                // Stream is closed by closeQuietly on both the error path and the normal path
                // after the try blocks.
                inputstream = modloader.getResource(resourcelocation).getInputStream();
                final JsonObject jsonobject = jsonparser.parse(IOUtils.toString(inputstream, Charsets.UTF_8)).getAsJsonObject();
                final String s = JsonUtil.getString(jsonobject, stringSite14(1477736793 ^ 1477711217, 0x17120a4ecd2517f5L ^ 0x2e57c38654e029a9L ^ i));
                final String s1 = JsonUtil.getString(jsonobject, stringSite15(1027142169 ^ 1027113160, 0xcb862cb95af42a5L ^ 0x19efca70efdc621fL ^ i));
                // Optional; a missing array yields null and skips the loop below.
                JsonArray jsonarray = JsonUtil.getJsonArrayOrDefault(jsonobject, stringSite16(2026820865 ^ 2026826608, 0xb5fe1dde44ae19e1L ^ 0xc91e4b95a04b75e2L ^ i), (JsonArray)null);
                if (!skipParsing) {
                    if (jsonarray != null) {
                        int k = 0;

                        for (JsonElement jsonelement : jsonarray) {
                            try {
                                this.readEntry(jsonelement);
                            }
                            catch (Exception exception) {
                                ConfigException configexception1 = ConfigException.wrap(exception);
                                // Each failure is tagged with the element's index k, counted from
                                // 0, so the message points at the element that failed.
                                configexception1.addDetail(new StringBuilder(stringSite17(884862038 ^ 884850834, 0xe11f084feddc3ab3L ^ 0xb0f965c15d0fc413L ^ i)).append(k).append("]").toString());
                                throw configexception1;
                            }

                            ++k;
                        }
                    }

                    // Reused for the second array; when parsing is skipped it still holds the
                    // first array, but the check below then takes the null branch anyway.
                    jsonarray = JsonUtil.getJsonArrayOrDefault(jsonobject, stringSite18(-1429130951 ^ -1429115575, 0x3ae8d3baae9e4873L ^ 0x52507c56d2704663L ^ i), (JsonArray)null);
                }

                if (!skipParsing && jsonarray != null) {
                    int k = 0;
                    // Capacity only; indexes stays empty until the names are resolved near the end
                    // of the constructor.
                    this.indexes = Lists.newArrayListWithCapacity(jsonarray.size());
                    this.rawNames = Lists.newArrayListWithCapacity(jsonarray.size());

                    for (JsonElement jsonelement1 : jsonarray) {
                        try {
                            this.rawNames.add(JsonUtil.asString(jsonelement1, stringSite19(-1359244413 ^ -1359227028, 0x3c5726eaab57ea8bL ^ 0x2e3bdd1b5c88fc12L ^ i)));
                        }
                        catch (Exception exception) {
                            ConfigException configexception2 = ConfigException.wrap(exception);
                            configexception2.addDetail(new StringBuilder(stringSite20(1114679585 ^ 1114673800, 0xaf0e137335ff9179L ^ 0xf045dbd9a72978a7L ^ i)).append(k).append("]").toString());
                            throw configexception2;
                        }

                        ++k;
                    }
                } else {
                    this.indexes = null;
                    this.rawNames = null;
                }

                // Read before the skip check, though only used when parsing goes on.
                final JsonArray jsonarray1 = JsonUtil.getJsonArrayOrDefault(jsonobject, stringSite21(1959390055 ^ 1959374704, 0xe1c50b8b8d491c78L ^ 0x8fa17ee493dc0a0cL ^ i), (JsonArray)null);
                // Parsing skipped: the remaining final fields get defaults and Registry3 is never
                // touched, so this instance has no real revision.
                if (skipParsing) {
                    this.settings = null;
                    this.fastMode = false;
                    this.primaryAsset = null;
                    this.secondaryAsset = null;
                    this.revision = 0;
                    this.markDirty();
                    return;
                }

                if (jsonarray1 != null) {
                    int k = 0;

                    for (JsonElement jsonelement2 : jsonarray1) {
                        try {
                            // parseEntry checks each element's count against its values and throws
                            // on a mismatch; the index is added to that message here.
                            this.parseEntry(jsonelement2);
                        }
                        catch (Exception exception) {
                            ConfigException configexception3 = ConfigException.wrap(exception);
                            configexception3.addDetail(new StringBuilder(stringSite22(915419480 ^ 915435657, 0x48e9b1ee83807cdaL ^ 0x5a8e3f44cf99ef69L ^ i)).append(k).append("]").toString());
                            throw configexception3;
                        }

                        ++k;
                    }
                }

                this.settings = BlendState.fromJson(JsonUtil.getJsonObjectOrDefault(jsonobject, stringSite23(-713505945 ^ -713490541, 0x91cb90215767d9f7L ^ 0xfb548b04d212377eL ^ i), (JsonObject)null));
                // The flag defaults to true when absent, which makes activate call enterFast.
                this.fastMode = JsonUtil.getBooleanOrDefault(jsonobject, stringSite24(-1418698269 ^ -1418697832, 0x4548a418fbc2ac69L ^ 0x768b21432456fc6bL ^ i), true);
                this.primaryAsset = AssetRef.load(modloader, AssetRef.AssetKind.PRIMARY, s);
                this.secondaryAsset = AssetRef.load(modloader, AssetRef.AssetKind.SECONDARY, s1);
                // The revision is read before enable, so it equals the number of instances
                // registered before this one; resolveIds and the index loop below depend on it
                // being set first.
                this.revision = Registry3.getInstance().count();
                Registry3.getInstance().enable(this);
                // Must run before the rawNames loop only because both rely on the revision; it
                // also prunes names and builds entriesByName.
                this.resolveIds();
                if (this.rawNames != null) {
                    Iterator iterator = this.rawNames.iterator();

                    while(iterator.hasNext()) {
                        String s2 = (String)iterator.next();
                        // Indexes are appended in rawNames order, which keeps the two lists
                        // parallel.
                        int j = GlCap.getIndex(this.revision, s2);
                        this.indexes.add(Integer.valueOf(j));
                    }
                }
            }
            catch (Exception exception) {
                ConfigException configexception = ConfigException.wrap(exception);
                // Attaches the resource path to whatever went wrong, including the index details
                // added by the inner loops.
                configexception.setSourceFile(resourcelocation.getPath());
                throw configexception;
            }
        }
        catch (Throwable throwable) {
            // Closes the stream before any failure leaves the constructor, then rethrows it
            // unchanged.
            IOUtils.closeQuietly(inputstream);
            throw throwable;
        }

        IOUtils.closeQuietly(inputstream);
        // A newly built instance starts marked as changed.
        this.markDirty();
    }

    /**
     * Parses one element of the third array into a ModuleEntry of a given type and count with up
     * to 16 float values. The values array must hold exactly count elements, or one element that
     * is repeated, or none, which leaves all zeros. The entry is appended to entries; its GL index
     * is set later by resolveIds.
     */
    private void parseEntry(final JsonElement p_parseEntry_0_) throws ConfigException {
        final long siteKey = key ^ (0xecbef2d868490d23L ^ 0xecbef2cd644704adL);
        final JsonObject jsonobject = JsonUtil.asJsonObject(p_parseEntry_0_, stringSite3(1366315982 ^ 1366303873, 0x8d119d27f2003ddfL ^ 0xd94b9591ec4f6cbdL ^ siteKey));
        final String s = JsonUtil.getString(jsonobject, stringSite4(250483139 ^ 250489473, 0xebacb3d33bd582c6L ^ 0xe4a84e76045c1fbeL ^ siteKey));
        final int i = ModuleEntry.parseType(JsonUtil.getString(jsonobject, stringSite5(-1523636759 ^ -1523643854, 0xdb6b24d7ad038082L ^ 0x8ab9d86f3870897aL ^ siteKey)));
        final int j = JsonUtil.getInt(jsonobject, stringSite6(1488733718 ^ 1488743969, 0xe5f0ee87078311baL ^ 0xe0e39d0470391fb4L ^ siteKey));
        // At least 16 slots so that the four-component setters below can always read indexes 0 to
        // 3, even for a count of 1.
        final float[] afloat = new float[Math.max(j, 16)];
        final JsonArray jsonarray = JsonUtil.getJsonArray(jsonobject, stringSite7(-799347386 ^ -799366232, 0x373fe86e83f9fd7bL ^ 0x2345045a910e15baL ^ siteKey));
        // A mismatch throws only when more than one value is given, so one value or none is
        // accepted for any count; a count of 3 with 2 values fails.
        if (jsonarray.size() != j && jsonarray.size() > 1) {
            throw new ConfigException(new StringBuilder(stringSite9(-1391894852 ^ -1391912098, 0x1272cf13bd77a627L ^ 0x643074c3cb9c45f3L ^ siteKey)).append(j).append(stringSite8(-2013721767 ^ -2013722123, 0x40454e85b5564c2fL ^ 0x2f53783346b7e8bcL ^ siteKey)).append(jsonarray.size()).append(")").toString());
        }

        int k = 0;

        for (JsonElement jsonelement : jsonarray) {
            try {
                // k never passes the array length here, since more than one value requires exactly
                // j of them and j is at most the array length.
                afloat[k] = JsonUtil.asFloat(jsonelement, stringSite10(-1136018158 ^ -1136007962, 0x91ab9d6228711de0L ^ 0x99b74e5e0e1b6236L ^ siteKey));
            }
            catch (Exception exception) {
                ConfigException configexception = ConfigException.wrap(exception);
                configexception.addDetail(new StringBuilder(stringSite11(471849876 ^ 471839096, 0xaa21e235c7bee25bL ^ 0xe8456e160cb22e9bL ^ siteKey)).append(k).append("]").toString());
                throw configexception;
            }

            ++k;
        }

        // A single value is repeated for the whole count.
        if (j > 1 && jsonarray.size() == 1) {
            // For a count of 4 and values [0.5] this fills slots 1 to 3 with 0.5.
            while(k < j) {
                afloat[k] = afloat[0];
                ++k;
            }
        }

        // Types below 8 with 2 to 4 values are shifted by the value count.
        int offset;
        // For example type 4 with a count of 3 gives offset 2 and entry type 6, while type 4 with
        // a count of 1 or 5 keeps type 4.
        if (j > 1 && j <= 4 && i < 8) {
            offset = j - 1;
        } else {
            offset = 0;
        }

        ModuleEntry modulentry = new ModuleEntry(s, i + offset, j, this);
        // The branch uses the unshifted type: 0 to 3 store the first four values cast to int, 4 to
        // 7 store them as floats, and anything higher keeps the whole array.
        if (i <= 3) {
            modulentry.setIVec4((int)afloat[0], (int)afloat[1], (int)afloat[2], (int)afloat[3]);
        } else if (i <= 7) {
            modulentry.setVec4(afloat[0], afloat[1], afloat[2], afloat[3]);
        } else {
            modulentry.setFloats(afloat);
        }

        this.entries.add(modulentry);
    }

    /**
     * Unlike findEntry, an unknown name yields the shared empty entry instead of null, so callers
     * can use the result without a null check.
     */
    public ModuleEntry getEntryOrEmpty(final String p_getEntryOrEmpty_1_) {
        return this.entriesByName.containsKey(p_getEntryOrEmpty_1_) ? (ModuleEntry)this.entriesByName.get(p_getEntryOrEmpty_1_) : emptyEntry;
    }

    public void markDirty() {
        this.changed = true;
    }

    /**
     * Makes this instance current and pushes all of its state: settings, the revision when it
     * differs from the shared activeId, the fast mode, each bound slot, then every entry. Requires
     * settings to be non-null, which is only so when the constructor parsed the resource.
     */
    public void activate() {
        this.changed = false;
        current = this;
        this.settings.apply();
        // Skipping the select when the revision is already active avoids switching again when the
        // same description is activated twice in a row.
        if (this.revision != activeId) {
            GlCap.selectRevision(this.revision);
            activeId = this.revision;
        }

        if (this.fastMode) {
            GlStateManager.enterFast();
        } else {
            GlStateManager.leaveFast();
        }

        // names and resolvedIds have the same length after resolveIds, so j indexes both; j is
        // also the slot number passed to beginGroup and applyCap.
        for(int j = 0; j < this.resolvedIds.size(); ++j) {
            if (this.values.get(this.names.get(j)) != null) {
                GlStateManager.beginGroup(GlCap.PREFIX + j);
                GlStateManager.pushState();
                Object object = this.values.get(this.names.get(j));
                // Any value that is not a Frame, ImageProcessor or Integer leaves k at -1, and
                // that slot is not bound.
                int k = -1;
                if (object instanceof Frame) {
                    k = ((Frame)object).textureId;
                } else if (object instanceof ImageProcessor) {
                    k = ((ImageProcessor)object).getKind();
                } else if (object instanceof Integer) {
                    k = (Integer)object;
                }

                if (k != -1) {
                    GlStateManager.bindTexture(k);
                    // The cap is looked up again by name for the current revision and applied at
                    // slot j, the same slot just bound.
                    GlCap.applyCap(GlCap.findCap(this.revision, (CharSequence)this.names.get(j)), j);
                }
            }
        }

        // Runs over every parsed entry, including those whose name never resolved.
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            ModuleEntry moduleentry = (ModuleEntry)iterator.next();
            moduleentry.apply();
        }
    }

    /**
     * Undoes activate: selects revision 0, clears current and the shared activeId so the next
     * activate selects its revision again, and binds texture 0 in each slot that activate would
     * have bound.
     */
    public void reset() {
        GlCap.selectRevision(0);
        activeId = -1;
        current = null;
        loaded = true;

        for(int j = 0; j < this.resolvedIds.size(); ++j) {
            if (this.values.get(this.names.get(j)) != null) {
                GlStateManager.beginGroup(GlCap.PREFIX + j);
                GlStateManager.bindTexture(0);
            }
        }
    }

    /**
     * Calls disable on the Registry3 instance for this object.
     */
    public void register() {
        Registry3.getInstance().disable(this);
    }

    public int getProgramId() {
        return this.revision;
    }

    public AssetRef getPrimaryShader() {
        return this.primaryAsset;
    }

    public AssetRef getSecondaryShader() {
        return this.secondaryAsset;
    }

    /**
     * Replaces any value under this name and marks the instance changed. Only names kept in names
     * are read by activate; a null value makes activate skip that slot.
     */
    public void put(final String p_put_1_, final Object p_put_2_) {
        if (this.values.containsKey(p_put_1_)) {
            this.values.remove(p_put_1_);
        }

        this.values.put(p_put_1_, p_put_2_);
        this.markDirty();
    }

    /**
     * Looks up each name and each entry name in the GlCap table for this revision. Names that
     * don't resolve are warned about and removed from both names and values; entries that don't
     * resolve are warned about but stay in entries. Resolved names add their id to resolvedIds and
     * resolved entries get their index, a slotIds record and a place in entriesByName.
     */
    private void resolveIds() {
        final long i = key ^ (0x14688c05bd45f79L ^ 0x146942e4c1477f4L);
        int j = 0;

        // l and j move together; both are decremented on a removal so that the element shifted
        // into the freed position is examined next.
        for(int l = 0; j < this.names.size(); ++j) {
            String s = (String)this.names.get(j);
            int i1 = GlCap.findCap(this.revision, s);
            if (i1 == -1) {
                log.warn(new StringBuilder(stringSite27(1422798183 ^ 1422813288, 0x66cd67069887569aL ^ 0x42a181d4bea894bcL ^ i)).append(this.sourceName).append(stringSite26(-1422229713 ^ -1422238220, 0xc3818164c8dd0c89L ^ 0x88dcac3140b1a979L ^ i)).append(s).append(stringSite25(-1354530712 ^ -1354526447, 0xc90a3759e9947cd8L ^ 0x872541367c106a82L ^ i)).toString());
                this.values.remove(s);
                // For names [a, b, c] with b unresolved, b is removed at position 1, j drops to 0,
                // and the loop's increment brings it back to 1, where c now sits.
                this.names.remove(l);
                --l;
                --j;
            } else {
                this.resolvedIds.add(i1);
            }

            ++l;
        }

        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            ModuleEntry moduleentry = (ModuleEntry)iterator.next();
            String s1 = moduleentry.getName();
            int j1 = GlCap.findCap(this.revision, s1);
            if (j1 == -1) {
                log.warn(new StringBuilder(stringSite30(102570339 ^ 102578006, 0xa5b6102177fa1272L ^ 0x9891aab7bc05bb7fL ^ i)).append(s1).append(stringSite29(533433913 ^ 533432984, 0x9b6180a345aec881L ^ 0xc6a38a58f0644b17L ^ i)).append(stringSite28(1736673967 ^ 1736672412, 0x586140c725fd4326L ^ 0x1b093fd1632eca28L ^ i)).toString());
            } else {
                this.slotIds.add(j1);
                // The entry's index is set only here, so an entry that failed to resolve keeps
                // whatever index it had when built.
                moduleentry.setIndex(j1);
                this.entriesByName.put(s1, moduleentry);
            }
        }
    }

    /**
     * Returns null for any name that is absent from entriesByName, including entries that failed
     * to resolve.
     */
    public ModuleEntry findEntry(final String p_findEntry_1_) {
        return this.entriesByName.containsKey(p_findEntry_1_) ? (ModuleEntry)this.entriesByName.get(p_findEntry_1_) : null;
    }

    /**
     * Builds a mutable call site of the requested type whose first target collects all call
     * arguments into an Object[] and calls bootstrapConstant with the lookup, the site itself and
     * the name placed in front. explicitCastArguments adapts that generic handle to the site's
     * exact type, so an (int, long) call reaches it with a boxed Integer and Long.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup p_bootstrap_0_, final String p_bootstrap_1_, final MethodType p_bootstrap_2_) {
        MutableCallSite mutablecallsite = new MutableCallSite(p_bootstrap_2_);

        try {
            MethodHandle methodhandle = bootstrapConstantHandle().asCollector(Object[].class, p_bootstrap_2_.parameterCount());
            methodhandle = MethodHandles.insertArguments(methodhandle, 0, new Object[]{p_bootstrap_0_, mutablecallsite, p_bootstrap_1_});
            mutablecallsite.setTarget(MethodHandles.explicitCastArguments(methodhandle, p_bootstrap_2_));
        }
        catch (Exception exception) {
            // Failures name the call site's name and type in the message.
            throw new RuntimeException("flashy/ms" + " : " + p_bootstrap_1_ + " : " + p_bootstrap_2_.toString(), exception);
        }

        return mutablecallsite;
    }

    /**
     * Runs on the first call through a site: decrypts the string selected by the boxed id and
     * context, then retargets the site to a constant handle that ignores both arguments. Every
     * later call through the same site returns that string without decrypting again, whatever
     * arguments it is given.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup p_bootstrapConstant_0_, final MutableCallSite p_bootstrapConstant_1_, final String p_bootstrapConstant_2_, final Object[] p_bootstrapConstant_3_) {
        String s = decryptString((Integer)p_bootstrapConstant_3_[0], (Long)p_bootstrapConstant_3_[1]);
        MethodHandle methodhandle = MethodHandles.constant(String.class, s);
        p_bootstrapConstant_1_.setTarget(MethodHandles.dropArguments(methodhandle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
        return s;
    }

    /**
     * Returns the plaintext for one table slot, decrypting it on first request. The slot number is
     * the id XORed with the masked low bits of the context and a fixed constant and must fall in 0
     * to 30; the DES key is the full 64-bit context, laid out most significant byte first.
     */
    private static String decryptString(final int p_decryptString_0_, final long p_decryptString_1_) {
        try {
            int i = p_decryptString_0_ ^ (int)(p_decryptString_1_ & (0xcbe855396faa8277L ^ 0xcbe855396faafd88L)) ^ (159479357 ^ 159468778);
            // A slot already filled, either by an earlier call or another thread, is returned
            // without touching the Cipher.
            if (decryptedStrings[i] == null) {
                Object[] aobject;
                try {
                    Long threadId = Thread.currentThread().getId();
                    aobject = (Object[])threadCipherCache.get(threadId);
                    if (aobject == null) {
                        // Each thread gets its own triple the first time it decrypts anything; the
                        // triple is then reused for all later slots on that thread.
                        aobject = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadCipherCache.put(threadId, aobject);
                    }
                }
                catch (Exception exception2) {
                    throw new RuntimeException("flashy/ms", exception2);
                }

                long j = p_decryptString_1_;
                byte[] abyte = new byte[8];
                abyte[0] = (byte)(int)(j >>> 56);

                for(int k = 1; k < abyte.length; ++k) {
                    abyte[k] = (byte)(int)(j << k * 8 >>> 56);
                }

                DESKeySpec desKeySpec = new DESKeySpec(abyte);
                SecretKey secretkey = ((SecretKeyFactory)aobject[1]).generateSecret(desKeySpec);
                ((Cipher)aobject[0]).init(Cipher.DECRYPT_MODE, secretkey, (IvParameterSpec)aobject[2]);
                byte[] abyte1 = encryptedStrings[i].getBytes("ISO-8859-1");
                decryptedStrings[i] = decodeBytes(((Cipher)aobject[0]).doFinal(abyte1));
            }

            return decryptedStrings[i];
        }
        catch (Throwable throwable) {
            // Errors from the lookup, decryption or decoding leave as they are, checked or not,
            // without wrapping.
            throw rethrow(throwable);
        }
    }

    /**
     * Throws its argument as is; because T is inferred as an unchecked type at each call site,
     * checked exceptions pass without being declared. Its RuntimeException return type lets
     * callers write throw rethrow(t), although it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable p_rethrow_0_) throws T {
        throw (T)p_rethrow_0_;
    }

    /**
     * Each stringSite method resolves its own call site once and then invokes it with the given id
     * and context. Cell 0 holds this site; the first call builds it from the shared bootstrap
     * handle and the (int, long) to String type, and stores either the site or the LinkageError
     * that building it raised.
     */
    private static String stringSite0(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(0);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                // keep installs a cell only if it is still empty and returns whatever the cell
                // holds, so threads racing here all end up using the same site or the same error.
                cache = CallSiteLinker.keep(0, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(0, null, e);
            }
        }
        try {
            // get rethrows a stored LinkageError on every call, so a failed link keeps failing the
            // same way; invokeExact needs the (int, long) to String type checked in
            // CallSiteLinker.site.
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            // pass rethrows any Throwable from the target unchanged, including a
            // BootstrapMethodError from a failed first call.
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Looks up the static bootstrap method once and caches the handle, or the failure converted
     * into a LinkageError, in cell 1 for all stringSite methods to share.
     */
    private static MethodHandle stringSite0Bootstrap() {
        CallSiteLinker cache = CallSiteLinker.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ModConfig.class, "", stringSite0BootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                cache = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(1, null, e);
            }
        }
        return (MethodHandle)cache.get();
    }

    private static MethodType stringSite0BootstrapType() {
        // Lookup, name and type: the three arguments that CallSiteLinker.site passes to the
        // bootstrap handle.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * The signature of every stringSite call site: an int id and a long context in, a String out.
     */
    private static MethodType stringSite0Type() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    private static String stringSite1(int id, long ctx) {
        // Same pattern as stringSite0 with its own cell 2, so this site is retargeted to its own
        // constant independently of the others.
        CallSiteLinker cache = CallSiteLinker.cells.get(2);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(2, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(2, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite2(int id, long ctx) {
        // Own cell 3, used by readEntry's string check.
        CallSiteLinker cache = CallSiteLinker.cells.get(3);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(3, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Caches in cell 4 the handle that bootstrap wraps around each new call site; failures become
     * LinkageErrors as in stringSite0Bootstrap.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallSiteLinker cache = CallSiteLinker.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteLinker.keep(4, MethodHandles.lookup().findStatic(ModConfig.class, "", bootstrapConstantType()), null);
            }
            catch (ReflectiveOperationException e) {
                cache = CallSiteLinker.keep(4, null, CallSiteLinker.failure(e));
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(4, null, e);
            }
        }
        return (MethodHandle)cache.get();
    }

    private static MethodType bootstrapConstantType() {
        // Must match bootstrapConstant's parameters: the lookup, the site, its name, then the
        // collected call arguments.
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    private static String stringSite3(int id, long ctx) {
        // Cell 5 onward serve the stringSite methods from here to the end, one cell each up to
        // cell 32.
        CallSiteLinker cache = CallSiteLinker.cells.get(5);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(5, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(5, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite4(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(6);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(6, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(6, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite5(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(7);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(7, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(7, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite6(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(8);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(8, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(8, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite7(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(9);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(9, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(9, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite8(int id, long ctx) {
        // Cell 10; part of the count-mismatch message built in parseEntry.
        CallSiteLinker cache = CallSiteLinker.cells.get(10);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(10, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(10, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite9(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(11);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(11, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(11, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite10(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(12);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(12, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(12, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite11(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(13);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(13, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(13, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite12(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(14);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(14, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(14, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite13(int id, long ctx) {
        // Cell 15, used for the prefix of the resource location built in the constructor.
        CallSiteLinker cache = CallSiteLinker.cells.get(15);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(15, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(15, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite14(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(16);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(16, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(16, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite15(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(17);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(17, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(17, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite16(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(18);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(18, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(18, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite17(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(19);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(19, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(19, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite18(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(20);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(20, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(20, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite19(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(21);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(21, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(21, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite20(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(22);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(22, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(22, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite21(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(23);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(23, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(23, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite22(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(24);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(24, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(24, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite23(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(25);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(25, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(25, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite24(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(26);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(26, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(26, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite25(int id, long ctx) {
        // Cells 27 to 29 supply the three pieces of the warning resolveIds logs for an unresolved
        // name.
        CallSiteLinker cache = CallSiteLinker.cells.get(27);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(27, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(27, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite26(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(28);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(28, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(28, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite27(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(29);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(29, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(29, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite28(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(30);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(30, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(30, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite29(int id, long ctx) {
        CallSiteLinker cache = CallSiteLinker.cells.get(31);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(31, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(31, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String stringSite30(int id, long ctx) {
        // Cell 32, the last of the 33 cells in CallSiteLinker.cells.
        CallSiteLinker cache = CallSiteLinker.cells.get(32);
        if (cache == null) {
            try {
                Object v = CallSiteLinker.site(stringSite0Bootstrap(), MethodHandles.lookup(), "", stringSite0Type());
                cache = CallSiteLinker.keep(32, v, null);
            }
            catch (LinkageError e) {
                cache = CallSiteLinker.keep(32, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(id, ctx);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * One write-once cell holding either a linked value or the LinkageError that linking raised.
     * The static cells array gives each call site and handle its own slot, 33 in all, numbered as
     * used by the methods above.
     */
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<CallSiteLinker>(33);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null makes the first stored cell permanent; later calls leave it and
         * return the existing cell.
         */
        static CallSiteLinker keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteLinker(value, error));
            return cells.get(slot);
        }

        /**
         * Throws the stored error instead of returning a value, so a site that failed to link
         * fails the same way on every call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes a bootstrap handle with the lookup, name and type, and accepts the result only
         * if it is a CallSite whose target type equals the requested type in parts[2].
         */
        static Object site(MethodHandle bootstrap, Object ... parts) {
            try {
                Object result = bootstrap.invokeWithArguments(parts);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(parts[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error e) {
                // Errors pass through unchanged; any other Throwable is wrapped in a
                // BootstrapMethodError.
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Invokes a bootstrap whose first parameter is a Lookup and that takes at least two
         * arguments, then passes the result through an identity handle for the Class in parts[2],
         * which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object ... parts) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)parts[2]).invoke(bootstrap.invokeWithArguments(parts));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError: the cause itself when
         * it already is one, otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError
         * by exception type, and IncompatibleClassChangeError for anything else.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError)error.getCause();
            }
            LinkageError out = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                out = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                out = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                out = new NoSuchFieldError(error.getMessage());
            }
            // The new error's cause is the original's cause when there is one, otherwise the
            // original exception.
            out.initCause(error.getCause() == null ? error : error.getCause());
            return out;
        }

        /**
         * Same unchecked rethrow as rethrow, used to pass on whatever a call site's target throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }
}

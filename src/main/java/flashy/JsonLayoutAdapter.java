/*
 * Converts CellRow objects to and from Gson JSON trees, and decrypts on demand every property name
 * and validation message the conversion uses. serializeBoard writes the defaults, the two optional
 * numbers and a cell list. On cells become small objects and off cells become bare index numbers.
 * deserializeBoard reads the same shape back through parseSlot and checks ranges with
 * Validate.inclusiveBetween, and Flags.isEnabled decides which properties are read and checked.
 * Each string comes from lookupString, which links a call site into a CallSiteLinkage cell on
 * first use. That site decrypts one slot of the string table through decryptString, then rebinds
 * itself to return that constant.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.Validate;

/**
 * The raw JsonSerializer type means Gson hands serialize a plain Object, which is then cast to
 * CellRow, so registering this adapter for any other type fails with ClassCastException at write
 * time.
 */
public class JsonLayoutAdapter extends BaseDeserializer implements JsonSerializer {

    // Per-thread cipher, key factory and IV used to decrypt the string table.
    private static final Map cipherCache;

    // When set, every guarded point below throws a NullPointerException.
    public static boolean trapFlag;

    /**
     * Lazily filled cache, indexed by the same slot numbers as encryptedStrings; a slot stays null
     * until decryptString first asks for it.
     */
    private static final String[] decryptedStrings;
    /**
     * Still ciphertext after class initialization: the static block strips one layer, and
     * decryptString strips a second layer with a key supplied by each caller.
     */
    private static final String[] encryptedStrings;

    /**
     * Computed once from KeyDeriver and this class; every method-local key and every per-string
     * key is baseKey XORed with a constant, so any change to KeyDeriver's output changes which
     * strings decode.
     */
    private static final long baseKey = KeyDeriver.forClass(0xef96fbd36b9bee9aL ^ 0xedb0da0df71192afL,
            0xbd441545fdcf1e80L ^ 0xec1213ef8979027bL, MethodHandles.lookup().lookupClass())
            .derive(0xc6b8765ee648b1c0L ^ 0xc6b8bbb5427246b2L);

    static {
        // Any failure in this block is rethrown unchecked through sneakyThrow, so the class fails
        // to initialize instead of running with half-built tables.
        try {
            cipherCache = new HashMap<>(-361080393 ^ -361080390);
            long keyBits = baseKey ^ (0x5aa3f1f89ca3ba1cL ^ 0x5aa3e521c13a1437L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = -605214950 ^ -605214952;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[1141405630 ^ 1141405622];
            // The first key byte comes from a plain right shift; each later byte shifts keyBits
            // left by a multiple of the index and then right again, isolating one byte per loop
            // pass.
            keyBytes[-371166509 ^ -371166509] = (byte) (keyBits >>> (-149163243 ^ -149163219));
            int keyIndex = -1252858016 ^ -1252858015;
            while (keyIndex < (764610375 ^ 764610383)) {
                keyBytes[keyIndex] = (byte) (keyBits << keyIndex * (886704760 ^ 886704752)
                        >>> (-886123765 ^ -886123725));
                keyIndex++;
                if (trapFlag) {
                    throw null;
                }
            }
            // One cipher instance decrypts the whole first layer, because cipher mode, key and IV
            // stay fixed for every chunk below.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[177953258 ^ 177953250]));
            String[] decoded = new String[1312931646 ^ 1312931625];
            int count = -1241784160 ^ -1241784160;
            String blob = "";
            int blobLength = "".length();
            int chunkLength = -1958632492 ^ -1958632508;
            int position = -1262517934 ^ 1262517933;
            boolean lastBlob = false;
            // Each blob holds length-prefixed encrypted chunks; the second blob follows the first.
            while (true) {
                position++;
                // The chunk length for the current position was read from the character just
                // before it, so position is advanced past that length character before slicing.
                String chunk = blob.substring(position, position + chunkLength);
                if (trapFlag) {
                    throw null;
                }
                // Interned so identical strings across chunks share one instance.
                decoded[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                // When characters remain, the character at the new position holds the next chunk
                // length, and the loop continues inside the same blob.
                if ((position += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(position);
                    if (trapFlag) {
                        throw null;
                    }
                    continue;
                }
                // The loop covers two blobs in order: after the first one ends, the state resets
                // and lastBlob marks the second pass, whose end leaves the loop.
                if (lastBlob) {
                    break;
                }
                blob = "";
                blobLength = "".length();
                chunkLength = 491097135 ^ 491097151;
                position = 713337630 ^ -713337631;
                lastBlob = true;
            }
            encryptedStrings = decoded;
            // Created empty at the same time as the ciphertext table, so decryptString can use a
            // null slot to mean not yet decrypted.
            decryptedStrings = new String[-1745187061 ^ -1745187044];
            if (trapFlag) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String getTypeName() {
        // Resolved from cell 0, the only cell this method uses.
        return lookupString(0, -2075938924 ^ -2075930216,
                0xf40a6d623d840cc1L ^ 0xd2957ced7eb1d63eL ^ (baseKey ^ (0x373343afc380e8b3L ^ 0x3733551fe708d386L)));
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeBoard((CellRow) src, typeOfSrc, context);
    }

    /**
     * On cells are written as objects and off cells as bare numbers, so a reader must accept both
     * shapes, as parseSlot does.
     */
    public JsonElement serializeBoard(CellRow src, Type typeOfSrc, JsonSerializationContext context) {
        // Method-local key: each lookup below XORs its own constant with it, so the lookup
        // arguments only decode correctly with this exact mask.
        long key = baseKey ^ (0x48590c105fa3458dL ^ 0x485922cfacdbb595L);
        JsonObject object = new JsonObject();
        try {
            object.addProperty(lookupString(2, 289279542 ^ 289289927,
                    0x9f1dd917f736a68cL ^ 0xa219a1c9ee7ef1b3L ^ key), src.getDefaultValue());
            // The base and count properties are left out when they equal their sentinel constants,
            // so a reader that falls back to the same sentinels gets the values back.
            if (src.getBase() != (821835347 ^ -821835348)) {
                object.addProperty(lookupString(3, -20688596 ^ -20703920,
                        0xb6c2b244bb51a0f3L ^ 0xa9ccd9c7710e0b46L ^ key), src.getBase());
                if (trapFlag) {
                    throw null;
                }
            }
            if (src.getCount() != (-1791364775 ^ 1791364774)) {
                object.addProperty(lookupString(4, -21560812 ^ -21548617,
                        0xf8f1beddf48a8fedL ^ 0xf6a8c9e795a9d383L ^ key), src.getCount());
                if (trapFlag) {
                    throw null;
                }
            }
            // With a zero size, no cells property is written at all, and deserializeBoard then
            // leaves its cell list empty.
            if (src.getSize() > 0) {
                JsonArray cells = new JsonArray();
                int index = -1552978189 ^ -1552978189;
                if (trapFlag) {
                    throw null;
                }
                for (; index < src.getSize(); index++) {
                    // The cell object carries index and value; an off cell keeps only its index as
                    // a JSON number.
                    if (src.isCellOn(index)) {
                        JsonObject cell = new JsonObject();
                        cell.addProperty(lookupString(6, -1994729188 ^ -1994742963,
                                0xad9e30ca004f0e28L ^ 0xf88583a143469bb3L ^ key), src.indexAt(index));
                        cell.addProperty(lookupString(7, -1673552370 ^ -1673544393,
                                0xe3ff4ad5dfd549ccL ^ 0xbfa1a685b2810527L ^ key), src.valueAt(index));
                        cells.add(cell);
                        if (trapFlag) {
                            throw null;
                        }
                    } else {
                        cells.add(new JsonPrimitive(src.indexAt(index)));
                    }
                }
                object.add(lookupString(5, -1346430454 ^ -1346431272,
                        0x9510afc5280bf725L ^ 0xfc20e14af0d6942bL ^ key), cells);
                if (trapFlag) {
                    throw null;
                }
            }
        } catch (JsonParseException e) {
            // passThrough returns its argument unchanged, so the JsonParseException reaches the
            // caller as is.
            throw passThrough(e);
        }
        return object;
    }

    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeBoard(json, typeOfT, context);
    }

    /**
     * The result depends on Flags.isEnabled: with it off, cells are never read, firstBound copies
     * defaultValue, and only secondBound can be range-checked.
     */
    public CellRow deserializeBoard(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        long key = baseKey ^ (0x53414b919e4d3684L ^ 0x53413fe12d2b2be7L);
        // Read once, so every branch in this call sees the same mode even if the flag changes
        // meanwhile.
        boolean enabled = Flags.isEnabled();
        List cells = Lists.newArrayList();
        // The looked-up string is handed to JsonUtil as the name used if the element is not an
        // object.
        JsonObject object = JsonUtil.asJsonObject(json, lookupString(16, -1635585210 ^ -1635583778,
                0xf32ead7b44203cbaL ^ 0xba475a62b62e3592L ^ key));
        int defaultValue = JsonUtil.getIntOrDefault(object, lookupString(17, -1941435817 ^ -1941427868,
                0x55ba5e27aef07a3dL ^ 0x55e2d867632ddba4L ^ key), 1964537322 ^ 1964537323);
        int firstBound;
        if (enabled) {
            // The default value is range-checked only when it differs from the fallback passed to
            // getIntOrDefault, so a missing property never fails validation.
            if (defaultValue != (762455754 ^ 762455755)) {
                if (trapFlag) {
                    throw null;
                }
                Validate.inclusiveBetween(0xba4bed4b491b4bceL ^ 0xba4bed4b491b4bcfL,
                        0xf72318499344d1c1L ^ 0xf7231849ecbb2e3eL, defaultValue,
                        lookupString(18, -1275835699 ^ -1275831311, 0x80c143b4ebf32711L ^ 0xe2c2d3951161349aL ^ key));
                if (trapFlag) {
                    throw null;
                }
            }
            if (object.has(lookupString(19, 1104458985 ^ 1104460826, 0xb109273d541a806L ^ 0x324fcdcb58212258L ^ key))) {
                if (trapFlag) {
                    throw null;
                }
                try {
                    JsonArray array = JsonUtil.getJsonArray(object, lookupString(20, 767107081 ^ 767110363,
                            0x8b9b4022f808a754L ^ 0xe2ab540260cb2921L ^ key));
                    // parseSlot returns null for entries that are neither primitives nor objects;
                    // those entries are dropped, so list positions and JSON array positions can
                    // differ.
                    for (int index = -1381016523 ^ -1381016523; index < array.size(); index++) {
                        FrameCell cell = parseSlot(index, array.get(index));
                        if (cell != null) {
                            cells.add(cell);
                        }
                    }
                } catch (ClassCastException e) {
                    throw new JsonParseException(lookupString(22, 588016848 ^ 588012380,
                            0x308142b361fae116L ^ 0x5d5a8ace83b9d43bL ^ key)
                            + object.get(lookupString(21, 1654190176 ^ 1654193330,
                            0x31ae04379a965a66L ^ 0x589e10170255d413L ^ key)), e);
                }
                if (trapFlag) {
                    throw null;
                }
            }
            firstBound = JsonUtil.getIntOrDefault(object, lookupString(23, 993228398 ^ 993223614,
                    0x8dbb97f8d87708f2L ^ 0xb5ac4f25d3c71f82L ^ key), 1317611276 ^ -1317611277);
        } else {
            firstBound = defaultValue;
        }
        int secondBound = JsonUtil.getIntOrDefault(object, lookupString(24, 2008155573 ^ 2008157283,
                0x4bc93b55787ad900L ^ 0x45a66d47a2e7d279L ^ key), 1605425579 ^ -1605425580);
        // With the flag off, the first bound decides whether the second one is checked.
        int compared = firstBound;
        int unset = 1399505344 ^ -1399505345;
        // With the flag on, firstBound is checked against its own unset value first, and then
        // compared and unset are switched to secondBound so the shared check below tests
        // secondBound against its own sentinel.
        if (enabled) {
            if (compared != unset) {
                if (trapFlag) {
                    throw null;
                }
                Validate.inclusiveBetween(0xc5bb536c8a5dfd2L ^ 0xc5bb536c8a5dfd3L,
                        0x374f1919156cf5edL ^ 0x374f19196a930a12L, firstBound,
                        lookupString(25, 1917941614 ^ 1917935764, 0x89efb4065622940aL ^ 0xefc546fb682a015cL ^ key));
                if (trapFlag) {
                    throw null;
                }
            }
            compared = secondBound;
            unset = -751991738 ^ 751991737;
            if (trapFlag) {
                throw null;
            }
        }
        // Whatever compared holds, the value checked here is always secondBound.
        if (compared != unset) {
            Validate.inclusiveBetween(0x7049230095e63e66L ^ 0x7049230095e63e67L,
                    0x38fb8ea92b407d0bL ^ 0x38fb8ea954bf82f4L, secondBound,
                    lookupString(26, -840175026 ^ -840201979, 0xa2906d7ea23cf51cL ^ 0xc1e05c330fca8cf5L ^ key));
            if (trapFlag) {
                throw null;
            }
        }
        // The fallback expression XORs a number with itself and compares to zero, so a missing
        // property yields false.
        boolean flagValue = JsonUtil.getBooleanOrDefault(object, lookupString(27, -2005028611 ^ -2005032896,
                0x2f9057a8ff259cf4L ^ 0x7d11c4ed4310ee2L ^ key), (2055379743 ^ 2055379743) != 0);
        // Argument order is cells, first bound, second bound, default value, flag; when the flag
        // is off, the two middle values can be the same number.
        return new CellRow(cells, firstBound, secondBound, defaultValue, flagValue);
    }

    /**
     * Turns one JSON array entry into a FrameCell; the index only labels error messages and is not
     * stored in the cell.
     */
    private FrameCell parseSlot(int index, JsonElement element) {
        long key = baseKey ^ (0x6bbc83c3ca72510cL ^ 0x6bbcc88f7a2af728L);
        // A bare number is read as a cell index with no value, which matches how serializeBoard
        // writes off cells.
        if (element.isJsonPrimitive()) {
            return new FrameCell(JsonUtil.asInt(element, lookupString(8, -749451081 ^ -749455344,
                    0x389ada7d26f88b58L ^ 0x60a1f31953624216L ^ key) + index + "]"));
        }
        if (element.isJsonObject()) {
            JsonObject object = JsonUtil.asJsonObject(element, lookupString(9, -196067732 ^ -196063471,
                    0x8bb1c91351c966dL ^ 0x29a68911ba055ef1L ^ key) + index + "]");
            // The value falls back to a constant when absent, and the range check below only runs
            // when the property exists, so the fallback is never validated.
            int value = JsonUtil.getIntOrDefault(object, lookupString(10, 470511669 ^ 470512109,
                    0xeba73d876ca18af4L ^ 0x8a0e372513aab2c8L ^ key), 1519805619 ^ -1519805620);
            if (object.has(lookupString(11, 522426038 ^ 522433935, 0x9ce060908b684215L ^ 0xc0bee953a51c58c2L ^ key))) {
                Validate.inclusiveBetween(0x8a787b75fe8d5960L ^ 0x8a787b75fe8d5961L,
                        0x1a62c86e6e14158L ^ 0x1a62c86991ebea7L, value,
                        lookupString(12, 953417699 ^ 953411563, 0x163e6c29f716874bL ^ 0x360f84c35ba9a6b0L ^ key));
                if (trapFlag) {
                    throw null;
                }
            }
            // getInt has no fallback, so an object entry without this property fails instead of
            // defaulting.
            int cellIndex = JsonUtil.getInt(object, lookupString(13, 421126096 ^ 421116726,
                    0x298d6c4a81d93228L ^ 0x40536fd28ff56f2dL ^ key));
            Validate.inclusiveBetween(0x11fcad28170f3aa4L ^ 0x11fcad28170f3aa4L,
                    0x5604dfb454f4d7abL ^ 0x5604dfb42b0b2854L, cellIndex,
                    lookupString(14, -768135200 ^ -768119383, 0x270e6d057ed9ae85L ^ 0x427cc35dfb45523L ^ key));
            return new FrameCell(cellIndex, value);
        }
        // Arrays and JSON null give null, which the caller skips.
        return null;
    }

    /**
     * Maps a call's index and key to a table slot, decrypts that slot at most once and returns the
     * cached string on later calls.
     */
    private static String decryptString(int index, long key) {
        try {
            // The slot comes from the index XORed with the low bits of the key and a constant, so
            // a caller must pass the exact index and key pair baked into its lookup.
            int slot = index ^ (int) (key & (0x92b890f3d7df5323L ^ 0x92b890f3d7df2cdcL))
                    ^ (1775337098 ^ 1775317385);
            if (decryptedStrings[slot] == null) {
                Object[] tools;
                lookup: {
                    try {
                        // Cipher objects are stateful, so each thread gets its own cipher, key
                        // factory and IV, stored in cipherCache under its thread id and reused on
                        // later calls.
                        Long threadId = Thread.currentThread().getId();
                        tools = (Object[]) cipherCache.get(threadId);
                        if (tools != null) {
                            break lookup;
                        }
                        tools = new Object[-1981065023 ^ -1981065022];
                        tools[-955388381 ^ -955388381] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        tools[342444380 ^ 342444381] = SecretKeyFactory.getInstance("DES");
                        tools[-785597403 ^ -785597401] = new IvParameterSpec(new byte[-1576517594 ^ -1576517586]);
                        cipherCache.put(threadId, tools);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/lP", e);
                    }
                    if (trapFlag) {
                        throw null;
                    }
                }
                // Same byte layout as the static block, but built from the per-call key, so each
                // string is decrypted under its own DES key.
                byte[] keyBytes = new byte[1664675850 ^ 1664675842];
                keyBytes[1435043035 ^ 1435043035] = (byte) (key >>> (-192570020 ^ -192570012));
                int keyIndex = 562991892 ^ 562991893;
                while (keyIndex < (307363250 ^ 307363258)) {
                    keyBytes[keyIndex] = (byte) (key << keyIndex * (-1111482330 ^ -1111482322)
                            >>> (1696249254 ^ 1696249246));
                    keyIndex++;
                    if (trapFlag) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) tools[-858170346 ^ -858170345]).generateSecret(spec);
                ((Cipher) tools[-1680884622 ^ -1680884622]).init(1388901125 ^ 1388901127, secretKey,
                        (IvParameterSpec) tools[1760658083 ^ 1760658081]);
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                // The plaintext is written to the cache before it is returned, so later lookups of
                // the same slot skip the cipher.
                decryptedStrings[slot] = bytesToString(((Cipher) tools[1674615433 ^ 1674615433]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The new site's first target calls constantBootstrap with the lookup, the site itself and the
     * name bound in front, and collects the call's own arguments into the trailing Object array.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[1867381574 ^ 1867381573];
            arguments[1415056855 ^ 1415056855] = lookup;
            arguments[787293347 ^ 787293346] = site;
            arguments[300304825 ^ 300304827] = name;
            // explicitCastArguments reshapes the bound handle to the site's declared type so later
            // exact invocations match.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    -1869552269 ^ -1869552269, arguments), type));
        } catch (Exception e) {
            throw new RuntimeException("flashy/lP" + " : " + name + " : " + type.toString(), e);
        }
        if (trapFlag) {
            throw null;
        }
        return site;
    }

    /**
     * Runs on the first call through a site: it decrypts the string, then retargets the site to a
     * constant handle that drops the int and long arguments, so later calls return the string
     * directly.
     */
    private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String value = decryptString((Integer) arguments[-1725447737 ^ -1725447737],
                (Long) arguments[584037384 ^ 584037385]);
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[-1706604651 ^ -1706604649];
        dropped[-1106399676 ^ -1106399676] = int.class;
        dropped[-922434641 ^ -922434642] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, 1581022383 ^ 1581022383, dropped));
        // The decrypted string is also returned so the first call gets its answer without another
        // pass through the site.
        return value;
    }

    // Resolves a string through a lazily bootstrapped call site kept in the given cell.
    private static String lookupString(int cell, int index, long key) {
        // Each cell links once; a LinkageError during linking is stored in the cell and rethrown
        // on every later lookup of that cell.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(cell, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(cell, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long) returning String,
            // which the cast and the primitive arguments give and which matches stringSiteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 is kept for the bootstrap handle; no lookupString call in this class uses cell 1.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                // A failed reflective lookup is turned into the matching LinkageError and cached,
                // so every later string lookup fails the same way.
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(JsonLayoutAdapter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodHandle constantHandle() {
        // Cell 15 is kept for the constant bootstrap handle; no lookupString call in this class
        // uses cell 15.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, MethodHandles.lookup().findStatic(JsonLayoutAdapter.class, "", constantType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(15, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Must match constantBootstrap's parameters; bootstrap then collects the call's arguments into
     * the trailing Object array.
     */
    private static MethodType constantType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Decodes one- to three-byte UTF-8 style sequences into characters.
    private static String bytesToString(byte[] bytes) {
        int count = 1670861263 ^ 1670861263;
        int length;
        // The byte count bounds the character count, because a character never takes fewer than
        // one byte; count records how many slots were actually filled.
        char[] chars = new char[length = bytes.length];
        int index = 2057394007 ^ 2057394007;
        while (index < length) {
            int value;
            if ((value = (1102759593 ^ 1102759510) & bytes[index]) < (1115973627 ^ 1115973435)) {
                chars[count++] = (char) value;
                if (trapFlag) {
                    throw null;
                }
            } else if (value < (-2119737664 ^ -2119737824)) {
                // Two-byte form: low bits of the lead byte become the high part, and the next
                // byte's low bits are ORed in, moving index past both bytes.
                char high = (char) ((char) (value & (132420224 ^ 132420255)) << (1734254739 ^ 1734254741));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (-282825312 ^ -282825313)));
                chars[count++] = combined;
                if (trapFlag) {
                    throw null;
                }
            } else if (index < length - (-27239801 ^ -27239803)) {
                char high = (char) ((char) (value & (871914571 ^ 871914564)) << (1595490589 ^ 1595490577));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (1774991487 ^ 1774991424))
                        << (1347363629 ^ 1347363627));
                index++;
                char combined = (char) (middle | (char) (bytes[index] & (303339190 ^ 303339145)));
                chars[count++] = combined;
            }
            index++;
            if (trapFlag) {
                throw null;
            }
        }
        // Only the filled prefix becomes the string, so multi-byte sequences leave no trailing
        // zero characters.
        return new String(chars, 1454426259 ^ 1454426259, count);
    }

    private static RuntimeException passThrough(RuntimeException e) {
        return e;
    }

    /**
     * The generic cast is erased, so any Throwable, checked ones included, leaves without a throws
     * clause; the RuntimeException return type lets callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches, per numbered cell, either a linked value or the LinkageError hit while linking it.
     */
    private static final class CallSiteLinkage {

        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(28);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a cell; a thread that loses the race gets
         * the winner's entry back, so all threads agree on each cell.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle and accepts only a CallSite whose target type equals the
         * MethodType passed as the third argument; any non-Error failure is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, and casts its
         * result through identity to the class given as the third argument.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Prefers a LinkageError already present as the cause; otherwise later checks override
         * earlier ones, and IncompatibleClassChangeError remains for unmatched types.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError linkage = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(e.getMessage());
            }
            // The new error keeps the deepest cause available, falling back to the reflective
            // exception itself.
            linkage.initCause(e.getCause() == null ? e : e.getCause());
            return linkage;
        }

        /**
         * Same erased-generic rethrow as sneakyThrow, used by lookupString to pass invocation
         * failures through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Turns a parsed JSON document into a SpriteDisplay. parseDocument checks the format and texture
 * size, lets each shape inherit missing properties from a named parent, and hands each shape to
 * parseSprite, which builds a FlagOption model and calls parseShape recursively for boxes and
 * child parts. Every JSON key, expected value and message these parsers use comes from a
 * stringSite method, which links a MutableCallSite once and stores it in a LinkCell slot. On the
 * first call through a site, bootstrapString decrypts one entry of encryptedTable with
 * decryptString and rebinds the site to a constant, so later calls skip decryption. The static
 * initializer must run first: it derives the key from linkSeed, fills encryptedTable and
 * decryptCache, and only then assigns the public STRING constants.
 */
package flashy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.awt.Dimension;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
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

/**
 * All members are static and the class holds no instance state; parseDocument is the only public
 * method, and the public STRING fields are filled once during class initialization.
 */
public class ShapeJsonParser {

    /**
     * Assigned as the last step of the static initializer, after every STRING constant, so an
     * earlier failure in that block leaves it unassigned.
     */
    private static JsonParser jsonParser;
    /**
     * One slot per table index, filled lazily by decryptString; once a slot is non-null it is
     * returned as is, so each entry is decrypted at most once per slot.
     */
    private static final String[] decryptCache;
    public static final String STRING_9;
    /**
     * Like every other STRING_ field, assigned exactly once in the static initializer from the
     * stringSite method with the same number, after encryptedTable and decryptCache exist.
     */
    public static final String STRING_0;
    public static final String STRING_7;
    public static final String STRING_18;
    public static final String STRING_5;
    public static final String STRING_2;
    public static final String STRING_21;
    public static final String STRING_8;
    public static final String STRING_3;
    public static final String STRING_11;
    public static final String STRING_15;
    public static final String STRING_14;
    /**
     * Maps a thread id to a three-element array holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec, so each thread reuses its own cipher objects in decryptString instead of
     * creating them per string.
     */
    private static final Map threadCipherCache;
    /**
     * The table decrypted in bulk by the static initializer; decryptString reads entries from it
     * by index and decrypts them a second time with a per-call key derived from its seed.
     */
    private static final String[] encryptedTable;
    public static final String STRING_16;
    private static boolean assertionsOff;
    public static final String STRING_20;
    public static final String STRING_17;
    public static final String STRING_10;
    public static final String STRING_6;
    public static final String STRING_4;
    public static final String STRING_19;
    /**
     * Declared with an initializer above the static block, so it is computed first; the static
     * block and every method derive their key from it, and moving it below the block would leave
     * it zero when the key is derived.
     */
    private static final long linkSeed = CachedNode.combine(0x6C038B69A4AE85DDL ^ 0xCE4A9AC49E8651FBL, 0xBE2249CC7B062FCCL ^ 0x7EDC9A1DC7F75B18L, MethodHandles.lookup().lookupClass())
                .findNext(0x44659187ED3F7E28L ^ 0x4465D3CB0ABF54F8L);
    public static final String STRING_13;
    public static final String STRING_1;
    public static final String STRING_12;

    static {
        try {
            // Only the initial capacity of the thread map; the map grows as more threads call
            // decryptString.
            threadCipherCache = new HashMap<>(1321453554 ^ 1321453567);
            // Bulk-decryption key; the same linkSeed-derived value is also XORed into each STRING
            // constant's seed argument below.
            long key = linkSeed ^ (0x4D34DD47E2E76A76L ^ 0x4D34DD930C1829BCL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // This constant evaluates to 2, the value of Cipher.DECRYPT_MODE.
            int mode = -1665444731 ^ -1665444729;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key built from the eight bytes of the seed, high byte first
            byte[] keyBytes = new byte[-146246710 ^ -146246718];
            // The shift count evaluates to 56, so this slot gets the top eight bits of the key.
            keyBytes[-464973475 ^ -464973475] = (byte) (key >>> (1489261876 ^ 1489261836));
            int keyIndex = -1745215075 ^ -1745215076;
            while (keyIndex < (986743064 ^ 986743056)) {
                // For slot i the key is shifted left by 8*i bits and then right by 56, isolating
                // byte i from the top; with i = 1 that is bits 55 down to 48. The bound evaluates
                // to 8, giving the eight bytes DESKeySpec needs.
                keyBytes[keyIndex] = (byte) (key << keyIndex * (444587959 ^ 444587967) >>> (-2119756398 ^ -2119756374));
                keyIndex++;
            }
            // The cipher is initialised once here and reused for every chunk of both blobs;
            // doFinal resets it between chunks.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[328039352 ^ 328039344]));
            // Two length-prefixed blobs are decrypted chunk by chunk into the string table
            String[] table = new String[1030723566 ^ 1030723502];
            // Running count of table slots written; the second blob continues from where the first
            // stopped, so the two loops fill one contiguous range.
            int count = -1691819950 ^ -1691819950;
            String data = "";
            int length = data.length();
            int chunk = -931981081 ^ -931981113;
            // The start is one before the first chunk because the loop increments position before
            // each substring, which also skips the length character.
            int position = -1459194745 ^ 1459194744;
            while (true) {
                position++;
                // Each chunk is exactly chunk characters long; the length of the next chunk is
                // read from the character that follows it.
                String part = data.substring(position, position + chunk);
                // ISO-8859-1 maps each char 0–255 to a single byte, so the ciphertext bytes come
                // back unchanged; interning makes equal table strings share one instance.
                table[count++] = ShapeJsonParser.bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // Stops once the position reaches or passes the end of the blob; otherwise the
                // character at the new position holds the next chunk's length.
                if ((position += chunk) >= length) {
                    break;
                }
                // The length is stored as a char value, so one chunk can be at most 65535
                // characters long.
                chunk = data.charAt(position);
            }
            // The second blob is decrypted exactly like the first and writes its entries after
            // those of the first blob.
            data = "";
            length = data.length();
            chunk = 289947815 ^ 289947831;
            position = -1137558050 ^ 1137558049;
            while (true) {
                position++;
                String part = data.substring(position, position + chunk);
                table[count++] = ShapeJsonParser.bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((position += chunk) >= length) {
                    break;
                }
                chunk = data.charAt(position);
            }
            // The table is published only after both blobs are decrypted, so decryptString never
            // sees a partly filled array.
            encryptedTable = table;
            // Same length as the table so every index decryptString derives from a valid table
            // index has a cache slot.
            decryptCache = new String[102875097 ^ 102875033];
            // Each STRING constant goes through its own string site; the seed argument is two
            // literal constants XORed with the key, and decryptString later recovers the table
            // index from the id and the seed's low bits.
            STRING_0 = ShapeJsonParser.stringSite0(2003285243 ^ 2003302702, 0xCE58726B3AA0237FL ^ 0xAF00F11AB2CBB9C4L ^ key);
            STRING_1 = ShapeJsonParser.stringSite1(-1197627505 ^ -1197617460, 0xB14D685993A3C412L ^ 0xEB617C6072ADFA2CL ^ key);
            STRING_2 = ShapeJsonParser.stringSite2(-94279579 ^ -94304241, 0x3BD2808B8E841A3CL ^ 0x2AF7B105CD1CAD1AL ^ key);
            STRING_3 = ShapeJsonParser.stringSite3(-131894616 ^ -131909047, 0xECE29E4E8FA96709L ^ 0xCEA21AB613D3789EL ^ key);
            STRING_4 = ShapeJsonParser.stringSite4(1194685541 ^ 1194686981, 0xE09B15EB48EE684DL ^ 0xB2F6C6A909F3314FL ^ key);
            STRING_5 = ShapeJsonParser.stringSite5(1396317719 ^ 1396337979, 0xEA55EC6121F0A28FL ^ 0xE228E524151A86D9L ^ key);
            STRING_6 = ShapeJsonParser.stringSite6(776436300 ^ 776426351, 0x4BF5DE68616E1F9FL ^ 0x3642E43A01F1E1F4L ^ key);
            STRING_7 = ShapeJsonParser.stringSite7(-940807114 ^ -940818096, 0xD82CDCC32A63EC12L ^ 0x8C8FF3B78275962FL ^ key);
            STRING_8 = ShapeJsonParser.stringSite8(765307472 ^ 765329164, 0x9E1AC8C6E4BD6608L ^ 0x88838C4A838F6406L ^ key);
            STRING_9 = ShapeJsonParser.stringSite9(1956133735 ^ 1956122521, 0x4AE379E6352C66C1L ^ 0x79141111CA62856EL ^ key);
            STRING_10 = ShapeJsonParser.stringSite10(-1887046763 ^ -1887060948, 0xAE3607307EBD9923L ^ 0xC2AFFB03228A01CDL ^ key);
            STRING_11 = ShapeJsonParser.stringSite11(1991783776 ^ 1991777001, 0xC699F7E03F467773L ^ 0x89649B968DE68FAEL ^ key);
            STRING_12 = ShapeJsonParser.stringSite12(766939845 ^ 766947619, 0xDE6EEE4AA3563228L ^ 0xB2A8A6BAE788C68FL ^ key);
            STRING_13 = ShapeJsonParser.stringSite13(708616768 ^ 708614642, 0xCB23D186ED1AE9A0L ^ 0xDE8BDA4EB4158561L ^ key);
            STRING_14 = ShapeJsonParser.stringSite14(-1142252688 ^ -1142231534, 0x6B4ED02EDAC7BB0CL ^ 0x1E26EFD6C8A9191AL ^ key);
            STRING_15 = ShapeJsonParser.stringSite15(2015263749 ^ 2015256366, 0x94ADC14364B026CFL ^ 0xEECB3F85DB8252B7L ^ key);
            STRING_16 = ShapeJsonParser.stringSite16(-877349315 ^ -877350091, 0x3A121B1F49C91F12L ^ 0x12BDE71F2E4E4D7CL ^ key);
            STRING_17 = ShapeJsonParser.stringSite17(693517508 ^ 693522924, 0x32A1FB625EF986D5L ^ 0x1BF2E361A1A93C94L ^ key);
            STRING_18 = ShapeJsonParser.stringSite18(1781053808 ^ 1781066796, 0x74487FF2A982E5F3L ^ 0x62D13B7ECEB0E7FDL ^ key);
            STRING_19 = ShapeJsonParser.stringSite19(636508165 ^ 636498523, 0x86EB1FEF2C2B8F3BL ^ 0xDFDE2C9E88D1B209L ^ key);
            STRING_20 = ShapeJsonParser.stringSite20(1142262206 ^ 1142260585, 0xF9D58CF2C5ED1C35L ^ 0xE22A4044CE32C182L ^ key);
            STRING_21 = ShapeJsonParser.stringSite21(-1217539972 ^ -1217539315, 0xDC0A3953AB0BF5D9L ^ 0x831BB62BB1BCA1DDL ^ key);
            // The JsonParser is created last, after every string constant has been resolved.
            jsonParser = new JsonParser();
        }
        catch (Throwable throwable) {
            // rethrow hands any throwable on unchanged; because it leaves a static initializer,
            // the JVM wraps an exception in an ExceptionInInitializerError and the class cannot be
            // used afterwards.
            throw ShapeJsonParser.rethrow(throwable);
        }
    }

    // Decrypts table entry on first use with a per-thread DES cipher keyed by the seed
    private static String decryptString(int id, long seed) {
        try {
            // The slot index is the id XORed with the low bits of the seed and with a constant, so
            // the same id with a different seed can pick a different slot; an index outside the
            // table throws ArrayIndexOutOfBoundsException.
            int index = id ^ (int) (seed & (0x51067A8460AB10D7L ^ 0x51067A8460AB6F28L)) ^ (482234571 ^ 482240905);
            // Only on a cache miss are the cipher objects fetched and a key built; a hit returns
            // the earlier result even when the seed differs from the one that filled the slot.
            if (decryptCache[index] == null) {
                Object[] cipherParts;
                try {
                    // The thread id is boxed into a Long so it can be a key of the raw map.
                    Long threadId = Thread.currentThread().getId();
                    cipherParts = (Object[]) threadCipherCache.get(threadId);
                    // The first call on a thread creates its three cipher objects and stores them
                    // under that thread's id; later calls on that thread reuse them.
                    if (cipherParts == null) {
                        cipherParts = new Object[-1543831771 ^ -1543831770];
                        cipherParts[2009752215 ^ 2009752215] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[-1834888208 ^ -1834888207] = SecretKeyFactory.getInstance("DES");
                        cipherParts[-1526218219 ^ -1526218217] = new IvParameterSpec(new byte[-5097309 ^ -5097301]);
                        threadCipherCache.put(threadId, cipherParts);
                    }
                }
                catch (Exception exception) {
                    // A failure to create the cipher objects is wrapped in a RuntimeException
                    // whose message names the class.
                    throw new RuntimeException("flashy/FP", exception);
                }
                // The key bytes come from the seed the same way the static initializer builds its
                // key: the top byte first, then one byte per eight-bit shift.
                byte[] keyBytes = new byte[70520845 ^ 70520837];
                keyBytes[-1054885945 ^ -1054885945] = (byte) (seed >>> (-1315808263 ^ -1315808319));
                int keyIndex = 1340393912 ^ 1340393913;
                while (keyIndex < (105532887 ^ 105532895)) {
                    keyBytes[keyIndex] = (byte) (seed << keyIndex * (1938381331 ^ 1938381339) >>> (-1418318894 ^ -1418318870));
                    ++keyIndex;
                }
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cipherParts[514289699 ^ 514289698]).generateSecret(keySpec);
                ((Cipher) cipherParts[1140003320 ^ 1140003320]).init(1883586916 ^ 1883586918, secretKey, (IvParameterSpec) cipherParts[793301704 ^ 793301706]);
                // ISO-8859-1 turns each table char back into exactly one byte, reversing the
                // conversion used when the table was filled.
                byte[] encrypted = encryptedTable[index].getBytes("ISO-8859-1");
                // The plaintext bytes go through bytesToString rather than a platform charset, so
                // the result does not depend on the default encoding.
                decryptCache[index] = ShapeJsonParser.bytesToString(((Cipher) cipherParts[1616104734 ^ 1616104734]).doFinal(encrypted));
            }
            // Returns the cached string for this slot, whether it was just decrypted or filled by
            // an earlier call.
            return decryptCache[index];
        }
        catch (Throwable throwable) {
            throw ShapeJsonParser.rethrow(throwable);
        }
    }

    // Decodes one-, two- and three-byte UTF-8 sequences into chars
    private static String bytesToString(byte[] bytes) {
        int count = 1587166773 ^ 1587166773;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 1726058226 ^ 1726058226;
        while (index < length) {
            int value;
            if ((value = (752883930 ^ 752883749) & bytes[index]) < (996514038 ^ 996513846)) {
                chars[count++] = (char) value;
            } else if (value < (-1415178417 ^ -1415178321)) {
                char high = (char) ((char) (value & (1070401782 ^ 1070401769)) << (-725121562 ^ -725121568));
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & (697571091 ^ 697571116)));
            } else if (index < length - (846888888 ^ 846888890)) {
                char high = (char) ((char) (value & (-1789768597 ^ -1789768604)) << (911831793 ^ 911831805));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (1438122031 ^ 1438122000)) << (-1042210179 ^ -1042210181));
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & (632283448 ^ 632283399)));
            }
            // Advances past the last byte consumed, whichever branch ran, so a two-byte sequence
            // moves index by two in total.
            ++index;
        }
        return new String(chars, 418342246 ^ 418342246, count);
    }

    /**
     * Throws a JsonParseException with the given message when the object is null and otherwise
     * returns without effect; the local key is computed but not used here.
     */
    private static void checkNotNull(Object object, String message) {
        long key = linkSeed ^ (0x64EA357FF0B98EBAL ^ 0x64EA6DDC081B5212L);
        try {
            if (object == null) {
                throw new JsonParseException(message);
            }
        }
        catch (JsonParseException jsonParseException) {
            // passThrough returns the same exception, so the catch rethrows it unchanged.
            throw ShapeJsonParser.passThrough(jsonParseException);
        }
    }

    /**
     * Runs on the first call through a string site: the collected arguments hold the int id and
     * the long seed, the text is decrypted, and the site is rebound to a constant handle that
     * ignores both arguments. The value is returned for this first call, and later calls through
     * the site get the constant without calling decryptString.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String name, Object[] arguments) {
        String value = ShapeJsonParser.decryptString(((Integer) arguments[1873610057 ^ 1873610057]).intValue(), ((Long) arguments[1125283396 ^ 1125283397]).longValue());
        MethodHandle methodHandle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[-598246992 ^ -598246990];
        dropped[-1858328756 ^ -1858328756] = int.class;
        dropped[-104217409 ^ -104217410] = long.class;
        // dropArguments at position zero makes the constant handle accept (int, long) again, so
        // its type matches the site's and setTarget accepts it.
        mutableCallSite.setTarget(MethodHandles.dropArguments(methodHandle, -1721368900 ^ -1721368900, dropped));
        return value;
    }

    /**
     * Builds one ModelPart for a shape object: it reads the mirror flags, origin and rotation,
     * applies the options, adds every box and extra box, then recurses into a single child object
     * and a children array. Every part made shares the same BaseModel, so the whole tree uses one
     * texture size.
     */
    private static ModelPart parseShape(JsonObject jsonObject, BaseModel baseModel) {
        // Per-method key; each stringSite seed in this method is two constants XORed with it.
        long key = linkSeed ^ (0x943A97037817985FL ^ 0x943AD873003EAE38L);
        ModelPart modelPart = new ModelPart(baseModel);
        // Read once per call; the value also drives skip, which controls the origin mirroring and
        // the rotation loop below.
        boolean suppressed = Flags.isSuppressed();
        // The mirror text is lowercased before the three contains tests, so they match regardless
        // of letter case in the JSON.
        String mirror = JsonHelper.getString(jsonObject, ShapeJsonParser.stringSite22(551740828 ^ 551730562, 0xA8DCC1AF9C92D8DFL ^ 0xE87344601848220BL ^ key), "").toLowerCase();
        boolean mirrorX = mirror.contains("");
        boolean mirrorY = mirror.contains("");
        boolean skip = suppressed;
        boolean mirrorZ = mirror.contains("");
        // Origin is read as a three-float array, with a fresh three-element array passed as the
        // fallback so mirroring never writes into a shared default.
        float[] origin = JsonHelper.getFloatArray(jsonObject.get(ShapeJsonParser.stringSite23(-1029881752 ^ -1029884839, 0x10047D4F46556256L ^ 0x6C97D58676B83489L ^ key)), -1065332748 ^ -1065332745, new float[1563270428 ^ 1563270431]);
        boolean flip = mirrorX;
        // When not suppressed, each set mirror flag negates its own component of the origin, so a
        // mirrored part pivots on the opposite side of its axis.
        if (!skip) {
            if (flip) {
                origin[962924037 ^ 962924037] = -origin[572841844 ^ 572841844];
            }
            flip = mirrorY;
            if (flip) {
                origin[-988739267 ^ -988739268] = -origin[-600804870 ^ -600804869];
            }
            flip = mirrorZ;
        }
        if (flip) {
            origin[-79474376 ^ -79474374] = -origin[-704080448 ^ -704080446];
        }
        // Rotation is read the same way as the origin, three floats in degrees with a fresh
        // fallback array, and is converted to radians below.
        float[] rotation = JsonHelper.getFloatArray(jsonObject.get(ShapeJsonParser.stringSite24(1734095535 ^ 1734095127, 0x8E8AE28F7534B7EEL ^ 0xE91D33E4E86D16A5L ^ key)), 94878689 ^ 94878690, new float[1209981056 ^ 1209981059]);
        // Degrees to radians; the bounds check is only made when not skipped
        int index = 1232819367 ^ 1232819367;
        boolean checkBounds = !skip;
        while (true) {
            if (checkBounds) {
                if (index < rotation.length) {
                    checkBounds = false;
                    continue;
                }
                if (!skip) {
                    break;
                }
            } else {
                // Degrees become radians as value / 180 * pi, so 90 becomes about 1.5708 and -45
                // about -0.7854.
                rotation[index] = rotation[index] / 180.0F * 3.1415927F;
            }
            index++;
            checkBounds = true;
        }
        // Mirrored rotations are negated after conversion; negation and scaling commute, so the
        // order does not change the result.
        if (mirrorX) {
            rotation[-564982667 ^ -564982667] = -rotation[-503191243 ^ -503191243];
        }
        if (mirrorY) {
            rotation[1972178431 ^ 1972178430] = -rotation[-546321755 ^ -546321756];
        }
        if (mirrorZ) {
            rotation[-1703117978 ^ -1703117980] = -rotation[75935297 ^ 75935299];
        }
        // The pivot is set from the origin after any mirroring; the three rotation angles are
        // assigned straight to the part's fields.
        modelPart.setRotationPoint(origin[1960377421 ^ 1960377421], origin[2130280298 ^ 2130280299], origin[-489650062 ^ -489650064]);
        modelPart.rotateAngleX = rotation[907379433 ^ 907379433];
        modelPart.rotateAngleY = rotation[1634253934 ^ 1634253935];
        modelPart.rotateAngleZ = rotation[1400941732 ^ 1400941734];
        // Options are lowercased before their two contains tests, the same way the mirror text is.
        String options = JsonHelper.getString(jsonObject, ShapeJsonParser.stringSite25(-1937341091 ^ -1937309863, 0x1855C7599B5A35D4L ^ 0x193A7E855E51ED05L ^ key), "").toLowerCase();
        boolean showFlag = options.contains("");
        boolean compileFlag = options.contains("");
        // Each option only ever sets its field to true; when the option is absent the field keeps
        // whatever value the new ModelPart started with.
        if (showFlag) {
            modelPart.showModel = (-61874475 ^ -61874476) != 0;
        }
        if (compileFlag) {
            modelPart.compileOnDraw = (-912377798 ^ -912377797) != 0;
        }
        // Gson's getAsJsonArray returns null for an absent key, so a shape without boxes skips
        // this loop; a value that is not an array throws ClassCastException.
        JsonArray boxes = jsonObject.getAsJsonArray(ShapeJsonParser.stringSite26(267019808 ^ 267021629, 0xEB1A52388A874CAAL ^ 0x93D29074F229E54CL ^ key));
        if (boxes != null) {
            for (int boxIndex = -258999912 ^ -258999912; boxIndex < boxes.size(); boxIndex++) {
                JsonObject box = boxes.get(boxIndex).getAsJsonObject();
                // The texture offset must be two ints; a missing or unusable value throws a
                // JsonParseException and stops the whole document.
                int[] textureOffset = JsonHelper.getIntArray(box.get(ShapeJsonParser.stringSite27(1731248215 ^ 1731237467, 0xE2845DD8758AC593L ^ 0xF17B09EEEA6D316EL ^ key)), 1452733885 ^ 1452733887);
                if (textureOffset == null) {
                    throw new JsonParseException(ShapeJsonParser.stringSite28(-865058676 ^ -865045969, 0xAC2756F449C0767CL ^ 0x8AE2FE66D957662BL ^ key));
                }
                // The six floats are the box's x, y, z position followed by its three sizes, in
                // that order as addBox takes them.
                float[] coordinates = JsonHelper.getFloatArray(box.get(ShapeJsonParser.stringSite29(-2116015860 ^ -2115996209, 0xF5550A72A81B0A76L ^ 0xCDCCB6EE7A247461L ^ key)), 1525952685 ^ 1525952683);
                if (coordinates == null) {
                    throw new JsonParseException(ShapeJsonParser.stringSite30(131631017 ^ 131643081, 0xA4D02953FE327596L ^ 0xD3738A453FB3663EL ^ key));
                }
                // Mirroring one axis moves the box to the other side: position becomes minus
                // position minus size. A box at x = 2 with width 4 spans 2..6 and becomes x = -6,
                // spanning -6..-2.
                if (mirrorX) {
                    coordinates[1630877658 ^ 1630877658] = -coordinates[430234624 ^ 430234624] - coordinates[1781460520 ^ 1781460523];
                }
                if (mirrorY) {
                    coordinates[1530243008 ^ 1530243009] = -coordinates[-113102889 ^ -113102890] - coordinates[983997821 ^ 983997817];
                }
                if (mirrorZ) {
                    coordinates[-2135725228 ^ -2135725226] = -coordinates[1576990081 ^ 1576990083] - coordinates[-1144048024 ^ -1144048019];
                }
                // Inflation defaults to 0 when the box has no such key.
                float inflate = JsonHelper.getFloat(box, ShapeJsonParser.stringSite31(-361637883 ^ -361635589, 0xFE0FDAB03FDAD865L ^ 0x954EEA48BCAB4279L ^ key), 0.0F);
                // The offset is set immediately before each addBox call, so every box is added
                // right after its own offset is applied.
                modelPart.setTextureOffset(textureOffset[-2129842320 ^ -2129842320], textureOffset[-2007663979 ^ -2007663980]);
                // Sizes are cast to int and truncated, so a size of 2.9 becomes 2 while the
                // position keeps its fraction.
                modelPart.addBox(coordinates[1442887948 ^ 1442887948], coordinates[-662849732 ^ -662849731], coordinates[-404052955 ^ -404052953], (int) coordinates[-661661763 ^ -661661762], (int) coordinates[1475196953 ^ 1475196957], (int) coordinates[1910804031 ^ 1910804026], inflate);
            }
        }
        // Extra boxes follow the same rules as the boxes above, including the mirroring, but are
        // added with addExtraBox.
        JsonArray extraBoxes = jsonObject.getAsJsonArray(ShapeJsonParser.stringSite32(-637937400 ^ -637957138, 0xF45334786D71C88FL ^ 0x9BBE38507559B8ACL ^ key));
        if (extraBoxes != null) {
            for (int boxIndex = 1517646683 ^ 1517646683; boxIndex < extraBoxes.size(); boxIndex++) {
                JsonObject box = extraBoxes.get(boxIndex).getAsJsonObject();
                int[] textureOffset = JsonHelper.getIntArray(box.get(ShapeJsonParser.stringSite33(-1967937102 ^ -1967947525, 0xF5DC27235014D01EL ^ 0x83C282C198DF5B84L ^ key)), 517235917 ^ 517235919);
                if (textureOffset == null) {
                    throw new JsonParseException(ShapeJsonParser.stringSite34(2018601503 ^ 2018602993, 0x1C155134280A63E0L ^ 0x7BE15483275DC4CCL ^ key));
                }
                float[] coordinates = JsonHelper.getFloatArray(box.get(ShapeJsonParser.stringSite35(454953433 ^ 454971184, 0xA8DB010519178C0CL ^ 0x90FB2D24C4186838L ^ key)), -932256073 ^ -932256079);
                if (coordinates == null) {
                    throw new JsonParseException(ShapeJsonParser.stringSite36(-732778991 ^ -732759158, 0x8CE6F265FAD97CE4L ^ 0xD01B7A4FB3628BB3L ^ key));
                }
                if (mirrorX) {
                    coordinates[-184182595 ^ -184182595] = -coordinates[-1593136815 ^ -1593136815] - coordinates[1792388062 ^ 1792388061];
                }
                if (mirrorY) {
                    coordinates[1777470271 ^ 1777470270] = -coordinates[-982846404 ^ -982846403] - coordinates[1477859985 ^ 1477859989];
                }
                if (mirrorZ) {
                    coordinates[-624439100 ^ -624439098] = -coordinates[1198870448 ^ 1198870450] - coordinates[1654484889 ^ 1654484892];
                }
                float inflate = JsonHelper.getFloat(box, ShapeJsonParser.stringSite37(-558637091 ^ -558661610, 0x37EB8004E1DADB87L ^ 0x1C58C123CA5EA6A7L ^ key), 0.0F);
                modelPart.setTextureOffset(textureOffset[-1743372549 ^ -1743372549], textureOffset[-1487544806 ^ -1487544805]);
                modelPart.addExtraBox(coordinates[490504538 ^ 490504538], coordinates[-952816589 ^ -952816590], coordinates[-1740841699 ^ -1740841697], (int) coordinates[-510713491 ^ -510713490], (int) coordinates[1830090467 ^ 1830090471], (int) coordinates[-578846077 ^ -578846074], inflate);
            }
        }
        // A single child object; casting to JsonObject throws ClassCastException for any other
        // JSON type. The child reads its own mirror flags, so a parent's mirroring does not carry
        // down.
        JsonObject child = (JsonObject) jsonObject.get(ShapeJsonParser.stringSite38(1068800272 ^ 1068798322, 0xFC8F97110ED97A6L ^ 0x60CFA0686B1BD04L ^ key));
        if (child != null) {
            // Recursion passes the same BaseModel, so child parts share the parent's texture size.
            modelPart.addChild(ShapeJsonParser.parseShape(child, baseModel));
        }
        // A children array of shape objects, each parsed recursively and added in array order
        // after the single child.
        JsonArray children = (JsonArray) jsonObject.get(ShapeJsonParser.stringSite39(677139957 ^ 677124910, 0xC3E756A3CA8ED7E0L ^ 0x9668829BF490BBD1L ^ key));
        if (children != null) {
            for (int childIndex = -1428990397 ^ -1428990397; childIndex < children.size(); childIndex++) {
                modelPart.addChild(ShapeJsonParser.parseShape((JsonObject) children.get(childIndex), baseModel));
            }
        }
        // The finished part is returned to parseSprite for the root, or to the parent's addChild
        // for a child.
        return modelPart;
    }

    /**
     * Maps a line-cap name to an int code by exact, case-sensitive comparison with seven
     * candidates, tried in order; the codes evaluate to 0 for the first candidate and 1 through 6
     * for the rest.
     */
    private static int parseLineCap(String string) {
        long key = linkSeed ^ (0x685632A6D1B234AL ^ 0x6850ADE311DF4EBL);
        try {
            // A null name, for example when the key is absent, gives code 0 without logging.
            if (string == null) {
                return 648810510 ^ 648810510;
            }
        }
        catch (JsonParseException jsonParseException) {
            throw ShapeJsonParser.passThrough(jsonParseException);
        }
        // Each comparison sits in a try whose catch rethrows the same exception through
        // passThrough, so it behaves as a plain if.
        try {
            // The first candidate also maps to code 0, the same value as null and unknown names.
            if (string.equals(ShapeJsonParser.stringSite40(472608755 ^ 472606480, 0x4B7EE416B42D50FAL ^ 0x268102973A299B36L ^ key))) {
                return -1886698997 ^ -1886698997;
            }
        }
        catch (JsonParseException jsonParseException) {
            throw ShapeJsonParser.passThrough(jsonParseException);
        }
        try {
            if (string.equals(ShapeJsonParser.stringSite41(1185235510 ^ 1185245278, 0x54D2199B6EB48452L ^ 0x34422F793A886D1BL ^ key))) {
                return 784962709 ^ 784962708;
            }
        }
        catch (JsonParseException jsonParseException) {
            throw ShapeJsonParser.passThrough(jsonParseException);
        }
        try {
            if (string.equals(ShapeJsonParser.stringSite42(-1359153606 ^ -1359171291, 0x3C92E2E5B243D598L ^ 0x56065ECE95F6D1ACL ^ key))) {
                return 1079720170 ^ 1079720168;
            }
        }
        catch (JsonParseException jsonParseException) {
            throw ShapeJsonParser.passThrough(jsonParseException);
        }
        try {
            if (string.equals(ShapeJsonParser.stringSite43(-998769520 ^ -998790730, 0x9B6B1B20731C4D00L ^ 0x9AB8F79D1F89DB17L ^ key))) {
                return -807536904 ^ -807536901;
            }
        }
        catch (JsonParseException jsonParseException) {
            throw ShapeJsonParser.passThrough(jsonParseException);
        }
        try {
            if (string.equals(ShapeJsonParser.stringSite44(152610490 ^ 152613376, 0xCA80330EB7BD4699L ^ 0xBAEE04591772910AL ^ key))) {
                return -695172728 ^ -695172724;
            }
        }
        catch (JsonParseException jsonParseException) {
            throw ShapeJsonParser.passThrough(jsonParseException);
        }
        try {
            if (string.equals(ShapeJsonParser.stringSite45(-112467190 ^ -112467262, 0x1CF804E7CB95D598L ^ 0x66393FA60079740L ^ key))) {
                return -2060612406 ^ -2060612401;
            }
        }
        catch (JsonParseException jsonParseException) {
            throw ShapeJsonParser.passThrough(jsonParseException);
        }
        try {
            if (string.equals(ShapeJsonParser.stringSite46(-1822844634 ^ -1822847426, 0xFC6E5823110029A7L ^ 0x943136500E20FDA8L ^ key))) {
                return -1691721288 ^ -1691721282;
            }
        }
        catch (JsonParseException jsonParseException) {
            throw ShapeJsonParser.passThrough(jsonParseException);
        }
        // Any other name is logged with a message prefix and falls back to code 0 rather than
        // failing the document.
        GameContext.log(new StringBuilder(ShapeJsonParser.stringSite47(-37629225 ^ -37623388, 0x579C403EBB739A18L ^ 0x3D3D93EE05F7E277L ^ key)).append(string).toString());
        return -1680918938 ^ -1680918938;
    }

    /**
     * Builds one SpriteSlot from a shape: the type must match an expected value, then the line
     * cap, the scale and a model tree made by parseShape are combined. It returns null for an
     * unsupported type, and parseDocument skips null.
     */
    private static SpriteSlot parseSprite(JsonObject jsonObject, Dimension dimension) {
        long key = linkSeed ^ (0xDB79A6F18C905147L ^ 0xDB79D9F7782BFE32L);
        String type = JsonHelper.getString(jsonObject, ShapeJsonParser.stringSite48(82000694 ^ 81989573, 0x3CCAA4BEC06B3EA7L ^ 0x47E92226DDDA3199L ^ key));
        try {
            // GameContext.same decides the match; a mismatch is logged with the type and yields
            // null, so the shape is dropped without failing the document.
            if (!GameContext.same((Object) type, (Object) ShapeJsonParser.stringSite49(994682261 ^ 994702017, 0x723961C03618D2D1L ^ 0x6AA1A6F7A646BE50L ^ key))) {
                GameContext.log(new StringBuilder(ShapeJsonParser.stringSite50(-299895943 ^ -299917014, 0x79A15E3386FDF9BEL ^ 0x5DB275E15969007L ^ key)).append(type).toString());
                return null;
            }
        }
        catch (JsonParseException jsonParseException) {
            throw ShapeJsonParser.passThrough(jsonParseException);
        }
        // The line-cap name is read with no fallback and passed straight to parseLineCap, which
        // turns null into code 0.
        int lineCap = ShapeJsonParser.parseLineCap(JsonHelper.getString(jsonObject, ShapeJsonParser.stringSite51(-275595303 ^ -275587307, 0x2FD472F2886C1DC9L ^ 0xBB971E664A846DEL ^ key)));
        // Scale defaults to 1.0 when the key is absent.
        float scale = JsonHelper.getFloat(jsonObject, ShapeJsonParser.stringSite52(1948666945 ^ 1948654652, 0x5A8943099E057B02L ^ 0x48C573C9F8410BFL ^ key), 1.0F);
        // Each sprite gets its own FlagOption model; its texture size is copied from the
        // document's size before any part is built, and all parts of that sprite share it.
        BaseModel baseModel = new FlagOption();
        baseModel.textureWidth = dimension.width;
        baseModel.textureHeight = dimension.height;
        ModelPart modelPart = ShapeJsonParser.parseShape(jsonObject, baseModel);
        return new SpriteSlot(lineCap, scale, modelPart);
    }

    /**
     * Creates the MutableCallSite for one string site and points it at bootstrapString, with the
     * lookup, the site itself and the name bound in front, so the first call through the site runs
     * bootstrapString and relinks it.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // asCollector gathers the site's own parameters, the int id and the long seed, into
            // the Object[] that bootstrapString expects as its last argument.
            MethodHandle methodHandle = ShapeJsonParser.bootstrapStringHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] leading = new Object[1520611051 ^ 1520611048];
            leading[-1546133131 ^ -1546133131] = lookup;
            leading[2104552674 ^ 2104552675] = mutableCallSite;
            leading[-1049079717 ^ -1049079719] = name;
            // insertArguments fixes the first three parameters, and explicitCastArguments adapts
            // the Object return to the site's String type so the target type equals methodType.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 877639794 ^ 877639794, leading), methodType));
        }
        catch (Exception exception) {
            // Any failure to build the target is wrapped with the class name, the site name and
            // its type to identify the site.
            throw new RuntimeException("flashy/FP" + " : " + name + " : " + methodType.toString(), exception);
        }
        return mutableCallSite;
    }

    /**
     * Returns its argument unchanged; callers write throw passThrough(e), so each catch rethrows
     * the original exception.
     */
    private static JsonParseException passThrough(JsonParseException jsonParseException) {
        return jsonParseException;
    }

    /**
     * Entry point: checks the format value, reads the two-int texture size and a flag, then walks
     * the shapes array in order, letting each shape inherit missing properties from a named
     * earlier shape before parseSprite builds it. It throws JsonParseException for a wrong format
     * or a missing size or shapes array, and returns a SpriteDisplay of every slot that parsed.
     */
    public static SpriteDisplay parseDocument(JsonObject jsonObject) {
        long key = linkSeed ^ (0x376EC6A643ACE03EL ^ 0x376EF14936D802DBL);
        String format = JsonHelper.getString(jsonObject, ShapeJsonParser.stringSite53(-1736472155 ^ -1736459401, 0x31A0BBDCCA273F4BL ^ 0x4BD277252EE07BDDL ^ key));
        try {
            // A format that GameContext.same does not accept throws a JsonParseException whose
            // message includes the value found.
            if (!GameContext.same((Object) format, (Object) ShapeJsonParser.stringSite54(-473357661 ^ -473359461, 0x4C83798C336A58E2L ^ 0x518C6C6269C817A5L ^ key))) {
                throw new JsonParseException(new StringBuilder(ShapeJsonParser.stringSite55(-1869494445 ^ -1869499270, 0x80C6ECD9DBB920L ^ 0x219822694B6D3C6FL ^ key)).append(format).toString());
            }
        }
        catch (JsonParseException jsonParseException) {
            throw ShapeJsonParser.passThrough(jsonParseException);
        }
        // The size must be two ints; checkNotNull throws a JsonParseException with its message
        // when the array is missing.
        int[] size = JsonHelper.getIntArray(jsonObject.get(ShapeJsonParser.stringSite56(1205130860 ^ 1205119879, 0x4600C9B89249C800L ^ 0x13B107D441104389L ^ key)), 1220381931 ^ 1220381929);
        ShapeJsonParser.checkNotNull(size, ShapeJsonParser.stringSite57(-1135415790 ^ -1135426245, 0x28F4BBFECC3514C8L ^ 0x19C583595FB649ADL ^ key));
        // The first int becomes the width and the second the height, used as the texture size of
        // every sprite.
        Dimension dimension = new Dimension(size[860814970 ^ 860814970], size[1192228267 ^ 1192228266]);
        // The flag defaults to false; the constant expression XORs a number with itself.
        boolean flag = JsonHelper.getBoolean(jsonObject, ShapeJsonParser.stringSite58(-1275690154 ^ -1275675588, 0xD641F294071A40FAL ^ 0x932A76DD12F989F4L ^ key), (451919101 ^ 451919101) != 0);
        // The cast throws ClassCastException when the value is not an array; a missing value is
        // null and checkNotNull rejects it.
        JsonArray shapes = (JsonArray) jsonObject.get(ShapeJsonParser.stringSite59(-446953018 ^ -446924278, 0x75E2C6D16A95E9A4L ^ 0x4C0555C561E9EC36L ^ key));
        ShapeJsonParser.checkNotNull(shapes, ShapeJsonParser.stringSite60(768367521 ^ 768368882, 0xA38C73ED63F4CC85L ^ 0xFC9090084E6F01A1L ^ key));
        // Shapes registered by name, in document order; a shape can only inherit from one that
        // appears earlier in the array.
        Map<String, JsonObject> namedShapes = new HashMap<>();
        List<SpriteSlot> slots = new ArrayList<>();
        new ArrayList<>();
        int index = 350981163 ^ 350981163;
        if (assertionsOff) {
            throw null;
        }
        for (; index < shapes.size(); index++) {
            // Each element is cast to JsonObject; a non-object entry throws ClassCastException.
            JsonObject shape = (JsonObject) shapes.get(index);
            String parentName = JsonHelper.getString(shape, ShapeJsonParser.stringSite61(-1077921988 ^ -1077927375, 0x94D7E2CDC3719905L ^ 0x8887395E9BF4FA78L ^ key));
            // Only a shape that names a parent goes through inheritance; others are registered and
            // parsed as written.
            if (parentName != null) {
                JsonObject parent = namedShapes.get(parentName);
                try {
                    // An unknown parent name is logged and the shape is skipped completely: it is
                    // neither registered nor parsed.
                    if (parent == null) {
                        GameContext.log(new StringBuilder(ShapeJsonParser.stringSite62(-1652561042 ^ -1652560248, 0x908CC4A7D9FE4AC9L ^ 0xA7E1F610AE48B95DL ^ key)).append(parentName).toString());
                        continue;
                    }
                }
                catch (JsonParseException jsonParseException) {
                    throw ShapeJsonParser.passThrough(jsonParseException);
                }
                // Inherit every property the shape does not set itself
                Iterator<Map.Entry<String, JsonElement>> iterator = parent.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, JsonElement> entry = iterator.next();
                    try {
                        // Keys the shape already has win over the parent's, which makes the
                        // inheritance shallow: an object value is replaced whole, not merged.
                        if (shape.has(entry.getKey())) {
                            continue;
                        }
                        shape.add(entry.getKey(), entry.getValue());
                    }
                    catch (JsonParseException jsonParseException) {
                        throw ShapeJsonParser.passThrough(jsonParseException);
                    }
                }
            }
            // The name is read after inheritance, so it may come from the parent as described
            // above.
            String name = JsonHelper.getString(shape, ShapeJsonParser.stringSite63(-212216475 ^ -212216336, 0x219C9F7C6E8C11D2L ^ 0x7B5B21AE5DA2E726L ^ key));
            if (name != null) {
                // The first shape with a name keeps it; a later duplicate is logged but still
                // parsed below, it just cannot serve as a parent.
                if (!namedShapes.containsKey(name)) {
                    namedShapes.put(name, shape);
                } else {
                    GameContext.log(new StringBuilder(ShapeJsonParser.stringSite64(214834335 ^ 214832075, 0x1CB7F26A1FC823B3L ^ 0x4D0EEAF2C64F5A8DL ^ key)).append(name).toString());
                }
            }
            // Every shape that was not skipped reaches parseSprite, and only non-null slots are
            // kept, in document order.
            SpriteSlot spriteSlot = ShapeJsonParser.parseSprite(shape, dimension);
            if (spriteSlot != null) {
                slots.add(spriteSlot);
            }
        }
        // The slot list is copied into an array of exactly its size for the SpriteDisplay.
        SpriteSlot[] spriteSlots = slots.toArray(new SpriteSlot[slots.size()]);
        return new SpriteDisplay(dimension, flag, spriteSlots);
    }

    /**
     * Splits text at the first separator, which evaluates to ':', into a ResourceLocation:
     * "ns:path/a" gives namespace "ns" and path "path/a"; text without the separator goes to the
     * one-argument constructor.
     */
    private static ResourceLocation splitPath(String string) {
        long key = linkSeed ^ (0x9E354C0F0B06AB84L ^ 0x9E356807763CF2ECL);
        int separator = string.indexOf(614646902 ^ 614646860);
        try {
            // A negative index means the separator is absent, so the whole text goes to the
            // single-argument constructor.
            if (separator < 0) {
                return new ResourceLocation(string);
            }
        }
        catch (JsonParseException jsonParseException) {
            throw ShapeJsonParser.passThrough(jsonParseException);
        }
        String namespace = string.substring(-1413835600 ^ -1413835600, separator);
        // Everything after the first separator, including any later separator, becomes the path.
        String path = string.substring(separator + (-327644504 ^ -327644503));
        return new ResourceLocation(namespace, path);
    }

    /**
     * Throws any throwable as if unchecked: the cast to T is erased, so checked exceptions pass
     * through without a throws clause. The RuntimeException return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * String site for STRING_0 using LinkCell slot 0. If two threads link at once, both may build
     * a site, but keep's compare-and-set stores only the first and both then use that one.
     */
    private static String stringSite0(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(0);
        if (linkCell == null) {
            try {
                // The bootstrap gets this class's lookup, a name and the (int, long) to String
                // type; LinkCell.site checks the result before it is stored.
                linkCell = LinkCell.keep(0, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                // A linkage failure is stored in the slot, so every later call rethrows the same
                // error instead of linking again.
                linkCell = LinkCell.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long) to String, which
            // the cast to String and the primitive arguments give.
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            // LinkCell.pass rethrows the target's throwable unchanged, checked or not.
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Returns the handle used to create every string site, cached in LinkCell slot 1; it is a
     * static method of this class with the bootstrap signature from bootstrapType.
     */
    private static MethodHandle bootstrapHandle() {
        LinkCell linkCell = LinkCell.cells.get(1);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(1, MethodHandles.lookup().findStatic(ShapeJsonParser.class, "", ShapeJsonParser.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // A reflective failure is converted by failure into a matching LinkageError and
                // stored, so get rethrows it on this and every later call.
                linkCell = LinkCell.keep(1, null, LinkCell.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkCell.get();
    }

    /**
     * The shape of the bootstrap: a Lookup, a name and a MethodType in, a CallSite out, which
     * matches the signature of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The call type of every string site: an int id and a long seed in, a String out;
     * LinkCell.site requires each built site to have exactly this type.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * String site for STRING_1, cached in LinkCell slot 2.
     */
    private static String stringSite1(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(2);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(2, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_2, cached in LinkCell slot 3.
     */
    private static String stringSite2(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(3);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(3, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_3, cached in LinkCell slot 4.
     */
    private static String stringSite3(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(4);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(4, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_4, cached in LinkCell slot 5.
     */
    private static String stringSite4(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(5);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(5, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_5, cached in LinkCell slot 6.
     */
    private static String stringSite5(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(6);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(6, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_6, cached in LinkCell slot 7.
     */
    private static String stringSite6(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(7);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(7, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_7, cached in LinkCell slot 8.
     */
    private static String stringSite7(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(8);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(8, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_8, cached in LinkCell slot 9.
     */
    private static String stringSite8(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(9);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(9, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_9, cached in LinkCell slot 10.
     */
    private static String stringSite9(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(10);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(10, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_10, cached in LinkCell slot 11.
     */
    private static String stringSite10(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(11);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(11, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_11, cached in LinkCell slot 12.
     */
    private static String stringSite11(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(12);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(12, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(12, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_12, cached in LinkCell slot 13.
     */
    private static String stringSite12(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(13);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(13, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(13, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_13, cached in LinkCell slot 14.
     */
    private static String stringSite13(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(14);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(14, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(14, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_14, cached in LinkCell slot 15.
     */
    private static String stringSite14(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(15);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(15, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(15, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_15, cached in LinkCell slot 16.
     */
    private static String stringSite15(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(16);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(16, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(16, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_16, cached in LinkCell slot 17.
     */
    private static String stringSite16(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(17);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(17, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(17, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_17, cached in LinkCell slot 18.
     */
    private static String stringSite17(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(18);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(18, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(18, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_18, cached in LinkCell slot 19.
     */
    private static String stringSite18(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(19);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(19, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(19, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_19, cached in LinkCell slot 20.
     */
    private static String stringSite19(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(20);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(20, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(20, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_20, cached in LinkCell slot 21.
     */
    private static String stringSite20(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(21);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(21, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(21, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * String site for STRING_21, the last constant set in the static initializer, cached in
     * LinkCell slot 22.
     */
    private static String stringSite21(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(22);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(22, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(22, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key parseShape reads the mirror text from; slot 23.
     */
    private static String stringSite22(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(23);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(23, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(23, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the origin array in parseShape; slot 24.
     */
    private static String stringSite23(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(24);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(24, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(24, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the rotation array in parseShape; slot 25.
     */
    private static String stringSite24(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(25);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(25, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(25, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the options text in parseShape; slot 26.
     */
    private static String stringSite25(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(26);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(26, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(26, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the boxes array in parseShape; slot 27.
     */
    private static String stringSite26(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(27);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(27, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(27, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of a box's texture offset; slot 28.
     */
    private static String stringSite27(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(28);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(28, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(28, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the message thrown when a box has no usable texture offset; slot 29.
     */
    private static String stringSite28(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(29);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(29, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(29, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of a box's six coordinates; slot 30.
     */
    private static String stringSite29(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(30);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(30, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(30, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the message thrown when a box has no usable coordinates; slot 31.
     */
    private static String stringSite30(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(31);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(31, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(31, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of a box's inflation value; slot 32.
     */
    private static String stringSite31(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(32);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(32, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(32, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the extra boxes array in parseShape; slot 33.
     */
    private static String stringSite32(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(33);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(33, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(33, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the texture offset key for extra boxes; a separate site from the one for boxes, slot
     * 34.
     */
    private static String stringSite33(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(34);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(34, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(34, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the message thrown for an extra box with no usable texture offset; slot 35.
     */
    private static String stringSite34(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(35);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(35, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(35, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the coordinates key for extra boxes; slot 36.
     */
    private static String stringSite35(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(36);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(36, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(36, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the message thrown for an extra box with no usable coordinates; slot 37.
     */
    private static String stringSite36(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(37);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(37, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(37, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the inflation key for extra boxes; slot 38.
     */
    private static String stringSite37(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(38);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(38, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(38, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the single child object in parseShape; slot 39.
     */
    private static String stringSite38(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(39);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(39, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(39, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the children array in parseShape; slot 40.
     */
    private static String stringSite39(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(40);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(40, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(40, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the first line-cap name, which parseLineCap maps to 0; slot 41.
     */
    private static String stringSite40(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(41);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(41, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(41, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the line-cap name mapped to 1; slot 42.
     */
    private static String stringSite41(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(42);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(42, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(42, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the line-cap name mapped to 2; slot 43.
     */
    private static String stringSite42(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(43);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(43, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(43, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the line-cap name mapped to 3; slot 44.
     */
    private static String stringSite43(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(44);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(44, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(44, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the line-cap name mapped to 4; slot 45.
     */
    private static String stringSite44(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(45);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(45, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(45, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the line-cap name mapped to 5; slot 46.
     */
    private static String stringSite45(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(46);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(46, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(46, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the line-cap name mapped to 6; slot 47.
     */
    private static String stringSite46(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(47);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(47, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(47, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the prefix of the message logged for an unknown line-cap name; slot 48.
     */
    private static String stringSite47(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(48);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(48, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(48, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the sprite type read in parseSprite; slot 49.
     */
    private static String stringSite48(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(49);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(49, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(49, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the type value parseSprite accepts; slot 50.
     */
    private static String stringSite49(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(50);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(50, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(50, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the prefix of the message logged for an unsupported sprite type; slot 51.
     */
    private static String stringSite50(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(51);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(51, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(51, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the line-cap name read in parseSprite; slot 52.
     */
    private static String stringSite51(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(52);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(52, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(52, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the scale value read in parseSprite; slot 53, the last string slot before
     * the handle in slot 54.
     */
    private static String stringSite52(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(53);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(53, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(53, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Returns the handle of bootstrapString, cached in LinkCell slot 54, which bootstrap puts
     * behind each new site; failures are stored and rethrown like those of bootstrapHandle.
     */
    private static MethodHandle bootstrapStringHandle() {
        LinkCell linkCell = LinkCell.cells.get(54);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(54, MethodHandles.lookup().findStatic(ShapeJsonParser.class, "", ShapeJsonParser.bootstrapStringType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkCell = LinkCell.keep(54, null, LinkCell.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(54, null, linkageError);
            }
        }
        return (MethodHandle) linkCell.get();
    }

    /**
     * Matches bootstrapString's parameters: the lookup, the site to rebind, the name and the
     * collected call arguments, with an Object return that bootstrap casts to String.
     */
    private static MethodType bootstrapStringType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Yields the key of the format value in parseDocument; slot 55, after the handle slot.
     */
    private static String stringSite53(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(55);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(55, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(55, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the format value parseDocument accepts; slot 56.
     */
    private static String stringSite54(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(56);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(56, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(56, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the prefix of the exception message for an unaccepted format; slot 57.
     */
    private static String stringSite55(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(57);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(57, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(57, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the two-int size array; slot 58.
     */
    private static String stringSite56(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(58);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(58, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(58, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the message checkNotNull throws when the size is missing; slot 59.
     */
    private static String stringSite57(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(59);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(59, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(59, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the boolean flag passed to SpriteDisplay; slot 60.
     */
    private static String stringSite58(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(60);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(60, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(60, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of the shapes array; slot 61.
     */
    private static String stringSite59(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(61);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(61, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(61, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the message checkNotNull throws when the shapes array is missing; slot 62.
     */
    private static String stringSite60(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(62);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(62, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(62, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key that names a shape's parent; slot 63.
     */
    private static String stringSite61(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(63);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(63, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(63, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the prefix of the message logged for an unknown parent; slot 64.
     */
    private static String stringSite62(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(64);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(64, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(64, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the key of a shape's own name; slot 65.
     */
    private static String stringSite63(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(65);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(65, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(65, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Yields the prefix of the message logged for a duplicate name; slot 66, the last of the 67
     * slots.
     */
    private static String stringSite64(int index, long seed) {
        LinkCell linkCell = LinkCell.cells.get(66);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(66, LinkCell.site(ShapeJsonParser.bootstrapHandle(), MethodHandles.lookup(), "", ShapeJsonParser.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(66, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkCell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Holds one linked result per slot: either a value, such as a CallSite or a MethodHandle, or
     * the LinkageError from linking it, so a failure is remembered instead of retried.
     */
    private static final class LinkCell {
        /**
         * Exactly 67 slots: 0 and 2–53 and 55–66 for the string sites, 1 for the bootstrap handle
         * and 54 for the bootstrapString handle.
         */
        static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(67);
        final Object value;
        final LinkageError error;

        LinkCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the cell only while the slot is still empty, and the stored cell is
         * read back, so racing callers all get whichever cell was stored first.
         */
        static LinkCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkCell(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call; otherwise the value is returned and cast by the
         * caller.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Throws any throwable without declaring it, the same way rethrow does, so a string site
         * passes on its target's exceptions unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        /**
         * Runs the bootstrap with the arguments and checks the result: it must be a CallSite, and
         * its target type must equal arguments[2], the MethodType the caller passed.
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
         * Rejects a bootstrap with fewer than two parameters or without a Lookup first, then
         * invokes it and passes the result through an identity handle of the class in
         * arguments[2], which casts it to that type.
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
         * Converts a reflective exception into a LinkageError: a LinkageError cause is returned
         * directly; otherwise the type follows the exception, IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError for the rest.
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
            // The cause is set to the exception's own cause when it has one, otherwise to the
            // exception itself, so the original trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
    }

}

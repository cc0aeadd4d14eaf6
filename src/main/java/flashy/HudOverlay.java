/*
 * Draws four bars around the screen centre, and their distance from the centre grows or shrinks
 * with a margin taken from the player's movement, sneaking and falling state. Their size and
 * colour come from five registered settings. The setting labels come from two layers of DES
 * decryption. The static initializer fills ENCRYPTED_STRINGS with the first layer, and
 * decryptString decrypts one entry again with a per-call key and caches it in STRING_CACHE. Each
 * decryptSiteN method links a MutableCallSite through bootstrap and bootstrapConstant on first
 * use, and the site then returns the cached string as a constant. CallLinkage keeps one linkage
 * result per slot in a shared atomic array.
 */
package flashy;

import java.awt.Color;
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

public class HudOverlay extends LabeledElement {
    /**
     * Gates only the player-state margin in computeMargin; the bars are drawn whether it is on or
     * off.
     */
    private BooleanSetting enabled;
    /**
     * In render this is half the bar thickness across each bar. A bar spans from centre minus
     * offsetX to centre plus 1 plus offsetX.
     */
    private BoundedValue offsetX;
    /**
     * In render this is the distance from the centre to the inner end of each bar, before the
     * margin is added.
     */
    private BoundedValue offsetY;
    /**
     * In render this is the length of each bar, measured outward from its inner end.
     */
    private BoundedValue gap;
    /**
     * The RGB of this setting's Color value is the first colour passed for all four bars.
     */
    public HsbColor fillColor;
    /**
     * Plaintext per slot, filled lazily by decryptString; a null entry means that slot has not
     * been decrypted yet.
     */
    private static final String[] STRING_CACHE;
    /**
     * Cipher, key factory and zero IV kept per thread id, so a thread reuses its own set on later
     * cache misses.
     */
    private static final Map<Long, Object[]> CIPHERS_BY_THREAD;
    /**
     * Output of the static initializer: twelve strings that are still ciphertext, read back as
     * ISO-8859-1 bytes in decryptString.
     */
    private static final String[] ENCRYPTED_STRINGS;
    /**
     * Both the static initializer's key and the long arguments built in the constructor are XORed
     * with this value, so changing it changes every decryption result.
     */
    private static final long KEY_BASE = KeyDerivation.forClass(0x9a47c53e9c9f2fe4L, 0x995ed329f71a6aaeL,
            MethodHandles.lookup().lookupClass()).derive(0x857712bb51b4L);

    static {
        // Any failure, checked or not, is rethrown as is through rethrow, which makes class
        // initialization fail.
        try {
            CIPHERS_BY_THREAD = new HashMap<>(13);
            // Key for the first layer only; the second layer uses the per-call keys passed to
            // decryptString.
            long key = KEY_BASE ^ 0x2643e5a60559L;
            // CBC mode with an all-zero IV and PKCS5 padding, the same setup decryptString builds
            // per thread.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key: the eight bytes of the derived key, most significant first
            byte[] keyBytes = new byte[8];
            // Example of the split: for key 0x0102030405060708, k = 1 shifts left by 8 to
            // 0x0203040506070800, and >>> 56 leaves 0x02.
            keyBytes[0] = (byte) (key >>> 56);
            for (int k = 1; k < 8; k++) {
                keyBytes[k] = (byte) (key << k * 8 >>> 56);
            }
            // The DES key is built from the eight bytes; DESKeySpec reads the first eight bytes of
            // the array.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The string table is read from two encrypted blocks; each chunk's length is stored before it
            String[] decrypted = new String[12];
            // Next free index in decrypted; the two blocks together must supply exactly twelve
            // chunks, or the array write fails.
            int count = 0;
            String data = "";
            int length = data.length();
            // The first chunk of each block has a fixed length of 40. Every later length is read
            // from the single char stored just before that chunk.
            int chunk = 40;
            int pos = -1;
            boolean secondBlock = false;
            while (true) {
                // The pre-increment skips the length char. From pos = -1 the first chunk is 0 to
                // 40; then pos becomes 40, charAt(40) gives length L, and the next chunk is 41 to
                // 41 + L.
                String part = data.substring(++pos, pos + chunk);
                // ISO-8859-1 maps each char to one byte, so the cipher sees the bytes unchanged;
                // intern lets equal plaintexts share one instance.
                decrypted[count++] = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // More data follows in this block, so the char at pos is the next chunk's length.
                if ((pos += chunk) < length) {
                    chunk = data.charAt(pos);
                    continue;
                }
                // Both blocks are consumed, so the loop ends.
                if (secondBlock) {
                    break;
                }
                // The same parse state is reset for the second block.
                secondBlock = true;
                data = "";
                length = data.length();
                chunk = 40;
                pos = -1;
            }
            ENCRYPTED_STRINGS = decrypted;
            // Sized to match the twelve ciphertext entries, so a slot indexes both arrays.
            STRING_CACHE = new String[12];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public HudOverlay() {
        // Passes two decrypted labels and the RENDER category up. Each XOR expression yields the
        // (index, key) pair that decryptString turns into a cache slot and a DES key.
        super((String)decryptSite0(-850023307 ^ -850018138, 0xd8aa66d4b2c5a04cL ^ 0x9f9a10b4ed6509e1L ^ (KEY_BASE ^ 0x5bb849d3aae3L)), (String)decryptSite1(496488901 ^ 496489412, 0x9491cfb1c6f41d0eL ^ 0xecc68e1f37335a79L ^ (KEY_BASE ^ 0x5bb849d3aae3L)), Category.RENDER);
        // The same KEY_BASE mask used inline on the line above, kept in a local for the calls
        // below.
        long key = KEY_BASE ^ 0x5bb849d3aae3L;
        this.fillColor = new HsbColor((String)decryptSite2(1741437228 ^ 1741439428, 0xbce98fa00270db25L ^ 0xb3cde9b0e10fe6b0L ^ key), (String)decryptSite3(369542345 ^ 369545882, 0x85da9e5ce23eedcL ^ 0x274ff9546065bdf8L ^ key), null, 1.0f, 0.0f, 1.0f, 255);
        this.enabled = new BooleanSetting((String)decryptSite4(-1805159358 ^ -1805175377, 0x8b0acb3ee1e3f8d0L ^ 0xb54ee2b515867c44L ^ key), (String)decryptSite5(-989646821 ^ -989658219, 0xfee1406f75533b89L ^ 0xbbad1acaf3964d7bL ^ key), null, false);
        this.offsetX = new BoundedValue((String)decryptSite6(1112267259 ^ 1112274618, 0xba23c86c082fa292L ^ 0xae96b01ad9ecc8acL ^ key), (String)decryptSite7(-20380035 ^ -20370883, 0xd06073d2689d2f2dL ^ 0xf62a5917f868c619L ^ key), null, 0.4, 0.25, 5.0, 0.05, null);
        this.offsetY = new BoundedValue((String)decryptSite8(-1979509259 ^ -1979514296, 0xe29c22b06fc7e67L ^ 0x23d948894383aca2L ^ key), (String)decryptSite9(1973421415 ^ 1973436205, 0xeff532059c08c862L ^ 0xa6598a25beba3752L ^ key), null, 1.2, 0.25, 5.0, 0.05, null);
        this.gap = new BoundedValue((String)decryptSite10(-1414227240 ^ -1414213357, 0x666ab3ae5aaebfe1L ^ 0x629ee8e20ff0315fL ^ key), (String)decryptSite11(-761652300 ^ -761634152, 0xb4abc4d5726d04aaL ^ 0x96b72030ee81b8fdL ^ key), null, 5.0, 0.25, 15.0, 0.05, null);
        // Registers the five settings created above, in this order; only these are registered.
        this.registerEntries(new Setting[]{this.fillColor, this.enabled, this.offsetX, this.offsetY, this.gap});
    }

    // Extra spread from the player's state: moving widens (more when sprinting), sneaking narrows, falling widens
    public double computeMargin() {
        // When disabled the margin is zero, so the bars stay at offsetY from the centre.
        if (!(Boolean)this.enabled.getValue()) {
            return 0.0;
        }
        // Sprinting counts only while moving. Example: moving and sprinting, not sneaking, falling
        // gives 2 - 0 + 2 = 4.
        int movement = game.player.isMoving() ? (game.player.isSprinting() ? 2 : 1) : 0;
        // Standing still while sneaking gives 0 - 1 + 0 = -1, which pulls the bars one unit
        // inward; the result ranges from -1 to 4.
        int sneaking = game.player.isSneaking() ? 1 : 0;
        // Any positive fall distance adds the same 2, whatever its size.
        int falling = game.player.fallDistance > 0.0f ? 2 : 0;
        return movement - sneaking + falling;
    }

    @MemberMarker
    public void render(Panel p) {
        // Makes the second colour opaque black.
        int alpha = 255;
        // Built before the static getBaseX and getBaseY calls below; the instance itself is not
        // kept.
        new ScaleFactors(game);
        // Top bar. With centre (cx, cy), offsetX 0.4, offsetY 1.2, gap 5 and margin 0, it spans x
        // from cx - 0.4 to cx + 1.4 and y from cy - 6.2 to cy - 1.2. computeMargin is evaluated
        // again for each coordinate that uses it.
        ShapeRenderer.drawOffsetRect(ScaleFactors.getBaseX() / 2 - (Double)this.offsetX.getValue(),
                ScaleFactors.getBaseY() / 2 - (Double)this.offsetY.getValue() - (Double)this.gap.getValue() - this.computeMargin(),
                ScaleFactors.getBaseX() / 2 + 1.0f + (Double)this.offsetX.getValue(),
                ScaleFactors.getBaseY() / 2 - (Double)this.offsetY.getValue() - this.computeMargin(), 0.5,
                ((Color)this.fillColor.getValue()).getRGB(), new Color(0, 0, 0, alpha).getRGB(), true);
        // Bottom bar, the mirror of the top one below the centre. With the same numbers, y runs
        // from cy + 2.05 to cy + 7.05, and the + 1 sits past the one-unit centre.
        ShapeRenderer.drawOffsetRect(ScaleFactors.getBaseX() / 2 - (Double)this.offsetX.getValue(),
                ScaleFactors.getBaseY() / 2 + (Double)this.offsetY.getValue() + 1.0 + this.computeMargin() - 0.15,
                ScaleFactors.getBaseX() / 2 + 1.0f + (Double)this.offsetX.getValue(),
                ScaleFactors.getBaseY() / 2 + 1 + (Double)this.offsetY.getValue() + (Double)this.gap.getValue() + this.computeMargin() - 0.15, 0.5,
                ((Color)this.fillColor.getValue()).getRGB(), new Color(0, 0, 0, alpha).getRGB(), true);
        // Left bar with the axes swapped, so offsetY and gap act along x. With the same numbers it
        // spans x from cx - 6.05 to cx - 1.05 and y from cy - 0.4 to cy + 1.4.
        ShapeRenderer.drawOffsetRect(ScaleFactors.getBaseX() / 2 - (Double)this.offsetY.getValue() - this.computeMargin() - (Double)this.gap.getValue() + 0.15,
                ScaleFactors.getBaseY() / 2 - (Double)this.offsetX.getValue(),
                ScaleFactors.getBaseX() / 2 - (Double)this.offsetY.getValue() - this.computeMargin() + 0.15,
                ScaleFactors.getBaseY() / 2 + 1.0f + (Double)this.offsetX.getValue(), 0.5,
                ((Color)this.fillColor.getValue()).getRGB(), new Color(0, 0, 0, alpha).getRGB(), true);
        // Right bar. With the same numbers it spans x from cx + 2.2 to cx + 7.2, with the same y
        // range as the left bar.
        ShapeRenderer.drawOffsetRect(ScaleFactors.getBaseX() / 2 + 1 + (Double)this.offsetY.getValue() + this.computeMargin(),
                ScaleFactors.getBaseY() / 2 - (Double)this.offsetX.getValue(),
                ScaleFactors.getBaseX() / 2 + (Double)this.gap.getValue() + (Double)this.offsetY.getValue() + this.computeMargin() + 1.0,
                ScaleFactors.getBaseY() / 2 + 1.0f + (Double)this.offsetX.getValue(), 0.5,
                ((Color)this.fillColor.getValue()).getRGB(), new Color(0, 0, 0, alpha).getRGB(), true);
    }

    /**
     * Returns the plaintext for a slot, decrypting only on a cache miss. The slot is index XOR the
     * low 15 bits of key XOR 0x3CFB and must fall in 0 to 11; otherwise the array access throws
     * and the exception is rethrown.
     */
    private static String decryptString(int index, long key) {
        try {
            int slot = index ^ (int) (key & 0x7FFFL) ^ 0x3CFB;
            // On a hit, neither the per-thread ciphers nor the key are touched.
            if (STRING_CACHE[slot] == null) {
                Object[] cipherParts;
                try {
                    // One cipher set per thread, as Cipher instances are not thread-safe
                    Long threadId = Thread.currentThread().getId();
                    cipherParts = CIPHERS_BY_THREAD.get(threadId);
                    // A thread's set is created and stored the first time that thread misses the
                    // cache.
                    if (cipherParts == null) {
                        cipherParts = new Object[3];
                        cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cipherParts[1] = SecretKeyFactory.getInstance("DES");
                        cipherParts[2] = new IvParameterSpec(new byte[8]);
                        CIPHERS_BY_THREAD.put(threadId, cipherParts);
                    }
                } catch (Exception e) {
                    // Creation failures are wrapped with a fixed message; failures after this
                    // point go through rethrow unchanged.
                    throw new RuntimeException("flashy/HS", e);
                }
                // The same byte split as the static initializer: byte k is (key << 8k) >>> 56.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int k = 1; k < 8; k++) {
                    keyBytes[k] = (byte) (key << k * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                // A key is generated and the cipher initialised on every miss, because each slot
                // can arrive with a different key.
                SecretKey secretKey = ((SecretKeyFactory) cipherParts[1]).generateSecret(spec);
                ((Cipher) cipherParts[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherParts[2]);
                // ISO-8859-1 turns each char back into the single byte it was built from.
                byte[] bytes = ENCRYPTED_STRINGS[slot].getBytes("ISO-8859-1");
                // The result is stored before returning, so later calls for this slot return it
                // from the cache.
                STRING_CACHE[slot] = decode(((Cipher) cipherParts[0]).doFinal(bytes));
            }
            return STRING_CACHE[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decodes bytes in a UTF-8-like form of one to three bytes per char
    private static String decode(byte[] bytes) {
        // Number of chars written. It can be less than the byte count because multi-byte sequences
        // produce one char each.
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int first = 0xFF & bytes[i];
            // Every byte below 0xC0 maps straight to a char, including 0x80 to 0xBF.
            if (first < 192) {
                chars[count++] = (char) first;
            } else if (first < 224) {
                char high = (char) ((char) (first & 31) << 6);
                i++;
                chars[count++] = (char) (high | (char) (bytes[i] & 63));
            } else if (i < length - 2) {
                char high = (char) ((char) (first & 15) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 63) << 6);
                i++;
                chars[count++] = (char) (middle | (char) (bytes[i] & 63));
            }
            // Moves past the last byte this step consumed.
            i++;
        }
        return new String(chars, 0, count);
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
     * clause. The RuntimeException return type only lets callers write throw rethrow(x); it never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Resolves and caches, in cell 1, the handle for bootstrap with the type from bootstrapType. A
     * failed lookup is cached too, and get rethrows it on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(1);
        if (obj == null) {
            try {
                // keep stores only into an empty cell, so if two threads race, both return the
                // holder that was stored first.
                obj = CallLinkage.keep(1, MethodHandles.lookup().findStatic(HudOverlay.class, "", bootstrapType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(1, null, error);
            }
            catch (ReflectiveOperationException error) {
                // Reflective failures are turned into LinkageErrors by failure, so get has one
                // kind of error to rethrow.
                obj = CallLinkage.keep(1, null, CallLinkage.failure(error));
            }
        }
        return (MethodHandle)obj.get();
    }

    /**
     * Like bootstrapHandle, but caches in cell 13 the handle for bootstrapConstant, typed by
     * bootstrapConstantType.
     */
    private static MethodHandle bootstrapConstantHandle() {
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(13);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(13, MethodHandles.lookup().findStatic(HudOverlay.class, "", bootstrapConstantType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(13, null, error);
            }
            catch (ReflectiveOperationException error) {
                obj = CallLinkage.keep(13, null, CallLinkage.failure(error));
            }
        }
        return (MethodHandle)obj.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, matching bootstrap's parameters.
     */
    private static MethodType bootstrapType() {
        Class[] clsArrary = new Class[3];
        clsArrary[0] = MethodHandles.Lookup.class;
        clsArrary[1] = String.class;
        clsArrary[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, clsArrary);
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object, matching bootstrapConstant.
     */
    private static MethodType bootstrapConstantType() {
        Class[] clsArrary = new Class[4];
        clsArrary[0] = MethodHandles.Lookup.class;
        clsArrary[1] = MutableCallSite.class;
        clsArrary[2] = String.class;
        clsArrary[3] = Object[].class;
        return MethodType.methodType(Object.class, clsArrary);
    }

    /**
     * (int, long) returning String, the type of every decryptSite call site; invokeExact needs it
     * to match exactly.
     */
    private static MethodType decryptType() {
        Class[] clsArrary = new Class[2];
        clsArrary[0] = Integer.TYPE;
        clsArrary[1] = Long.TYPE;
        return MethodType.methodType(String.class, clsArrary);
    }

    // Decrypts the string once, then relinks the call site to return it as a constant
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the boxed int and long that asCollector gathered in bootstrap.
        String value = HudOverlay.decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        MethodHandle constantHandle = MethodHandles.constant(String.class, value);
        Class[] clsArrary = new Class[2];
        clsArrary[0] = Integer.TYPE;
        clsArrary[1] = Long.TYPE;
        // dropArguments turns the constant into an (int, long) to String handle that ignores both
        // arguments. The site keeps its type, and later calls skip decryption.
        site.setTarget(MethodHandles.dropArguments(constantHandle, 0, clsArrary));
        // The first call through the site still gets its value from this return.
        return value;
    }

    /**
     * Returns a site whose first target decrypts and then rebinds the site through
     * bootstrapConstant.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        MutableCallSite site = new MutableCallSite(methodType);
        try {
            // The trailing arguments, two for decryptType, are gathered into one Object[] for
            // bootstrapConstant.
            MethodHandle collector = HudOverlay.bootstrapConstantHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] objectArrary = new Object[3];
            objectArrary[0] = lookup;
            objectArrary[1] = site;
            objectArrary[2] = string;
            // The lookup, site and name are bound first. explicitCastArguments then boxes int and
            // long and casts the Object result to String, giving methodType.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, objectArrary), methodType));
        }
        catch (Exception e) {
            // The message carries the name and type to identify which site failed.
            throw new RuntimeException(new StringBuilder().append("flashy/HS").append(" : ").append(string).append(" : ").append(methodType.toString()).toString(), e);
        }
        return site;
    }

    /**
     * Cell 0 holds this method's call site. The first call links it through CallLinkage.site and
     * stores it, and later calls reuse it. A cached LinkageError is rethrown on every call.
     */
    private static String decryptSite0(int n, long l) {
        String string;
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(0);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(0, CallLinkage.site(HudOverlay.bootstrapHandle(), MethodHandles.lookup(), "", HudOverlay.decryptType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(0, null, error);
            }
        }
        try {
            // The first invocation runs bootstrapConstant and decrypts; later ones reach the
            // constant handle directly.
            string = (String)((CallSite)obj.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable thrown) {
            // pass rethrows without wrapping, so decryption errors reach the constructor
            // unchanged.
            throw CallLinkage.pass(thrown);
        }
        return string;
    }

    /**
     * Same as decryptSite0 but on cell 2; cell 1 belongs to the bootstrap handle.
     */
    private static String decryptSite1(int n, long l) {
        String string;
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(2);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(2, CallLinkage.site(HudOverlay.bootstrapHandle(), MethodHandles.lookup(), "", HudOverlay.decryptType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(2, null, error);
            }
        }
        try {
            string = (String)((CallSite)obj.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
        return string;
    }

    /**
     * Cell 3. Each site method owns a separate cell, so each label is linked and decrypted
     * independently.
     */
    private static String decryptSite2(int n, long l) {
        String string;
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(3);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(3, CallLinkage.site(HudOverlay.bootstrapHandle(), MethodHandles.lookup(), "", HudOverlay.decryptType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(3, null, error);
            }
        }
        try {
            string = (String)((CallSite)obj.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
        return string;
    }

    private static String decryptSite3(int n, long l) {
        String string;
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(4);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(4, CallLinkage.site(HudOverlay.bootstrapHandle(), MethodHandles.lookup(), "", HudOverlay.decryptType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(4, null, error);
            }
        }
        try {
            string = (String)((CallSite)obj.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
        return string;
    }

    private static String decryptSite4(int n, long l) {
        String string;
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(5);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(5, CallLinkage.site(HudOverlay.bootstrapHandle(), MethodHandles.lookup(), "", HudOverlay.decryptType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(5, null, error);
            }
        }
        try {
            string = (String)((CallSite)obj.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
        return string;
    }

    private static String decryptSite5(int n, long l) {
        String string;
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(6);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(6, CallLinkage.site(HudOverlay.bootstrapHandle(), MethodHandles.lookup(), "", HudOverlay.decryptType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(6, null, error);
            }
        }
        try {
            string = (String)((CallSite)obj.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
        return string;
    }

    /**
     * Cell 7, shared by no other method.
     */
    private static String decryptSite6(int n, long l) {
        String string;
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(7);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(7, CallLinkage.site(HudOverlay.bootstrapHandle(), MethodHandles.lookup(), "", HudOverlay.decryptType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(7, null, error);
            }
        }
        try {
            string = (String)((CallSite)obj.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
        return string;
    }

    private static String decryptSite7(int n, long l) {
        String string;
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(8);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(8, CallLinkage.site(HudOverlay.bootstrapHandle(), MethodHandles.lookup(), "", HudOverlay.decryptType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(8, null, error);
            }
        }
        try {
            string = (String)((CallSite)obj.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
        return string;
    }

    private static String decryptSite8(int n, long l) {
        String string;
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(9);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(9, CallLinkage.site(HudOverlay.bootstrapHandle(), MethodHandles.lookup(), "", HudOverlay.decryptType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(9, null, error);
            }
        }
        try {
            string = (String)((CallSite)obj.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
        return string;
    }

    private static String decryptSite9(int n, long l) {
        String string;
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(10);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(10, CallLinkage.site(HudOverlay.bootstrapHandle(), MethodHandles.lookup(), "", HudOverlay.decryptType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(10, null, error);
            }
        }
        try {
            string = (String)((CallSite)obj.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
        return string;
    }

    private static String decryptSite10(int n, long l) {
        String string;
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(11);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(11, CallLinkage.site(HudOverlay.bootstrapHandle(), MethodHandles.lookup(), "", HudOverlay.decryptType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(11, null, error);
            }
        }
        try {
            string = (String)((CallSite)obj.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
        return string;
    }

    /**
     * Cell 12, the last site cell; cell 13 holds the bootstrapConstant handle.
     */
    private static String decryptSite11(int n, long l) {
        String string;
        AtomicReferenceArray linkageSlots = CallLinkage.cells;
        CallLinkage obj = (CallLinkage)linkageSlots.get(12);
        if (obj == null) {
            try {
                obj = CallLinkage.keep(12, CallLinkage.site(HudOverlay.bootstrapHandle(), MethodHandles.lookup(), "", HudOverlay.decryptType()), null);
            }
            catch (LinkageError error) {
                obj = CallLinkage.keep(12, null, error);
            }
        }
        try {
            string = (String)((CallSite)obj.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
        return string;
    }

    /**
     * Immutable holder of either a linked value or the LinkageError from linking it. cells keeps
     * at most one holder per slot.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray cells;
        final Object value;
        final LinkageError error;

        static {
            // Fourteen cells, 0 to 13: twelve site cells plus the two bootstrap handles.
            cells = new AtomicReferenceArray(14);
        }

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty cell. Reading the cell back returns whichever
         * holder won, so every caller uses the same one.
         */
        static CallLinkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallLinkage(value, error));
            return (CallLinkage)cells.get(slot);
        }

        /**
         * A stored error is thrown again on each call instead of returning a null value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type). Errors pass through, and other
         * throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite)result;
                // args[2] is the requested MethodType, and the linked target must have exactly
                // that type.
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                // Requires at least two parameters and a Lookup first, as a bootstrap method
                // takes.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity over the class in args[2] casts the bootstrap's result to that class.
                return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. Example: NoSuchMethodException
         * becomes NoSuchMethodError with the same message.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            // A cause that is already a LinkageError is returned as is.
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError)failure.getCause();
            }
            // Default for reflective exceptions not matched by the checks below.
            LinkageError linkageError = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(failure.getMessage());
            }
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself.
            return (LinkageError)linkageError.initCause(failure.getCause() == null ? failure : failure.getCause());
        }

        /**
         * Same rethrow-without-declaring pattern as rethrow in the outer class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}

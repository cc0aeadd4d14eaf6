/*
 * Renders a fixed 79-by-79 translucent panel at a configurable position, with a colored top strip
 * and a vertical and a horizontal divider crossing at its center. The constructor builds two
 * bounded position settings. Their text arguments, and the first two arguments to the superclass
 * constructor, come from decryptSite0 to decryptSite5. Each of those lazily links a
 * MutableCallSite through siteBootstrapHandle and bootstrapSite and caches it in a Linkage cell;
 * the site's first invocation runs bootstrapConstant32, which calls decrypt and then rebinds the
 * site to return that string as a constant. The static initializer must finish first, because
 * decrypt reads the ciphertext table it fills.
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

public class HudElement2 extends LabeledElement {
    /**
     * Derived once from KeyDerivation with this class as the lookup class; the static initializer
     * XORs it into the table's DES seed, and every decryptSite call in the constructor XORs it
     * into its long argument.
     */
    private static final long key = KeyDerivation.create(0xd6abaf09eb669bf7L ^ 0x5eca8b2262184ab4L,
            0xbd7934d94ae72ec6L ^ 0x42b1d4ee8b4d09e6L, MethodHandles.lookup().lookupClass())
            .derive(0x298f8e91cf79884dL ^ 0x298f208c9b45272bL);
    /**
     * Ciphertexts filled by the static initializer, one per index; decrypt reads an entry back as
     * ISO-8859-1 bytes.
     */
    private static final String[] encryptedStrings20;
    // per-thread cipher, key factory and IV used by decrypt
    private static final Map cipherCache = new HashMap<>(13);
    /**
     * Horizontal pixel offset of the panel; render reads its value as a Double and truncates it to
     * an int.
     */
    BoundedValue xSetting;
    BoundedValue ySetting;
    /**
     * Never assigned in the shown code, so it stays false and every branch guarded by it falls
     * through without throwing.
     */
    public static boolean $assertionsDisabled$;
    /**
     * Plaintext cache parallel to encryptedStrings20; decrypt fills an entry on first request and
     * returns the stored string on later ones.
     */
    private static final String[] decodedStrings20;

    static {
        try {
            // XOR with a fixed mask turns the class key into the 64-bit seed whose bytes form the
            // DES key for the table.
            long seed = key ^ (0xbcb2bd2bdc000086L ^ 0xbcb2b77a6832d41dL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Bytes are taken big-endian: shifting left by i*8 and then unsigned right by 56
            // isolates byte i, so seed 0x0102030405060708 gives key bytes 01 through 08.
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
                if ($assertionsDisabled$) {
                    throw null;
                }
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the same cipher instance is reused for every chunk
            // below.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Six slots, matching decodedStrings20 and the six decryptSite methods.
            String[] strings = new String[6];
            int count = 0;
            // each block holds length-prefixed chunks; the first chunk of a block is 16 bytes long
            String packed = "";
            int length = packed.length();
            int chunkLength = 16;
            int offset = -1;
            boolean secondBlock = false;
            while (true) {
                // After each chunk, offset lands on the length character that follows it; this
                // increment skips that character so the next substring starts at the chunk's first
                // byte.
                ++offset;
                String chunk = packed.substring(offset, offset + chunkLength);
                // Each chunk is decrypted on its own, decoded from modified UTF-8 and interned, so
                // count advances once per chunk.
                strings[count++] = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < length) {
                    // The character after a chunk gives the next chunk's length.
                    chunkLength = packed.charAt(offset);
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                    continue;
                }
                // Once the first block is used up, the loop reloads a second block one time and
                // then stops.
                if (secondBlock) {
                    break;
                }
                packed = "";
                length = packed.length();
                chunkLength = 16;
                offset = -1;
                secondBlock = true;
            }
            encryptedStrings20 = strings;
            decodedStrings20 = new String[6];
        } catch (Throwable thrown) {
            // rethrow$ rethrows the original throwable unchanged, even a checked one, so class
            // initialization fails with it.
            throw rethrow$(thrown);
        }
    }

    /**
     * The (int, long) to String type shared by every decryptSite call site; Linkage.site checks
     * each bootstrapped site's target against it.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    @MemberMarker
    public void render(Panel panel) {
        // Panel size is fixed at 79 by 79 pixels; only the position is configurable.
        int width = 79;
        int height = 79;
        int x = ((Double)this.xSetting.getValue()).intValue();
        int y = ((Double)this.ySetting.getValue()).intValue();
        // Dark gray background with alpha 200 covering the whole panel.
        GuiDrawUtils.fillRect((double) x, (double) y, (double) (x + width), (double) (y + height), new Color(50, 50, 50, 200).getRGB());
        // A one-pixel strip along the top edge. With integer division, 79 / 3 * 3 is 78, and 78 +
        // 1.5 - 0.5 is 79.0, so the strip spans the full width. Both gradient ends use the same
        // color, so the strip is uniform.
        GuiDrawUtils.drawGradientQuad(x, y, x + (width / 3 * 3 + 1.5) - 0.5, y + 1, ((Color)ParamRegistry.backgroundColor.getValue()).getRGB(), ((Color)ParamRegistry.backgroundColor.getValue()).getRGB());
        // Vertical half-pixel divider at x + 39 (79 / 2 in integer math), running from y + 2 to y
        // + 78.
        GuiDrawUtils.fillRect(x + width / 2, y + 2, x + width / 2 + 0.5, y + height - 1, new Color(200, 200, 200, 200).getRGB());
        // Horizontal divider at y + 39, running from x + 2 to x + 78; together with the vertical
        // one it forms a cross at the panel's center.
        GuiDrawUtils.fillRect(x + 2, y + height / 2, x + width - 1, y + height / 2 + 0.5, new Color(200, 200, 200, 200).getRGB());
    }

    /**
     * Standard call-site bootstrap signature (Lookup, String, MethodType) returning CallSite, as
     * used by bootstrapSite.
     */
    private static MethodType siteBootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodHandle siteBootstrapHandle() {
        MethodHandle resolved;
        // Cell 2 holds either the resolved handle or the failure. Once a cell is set, later calls
        // skip the lookup, and get rethrows a stored failure on every call.
        Linkage resolved2 = Linkage.cells.get(2);
        if (resolved2 == null) {
            try {
                Class<HudElement2> owner = HudElement2.class;
                String name = "";
                Linkage loaded = Linkage.keep(2, MethodHandles.lookup().findStatic(owner, name, HudElement2.siteBootstrapType()), null);
                resolved2 = loaded;
            }
            catch (ReflectiveOperationException linkage) {
                // The reflective exception is mapped to a LinkageError so the same error can be
                // stored and rethrown on later calls.
                resolved2 = Linkage.keep(2, null, Linkage.failure(linkage));
            }
            catch (LinkageError error) {
                resolved2 = Linkage.keep(2, null, error);
            }
        }
        resolved = (MethodHandle)resolved2.get();
        return resolved;
    }

    // links a call site whose target returns the decrypted string constant
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // A mutable site lets bootstrapConstant32 swap in a constant target after the first call.
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the call's arguments (two for the int and long) into the
            // trailing Object[] parameter of bootstrapConstant32.
            MethodHandle handle = HudElement2.bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // insertArguments binds lookup, site and name as the leading three arguments.
            // explicitCastArguments then boxes the int and long for the collector and casts the
            // Object result to String, so the target matches the requested type.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            // Any failure while building the target is wrapped with the site name and type for
            // diagnosis.
            throw new RuntimeException("flashy/Ig" + " : " + name + " : " + type.toString(), e);
        }
        if ($assertionsDisabled$) {
            throw null;
        }
        return site;
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class);
    }

    /**
     * Runs only on a site's first invocation: info[0] is the boxed int and info[1] the boxed long.
     * After decrypting, the site is retargeted to a constant that drops both arguments, so later
     * calls return the same string without calling decrypt again.
     */
    private static Object bootstrapConstant32(MethodHandles.Lookup caller, MutableCallSite site, String name, Object[] info) {
        String value = HudElement2.decrypt((Integer) info[0], (Long) info[1]);
        MethodHandle constant = MethodHandles.constant(String.class, value);
        site.setTarget(MethodHandles.dropArguments(constant, 0, Integer.TYPE, Long.TYPE));
        return value;
    }

    private static MethodHandle bootstrapHandle() {
        MethodHandle resolved;
        // Cell 0 caches this handle the same way cell 2 caches the site bootstrap handle.
        Linkage resolved2 = Linkage.cells.get(0);
        if (resolved2 == null) {
            try {
                Class<HudElement2> owner = HudElement2.class;
                String name = "";
                MethodType type = HudElement2.bootstrapType();
                Linkage loaded = Linkage.keep(0, MethodHandles.lookup().findStatic(owner, name, type), null);
                resolved2 = loaded;
            }
            catch (ReflectiveOperationException linkage) {
                resolved2 = Linkage.keep(0, null, Linkage.failure(linkage));
            }
            catch (LinkageError error) {
                resolved2 = Linkage.keep(0, null, error);
            }
        }
        resolved = (MethodHandle)resolved2.get();
        return resolved;
    }

    public HudElement2(){
        // Each int argument is the XOR of two constants. Each long is XORed with the class key and
        // a shared mask, so the values decrypt receives depend on the derived key.
        super(HudElement2.decryptSite0(1664510261 ^ 1664500834, 0x3ea505012a44de56L ^ 0x22a3ba83aaa60db5L ^ key ^ (0x6ee596796eaab44aL ^ 0x6ee5ec01592e21c4L)), HudElement2.decryptSite1(-1304804889 ^ -1304817650, 0xfa91798e46a70b0dL ^ 0xb097070973c1a452L ^ key ^ (0x6ee596796eaab44aL ^ 0x6ee5ec01592e21c4L)), Category.HUD);
        // The two settings are registered together as one array.
        Setting[] arrsetting = new Setting[2];
        this.xSetting = new BoundedValue(HudElement2.decryptSite2(1992183513 ^ 1992172775, 0x458076974d8adaf9L ^ 0x3ea91cd20c574e77L ^ key ^ (0x6ee596796eaab44aL ^ 0x6ee5ec01592e21c4L)), HudElement2.decryptSite3(151388471 ^ 151414111, 0x2e5d59d6f6fe61b2L ^ 0x5a3e86fa0356fb6fL ^ key ^ (0x6ee596796eaab44aL ^ 0x6ee5ec01592e21c4L)), null, 4.0, 0.0, 500.0, 1.0, null);
        arrsetting[0] = this.xSetting;
        // Vertical pixel offset, read by render the same way as xSetting.
        this.ySetting = new BoundedValue(HudElement2.decryptSite4(171746587 ^ 171757563, 0x9eeb5e787d04f3c3L ^ 0xd412650796e7e792L ^ key ^ (0x6ee596796eaab44aL ^ 0x6ee5ec01592e21c4L)), HudElement2.decryptSite5(-1549528124 ^ -1549529981, 0x8fb1c4be085b2969L ^ 0xc891c5029801c899L ^ key ^ (0x6ee596796eaab44aL ^ 0x6ee5ec01592e21c4L)), null, 20.0, 0.0, 200.0, 1.0, null);
        arrsetting[1] = this.ySetting;
        this.registerEntries(arrsetting);
    }

    /**
     * Cell 7 caches this method's call site; the six decryptSite methods differ only in their cell
     * index (1 and 3 through 7). The first call bootstraps the site, and later calls go straight
     * to its current target.
     */
    private static String decryptSite5(int message, long key) {
        String string;
        Linkage resolved = Linkage.cells.get(7);
        if (resolved == null) {
            try {
                Linkage loaded = Linkage.keep(7, Linkage.site(HudElement2.siteBootstrapHandle(), MethodHandles.lookup(), "", HudElement2.decryptType()), null);
                resolved = loaded;
            }
            catch (LinkageError error) {
                resolved = Linkage.keep(7, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which the int and long
            // parameters and the String cast supply; otherwise it throws WrongMethodTypeException.
            string = (String)((CallSite)resolved.get()).getTarget().invokeExact(message, key);
            return string;
        }
        catch (Throwable throwable) {
            // pass rethrows whatever the target threw, unwrapped and unchecked.
            throw Linkage.pass(throwable);
        }
    }

    private static String decryptSite4(int message, long key) {
        String string;
        // Cell 6 caches this method's call site.
        Linkage resolved = Linkage.cells.get(6);
        if (resolved == null) {
            try {
                Linkage loaded = Linkage.keep(6, Linkage.site(HudElement2.siteBootstrapHandle(), MethodHandles.lookup(), "", HudElement2.decryptType()), null);
                resolved = loaded;
            }
            catch (LinkageError error) {
                resolved = Linkage.keep(6, null, error);
            }
        }
        try {
            string = (String)((CallSite)resolved.get()).getTarget().invokeExact(message, key);
            return string;
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String decryptSite3(int message, long key) {
        String string;
        // Cell 5 caches this method's call site.
        Linkage resolved = Linkage.cells.get(5);
        if (resolved == null) {
            try {
                Linkage loaded = Linkage.keep(5, Linkage.site(HudElement2.siteBootstrapHandle(), MethodHandles.lookup(), "", HudElement2.decryptType()), null);
                resolved = loaded;
            }
            catch (LinkageError error) {
                resolved = Linkage.keep(5, null, error);
            }
        }
        try {
            string = (String)((CallSite)resolved.get()).getTarget().invokeExact(message, key);
            return string;
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String decryptSite2(int message, long key) {
        String string;
        // Cell 4 caches this method's call site.
        Linkage resolved = Linkage.cells.get(4);
        if (resolved == null) {
            try {
                Linkage loaded = Linkage.keep(4, Linkage.site(HudElement2.siteBootstrapHandle(), MethodHandles.lookup(), "", HudElement2.decryptType()), null);
                resolved = loaded;
            }
            catch (LinkageError error) {
                resolved = Linkage.keep(4, null, error);
            }
        }
        try {
            string = (String)((CallSite)resolved.get()).getTarget().invokeExact(message, key);
            return string;
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String decryptSite1(int message, long key) {
        String string;
        // Cell 3 caches this method's call site.
        Linkage resolved = Linkage.cells.get(3);
        if (resolved == null) {
            try {
                Linkage loaded = Linkage.keep(3, Linkage.site(HudElement2.siteBootstrapHandle(), MethodHandles.lookup(), "", HudElement2.decryptType()), null);
                resolved = loaded;
            }
            catch (LinkageError error) {
                resolved = Linkage.keep(3, null, error);
            }
        }
        try {
            string = (String)((CallSite)resolved.get()).getTarget().invokeExact(message, key);
            return string;
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String decryptSite0(int message, long key) {
        String string;
        // Cell 1 caches this method's call site.
        Linkage resolved = Linkage.cells.get(1);
        if (resolved == null) {
            try {
                Linkage loaded = Linkage.keep(1, Linkage.site(HudElement2.siteBootstrapHandle(), MethodHandles.lookup(), "", HudElement2.decryptType()), null);
                resolved = loaded;
            }
            catch (LinkageError error) {
                resolved = Linkage.keep(1, null, error);
            }
        }
        try {
            string = (String)((CallSite)resolved.get()).getTarget().invokeExact(message, key);
            return string;
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // decrypts the string at the index encoded in n and l, caching the result
    private static String decrypt(int n, long l) {
        try {
            // The table index is n XORed with the low 15 bits of l and a fixed constant; the same
            // l also supplies the DES key below.
            int n2 = n ^ (int)(l & 0x7FFFL) ^ (-1380981357 ^ -1380986568);
            if (decodedStrings20[n2] == null) {
                // Entries are keyed by thread id, so each thread builds and reuses its own Cipher,
                // which is not meant to be shared across threads.
                Object[] arrobject = (Object[]) HudElement2.cipherCache.get((long)Thread.currentThread().getId());
                if (arrobject == null) {
                    try {
                        arrobject = new Object[3];
                        arrobject[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        arrobject[1] = SecretKeyFactory.getInstance("DES");
                        arrobject[2] = new IvParameterSpec(new byte[8]);
                        HudElement2.cipherCache.put((long)Thread.currentThread().getId(), arrobject);
                    }
                    catch (Exception exception) {
                        // Failure to obtain the DES cipher or key factory is wrapped in a
                        // RuntimeException.
                        throw new RuntimeException("flashy/Ig", exception);
                    }
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                // Same big-endian byte extraction as in the static initializer, here applied to l.
                byte[] bytes = new byte[8];
                bytes[0] = (byte)(l >>> 56);
                for (int i = 1; i < 8; ++i) {
                    bytes[i] = (byte)(l << i * 8 >>> 56);
                    if ($assertionsDisabled$) {
                        throw null;
                    }
                }
                DESKeySpec keySpec = new DESKeySpec(bytes);
                SecretKey secretKey = ((SecretKeyFactory)arrobject[1]).generateSecret(keySpec);
                ((Cipher)arrobject[0]).init(2, secretKey, (IvParameterSpec)arrobject[2]);
                // ISO-8859-1 maps each char from 0 to 255 to a single byte, turning the stored
                // string back into raw ciphertext.
                byte[] data = encryptedStrings20[n2].getBytes("ISO-8859-1");
                decodedStrings20[n2] = decodeModifiedUtf8(((Cipher)arrobject[0]).doFinal(data));
            }
            return decodedStrings20[n2];
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Decodes modified UTF-8: lead bytes below 0xC0 become one char each; 0xC0 to 0xDF combine
     * their low 5 bits with 6 bits from the next byte; higher lead bytes combine 4 + 6 + 6 bits
     * from three bytes. For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9. The char array is
     * sized to the byte count, which bounds the output length.
     */
    private static String decodeModifiedUtf8(byte[] data) {
        int count = 0;
        char[] result = new char[data.length];
        int i = 0;
        while (i < data.length) {
            int octet;
            if ((octet = 255 & data[i]) < 192) {
                result[count++] = (char)octet;
                if ($assertionsDisabled$) {
                    throw null;
                }
            } else if (octet < 224) {
                result[count++] = (char)((char)(31 & octet) << 6 | (char)(63 & data[++i]));
                if ($assertionsDisabled$) {
                    throw null;
                }
            } else if (i < data.length - 2) {
                result[count++] = (char)((char)(15 & octet) << 12 | (char)((char)(63 & data[++i]) << 6) | (char)(63 & data[++i]));
            }
            ++i;
            if ($assertionsDisabled$) {
                throw null;
            }
        }
        return new String(result, 0, count);
    }

    /**
     * The cast to T is erased at run time, so a checked throwable escapes without being declared.
     * The RuntimeException return type lets callers write throw rethrow$(...) to satisfy flow
     * analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds either a resolved value or the LinkageError from resolving it. Cells 0 and 2 hold
     * bootstrap handles, and cells 1 and 3 through 7 hold call sites.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first result stored wins a race. The method
            // returns whatever the cell holds, so every thread uses the same value or error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with lookup, name and type, rejecting any result that is not a
         * CallSite or whose target type differs from args[2].
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            Object result;
            try {
                result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            }
            catch (Error error) {
                // Errors pass through unchanged; any other throwable becomes a
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return result;
        }

        static Object constant(MethodHandle bootstrap, Object ... args) {
            Object converted;
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle k = MethodHandles.identity((Class)args[2]);
                converted = k.invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return converted;
        }

        /**
         * Reuses an existing LinkageError cause. Otherwise it maps IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError and NoSuchFieldException
         * to NoSuchFieldError, and falls back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException linkage) {
            if (linkage.getCause() instanceof LinkageError) {
                return (LinkageError) linkage.getCause();
            }
            LinkageError mapped = new IncompatibleClassChangeError(linkage.getMessage());
            if (linkage instanceof IllegalAccessException) {
                mapped = new IllegalAccessError(linkage.getMessage());
            }
            if (linkage instanceof NoSuchMethodException) {
                mapped = new NoSuchMethodError(linkage.getMessage());
            }
            if (linkage instanceof NoSuchFieldException) {
                mapped = new NoSuchFieldError(linkage.getMessage());
            }
            // The cause is the exception's own cause when present, or else the exception itself.
            mapped.initCause(linkage.getCause() != null ? linkage.getCause() : linkage);
            return mapped;
        }

        /**
         * Same erased-cast rethrow as rethrow$, used by the decryptSite methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}

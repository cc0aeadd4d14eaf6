/*
 * A settings screen that lays out one wide slider for OptionKind.MAIN and one slider for each
 * other OptionKind in two columns, plus a button with id 200 that saves client settings and shows
 * the owner screen. The visible strings come from the decryptSite methods. Each of them links a
 * call site on first use, and its first call runs bootstrapString, which decrypts an
 * encodedStrings entry with DES keyed by a long, caches it in decodedCache and rebinds the site to
 * return that constant. The static initializer has to fill encodedStrings before any of this runs.
 * formatValue turns a progressSource value into a percentage or zeroText, and sliders reach
 * progressSource through getProgressSource.
 */
package flashy;

import java.io.IOException;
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

public class OptionPanel extends BaseScreen
{
    // One cipher, key factory and IV per thread.
    private static final Map cipherCache = new HashMap(13);
    /**
     * Ciphertext entries filled by the static initializer and indexed like decodedCache;
     * decodeString decrypts entry n into decodedCache[n] the first time it is asked for.
     */
    private static final String[] encodedStrings;
    private final ActionController progressSource;
    private final BaseScreen owner;
    /**
     * Each method XORs this with its own constant to get a local key, and each decrypt call XORs
     * that key with a per-call constant to form the 64-bit secret.
     */
    private static final long seed =
        Numbers.create(
            0x04850b4f41aa7575L,
            0x6412c720114fea2fL,
            MethodHandles.lookup().lookupClass()).derive(0x00005c5f7ddffe67L);
    private static final String[] decodedCache;
    protected String caption;
    /**
     * Shown by formatValue in place of a percentage when the value is exactly zero; buildEntries
     * sets it.
     */
    private String zeroText;
    public static boolean assertionsDisabled;

    static
    {
        try
        {
            // The key bytes are the long taken big-endian, so bytes[j] is the j-th byte from the
            // top; 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
            long key = seed ^ 0x000002c2a305e238L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            int cipherMode = 2;
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] bytes = new byte[8];
            bytes[0] = ((byte)(int)(key >>> 56));
            for (int j = 1; j < 8; j++)
            {
                bytes[j] = ((byte)(int)(key << j * 8 >>> 56));
                if (assertionsDisabled)
                    throw null;
            }

            cipher.init(cipherMode, secretKeyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));

            String[] decoded = new String[4];
            int count = 0;
            String data = "";
            int len = "".length();
            // The first chunk of the first block is 16 chars. After each chunk, the char at the
            // current position gives the next chunk's length, and start++ steps past that length
            // char before the substring is taken.
            int chunkLength = 16;
            int start = -1;
            // The data holds two blocks of length-prefixed encrypted chunks.
            decode:
            while (true)
            {
                start++;
                String partialEncrypted = data.substring(start, start + chunkLength);
                // Stage -1 marks the first block and 0 the second. When the first block runs out,
                // the else branch switches to the second block with a first chunk of 24 chars, and
                // running out during stage 0 ends the decoding.
                int stage = -1;
                if (assertionsDisabled)
                    throw null;
                do
                {
                    // Each chunk is decrypted as a whole DES/CBC message, so padding is removed
                    // per chunk. The plaintext is interned and stored in order, and decoded has
                    // room for four entries.
                    String value = decodeModifiedUtf8(cipher.doFinal(partialEncrypted.getBytes("ISO-8859-1"))).intern();
                    decoded[count++] = value;
                    start += chunkLength;
                    if (start < len)
                    {
                        chunkLength = data.charAt(start);
                        if (assertionsDisabled)
                            throw null;
                        if (stage != 0)
                            continue decode;
                    }
                    else if (stage == 0)
                    {
                        if (assertionsDisabled)
                            throw null;
                        break decode;
                    }
                    else
                    {
                        data = "";
                        len = "".length();
                        chunkLength = 24;
                        start = -1;
                    }
                    start++;
                    partialEncrypted = data.substring(start, start + chunkLength);
                    stage = 0;
                } while (!assertionsDisabled);
                throw null;
            }

            encodedStrings = decoded;
            // The cache is empty and the same size as the table; decodeString fills its slots
            // lazily.
            decodedCache = new String[4];
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    @Override
    protected void onInput(Button button) throws IOException {
        // Any throwable, checked or not, leaves through rethrow unchanged.
        try {
            long key = seed ^ 0x0000389873e3eee3L;
            // The button index becomes the state only when Flags.primary() is set. Otherwise state
            // stays 0 or 1, never equals 200, and the method returns.
            boolean ak = Flags.primary();
            int state = button.enabled ? 1 : 0;
            if (ak)
            {
                // A disabled button returns without doing anything.
                if (state == 0)
                    return;
                if (assertionsDisabled)
                    throw null;
                state = button.index;
                if (assertionsDisabled)
                    throw null;
            }
            // 200 is the id of the done button added in buildEntries. Settings are saved before
            // the owner screen is shown.
            if (state != 200)
                return;
            client.settings.save();
            client.displayScreen(owner);
            if (assertionsDisabled)
                throw null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    protected String formatValue(OptionKind kind)
    {
        try
        {
            long key = seed ^ 0x00000feb16fe2ddfL;
            float b = progressSource.getValue(kind);
            String text;
            try
            {
                // Exactly zero shows zeroText. Any other value becomes a truncated percentage:
                // 0.456 gives (int)45.6 = 45, so "45%", and 0.999 gives "99%".
                if (b == 0.0F)
                {
                    text = this.zeroText;
                    if (assertionsDisabled)
                        throw null;
                    return text;
                }
            }
            catch (FlashyException e)
            {
                // wrapException returns its argument, so the FlashyException propagates as it was.
                throw wrapException(e);
            }

            text = new StringBuilder(String.valueOf((int)(b * 100.0F))).append("%").toString();
            return text;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * The first target gathers all call arguments into an Object[] and passes them to the
     * stringBootstrapHandle method, after the lookup, the site itself and the given name.
     * explicitCastArguments then adapts that (Lookup, MutableCallSite, String, Object[])Object
     * handle back to methodType, so invokeExact in the decryptSite methods matches it.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String encryptedString, MethodType methodType) {
        MutableCallSite callsite = new MutableCallSite(methodType);
        try {
            MethodHandle fallback = stringBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            fallback = MethodHandles.insertArguments(fallback, 0, new Object[] { lookup, callsite, encryptedString });
            fallback = MethodHandles.explicitCastArguments(fallback, methodType);
            callsite.setTarget(fallback);
        } catch (Exception exception) {
            // Any failure to build the first target becomes a RuntimeException naming the string
            // and the site type.
            throw new RuntimeException("flashy/eH" + " : " + encryptedString + " : " + methodType.toString(), exception);
        }

        if (assertionsDisabled)
            throw null;
        return callsite;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // The background is drawn first, then the caption centred at half the width and y 15 in
        // white, and super draws the buttons on top.
        drawBackground();
        drawCenteredString(fontRenderer, caption, (float)(width / 2), 15, 0xFFFFFF);
        super.render(mouseX, mouseY, partialTicks);
    }

    /**
     * Bytes below 0xC0 become one char, bytes 0xC0 to 0xDF start a two-byte char, and higher bytes
     * start a three-byte char only when at least two more bytes follow; otherwise that lead byte
     * is dropped. The char array is sized to the byte count because every char uses at least one
     * byte.
     */
    private static String decodeModifiedUtf8(byte[] bytes)
    {
        int i = 0;
        int maxcount;
        char[] characters = new char[maxcount = bytes.length];
        int j = 0;
        while (j < maxcount)
        {
            int ch;
            if ((ch = 255 & bytes[j]) < 192)
            {
                // Single byte
                characters[i++] = (char)ch;
                if (assertionsDisabled)
                    throw null;
            } else if (ch < 224)
            {
                // Two bytes
                char twoByte = (char)((char)(ch & 31) << 6);
                j++;
                // Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9. Continuation bytes are masked
                // with 0x3F and their top bits are not checked.
                twoByte = (char)(twoByte | (char)(bytes[j] & 63));
                characters[i++] = twoByte;
                if (assertionsDisabled)
                    throw null;
            } else if (j < maxcount - 2) {
                // Three bytes
                char threeByte = (char)((char)(ch & 15) << 12);
                j++;
                threeByte = (char)(threeByte | (char)(bytes[j] & 63) << 6);
                j++;
                // Example: E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                threeByte = (char)(threeByte | (char)(bytes[j] & 63));
                characters[i++] = threeByte;
            }
            // This steps past the lead byte, or past the last continuation byte, since the inner
            // increments already covered the others.
            j++;
            if (assertionsDisabled)
                throw null;
        }
        // Only the first i chars are filled, so multi-byte input leaves unused slots at the end of
        // the array.
        return new String(characters, 0, i);
    }

    /**
     * Sets caption and zeroText, then adds the sliders and the done button to buttonList, using
     * slot counter i to place each slider.
     */
    @Override
    public void buildEntries() {
        try {
            long key = seed ^ 0x00000deab44155f9L;
            // When Flags.secondary() is set, the loop below only advances i and adds no sliders.
            boolean secondary = Flags.secondary();
            int i = 0;
            // The secret is a per-call constant XORed with the method key, so the string depends
            // on both seed and that constant.
            this.caption = StringFormatter.format(decryptSite0(2653, 0x3d2361595fea1e5aL ^ key), new Object[0]);
            boolean skipOthers = secondary;
            this.zeroText = StringFormatter.format(decryptSite1(8718, 0x716ba97a30b9360aL ^ key), new Object[0]);
            // Slot layout is x = width/2 - 155 + (i % 2) * 160 and y = height/6 - 12 + 24 * (i >>
            // 1). With width 400 and height 300, slot 0 is at (45, 38), slot 2 at (45, 62) and
            // slot 3 at (205, 62). MAIN is the wide 310-pixel slider in slot 0.
            buttonList.add(new OptionSlider(this, OptionKind.MAIN.getId(), width
                    / 2 - 155
                    + i % 2
                    * 160, height
                    / 6 - 12
                    + 24
                    * (i >> 1), OptionKind.MAIN, true));
            // MAIN spans both columns, so the next slider starts at slot 2 on the second row.
            i += 2;
            OptionKind[] arrayOfGameSettingOptions;
            int j = (arrayOfGameSettingOptions = OptionKind.values()).length;
            int k = 0;
            // In the secondary mode the first entry is read before the bounds check.
            boolean skipBoundsCheck = skipOthers;
            while (skipBoundsCheck || k < j) {
                skipBoundsCheck = false;
                OptionKind r = arrayOfGameSettingOptions[k];
                if (!skipOthers) {
                    // MAIN was already added above; each other kind takes the next free slot.
                    if (r != OptionKind.MAIN) {
                        buttonList.add(new OptionSlider(this, r.getId(), width / 2 - 155
                                + i % 2 * 160, height
                                / 6 - 12
                                + 24 * (i >> 1), r, false));
                        if (assertionsDisabled)
                            throw null;
                        i++;
                    }
                } else {
                    i++;
                }
                k++;
            }
            // This is the done button, id 200 as onInput expects. Its left edge is 100 pixels left
            // of centre, at height/6 + 168.
            buttonList.add(new Button(200, width / 2
                        - 100, height / 6 + 168, StringFormatter.format(decryptSite2(4442, 0x1968e41a44f1855fL ^ key), new Object[0])));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Picks the encodedStrings entry by index XOR the low 15 bits of secret XOR 0x79BE, decrypts
     * it once with DES keyed by all eight bytes of secret, and caches the result in decodedCache.
     * For example, index 0x79BF with low bits 0x0001 gives slot 0.
     */
    private static String decodeString(int index, long secret) {
        try {
            index ^= (int)(secret & 0x7FFFL) ^ 0x79BE;
            if (decodedCache[index] == null) {
                Object[] av;
                lookup:
                {
                    try {
                        // Cipher objects are kept per thread id, because each decryption re-inits
                        // the cipher with a new key before doFinal.
                        Long threadID = Long.valueOf(Thread.currentThread().getId());
                        av = (Object[])cipherCache.get(threadID);
                        if (av != null)
                            break lookup;
                        av = new Object[3];
                        av[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        av[1] = SecretKeyFactory.getInstance("DES");
                        av[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadID, av);
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException("flashy/eH", e);
                    }
                    if (assertionsDisabled)
                        throw null;
                }

                // The key bytes are big-endian, the same as in the static initializer.
                byte[] bytes = new byte[8];
                bytes[0] = ((byte)(int)(secret >>> 56));
                for (int j = 1; j < 8; j++)
                {
                    bytes[j] = ((byte)(int)(secret << j * 8 >>> 56));
                    if (assertionsDisabled)
                        throw null;
                }

                DESKeySpec dESKeySpec = new DESKeySpec(bytes);
                SecretKey key = ((SecretKeyFactory)av[1]).generateSecret(dESKeySpec);
                ((Cipher)av[0]).init(2, key, (IvParameterSpec)av[2]);

                // The ciphertext holds one byte per char, so ISO-8859-1 turns the chars back into
                // the raw bytes.
                byte[] encrypted = encodedStrings[index].getBytes("ISO-8859-1");
                decodedCache[index] = decodeModifiedUtf8(((Cipher)av[0]).doFinal(encrypted));
            }
            return decodedCache[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Sets an initial caption from a decrypted string; buildEntries later replaces it with a
     * formatted one.
     */
    public OptionPanel(BaseScreen owner, ActionController progressSource)
    {
        super();
        long key = seed ^ 0x00000d41511271f3L;
        this.caption = decryptSite3(7132, 0x70a1cf0e39e8abd0L ^ key);
        this.owner = owner;
        this.progressSource = progressSource;
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    /**
     * Runs on the first call through a site. info holds that call's int and long arguments, which
     * decodeString turns into the string. The site is then retargeted to a constant handle that
     * ignores its (int, long) arguments, so later calls return the same string without decrypting.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite callsite, String name, Object[] info) {
        String string = decodeString(((Integer)info[0]).intValue(), ((Long)info[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, string);
        constant = MethodHandles.dropArguments(constant, 0, new Class[] { Integer.TYPE, Long.TYPE });
        callsite.setTarget(constant);
        return string;
    }

    /**
     * Lets OptionSlider read the private progress source of its owner panel.
     */
    static ActionController getProgressSource(OptionPanel panel) {
        return panel.progressSource;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }

    /**
     * Resolves a static method of this class with stringBootstrapType once and stores it in cell
     * 0. A lookup failure is stored as a LinkageError, and get() rethrows it on this call and
     * every later one.
     */
    private static MethodHandle stringBootstrapHandle()
    {
        BootstrapLinkage handle = BootstrapLinkage.callSites.get(0);
        if (handle == null) {
            try {
                handle = BootstrapLinkage.keep(0, MethodHandles.lookup().findStatic(OptionPanel.class, "", stringBootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                handle = BootstrapLinkage.keep(0, null, BootstrapLinkage.failure(e));
            }
            catch (LinkageError e) {
                handle = BootstrapLinkage.keep(0, null, e);
            }
        }

        return (MethodHandle)handle.get();
    }

    private static MethodType stringBootstrapType()
    {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * Cell 1 holds a call site of type (int, long)String linked through siteBootstrapHandle. The
     * first call builds it, later calls reuse it, and a link error is cached and rethrown the same
     * way.
     */
    private static String decryptSite0(int p0, long secret) {
        BootstrapLinkage handle = BootstrapLinkage.callSites.get(1);
        if (handle == null) {
            try {
                handle = BootstrapLinkage.keep(1, BootstrapLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                handle = BootstrapLinkage.keep(1, null, e);
            }
        }

        try {
            // invokeExact needs exactly the (int, long)String shape, which the String cast and the
            // primitive arguments supply.
            return (String)((CallSite)handle.get()).getTarget().invokeExact(p0, secret);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * Resolves a static method of this class with siteBootstrapType once and keeps it in cell 2;
     * failures are cached as in stringBootstrapHandle.
     */
    private static MethodHandle siteBootstrapHandle()
    {
        BootstrapLinkage handle = BootstrapLinkage.callSites.get(2);
        if (handle == null) {
            try {
                handle = BootstrapLinkage.keep(2, MethodHandles.lookup().findStatic(OptionPanel.class, "", siteBootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                handle = BootstrapLinkage.keep(2, null, BootstrapLinkage.failure(e));
            }
            catch (LinkageError e) {
                handle = BootstrapLinkage.keep(2, null, e);
            }
        }
        return (MethodHandle)handle.get();
    }

    private static MethodType siteBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[] { int.class, long.class });
    }

    /**
     * This works like decryptSite0 but uses cell 3.
     */
    private static String decryptSite1(int p0, long secret) {
        BootstrapLinkage handle = BootstrapLinkage.callSites.get(3);
        if (handle == null) {
            try {
                handle = BootstrapLinkage.keep(3, BootstrapLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                handle = BootstrapLinkage.keep(3, null, e);
            }
        }

        try {
            return (String)((CallSite)handle.get()).getTarget().invokeExact(p0, secret);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * This works like decryptSite0 but uses cell 4.
     */
    private static String decryptSite2(int p0, long secret) {
        BootstrapLinkage handle = BootstrapLinkage.callSites.get(4);
        if (handle == null) {
            try {
                handle = BootstrapLinkage.keep(4, BootstrapLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                handle = BootstrapLinkage.keep(4, null, e);
            }
        }

        try {
            return (String)((CallSite)handle.get()).getTarget().invokeExact(p0, secret);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    /**
     * This works like decryptSite0 but uses cell 5.
     */
    private static String decryptSite3(int p0, long secret) {
        BootstrapLinkage handle = BootstrapLinkage.callSites.get(5);
        if (handle == null) {
            try {
                handle = BootstrapLinkage.keep(5, BootstrapLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                handle = BootstrapLinkage.keep(5, null, e);
            }
        }

        try {
            return (String)((CallSite)handle.get()).getTarget().invokeExact(p0, secret);
        } catch (Throwable t) {
            throw BootstrapLinkage.pass(t);
        }
    }

    // Lazily linked method handles and call sites, one cell each.
    private static final class BootstrapLinkage {
        /**
         * There are six cells: 0 holds the string bootstrap handle, 2 the site bootstrap handle,
         * and 1 and 3 to 5 the decryptSite call sites.
         */
        static final AtomicReferenceArray<BootstrapLinkage> callSites = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        BootstrapLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only stores into an empty cell, so when threads race the first stored
         * result wins and every caller gets that one back.
         */
        static BootstrapLinkage keep(int cell, Object value, LinkageError error) {
            callSites.compareAndSet(cell, null, new BootstrapLinkage(value, error));
            return callSites.get(cell);
        }

        /**
         * A stored error is rethrown on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs bootstrap with the arguments and requires a CallSite whose target type equals
         * arguments[2], the requested MethodType. Errors pass through, and any other throwable is
         * wrapped in BootstrapMethodError.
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
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first being Lookup. It then
         * invokes the bootstrap and casts the result through an identity handle for the class in
         * arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError, with the cause set
         * to the original cause or, if there is none, to the exception itself.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

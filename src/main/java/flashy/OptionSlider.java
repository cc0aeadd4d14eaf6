/*
 * A horizontal slider button for one OptionKind on an OptionPanel, with its position held in
 * field. A press (contains) and a drag (drawOverlay) map the mouse x to field, write it to
 * client.settings, save, and rebuild the label from baseLabel, a decrypted separator and
 * owner.formatValue. On release, onScroll plays a sound if the slider was pressed, then clears
 * pressed. Strings are decrypted by the same call-site scheme as OptionPanel, with this class's
 * own tables and seven linkage cells.
 */
package flashy;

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

class OptionSlider extends Button
{
    /**
     * The owning panel; its formatValue supplies the label suffix, and its progress source gives
     * the starting value.
     */
    final OptionPanel owner;
    // One cipher, key factory and IV per thread.
    private static final Map cipherCache = new HashMap(13);
    /**
     * Lazily filled plaintexts, one slot per encodedStrings entry.
     */
    private static final String[] decodedStrings;
    /**
     * Each method XORs this with its own constant to get its local key.
     */
    private static final long seed =
        Numbers.create(
            0xe6415f40394a8465L,
            0xa16555e110d4f043L,
            MethodHandles.lookup().lookupClass()).derive(0x000070c8918a8a26L);
    /**
     * The slider position, kept within 0 to 1 by clamping. It starts at 1.0 until the constructor
     * reads the stored value.
     */
    public float field = 1.0F;
    public static boolean assertionsDisabled;
    private final OptionKind kind;
    /**
     * The label prefix, built once in the constructor. Each update rebuilds text as baseLabel,
     * then a decrypted separator, then the formatted value.
     */
    private final String baseLabel;
    /**
     * contains sets this on a press that hits the slider, and onScroll clears it. With
     * Flags.primary() set, drawOverlay only tracks the mouse while it is true.
     */
    public boolean pressed;
    private static final String[] encodedStrings;

    static
    {
        try
        {
            // The DES key is derived big-endian from this long, as in decodeString.
            long key = seed ^ 0x00001d1b8f3cc2c4L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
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
            // The first block starts with a 16-char chunk; each later chunk length is read from
            // the char before it.
            int chunkLength = 16;
            int start = -1;
            // The data holds two blocks of length-prefixed encrypted chunks.
            decode:
            while (true)
            {
                start++;
                String partialEncrypted = data.substring(start, start + chunkLength);
                int stage = -1;
                if (assertionsDisabled)
                    throw null;
                do
                {
                    // Each chunk is decrypted whole, decoded, interned and stored in order, with
                    // room for four entries.
                    String value = decodeBytes(cipher.doFinal(partialEncrypted.getBytes("ISO-8859-1"))).intern();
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
                        // On switching to the second block, its first chunk is 32 chars. Running
                        // out again while stage is 0 ends the decoding.
                        data = "";
                        len = "".length();
                        chunkLength = 32;
                        start = -1;
                    }
                    start++;
                    partialEncrypted = data.substring(start, start + chunkLength);
                    stage = 0;
                } while (!assertionsDisabled);
                throw null;
            }

            encodedStrings = decoded;
            decodedStrings = new String[4];
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    private static FlashyException wrapException(FlashyException paramException)
    {
        return paramException;
    }

    /**
     * Returns 0 whatever the hover state.
     */
    @Override
    protected int getTextureOffset(boolean mouseOver)
    {
        return 0;
    }

    /**
     * Runs only after a press. It plays a sound whose resource location is decrypted, passing 1.0F
     * to ComponentFactory.create, then always clears pressed so the next drag needs a new press.
     */
    @Override
    public void onScroll(int mouseX, int mouseY)
    {
        long key = seed ^ 0x00003593374f6a46L;
        if (pressed)
        {
            if (kind == OptionKind.MAIN)
            {
                if (assertionsDisabled)
                    throw null;
            }
            else
            {
                OptionPanel.getProgressSource(owner).getValue(kind);
            }
            owner.client.getSoundManager().play(ComponentFactory.create(new ResourceLocation(decryptSite0(9776, 0x16fd4cede2066702L ^ key)), 1.0F));
        }

        pressed = false;
    }

    // The slider plays its sound on release instead.
    @Override
    public void render(AssetManifestLoader soundManager) {}

    /**
     * Builds a MutableCallSite whose first target packs the call arguments into an Object[] for
     * the stringBootstrapHandle method, with lookup, site and name inserted in front, then casts
     * it back to methodType.
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup paramLookup, String encryptedString, MethodType methodType)
    {
        MutableCallSite callsite = new MutableCallSite(methodType);
        try
        {
            MethodHandle fallback = stringBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            fallback = MethodHandles.insertArguments(fallback, 0, new Object[] { paramLookup, callsite, encryptedString });
            fallback = MethodHandles.explicitCastArguments(fallback, methodType);
            callsite.setTarget(fallback);
        }
        catch (Exception exception)
        {
            throw new RuntimeException("flashy/eH$a" + " : " + encryptedString + " : " + methodType.toString(), exception);
        }
        if (assertionsDisabled)
            throw null;

        return callsite;
    }

    /**
     * Picks the entry by paramInt XOR the low 15 bits of paramLong XOR 0x324E and decrypts it once
     * with DES keyed by all eight bytes of paramLong. For example, paramInt 0x324F with low bits
     * 0x0001 gives slot 0.
     */
    private static String decodeString(int paramInt, long paramLong)
    {
        try
        {
            paramInt ^= (int)(paramLong & 0x7FFFL) ^ 0x324E;
            if (decodedStrings[paramInt] == null)
            {
                Object[] av;
                lookup:
                {
                    try
                    {
                        // A Cipher, key factory and IV are kept per thread id, because each call
                        // re-inits the cipher with a new key.
                        Long l = Long.valueOf(Thread.currentThread().getId());
                        av = (Object[])cipherCache.get(l);
                        if (av != null)
                            break lookup;
                        av = new Object[3];
                        av[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        av[1] = SecretKeyFactory.getInstance("DES");
                        av[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(l, av);
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException("flashy/eH$a", e);
                    }
                    if (assertionsDisabled)
                        throw null;
                }

                byte[] keyBytes = new byte[8];
                keyBytes[0] = ((byte)(int)(paramLong >>> 56));
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = ((byte)(int)(paramLong << i * 8 >>> 56));
                    if (assertionsDisabled)
                        throw null;
                }
                DESKeySpec localDESKeySpec = new DESKeySpec(keyBytes);
                SecretKey localSecretKey = ((SecretKeyFactory)av[1]).generateSecret(localDESKeySpec);
                ((Cipher)av[0]).init(2, localSecretKey, (IvParameterSpec)av[2]);

                // ISO-8859-1 maps each char of the ciphertext back to one raw byte.
                byte[] encrypted = encodedStrings[paramInt].getBytes("ISO-8859-1");
                decodedStrings[paramInt] = decodeBytes(((Cipher)av[0]).doFinal(encrypted));
            }
            return decodedStrings[paramInt];
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * On the first call through a site, this decrypts the string from that call's int and long
     * arguments. It then rebinds the site to a constant that ignores them, so later calls return
     * the cached string.
     */
    private static Object bootstrapString(MethodHandles.Lookup paramLookup, MutableCallSite paramMutableCallSite, String paramString, Object[] paramArrayOfObject)
    {
        String str = decodeString(((Integer)paramArrayOfObject[0]).intValue(), ((Long)paramArrayOfObject[1]).longValue());
        MethodHandle localMethodHandle = MethodHandles.constant(String.class, str);
        localMethodHandle = MethodHandles.dropArguments(localMethodHandle, 0, new Class[] { Integer.TYPE, Long.TYPE });
        paramMutableCallSite.setTarget(localMethodHandle);
        return str;
    }

    /**
     * The slider is 310 pixels wide when wide is true and 150 otherwise, and 20 high. The empty
     * text passed to super is replaced below.
     */
    public OptionSlider(OptionPanel owner, int index, int x, int y, OptionKind kind, boolean wide)
    {
        super(index, x, y, wide ? 310 : 150, 20, "");
        long key = seed ^ 0x0000738d3db9ce9fL;
        if (wide && assertionsDisabled)
            throw null;
        this.owner = owner;
        this.kind = kind;
        // The prefix is a decrypted string followed by the kind's name, run through
        // StringFormatter.
        baseLabel = StringFormatter.format(new StringBuilder(decryptSite1(14113, 0x12e9811a1b2a52c9L ^ key)).append(kind.getName()).toString(), new Object[0]);
        text = new StringBuilder(String.valueOf(baseLabel)).append(decryptSite2(11040, 0x081a8042f1454ec9L ^ key)).append(owner.formatValue(kind)).toString();
        // The starting position comes from the progress source, so the knob first shows the stored
        // value.
        field = OptionPanel.getProgressSource(owner).getValue(kind);
    }

    /**
     * Tracks the mouse while the slider is held, then draws the knob. With Flags.primary() set,
     * tracking needs both visible and pressed; without it, visible alone is enough.
     */
    @Override
    protected void drawOverlay(GameClient2 client, int mouseX, int mouseY)
    {
        long key = seed ^ 0x000024f9ef0e7b14L;
        boolean ak = Flags.primary();
        boolean active;
        try
        {
            active = visible;
            if (ak)
            {
                if (!active)
                    return;
                if (assertionsDisabled)
                    throw null;
                active = pressed;
            }
            if (active)
            {
                // The mouse x is mapped across the inner width. With x = 45, width = 150 and
                // mouseX = 120, (120 - 49) / 142 = 0.5. A mouseX left of x + 4 gives a negative
                // value, which the clamp turns into 0.
                field = (float)(mouseX - (x + 4)) / (width - 8);
                field = MathUtil.clamp(field, 0.0F, 1.0F);
                // Each drag step writes the value and saves settings right away, then refreshes
                // the label.
                client.settings.setValue(kind, field);
                client.settings.save();
                text = new StringBuilder(String.valueOf(baseLabel)).append(decryptSite3(11040, 0x081ad73623f2fb42L ^ key)).append(owner.formatValue(kind)).toString();
                if (assertionsDisabled)
                    throw null;
            }
        }
        catch (FlashyException e)
        {
            throw wrapException(e);
        }
        // Resets the draw colour to opaque white before the knob is drawn.
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        // The knob is two 4-pixel halves taken from texture columns 0 and 196 at row 66, 20 high.
        // Offsetting by field * (width - 8) keeps the 8-pixel knob inside the slider: with width
        // 150 and field 1 it covers x + 142 to x + 150.
        drawTexturedRegion(x + (int)(field * (width - 8)), this.y, 0, 66, 4, 20);
        drawTexturedRegion(x + (int)(field * (width - 8)) + 4, this.y, 196, 66, 4, 20);
    }

    /**
     * Bytes below 0xC0 are single chars, 0xC0 to 0xDF start two-byte chars, and higher bytes start
     * three-byte chars only when two more bytes follow, so C3 A9 gives 0xE9 and E2 82 AC gives
     * 0x20AC. A high lead byte too near the end is dropped.
     */
    private static String decodeBytes(byte[] par1ArrayOfByte)
    {
        int index = 0;
        int max;
        char[] characters = new char[max = par1ArrayOfByte.length];
        int j = 0;
        while (j < max)
        {
            int ch;
            if ((ch = 255 & par1ArrayOfByte[j]) < 192)
            {
                characters[(index++)] = ((char)ch);
                if (assertionsDisabled)
                    throw null;
            }
            else if (ch < 224)
            {
                char twoByte = (char)((char)(ch & 31) << 6);
                j++;
                twoByte = (char)(twoByte | (char)(par1ArrayOfByte[j] & 63));
                characters[(index++)] = twoByte;
                if (assertionsDisabled)
                    throw null;
            }
            else if (j < max - 2)
            {
                char threeByte = (char)((char)(ch & 15) << 12);
                j++;
                threeByte = (char)(threeByte | (char)(par1ArrayOfByte[j] & 63) << 6);
                j++;
                threeByte = (char)(threeByte | (char)(par1ArrayOfByte[j] & 63));
                characters[(index++)] = threeByte;
            }
            // This steps past the lead byte or the last continuation byte already consumed inside
            // the branch.
            j++;
            if (assertionsDisabled)
                throw null;
        }
        // Only the first index chars were filled.
        return new String(characters, 0, index);
    }

    /**
     * Without Flags.primary(), returns the hit test from super and changes nothing. Otherwise a
     * hit sets field from mouseX, saves settings, rebuilds the label, sets pressed and returns
     * true, and a miss returns false.
     */
    @Override
    public boolean contains(GameClient2 client, int mouseX, int mouseY)
    {
        long key = seed ^ 0x00000479eafac943L;
        boolean ak = Flags.primary();
        try
        {
            boolean clicked = super.contains(client, mouseX, mouseY);
            if (!ak)
                return clicked;
            if (!clicked)
                return false;
            if (assertionsDisabled)
                throw null;
            // The mapping and clamp are the same as in drawOverlay, so a press jumps the knob to
            // the mouse.
            field = (float)(mouseX - (x + 4)) / (width - 8);
            field = MathUtil.clamp(field, 0.0F, 1.0F);
            client.settings.setValue(kind, field);
            client.settings.save();
            text = new StringBuilder(String.valueOf(baseLabel)).append(decryptSite4(17894, 0x7f3924f1c9dba7d0L ^ key)).append(owner.formatValue(kind)).toString();
            pressed = true;
            return true;
        }
        catch (FlashyException e)
        {
            throw wrapException(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }

    /**
     * Cell 0 holds the (int, long)String call site built through siteBootstrapHandle. The first
     * call links it, later calls reuse it, and a link error is cached and rethrown each time.
     */
    private static String decryptSite0(int paramInt, long paramLong)
    {
        BootstrapLinkage linked = BootstrapLinkage.callSites.get(0);
        if (linked == null)
        {
            try
            {
                linked = BootstrapLinkage.keep(0, BootstrapLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError e)
            {
                linked = BootstrapLinkage.keep(0, null, e);
            }
        }
        try
        {
            // invokeExact needs exactly the (int, long)String shape, which the cast and the
            // primitive arguments supply.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(paramInt, paramLong);
        }
        catch (Throwable localThrowable)
        {
            throw BootstrapLinkage.pass(localThrowable);
        }
    }

    /**
     * Resolves a static method of this class with siteBootstrapType once and keeps it, or the
     * LinkageError from the lookup, in cell 1.
     */
    private static MethodHandle siteBootstrapHandle()
    {
        BootstrapLinkage linked = BootstrapLinkage.callSites.get(1);
        if (linked == null)
        {
            try
            {
                linked = BootstrapLinkage.keep(1, MethodHandles.lookup().findStatic(OptionSlider.class, "", siteBootstrapType()), null);
            }
            catch (ReflectiveOperationException e)
            {
                linked = BootstrapLinkage.keep(1, null, BootstrapLinkage.failure(e));
            }
            catch (LinkageError e)
            {
                linked = BootstrapLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType siteBootstrapType()
    {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType decryptType()
    {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Resolves a static method of this class with stringBootstrapType once and keeps it, or its
     * failure, in cell 2.
     */
    private static MethodHandle stringBootstrapHandle()
    {
        BootstrapLinkage linked = BootstrapLinkage.callSites.get(2);
        if (linked == null)
        {
            try
            {
                linked = BootstrapLinkage.keep(2, MethodHandles.lookup().findStatic(OptionSlider.class, "", stringBootstrapType()), null);
            }
            catch (ReflectiveOperationException e)
            {
                linked = BootstrapLinkage.keep(2, null, BootstrapLinkage.failure(e));
            }
            catch (LinkageError e)
            {
                linked = BootstrapLinkage.keep(2, null, e);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType stringBootstrapType()
    {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }

    /**
     * This works like decryptSite0 but uses cell 3.
     */
    private static String decryptSite1(int paramInt, long paramLong)
    {
        BootstrapLinkage linked = BootstrapLinkage.callSites.get(3);
        if (linked == null)
        {
            try
            {
                linked = BootstrapLinkage.keep(3, BootstrapLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError e)
            {
                linked = BootstrapLinkage.keep(3, null, e);
            }
        }
        try
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(paramInt, paramLong);
        }
        catch (Throwable localThrowable)
        {
            throw BootstrapLinkage.pass(localThrowable);
        }
    }

    /**
     * This works like decryptSite0 but uses cell 4.
     */
    private static String decryptSite2(int paramInt, long paramLong)
    {
        BootstrapLinkage linked = BootstrapLinkage.callSites.get(4);
        if (linked == null)
        {
            try
            {
                linked = BootstrapLinkage.keep(4, BootstrapLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError e)
            {
                linked = BootstrapLinkage.keep(4, null, e);
            }
        }
        try
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(paramInt, paramLong);
        }
        catch (Throwable localThrowable)
        {
            throw BootstrapLinkage.pass(localThrowable);
        }
    }

    /**
     * This works like decryptSite0 but uses cell 5.
     */
    private static String decryptSite3(int paramInt, long paramLong)
    {
        BootstrapLinkage linked = BootstrapLinkage.callSites.get(5);
        if (linked == null)
        {
            try
            {
                linked = BootstrapLinkage.keep(5, BootstrapLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError e)
            {
                linked = BootstrapLinkage.keep(5, null, e);
            }
        }
        try
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(paramInt, paramLong);
        }
        catch (Throwable localThrowable)
        {
            throw BootstrapLinkage.pass(localThrowable);
        }
    }

    /**
     * This works like decryptSite0 but uses cell 6.
     */
    private static String decryptSite4(int paramInt, long paramLong)
    {
        BootstrapLinkage linked = BootstrapLinkage.callSites.get(6);
        if (linked == null)
        {
            try
            {
                linked = BootstrapLinkage.keep(6, BootstrapLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError e)
            {
                linked = BootstrapLinkage.keep(6, null, e);
            }
        }
        try
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(paramInt, paramLong);
        }
        catch (Throwable localThrowable)
        {
            throw BootstrapLinkage.pass(localThrowable);
        }
    }

    // Lazily linked method handles and call sites, one cell each.
    private static final class BootstrapLinkage {
        /**
         * There are seven cells: 0 and 3 to 6 hold the decryptSite call sites, 1 the site
         * bootstrap handle and 2 the string bootstrap handle.
         */
        static final AtomicReferenceArray<BootstrapLinkage> callSites = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        BootstrapLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only an empty cell is written, so under a race the first stored result is what every
         * caller gets back.
         */
        static BootstrapLinkage keep(int cell, Object value, LinkageError error) {
            callSites.compareAndSet(cell, null, new BootstrapLinkage(value, error));
            return callSites.get(cell);
        }

        /**
         * A stored LinkageError is thrown again on every call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Requires the bootstrap to return a CallSite whose target type equals arguments[2], the
         * requested MethodType. Errors pass through, and other throwables become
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
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap takes a Lookup first and at least two parameters, then casts
         * its result to the class in arguments[2] through an identity handle.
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
         * Maps a reflective failure to the matching LinkageError subtype, falling back to
         * IncompatibleClassChangeError, unless its cause is already a LinkageError, which is
         * returned as it is.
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

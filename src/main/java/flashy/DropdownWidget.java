/*
 * Draws and drives a dropdown for a toggle-group setting. onMove paints the header box, the open
 * option list with enabled options highlighted, and a hover tooltip. onPress opens the list, flips
 * the clicked option through setEntry and closes the list again; the open field is the state the
 * two methods share. getLabel builds the header text from the enabled names plus strings fetched
 * through callSite0 and callSite1, which link lazily: each call site runs bootstrapConstant once,
 * which decodes the string through decrypt and rebinds the site to a constant. The static
 * initializer derives keySeed and fills the string table that decrypt reads, so it runs before any
 * of this.
 */
package flashy;

import java.awt.Color;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Uses handler, posX, posY, height and getModel inherited from ColorPickerBase, and needs a
 * ToggleGroup setting for its dropdown logic.
 */
public class DropdownWidget extends flashy.ColorPickerBase {
    /**
     * True while the option list is expanded. onPress sets it on a header click and clears it on a
     * miss or a pick when isExclusive is false; init2 also clears it.
     */
    private boolean open;
    /**
     * Base key fixed once in the static initializer; XORing it with per-site constants gives the
     * keys passed to decrypt.
     */
    private static final long keySeed;
    /**
     * Maps a thread id to an array of Cipher, SecretKeyFactory and IV, so each thread reuses its
     * own cipher objects instead of sharing one Cipher.
     */
    private static final Map cipherCache;
    /**
     * Output of the first decryption pass, two slots, each still needing decrypt's second pass.
     */
    private static final String[] encryptedStrings;
    /**
     * Results of decrypt in the same slots as encryptedStrings; null means the slot is not decoded
     * yet.
     */
    private static final String[] decryptedStrings;
    /**
     * Defaults to false; when true, every guard that tests it throws a NullPointerException
     * through throw null.
     */
    public static boolean assertionsDisabled;
    /**
     * The setting as a ToggleGroup, set in the constructor only when the setting has that type.
     */
    private ToggleGroup model;
    
    // Decrypts a string constant once and caches it; DES ciphers are kept per thread.
    private static String decrypt(final int index, final long key) {
        try {
            // The slot mixes the index with the low 15 bits of the key, so a caller's index and
            // key must match and yield 0 or 1 for the table lookups to succeed.
            final int slot = index ^ (int) (key & 0x7FFFL) ^ 0x5ADF;
            if (DropdownWidget.decryptedStrings[slot] == null) {
                Object ciphers;
                boolean created = false;
                try {
                    // The cache is keyed by thread id; a new entry is built only the first time a
                    // thread decodes anything.
                    final Long threadId = Thread.currentThread().getId();
                    ciphers = DropdownWidget.cipherCache.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ((Object[])ciphers)[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ((Object[])ciphers)[1] = SecretKeyFactory.getInstance("DES");
                        ((Object[])ciphers)[2] = new IvParameterSpec(new byte[8]);
                        DropdownWidget.cipherCache.put(threadId, ciphers);
                        created = true;
                    }
                }
                catch (Exception cause) {
                    throw new RuntimeException("flashy/Js", cause);
                }
                if (created && assertionsDisabled) {
                    throw null;
                }
                // Splits the 64-bit key into eight big-endian bytes; for example
                // 0x0102030405060708 gives bytes 01 through 08, which DESKeySpec uses as the key.
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                int i = 1;
                while (i < 8) {
                    keyBytes[i] = (byte)(key << i * 8 >>> 56);
                    ++i;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                // The following init uses mode 2, which is Cipher.DECRYPT_MODE, with the cached
                // fixed IV.
                final SecretKey secret = ((SecretKeyFactory)((Object[])ciphers)[1]).generateSecret(keySpec);
                ((Cipher)((Object[])ciphers)[0]).init(2, secret, (IvParameterSpec)((Object[])ciphers)[2]);
                // ISO-8859-1 maps each char 0 to 255 to one byte, so the stored string turns back
                // into the exact ciphertext bytes.
                final byte[] bytes = DropdownWidget.encryptedStrings[slot].getBytes("ISO-8859-1");
                // Decoded once per slot; later calls skip the cipher and return the cached string.
                DropdownWidget.decryptedStrings[slot] = bytesToString(((Cipher)((Object[])ciphers)[0]).doFinal(bytes));
            }
            return DropdownWidget.decryptedStrings[slot];
        }
        catch (Throwable thrown) {
            // rethrow passes any failure on unchanged, checked exceptions included, without
            // declaring them.
            throw rethrow(thrown);
        }
    }
    
    /**
     * Creates a MutableCallSite whose first target collects the call's arguments into an Object[]
     * and passes them, after lookup, the site and the name, to the handle from bootstrapHandle0.
     * That handler can then rebind the site. This method's signature matches bootstrapType1.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            final MethodHandle collector = bootstrapHandle0().asCollector(Object[].class, methodType.parameterCount());
            Object[] args = new Object[3];
            args[0] = lookup;
            args[1] = mutableCallSite;
            args[2] = name;
            final MethodHandle bound = MethodHandles.insertArguments(collector, 0, args);
            // explicitCastArguments adapts the Object-typed handle to the site's exact type, such
            // as (int, long) to String, so invokeExact on the target matches.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(bound, methodType));
        }
        catch (Exception cause) {
            // Linking failures are wrapped with the name and type added for context.
            throw new RuntimeException(new StringBuilder().append("flashy/Js").append(" : ").append(name).append(" : ").append(methodType.toString()).toString(), cause);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }
    
    /**
     * Finds a static method of this class with bootstrapType0's signature, the same as
     * bootstrapConstant's, and caches it in cell 0. A lookup failure is stored as a LinkageError
     * and rethrown by every later get.
     */
    private static MethodHandle bootstrapHandle0() {
        CallSiteLinkage linkage;
        boolean missing = (linkage = CallSiteLinkage.cells.get(0)) == null;
        if (missing) {
            try {
                linkage = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(flashy.DropdownWidget.class, "", bootstrapType0()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkage = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }
    
    private static MethodType bootstrapType0() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }
    
    /**
     * Like bootstrapHandle0 but uses cell 2 and bootstrapType1, the signature of bootstrap.
     */
    private static MethodHandle bootstrapHandle1() {
        CallSiteLinkage linkage;
        boolean missing = (linkage = CallSiteLinkage.cells.get(2)) == null;
        if (missing) {
            try {
                linkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(flashy.DropdownWidget.class, "", bootstrapType1()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(ex));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }
    
    private static MethodType bootstrapType1() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    /**
     * Runs on the first invocation of a call site; args holds that call's int index and long key,
     * which are decoded once through decrypt. The site is then retargeted to a constant handle
     * that drops both arguments, so later calls return the same string without decrypting, while
     * this call returns the value directly.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String name, final Object[] args) {
        final String value = decrypt((int)args[0], (long)args[1]);
        final MethodHandle target = MethodHandles.constant(String.class, value);
        mutableCallSite.setTarget(MethodHandles.dropArguments(target, 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return value;
    }
    
    private static MethodType callSiteType() {
        // This (int, long) to String type must exactly match the invokeExact calls in callSite0
        // and callSite1.
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }
    
    /**
     * On first use, links a call site through bootstrapHandle1 and stores it in cell 1, then
     * invokes the site's current target. The first run goes through bootstrapConstant and later
     * runs hit the constant. A LinkageError from linking is cached and rethrown on every call.
     */
    private static String callSite0(final int index, final long key) {
        CallSiteLinkage linkage;
        boolean missing = (linkage = CallSiteLinkage.cells.get(1)) == null;
        if (missing) {
            try {
                linkage = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            // pass rethrows any Throwable unchanged, whether checked or not.
            throw CallSiteLinkage.pass(t);
        }
    }
    
    /**
     * Same as callSite0 but with its own cell 3, so this site keeps its own constant.
     */
    private static String callSite1(final int index, final long key) {
        CallSiteLinkage linkage;
        boolean missing = (linkage = CallSiteLinkage.cells.get(3)) == null;
        if (missing) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
    
    // Decodes modified UTF-8 style bytes into a string.
    private static String bytesToString(final byte[] array) {
        // Each char uses at least one byte, so an array of the byte length is enough and count
        // trims the result.
        final int length = array.length;
        final char[] value = new char[length];
        int count = 0;
        for (int i = 0; i < length; ++i) {
            final int lead = 0xFF & array[i];
            // Bytes below 0xC0 map straight to one char, so 0x80 to 0xBF are read as single
            // characters rather than continuation bytes.
            if (lead < 192) {
                value[count++] = (char)lead;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (lead < 224) {
                // Two-byte form takes five low bits of the lead and six of the next byte; for
                // example C3 A9 gives (3 << 6) | 0x29 = 0xE9.
                final char high = (char)((char)(lead & 0x1F) << 6);
                ++i;
                value[count++] = (char)(high | (char)(array[i] & 0x3F));
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                // For example E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC.
                final char high = (char)((char)(lead & 0xF) << 12);
                ++i;
                final char middle = (char)(high | (char)(array[i] & 0x3F) << 6);
                ++i;
                value[count++] = (char)(middle | (char)(array[i] & 0x3F));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(value, 0, count);
    }
    
    static {
        // keySeed comes from KeyDeriver.combine with two constants and this class, then findNext
        // with a third constant.
        keySeed = KeyDeriver.combine(0x1d2ec383556e3f3fL, 0xf4b1d45d1ced8f64L, MethodHandles.lookup().lookupClass()).findNext(0xd0778e7c2892L);
        try {
            cipherCache = new HashMap(13);
            // The first-pass key is keySeed under its own XOR mask, separate from the per-call
            // keys that decrypt receives.
            final long key = DropdownWidget.keySeed ^ 0x221b729ef4e4L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 2;
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
                ++i;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Decrypt mode, DES in CBC with PKCS5 padding and a fixed IV, the same setup decrypt
            // builds per thread.
            cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The packed text is read in chunks: the first is 16 characters, and each later chunk
            // follows one character whose code gives its length. Only two results fit in this
            // array.
            final String[] strings = new String[2];
            int count = 0;
            final String s = "";
            final int length = s.length();
            int chunkLength = 16;
            int offset = -1;
            while (true) {
                // offset starts at -1, so this increment lands on 0 first and afterwards steps
                // past the length character.
                ++offset;
                final String chunk = s.substring(offset, offset + chunkLength);
                if (assertionsDisabled) {
                    throw null;
                }
                final String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                strings[count++] = decoded;
                // Stops when the offset reaches the end; otherwise the char there sets the next
                // chunk length, so a char with code 24 means the next chunk spans 24 chars.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = s.charAt(offset);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            // decryptedStrings starts empty and is filled slot by slot by decrypt.
            decryptedStrings = new String[2];
            if (assertionsDisabled) {
                throw null;
            }
        }
        catch (Throwable thrown) {
            // Any failure during setup leaves through rethrow unchanged, so class initialization
            // fails with it.
            throw rethrow(thrown);
        }
    }
    
    /**
     * Returns its argument unchanged.
     */
    private static GameException unwrap(final GameException ex) {
        return ex;
    }
    
    /**
     * The cast to T is erased, so any Throwable leaves as it is. The RuntimeException return type
     * lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
    
    @Override
    public void onMove(final double x, final double y) {
        // posX and posY keep the position relative to the panel handler; onPress adds the handler
        // origin back when it tests the mouse.
        this.posX = x - this.handler.getX();
        // Alternative control flow selected by a global flag.
        final boolean inverted = FlowControl.inverted();
        this.posY = y - this.handler.getY();
        final int size = ((LinkedHashMap)this.model.getValue()).keySet().size();
        // The box sits 80 px right of and 2 px below the setting. It is 60 px wide and one 10 px
        // row tall while closed.
        final double boxX = x + 80.0;
        final double boxY = y + 2.0;
        final double boxWidth = 60.0;
        double boxHeight = 10.0;
        // The setting's name sits 6 px in from the left and is roughly centred vertically.
        FontRegistry.font14pt10.drawString(this.getModel().getName(), x + 6.0, y + this.height / 2.0 - 5.5, this.handler.toColor(255, 255, 255));
        boolean expanded = this.open;
        if (!inverted) {
            if (expanded) {
                if (assertionsDisabled) {
                    throw null;
                }
                // When open, the box grows one 10 px row per extra option; for example, 4 options
                // give 10 + 10 * 3 = 40 px.
                boxHeight += 10 * (size - 1);
            }
            ShapeRenderer.drawRect(boxX, boxY, boxX + boxWidth, boxY + boxHeight, new Color(54, 56, 56, 175).getRGB());
            expanded = this.open;
            if (assertionsDisabled) {
                throw null;
            }
        }
        boolean drawLabel = true;
        if (expanded) {
            final ArrayList list = this.getItems();
            final Iterator iterator = list.iterator();
            // With the inverted flag, the first pass skips hasNext, so the body runs once before
            // the check is used.
            boolean checkNext = !inverted;
            while (!checkNext || iterator.hasNext()) {
                final String item = (String)iterator.next();
                // Rows are 10 px apart by list index. Map keys are distinct, so indexOf finds each
                // item's own row.
                final double itemY = boxY + list.indexOf(item) * 10;
                if (this.model.isEnabled(item)) {
                    ShapeRenderer.drawRect(boxX, itemY, boxX + boxWidth, itemY + 10.0, new Color(147, 2, 0, 175).getRGB());
                }
                FontRegistry.font12pt9.drawCenteredString(item, boxX + boxWidth / 2.0, itemY + 10.0 / 2.0 - 1.0, new Color(230, 230, 230, 230).getRGB());
                checkNext = true;
            }
            // In the normal flow the open list replaces the header label; only the inverted flow
            // also draws the label.
            drawLabel = inverted;
        }
        if (drawLabel) {
            FontRegistry.font12pt9.drawCenteredString(this.getLabel(), boxX + boxWidth / 2.0, boxY + boxHeight / 2.0 - 1.0, this.handler.toColor(255, 255, 255));
            if (assertionsDisabled) {
                throw null;
            }
        }
        if (!inverted) {
            // Shows the tooltip only while the mouse is over the setting's name text; otherwise
            // drawing ends here.
            if (!this.handler.isMouseInside(this.handler.getX() + this.posX + 4.0, this.handler.getX() + this.posX + 8.0 + FontRegistry.font12pt9.getStringWidth(this.getModel().getName()), this.handler.getY() + this.posY + this.height / 2.0 - 7.5, this.handler.getY() + this.posY + this.height / 2.0 - 3.5 + FontRegistry.font12pt9.getHeight(this.getModel().getName()))) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        final String description = this.getModel().getLabel();
        // The setting's description, wrapped at 102 px.
        final ArrayList lines = new ArrayList(FontRegistry.font14pt10.wrapText(description, 102.0));
        int tooltipWidth = lines.size();
        if (!inverted) {
            // With several lines, the box is as wide as the widest line and 8 px tall per line,
            // and each line is drawn 8 px below the one before it.
            if (tooltipWidth > 1) {
                if (assertionsDisabled) {
                    throw null;
                }
                double maxWidth = -1.0;
                for (final Object line : lines) {
                    if (FontRegistry.font12pt9.getStringWidth((String)line) > maxWidth) {
                        maxWidth = FontRegistry.font14pt10.getStringWidth((String)line);
                    }
                }
                ShapeRenderer.drawRect(this.handler.getMouseX() + 4.0, this.handler.getMouseY(), this.handler.getMouseX() + 4.0 + maxWidth, this.handler.getMouseY() + 8 * lines.size(), this.handler.toColor(40, 40, 40));
                for (final Object line : lines) {
                    FontRegistry.font14pt10.drawString((String)line, this.handler.getMouseX() + 5.0, this.handler.getMouseY() + 2.0 + lines.indexOf(line) * 8, this.handler.toColor(255, 255, 255));
                }
                return;
            }
            // A single line reuses tooltipWidth as the text's width in pixels, cut to an int.
            tooltipWidth = FontRegistry.font12pt9.getStringWidth(description);
            if (assertionsDisabled) {
                throw null;
            }
        }
        ShapeRenderer.drawRect(this.handler.getMouseX() + 4.0, this.handler.getMouseY(), this.handler.getMouseX() + 4.0 + tooltipWidth, this.handler.getMouseY(), this.handler.toColor(40, 40, 40));
        FontRegistry.font12pt9.drawString(description, this.handler.getMouseX() + 5.0, this.handler.getMouseY() + 2.0, this.handler.toColor(255, 255, 255));
    }
    
    @Override
    public boolean onPress(final int button) {
        final ToggleGroup group = (ToggleGroup)this.getModel();
        ((LinkedHashMap)group.getValue()).keySet().size();
        // Same geometry as onMove, but relative to the handler, so each hit test adds the
        // handler's origin back.
        final double boxX = this.posX + 80.0;
        final double boxY = this.posY + 2.0;
        final double boxWidth = 60.0;
        final double boxHeight = 10.0;
        // While closed, a click on the header box opens the list and consumes the press.
        if (!this.open) {
            if (this.handler.isMouseInside(this.handler.getX() + boxX, this.handler.getX() + boxX + boxWidth, this.handler.getY() + boxY, this.handler.getY() + boxY + boxHeight)) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.open = true;
                return true;
            }
        }
        else {
            // While open, looks for the row under the mouse in the same 10 px rows that onMove
            // draws.
            final ArrayList list = this.getItems();
            final Iterator iterator = list.iterator();
            if (assertionsDisabled) {
                throw null;
            }
            while (iterator.hasNext()) {
                final String item = (String)iterator.next();
                final double itemY = boxY + list.indexOf(item) * 10;
                if (this.handler.isMouseInside(this.handler.getX() + boxX, this.handler.getX() + boxX + boxWidth, this.handler.getY() + itemY, this.handler.getY() + itemY + 10.0)) {
                    // The entry is sent as the item name, a colon and the flipped flag, for
                    // example Fast:false when Fast was enabled.
                    final StringBuilder builder = new StringBuilder(String.valueOf(item)).append(":");
                    // Items come from this map's keys, so each lookup finds a value to unbox.
                    final boolean selected = (Boolean)((LinkedHashMap)group.getValue()).get(item);
                    if (selected && assertionsDisabled) {
                        throw null;
                    }
                    group.setEntry(builder.append(!selected).toString());
                    // When isExclusive is false, the list closes after one pick; otherwise it
                    // stays open for more toggles.
                    if (!group.isExclusive()) {
                        this.open = false;
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                    return true;
                }
            }
        }
        // A press that hits nothing closes the list and reports the press as not handled.
        this.open = false;
        return false;
    }
    
    @Override
    public void init2() {
        // Each init starts with the list collapsed.
        this.open = false;
    }
    
    /**
     * Builds the header text: empty when nothing is enabled, the first enabled name when
     * isExclusive is false, or else a joined list cut to fit 80 px.
     */
    public String getLabel() {
        String s = "";
        if (this.model.enabledNames().isEmpty()) {
            return s;
        }
        if (this.model.isExclusive()) {
            final Iterator iterator = this.model.enabledNames().iterator();
            if (assertionsDisabled) {
                throw null;
            }
            while (iterator.hasNext()) {
                final String name = (String)iterator.next();
                // Each enabled name is followed by the string from callSite0, which is decoded on
                // the first call and then cached.
                s = s + name + callSite0(27710, DropdownWidget.keySeed ^ 0x76e4ac4cc3893874L);
            }
            // Drops the last two characters of the joined text; the list is non-empty here, so the
            // loop has added at least one name.
            final String substring = s.substring(0, s.length() - 2);
            final ArrayList obj = new ArrayList(FontRegistry.font14pt10.wrapText(substring, 80.0));
            // Keeps only the first line of the text wrapped at 80 px.
            s = (String)FontRegistry.font14pt10.wrapText(substring, 80.0).get(0);
            if (obj.size() > 1) {
                // If wrapping split the text, the first line loses its last three characters and
                // gets the string from callSite1 added.
                s = s.substring(0, s.length() - 3) + callSite1(30500, DropdownWidget.keySeed ^ 0x2ea217e1edc3a36fL);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            return s;
        }
        s = (String)this.model.enabledNames().get(0);
        return s;
    }
    
    /**
     * Copies the option names in the map's insertion order, so callers can index rows without
     * touching the model.
     */
    public ArrayList getItems() {
        final ToggleGroup group = (ToggleGroup)this.getModel();
        return new ArrayList(((LinkedHashMap)group.getValue()).keySet());
    }
    
    // Lists the options with the current selection first when only one may be chosen.
    public ArrayList getOrderedItems() {
        // When isExclusive is false, the first enabled name leads, so enabledNames must not be
        // empty. For example, keys A, B, C with B enabled give [B, A, C]; when isExclusive is
        // true, the keys come in map order.
        final ToggleGroup group = (ToggleGroup)this.getModel();
        final ArrayList list = new ArrayList();
        if (!group.isExclusive()) {
            list.add((String)group.enabledNames().get(0));
            if (assertionsDisabled) {
                throw null;
            }
        }
        final Iterator iterator = ((LinkedHashMap)group.getValue()).keySet().iterator();
        if (assertionsDisabled) {
            throw null;
        }
        while (iterator.hasNext()) {
            final String item = (String)iterator.next();
            final boolean exclusive = group.isExclusive();
            // The case-insensitive check skips the leading name so it is not listed twice.
            if (!exclusive && !item.equalsIgnoreCase((String)list.get(0))) {
                list.add(item);
                if (assertionsDisabled) {
                    throw null;
                }
                continue;
            }
            if (!exclusive && assertionsDisabled) {
                throw null;
            }
            if (!group.isExclusive()) {
                continue;
            }
            if (assertionsDisabled) {
                throw null;
            }
            list.add(item);
            if (assertionsDisabled) {
                throw null;
            }
        }
        return list;
    }
    
    /**
     * model is set only for a ToggleGroup setting; onMove, getLabel and the other readers of model
     * depend on it.
     */
    public DropdownWidget(final Panel2 panel, final Setting setting, final double x, final double y, final double width, final double height) {
        super(panel, setting, x, y, width, height);
        if (setting instanceof ToggleGroup) {
            this.model = (ToggleGroup)setting;
        }
    }
    
    /**
     * Holds one link result, either a value or a LinkageError, in four shared cells, so every
     * later use of a cell gets the same stored result.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;
        /**
         * Cells 0 and 2 hold the bootstrap handles; cells 1 and 3 hold the call sites of callSite0
         * and callSite1.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(4);
        
        /**
         * Rethrows a stored linkage failure on every call, so a failed link stays failed.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * compareAndSet from null keeps only the first result; a thread that loses the race gets
         * the stored winner back.
         */
        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            final CallSiteLinkage linkage = new CallSiteLinkage(value, error);
            CallSiteLinkage.cells.compareAndSet(cell, null, linkage);
            return CallSiteLinkage.cells.get(cell);
        }
        
        /**
         * Calls a bootstrap handle and checks that it returns a CallSite whose target type equals
         * the type in args[2]. Errors pass through, and anything else becomes a
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... args) {
            try {
                final Object made = methodHandle.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a handle with at least two parameters whose first is a Lookup, runs it, and
         * casts the result to the class in args[2] through an identity handle.
         */
        static Object constant(final MethodHandle methodHandle, final Object... args) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(methodHandle.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as it is;
         * otherwise the result is IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, for
         * any other type, IncompatibleClassChangeError.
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
            // The cause is the exception's own cause if it has one, else the exception itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Rethrows any Throwable unchanged through an erased cast; the return type lets callers
         * write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
    }
}

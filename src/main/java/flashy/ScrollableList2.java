/*
 * Draws a scrollable list of configured nodes under three clickable column headers, and resolves
 * the text it shows through call sites that decrypt DES-encrypted strings on first use. Hovering
 * goes through drawTooltip, which shows either the hovered row's item name through drawItem or a
 * header label from the abstract getLabel. Clicks reach handleWheel, which maps the x offset to a
 * column, cycles the sort state in setSelected and re-sorts items. handleMouse then draws pressed
 * headers and the sort marker from clickState, selectedIndex and selectState. Each string site is
 * linked once into a slot of Linkage.cells, and its first call replaces the site's target with the
 * decrypted constant.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Mouse;

/**
 * A subclass supplies the header text through getLabel and fills items and comparator before any
 * sorting happens.
 */
abstract class ScrollableList2 extends AbstractSlot
{

    protected ScrollableList2(FlashyPanel panel, GameClient2 minecraft1)
    {
        // Passes the panel's width and height, 32, height - 64 and 20 to the slot base; the same
        // top and bottom later bound the tooltip area.
        super(minecraft1, panel.width, panel.height, 32, panel.height - 64, 20);
        parent = panel;
        // -1 means no column is sorted, which is what handleMouse and setSelected test for.
        selectedIndex = -1;
        setShowSelectionBox(false);
        onLayoutChanged(true, 20);
    }

    protected final ConfiguredNode getItem(int i)
    {
        // The list is raw, so a non-ConfiguredNode element fails here with a ClassCastException,
        // and an index outside 0..size-1 fails in List.get.
        return (ConfiguredNode)items.get(i);
    }

    @Override
    protected final int getItemCount()
    {
        return items.size();
    }

    @Override
    protected boolean isInteractive(int i)
    {
        return false;
    }

    protected void drawItem(ConfiguredNode iNodeConfig, int i, int j)
    {
        // Each use site xors the class key with its own constant to get the long that feeds the
        // decryption call.
        long l = key ^ (0x90ea5a840196b0d1L ^ 0x90ea23a2295e8451L);
        // A null node draws nothing.
        if(iNodeConfig != null)
        {
            ItemStack itemstack = iNodeConfig.getConfig();
            String s = (new ItemStack2(itemstack)).getName();
            // The item name gets a decrypted suffix appended, is formatted with no arguments and
            // is trimmed, so whitespace-only text counts as empty.
            s = (new StringBuilder()).append(StringFormatter.format((new StringBuilder()).append(s).append(decryptSite1(-1944687497 ^ -1944706363, 0xae291afe086dc36dL ^ 0xb11f75d0e508dc11L ^ l)).toString(), new Object[0])).toString().trim();
            if(s.length() > 0)
            {
                // The box starts 12 px right of and 12 px above the cursor; at (100, 50) the text
                // goes to (112, 38) and the fill spans (109, 35) to (115 + width, 49).
                int k = i + 12;
                int i1 = j - 12;
                // Both gradient colours are the same translucent black, so the box gets a flat
                // fill with 3 px of padding around an 8 px text line.
                FlashyPanel.drawGradientRect(k - 3, i1 - 3, k + FlashyPanel.getTracker(parent).getStringWidth(s) + 3, i1 + 8 + 3, 0xc0000000, 0xc0000000);
                FlashyPanel.getTracker(parent).drawStringWithShadow(s, (float)k, (float)i1, -1);
            }
        }
    }

    // Shows a tooltip for the hovered row or, above the rows, for the hovered column header.
    @Override
    protected void drawTooltip(int i, int j)
    {
        // The vertical bounds are inclusive, so the top and bottom rows of pixels still count.
        if(j < top || j > bottom)
            return;
        int k = getSlotIndexAt(i, j);
        // Base x of the column layout; with width 400 it is 92, so a row tooltip shows only for x
        // in 132..152.
        int l = width / 2 - 92 - 16;
        if(k >= 0)
        {
            // Only the 20 px icon strip of a row triggers the item tooltip.
            if(i < l + 40 || i > l + 40 + 20)
                return;
            drawItem(getItem(k), i, j);
            return;
        }
        String label;
        // Each header zone is 18 px wide and ends at offset 115, 165 or 215; x outside all three
        // draws nothing.
        if(i >= l + 115 - 18 && i <= l + 115)
            label = getLabel(0);
        else
        if(i >= l + 165 - 18 && i <= l + 165)
            label = getLabel(1);
        else
        if(i >= l + 215 - 18 && i <= l + 215)
            label = getLabel(2);
        else
            return;
        // Same formatting, trimming and box layout as drawItem, but with the raw header label.
        String s = (new StringBuilder()).append(StringFormatter.format(label, new Object[0])).toString().trim();
        if(s.length() > 0)
        {
            int i1 = i + 12;
            int j1 = j - 12;
            FlashyPanel.drawGradientRect(i1 - 3, j1 - 3, i1 + FlashyPanel.getTracker(parent).getStringWidth(s) + 3, j1 + 8 + 3, 0xc0000000, 0xc0000000);
            FlashyPanel.getTracker(parent).drawStringWithShadow(s, (float)i1, (float)j1, -1);
        }
    }

    /**
     * Draws the value text right-aligned so that it ends at x.
     */
    protected void drawLabel(RegistryEntry label, int x, int y, boolean selected)
    {
        if(label != null)
        {
            String text = label.format(FlashyPanel.getContext(parent).getValue(label));
            // Selected text is white (16777215 is 0xFFFFFF); otherwise it is grey 0x909090.
            parent.drawText(FlashyPanel.getTracker(parent), text, x - FlashyPanel.getTracker(parent).getStringWidth(text), y + 5, selected ? 16777215 : 0x909090);
        } else
        {
            // A null label still goes through drawText, with an empty string at the same position.
            String text = "";
            parent.drawText(FlashyPanel.getTracker(parent), text, x - FlashyPanel.getTracker(parent).getStringWidth(text), y + 5, selected ? 16777215 : 0x909090);
        }
    }

    protected abstract String getLabel(int i);

    @Override
    protected void onSlotClicked(int i, boolean flag, int j, int k)
    {
    }

    @Override
    protected void handleMouse(int i, int j, RenderManager renderer)
    {
        // Once mouse button 0 is up, the pressed header is cleared, so the pressed look lasts only
        // while the button is held.
        if(!Mouse.isButtonDown(0))
        {
            clickState = -1;
        }
        // Each header is drawn 18 px left of its right edge, using texture row 0 when pressed and
        // row 18 when not.
        if(clickState == 0)
            FlashyPanel.drawBorderAt(parent, i + 115 - 18, j + 1, 0, 0);
        else
            FlashyPanel.drawBorderAt(parent, i + 115 - 18, j + 1, 0, 18);
        if(clickState == 1)
            FlashyPanel.drawBorderAt(parent, i + 165 - 18, j + 1, 0, 0);
        else
            FlashyPanel.drawBorderAt(parent, i + 165 - 18, j + 1, 0, 18);
        if(clickState == 2)
            FlashyPanel.drawBorderAt(parent, i + 215 - 18, j + 1, 0, 0);
        else
            FlashyPanel.drawBorderAt(parent, i + 215 - 18, j + 1, 0, 18);
        if(selectedIndex != -1)
        {
            // The sort marker sits 18 px further left than its header: 79, 129 or 179 for columns
            // 0, 1 and 2.
            int i2 = 79;
            int i3 = 18;
            if(selectedIndex == 1)
                i2 = 129;
            else
            if(selectedIndex == 2)
                i2 = 179;
            // Texture column 36 marks the flipped order (selectState 1); 18 marks the first order,
            // so column 1 at state -1 draws at i + 129 with u 18.
            if(selectState == 1)
                i3 = 36;
            FlashyPanel.drawBorderAt(parent, i + i2, j + 1, i3, 0);
        }
    }

    @Override
    protected void handleWheel(int i, int j)
    {
        long l = key ^ (0xf8370af97fc19a77L ^ 0xf83726e351ad075aL);
        // Reset first, so an x outside every zone leaves clickState at -1 and also clears any
        // pressed look.
        clickState = -1;
        // Each zone is 36 px wide, from the sort marker's left edge up to the header's right edge,
        // with the upper bound excluded: x = 115 hits nothing.
        if(i >= 79 && i < 115)
        {
            clickState = 0;
        } else
        if(i >= 129 && i < 165)
            clickState = 1;
        else
        if(i >= 179 && i < 215)
            clickState = 2;
        if(clickState < 0)
        {
            return;
        } else
        {
            // Advances the sort cycle and re-sorts before the decrypted resource is passed to the
            // asset loader.
            setSelected(clickState);
            GameClient2.getInstance().getAssetManifestLoader().removeLayer(ComponentFactory.create(new ResourceLocation(decryptSite2(1884461198 ^ 1884477734, 0xb9f87fa28a2b4c2fL ^ 0xc5bb9842700675e5L ^ l)), 1.0F));
            return;
        }
    }

    @Override
    protected void refresh()
    {
        // Refreshing only redraws the parent's background.
        parent.drawBackground();
    }

    // A new column sorts with order -1, a second click flips the order, a third clears the selection.
    protected void setSelected(int i)
    {
        // Choosing another column always starts it at order -1; for example, column 2 goes to (2,
        // -1), then (2, 1), then (-1, 0).
        if(i != selectedIndex)
        {
            selectedIndex = i;
            selectState = -1;
        } else
        if(selectState == -1)
        {
            selectState = 1;
        } else
        {
            selectedIndex = -1;
            selectState = 0;
        }
        // Sorting runs in every branch, including when the selection is cleared, and it reorders
        // items in place.
        Collections.sort(items, comparator);
    }

    private static CallSite bootstrapCallSite(java.lang.invoke.MethodHandles.Lookup lookup, 
            String s, MethodType methodtype)
    {
        // The site starts with a target that runs bootstrapString; that call swaps in a constant,
        // so later calls return the cached string.
        java.lang.invoke.MutableCallSite mutablecallsite = new MutableCallSite(methodtype);
        try
        {
            // Collects all call arguments, which for these sites are the int and the long, into
            // the Object[] that bootstrapString expects.
            MethodHandle methodhandle = bootstrapHandleString().asCollector(Object[].class, methodtype.parameterCount());
            // Pre-binds lookup, site and name, then casts the remaining arguments to the site
            // type, boxing int and long into Object.
            methodhandle = MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodhandle, 0, new Object[] {
                lookup, mutablecallsite, s
            }), methodtype);
            mutablecallsite.setTarget(methodhandle);
        }
        catch(Exception exception)
        {
            // Any failure while building the handle is rethrown with the site name and type in the
            // message.
            throw new RuntimeException((new StringBuilder()).append("flashy/fm$a").append(" : ").append(s).append(" : ").append(methodtype.toString()).toString(), exception);
        }
        return mutablecallsite;
    }

    private static Object bootstrapString(java.lang.invoke.MethodHandles.Lookup lookup, MutableCallSite mutablecallsite, String s, Object args[])
    {
        // args[0] and args[1] are the boxed int and long from the first call.
        String s1 = decryptString(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
        MethodHandle methodhandle = MethodHandles.constant(String.class, s1);
        // The new target ignores its (int, long) arguments and always returns the decrypted
        // string.
        mutablecallsite.setTarget(MethodHandles.dropArguments(methodhandle, 0, new Class[] {
            Integer.TYPE, Long.TYPE
        }));
        // The first call still returns the value itself, because the new target only takes effect
        // on later calls.
        return s1;
    }

    // Decrypts and caches one string; cipher objects are kept per thread.
    private static String decryptString(int i, long l)
    {
        try
        {
            // Maps the caller's int to a slot index using the low 15 bits of the long, so both
            // values must match a real slot or the array access fails.
            i ^= (int)(l & 0x7fffL) ^ 0x30b5;
            if(decryptedStrings[i] == null)
            {
                Object parts[] = null;
                try
                {
                    // Keyed by thread id, so each thread reuses its own Cipher, key factory and
                    // IV.
                    Long threadId = Long.valueOf(Thread.currentThread().getId());
                    parts = (Object[])threadCipherCache.get(threadId);
                    if(parts == null)
                    {
                        parts = new Object[3];
                        parts[0] = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
                        parts[1] = javax.crypto.SecretKeyFactory.getInstance("DES");
                        parts[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(threadId, parts);
                    }
                }
                catch(Exception exception)
                {
                    throw new RuntimeException("flashy/fm$a", exception);
                }
                byte keyBytes[] = new byte[8];
                // The key is the eight bytes of l, most significant first; for example,
                // 0x0102030405060708 gives bytes 01 through 08.
                keyBytes[0] = (byte)(int)(l >>> 56);
                for(int j = 1; j < 8; j++)
                    keyBytes[j] = (byte)(int)(l << j * 8 >>> 56);

                DESKeySpec deskeyspec = new DESKeySpec(keyBytes);
                SecretKey secretkey = ((SecretKeyFactory)parts[1]).generateSecret(deskeyspec);
                ((Cipher)parts[0]).init(2, secretkey, (IvParameterSpec)parts[2]);
                // ISO-8859-1 turns each char below 256 into exactly one byte, which gives back the
                // raw ciphertext.
                byte encrypted[] = encryptedStrings[i].getBytes("ISO-8859-1");
                decryptedStrings[i] = decodeUtf8(((Cipher)parts[0]).doFinal(encrypted));
            }
            return decryptedStrings[i];
        }
        catch(Throwable throwable)
        {
            // Every throwable, checked or not, leaves unchanged through rethrow instead of being
            // wrapped.
            throw rethrow(throwable);
        }
    }

    private static MethodHandle bootstrapHandleString()
    {
        // Slot 0 caches either the handle or the error from looking it up, so a failed lookup is
        // replayed on every later call.
        Linkage linkage = (Linkage)Linkage.cells.get(0);
        if(linkage == null)
        {
            try
            {
                // Looks up the static method whose type is built by bootstrapTypeString, which is
                // bootstrapString's shape.
                linkage = Linkage.keep(0, MethodHandles.lookup().findStatic(ScrollableList2.class, "", bootstrapTypeString()), null);
            }
            catch(ReflectiveOperationException reflectiveoperationexception)
            {
                linkage = Linkage.keep(0, null, Linkage.failure(reflectiveoperationexception));
            }
            catch(LinkageError linkageerror)
            {
                linkage = Linkage.keep(0, null, linkageerror);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapTypeString()
    {
        // (Lookup, MutableCallSite, String, Object[])Object, matching bootstrapString.
        Class parameters[] = new Class[4];
        parameters[0] = java.lang.invoke.MethodHandles.Lookup.class;
        parameters[1] = java.lang.invoke.MutableCallSite.class;
        parameters[2] = String.class;
        parameters[3] = Object[].class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static String decryptSite1(int i, long l)
    {
        // Slot 1 holds this site's CallSite once it is linked; another thread racing here keeps
        // whichever value keep stored first.
        Linkage linkage = (Linkage)Linkage.cells.get(1);
        if(linkage == null)
            try
            {
                // Runs the call-site bootstrap with the lookup, a name and the (int, long)String
                // type, as invokedynamic linkage would.
                linkage = Linkage.keep(1, Linkage.site(bootstrapHandleSite(), MethodHandles.lookup(), "", linkTypeDecrypt()), null);
            }
            catch(LinkageError linkageerror)
            {
                linkage = Linkage.keep(1, null, linkageerror);
            }
        try
        {
            CallSite callsite = (CallSite)linkage.get();
            // invokeExact needs the target type to be exactly (int, long)String, which
            // Linkage.site has already checked.
            return (String)callsite.getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandleSite()
    {
        // Slot 2 caches the bootstrap handle that both string sites share.
        Linkage linkage = (Linkage)Linkage.cells.get(2);
        if(linkage == null)
        {
            try
            {
                linkage = Linkage.keep(2, MethodHandles.lookup().findStatic(ScrollableList2.class, "", bootstrapTypeSite()), null);
            }
            catch(ReflectiveOperationException reflectiveoperationexception)
            {
                linkage = Linkage.keep(2, null, Linkage.failure(reflectiveoperationexception));
            }
            catch(LinkageError linkageerror)
            {
                linkage = Linkage.keep(2, null, linkageerror);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapTypeSite()
    {
        // (Lookup, String, MethodType)CallSite, the shape of bootstrapCallSite.
        Class parameters[] = new Class[3];
        parameters[0] = java.lang.invoke.MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = java.lang.invoke.MethodType.class;
        return MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    // Decodes one, two and three byte sequences; an incomplete trailing sequence is skipped.
    private static String decodeUtf8(byte bytes[])
    {
        int j = 0;
        // One char per input byte is an upper bound, since each decoded char uses at least one
        // byte.
        char chars[] = new char[bytes.length];
        for(int i = 0; i < bytes.length; i++)
        {
            int k = bytes[i] & 0xff;
            if(k < 0xc0)
            {
                // Bytes below 0xc0 are copied as single chars; for example, C3 A9 instead takes
                // the next branch and gives (0x03 << 6) | 0x29 = 0xE9.
                chars[j++] = (char)k;
            } else
            if(k < 0xe0)
            {
                chars[j++] = (char)((char)(k & 0x1f) << 6 | (char)(bytes[++i] & 0x3f));
            } else
            if(i < bytes.length - 2)
            {
                chars[j++] = (char)((char)(k & 0xf) << 12 | (char)(bytes[++i] & 0x3f) << 6 | (char)(bytes[++i] & 0x3f));
            }
        }

        // Only the first j chars are filled, so the string is cut to that length.
        return new String(chars, 0, j);
    }

    private static MethodType linkTypeDecrypt()
    {
        // (int, long)String is the type that both string sites expose and that Linkage.site checks
        // against.
        Class parameters[] = new Class[2];
        parameters[0] = Integer.TYPE;
        parameters[1] = Long.TYPE;
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptSite2(int i, long l)
    {
        // Slot 3 belongs to this site alone, so it links separately from decryptSite1.
        Linkage linkage = (Linkage)Linkage.cells.get(3);
        if(linkage == null)
            try
            {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandleSite(), MethodHandles.lookup(), "", linkTypeDecrypt()), null);
            }
            catch(LinkageError linkageerror)
            {
                linkage = Linkage.keep(3, null, linkageerror);
            }
        try
        {
            CallSite callsite = (CallSite)linkage.get();
            return (String)callsite.getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw Linkage.pass(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
        throws T
    {
        // The cast to T is erased, so a checked exception is thrown without being declared; the
        // return type lets callers write throw rethrow(...).
        throw (T)throwable;
    }

    public static boolean assertionsDisabled;
    /**
     * Raw list of ConfiguredNode, sorted in place by setSelected.
     */
    protected List items;
    /**
     * -1 when no column is sorted, otherwise 0, 1 or 2.
     */
    protected int selectedIndex;
    /**
     * The header currently pressed (0 to 2) or -1 for none; it is set by handleWheel and cleared
     * when the button is released.
     */
    protected int clickState = -1;
    /**
     * -1 for the first order, 1 for the flipped order and 0 after the selection is cleared.
     */
    protected int selectState;
    protected Comparator comparator;
    final FlashyPanel parent;
    /**
     * Per-class long from which each decryption key and site argument in this class is derived by
     * xor.
     */
    private static final long key = CallLinkage.of(0xb1adafcb8e40ad75L ^ 0xbb7d0f566ae6bd14L, 0xb80c7975463a2de7L ^ 0x54435c22339c8cd8L, MethodHandles.lookup().lookupClass()).key(0xa024d7cfd539947cL ^ 0xa02486e79156d97dL);
    /**
     * Maps a thread id to {Cipher, SecretKeyFactory, IvParameterSpec}.
     */
    private static final Map threadCipherCache = new HashMap(13);
    /**
     * Index-aligned with decryptedStrings, two entries each; a null entry in decryptedStrings
     * means that slot has not yet been decrypted.
     */
    private static final String encryptedStrings[];
    private static final String decryptedStrings[];

    // Splits the packed data into length-prefixed chunks and decrypts each one.
    static 
    {
        try
        {
            // The key for the packed data comes from the class key in the same way as the per-site
            // longs.
            long l = key ^ (0x332b782bde02bc89L ^ 0x332b01077cbe70a7L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
            byte keyBytes[] = new byte[8];
            keyBytes[0] = (byte)(int)(l >>> 56);
            for(int i = 1; i < 8; i++)
                keyBytes[i] = (byte)(int)(l << i * 8 >>> 56);

            // Decrypts with a DES key built byte by byte, as in decryptString.
            cipher.init(2, secretkeyfactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String strings[] = new String[2];
            int count = 0;
            String s = "";
            int length = "".length();
            // The first chunk is 16 chars long; each later chunk's length is the char that follows
            // the previous chunk.
            int chunk = 16;
            int index = -1;
            while(true)
            {
                // The increment skips that length char, so after a chunk at 0..16 the length is
                // read at 16 and the next chunk starts at 17.
                index++;
                String part = s.substring(index, index + chunk);
                strings[count++] = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // Stops once the running index reaches the total length.
                if((index += chunk) >= length)
                    break;
                chunk = s.charAt(index);
            }
            encryptedStrings = strings;
            decryptedStrings = new String[2];
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Holds either a linked value or the LinkageError that linking produced, in one of four shared
     * slots.
     */
    private static final class Linkage
    {

        Object get()
        {
            // A stored error is thrown again on every access, not just the first.
            if(error != null)
                throw error;
            return value;
        }

        static Object site(MethodHandle methodhandle, Object... args)
        {
            try
            {
                Object obj = methodhandle.invokeWithArguments(args);
                // The bootstrap must return a CallSite whose target type equals the requested type
                // in args[2].
                if(!(obj instanceof CallSite))
                    throw new ClassCastException();
                if(!((CallSite)obj).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return obj;
            }
            catch(Error error1)
            {
                // Errors pass through unchanged; any other throwable becomes a
                // BootstrapMethodError.
                throw error1;
            }
            catch(Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodhandle, Object... args)
        {
            try
            {
                // The bootstrap must take at least two parameters, with a Lookup first.
                if(methodhandle.type().parameterCount() < 2 || methodhandle.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // identity of args[2] casts the bootstrap result to the requested class.
                return MethodHandles.identity((Class)args[2]).invoke(methodhandle.invokeWithArguments(args));
            }
            catch(Error error1)
            {
                throw error1;
            }
            catch(Throwable throwable)
            {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveoperationexception)
        {
            // An existing LinkageError cause is returned as is; otherwise the exception maps to
            // the matching error type, with IncompatibleClassChangeError as the default.
            if(reflectiveoperationexception.getCause() instanceof LinkageError)
                return (LinkageError)reflectiveoperationexception.getCause();
            IncompatibleClassChangeError incompatibleclasschangeerror = new IncompatibleClassChangeError(reflectiveoperationexception.getMessage());
            if(reflectiveoperationexception instanceof IllegalAccessException)
                incompatibleclasschangeerror = new IllegalAccessError(reflectiveoperationexception.getMessage());
            if(reflectiveoperationexception instanceof NoSuchMethodException)
                incompatibleclasschangeerror = new NoSuchMethodError(reflectiveoperationexception.getMessage());
            if(reflectiveoperationexception instanceof NoSuchFieldException)
                incompatibleclasschangeerror = new NoSuchFieldError(reflectiveoperationexception.getMessage());
            incompatibleclasschangeerror.initCause(reflectiveoperationexception.getCause() != null ? reflectiveoperationexception.getCause() : reflectiveoperationexception);
            return incompatibleclasschangeerror;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable)
            throws T
        {
            throw (T)throwable;
        }

        static Linkage keep(int i, Object obj, LinkageError linkageerror)
        {
            // compareAndSet stores only into an empty slot, so the first result wins and every
            // caller returns that same instance.
            cells.compareAndSet(i, null, new Linkage(obj, linkageerror));
            return (Linkage)cells.get(i);
        }

        Linkage(Object obj, LinkageError linkageerror)
        {
            value = obj;
            error = linkageerror;
        }

        final Object value;
        final LinkageError error;
        /**
         * Four slots: 0 and 2 for bootstrap handles, 1 and 3 for the two string call sites.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(4);
    }

}

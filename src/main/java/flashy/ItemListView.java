/*
 * Shows a screen with a heading, body text wrapped to the screen width and two buttons, and
 * reports which button was pressed to a ToggleListener together with the slot given at
 * construction. setState disables the buttons and stores a count; update counts it down when
 * Flags.updateFlag returns true, and otherwise re-enables the buttons on every tick. The
 * four-argument constructor gets its button labels from titleString and subtitleString, which link
 * a MutableCallSite through bootstrapSite and bootstrapConstant. On its first call the site
 * decrypts one table entry with DES and then rebinds itself to return that string as a constant.
 * The static initializer must fill encryptedStrings before any lookup runs.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.IOException;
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

public class ItemListView extends BaseScreen {
    /**
     * Every key in this class is this seed XORed with a constant, so changing it changes every
     * string the table yields.
     */
    private static final long cipherSeed = ClassKey.of(0xef1da0762ee48464L ^ 0x47f73c2f63df7145L,
            0xf2d1df541e8492b4L ^ 0x1fea4a7c2d495cbaL, MethodHandles.lookup().lookupClass())
            .derive(0x4bf0ceedf67f39cbL ^ 0x4bf04773cb9b1589L);
    /**
     * Filled by the static initializer and decrypted a second time, per entry, by decryptString.
     */
    private static final String[] encryptedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so each
     * thread reuses its own cipher objects.
     */
    private static final Map threadCache = new HashMap<>(13);
    /**
     * Same length as encryptedStrings; a null slot means that entry has not been decrypted yet.
     */
    private static final String[] decryptedStrings;

    protected String title;
    protected String subtitle;
    private String text;
    /**
     * Holds the wrapped lines of text and is rebuilt by init.
     */
    private final List items = Lists.newArrayList();
    protected String name;
    protected ToggleListener listener;
    protected int slot;
    /**
     * Number of counted update ticks left before the buttons are enabled again.
     */
    private int pendingCount;
    // When set, the guarded checks abort with a NullPointerException.
    public static boolean debugHook;

    // Decodes modified UTF-8 bytes into a string.
    private static String toChars(byte[] bytes) {
        // The output has one char per input byte at most, so the array never needs to grow;
        // destination counts the chars actually written.
        int destination = 0;
        int length;
        final char[] charData = new char[length = bytes.length];
        int i = 0;

        while (i < length) {
            int value = 255 & bytes[i];
            // Bytes below 192 are copied as one char each, for example 0x41 gives 'A'.
            if (value < 192) {
                charData[destination++] = (char) value;
                if (ItemListView.debugHook) {
                    throw null;
                }
            } else if (value < 224) {
                char high = (char) ((char) (value & 31) << 6);
                i++;
                charData[destination++] = (char) (high | (char) (bytes[i] & 63));
                if (ItemListView.debugHook) {
                    throw null;
                }
            } else if (i < length - 2) {
                char high = (char) ((char) (value & 15) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 63) << 6);
                i++;
                charData[destination++] = (char) (middle | (char) (bytes[i] & 63));
            }

            // Steps past the last byte consumed by whichever branch ran.
            i++;
            if (ItemListView.debugHook) {
                throw null;
            }
        }

        // Only the filled prefix is returned.
        return new String(charData, 0, destination);
    }

    // Decrypts an entry of the string table once and caches the result.
    private static String decryptString(int index, long key) {
        try {
            // The table slot is the index XORed with the key's low 15 bits and a constant; a
            // result outside the table throws, and the catch below rethrows it.
            int position = index ^ (int) (key & 0x7FFFL) ^ 18381;
            // Decryption runs once per entry; later calls return the cached string.
            if (ItemListView.decryptedStrings[position] == null) {
                Object[] locals;
                cached: {
                    try {
                        final Long threadId = Thread.currentThread().getId();
                        locals = (Object[]) ItemListView.threadCache.get(threadId);
                        if (locals != null) {
                            break cached;
                        }
                        // A thread's first lookup creates its cipher, key factory and zero IV, and
                        // stores them.
                        locals = new Object[3];
                        locals[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        locals[1] = SecretKeyFactory.getInstance("DES");
                        locals[2] = new IvParameterSpec(new byte[8]);
                        ItemListView.threadCache.put(threadId, locals);
                    } catch (Exception exception) {
                        throw new RuntimeException("flashy/fa", exception);
                    }
                    if (ItemListView.debugHook) {
                        throw null;
                    }
                }

                // The key's bytes are laid out big-endian, so 0x0102030405060708 gives the bytes
                // 01 through 08.
                byte[] cipherSeedBytes = new byte[8];
                cipherSeedBytes[0] = (byte) (key >>> 56);
                int i = 1;
                while (i < 8) {
                    // Shifting left by i*8 and then right by 56 isolates the i-th byte from the
                    // top.
                    cipherSeedBytes[i] = (byte) (key << i * 8 >>> 56);
                    i++;
                    if (ItemListView.debugHook) {
                        throw null;
                    }
                }

                DESKeySpec desKeySpec = new DESKeySpec(cipherSeedBytes);
                SecretKey secretKey = ((SecretKeyFactory) locals[1]).generateSecret(desKeySpec);
                ((Cipher) locals[0]).init(2, secretKey, (IvParameterSpec) locals[2]);

                // ISO-8859-1 maps each char from 0 to 255 to one byte, so the stored string gives
                // back the ciphertext byte for byte.
                byte[] encryptedBytes = encryptedStrings[position].getBytes("ISO-8859-1");
                byte[] decryptedBytes = ((Cipher) locals[0]).doFinal(encryptedBytes);
                ItemListView.decryptedStrings[position] = toChars(decryptedBytes);
            }

            return decryptedStrings[position];
        } catch (Throwable thrown) {
            // Checked exceptions from getBytes or doFinal pass through unwrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * The first call through a site lands here with the boxed index and key in extra, decrypts the
     * entry, and rebinds the site so later calls skip decryption.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] extra) {
        Object res=ItemListView.decryptString(((Integer)extra[0]).intValue(),((Long)extra[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class,res);
        // Dropping the int and long parameters keeps the (int, long)String type, which setTarget
        // on the site requires.
        MethodHandle target = MethodHandles.dropArguments(constant,0,new Class[]{Integer.TYPE,Long.TYPE});
        site.setTarget(target);return res;
    }

    /**
     * Builds a site whose first target is bootstrapConstant, with the lookup, the site itself and
     * the name bound in front and the call arguments collected into an Object[].
     */
    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String call, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers the site's trailing arguments (here int and long) into the
            // Object[] parameter.
            MethodHandle target = ItemListView.bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());

            target = MethodHandles.insertArguments(target, 0, new Object[] { lookup, site, call });
            // Adapts the boxing of the arguments and the Object result so the handle matches the
            // site's (int, long)String type.
            target = MethodHandles.explicitCastArguments(target, type);

            site.setTarget(target);
        } catch (Exception exception) {
            throw new RuntimeException("flashy/fa : " + call + " : " + type.toString(), exception);
        }

        if (ItemListView.debugHook) {
            throw null;
        }

        return site;
    }

    public ItemListView(ToggleListener listener, String name, String text, String title, String subtitle, int slot) {
        this.listener = listener;
        this.name = name;
        this.text = text;
        this.title = title;
        this.subtitle = subtitle;
        this.slot = slot;
    }

    /**
     * Same as the full constructor, but both button labels come from the string table.
     */
    public ItemListView(ToggleListener listener, String name, String text, int slot) {
        long key = cipherSeed ^ (0x9f823ddaa7106f2dL ^ 0x9f8218145bd26175L);
        this.listener = listener;
        this.name = name;
        this.text = text;
        this.slot = slot;
        // Formats with no arguments, so the looked-up label is used as it stands.
        this.title = StringFormatter.format(titleString(20929, 0x68a19883d50b7330L ^ 0x5d27ced7382f3a1eL ^ key), new Object[0]);
        this.subtitle = StringFormatter.format(subtitleString(32682, 0x25fa622b32cf4d4eL ^ 0x557343c71102aa0aL ^ key), new Object[0]);
    }

    @Override
    public void init() {
        // Button 0 sits on the left and button 1 160 pixels to its right; with width 400 they
        // start at x 45 and 205.
        this.buttons.add(new StaticSlot(0, this.width / 2 - 155, this.height / 6 + 96, this.title));
        this.buttons.add(new StaticSlot(1, this.width / 2 - 155 + 160, this.height / 6 + 96, this.subtitle));
        // Clearing first keeps a repeated init from duplicating lines.
        this.items.clear();
        this.items.addAll(this.font.wrapLines(this.text, this.width - 50));
    }

    /**
     * Disables every button; update counts pendingCount down before enabling them again.
     */
    public void setState(final int pendingCount) {
        this.pendingCount = pendingCount;
        Iterator iterator = this.buttons.iterator();
        if (ItemListView.debugHook) {
            throw null;
        }
        while (iterator.hasNext()) {
            ((Button) iterator.next()).enabled = false;
        }
    }

    @Override
    protected void handleItem(final Button button) throws IOException {
        // The first button (index 0) reports true and any other reports false; slot is passed back
        // unchanged.
        this.listener.onToggle(button.index == 0, this.slot);
    }

    @Override
    public void draw(int mouseX, int mouseY, float partialTicks) {
        this.drawBackground();
        boolean flag = Flags.drawFlag();
        this.drawCenteredText(font, this.name, (float) (this.width / 2), 70, 0xFFFFFF);
        // Text starts 20 pixels below the name, which is drawn at y 70.
        int y = 90;
        Iterator iterator = this.items.iterator();
        // With the flag set, the first line is taken without a check and the loop never ends normally.
        boolean checkNext = !flag;
        while (true) {
            Object entry;
            // Without the flag, hasNext is checked before each next(); once the lines run out,
            // super.draw draws the rest of the screen over the text.
            if (checkNext) {
                if (iterator.hasNext()) {
                    checkNext = false;
                    continue;
                }
                entry = this;
                if (!flag) {
                    super.draw(mouseX, mouseY, partialTicks);
                    return;
                }
            } else {
                entry = iterator.next();
                if (ItemListView.debugHook) {
                    throw null;
                }
            }
            String line = (String) entry;
            this.drawCenteredText(font, line, (float) (this.width / 2), y, 0xFFFFFF);
            // With a line height of 9, the lines land at y 90, 99, 108 and so on.
            y += font.lineHeight;
            checkNext = true;
        }
    }

    @Override
    public void update() {
        boolean countDown = Flags.updateFlag();
        super.update();
        if (countDown) {
            // Decrements before comparing, so a count of 3 enables the buttons on the third
            // counted tick; this needs a positive count from setState.
            if ((this.pendingCount -= 1) != 0) {
                return;
            }
            if (ItemListView.debugHook) {
                throw null;
            }
        }

        Iterator iterator = this.buttons.iterator();
        // The first button is taken without a hasNext check, so this relies on init having added
        // at least one button.
        if (!countDown) {
            ((Button) iterator.next()).enabled = true;
        }
        while (iterator.hasNext()) {
            ((Button) iterator.next()).enabled = true;
        }
    }

    // Loads the string table; its entries are decrypted again on demand by decryptString.
    static {
        try {
            // Key for the outer layer of the table, from the same seed as the per-entry keys.
            long key = cipherSeed ^ (0x268949e2eab61042L ^ 0x268976f42d07ee27L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 2 is Cipher.DECRYPT_MODE.
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                i++;
                if (ItemListView.debugHook) {
                    throw null;
                }
            }
            // The zero IV matches the one each thread uses in decryptString.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Two slots, matching decryptedStrings and the two label lookups.
            String[] strings = new String[2];
            int count = 0;
            String data = "";
            int length = data.length();
            // The first chunk is 16 chars long; after each chunk, the char at the current offset
            // gives the next chunk's length, and the offset++ at the top of the loop skips that
            // char.
            int chunk = 16;
            int offset = -1;
            while (true) {
                offset++;
                String part = data.substring(offset, offset + chunk);
                if (ItemListView.debugHook) {
                    throw null;
                }
                // Each chunk decrypts on its own, and the result is interned.
                String decoded = toChars(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if (ItemListView.debugHook) {
                    throw null;
                }
                strings[count++] = decoded;
                if ((offset += chunk) >= length) {
                    break;
                }
                chunk = data.charAt(offset);
                if (ItemListView.debugHook) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            // Cache slots start null and are filled by decryptString.
            decryptedStrings = new String[2];
            if (ItemListView.debugHook) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * T is erased, so any Throwable, checked or not, leaves unwrapped; the return type lets
     * callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds this lookup's call site, built on first use; a LinkageError is stored instead,
     * so every later call throws the same error.
     */
    private static String titleString(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", constantSiteType()), null);
            }catch(LinkageError e) {
                linked = CallLinkage.keep(0, null, e);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String shape, which the String cast and the
            // primitive arguments give.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch(Throwable thrown) {
            throw CallLinkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle for bootstrapSite; a failed lookup is turned into a LinkageError by
     * failure and stored.
     */
    private static MethodHandle bootstrapSiteHandle() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(ItemListView.class, "", bootstrapSiteType()), null);
            }
            catch(ReflectiveOperationException ex) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(ex));
            }
            catch(LinkageError e) {
                linked = CallLinkage.keep(1, null, e);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Must match bootstrapSite's parameters and CallSite result.
     */
    private static MethodType bootstrapSiteType() {
        final Class<?>[] params = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, params);
    }

    /**
     * Must match the (int, long)String shape used with invokeExact.
     */
    private static MethodType constantSiteType() {
        final Class<?>[] params = { int.class, long.class };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Same as titleString but with cell 2, so each label has its own site and keeps its own
     * constant.
     */
    private static String subtitleString(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", constantSiteType()), null);
            }catch(LinkageError e) {
                linked = CallLinkage.keep(2, null, e);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch(Throwable thrown) {
            throw CallLinkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 3 caches the handle for bootstrapConstant, with the same failure handling as
     * bootstrapSiteHandle.
     */
    private static MethodHandle bootstrapConstantHandle() {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, MethodHandles.lookup().findStatic(ItemListView.class, "", bootstrapConstantType()), null);
            }
            catch(ReflectiveOperationException ex) {
                linked = CallLinkage.keep(3, null, CallLinkage.failure(ex));
            }
            catch(LinkageError e) {
                linked = CallLinkage.keep(3, null, e);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Must match bootstrapConstant's parameters and its Object result.
     */
    private static MethodType bootstrapConstantType() {
        final Class<?>[] params = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Each cell holds either a resolved value or the LinkageError from resolving it; the lookups
     * use cells 0 to 3.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(4);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int cell, Object value, LinkageError error) {
            // Only the first writer to a null cell wins; a losing thread discards its own result
            // and returns the winner's, so all threads share one value per cell.
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown again on every get.
            if (error != null) throw error;
            return value;
        }


        /**
         * Runs the bootstrap with lookup, name and type, then checks that the result is a CallSite
         * whose target type equals the requested type in args[2]; Errors pass through and other
         * throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object result = handle.invokeWithArguments(args);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            }
            catch(Error error) { throw error; }
            catch(Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        /**
         * Requires a handle with at least two parameters, the first a Lookup, and passes the
         * bootstrap result through an identity handle of the class in args[2].
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class)args[2]).invoke(handle.invokeWithArguments(args));
            }
            catch(Error error) { throw error; }
            catch(Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }


        /**
         * Returns a LinkageError cause as it is, and otherwise maps each reflective exception to
         * the matching LinkageError subclass, keeping the cause.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError)ex.getCause();

            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                error = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                error = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                error = new NoSuchFieldError(ex.getMessage());

            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }


        /**
         * The same unchecked rethrow as the outer class's rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}

/*
 * Runs a selection screen that holds an add button, an edit button and a ServerSelectList, and
 * draws a title and a footer line over the list. Button presses are routed by button index: one
 * closes back to parentScreen, another cycles a display option and resizes the screen, and all
 * others go to the list. The three texts come from doneButtonText, titleText and footerText. Each
 * of these links a MutableCallSite once through Linkage, decrypts its string on the first call
 * through resolve and decryptString, and then pins the site to that constant. The static
 * initializer performs a first DES decryption of a chunked string table into encryptedStrings.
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

public class ServerSelectScreen extends BaseScreen {

    protected BaseScreen parentScreen;
    private final ActionController options;
    private ServerSelectList serverList;
    private OptionButton addButton;
    private OptionButton editButton;
    /**
     * The holder is read by ServerSelectList through getHolder, which gives its entries, current
     * key and readiness.
     */
    private final SecureStringTable screenHolder;
    public static boolean guardTripped;
    private static final long cipherSeed = CachedNode.combine(0x4dfd4341745c7039L ^ 0xfca977f329346e51L, 0x10a74401e27d309fL ^ 0x29d850efec52af6eL, MethodHandles.lookup().lookupClass()).findNext(0xa41f615e6088e01bL ^ 0xa41fc171e31b6c28L);
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV array, filled by
     * decryptString.
     */
    private static final Map threadCiphers = new HashMap((int) ((long) 1838701636 ^ 1838701641));
    private static final String[] decryptedStrings;
    private static final String[] encryptedStrings;

    // First decryption layer; each entry is decrypted again on demand by decryptString
    static {
        try {
            long key = cipherSeed ^ (0x318c92974b2baa18L ^ 0x318c937dc3b488eaL);
            Cipher decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            decryptor.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] results = new String[3];
            int count = 0;
            String data = "";
            int length = data.length();
            // The first chunk is 40 chars long, and the length of each later chunk is the char
            // just after the previous chunk.
            int chunkLength = 40;
            int offset = -1;
            while (true) {
                offset++;
                // For example, the first pass reads [0, 40); if the data is longer, chunkLength
                // becomes the char at 40, and the next pass starts at 41 after the increment.
                String chunk = data.substring(offset, offset + chunkLength);
                results[count++] = decodeChars(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = data.charAt(offset);
            }
            // encryptedStrings holds the first-layer results, and decryptedStrings starts empty as
            // the cache that decryptString fills.
            encryptedStrings = results;
            decryptedStrings = new String[3];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public ServerSelectScreen(BaseScreen parentScreen, ActionController options, SecureStringTable selectorHolder) {
        this.parentScreen = parentScreen;
        this.options = options;
        screenHolder = selectorHolder;
    }

    @Override
    public void init() {
        // key is mixed into the long argument of each string lookup below, so the lookups depend
        // on cipherSeed.
        long key = cipherSeed ^ (0xbdb828c20ee2d2e1L ^ 0xbdb848fe6c789c85L);
        // Button ids 100 and 6 are matched in actionPerformed; with width 320, the add button sits
        // at x 5 and the edit button at x 165, both at height - 38.
        buttons.add(addButton = new OptionButton(100, width / 2 - 155, height - 38, ActionType.DISPLAY_OPTION, options.lookup(ActionType.DISPLAY_OPTION)));
        buttons.add(editButton = new OptionButton(6, width / 2 - 155 + 160, height - 38, StringFormatter.format(doneButtonText((int) ((long) 1938903223 ^ 1938902312), 0x3c43ac86d157c2e1L ^ 0x35807ad5f8f9c132L ^ key))));
        // The list is created after both buttons because its drawSlot writes their labels.
        serverList = new ServerSelectList(this, client);
        serverList.setScrollButtons(7, 8);
    }

    @Override
    protected void actionPerformed(Button button) throws IOException {
        boolean primary = Flags.primary();
        // When primary is false, selector stays 0 or 1, matches no case and goes to the default
        // branch, so the list handles the press.
        int selector = button.enabled ? 1 : 0;
        if (primary) {
            if (selector == 0) {
                return;
            }
            if (guardTripped) {
                throw null;
            }
            // Under primary, a disabled button is ignored, and the button's index picks the case.
            selector = button.index;
        }

        switch (selector) {
            case 5:
                if (primary) {
                    return;
                }
                if (guardTripped) {
                    throw null;
                }
                // fall through
            case 6:
                // Id 6 returns to the parent screen; without primary, control falls through into
                // the id-100 handling and then the default branch.
                client.open(parentScreen);
                if (primary) {
                    return;
                }
                if (guardTripped) {
                    throw null;
                }
                // fall through
            case 100:
                if (primary) {
                    if (!(button instanceof OptionButton)) {
                        return;
                    }
                    // The press is counted only for an OptionButton: it advances that button's
                    // option by one before the label is refreshed.
                    options.changeValue(((OptionButton) button).getOption(), 1);
                }
                button.text = options.lookup(ActionType.DISPLAY_OPTION);
                ScaleFactors factor = new ScaleFactors(client);
                // Resizing with fresh ScaleFactors rebuilds the layout for the changed option.
                resize(client, factor.getBaseX(), factor.getBaseY());
                if (primary) {
                    return;
                }
                // fall through
            default:
                serverList.actionPerformed(button);
                if (guardTripped) {
                    throw null;
                }
        }
    }

    @Override
    public void draw(int mouseX, int mouseY, float partialTicks) {
        long key = cipherSeed ^ (0xba3b2c10873c54f7L ^ 0xba3b76a8ae6a64deL);
        // The list is drawn first, then the title at y 16 and the footer in parentheses at height
        // - 56, with the base screen drawn last and on top.
        serverList.draw(mouseX, mouseY, partialTicks);
        drawCenteredString(fontRenderer, StringFormatter.format(titleText((int) ((long) 430831610 ^ 430822520), 0x4e087c3cdb7ea415L ^ 0x7d0fde5a640e6797L ^ key)), (float) (width / 2), 16, 16777215);
        drawCenteredString(fontRenderer, "(" + StringFormatter.format(footerText((int) ((long) 320577464 ^ 320596217), 0x3c2dff6192b1defaL ^ 0x74c9a346d0a649b9L ^ key)) + ")", (float) (width / 2), height - 56, 8421504);
        super.draw(mouseX, mouseY, partialTicks);
    }

    @Override
    public void close() {
        super.close();
        // The list is released after the base close.
        serverList.release();
    }

    /**
     * These static accessors let ServerSelectList reach the private fields.
     */
    static OptionButton getAddButton(ServerSelectScreen screen) {
        return screen.addButton;
    }

    static OptionButton getEditButton(ServerSelectScreen screen) {
        return screen.editButton;
    }

    static SecureStringTable getHolder(ServerSelectScreen screen) {
        return screen.screenHolder;
    }

    static ActionController getOptions(ServerSelectScreen screen) {
        return screen.options;
    }

    private static String decryptString(int no, long pid) {
        try {
            // Folds the call's int with masked bits of pid into an index into the string arrays.
            int x = no ^ (int) (pid & (0x65a904f8f56cfb41L ^ 0x65a904f8f56c84beL)) ^ (int) ((long) 1573609461 ^ 1573596160);
            // A cached string is returned straight away, so the cipher work runs at most once per
            // slot, unless two threads race on an empty slot.
            if (decryptedStrings[x] == null) {
                // Cipher, key factory and IV are cached per thread
                Object[] obj;
                try {
                    Long threadId = Thread.currentThread().getId();
                    obj = (Object[]) threadCiphers.get(threadId);
                    if (obj == null) {
                        obj = new Object[3];
                        obj[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        obj[1] = SecretKeyFactory.getInstance("DES");
                        obj[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, obj);
                    }
                } catch (Exception e) {
                    // Cipher setup failures are wrapped with the message "flashy/eh"; other
                    // failures are rethrown unchanged through rethrow.
                    throw new RuntimeException("flashy/eh", e);
                }
                byte[] keyBytes = new byte[8];
                // pid supplies the DES key in the same big-endian byte order as the static
                // initializer.
                keyBytes[0] = (byte) (pid >>> 56);
                for (int j = 1; j < 8; j++) {
                    keyBytes[j] = (byte) (pid << j * 8 >>> 56);
                    if (guardTripped) {
                        throw null;
                    }
                }
                DESKeySpec keyspec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) obj[1]).generateSecret(keyspec);
                ((Cipher) obj[0]).init(2, secretKey, (IvParameterSpec) obj[2]);
                byte[] encrypted = encryptedStrings[x].getBytes("ISO-8859-1");
                decryptedStrings[x] = decodeChars(((Cipher) obj[0]).doFinal(encrypted));
            }
            return decryptedStrings[x];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector packs the site's parameterCount() arguments into an Object[], and
            // insertArguments puts lookup, site and name in front, so the first call runs resolve
            // with all of them.
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = name;
            // explicitCastArguments fits the Object-returning resolver to the site's exact (int,
            // long) String type, which invokeExact requires.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/eh").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        if (guardTripped) {
            throw null;
        }
        return site;
    }

    // Decrypts once, then pins the call site to the constant result
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args[0] and args[1] are the int and long passed by doneButtonText, titleText or
        // footerText.
        String text = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, text);
        Class[] parameterTypes = new Class[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        // dropArguments lets the constant accept and ignore the (int, long) pair, so the site
        // keeps its type while later calls return text without decrypting.
        site.setTarget(MethodHandles.dropArguments(handle, 0, parameterTypes));
        return text;
    }

    /**
     * Same byte-to-char decoding as in ServerSelectList.
     */
    private static String decodeChars(byte arr[]) {
        int len = arr.length;
        int index = (int) ((long) 623705287 ^ 623705287);
        int c;
        char buff[] = new char[len];
        for (int i = ((int) ((long) 1629253743 ^ 1629253743)); i < len;) {
            if ((c = (int) ((long) 1727468951 ^ 1727468904) & arr[i]) < ((int) ((long) -1465936586 ^ -1465936394))) {
                buff[index++] = (char) c;
            } else if (c < ((int) ((long) 1772894005 ^ 1772894165))) {
                buff[index++] = (char) ((char) ((char) (c & (int) ((long) 897175310 ^ 897175313)) << (int) ((long) -1432477095 ^ -1432477089)) | (char) (arr[++i] & (int) ((long) 1731747924 ^ 1731747947)));
            } else if (i < len - (int) ((long) 1719318089 ^ 1719318091)) {
                buff[index++] = (char) ((char) ((char) (c & (int) ((long) 1251581621 ^ 1251581626)) << (int) ((long) -262055721 ^ -262055717)) | (char) (arr[++i] & (int) ((long) 491964069 ^ 491964058)) << (int) ((long) -2077920636 ^ -2077920638) | (char) (arr[++i] & (int) ((long) 1497395360 ^ 1497395359)));
            }
            i++;
            if (guardTripped) {
                throw null;
            }
        }

        return new String(buff, (int) ((long) -1648593255 ^ -1648593255), index);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches the handle to resolve, or the LinkageError from a failed lookup, which get()
     * then throws on every later call.
     */
    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // resolverType gives the (Lookup, MutableCallSite, String, Object[]) Object shape
                // that bootstrap's asCollector relies on.
                linked = Linkage.keep(0, MethodHandles.lookup().findStatic(ServerSelectScreen.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(0, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 1 holds this method's call site; titleText and footerText use cells 3 and 4 in the same
     * way.
     */
    private static String doneButtonText(int p0, long p1) {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        try {
            // The site's type is (int, long) String, so these exact argument and return types are
            // required by invokeExact.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 2 caches the handle to bootstrap, which all three string methods share.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findStatic(ServerSelectScreen.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String titleText(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String footerText(int p0, long p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site
    private static final class Linkage {
        /**
         * Cells: 0 is the resolver handle, 1, 3 and 4 are the call sites of the three string
         * methods, and 2 is the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps whichever Linkage is stored first, so racing threads all end up
            // using the same stored value or error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType passed in, and the new site's target must match
                // it exactly, or WrongMethodTypeException is raised.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Errors pass through as they are, and any other Throwable is wrapped in a
                // BootstrapMethodError.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Requires a bootstrap whose first parameter is a Lookup, and passes its result
                // through identity on the Class in arguments[2], which casts it to that type.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is; otherwise the exception is turned into
            // the matching LinkageError subtype, with IncompatibleClassChangeError as the
            // fallback.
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

        /**
         * Throws the given Throwable unchecked, like rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

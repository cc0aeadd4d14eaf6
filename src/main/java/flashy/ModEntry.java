/*
 * Provides one row of a key-binding list: it draws the binding's label, a key button showing the
 * current key, and a reset button. When canDrop finds the pointer inside the key button it marks
 * the binding as pending on the screen, and inside the reset button it restores the default key.
 * Some button texts are not literals. They come from chunks decrypted with DES in the static
 * initializer, and are read through lazily linked call sites that decrypt each string once, cache
 * it, and rebind to a constant. The five DynamicLoader.cells slots each hold one linked handle or
 * site, or the error that linking raised.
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

public class ModEntry implements TileVisitor {
    /**
     * Every key in the class is this seed XORed with a constant; the seed depends on the class
     * returned by the lookup.
     */
    private static final long seed = KeySource.create(0x14f5ff9ff793eacL ^ 0x58840ca072a865baL,
            0x2e73f3554f10dbcfL ^ 0x3e60a2937ce1342eL, MethodHandles.lookup().lookupClass())
            .derive(0xbffc2921319ae206L ^ 0xbffcebfb4c219655L);
    /**
     * Ciphertext strings, indexed by the index that decryptString computes.
     */
    private static final String[] encodedStrings;
    /**
     * Parallel cache of plaintexts; a null slot means that string has not been decrypted yet.
     */
    private static final String[] decodedStrings;
    /**
     * Maps a thread id to that thread's cipher, key factory and zero IV, so threads do not share
     * one Cipher instance.
     */
    private static final Map threadArgs;

    private final KeyBinding mod;
    /**
     * Key button, 75 wide; its text is rebuilt on every onPlaced.
     */
    private final Button normalBox;
    /**
     * Reset button, 50 wide; its label comes from labelSite.
     */
    private final Button hoverBox;
    /**
     * Formatted once here, because it is drawn every frame.
     */
    private final String label;
    final ModListWidget owner;

    static {
        try {
            threadArgs = new HashMap<>(13);
            long key = seed ^ (0x1eb2a646a7428b7eL ^ 0x1eb2eb962f7babf7L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // DES key is taken from the eight bytes of the derived seed
            byte[] keyBytes = new byte[8];
            // Key bytes are big-endian: a key of 0x0102030405060708 gives bytes 01, 02, … 08.
            keyBytes[0] = (byte) ((int) (key >>> 56));
            for (int current = 1; current < 8; ++current) {
                keyBytes[current] = (byte) ((int) (key << current * 8 >>> 56));
            }
            // A zero IV is used, so only the key varies between decryptions.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            // the packed data holds length-prefixed encrypted chunks
            String[] strings = new String[3];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            int chunkLength = 32;
            int offset = -1;
            // Each chunk after the first is preceded by one char giving its length. For example,
            // the first chunk takes chars 0 to 31, the char at 32 gives the next length, and the
            // increment at the top moves offset past that length char.
            while (true) {
                offset++;
                String chunk = packed.substring(offset, offset + chunkLength);
                // Each decrypted chunk fills the next slot in order.
                strings[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) >= packedLength) {
                    break;
                }
                chunkLength = packed.charAt(offset);
            }
            encodedStrings = strings;
            // All slots start null, so each string is decrypted on first use.
            decodedStrings = new String[3];
        } catch (Throwable thrown) {
            // The original throwable is thrown unchanged; a non-Error then surfaces from class
            // initialization as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * The reset button's text is fetched through labelSite with an index and mask mixed from this
     * local key. The key button's initial text is replaced on the first draw.
     */
    ModEntry(ModListWidget listWidget, KeyBinding bind) {
        long key = seed ^ (0xe98632fe36921b71L ^ 0xe9860cc9d0822c96L);
        this.owner = listWidget;
        this.mod = bind;
        this.label = StringFormatter.format(bind.getTranslationKey());
        this.normalBox = new Button(0, 0, 0, 75, 20, StringFormatter.format(bind.getTranslationKey()));
        this.hoverBox = new Button(0, 0, 0, 50, 20, StringFormatter.format(labelSite(1208, 0xdddf4743e90abae1L ^ 0xa30a40b69671f2baL ^ key)));
    }

    /**
     * Forwards the pointer position to both buttons.
     */
    @Override
    public void onHover(int index, int mouseX, int mouseY, int button, int relativeX, int relativeY) {
        this.normalBox.onScroll(mouseX, mouseY);
        this.hoverBox.onScroll(mouseX, mouseY);
    }

    /**
     * The key button is tested first, so if both buttons contain the point, the binding is marked
     * pending rather than reset. Returning true reports that the row handled the press.
     */
    @Override
    public boolean canDrop(int index, int mouseX, int mouseY, int button, int relativeX, int relativeY) {
        if (this.normalBox.contains(ModListWidget.getGame(this.owner), mouseX, mouseY)) {
            // onPlaced compares the screen's pendingSegment with this binding to draw the selected
            // form.
            ModListWidget.getScreen(this.owner).pendingSegment = this.mod;
            return true;
        }
        else if (this.hoverBox.contains(ModListWidget.getGame(this.owner), mouseX, mouseY)) {
            // Writes the default key code into the settings, then calls the static
            // KeyBinding.reset.
            ModListWidget.getGame(this.owner).settings.setKeyCode(this.mod, this.mod.getDefaultKeyCode());
            KeyBinding.reset();
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onSelect(int mouseX, int mouseY, int mouseZ) {
    }

    /**
     * Runs each frame: positions and draws both buttons and the label, and rebuilds the key
     * button's text from the current state.
     */
    @Override
    public void onPlaced(int index, int x, int y, int width, int height, int mouseX, int mouseY, boolean isSelected) {
        long key = seed ^ (0xfd6b2ffd01a9addcL ^ 0xfd6b7036df0252fbL);
        boolean active = Flags.isActive();
        boolean selected = false;
        if (ModListWidget.getScreen(this.owner).pendingSegment == this.mod) {
            selected = true;
        }

        // scrollOffset is the widest label width, so every label starts at the same x and the
        // widest ends at x + 90. For example, with a widest label of 80 and x of 0, labels start
        // at 10. For a 20-high row and a font height of 9, text is drawn at y + 10 - 4 = y + 6.
        ModListWidget.getGame(this.owner).font.drawString(this.label, x + 90 - ModListWidget.getScrollOffset(this.owner), y + height / 2 - ModListWidget.getGame(this.owner).font.fontHeight / 2, 16777215);
        this.hoverBox.x = x + 190;
        this.hoverBox.y = y;
        int keyCode = this.mod.getKeyCode();
        // When active, reset is enabled only when the key differs from its default. Otherwise it
        // is enabled when bit 0 of the key code is set.
        if (active) {
            this.hoverBox.enabled = keyCode != this.mod.getDefaultKeyCode();
        } else {
            this.hoverBox.enabled = (keyCode & 1) != 0;
        }
        this.hoverBox.draw(ModListWidget.getGame(this.owner), mouseX, mouseY);
        this.normalBox.x = x + 105;
        this.normalBox.y = y;
        this.normalBox.text = ActionController.keyName(this.mod.getKeyCode());

        // When inactive, any bound key (non-zero code) gets the marker prefix. No conflict scan is
        // done.
        if (!active) {
            if (this.mod.getKeyCode() != 0) {
                this.normalBox.text = Alignment.MARKER + this.normalBox.text;
            }
        } else {
            // another binding using the same key marks a conflict
            boolean conflict = false;
            // Key code 0 never counts as a conflict, so unbound entries are skipped.
            if (this.mod.getKeyCode() != 0) {
                for (KeyBinding other : ModListWidget.getGame(this.owner).settings.keyBindings) {
                    if (other != this.mod && other.getKeyCode() == this.mod.getKeyCode()) {
                        conflict = true;
                        break;
                    }
                }
            }

            // The selected form wins over the conflict marker: the key name is wrapped between a
            // decrypted opening string and a decrypted closing string.
            if (selected) {
                this.normalBox.text = Alignment.PREFIX + openingSite(9863, 0xa667f2b8d007bb32L ^ 0xc732c5ff75901997L ^ key) + Alignment.SUFFIX + this.normalBox.text + Alignment.PREFIX + closingSite(12443, 0xd78cd4bd2597fc4dL ^ 0x8e77cfef0a9ac8f7L ^ key);
            } else if (conflict) {
                this.normalBox.text = Alignment.MARKER + this.normalBox.text;
            }
        }

        // Drawn last, so it shows the text set above.
        this.normalBox.draw(ModListWidget.getGame(this.owner), mouseX, mouseY);
    }

    /**
     * Builds a mutable site whose first target collects the call's arguments into an Object[]. It
     * passes caller, site and name ahead of them to the handle from constantBootstrapHandle.
     * explicitCastArguments adapts that handle's Object result to the site's declared type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        MutableCallSite callSite = new MutableCallSite(type);

        try {
            MethodHandle invoker = ModEntry.constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] args = new Object[]{caller, callSite, name};
            callSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(invoker, 0, args), type));
            return callSite;
        } catch (Exception exception) {
            throw new RuntimeException("flashy/ef$b : " + name + " : " + type.toString(), exception);
        }
    }

    /**
     * Runs on the first call through a site. It decrypts the string, then retargets the site to a
     * constant that ignores the (int, long) arguments, so later calls skip decryption. It returns
     * the string for this first call.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] referenceList) {
        int siteIndex = ((Integer)referenceList[0]).intValue();
        long seedMask = ((Long)referenceList[1]).longValue();
        String constant = decryptString(siteIndex, seedMask);
        MethodHandle binder = MethodHandles.constant(String.class, constant);
        callSite.setTarget(MethodHandles.dropArguments(binder, 0, int.class, long.class));
        return constant;
    }

    // decrypts and caches the string selected by the site index and key
    private static String decryptString(int siteIndex, long seedMask) {
        try {
            int index = siteIndex ^ (int)(seedMask & 0x7FFFL) ^ 8706;
            if (decodedStrings[index] == null) {
                Object[] cachedObject;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cachedObject = (Object[])threadArgs.get(threadId);
                    if (cachedObject == null) {
                        cachedObject = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadArgs.put(threadId, cachedObject);
                    }
                } catch (Exception exception) {
                    throw new RuntimeException("flashy/ef$b", exception);
                }

                byte[] key = new byte[8];
                key[0] = (byte)((int)(seedMask >>> 56));

                for(int current = 1; current < 8; ++current) {
                    key[current] = (byte)((int)(seedMask << current * 8 >>> 56));
                }

                DESKeySpec spec = new DESKeySpec(key);
                SecretKey ky = ((SecretKeyFactory) cachedObject[1]).generateSecret(spec);
                Cipher c = (Cipher) cachedObject[0];
                int mode = Cipher.DECRYPT_MODE;
                IvParameterSpec params = (IvParameterSpec) cachedObject[2];
                c.init(mode, ky, params);
                byte[] encryptedData = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = decodeBytes(((Cipher) cachedObject[0]).doFinal(encryptedData));
            }

            return decodedStrings[index];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Turns bytes into chars in a UTF-8-like form. Any byte below 192, including 128 to 191, is
     * one char. A lead byte from 192 to 223 takes 5 bits plus 6 from the next byte, so 0xC3 0xA9
     * gives (3 << 6) | 0x29 = 233. A three-byte form is read only when two bytes follow it;
     * otherwise the lead byte is dropped. The buffer is sized to the byte count, since chars never
     * outnumber bytes.
     */
    private static String decodeBytes(byte[] bytes) {
        int length = 0;
        int arrayLength;
        char[] buffer = new char[arrayLength = bytes.length];

        for(int i = 0; i < arrayLength; ++i) {
            int byteValue = 255 & bytes[i];
            if (byteValue < 192) {
                buffer[length++] = (char)byteValue;
            } else if (byteValue < 224) {
                char temp = (char)((char)(byteValue & 31) << 6);
                ++i;
                temp = (char)(temp | (char)(bytes[i] & 63));
                buffer[length++] = temp;
            } else if (i < arrayLength - 2) {
                char temp = (char)((char)(byteValue & 15) << 12);
                ++i;
                temp = (char)(temp | (char)(bytes[i] & 63) << 6);
                ++i;
                temp = (char)(temp | (char)(bytes[i] & 63));
                buffer[length++] = temp;
            }
        }

        return new String(buffer, 0, length);
    }

    /**
     * The unchecked generic cast lets a checked throwable escape without being declared. The
     * return type lets callers write "throw rethrow(…)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds this site. The first caller links it through bootstrapHandle. A LinkageError is
     * stored too, so every later call rethrows that same error instead of retrying. invokeExact
     * needs the exact (int, long) String type given by siteType.
     */
    private static String labelSite(int siteIndex, long seedMask) {
        DynamicLoader linked = DynamicLoader.cells.get(0);
        if (linked == null) {
            try {
                linked = DynamicLoader.keep(0, DynamicLoader.site(ModEntry.bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                linked = DynamicLoader.keep(0, null, exception);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(siteIndex, seedMask);
        } catch (Throwable exception) {
            throw DynamicLoader.pass(exception);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle. Reflective failures are converted into a LinkageError by
     * failure before being stored.
     */
    private static MethodHandle bootstrapHandle() {
        DynamicLoader linked = DynamicLoader.cells.get(1);
        if (linked == null) {
            try {
                linked = DynamicLoader.keep(1, MethodHandles.lookup().findStatic(ModEntry.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                linked = DynamicLoader.keep(1, null, DynamicLoader.failure(exception));
            } catch (LinkageError exception) {
                linked = DynamicLoader.keep(1, null, exception);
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

    /**
     * Cell 2 caches the handle that bootstrap installs as each site's first target.
     */
    private static MethodHandle constantBootstrapHandle() {
        DynamicLoader linked = DynamicLoader.cells.get(2);
        if (linked == null) {
            try {
                linked = DynamicLoader.keep(2, MethodHandles.lookup().findStatic(ModEntry.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                linked = DynamicLoader.keep(2, null, DynamicLoader.failure(exception));
            } catch (LinkageError exception) {
                linked = DynamicLoader.keep(2, null, exception);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same as labelSite, but uses cell 3, so this caller has its own site and cached constant.
     */
    private static String openingSite(int siteIndex, long seedMask) {
        DynamicLoader linked = DynamicLoader.cells.get(3);
        if (linked == null) {
            try {
                linked = DynamicLoader.keep(3, DynamicLoader.site(ModEntry.bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                linked = DynamicLoader.keep(3, null, exception);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(siteIndex, seedMask);
        } catch (Throwable exception) {
            throw DynamicLoader.pass(exception);
        }
    }

    /**
     * Same as labelSite, but uses cell 4.
     */
    private static String closingSite(int siteIndex, long seedMask) {
        DynamicLoader linked = DynamicLoader.cells.get(4);
        if (linked == null) {
            try {
                linked = DynamicLoader.keep(4, DynamicLoader.site(ModEntry.bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError exception) {
                linked = DynamicLoader.keep(4, null, exception);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(siteIndex, seedMask);
        } catch (Throwable exception) {
            throw DynamicLoader.pass(exception);
        }
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking it.
     */
    private static final class DynamicLoader {
        /**
         * Slots: 0 label site, 1 bootstrap handle, 2 constant bootstrap handle, 3 opening site, 4
         * closing site.
         */
        static final AtomicReferenceArray<DynamicLoader> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        DynamicLoader(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static DynamicLoader keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first result stored when threads race. Returning the
            // cell's content gives every caller that same result.
            cells.compareAndSet(cell, null, new DynamicLoader(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap and checks that the result is a CallSite whose target type equals
         * args[2], the requested MethodType. Errors pass through unchanged, and other throwables
         * are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object rawSite = bootstrap.invokeWithArguments(args);
                if (!(rawSite instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    CallSite site = (CallSite)rawSite;
                    if (!site.getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return site;
                    }
                }
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup. It returns
         * the bootstrap's result passed through an identity handle for the class in args[2].
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
         * IncompatibleClassChangeError. The original cause, or the exception itself, is attached
         * as the cause.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            } else {
                LinkageError failure = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    failure = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    failure = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    failure = new NoSuchFieldError(exception.getMessage());
                }

                failure.initCause(exception.getCause() == null ? exception : exception.getCause());
                return failure;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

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

import org.lwjgl.input.Keyboard;

public class KeyBindWidget
        extends ActionButton {
    private ItemPanel menu;
    // Per-class seed mixed into every string key
    private static final long stringKey = KeySource.forClass(0x192a541601fdfab9L ^ 0x5449ad33cd0e4d56L,
            0x898d4ba6d9720594L ^ 0xbeee1b38bb6bb842L, MethodHandles.lookup().lookupClass())
            .derive(0x615a416d0f983d11L ^ 0x615a11eac497a89aL);
    private DelayTimer holdTimer = new DelayTimer();
    boolean active;
    private int holdTicks = 0;
    private static final String[] stringCache;
    private static final String[] encodedStrings;
    int layoutIndex;
    private boolean listening = false;
    private static final Map threadCiphers = new HashMap<>(13);
    public static boolean assertionsDisabled;
    private ItemPanel2 settings;
    int layoutOffset;
    private LabeledElement keyState;

    static {
        try {
            long key = stringKey ^ (0xd5597d656c5a2d19L ^ 0xd55953578f7603cbL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] decoded = new String[8];
            int count = 0;
            String blob = "";
            int blobLength = ""
                    .length();
            int chunkLength = 40;
            int offset = -1;
            boolean lastBlob = false;
            // Each chunk is prefixed by its length; two blobs are read in turn
            while (true) {
                offset++;
                String chunk = blob.substring(offset, offset + chunkLength);
                if (assertionsDisabled) {
                    throw null;
                }
                decoded[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(offset);
                    continue;
                }
                if (lastBlob) {
                    break;
                }
                blob = "";
                blobLength = ""
                        .length();
                chunkLength = 16;
                offset = -1;
                lastBlob = true;
            }
            encodedStrings = decoded;
            stringCache = new String[8];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean onPress(int priority) {
        long l = stringKey ^ (0x706b747b807168aL ^ 0x706efebce27fb7eL);
        try {
            final String s = (this.keyState.getPriority() != 0) ? Keyboard.getKeyName(this.keyState.getPriority())
                    : linkString0(22919, 0x4fc5501b37b1be43L ^ 0x6e84334392dfee7fL ^ l);
            if (this.listening) {
                linkString1(28491, 0x9fbbe0542e3cda22L ^ 0x9e6cb4c6d8e43cd7L ^ l);
            }
            if (!this.handler.isMouseOver(this.handler.getX() + this.posX,
                    this.handler.getX() + this.posX + this.width, this.handler.getY() + this.posY,
                    this.handler.getY() + this.posY + this.height)) {
                return false;
            }
            switch (priority) {
                case 0: {
                    this.menu.setSelected(this.keyState);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return true;
                }
                case 1: {
                    this.keyState.updateActive(!this.keyState.isActive(), true);
                    if (assertionsDisabled) {
                        throw null;
                    }
                    return true;
                }
                case 2: {
                    if (!this.listening) {
                        this.listening = true;
                        if (assertionsDisabled) {
                            throw null;
                        }
                        return true;
                    }
                    this.listening = false;
                    return true;
                }
                default: {
                    return true;
                }
            }
        } catch (GameException ex) {
            throw unwrap(ex);
        }
    }

    @Override
    public void onMove(double x, double y) {
        long l = stringKey ^ (0xb6804b68a36c9c5fL ^ 0xb680630d64ad3173L);
        this.posX = x - this.handler.getX();
        boolean ready = Flags.isEnabled();
        this.posY = y - this.handler.getY();
        try {
            // Step the hover progress up while hovered and down otherwise
            if (ready && this.holdTimer.hasElapsedDelay(50.0)) {
                if (assertionsDisabled) {
                    throw null;
                }
                if (this.isHovered()) {
                    if (this.holdTicks < 80) {
                        this.holdTicks += 16;
                    }
                } else if (this.holdTicks > 0) {
                    this.holdTicks -= 16;
                }
                this.holdTimer.reset();
            }
            if (this.menu.getSelected() != this.keyState) {
                new Color(18, 17, 18);
                if (!ready) {
                    new Color(20, 19, 20);
                }
            } else {
                new Color(20, 19, 20);
            }
            boolean enabled = this.keyState.isActive();
            if (ready && enabled) {
                if (assertionsDisabled) {
                    throw null;
                }
                if (!this.listening) {
                    FontRegistry.font18pt6.drawString(new StringBuilder(linkString2(10023,
                            0xdbb2c6b57ef9042fL ^ 0xc4a1f9b3e8d96a68L ^ l)).append(this.keyState.getName()).toString(),
                            x + 8.0, y + 9.0, Color.WHITE.getRGB());
                } else {
                    FontRegistry.font18pt6.drawString(new StringBuilder(linkString3(9734,
                            0x5a06dac3dd4f6835L ^ 0x5210cbe59ecf8751L ^ l)).append(this.keyState.getPriority()).toString(),
                            x + 8.0, y + 9.0, Color.WHITE.getRGB());
                }
                FontRegistry.font50pt24.drawString(linkString4(29121, 0xff9e8d05227dde52L ^ 0x934295550f13e6f7L ^ l),
                        x + 2.0, y - 6.0, 0xCC99FF);
            } else {
                boolean showKey = ready ? this.listening : enabled;
                if (!showKey) {
                    FontRegistry.font18pt6.drawString(new StringBuilder(linkString5(19612,
                            0x41aa9315c96f57d6L ^ 0xa2b814ee0a5522bL ^ l)).append(this.keyState.getName()).toString(),
                            x + 8.0, y + 9.0, Color.WHITE.getRGB());
                }
                if (showKey || !ready) {
                    FontRegistry.font18pt6.drawString(new StringBuilder(linkString6(27277,
                            0x693c6dd011787550L ^ 0x3ad683f480ebd6b8L ^ l)).append(this.keyState.getPriority()).toString(),
                            x + 8.0, y + 9.0, Color.WHITE.getRGB());
                }
                if (assertionsDisabled) {
                    throw null;
                }
                FontRegistry.font50pt24.drawString(linkString7(2469, 0x53dc2aeccb962562L ^ 0x39b589d6cebe65a0L ^ l),
                        x + 2.0, y - 6.0, Color.WHITE.getRGB());
            }
        } catch (GameException ex) {
            throw unwrap(ex);
        }
        this.keyState.getDescription().isEmpty();
        this.handler.isMouseOver(this.handler.getX() + this.posX, this.handler.getX() + this.posX + this.width,
                this.handler.getY() + this.posY, this.handler.getY() + this.posY + this.height);
    }

    private static Object bootstrapString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite,
            final String s, final Object[] array) {
        String value = decryptString(((Integer) array[0]).intValue(), ((Long) array[1]).longValue());
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        mutableCallSite.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }

    // Decodes modified UTF-8 bytes into a string
    private static String decodeBytes(final byte[] array) {
        int count = 0;
        int length = array.length;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            int value = 0xFF & array[i];
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                i++;
                chars[count++] = (char) (high | (char) (array[i] & 0x3F));
            } else if (i < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                i++;
                char middle = (char) (high | (char) (array[i] & 0x3F) << 6);
                i++;
                chars[count++] = (char) (middle | (char) (array[i] & 0x3F));
            }
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }

    // Decrypts and caches the string selected by the id and key
    private static String decryptString(final int n, final long n2) {
        try {
            int index = n ^ (int) (n2 & 0x7FFFL) ^ 0x3AB9;
            if (stringCache[index] == null) {
                Object[] ciphers;
                try {
                    Long threadId = Thread.currentThread().getId();
                    ciphers = (Object[]) threadCiphers.get(threadId);
                    if (ciphers == null) {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, ciphers);
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("flashy/Jn", ex);
                }
                if (assertionsDisabled) {
                    throw null;
                }
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (n2 >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (n2 << i * 8 >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
                ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) ciphers[2]);
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                stringCache[index] = decodeBytes(((Cipher) ciphers[0]).doFinal(bytes));
            }
            return stringCache[index];
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static GameException unwrap(final GameException ex) {
        return ex;
    }

    public KeyBindWidget(final Panel2 panel2, final ItemPanel item, final ItemPanel2 settings, final LabeledElement keyState,
            final double n, final double n2, final double n3, final double n4, final Action action) {
        super(panel2, n, n2, n3, n4, action);
        this.menu = item;
        this.settings = settings;
        this.keyState = keyState;
    }

    @Override
    public boolean onKeyPressed(char c, int priority) {
        long l = stringKey ^ (0x92842f7ee51a1e41L ^ 0x92843415db504bdbL);
        try {
            if (!this.listening) {
                return false;
            }
            if (priority == Keyboard.KEY_ESCAPE) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.keyState.setPriority(0);
                this.listening = false;
                return true;
            }
        } catch (GameException ex) {
            throw unwrap(ex);
        }
        this.keyState.setPriority(priority);
        this.listening = false;
        return true;
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[3];
            leading[0] = lookup;
            leading[1] = site;
            leading[2] = s;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/Jn").append(" : ").append(s).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String linkString0(int p0, long p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(KeyBindWidget.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String linkString1(int p0, long p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkString2(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

    private static String linkString3(int p0, long p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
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

    private static String linkString4(int p0, long p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkString5(int p0, long p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkString6(int p0, long p1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkString7(int p0, long p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, MethodHandles.lookup().findStatic(KeyBindWidget.class, "", resolverType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(9, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolverType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites and handles, each kept once per cell
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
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

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Keyboard;

public class KeyHandler extends LabeledElement
{
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean $assertionsDisabled$;
    private static final Map cipherCache;
    private DelayTimer keyState;
    private BooleanSetting keyBinding;
    public static boolean toggled;
    private static final long keySeed;
    private static final String[] stringTable3;
    private static final String[] strings;
    
    static {
        keySeed = SeedSource.create(0xe0791086fa94937cL ^ 0x97212d13bfe32373L, 0x84551f63b34479c8L ^ 0xc5ad8efe9805085fL, MethodHandles.lookup().lookupClass()).derive(0x683aadb300bf3a45L ^ 0x683ab1331fa293c2L);
        try {
            cipherCache = new HashMap<>(13);
            final long l = KeyHandler.keySeed ^ (0x3E8D767F08A846D4L ^ 0x3E8D4B8CFE7204D1L);
            final Cipher instance;
            final Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = 2;
            final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
            final byte[] array = new byte[8];
            array[0] = (byte)(l >>> 56);
            int i = 1;
            while (i < 8) {
                array[i] = (byte)(l << i * 8 >>> 56);
                ++i;
                if (KeyHandler.$assertionsDisabled$) {
                    throw null;
                }
            }
            cipher.init(mode, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            // Two encrypted blobs, each split into length-prefixed chunks
            final String[] array2 = new String[4];
            int count = 0;
            String s = "";
            int n2 = s.length();
            int chunkLength = 120;
            int beginIndex = -1;
            boolean lastBlob = false;
            while (true) {
                ++beginIndex;
                final String s2 = s.substring(beginIndex, beginIndex + chunkLength);
                if (KeyHandler.$assertionsDisabled$) {
                    throw null;
                }
                array2[count++] = decodeBytes(instance.doFinal(s2.getBytes("ISO-8859-1"))).intern();
                if ((beginIndex += chunkLength) < n2) {
                    chunkLength = s.charAt(beginIndex);
                    if (KeyHandler.$assertionsDisabled$) {
                        throw null;
                    }
                    continue;
                }
                if (lastBlob) {
                    break;
                }
                lastBlob = true;
                s = "";
                n2 = s.length();
                chunkLength = 176;
                beginIndex = -1;
            }
            stringTable3 = array2;
            strings = new String[4];
            if (KeyHandler.$assertionsDisabled$) {
                throw null;
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public KeyHandler() {
        super(labelSite(0x3543, 0xB996421F41056B83L ^ 0xF1990421127BFB51L ^ (KeyHandler.keySeed ^ (0xD73CF3C0BC338586L ^ 0xD73CA98E8C2C3185L))), detailSite(0x2861, 0xB2046700A4DF48CFL ^ 0xE0EA03E8644D453CL ^ (KeyHandler.keySeed ^ (0xD73CF3C0BC338586L ^ 0xD73CA98E8C2C3185L))), Category.MOVEMENT);
        final long l = KeyHandler.keySeed ^ (0xD73CF3C0BC338586L ^ 0xD73CA98E8C2C3185L);
        this.keyBinding = new BooleanSetting(settingLabelSite(0x07AF, 0x453CEA5474DB42FFL ^ 0x67A39061EC6C60C3L ^ l), settingDetailSite(0x4763, 0x15BCE3374D733DFBL ^ 0x7EDFE39C6BBDDF08L ^ l), null, false);
        this.registerEntries(new Setting[] { this.keyBinding });
        this.keyState = new DelayTimer();
    }
    
    private static Object resolveString(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String str, final Object[] array) {
        final String decryptString22 = decryptString22((int)array[0], (long)array[1]);
        mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant((Class)String.class, (Object)decryptString22), 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return decryptString22;
    }
    
    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(resolverHandle().asCollector(Object[].class, methodType.parameterCount()), 0, new Object[] { caller, mutableCallSite, s }), methodType));
        }
        catch (Exception ex) {
            throw new RuntimeException("flashy/He" + " : " + s + " : " + methodType.toString(), ex);
        }
        if (KeyHandler.$assertionsDisabled$) {
            throw null;
        }
        return (CallSite)mutableCallSite;
    }
    
    @MemberMarker
    public void onPacket(final Wrapper wrapper) {
        final long l = KeyHandler.keySeed ^ (0x8EBB913243521EABL ^ 0x8EBBB58175B82449L);
        try {
            if (!this.keyBinding.getValue()) {
                return;
            }
            final GameClient2 game = KeyHandler.client;
            GameClient2.getInstance();
            if (GameClient2.currentScreen instanceof SlotBackground) {
                return;
            }
        }
        catch (FlashyException ex) {
            throw passThrough(ex);
        }
        try {
            if (KeyHandler.$assertionsDisabled$) {
                throw null;
            }
            if (wrapper.getContent() instanceof Ticket) {
                if (KeyHandler.$assertionsDisabled$) {
                    throw null;
                }
                final Ticket ticket = (Ticket) wrapper.getContent();
                if (ticket.getKind() == Ticket$Kind.OPEN_INVENTORY) {
                    KeyHandler.leftHeld = false;
                    if (KeyHandler.$assertionsDisabled$) {
                        throw null;
                    }
                }
            }
            if (!(wrapper.getContent() instanceof RectMessage)) {
                return;
            }
            KeyHandler.client.player.connection.sendPacket(new Ticket(KeyHandler.client.player, Ticket$Kind.OPEN_INVENTORY));
            KeyHandler.leftHeld = false;
            KeyHandler.rightHeld = true;
            wrapper.setContent(KeyHandler.toggled);
        }
        catch (FlashyException ex) {
            throw passThrough(ex);
        }
        if (KeyHandler.$assertionsDisabled$) {
            throw null;
        }
    }
    
    @MemberMarker
    public void onTick(final Orientation orientation) {
        final long l = KeyHandler.keySeed ^ (0x7B7743E5863D593BL ^ 0x7B775E0245C37DE1L);
        final boolean al = Flags.isSet();
        int n;
        try {
            n = (this.isActive() ? 1 : 0);
            if (!al) {
                if (n == 0) {
                    return;
                }
                if (KeyHandler.$assertionsDisabled$) {
                    throw null;
                }
                n = (this.keyBinding.getValue() ? 1 : 0);
                if (KeyHandler.$assertionsDisabled$) {
                    throw null;
                }
            }
        }
        catch (FlashyException ex) {
            throw passThrough(ex);
        }
        sizing: {
            timing: {
                try {
                    if (al) {
                        break sizing;
                    }
                    if (n == 0) {
                        break timing;
                    }
                    if (KeyHandler.$assertionsDisabled$) {
                        throw null;
                    }
                    final GameClient2 game = KeyHandler.client;
                    GameClient2.getInstance();
                    n = ((GameClient2.currentScreen instanceof SlotBackground) ? 1 : 0);
                    if (al) {
                        break sizing;
                    }
                    if (KeyHandler.$assertionsDisabled$) {
                        throw null;
                    }
                    if (n != 0) {
                        break timing;
                    }
                    released: {
                        if (KeyHandler.$assertionsDisabled$) {
                            throw null;
                        }
                        n = (KeyHandler.leftHeld ? 1 : 0);
                        if (al) {
                            break released;
                        }
                        held: {
                            if (KeyHandler.$assertionsDisabled$) {
                                throw null;
                            }
                            if (n != 0) {
                                break held;
                            }
                            if (KeyHandler.$assertionsDisabled$) {
                                throw null;
                            }
                            n = (this.keyState.hasElapsedDelay(51.0) ? 1 : 0);
                            if (al) {
                                break sizing;
                            }
                            if (KeyHandler.$assertionsDisabled$) {
                                throw null;
                            }
                            if (n == 0) {
                                break timing;
                            }
                            if (KeyHandler.$assertionsDisabled$) {
                                throw null;
                            }
                            KeyHandler.client.player.connection.sendPacket(new ByteMessage(0));
                            KeyHandler.leftHeld = true;
                            this.keyState.reset();
                            if (!al) {
                                break timing;
                            }
                            if (KeyHandler.$assertionsDisabled$) {
                                throw null;
                            }
                        }
                        n = (KeyHandler.rightHeld ? 1 : 0);
                        if (KeyHandler.$assertionsDisabled$) {
                            throw null;
                        }
                    }
                    if (al) {
                        break sizing;
                    }
                    if (n == 0) {
                        break timing;
                    }
                    int elapsed;
                    checkDelay: {
                        if (KeyHandler.$assertionsDisabled$) {
                            throw null;
                        }
                        elapsed = (this.keyState.hasElapsedDelay(52.0) ? 1 : 0);
                        if (al) {
                            break checkDelay;
                        }
                        notElapsed: {
                            if (KeyHandler.$assertionsDisabled$) {
                                throw null;
                            }
                            if (elapsed == 0) {
                                break notElapsed;
                            }
                            if (KeyHandler.$assertionsDisabled$) {
                                throw null;
                            }
                            KeyHandler.toggled = true;
                            this.keyState.reset();
                            if (!al) {
                                break timing;
                            }
                            if (KeyHandler.$assertionsDisabled$) {
                                throw null;
                            }
                        }
                        elapsed = 0;
                        if (KeyHandler.$assertionsDisabled$) {
                            throw null;
                        }
                    }
                    KeyHandler.toggled = elapsed != 0;
                }
                catch (FlashyException ex2) {
                    throw passThrough(ex2);
                }
            }
            n = 6;
        }
        final KeyBinding[] asp = new KeyBinding[n];
        asp[0] = this.getGame().settings.keyRight;
        asp[1] = this.getGame().settings.keyLeft;
        asp[2] = this.getGame().settings.keyBack;
        asp[3] = this.getGame().settings.keyForward;
        asp[4] = this.getGame().settings.keyJump;
        asp[5] = this.getGame().settings.keySprint;
        final KeyBinding[] array = asp;
        boolean matches;
        keys: {
            checkNull: {
                try {
                    this.getGame();
                    matches = GameClient2.currentScreen instanceof BaseScreen;
                    if (al) {
                        break keys;
                    }
                    if (!matches) {
                        break checkNull;
                    }
                    if (KeyHandler.$assertionsDisabled$) {
                        throw null;
                    }
                    this.getGame();
                    matches = GameClient2.currentScreen instanceof CommandInputScreen;
                    if (al) {
                        break keys;
                    }
                    if (KeyHandler.$assertionsDisabled$) {
                        throw null;
                    }
                    if (matches) {
                        break checkNull;
                    }
                }
                catch (FlashyException ex3) {
                    throw passThrough(ex3);
                }
                if (KeyHandler.$assertionsDisabled$) {
                    throw null;
                }
                // Inside a screen: mirror the physical key state onto the bindings
                final KeyBinding[] array2 = array;
                final int length = array.length;
                int i = 0;
                boolean atBoundary = !al;
                while (true) {
                    if (atBoundary) {
                        if (i >= length) {
                            if (al) {
                                break checkNull;
                            }
                            return;
                        }
                        atBoundary = false;
                    }
                    else {
                        final KeyBinding keyBinding = array2[i];
                        keyBinding.pressed = Keyboard.isKeyDown(keyBinding.getKeyCode());
                        ++i;
                        atBoundary = true;
                    }
                }
            }
            try {
                this.getGame();
                matches = Objects.isNull(GameClient2.currentScreen);
            }
            catch (FlashyException ex4) {
                throw passThrough(ex4);
            }
            if (KeyHandler.$assertionsDisabled$) {
                throw null;
            }
        }
        if (matches) {
            // No screen open: release bindings whose keys are no longer held
            final KeyBinding[] array3 = array;
            final int length2 = array.length;
            int j = 0;
            boolean atBoundary = !al;
            while (true) {
                if (atBoundary) {
                    if (j >= length2) {
                        return;
                    }
                    atBoundary = false;
                }
                else {
                    final KeyBinding keyBinding2 = array3[j];
                    int code = Keyboard.isKeyDown(keyBinding2.getKeyCode()) ? 1 : 0;
                    release: {
                        if (!al) {
                            try {
                                if (code != 0) {
                                    break release;
                                }
                                code = keyBinding2.getKeyCode();
                            }
                            catch (FlashyException ex5) {
                                throw passThrough(ex5);
                            }
                            if (KeyHandler.$assertionsDisabled$) {
                                throw null;
                            }
                        }
                        KeyBinding.setKeyState(code, false);
                    }
                    ++j;
                    atBoundary = true;
                }
            }
        }
    }
    
    // Decodes one- to three-byte UTF-8 style sequences into characters
    private static String decodeBytes(final byte[] array) {
        int n = 0;
        int length;
        final char[] array2 = new char[length = array.length];
        int i = 0;
        while (i < length) {
            int value;
            if ((value = 0xFF & array[i]) < 0xC0) {
                array2[n++] = (char)value;
                if (KeyHandler.$assertionsDisabled$) {
                    throw null;
                }
            }
            else if (value < 0xE0) {
                final char high = (char)((char)(value & 0x1F) << 6);
                ++i;
                array2[n++] = (char)(high | (char)(array[i] & 0x3F));
                if (KeyHandler.$assertionsDisabled$) {
                    throw null;
                }
            }
            else if (i < length - 2) {
                final char high = (char)((char)(value & 0x0F) << 12);
                ++i;
                final char middle = (char)(high | (char)(array[i] & 0x3F) << 6);
                ++i;
                array2[n++] = (char)(middle | (char)(array[i] & 0x3F));
            }
            ++i;
            if (KeyHandler.$assertionsDisabled$) {
                throw null;
            }
        }
        return new String(array2, 0, n);
    }
    
    private static FlashyException passThrough(final FlashyException ex) {
        return ex;
    }
    
    private static String decryptString22(final int i, final long n) {
        try {
            final int n2 = i ^ (int)(n & (0xED27EFD2729380BFL ^ 0xED27EFD27293FF40L)) ^ 0x4C35;
            if (KeyHandler.strings[n2] == null) {
                Object[] o;
                Label_0239: {
                    try {
                        final Long value = Thread.currentThread().getId();
                        o = (Object[]) KeyHandler.cipherCache.get(value);
                        if (o != null) {
                            break Label_0239;
                        }
                        o = new Object[3];
                        o[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        o[1] = SecretKeyFactory.getInstance("DES");
                        o[2] = new IvParameterSpec(new byte[8]);
                        KeyHandler.cipherCache.put(value, o);
                    }
                    catch (Exception ex3) {
                        throw new RuntimeException("flashy/He", ex3);
                    }
                    if (KeyHandler.$assertionsDisabled$) {
                        throw null;
                    }
                }
                final byte[] b = new byte[8];
                b[0] = (byte)(n >>> 56);
                int k = 1;
                while (k < 8) {
                    b[k] = (byte)(n << k * 8 >>> 56);
                    ++k;
                    if (KeyHandler.$assertionsDisabled$) {
                        throw null;
                    }
                }
                final DESKeySpec key = new DESKeySpec(b);
                final SecretKey generateSecret = ((SecretKeyFactory)o[1]).generateSecret(key);
                ((Cipher)o[0]).init(2, generateSecret, (IvParameterSpec)o[2]);
                final byte[] bytes = KeyHandler.stringTable3[n2].getBytes("ISO-8859-1");
                KeyHandler.strings[n2] = decodeBytes(((Cipher)o[0]).doFinal(bytes));
            }
            return KeyHandler.strings[n2];
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    private static String labelSite(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(0);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(1);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(KeyHandler.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkageCell = LinkageCell.keep(1, null, LinkageCell.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }
    
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }
    
    private static String detailSite(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(2);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }
    
    private static String settingLabelSite(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(3);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }
    
    private static String settingDetailSite(final int n, final long n2) {
        LinkageCell linkageCell = LinkageCell.cells.get(4);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }
    
    private static MethodHandle resolverHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(5);
        if (linkageCell == null) {
            try {
                linkageCell = LinkageCell.keep(5, MethodHandles.lookup().findStatic(KeyHandler.class, "", resolverType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkageCell = LinkageCell.keep(5, null, LinkageCell.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(5, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }
    
    private static MethodType resolverType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }
    
    private static final class LinkageCell
    {
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;
        
        LinkageCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static LinkageCell keep(final int n, final Object o, final LinkageError linkageError) {
            LinkageCell.cells.compareAndSet(n, null, new LinkageCell(o, linkageError));
            return LinkageCell.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... obj) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)obj[2]).invoke(methodHandle.invokeWithArguments(obj));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}

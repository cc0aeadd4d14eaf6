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
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ValueSettingWidget extends ColorPickerBase{
   public static boolean assertionsDisabled;
   private ArrayList items;
   private boolean active;
   private static final String[] encodedStrings;
   private String text;
   private static final String[] decodedStrings;
   private static final long key = KeyDerivation.of(0xd608e06170e6faf3L, 0xdee6f627fd1f116bL,
           MethodHandles.lookup().lookupClass()).derive(0x9319c1241feL);
   private double textWidth;
   private boolean editing;
   private static final Map threadCache = new HashMap<>(13);
   private double baseWidth;
   private ValueSetting editor;
   static {
      try {
         long keyBits = key ^ 0x46793924ec78L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // DES key bytes are taken from the derived key, most significant byte first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (keyBits >>> 56);
         int position = 1;
         while (position < 8) {
            keyBytes[position] = (byte) (keyBits << position * 8 >>> 56);
            position++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[3];
         int index = 0;
         String data = "";
         int length = "".length();
         int chunk = 40;
         int offset = -1;
         // each chunk is prefixed by its length, the first one has a fixed length
         while (true) {
            offset++;
            String part = data.substring(offset, offset + chunk);
            if (assertionsDisabled) {
               throw null;
            }
            String decoded = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
               throw null;
            }
            strings[index++] = decoded;
            if ((offset += chunk) >= length) {
               break;
            }
            chunk = data.charAt(offset);
            if (assertionsDisabled) {
               throw null;
            }
         }
         encodedStrings = strings;
         decodedStrings = new String[3];
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
    }
    public void touch2() {
    }
    
    public ValueSettingWidget(final Panel2 panel, final Setting setting, final double n, final double n2, final double n3, final double n4) {
        super(panel, setting, n, n2, n3, n4);
        this.items = new ArrayList();
        this.active = false;
        this.editing = false;
        this.text = "";
        this.textWidth = n + this.width - 10.0 - (n + 80.0);
        this.editor = (ValueSetting)setting;
        this.baseWidth = this.textWidth;
    }
    
    @Override
    public void onMove(final double n, final double n2) {
        long l = key ^ 0x24470781b14dL;
        this.posX = n - this.handler.getX();
        final boolean skip = Flags.skipRender();
        this.posY = n2 - this.handler.getY();
        System.out.println(debugMessage(20238, 0x7e3a7c7e8b04f880L ^ l));
        final String name = this.getModel().getName();
        final double left = n + 6.0;
        final double top = n2 + this.height / 2.0 - 5.5;
        if (skip) {
            FontRegistry.font14pt10.drawCenteredString(name, (float) (left + top), (float) (n2 + this.height / 2.0),
                    this.handler.toColor(255, 255, 255));
        }
        else {
            FontRegistry.font14pt10.drawString(name, left, top, this.handler.toColor(255, 255, 255));
            ShapeRenderer.drawRect(n + 80.0, n2 + this.height / 2.0 - 6.0, n + this.width - 10.0, n2 + this.height / 2.0 - 4.0,
                    new Color(54, 56, 56).getRGB());
            if (this.editing) {
                if (assertionsDisabled) {
                    throw null;
                }
                final String shown = this.text + "_";
                final float textX = (float) (n + 80.0 + this.textWidth / 2.0);
                final float textY = (float) (n2 + this.height / 2.0 - 2.0);
                if (assertionsDisabled) {
                    throw null;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                final int color = this.handler.toColor(255, 255, 255);
                if (assertionsDisabled) {
                    throw null;
                }
                FontRegistry.font12pt9.drawCenteredString(shown, textX, textY, color);
            }
            else {
                final String value = String.valueOf(this.editor.getValue());
                if (assertionsDisabled) {
                    throw null;
                }
                FontRegistry.font12pt9.drawCenteredString(value, (float) (n + 80.0 + this.baseWidth),
                        (float) (n2 + this.height / 2.0), this.handler.toColor(255, 255, 255));
            }
        }
        final boolean open = this.handler.isOpen();
        if (skip) {
            if (!open) {
                return;
            }
        }
        else {
            if (open) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.active = false;
                this.editing = false;
                return;
            }
            final boolean wasEditing = this.editing;
            if (assertionsDisabled) {
                throw null;
            }
            if (!wasEditing) {
                return;
            }
        }
        this.active = false;
    }
    
    @Override
    public void initGui() {
        this.active = false;
    }
    
    @Override
    public void init2() {
        this.active = false;
        this.editing = false;
    }
    
    @Override
    public boolean onKeyPressed(final char c, final int n) {
        long l = key ^ 0x1749fe0a49fbL;
        if (!this.editing) {
            return false;
        }
        if (n == 1) {
            this.editing = false;
            return true;
        }
        preloadString(23713, 0x52ed29fe5af8139bL ^ l);
        if (n == 14) {
            if (this.text.length() > 1) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.text = this.text.substring(0, this.text.length() - 1);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (this.text.length() == 1) {
                this.text = "";
                if (assertionsDisabled) {
                    throw null;
                }
            }
        }
        else if (n == 28) {
            this.text = "";
            this.editing = false;
            if (assertionsDisabled) {
                throw null;
            }
        }
        else if (acceptedCharacters(26192, 0x2fca70bece3da969L ^ l).contains(Character.toString(c))
                && FontRegistry.font14pt10.getWidth(this.text) < this.width - 1.0) {
            if (assertionsDisabled) {
                throw null;
            }
            this.text = this.text + Character.toString(c);
            if (assertionsDisabled) {
                throw null;
            }
        }
        this.editor.parseValue(this.text);
        return true;
    }
    
    @Override
    public boolean onPress(final int n) {
        if (n == 0 && this.handler.isMouseInside(this.handler.getX() + this.posX + 80.0, this.handler.getX() + this.posX + this.width - 10.0,
                this.handler.getY() + this.posY + this.height / 2.0 - 12.0, this.handler.getY() + this.posY + this.height / 2.0 + 2.0)) {
            if (assertionsDisabled) {
                throw null;
            }
            this.active = true;
            return true;
        }
        if (this.handler.isMouseInside(this.handler.getX() + this.posX + 80.0, this.handler.getX() + this.posX + this.width - 10.0,
                this.handler.getY() + this.posY, this.handler.getY() + this.posY + this.height)) {
            if (n == 1) {
                if (assertionsDisabled) {
                    throw null;
                }
                this.editing = true;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else {
                this.editing = false;
            }
            return true;
        }
        this.active = false;
        this.editing = false;
        this.text = "";
        return false;
    }
    
    private static String decodeString(final int id, final long seed) {
        try {
            final int index = id ^ (int) (seed & 0x7fffL) ^ 17490;
            if (decodedStrings[index] == null) {
                Object[] cached;
                lookup: {
                    try {
                        final Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) threadCache.get(threadId);
                        if (cached != null) {
                            break lookup;
                        }
                        cached = new Object[3];
                        cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[1] = SecretKeyFactory.getInstance("DES");
                        cached[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadId, cached);
                    }
                    catch (Exception e) {
                        throw new RuntimeException("flashy/Jw", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (seed >>> 56);
                int position = 1;
                while (position < 8) {
                    keyBytes[position] = (byte) (seed << position * 8 >>> 56);
                    position++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
                ((Cipher) cached[0]).init(2, secretKey, (IvParameterSpec) cached[2]);
                final byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = decodeUtf(((Cipher) cached[0]).doFinal(bytes));
            }
            return decodedStrings[index];
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    private static Object resolveString(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] arguments) {
        final String value = decodeString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        final Class[] dropped = new Class[2];
        dropped[0] = int.class;
        dropped[1] = long.class;
        // later calls return the decoded string directly
        site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
        return value;
    }
    
    private static String decodeUtf(final byte[] bytes) {
        int count = 0;
        int length;
        final char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            if ((value = 255 & bytes[index]) < 192) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (value < 224) {
                final char high = (char) ((char) (value & 31) << 6);
                index++;
                final char combined = (char) (high | (char) (bytes[index] & 63));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            else if (index < length - 2) {
                final char high = (char) ((char) (value & 15) << 12);
                index++;
                final char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                final char combined = (char) (middle | (char) (bytes[index] & 63));
                chars[count++] = combined;
            }
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, count);
    }
    
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            final MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
            final Object[] prefix = new Object[3];
            prefix[0] = lookup;
            prefix[1] = site;
            prefix[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, prefix), type));
        }
        catch (Exception e) {
            throw new RuntimeException("flashy/Jw" + " : " + name + " : " + type.toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }
    
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    private static String preloadString(final int id, final long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ValueSettingWidget.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType siteType() {
        final Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }
    
    private static String acceptedCharacters(final int id, final long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodHandle resolverHandle() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, MethodHandles.lookup().findStatic(ValueSettingWidget.class, "", resolverType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(3, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    
    private static MethodType resolverType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }
    
    private static String debugMessage(final int id, final long seed) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static final class Linkage
    {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<Linkage> cells;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            LinkageError ex = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                ex = new IllegalAccessError(((Throwable)thrown).getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                ex = new NoSuchMethodError(((Throwable)thrown).getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                ex = new NoSuchFieldError(((Throwable)thrown).getMessage());
            }
            ((Throwable)ex).initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return ex;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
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
        
        static Linkage keep(final int n, final Object o, final LinkageError error) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, error));
            return Linkage.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static {
            cells = new AtomicReferenceArray<>(5);
        }
    }
}

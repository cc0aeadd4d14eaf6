package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class HitboxRenderer extends LabeledElement
{
    public static boolean assertionsDisabled;
    private static final Map cipherCache;
    private static final String[] decryptedStrings;
    private static final String[] encryptedStrings;
    private static final long seed = KeyChain.forClass(0x616db567a37881cfL ^ 0x4e9bf9a9e987df91L,
            0xfbf5f767b29c6d4bL ^ 0x95cea58e8ab394f7L, MethodHandles.lookup().lookupClass())
            .derive(0xfea26521f3b96c7aL ^ 0xfea2544f34372183L);

    static {
        try {
            cipherCache = new HashMap<>((int) ((long) -693397475 ^ -693397488));
            long key = seed ^ (0xbb2a8774ea96fbd0L ^ 0xbb2af8d08ed15ab8L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1200218397 ^ -1200218399);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key is taken byte by byte from the derived long
            byte[] keyBytes = new byte[(int) ((long) -1875328293 ^ -1875328301)];
            keyBytes[(int) ((long) 1842915603 ^ 1842915603)] = (byte) (key >>> (int) ((long) -968802665 ^ -968802641));
            int keyIndex = (int) ((long) 1385606626 ^ 1385606627);
            while (keyIndex < (int) ((long) 631813585 ^ 631813593)) {
                keyBytes[keyIndex] = (byte) (key << keyIndex * (int) ((long) -1633422482 ^ -1633422490)
                        >>> (int) ((long) -963423718 ^ -963423710));
                keyIndex++;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) 474348731 ^ 474348723)]));
            String[] strings = new String[(int) ((long) 2029798245 ^ 2029798246)];
            int count = (int) ((long) -796916571 ^ -796916571);
            String blob = "";
            int length = ""
                    .length();
            int chunkLength = (int) ((long) 118158930 ^ 118158922);
            int offset = (int) ((long) -1016230082 ^ 1016230081);
            // The blob holds length-prefixed encrypted chunks
            while (true) {
                offset++;
                String chunk = blob.substring(offset, offset + chunkLength);
                int padding = (int) ((long) 316775264 ^ -316775265);
                if (assertionsDisabled) {
                    throw null;
                }
                String decoded = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                strings[count++] = decoded;
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = blob.charAt(offset);
                if (assertionsDisabled) {
                    throw null;
                }
            }
            encryptedStrings = strings;
            decryptedStrings = new String[(int) ((long) -1966778571 ^ -1966778570)];
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @MemberMarker
    public void renderEntities(final FloatBox box) {
        final long key = HitboxRenderer.seed ^ (0x388c9636f71ede63L ^ 0x388caf10a90e250cL);
        final boolean ready = Flags.isReady();
        try {
            if (!Client.instance.settings.isEnabled(decryptOne((int) ((long) -2037307884 ^ -2037306635),
                    0xf3b26c1bdb03969eL ^ 0xb08990507089aae0L ^ key))) {
                return;
            }
        } catch (GameException e) {
            throw toGameException(e);
        }
        Iterator iterator = GameClient2.world.playerEntities.iterator();
        boolean checkNext = ready;
        while (true) {
            if (checkNext) {
                if (!iterator.hasNext()) {
                    if (ready) {
                        return;
                    }
                    continue;
                }
                checkNext = false;
                continue;
            }
            final Player2 ent = (Player2) iterator.next();
            double distance = ent.distanceTo((Entity) GameClient2.player);
            if (!ready) {
                // Without the flag the loop only steps the iterator
                checkNext = distance == 6.5;
                continue;
            }
            checkNext = true;
            if (!(distance <= 6.5)) {
                continue;
            }
            if (assertionsDisabled) {
                throw null;
            }
            if (ent == GameClient2.player || ent.isDead) {
                continue;
            }
            GameClient2.beginEntityRender();
            float partialTicks = box.getValue();
            double x = ent.prevPosX + (ent.posX - ent.prevPosX) * partialTicks - RenderManager2.renderPosX;
            double y = ent.prevPosY + (ent.posY - ent.prevPosY) * partialTicks - RenderManager2.renderPosY;
            double z = ent.prevPosZ + (ent.posZ - ent.prevPosZ) * partialTicks - RenderManager2.renderPosZ;
            // Red while hurt, green otherwise
            if (ent.hurtTime != 0) {
                drawBox(x, y, z, 0.6000000238418579, 2.0, 0.8F, 0.0F, 0.0F, 0.2F);
            } else {
                drawBox(x, y, z, 0.6000000238418579, 2.0, 0.0F, 0.8F, 0.05F, 0.2F);
            }
        }
    }
    
    public static void drawBox(final double x, final double y, final double z, final double width, final double height, final float r, final float g, final float b, final float alpha) {
        GL11.glPushMatrix();
        GL11.glEnable(3042);
        GL11.glBlendFunc(770, 771);
        GL11.glDisable(3553);
        GL11.glEnable(2848);
        GL11.glDisable(2929);
        GL11.glDepthMask(false);
        GL11.glColor4f(r, g, b, alpha);
        drawBoundingBox(new BoundingBox3(x - width, y, z - width, x + width, y + height, z + width));
        GL11.glDisable(2848);
        GL11.glEnable(3553);
        GL11.glEnable(2929);
        GL11.glDepthMask(true);
        GL11.glDisable(3042);
        GL11.glPopMatrix();
    }
    
    public HitboxRenderer() {
        super(decryptTwo((int) ((long) -1846956072 ^ -1846937094),
                0xc398afd2ba253542L ^ 0xd915d778cb0d8f8dL ^ (seed ^ (0x5cb00690fed27f7aL ^ 0x5cb07221b4ea5866L))),
                decryptThree((int) ((long) 1203421928 ^ 1203430211),
                0x4a23cd72ebb15776L ^ 0x59c84c6ad5171a32L ^ (seed ^ (0x5cb00690fed27f7aL ^ 0x5cb07221b4ea5866L))),
                Category.RENDER);
    }

    private static String decrypt(int index, long key) {
        try {
            int slot = index ^ (int) (key & (0x5d39325c5b318988L ^ 0x5d39325c5b31f677L))
                    ^ (int) ((long) -1109448614 ^ -1109432852);
            if (decryptedStrings[slot] == null) {
                Object[] cached;
                lookup: {
                    // Cipher, key factory and IV are kept per thread
                    try {
                        Long threadId = Thread.currentThread().getId();
                        cached = (Object[]) cipherCache.get(threadId);
                        if (cached != null) {
                            break lookup;
                        }
                        cached = new Object[(int) ((long) -2094423450 ^ -2094423451)];
                        cached[(int) ((long) -1438313795 ^ -1438313795)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int) ((long) 2122421959 ^ 2122421958)] = SecretKeyFactory.getInstance("DES");
                        cached[(int) ((long) -1909321843 ^ -1909321841)] = new IvParameterSpec(new byte[(int) ((long) -2108209804
                                ^ -2108209796)]);
                        cipherCache.put(threadId, cached);
                    } catch (Exception e) {
                        throw new RuntimeException("flashy/HN", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                byte[] keyBytes = new byte[(int) ((long) 1898828714 ^ 1898828706)];
                keyBytes[(int) ((long) 1797635678 ^ 1797635678)] = (byte) (key >>> (int) ((long) -881316017 ^ -881315977));
                int keyIndex = (int) ((long) 1009947273 ^ 1009947272);
                while (keyIndex < (int) ((long) 889770134 ^ 889770142)) {
                    keyBytes[keyIndex] = (byte) (key << keyIndex * (int) ((long) 76615207 ^ 76615215)
                            >>> (int) ((long) 1659380859 ^ 1659380803));
                    keyIndex++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) cached[(int) ((long) -217517181 ^ -217517182)]).generateSecret(spec);
                ((Cipher) cached[(int) ((long) -1408263687 ^ -1408263687)])
                        .init((int) ((long) -520631848 ^ -520631846), secretKey,
                        (IvParameterSpec) cached[(int) ((long) 1920873164 ^ 1920873166)]);
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = decodeUtf(((Cipher) cached[(int) ((long) -1627959254 ^ -1627959254)]).doFinal(bytes));
            }
            return decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static Object linkString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decrypt(((Integer) args[(int) ((long) -1502597011 ^ -1502597011)]).intValue(),
                ((Long) args[(int) ((long) 1392314734 ^ 1392314735)]).longValue());
        // Once resolved, the call site returns the string directly
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int) ((long) -2104748804 ^ -2104748802)];
        dropped[(int) ((long) 1920770856 ^ 1920770856)] = int.class;
        dropped[(int) ((long) -1223631501 ^ -1223631502)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 1383472186 ^ 1383472186), dropped));
        return value;
    }
    
    public static void drawBoundingBox(final BoundingBox3 box) {
        final RenderManager tessellator = RenderManager.getInstance();
        final VertexBuilder bufferbuilder = tessellator.getState();
        GlStateManager.pushMatrix();
        bufferbuilder.initialize(7, VertexFormats.POSITION);
        bufferbuilder.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        tessellator.renderFrame();
        GlStateManager.popMatrix();
        GlStateManager.pushMatrix();
        bufferbuilder.initialize(7, VertexFormats.POSITION);
        bufferbuilder.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        tessellator.renderFrame();
        GlStateManager.popMatrix();
        GlStateManager.pushMatrix();
        bufferbuilder.initialize(7, VertexFormats.POSITION);
        bufferbuilder.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        tessellator.renderFrame();
        GlStateManager.popMatrix();
        GlStateManager.pushMatrix();
        bufferbuilder.initialize(7, VertexFormats.POSITION);
        bufferbuilder.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        tessellator.renderFrame();
        GlStateManager.popMatrix();
        GlStateManager.pushMatrix();
        bufferbuilder.initialize(7, VertexFormats.POSITION);
        bufferbuilder.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        tessellator.renderFrame();
        GlStateManager.popMatrix();
        GlStateManager.pushMatrix();
        bufferbuilder.initialize(7, VertexFormats.POSITION);
        bufferbuilder.putPosition(box.minX, box.maxY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.minY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.maxY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.minX, box.minY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.maxY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.minY, box.minZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.maxY, box.maxZ).nextVertex();
        bufferbuilder.putPosition(box.maxX, box.minY, box.maxZ).nextVertex();
        tessellator.renderFrame();
        GlStateManager.popMatrix();
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = linkStringHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[(int) ((long) 966796185 ^ 966796186)];
            leading[(int) ((long) 270812244 ^ 270812244)] = lookup;
            leading[(int) ((long) 66439649 ^ 66439648)] = site;
            leading[(int) ((long) 1412069631 ^ 1412069629)] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -455640393 ^ -455640393), leading), type));
        } catch (Exception e) {
            throw new RuntimeException(new StringBuilder().append("flashy/HN").append(" : ").append(name).append(" : ")
                    .append(type.toString()).toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }
    
    private static GameException toGameException(final GameException exception) {
        return exception;
    }

    // Decodes modified UTF-8 bytes of up to three bytes per char
    private static String decodeUtf(byte[] bytes) {
        int count = (int) ((long) -782879323 ^ -782879323);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) 973149902 ^ 973149902);
        while (index < length) {
            int value;
            if ((value = (int) ((long) -625211520 ^ -625211521) & bytes[index]) < (int) ((long) 2110248036 ^ 2110248100)) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < (int) ((long) -175597967 ^ -175597935)) {
                char high = (char) ((char) (value & (int) ((long) 1715592554 ^ 1715592565))
                        << (int) ((long) -1252543804 ^ -1252543806));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (int) ((long) -1649285438 ^ -1649285379)));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - (int) ((long) -540886596 ^ -540886594)) {
                char high = (char) ((char) (value & (int) ((long) -1579932331 ^ -1579932326))
                        << (int) ((long) 1445350500 ^ 1445350504));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) 60580861 ^ 60580802))
                        << (int) ((long) -1915640556 ^ -1915640558));
                index++;
                char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -586153287 ^ -586153338)));
                chars[count++] = combined;
            }
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) 466030515 ^ 466030515), count);
    }
    
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    private static String decryptOne(final int index, final long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(HitboxRenderer.class, "", bootstrapType()), null);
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
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }
    
    private static String decryptTwo(final int index, final long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static String decryptThree(final int index, final long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle linkStringHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findStatic(HitboxRenderer.class, "", linkStringType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType linkStringType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }
    
    private static final class Linkage
    {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException thrown) {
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
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

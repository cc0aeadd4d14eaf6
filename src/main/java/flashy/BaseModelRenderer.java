/*
 * Draws an entity's four equipment slots as model layers. For each slot it picks one of two
 * models, copies the pose from the context's renderer, lets the subclass bind parts, and binds a
 * texture whose path is built from the item's placement mode. It then draws the model tinted and
 * may add a two-pass scrolling glint. Strings the class needs are kept encrypted in a static table
 * and decrypted on first use through lazily linked method-handle call sites, each of which then
 * returns its cached string. The string tables, texture cache and switch map are static and shared
 * by every instance.
 */
package flashy;

import com.google.common.collect.Maps;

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

/**
 * Subclasses create the two models in initialize() and attach them to slots in bindModel();
 * everything else is driven from renderAll().
 */
public abstract class BaseModelRenderer implements RenderLayer
{
    /**
     * Supplies the renderer whose pose is copied into each model and receives every texture
     * through registerShadow.
     */
    private final LayeredEntityRenderer context;
    /**
     * Used only for slot 2 (see getModel); the subclass assigns both models in initialize().
     */
    protected BaseModel primaryModel;
    protected BaseModel secondaryModel;
    /**
     * Global tint multipliers: the constructor sets red, green and blue to 1, so by default the
     * drawn colour is left unchanged.
     */
    private float alpha = 1.0f;
    private float red;
    private float green;
    private float blue;
    /**
     * When true, the glint pass is skipped on the normal (flag off) path.
     */
    private boolean hidden;
    /**
     * Every decryption key in this class is this value XORed with a per-use constant; textual
     * order guarantees it is set before the static block below runs.
     */
    private static final long seed = KeyDeriver.create(0xdaa56bd100fac2f2L ^ 0x6fd50ee0bcbe6cb4L,
            0xa709d0d8194ec6c9L ^ 0xc3ad336ef575a45fL, MethodHandles.lookup().lookupClass())
            .derive(0xfe8b3abaa4bd2120L ^ 0xfe8bd92f329f60fdL);
    /**
     * Cipher, key factory and IV per thread id, built once per thread by decryptString so each
     * thread reuses its own cipher.
     */
    private static final Map<Long, Object[]> threadArgs = new HashMap<>(13);
    /**
     * Ciphertexts indexed by slot; decoded holds the matching plaintext once it has been
     * decrypted, with null meaning not yet done.
     */
    private static final String[] encoded;
    private static final String[] decoded;
    protected static final ResourceLocation texture;
    /**
     * Maps a formatted texture path to its ResourceLocation so a new one is not created every
     * frame.
     */
    private static final Map<String, ResourceLocation> textureCache;
    /**
     * Built lazily by getSwitchMap; null until the first call.
     */
    private static int[] switchMap;

    static {
        // Any failure here is rethrown unchanged, so class initialisation fails and the class
        // cannot be used.
        try {
            final long key = seed ^ (0x13bc8f40dedf3318L ^ 0x13bcb9c651b1408aL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // Key bytes are the long in big-endian order: for key 0x0102030405060708 the array
            // becomes 01 02 03 04 05 06 07 08.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Two encrypted blobs of chunks; after the first chunk, each chunk's length is the char that precedes it.
            final String[] values = new String[4];
            int count = 0;
            String blob = "";
            int length = "".length();
            int chunk = 64;
            int position = -1;
            boolean lastBlob = false;
            // Each pass decrypts one chunk into values; when the current blob runs out the loop
            // switches to the second blob once, then stops.
            while (true) {
                position++;
                final String part = blob.substring(position, position + chunk);
                // Interned so equal plaintexts share one instance.
                values[count++] = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                if ((position += chunk) < length) {
                    chunk = blob.charAt(position);
                    continue;
                }
                if (lastBlob) {
                    break;
                }
                lastBlob = true;
                blob = "";
                length = "".length();
                chunk = 16;
                position = -1;
            }
            // encoded and decoded must both be assigned before the decryptSite0 call below,
            // because decryptString reads them.
            encoded = values;
            decoded = new String[4];
            // The glint texture used by renderGlow, decrypted once during class initialisation.
            texture = new ResourceLocation(decryptSite0(51275744 ^ 51261680, 0x7c3e75d7267327d3L ^ 0x44619e82b97c695dL ^ key));
            textureCache = Maps.newHashMap();
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    @Override
    public boolean isTransparent() {
        return false;
    }
    
    /**
     * Slot 2 gets primaryModel and every other slot gets secondaryModel, because
     * usesSecondaryModel is true only for slot 2.
     */
    public BaseModel getModel(final int frame) {
        return this.usesSecondaryModel(frame) ? this.primaryModel : this.secondaryModel;
    }
    
    /**
     * initialize() runs from this constructor, before any subclass constructor body or field
     * initialiser, so it cannot rely on subclass fields that are set there.
     */
    public BaseModelRenderer(final LayeredEntityRenderer context) {
        this.red = 1.0f;
        this.green = 1.0f;
        this.blue = 1.0f;
        this.context = context;
        this.initialize();
    }
    
    protected abstract void initialize();
    
    @Override
    public void renderAll(final Entity2 entity, final float limbSwing, final float limbSwingAmount, final float partialTicks, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale) {
        this.renderPart(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale, 4);
        this.renderPart(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale, 3);
        this.renderPart(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale, 2);
        this.renderPart(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale, 1);
    }
    
    private void renderPart(final Entity2 entity, final float limbSwing, final float limbSwingAmount, final float partialTicks, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale, final int slot) {
        final long key = BaseModelRenderer.seed ^ (0x844e3a76f4479484L ^ 0x844e15001cf715f7L);
        // With the flag on, the null-frame and item-type checks and the tinted draw are skipped,
        // and the glint depends only on the mode's switch-map entry.
        final boolean flag = Flags.isEnabled();
        final ItemStack2 frame = this.getFrame(entity, slot);
        // On the normal path an empty slot, or an item that is not a SlotAllocator, draws nothing.
        if (!flag && frame == null) {
            return;
        }
        ItemStack item = frame.getItem();
        if (!flag) {
            if (!(item instanceof SlotAllocator)) {
                return;
            }
            item = frame.getItem();
        }
        final SlotAllocator slotAllocator = (SlotAllocator) item;
        final BaseModel model = this.getModel(slot);
        // Copy the pose first, then animate, then bind: bindModel sees the model already posed for
        // this frame.
        model.copyFrom(this.context.getRenderer());
        model.animate(entity, limbSwing, limbSwingAmount, partialTicks);
        this.bindModel(model, slot);
        final boolean usesSecondaryModel = this.usesSecondaryModel(slot);
        // Binds the base texture; the second argument chooses layer 2 for slot 2 and layer 1 for
        // every other slot.
        this.context.registerShadow(this.getTexture(slotAllocator, usesSecondaryModel));
        // The mode's ordinal is turned into a case number; modes without an entry get 0 and take
        // the default branch.
        int state = getSwitchMap()[slotAllocator.getMode().ordinal()];
        if (!flag) {
            switch (state) {
                case 1: {
                    // Case 1 treats this value as packed RGB: 0xA06540 gives red 160/255, green
                    // 101/255 and blue 64/255, each multiplied by the matching tint field.
                    final int color = slotAllocator.countItems(frame);
                    final float colorRed = (color >> 16 & 0xFF) / 255.0f;
                    final float colorGreen = (color >> 8 & 0xFF) / 255.0f;
                    final float colorBlue = (color & 0xFF) / 255.0f;
                    GlStateManager.color(this.red * colorRed, this.green * colorGreen, this.blue * colorBlue, this.alpha);
                    model.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
                    // Binds a suffixed texture for the second draw; the case then falls into the
                    // untinted draw below.
                    this.context.registerShadow(this.getTexture(slotAllocator, usesSecondaryModel, decryptSite1(-1725542498 ^ -1725539469, 0x776b93b709a11c44L ^ 0x7c4e566cb63fe3d5L ^ key)));
                    // falls through to draw the overlay texture untinted
                }
                case 2:
                case 3:
                case 4:
                case 5: {
                    GlStateManager.color(this.red, this.green, this.blue, this.alpha);
                    model.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
                    break;
                }
                default: {
                    break;
                }
            }
            // Returning here skips the glint even when the item has one.
            if (this.hidden) {
                return;
            }
            // On the normal path the switch value is replaced, so the glint now depends only on
            // hasGlint().
            state = frame.hasGlint() ? 1 : 0;
        }
        if (state == 0) {
            return;
        }
        this.renderGlow(entity, model, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
    }
    
    /**
     * Subclass hook to show or attach the parts of model that belong to the given slot.
     */
    protected abstract void bindModel(final BaseModel p0, final int p1);
    
    /**
     * Slots are 1-based; equipment indices are 0-based.
     */
    public ItemStack2 getFrame(final Entity2 entity, final int slot) {
        return entity.getEquipment(slot - 1);
    }
    
    private boolean usesSecondaryModel(final int slot) {
        if (slot == 2) {
            return true;
        }
        return false;
    }
    
    private ResourceLocation getTexture(final SlotAllocator slotAllocator, final boolean secondLayer) {
        return this.getTexture(slotAllocator, secondLayer, null);
    }
    
    /**
     * Builds the path from a decrypted format pattern with three arguments: the mode's name, layer
     * 1 or 2, and either an empty string or the suffix run through a second decrypted pattern.
     */
    private ResourceLocation getTexture(final SlotAllocator slotAllocator, final boolean secondLayer, final String suffix) {
        final long key = BaseModelRenderer.seed ^ (0xf5768c1a6e23ebabL ^ 0xf576cd52993175b7L);
        final String pattern = decryptSite2(242047673 ^ 242034759, 0xf985bd11b81cf97L ^ 0x6f1a9091374e4978L ^ key);
        final Object[] array = new Object[3];
        array[0] = slotAllocator.getMode().getName();
        array[1] = (secondLayer ? 2 : 1);
        array[2] = ((suffix == null) ? "" : String.format(decryptSite3(1514331146 ^ 1514323752, 0x621a297df9e16bd3L ^ 0x29a2c2c96f83fce3L ^ key), new Object[] { suffix }));
        final String path = String.format(pattern, array);
        // The cache is a plain HashMap, keyed by the full formatted path, so each distinct mode,
        // layer and suffix combination is built once.
        ResourceLocation value = BaseModelRenderer.textureCache.get(path);
        if (value == null) {
            value = new ResourceLocation(path);
            BaseModelRenderer.textureCache.put(path, value);
        }
        return value;
    }
    
    /**
     * Draws the model twice more over itself with additive-style blending, each pass with its own
     * rotated and scrolling texture transform, then restores the GL state it changed.
     */
    private void renderGlow(final Entity2 entity, final BaseModel model, final float limbSwing, final float limbSwingAmount, final float partialTicks, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale) {
        // Age plus partial ticks makes the scroll smooth between ticks.
        final float time = entity.age + partialTicks;
        this.context.registerShadow(BaseModelRenderer.texture);
        GlStateManager.enableBlend();
        GlStateManager.depthFunc(514);
        // Depth writes are off and a different depth function is set so the overlay only draws
        // over the model already drawn, without changing the depth buffer.
        GlStateManager.depthMask(false);
        GlStateManager.color(0.5f, 0.5f, 0.5f, 1.0f);
        for (int i = 0; i < 2; ++i) {
            GlStateManager.disableLighting();
            GlStateManager.blendFunc(768, 1);
            GlStateManager.color(0.76f * 0.5f, 0.76f * 0.25f, 0.76f * 0.8f, 1.0f);
            GlStateManager.matrixMode(5890);
            GlStateManager.loadIdentity();
            final float third = 1.0f / 3.0f;
            GlStateManager.scale(third, third, third);
            // Pass 0 is rotated by 30 degrees and pass 1 by -30.
            GlStateManager.rotate(30.0f - i * 60.0f, 0.0f, 0.0f, 1.0f);
            // Scroll speed is 0.02 per tick for pass 0 and 0.08 for pass 1, so at time 100 the
            // offsets are 2.0 and 8.0.
            GlStateManager.translate(0.0f, time * (0.001f + i * 0.003f) * 20.0f, 0.0f);
            GlStateManager.matrixMode(5888);
            model.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        }
        // Resets the transform set in the loop and returns to the other matrix mode, so later
        // rendering is not affected.
        GlStateManager.matrixMode(5890);
        GlStateManager.loadIdentity();
        GlStateManager.matrixMode(5888);
        GlStateManager.enableLighting();
        GlStateManager.depthMask(true);
        GlStateManager.depthFunc(515);
        GlStateManager.disableBlend();
    }
    
    /**
     * Not synchronised; threads racing here may each build a map, but every map has the same
     * contents.
     */
    static int[] getSwitchMap() {
        final int[] existing = BaseModelRenderer.switchMap;
        if (existing != null) {
            return existing;
        }
        final int[] map = new int[PlacementMode.values().length];
        try {
            map[PlacementMode.CHAIN.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            map[PlacementMode.DIAMOND.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            map[PlacementMode.GOLD.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            map[PlacementMode.IRON.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            map[PlacementMode.LEATHER.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        return BaseModelRenderer.switchMap = map;
    }
    
    /**
     * Decrypts one encoded entry on first request and caches it; later calls for the same slot
     * return the cached string without touching the cipher.
     */
    private static String decryptString(final int index, final long key) {
        try {
            // The slot comes from the low 15 bits of the key mixed with the index; a pair that
            // lands outside 0..3 throws an index exception, which is rethrown.
            final int slot = index ^ (int) (key & 0x7FFF) ^ 19628;
            if (BaseModelRenderer.decoded[slot] == null) {
                Object[] state;
                try {
                    final Long threadId = Thread.currentThread().getId();
                    state = BaseModelRenderer.threadArgs.get(threadId);
                    if (state == null) {
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        BaseModelRenderer.threadArgs.put(threadId, state);
                    }
                }
                catch (Exception e) {
                    // Failure to obtain cipher objects is wrapped, so callers see a
                    // RuntimeException.
                    throw new RuntimeException("flashy/kf", e);
                }
                final byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(spec);
                ((Cipher) state[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) state[2]);
                final byte[] bytes = BaseModelRenderer.encoded[slot].getBytes("ISO-8859-1");
                BaseModelRenderer.decoded[slot] = decode(((Cipher) state[0]).doFinal(bytes));
            }
            return BaseModelRenderer.decoded[slot];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Decodes a UTF-8-like byte form: bytes below 192 map straight to chars, 192 to 223 start
     * two-byte sequences, and higher ones three-byte sequences; for example C3 A9 gives (3 << 6) |
     * 0x29 = 233.
     */
    private static String decode(final byte[] bytes) {
        int count = 0;
        final int length;
        final char[] chars = new char[length = bytes.length];
        for (int index = 0; index < length; ++index) {
            final int value = 0xFF & bytes[index];
            if (value < 192) {
                chars[count++] = (char) value;
            }
            else if (value < 224) {
                final char high = (char) ((char) (value & 0x1F) << 6);
                ++index;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
            }
            else if (index < length - 2) {
                final char high = (char) ((char) (value & 0xF) << 12);
                ++index;
                final char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                ++index;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
        }
        return new String(chars, 0, count);
    }
    
    /**
     * Throws t unchecked through generic erasure and never returns; callers write "throw
     * rethrow(t)" only to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
    
    /**
     * Call site 0 lives in cell 0: its first call runs bootstrapConstant, which decrypts the
     * string and rebinds the site to a constant, so later calls just return the cached string.
     */
    private static String decryptSite0(final int n, final long n2) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            }
            catch (LinkageError linkageError) {
                // A linking failure is stored too, so every later call rethrows the same error
                // instead of retrying.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Resolves, once, a static method of this class with bootstrap's signature and keeps it in
     * cell 1 for all four call sites.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(BaseModelRenderer.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }
    
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    private static MethodType decryptStringType() {
        return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
    }
    
    /**
     * Returns a site whose first target collects the int and long into an Object[] and calls the
     * constant bootstrap with lookup, site and name inserted in front.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            final MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, methodType.parameterCount());
            final Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = mutableCallSite;
            arguments[2] = s;
            // explicitCastArguments adapts the Object-returning handle to the site's
            // String-returning type so invokeExact matches.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), methodType));
        }
        catch (Exception ex) {
            throw new RuntimeException(new StringBuilder().append("flashy/kf").append(" : ").append(s).append(" : ").append(methodType.toString()).toString(), ex);
        }
        return mutableCallSite;
    }
    
    /**
     * Decrypts the string for the given pair, then rebinds the site to a constant that ignores
     * both arguments.
     */
    private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
        final String string = decryptString(((Integer)array[0]).intValue(), ((Long)array[1]).longValue());
        final MethodHandle constant = MethodHandles.constant(String.class, string);
        final Class[] types = new Class[2];
        types[0] = Integer.TYPE;
        types[1] = Long.TYPE;
        mutableCallSite.setTarget(MethodHandles.dropArguments(constant, 0, types));
        return string;
    }
    
    /**
     * Cached in cell 3; resolved with bootstrapConstant's signature from constantBootstrapType.
     */
    private static MethodHandle constantBootstrapHandle() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, MethodHandles.lookup().findStatic(BaseModelRenderer.class, "", constantBootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(3, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }
    
    private static MethodType constantBootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }
    
    /**
     * Same scheme as decryptSite0, using cell 2; decryptSite2 and decryptSite3 below use cells 4
     * and 5.
     */
    private static String decryptSite1(final int n, final long n2) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String decryptSite2(final int n, final long n2) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static String decryptSite3(final int n, final long n2) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Holds either a resolved value or the LinkageError that resolving it produced.
     */
    private static final class Linkage
    {
        /**
         * Cells 0, 2, 4 and 5 hold call sites, 1 and 3 hold bootstrap handles.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * First writer wins: threads that race get back the one stored cell, not their own new
         * one.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs a bootstrap handle and checks that it returned a CallSite whose target type equals
         * the requested MethodType in array[2].
         */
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
            catch (Error thrown) {
                throw thrown;
            }
            catch (Throwable thrown2) {
                throw new BootstrapMethodError(thrown2);
            }
        }
        
        /**
         * Requires at least two parameters with a Lookup first; identity on the class in array[2]
         * casts the result to that type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error thrown) {
                throw thrown;
            }
            catch (Throwable thrown2) {
                throw new BootstrapMethodError(thrown2);
            }
        }
        
        /**
         * Converts a reflective exception to the matching LinkageError; the checks run in order,
         * so the last one that matches decides the type.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the underlying cause when there is one, otherwise the exception itself.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }
        
        /**
         * Same unchecked rethrow as rethrow, for use inside this class.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}

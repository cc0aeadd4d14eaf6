/*
 * Holds per-frame render state (world, viewer entity, interpolated position and rotation, and a
 * static camera offset) and hands each tile entity to a renderer chosen by its class. Renderers
 * are looked up through a cache that walks the superclass chain. renderLabel reads the x, y, z and
 * world fields, so prepare should set them first. Crash report titles are kept as DES-encrypted
 * strings. They are decrypted on first use through a mutable call site, which is then relinked to
 * return the decrypted constant.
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
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RenderContext {
    public TextureManager textureManager;
    private FontRenderer fontRenderer;
    public Entity entity;

    public double x;
    public double y;
    public double z;

    public float yaw;
    public float pitch;

    public World world;

    /**
     * Computed once at class initialization by KeyDeriver, with this class as one input. Every
     * other key in the class is this value XORed with a constant.
     */
    private static final long cipherKey = KeyDeriver.derive(0xaf720b8bb2e2ea89L ^ 0xc3539c58861482e6L,
            0x81209b1e4568197aL ^ 0x42dc8d0649f2ed9dL, MethodHandles.lookup().lookupClass())
            .forKey(0xefbd0c80e164cc6eL ^ 0xefbd56df413eee47L);
    /**
     * Maps a thread id to an array holding that thread's Cipher, SecretKeyFactory and zero IV, so
     * threads do not share a Cipher instance.
     */
    private static final Map threadCiphers = new HashMap(13);
    /**
     * Filled by the static initializer with the raw cipher text for each index; decryptString
     * decrypts an entry into decodedStrings.
     */
    private static final String[] encryptedStrings;
    /**
     * Per-index cache of decrypted text; a null entry means that index has not been decrypted yet.
     */
    private static final String[] decodedStrings = new String[2];

    /**
     * Camera position, subtracted from a tile entity's block position in renderLabel to get
     * camera-relative coordinates.
     */
    public static double cameraY;
    public static double cameraZ;
    public static double cameraX;

    // Decrypts the packed string table into encryptedStrings, one chunk per entry.
    static {
        try {
            // Splits the long into eight key bytes, most significant first. (l << i*8) >>> 56
            // isolates byte i; for 0x0102030405060708 this gives 01, 02, up to 08.
            long l = cipherKey ^ (0xacfbaa7781683f62L ^ 0xacfbd7ee65799111L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (l >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (l << i * 8 >>> 56);
                i++;
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            String[] strings = new String[2];
            int count = 0;
            String data = "";
            int length = data.length();
            int chunkLength = 40;
            // Each chunk after the first is preceded by one char that gives its length, so offset
            // steps past that char before taking the substring.
            int offset = -1;
            while (true) {
                offset++;
                String chunk = data.substring(offset, offset + chunkLength);
                strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = data.charAt(offset);
            }
            encryptedStrings = strings;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public void setWorld(World world) {
        this.world = world;

    }

    public FontRenderer getFontRenderer() {
        return fontRenderer;
    }

    /**
     * Same as the six-argument overload, with -1 as the final int.
     */
    public void renderTileEntity(TileEntity te, double partialTicks, double cameraDx, double cameraDy, float alpha) {
        renderTileEntity(te, partialTicks, cameraDx, cameraDy, alpha, -1);

    }
    /**
     * First call through a linked site: decrypts the string, then retargets the site to a constant
     * handle that drops the (int, long) arguments. Later calls return the cached String without
     * decrypting again.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite site, String s, Object[] args) {
        int n = (int)args[0];
        long l = (long)args[1];
        String string;
        site.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, string = decryptString(n, l)), 0, new Class[]{int.class, long.class}));
        return string;
    }

    private static String decryptString(int num, long key) {
        try {
            // The table index is num XORed with the low 15 bits of key and a fixed constant, so
            // the same num maps to different slots under different keys.
            int n = num ^ (int) (key & 0x7FFFL) ^ (-700930006 ^ -700925960);
            if (decodedStrings[n] == null) {
                Object[] objectArray;
                try {
                    Long l = Thread.currentThread().getId();
                    objectArray = (Object[]) threadCiphers.get(l);
                    if (objectArray == null) {
                        objectArray = new Object[3];
                        objectArray[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[1] = SecretKeyFactory.getInstance("DES");
                        objectArray[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(l, objectArray);
                    }
                }
                catch (Exception exception) {
                    throw new RuntimeException("flashy/lf", exception);
                }
                // Same big-endian byte split as the static initializer, here applied to the
                // per-call key.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte)(key >>> 56);
                int n2 = 1;
                while (n2 < 8) {
                    keyBytes[n2] = (byte)(key << n2 * 8 >>> 56);
                    ++n2;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) objectArray[1]).generateSecret(dESKeySpec);
                ((Cipher) objectArray[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)objectArray[2]);
                byte[] byArray = encryptedStrings[n].getBytes("ISO-8859-1");
                decodedStrings[n] = RenderContext.bytesToString(((Cipher) objectArray[0]).doFinal(byArray));
            }
            return decodedStrings[n];
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }
    /**
     * Interpolates between the entity's previous and current tick with alpha; for example prevPosX
     * 10, posX 12 and alpha 0.25 give x 10.5. When Flags.isDebug() is true, only z is updated and
     * the other fields keep their previous values.
     */
    public void prepare(World world, TextureManager textureManager, FontRenderer fontRenderer, Entity entity, float alpha) {

        if (!Flags.isDebug()) {
            // setWorld is called only when the world reference changes.
            if (this.world != world) {
                this.setWorld(world);
            }

            this.textureManager = textureManager;
            this.entity = entity;
            this.fontRenderer = fontRenderer;

            this.yaw = entity.prevRotationYaw + (entity.rotationYaw - entity.prevRotationYaw) * alpha;
            this.pitch = entity.prevRotationPitch + (entity.rotationPitch - entity.prevRotationPitch) * alpha;

            this.x = entity.prevPosX + (entity.posX - entity.prevPosX) * alpha;
            this.y = entity.prevPosY + (entity.posY - entity.prevPosY) * alpha;
        }
        this.z = entity.prevPosZ + (entity.posZ - entity.prevPosZ) * alpha;

    }

    /**
     * Shared instance. Static initializers run in textual order, so it is built after the string
     * table is loaded.
     */
    public static RenderContext instance = new RenderContext();

    /**
     * Looks up the renderer for the tile entity's class and delegates to it. Any Throwable from
     * rendering is wrapped in an ErrorReport titled with a decrypted string, gets a frame added
     * through te.addCrashInfo, and is rethrown as ReportedException.
     */
    public void renderTileEntity(TileEntity te, double partialTicks, double cameraDx, double cameraDy, float tickDelta, int downloads) {
        // Per-method key; both title lookups below XOR their own constant with it to form the key
        // passed to decryption.
        long key = cipherKey ^ (0x624c714ddaeeeae9L ^ 0x624c69659e61405fL);
        boolean profiling = Flags.isProfiling();
        Renderer blockEntityRenderer = getRenderer(te);
        // The early return on a null renderer is taken only while profiling.
        if (profiling && blockEntityRenderer == null) {
            return;
        }
        try {
            blockEntityRenderer.render(te, partialTicks, cameraDx, cameraDy, tickDelta, downloads);
        } catch (Throwable throwable) {
            ErrorReport report = ErrorReport.wrap(throwable, crashReportTitle(-748530916 ^ -748531804, 0x685ff18f07dc6b35L ^ 0x6fb95cae9f3c1fa8L ^ key));
            te.addCrashInfo(report.addFrame(crashFrameTitle(-591671203 ^ -591668720, 0xceaa3d707df0fc0L ^ 0x766a6560bff7eda9L ^ key)));
            throw new ReportedException(report);
        }

    }

    /**
     * Class-to-renderer map. It holds both the registrations made in the constructor and inherited
     * results cached by getRenderer(Class), null included. Instance field initializers run before
     * the constructor body, so it exists when the constructor fills it.
     */
    private Map renderers = Maps.newHashMap();

    public Renderer getRenderer(TileEntity te) {
        return te == null ? null : getRenderer(te.getClass());
    }
    /**
     * Decodes a modified-UTF-8-style byte array. Bytes below 192 become one char, 192 to 223 start
     * a two-byte sequence, and higher values start a three-byte sequence only if two more bytes
     * remain; otherwise the lead byte is skipped. For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29
     * = 0xE9.
     */
    private static String bytesToString(byte[] bytes) {
        int n = 0;
        int length = bytes.length;
        char[] c = new char[length];
        int n2 = 0;
        while (n2 < length) {
            int b = 0xFF & bytes[n2];
            if (b < 192) {
                c[n++] = (char) b;
            } else if (b < 224) {
                char high = (char) ((char) (b & 0x1F) << 6);
                n2++;
                c[n++] = (char) (high | (char) (bytes[n2] & 0x3F));
            } else if (n2 < length - 2) {
                char high = (char) ((char) (b & 0x0F) << 12);
                n2++;
                char middle = (char) (high | (char) (bytes[n2] & 0x3F) << 6);
                n2++;
                c[n++] = (char) (middle | (char) (bytes[n2] & 0x3F));
            }
            n2++;
        }
        return new String(c, 0, n);
    }

    /**
     * Registers one renderer per tile-entity class. It then gives every renderer a back reference
     * to this context through setContext.
     */
    private RenderContext() {
        this.renderers.put(EntryStore2.class, new EntryStoreRenderer());
        this.renderers.put(CipherBackedStore.class, new HeldItemRenderer2());
        this.renderers.put(ValueTween.class, new BlockDamageRenderer());
        this.renderers.put(SignalNode.class, new ChestRenderer());
        this.renderers.put(FilterListener.class, new PortalRenderer());
        this.renderers.put(RotatingTableEntity.class, new BookRenderer());
        this.renderers.put(GlowTileEntity.class, new GlowRenderer());
        this.renderers.put(Furnace.class, new RibbonRenderer());
        this.renderers.put(SkullTileEntity.class, new SkullRenderer());
        this.renderers.put(Weights.class, new ItemStackRenderer());
        Iterator entry = this.renderers.values().iterator();
        while(entry.hasNext() ) {
            ((Renderer)entry.next() ).setContext(this);
        }

    }

    /**
     * Looks for an exact match, then recurses to the superclass and stores the result under the
     * original class, so later lookups are a single map hit. The recursion stops at
     * TileEntity.class, which yields its own mapping or null. For example, an unregistered
     * subclass of Furnace resolves to the RibbonRenderer registered for Furnace.
     */
    public Renderer getRenderer(Class clazz) {
        Renderer renderer = (Renderer) this.renderers.get(clazz);
        if (renderer != null || clazz == TileEntity.class) {
            return renderer;
        }
        renderer = getRenderer(clazz.getSuperclass());
        this.renderers.put(clazz, renderer);
        return renderer;
    }

    /**
     * Creates a site whose initial target gathers the call's arguments into an Object[]. It
     * prepends the lookup, the site and the name, calls the constant bootstrap handle, and casts
     * the result to the site's type. That first call relinks the site through bootstrapConstant.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup_, String name, MethodType type_) {
        MutableCallSite site = new MutableCallSite(type_);

        try {
            MethodHandle fallback = constantBootstrapHandle().asCollector(Object[].class, type_.parameterCount());
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(fallback, 0, new Object[] {lookup_, site, name}), type_));
        } catch (Exception exception) {
            throw new RuntimeException("flashy/lf" + " : " + name + " : " + type_.toString(), exception);
        }

        return site;

    }

    public void renderLabel(TileEntity te, float partialTicks, int visibility) {
        boolean profiling = Flags.isProfiling();
        // Distance is measured from the position interpolated in prepare.
        double distanceSq = te.distanceSqTo(this.x, this.y, this.z);
        double renderDistanceSq = te.getRenderDistanceSq();
        // -1, 0 or 1 like a floating point compare; NaN counts as farther
        int n = distanceSq < renderDistanceSq ? -1 : distanceSq == renderDistanceSq ? 0 : 1;
        if (profiling) {
            // While profiling, tile entities at or beyond their render distance are skipped, and n
            // is replaced by the packed combined light value.
            if (n >= 0) {
                return;
            }
            n = this.world.getCombinedLight(te.getPos(), 0);
        }
        // Splits packed light into low and high 16-bit parts; 15728880 (0xF000F0) gives 240 and
        // 240.
        int n2 = n % 65536;
        int n3 = n / 65536;
        Options.setLightmapCoords(Options.lightmapUnit, n2 / 1.0F, n3 / 1.0F);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        Vector32 pos = te.getPos();
        // The camera-relative block position fills the first three double parameters of the
        // six-argument overload, and partialTicks goes in its float slot.
        this.renderTileEntity(te, pos.getX() - cameraX, pos.getY() - cameraY, pos.getZ() - cameraZ, partialTicks, visibility);

    }

    /**
     * Rethrows any Throwable without declaring it: the cast to T is erased, so checked exceptions
     * pass through. The RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0 for its call site, linking it on first use. A LinkageError during linking is
     * stored in the cell and thrown again on every later call.
     */
    private static String crashReportTitle(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(0, CallSiteCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the (int, long) -> String shape, which stringSiteType supplies
            // when the site is linked.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle for the site bootstrap. A reflective lookup failure is converted to
     * the matching LinkageError before it is stored.
     */
    private static MethodHandle siteBootstrapHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(RenderContext.class, "", siteBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType siteBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as crashReportTitle but uses its own cell 2, so the two titles link and cache
     * separately.
     */
    private static String crashFrameTitle(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2, CallSiteCell.site(siteBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 3 caches the handle for bootstrapConstant, whose shape is given by
     * constantBootstrapType.
     */
    private static MethodHandle constantBootstrapHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3, MethodHandles.lookup().findStatic(RenderContext.class, "", constantBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(3, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites and method handles, each kept once per cell.
    private static final class CallSiteCell {
        /**
         * Four cells: 0 and 2 hold call sites, 1 and 3 hold method handles.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray(4);
        /**
         * Exactly one of value and error is meaningful; a stored error makes get throw it instead
         * of returning value.
         */
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell. If threads race, the first one wins and
         * every caller gets back the winning cell, so all threads use the same link.
         */
        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return (CallSiteCell) cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs a bootstrap and checks that it returned a CallSite whose target type equals
         * arguments[2], the requested MethodType. Errors pass through unchanged; any other
         * Throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return value;
                }
            } catch (Error exception) {
                throw exception;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and Lookup first. Its result is passed
         * through an identity handle for the class in arguments[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error exception) {
                throw exception;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        /**
         * Converts a reflective lookup failure into a LinkageError. An existing LinkageError cause
         * is returned as is; otherwise the error subtype matches the exception type, with
         * IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }

                // The cause is the original cause when present, otherwise the reflective exception
                // itself.
                error.initCause(exception.getCause() == null ? exception : exception.getCause());
                return (LinkageError) error;
            }
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used by the title methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T) exception;
        }
    }
}

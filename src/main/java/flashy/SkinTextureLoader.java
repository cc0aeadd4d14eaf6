/*
 * Turns profile textures into ResourceLocations registered with a TextureManager, and downloads
 * missing images through ImageLoader. requestTextures queues a TextureLoadTask on a shared
 * executor. That task fetches the texture map and hands a TextureDeliveryTask to GameClient2,
 * which calls loadTexture for the skin and cape. getTextures reads a short-lived per-profile cache
 * instead. String constants used by loadTexture come from a DES-encrypted table, decrypted on
 * first use through lazily linked call sites whose handles and failures are memoised in SiteLink
 * cells.
 */
package flashy;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftProfileTexture.Type;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SkinTextureLoader {
    /**
     * With a core size of zero and an unbounded queue, ThreadPoolExecutor never grows past one
     * worker, so submitted requests run one at a time; that worker exits after a minute idle.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(0, 2, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

    /**
     * Per-thread cipher objects for decryptString, keyed by thread id.
     */
    private static final Map threadState = new HashMap<>(13);

    private final MinecraftSessionService sessionService;
    private final TextureManager store;
    private final File directory;
    /**
     * Profile-to-texture-map cache filled by TextureCacheLoader; an entry is dropped 15 seconds
     * after its last access.
     */
    private final LoadingCache cache;
    /**
     * Base value from which the static initializer's key and every key32 are derived by XOR with
     * fixed pairs.
     */
    private static final long key = CachedNode.combine(0x92802a1801229373L ^ 0xbfd0bfebbdb0ea15L, 0xc5ff48e67b75d914L ^ 0x3aa36c1aae23fa74L, MethodHandles.lookup().lookupClass()).findNext(0xfbca6e09f996e9d5L ^ 0xfbca84a8ec6d4ed9L);

    /**
     * Encrypted string table filled by the static initializer; its indices match decryptedStrings.
     */
    private static final String[] strings;
    /**
     * Plaintext for each strings entry, null until decryptString first decodes it.
     */
    private static final String[] decryptedStrings;

    // Decrypts the class's string table.
    static {
        try {
            long l = key ^ 0x395e5beda75fe0ceL ^ 0x395e390fdd08bd8aL;
            Cipher desCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            // Key bytes are l's eight bytes from most to least significant, e.g.
            // 0x0102030405060708 gives 01 02 ... 08; shifting left and then unsigned right by 56
            // isolates byte i.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (l << (i * 8) >>> 56);
            }

            desCipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            String[] decrypted = new String[2];
            int destIdx = 0;
            String data = "";
            int length = "".length();
            int chunkSize = 16;
            int pos = -1;
            // The first chunk is 16 chars; after each chunk one char gives the next chunk's
            // length, and the pos++ at the loop top steps over it. ISO-8859-1 maps each char back
            // to exactly one byte for the cipher.
            while (true) {
                pos++;
                String chunk = data.substring(pos, pos + chunkSize);
                byte[] decrypt = desCipher.doFinal(chunk.getBytes("ISO-8859-1"));
                decrypted[destIdx++] = decodeBytes(decrypt).intern();
                if ((pos += chunkSize) >= length) {
                    break;
                }
                chunkSize = data.charAt(pos);
            }
            strings = decrypted;
            // Plaintext slots start empty and are filled one by one by decryptString.
            decryptedStrings = new String[2];
        } catch (Throwable t) {
            // rethrow lets the original exception escape unwrapped, so class initialization fails
            // with it as the cause.
            throw rethrow(t);
        }
    }

    /**
     * Accessor that lets TextureLoadTask reach the private session service.
     */
    static MinecraftSessionService getSessionService(SkinTextureLoader skinTextureLoader) {
        return skinTextureLoader.sessionService;
    }

    public SkinTextureLoader(TextureManager store, File directory, MinecraftSessionService sessionService) {
        this.store = store;
        this.directory = directory;
        this.sessionService = sessionService;
        this.cache = CacheBuilder.newBuilder().expireAfterAccess(15L, TimeUnit.SECONDS).build(new TextureCacheLoader(this));
    }

    public ResourceLocation getTexture(MinecraftProfileTexture texture, Type type) {
        return loadTexture(texture, type, null);
    }

    // Decodes one-, two- and three-byte character sequences.
    private static String decodeBytes(byte[] bytes) {
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        for (int idx = 0; idx < length; idx++) {
            int value = 0xFF & bytes[idx];
            // Bytes below 0xC0 map straight to a char. 0xC0 to 0xDF start a two-byte form, e.g. C3
            // A9 gives (0x03<<6)|0x29 = 0xE9. A lead of 0xE0 or above is read as three bytes only
            // when two more bytes follow it; otherwise it is skipped.
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char high = (char) ((value & 0x1F) << 6);
                idx++;
                chars[count++] = (char) (high | (bytes[idx] & 0x3F));
            } else if (idx < length - 2) {
                char high = (char) ((value & 0x0F) << 12);
                idx++;
                char middle = (char) (high | (bytes[idx] & 0x3F) << 6);
                idx++;
                chars[count++] = (char) (middle | (bytes[idx] & 0x3F));
            }
        }
        // count can be below length, because each multi-byte form yields one char.
        return new String(chars, 0, count);
    }

    private static String decryptString(int index, long key32) {
        try {
            // The caller's index is unmasked with the low 15 bits of key32 and a fixed constant,
            // so the intended slot is reached only with the matching key.
            index = index ^ (int) (key32 & 0x7FFFL) ^ 0x1757;
            // Each slot is decrypted once and afterwards served from decryptedStrings.
            if (decryptedStrings[index] == null) {
                Object[] state = null;
                try {
                    Long threadId = Thread.currentThread().getId();
                    state = (Object[]) threadState.get(threadId);

                    // The cipher, key factory and zero IV are created once per thread and then
                    // reused, because a Cipher holds mutable state between init and doFinal.
                    if (state == null) {
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        threadState.put(threadId, state);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/lM", e);
                }

                // The DES key is key32's eight bytes, most significant first, as in the static
                // initializer.
                byte[] keyBytes = new byte[8];
                long l = key32;
                keyBytes[0] = (byte) (l >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (l << (i * 8) >>> 56);
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey key = ((SecretKeyFactory) state[1]).generateSecret(spec);
                ((Cipher) state[0]).init(Cipher.DECRYPT_MODE, key, (IvParameterSpec) state[2]);

                byte[] decrypt = strings[index].getBytes("ISO-8859-1");
                decryptedStrings[index] = decodeBytes(((Cipher) state[0]).doFinal(decrypt));
            }

            return decryptedStrings[index];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Resolves the handle for bootstrapConstant once and keeps it in SiteLink cell 0. A lookup
     * failure is stored as a LinkageError, so every later call throws that same error.
     */
    private static MethodHandle bootstrapConstantHandle() {
        SiteLink link = SiteLink.cells.get(0);
        if (link == null) {
            try {
                link = SiteLink.keep(0, MethodHandles.lookup().findStatic(SkinTextureLoader.class, "", bootstrapConstantType()), null);
            } catch (ReflectiveOperationException ex) {
                link = SiteLink.keep(0, null, SiteLink.failure(ex));
            } catch (LinkageError err) {
                link = SiteLink.keep(0, null, err);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * Runs on the first call through a site. It decrypts the string, then retargets the site to a
     * constant that ignores the int and long arguments, so later calls skip decryption.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        MethodHandle target = MethodHandles.constant(String.class, value);
        site.setTarget(MethodHandles.dropArguments(target, 0, new Class[]{int.class, long.class}));
        return value;
    }

    private static MethodType bootstrapConstantType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    /**
     * Builds a mutable site whose first target is bootstrapConstant, with lookup, site and name
     * bound in front and the call's own arguments gathered into an Object[]. explicitCastArguments
     * adapts the Object result to the site's String type.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers type.parameterCount() trailing arguments, which for decryptType
            // are the int and the long.
            MethodHandle constantHandle = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] bootstrapArgs = new Object[3];
            bootstrapArgs[0] = lookup;
            bootstrapArgs[1] = site;
            bootstrapArgs[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(constantHandle, 0, bootstrapArgs), type));
        } catch (Exception e) {
            throw new RuntimeException("flashy/lM" + " : " + name + " : " + type.toString(), e);
        }
        return site;
    }

    /**
     * Same memoising as bootstrapConstantHandle, using cell 2 for the bootstrap method.
     */
    private static MethodHandle bootstrapHandle() {
        SiteLink link = SiteLink.cells.get(2);
        if (link == null) {
            try {
                link = SiteLink.keep(2, MethodHandles.lookup().findStatic(SkinTextureLoader.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                link = SiteLink.keep(2, null, SiteLink.failure(ex));
            } catch (LinkageError err) {
                link = SiteLink.keep(2, null, err);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * Links a call site into cell 1 on first use and calls its current target; after the first
     * call that target is the constant installed by bootstrapConstant.
     */
    private static String decryptSite(int random1, long key32) {
        SiteLink link = SiteLink.cells.get(1);
        if (link == null) {
            try {
                link = SiteLink.keep(1, SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError err) {
                link = SiteLink.keep(1, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(random1, key32);
        } catch (Throwable oriThrow) {
            // pass rethrows whatever the target threw, checked or not, without wrapping.
            throw SiteLink.pass(oriThrow);
        }
    }

    /**
     * A separate site in cell 3, so its strings are cached independently of decryptSite's.
     */
    private static String decryptSiteAgain(int random1, long key32) {
        SiteLink link = SiteLink.cells.get(3);
        if (link == null) {
            try {
                link = SiteLink.keep(3, SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError err) {
                link = SiteLink.keep(3, null, err);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(random1, key32);
        } catch (Throwable oriThrow) {
            throw SiteLink.pass(oriThrow);
        }
    }

    /**
     * Returns at once; the fetch runs on the executor and delivery follows through
     * GameClient2.postTask.
     */
    public void requestTextures(GameProfile profile, TextureCallback callback, boolean requireSecure) {
        executor.submit(new TextureLoadTask(this, profile, requireSecure, callback));
    }

    public ResourceLocation loadTexture(MinecraftProfileTexture texture, Type type, TextureCallback callback) {
        long key32 = key ^ 0x7dee825e1e2bc6e1L ^ 0x7deee13780894d1eL;
        boolean alternate = NumberProcessor.isAlternate();
        // The location is a decrypted prefix plus the texture hash, so equal hashes share one
        // location and one stored texture.
        ResourceLocation location = new ResourceLocation(decryptSite(-2042932493 ^ -2042938923, 0xfbcd6f429bbe8b54L ^ 0xa7e41584a02cf893L ^ key32) + texture.getHash());

        ImageProcessor handler = store.getHandler(location);
        // An already registered location is reused without downloading. In the normal mode it
        // returns straight away, after notifying callback if one was given.
        if (handler != null) {
            if (!alternate && callback == null) {
                return location;
            }
            callback.onTextureLoaded(type, location, texture);
            if (!alternate) {
                return location;
            }
        }

        // Files are bucketed by the first two hash characters, e.g. hash ab12cd goes to
        // directory/ab/ab12cd. Hashes of two characters or fewer use a decrypted fallback
        // directory.
        String pref = (texture.getHash().length() > 2) ? texture.getHash().substring(0, 2) : decryptSiteAgain(1193519014 ^ 1193534596, 0x30897cf76b148772L ^ 0x3b9ee7bc063c5cb0L ^ key32);

        File output = new File(new File(directory, pref), texture.getHash());
        // Only skins get a SkinImageFilter; capes pass through unfiltered.
        ImageOp filter = (type == Type.SKIN) ? new SkinImageFilter() : null;

        ImageLoader loader = new ImageLoader(output, texture.getUrl(), DefaultSkins.getDefault(), new TextureDownloadCallback(this, filter, callback, type, location, texture));
        // The location is returned before any download completes; TextureDownloadCallback.finish
        // reports to callback.
        store.attach(location, loader);
        return location;
    }

    /**
     * On a miss, getUnchecked loads through TextureCacheLoader and wraps checked failures in an
     * unchecked exception.
     */
    public Map getTextures(GameProfile profile) {
        return (Map) this.cache.getUnchecked(profile);
    }

    /**
     * Throws ex as an unchecked type through generic erasure, so checked exceptions escape
     * unwrapped; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    /**
     * Write-once slots, each holding a resolved handle or call site, or the LinkageError raised
     * while resolving it.
     */
    private static final class SiteLink {
        static final AtomicReferenceArray<SiteLink> cells = new AtomicReferenceArray<SiteLink>(4);
        final Object core;
        final LinkageError fault;

        static SiteLink keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first stored value if two threads race, and both threads
            // then read back that same entry.
            cells.compareAndSet(index, null, new SiteLink(value, error));
            return cells.get(index);
        }

        SiteLink(Object value, LinkageError error) {
            this.core = value;
            this.fault = error;
        }

        Object get() {
            if (this.fault != null) {
                throw this.fault;
            }
            return this.core;
        }

        /**
         * Invokes a bootstrap method and checks that it returned a CallSite whose target type
         * equals the requested type in args[2]; failures other than Error become
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error re) {
                throw re;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Invokes a bootstrap method for a constant, requiring a Lookup as the first parameter,
         * and casts the result to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error re) {
                throw re;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Maps reflective lookup failures to their LinkageError counterparts, e.g.
         * NoSuchMethodException to NoSuchMethodError, and keeps the underlying cause.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            IncompatibleClassChangeError icce = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                icce = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                icce = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                icce = new NoSuchFieldError(ex.getMessage());
            }
            icce.initCause(ex.getCause() == null ? ex : ex.getCause());
            return icce;
        }

        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            throw (T) ex;
        }
    }
}

/*
 * Loads an image resource through a resource manager and, unless ControlFlags is set, uploads it
 * as a texture with blur and clamp settings read from the resource's animation metadata. Strings
 * it needs, such as the metadata section name and the warning text, are stored DES-encrypted: the
 * static initializer does a first decryption pass into strings, and decryptString does a second
 * pass per entry on demand. render reaches decryptString through decryptStringSite methods, which
 * lazily build a MutableCallSite whose first call decrypts and then rewires the site to return a
 * constant. Linkage keeps each lazily resolved handle or call site, or the LinkageError from
 * resolving it, in one of four atomic cells.
 */
package flashy;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceImageLoader extends AbstractTexture {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Output of the static initializer's pass; decryptString decrypts each entry again with its
     * own key, reading the chars as ISO-8859-1 bytes.
     */
    private static final String[] strings;
    /**
     * Derived once per class; the static initializer and render XOR it with a constant to form
     * their local keys, so any change here changes every value they decrypt.
     */
    private static final long CLASS_KEY = ClassKeys.forClass(0xc64b8e396b641e4aL ^ 0x9ecd8f4bd0c1b338L,
            0x547c658803719987L ^ 0x406350b58b6998e0L, MethodHandles.lookup().lookupClass())
            .derive(0xc7b7d703677839f7L ^ 0xc7b764699a77e036L);
    /**
     * When true, every guarded branch executes throw null, which raises a NullPointerException.
     */
    public static boolean assertionsDisabled;
    /**
     * Holds decryptString results by index; a null entry means that index has not been decrypted
     * yet. Its length matches strings.
     */
    private static final String[] cache;
    protected final ResourceLocation source;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV so decryptString reuses
     * them instead of creating new ones on every call.
     */
    private static final Map threadParams = new HashMap<>(13);

    static {
        try {
            long key = CLASS_KEY ^ (0x49590bb9d6538afL ^ 0x495b1c3406647ecL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Splits the 64-bit key into eight bytes, most significant first: byte i is the key
            // shifted left 8*i bits then right 56, so for 0x0102030405060708 byte 2 is 0x03.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);

            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
                if (assertionsDisabled) {
                    throw null;
                }
            }

            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[2];
            int count = 0;
            String encrypted = "";
            int length = "".length();
            // The first chunk is 16 chars long; each later length is read from the char that
            // precedes its chunk.
            int chunkLength = 16;
            int offset = -1;

            // Each chunk after the first is prefixed by a char holding its length.
            while (true) {
                // Steps past the length char read at the end of the previous pass; on the first
                // pass this moves -1 to 0. For example, chunk one spans 0..15, char 16 holds
                // length n, and the next chunk starts at 17.
                offset++;
                String chunk = encrypted.substring(offset, offset + chunkLength);
                if (assertionsDisabled) {
                    throw null;
                }
                // Chars map one-to-one to bytes via ISO-8859-1, so the ciphertext survives storage
                // in a String.
                String value = toModifiedUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if (assertionsDisabled) {
                    throw null;
                }
                decoded[count++] = value;
                // Stops once the offset reaches the total length, so no length char is read past
                // the end.
                if ((offset += chunkLength) >= length) {
                    break;
                }
                chunkLength = encrypted.charAt(offset);
                if (assertionsDisabled) {
                    throw null;
                }
            }

            strings = decoded;
            cache = new String[2];
            if (assertionsDisabled) {
                throw null;
            }
        } catch (Throwable thrown) {
            // Rethrows the original failure unwrapped, checked ones included; the JVM then reports
            // it as a class initialization failure.
            throw sneakyThrow(thrown);
        }
    }

    public ResourceImageLoader(ResourceLocation source) {
        super();
        this.source = source;
    }

    @Override
    public void render(ResourceManager3 manager) throws IOException {
        long key = CLASS_KEY ^ (0x2444472f85d7e22fL ^ 0x24447f16a3ca4547L);
        // Runs before the resource is opened, so it happens even when reading then fails.
        this.deleteTexture();
        // When set, the image is still read and the stream handled, but nothing is uploaded.
        boolean skipUpload = ControlFlags.isSet();
        InputStream inputstream = null;

        try {
            Resource2 iresource = manager.getResource(this.source);
            inputstream = iresource.getInputStream();
            // The whole image is decoded before any metadata is consulted, so an unreadable image
            // ends render with an IOException.
            BufferedImage bufferedimage = TextureUtil.readImage(inputstream);
            boolean flag = false;
            boolean flag1 = false;
            boolean hasMetadata = iresource.hasMetadata();
            if (!skipUpload) {
                if (hasMetadata) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    try {
                        // The section name comes from decryptStringSite; its second argument is a
                        // mask XORed with the local key, so the result depends on CLASS_KEY.
                        AnimationData animationdata = (AnimationData) iresource.getMetadata(
                                decryptStringSite(24772, 0xd43f7ede841d01eaL ^ 0xdc9f3c4d2969d86fL ^ key));
                        if (animationdata != null) {
                            if (assertionsDisabled) {
                                throw null;
                            }
                            flag = animationdata.isBlur();
                            flag1 = animationdata.isClamp();
                        }
                    } catch (RuntimeException runtimeexception) {
                        // A RuntimeException while reading metadata only logs a warning with the
                        // source; upload still goes ahead with blur and clamp both false.
                        logger.warn(decryptStringSite2(23569, 0x40a8ef70922e0e92L ^ 0x774b4d92ec38ebc3L ^ key)
                                + this.source, runtimeexception);
                    }
                }

                TextureUtil.uploadImageWithFlags(this.getKind(), bufferedimage, flag, flag1);
            }
            if (assertionsDisabled) {
                throw null;
            }
        } finally {
            if (skipUpload || inputstream != null) {
                if (!skipUpload && assertionsDisabled) {
                    throw null;
                }
                inputstream.close();
            }
        }

    }

    /**
     * Returns a site typed as requested whose target is the handle from bootstrapHandle, with
     * lookup, site and name bound in front and the call's own arguments gathered into an Object[].
     * For type (int,long)String the array holds two elements.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite mutableCallSite = new MutableCallSite(type);

        try {
            MethodHandle h = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
            Object[] initial = new Object[]{lookup, mutableCallSite, name};
            // explicitCastArguments adapts the Object-returning handle to the exact site type so
            // invokeExact on the site matches.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(h, 0, initial), type));
        } catch (Exception e) {
            // Wraps the failure with the site name and type so the failing link can be identified.
            throw new RuntimeException("flashy/kL" + " : " + name + " : " + type.toString(), e);
        }

        if (assertionsDisabled) {
            throw null;
        }
        return mutableCallSite;
    }

    /**
     * Decrypts using args[0] as the id and args[1] as the mask, then replaces the site target with
     * a constant that ignores both arguments, so later calls through the site skip decryption
     * entirely.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String string = decryptString((Integer) args[0], (Long) args[1]);
        MethodHandle handle = MethodHandles.constant(String.class, string);
        site.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
        return string;
    }

    private static String decryptString(int encryptStringId, long encryptStringMask) {
        try {
            // The id and low 15 bits of the mask choose the slot: id 0 with mask low bits 19619
            // gives 0 ^ 19619 ^ 19618 = 1. The result must be 0 or 1, the length of cache and
            // strings.
            int index = encryptStringId ^ (int) (encryptStringMask & 0x7FFFL) ^ 19618;
            if (cache[index] == null) {
                Object[] params;
                try {
                    // Looks up or creates this thread's cipher objects, so concurrent callers do
                    // not share one Cipher's state.
                    Long threadId = Thread.currentThread().getId();
                    params = (Object[]) threadParams.get(threadId);
                    if (params == null) {
                        params = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadParams.put(threadId, params);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/kL", e);
                }

                // Same byte split as the static initializer, here applied to the mask.
                byte[] key = new byte[8];
                key[0] = (byte) (int) (encryptStringMask >>> 56);

                for (int i = 1; i < 8; ++i) {
                    key[i] = (byte) (int) (encryptStringMask << i * 8 >>> 56);
                    if (assertionsDisabled) {
                        throw null;
                    }
                }

                DESKeySpec spec = new DESKeySpec(key);
                SecretKey secretKey = ((SecretKeyFactory) params[1]).generateSecret(spec);
                ((Cipher) params[0]).init(2, secretKey, (IvParameterSpec) params[2]);
                byte[] bytes = strings[index].getBytes("ISO-8859-1");
                cache[index] = toModifiedUtf(((Cipher) params[0]).doFinal(bytes));
            }
            return cache[index];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes modified UTF-8: a lead byte below 192 is copied as a char, 192 to 223 starts a
     * two-byte sequence, and 224 or more starts a three-byte one. For example 0xC3 0xA9 gives (3
     * << 6) | 41 = 233. chars is sized to the byte count as an upper bound and count trims it.
     */
    private static String toModifiedUtf(byte[] bytes) {
        int count = 0;
        char[] chars = new char[bytes.length];
        int position = 0;

        while (position < chars.length) {
            int current;
            if ((current = bytes[position] & 255) < 192) {
                chars[count++] = (char) current;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (current < 224) {
                chars[count++] = (char) ((char) (current & 31) << 6 | (char) (bytes[++position] & 63));
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (position < chars.length - 2) {
                chars[count++] = (char) ((char) (current & 15) << 12 | (char) ((bytes[++position] & 63) << 6) | (char) (bytes[++position] & 63));
            }

            ++position;
            if (assertionsDisabled) {
                throw null;
            }
        }

        return new String(chars, 0, count);
    }

    /**
     * The cast to the erased type parameter lets a checked exception escape undeclared; the return
     * type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Resolves the call site in cell 1 once, through the handle from siteBootstrapHandle with a
     * (int,long)String type, then invokes it with exactly that signature.
     */
    private static String decryptStringSite(int encryptStringId, long encryptStringMask) {
        Object value = Linkage.cells.get(1);
        if (value == null) {
            try {
                value = Linkage.keep(1, Linkage.site(siteBootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptType()}), (LinkageError) null);
            } catch (LinkageError error) {
                // A linkage failure is stored too, so every later call rethrows the same error
                // through Linkage.get.
                value = Linkage.keep(1, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) Linkage.get(value)).getTarget().invokeExact(encryptStringId, encryptStringMask);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same as decryptStringSite but with cell 3, so each caller keeps its own site and cached
     * constant.
     */
    private static String decryptStringSite2(int encryptStringId, long encryptStringMask) {
        Object value = Linkage.cells.get(3);
        if (value == null) {
            try {
                value = Linkage.keep(3, Linkage.site(siteBootstrapHandle(), new Object[]{MethodHandles.lookup(), "", decryptType()}), (LinkageError) null);
            } catch (LinkageError error) {
                value = Linkage.keep(3, (Object) null, error);
            }
        }

        try {
            return (String) ((CallSite) Linkage.get(value)).getTarget().invokeExact(encryptStringId, encryptStringMask);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches in cell 0 a handle to a static method of this class typed by bootstrapType, the
     * signature bootstrapString has; reflective failures become LinkageErrors via Linkage.failure.
     */
    private static MethodHandle bootstrapHandle() {
        Object value = Linkage.cells.get(0);
        if (value == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(ResourceImageLoader.class, "", bootstrapType());
                value = Linkage.keep(0, handle, (LinkageError) null);
            } catch (ReflectiveOperationException error) {
                value = Linkage.keep(0, (Object) null, Linkage.failure(error));
            } catch (LinkageError error) {
                value = Linkage.keep(0, (Object) null, error);
            }
        }

        return (MethodHandle) Linkage.get(value);
    }

    /**
     * Like bootstrapHandle, but cell 2 and siteBootstrapType, the signature bootstrap has.
     */
    private static MethodHandle siteBootstrapHandle() {
        Object value = Linkage.cells.get(2);
        if (value == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(ResourceImageLoader.class, "", siteBootstrapType());
                value = Linkage.keep(2, handle, (LinkageError) null);
            } catch (ReflectiveOperationException error) {
                value = Linkage.keep(2, (Object) null, Linkage.failure(error));
            } catch (LinkageError error) {
                value = Linkage.keep(2, (Object) null, error);
            }
        }

        return (MethodHandle) Linkage.get(value);
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    private static MethodType siteBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    private static final class Linkage {
        /**
         * Cell 0 holds bootstrapHandle's result, 1 decryptStringSite's site, 2
         * siteBootstrapHandle's result and 3 decryptStringSite2's site.
         */
        static final AtomicReferenceArray cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means only the first stored Linkage wins; the cell's current
         * content is returned, which may be another thread's result.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            Linkage linkage = new Linkage(value, error);
            cells.compareAndSet(cell, (Object) null, linkage);
            return (Linkage) cells.get(cell);
        }

        /**
         * Throws a stored error; any value that is not a Linkage passes through unchanged.
         */
        static Object get(Object value) {
            if (value instanceof Linkage) {
                Linkage linkage = (Linkage) value;
                if (linkage.error != null) {
                    throw linkage.error;
                }

                value = linkage.value;
            }

            return value;
        }

        /**
         * Accepts the result only if it is a CallSite whose target type equals the requested type
         * in args[2]; Errors pass through and other throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object[] args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object[] args) {
            try {
                // Requires at least two parameters with a Lookup first, then casts the result to
                // the class in args[2] through an identity handle.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Object value = bootstrap.invokeWithArguments(args);
                    return MethodHandles.identity((Class) args[2]).invoke(value);
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subclass; later checks override
         * earlier ones, and the cause is kept.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            } else {
                LinkageError failure = new IncompatibleClassChangeError(error.getMessage());
                if (error instanceof IllegalAccessException) {
                    failure = new IllegalAccessError(error.getMessage());
                }

                if (error instanceof NoSuchMethodException) {
                    failure = new NoSuchMethodError(error.getMessage());
                }

                if (error instanceof NoSuchFieldException) {
                    failure = new NoSuchFieldError(error.getMessage());
                }

                ((Throwable) failure).initCause(error.getCause() != null ? error.getCause() : error);
                return (LinkageError) failure;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

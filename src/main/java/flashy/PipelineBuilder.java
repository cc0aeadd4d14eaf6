/*
 * Gathers quads into a general list and one list per Direction2 side, and build turns them into a
 * Pipeline. A builder either starts empty from a TranslationBundle's ordered, parallel and policy
 * values, or copies a Handle. When copying, every side list and then the general list is re-added,
 * with each quad wrapped in a TextureUvMapper for the given translation. The executor must be set,
 * or taken over from the copied Handle, before build. A static key is derived when the class loads
 * and feeds the message build throws when no executor is set.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PipelineBuilder
{
    private final List<BakedQuad> handlers;
    private final List<List<BakedQuad>> handlersByPhase;
    private final boolean ordered;
    private AnimatedSprite executor;
    private boolean parallel;
    private BodyPose policy;
    /**
     * Derived once in the static block, and the other longs here are computed from it by XOR with
     * constants.
     */
    private static final long key;
    /**
     * Decrypted in the static block and used as the exception message when build finds no
     * executor.
     */
    private static final String nullExecutorMessage;
    private static boolean assertionsOff;
    
    public PipelineBuilder(final TranslationBundle translationBundle) {
        this(translationBundle.isOrdered(), translationBundle.isParallel(), translationBundle.getPolicy());
    }
    
    public PipelineBuilder setExecutor(final AnimatedSprite executor) {
        this.executor = executor;
        return this;
    }
    
    /**
     * Each quad of the handle's general list is wrapped with translation and appended in the
     * source's order, and any runtime exception from the handle or the wrapper passes out
     * unchanged.
     */
    private void addAllHandlers(final Handle handle, final AnimatedSprite translation) {
        try {
            for (final BakedQuad quad : handle.getHandlers()) {
                this.addHandler(new TextureUvMapper(quad, translation));
            }
        }
        catch (RuntimeException ex) {
            throw passThrough(ex);
        }
    }
    
    public Handle build() {
        final long n = PipelineBuilder.key ^ (0xAAFF56FDE7FC0AA7L ^ 0xAAFF3447A95669B2L);
        try {
            if (this.executor == null) {
                throw new RuntimeException(PipelineBuilder.nullExecutorMessage);
            }
        }
        catch (RuntimeException ex) {
            throw passThrough(ex);
        }
        // The builder's own list objects go into the Pipeline, not copies, so handlers added
        // through this builder after build also appear in the built Pipeline.
        return new Pipeline(this.handlers, this.handlersByPhase, this.ordered, this.parallel, this.executor, this.policy);
    }
    
    /**
     * Appends each quad from the handle's list for side, wrapped with translation, to this
     * builder's list for the same side.
     */
    private void addHandlersFor(final Handle handle, final AnimatedSprite translation, final Direction2 side) {
        final long n = PipelineBuilder.key ^ (0x20CEB6F1E4B5C467L ^ 0x20CEF2979B591CE1L);
        final boolean enabledFlagA = Flags.isEnabledFlagA();
        final Iterator<BakedQuad> iterator = handle.getHandlersFor(side).iterator();
        // without the flag, the first quad is taken before the hasNext check
        if (!enabledFlagA) {
            this.addHandlerFor(side, new TextureUvMapper(iterator.next(), translation));
        }
        while (iterator.hasNext()) {
            this.addHandlerFor(side, new TextureUvMapper(iterator.next(), translation));
        }
    }
    
    public PipelineBuilder(final Handle handle, final AnimatedSprite translation) {
        this(handle.isOrdered(), handle.isParallel(), handle.getPolicy());
        final long n = PipelineBuilder.key ^ (0xCB337E13363D8822L ^ 0xCB3361B6E77B7BCBL);
        final boolean b = Flags.isEnabledFlagB();
        // The copy keeps the source handle's executor, so build can succeed without setExecutor as
        // long as that executor is not null.
        this.executor = handle.getExecutor();
        final Direction2[] values = Direction2.values();
        final int length = values.length;
        int i = 0;
        // with the flag, the first side is taken before the bound check
        if (b) {
            this.addHandlersFor(handle, translation, values[i]);
            ++i;
        }
        while (i < length) {
            this.addHandlersFor(handle, translation, values[i]);
            ++i;
        }
        // Side lists are filled first and the general list last, each in the source's order.
        this.addAllHandlers(handle, translation);
    }
    
    private PipelineBuilder(final boolean ordered, final boolean parallel, final BodyPose policy) {
        final long n = PipelineBuilder.key ^ (0x9A822455C02103BL ^ 0x9A87EAE205290C7L);
        final boolean b = Flags.isEnabledFlagA();
        this.handlers = Lists.newArrayList();
        // One empty list is made for each Direction2 value, so addHandlerFor can index by ordinal
        // from the start, and the capacity of 6 is only a sizing hint.
        this.handlersByPhase = Lists.newArrayListWithCapacity(6);
        final Direction2[] values = Direction2.values();
        int i = 0;
        // without the flag, the first list is added before the bound check
        if (!b) {
            this.handlersByPhase.add(Lists.newArrayList());
            ++i;
        }
        while (i < values.length) {
            this.handlersByPhase.add(Lists.newArrayList());
            ++i;
        }
        this.ordered = ordered;
        this.parallel = parallel;
        this.policy = policy;
    }
    
    public PipelineBuilder addHandlerFor(final Direction2 side, final BakedQuad e) {
        // The side's ordinal picks its list, which the constructor created in advance, and the
        // builder is returned for chaining.
        this.handlersByPhase.get(side.ordinal()).add(e);
        return this;
    }
    
    public PipelineBuilder addHandler(final BakedQuad e) {
        this.handlers.add(e);
        return this;
    }
    
    private static RuntimeException passThrough(final RuntimeException ex) {
        // Hands back the same exception, so throw passThrough(ex) rethrows it untouched.
        return ex;
    }
    
    static {
        key = KeyDeriver.derive(0x4C14E551C31D4A28L ^ 0x8FFF95AE6979E0EEL, 0xC7F217079C4007C8L ^ 0xFD5329CB207F775L, MethodHandles.lookup().lookupClass()).unlock(0xF41FDDE7A4E58CA2L ^ 0xF41FBCD429118B09L);
        try {
            final long resourceDecryptionKey = PipelineBuilder.key ^ (0xC7941F42C989EDECL ^ 0xC79432AB781C650BL);
            final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int decrypt_MODE = Cipher.DECRYPT_MODE;
            // The derived long is split into eight bytes, most significant first, to form the DES
            // key, e.g. a value whose top byte is 0x12 puts 0x12 in the first slot.
            final SecretKey generateSecret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] { (byte)(resourceDecryptionKey >>> 56), (byte)(resourceDecryptionKey << 8 >>> 56), (byte)(resourceDecryptionKey << 16 >>> 56), (byte)(resourceDecryptionKey << 24 >>> 56), (byte)(resourceDecryptionKey << 32 >>> 56), (byte)(resourceDecryptionKey << 40 >>> 56), (byte)(resourceDecryptionKey << 48 >>> 56), (byte)(resourceDecryptionKey << 56 >>> 56) }));
            final byte[] array = new byte[8];
            // CBC decryption needs an eight-byte initialization vector, supplied here as a fresh
            // byte array.
            instance.init(decrypt_MODE, generateSecret, new IvParameterSpec(array));
            final byte[] bytes = "".getBytes("ISO-8859-1");
            if (PipelineBuilder.assertionsOff) {
                throw null;
            }
            // The decrypted bytes are turned into text and interned before being stored.
            final String s = decodeBytes(instance.doFinal(bytes)).intern();
            nullExecutorMessage = s;
        }
        catch (Throwable undeclared) {
            // Any failure, checked or not, leaves through rethrow without wrapping, so loading the
            // class fails.
            throw rethrow(undeclared);
        }
    }
    
    // Turns the decrypted bytes into chars, taking one to three bytes per char.
    private static String decodeBytes(final byte[] a) {
        int n = 0;
        // Each char uses at least one byte, so an array as long as the input always has room, and
        // n counts the chars actually written.
        final char[] array = new char[a.length];
        for (int i = 0; i < array.length; ++i) {
            final int n2 = 0xFF & a[i];
            if (n2 < 0xC0) {
                array[n++] = (char)n2;
            }
            else if (n2 < 0xE0) {
                // A two-byte sequence joins the low five bits of the lead byte with the low six
                // bits of the next, e.g. 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                array[n++] = (char)((char)(n2 & 0x1F) << 6 | (char)(a[++i] & 0x3F));
            }
            else if (i < a.length - 2) {
                array[n++] = (char)((char)(n2 & 0x0F) << 12 | (char)(a[++i] & 0x3F) << 6 | (char)(a[++i] & 0x3F));
            }
        }
        // Only the first n chars form the result, since multi-byte sequences leave the tail of the
        // array unused.
        return new String(array, 0, n);
    }
    
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // The unchecked cast to the inferred T lets any Throwable, even a checked one, be thrown
        // without being declared or wrapped.
        throw (T)t;
    }
}

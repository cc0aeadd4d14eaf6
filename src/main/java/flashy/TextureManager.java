/*
 * Keeps a map from resource location to image processor, rendering each processor against the
 * owning resource manager when it is attached and storing it, or a fallback when loading hits an
 * I/O error. register finds or creates a loader and binds its texture, release unbinds it, and
 * createKey builds numbered locations for dynamic textures. When Flags.isEnabled() is true, start
 * deletes and drops entries whose path has a decoded prefix, then re-attaches the rest; reset
 * forwards to the listener chains. Log text and crash labels come from decode, which decrypts
 * entries of a static DES-encrypted table keyed from keySeed.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TextureManager implements Resettable, Linkable
{
    private static final Logger log;
    /**
     * Location to processor; attach is the only method that writes entries and start the only one
     * that removes them.
     */
    private final Map handlers;
    /**
     * Chains whose first attach succeeded; reset casts each to Resettable, so every chain added
     * must implement it or reset throws ClassCastException.
     */
    private final List listeners;
    /**
     * Per-name counter used by createKey; the first call for a name stores 1 and each later call
     * one more.
     */
    private final Map counters;
    private ResourceManager3 owner;
    /**
     * Seed from which the static table key and each method's local key are derived by xor with a
     * constant.
     */
    private static final long keySeed = CachedNode.combine(0x614201643bba7bf2L ^ 0x5aae01a76e9a9c1bL,
            0xac479cbb8341695dL ^ 0x25da0ba171b2c4e7L, MethodHandles.lookup().lookupClass())
            .findNext(0xde3c9771aadd825eL ^ 0xde3c951795e7dc3dL);
    public static boolean disabledFlag;
    private static final String[] strings;
    /**
     * Thread id to an array of Cipher, SecretKeyFactory and zero IV, so each thread reuses its own
     * cipher objects.
     */
    private static final Map threadCiphers;
    private static final String firstString;
    
    /**
     * Holds each decrypted entry at the same index as its encrypted form in strings.
     */
    private static final String[] decodedCache;
    
    // Decrypts the encrypted string table in chunks; each following chunk length is stored in the blob itself.
    static {
        try {
            threadCiphers = new HashMap<>(13);
            final long key = TextureManager.keySeed ^ (0xc736ff8baa6ded38L ^ 0xc73695993136b52bL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Splits the key into big-endian bytes: byte i is (key << 8i) >>> 56, so key
            // 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] decrypted = new String[10];
            int count = 0;
            String blob = "";
            int blobLength = "".length();
            int chunkLength = 24;
            int position = -1;
            boolean lastBlob = false;
            while (true) {
                position++;
                // Incrementing position first skips the one-character length prefix read at the
                // end of the previous chunk.
                final String chunk = blob.substring(position, position + chunkLength);
                // doFinal resets the cipher, so one initialized instance decrypts every chunk;
                // ISO-8859-1 maps each char to a single byte.
                decrypted[count++] = decrypt(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((position += chunkLength) < blobLength) {
                    // The character after a chunk gives the next chunk's length, so chunks may
                    // differ in size.
                    chunkLength = blob.charAt(position);
                    continue;
                }
                if (lastBlob) {
                    break;
                }
                // After the first blob is used up, a second one is read with a starting chunk
                // length of 32, and the loop ends when that one is used up too.
                blob = "";
                blobLength = "".length();
                chunkLength = 32;
                position = -1;
                lastBlob = true;
            }
            strings = decrypted;
            decodedCache = new String[10];
            // strings and decodedCache must be assigned before this call, since decode reads both.
            firstString = decode((int) ((long) -656982197 ^ -656967517), 0x6cfece2dd51b965dL ^ 0x4aa47ede3988086bL ^ key);
            log = LogManager.getLogger();
        }
        catch (Throwable t) {
            // Any crypto failure propagates out of the initializer, so class initialization fails.
            throw sneakyThrow(t);
        }
    }
    
    public TextureManager(final ResourceManager3 owner) {
        this.handlers = Maps.newHashMap();
        this.listeners = Lists.newArrayList();
        this.counters = Maps.newHashMap();
        this.owner = owner;
    }
    
    /**
     * Only a chain whose attach succeeds is kept for reset; a failed one still sits in the handler
     * map as the fallback.
     */
    public boolean addListener(final ResourceLocation ah, final ImageProcessorChain imageProcessorChain) {
        final long n = TextureManager.keySeed ^ (0xc0a80b74b7a5f005L ^ 0xc0a8176ec3b4a940L);
        if (this.attach(ah, imageProcessorChain)) {
            this.listeners.add(imageProcessorChain);
            return true;
        }
        return false;
    }
    
    @Override
    public void start(final ResourceManager3 resourceManager3) {
        final long n = TextureManager.keySeed ^ (0x9d1e01f502372892L ^ 0x9d1e5448711c8fbcL);
        final boolean enabled = Flags.isEnabled();
        GameContext.log(decode((int) ((long) 1335486722 ^ 1335473027), 0x5ab3da9d93efc95bL ^ 0x267025d47e1a353fL ^ n));
        GameContext.debug(decode((int) ((long) 1842678980 ^ 1842701552), 0x79c5e01f8cbd47ecL ^ 0x7ec3eb136bfd093cL ^ n) + GameContext.getDescription());
        final Iterator iterator = this.handlers.keySet().iterator();
        // state 1: check for a next key, state 0: take the next key
        int state = enabled ? 1 : 0;
        while (true) {
            boolean hasNext;
            if (state != 0) {
                hasNext = iterator.hasNext();
            }
            else {
                final ResourceLocation resourceLocation = (ResourceLocation) iterator.next();
                // hasNext is reused here to mean the key's path starts with the decoded prefix.
                hasNext = resourceLocation.getPath().startsWith(decode((int) ((long) 223183149 ^ 223209147), 0x71ee3220b8442addL ^ 0x20d05052c9476bacL ^ n));
                if (enabled) {
                    if (hasNext) {
                        final ImageProcessor imageProcessor = (ImageProcessor) this.handlers.get(resourceLocation);
                        // Textures are deleted before removal so the mapping is not dropped while
                        // its texture is still held.
                        if (imageProcessor instanceof AbstractTexture) {
                            if (TextureManager.disabledFlag) {
                                throw null;
                            }
                            ((AbstractTexture) imageProcessor).deleteTexture();
                        }
                        // Removing through the iterator keeps the key set iteration valid.
                        iterator.remove();
                    }
                    state = 1;
                    continue;
                }
            }
            if (!hasNext) {
                final Iterator iterator2 = this.handlers.entrySet().iterator();
                if (enabled) {
                    while (iterator2.hasNext()) {
                        final Map.Entry entry = (Map.Entry) iterator2.next();
                        // attach only replaces values under keys already present, which is not a
                        // structural change, so this entry-set iteration is not invalidated.
                        this.attach((ResourceLocation) entry.getKey(), (ImageProcessor) entry.getValue());
                    }
                    return;
                }
                state = 1;
                continue;
            }
            state = 0;
        }
    }
    
    @Override
    public void reset() {
        final Iterator iterator = this.listeners.iterator();
        if (TextureManager.disabledFlag) {
            throw null;
        }
        while (iterator.hasNext()) {
            ((Resettable) iterator.next()).reset();
        }
    }
    
    public ImageProcessor getHandler(final ResourceLocation ah) {
        return (ImageProcessor) this.handlers.get(ah);
    }
    
    /**
     * Renders the processor with the owner; success stores it and returns true, an IOException
     * stores a fallback and returns false, and any other throwable becomes a ReportedException
     * carrying a crash report.
     */
    public boolean attach(final ResourceLocation ah, ImageProcessor renderState) {
        final long n = TextureManager.keySeed ^ (0xbd1f8289c3477979L ^ 0xbd1fa85690027500L);
        final int n2 = 1;
        try {
            renderState.render(this.owner);
        }
        catch (IOException ex) {
            TextureManager.log.warn(decode((int) ((long) 1363509340 ^ 1363536441), 0xe7f74d57ba23aee2L ^ 0xcb6c8fe0cb874931L ^ n) + ah, (Throwable)ex);
            // Storing the fallback under the location means later lookups, such as register, find
            // an entry and do not try loading again.
            renderState = TextureUtil.renderState;
            this.handlers.put(ah, renderState);
            if (TextureManager.disabledFlag) {
                throw null;
            }
            return false;
        }
        catch (Throwable t) {
            // The report gets a category with the location and the handler class name, which
            // HandlerNameCallable computes only when the report reads it.
            final ErrorReport value = ErrorReport.wrap(t, decode((int) ((long) -1409471485 ^ -1409480217), 0xd08282e8b47fc8e9L ^ 0xfbb0aee0b37660b4L ^ n));
            final CrashCategory category = value.addFrame(decode((int) ((long) 1779492797 ^ 1779490827), 0x900da42966eccc7eL ^ 0xe0f31ba3d51b467dL ^ n));
            category.addDetail(decode((int) ((long) 2002817862 ^ 2002820577), 0xa8d60fedc7d83fc4L ^ 0x8c91f47f2859bcd2L ^ n), ah);
            category.addDetail(decode((int) ((long) 1268799716 ^ 1268801423), 0xaba2676aaf579081L ^ 0xcd8845d64b049a5dL ^ n), new HandlerNameCallable(this, renderState));
            throw new ReportedException(value);
        }
        if (TextureManager.disabledFlag) {
            throw null;
        }
        this.handlers.put(ah, renderState);
        return n2 != 0;
    }
    
    public void register(ResourceLocation resourceLocation) {
        final long n = TextureManager.keySeed ^ (0x491f28bed61824f6L ^ 0x491f2e63a53045ecL);
        // Resolution happens before lookup, so the resolved location is the map key.
        if (GameContext.isResolveEnabled()) {
            resourceLocation = ConfigLoader2.resolve(resourceLocation);
        }
        ImageProcessor renderState = (ImageProcessor) this.handlers.get(resourceLocation);
        if (renderState == null) {
            // A loader is created and attached only on first use; its attach result is not
            // checked.
            renderState = new ResourceImageLoader(resourceLocation);
            this.attach(resourceLocation, renderState);
        }
        TextureUtil.bindTexture(renderState.getKind());
    }
    
    public void release(final ResourceLocation resourceLocation) {
        final long n = TextureManager.keySeed ^ (0xe3eeb72417cc4cffL ^ 0xe3eef282ca2ccbbdL);
        final ImageProcessor handler = this.getHandler(resourceLocation);
        // Unknown locations are ignored rather than raising an error.
        if (handler == null) {
            return;
        }
        TextureUtil.unbindTexture(handler.getKind());
        if (TextureManager.disabledFlag) {
            throw null;
        }
    }
    
    public ResourceLocation createKey(final String s, final DynamicTexture dynamicTexture) {
        final long n = TextureManager.keySeed ^ (0xf99689d99154ec8eL ^ 0xf996f7144f438643L);
        final Integer n2 = (Integer) this.counters.get(s);
        Integer value;
        if (n2 == null) {
            value = 1;
            if (TextureManager.disabledFlag) {
                throw null;
            }
        }
        else {
            value = n2 + 1;
        }
        // The count is stored before attach, so a name's numbers keep rising even when loading
        // fails and the location is still returned.
        this.counters.put(s, value);
        final String decode = decode((int) ((long) 678133636 ^ 678128462), 0xa4d0c3987b2b642L ^ 0x6786dd2d06f34984L ^ n);
        final Object[] array = new Object[2];
        array[0] = s;
        array[1] = value;
        // The decoded pattern is formatted with the name and count, so two calls with the same
        // name yield locations differing only in the count, 1 then 2.
        final ResourceLocation resourceLocation = new ResourceLocation(String.format(decode, array));
        this.attach(resourceLocation, dynamicTexture);
        return resourceLocation;
    }
    
    // Decrypts the string table entry selected by the index and key, caching the result.
    private static String decode(final int n, final long n2) {
        try {
            // The table index mixes the encoded index with the low 15 bits of the key, so both
            // arguments must match the pair the caller was written with.
            final int n3 = n ^ (int) (n2 & 0x7FFFL) ^ 28840;
            // A cached entry skips decryption entirely, so each entry is normally decrypted once.
            if (TextureManager.decodedCache[n3] == null) {
                Object[] state;
                lookup: {
                    try {
                        final Long threadId = Thread.currentThread().getId();
                        state = (Object[]) TextureManager.threadCiphers.get(threadId);
                        if (state != null) {
                            break lookup;
                        }
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        TextureManager.threadCiphers.put(threadId, state);
                    }
                    catch (Exception ex) {
                        throw new RuntimeException("flashy/kQ", ex);
                    }
                    if (TextureManager.disabledFlag) {
                        throw null;
                    }
                }
                final byte[] keyBytes = new byte[8];
                // Same big-endian key byte layout as the static initializer.
                keyBytes[0] = (byte) (n2 >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (n2 << i * 8 >>> 56);
                    if (TextureManager.disabledFlag) {
                        throw null;
                    }
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                final SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(spec);
                ((Cipher) state[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) state[2]);
                final byte[] bytes = TextureManager.strings[n3].getBytes("ISO-8859-1");
                TextureManager.decodedCache[n3] = decrypt(((Cipher) state[0]).doFinal(bytes));
            }
            return TextureManager.decodedCache[n3];
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    // Turns the decrypted bytes into characters using a UTF-8 like encoding.
    private static String decrypt(final byte[] bytes) {
        int count = 0;
        int length;
        final char[] chars = new char[length = bytes.length];
        int index = 0;
        while (index < length) {
            int value;
            // Values below 192 are copied as single characters, including 128 to 191.
            if ((value = 255 & bytes[index]) < 192) {
                chars[count++] = (char) value;
                if (TextureManager.disabledFlag) {
                    throw null;
                }
            }
            else if (value < 224) {
                // Two-byte form takes 5 bits then 6: bytes 0xC3 0xA9 give (3 << 6) | 0x29 = 0xE9.
                final char high = (char) ((char) (value & 31) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 63));
                if (TextureManager.disabledFlag) {
                    throw null;
                }
            }
            else if (index < length - 2) {
                final char high = (char) ((char) (value & 15) << 12);
                index++;
                final char middle = (char) (high | (char) (bytes[index] & 63) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 63));
            }
            index++;
            if (TextureManager.disabledFlag) {
                throw null;
            }
        }
        // The output never has more characters than input bytes, so the array sized to the input
        // is trimmed to count.
        return new String(chars, 0, count);
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}

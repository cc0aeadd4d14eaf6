/*
 * Resolves one file or directory into a loadable entry with a source, a reader, a preview image
 * and a texture key. The static block builds a table of ciphertext strings from a class-derived
 * seed. decrypt turns an index into plain text on demand and caches it, and every method that
 * needs a literal derives its own key from seed. load must run before getKind, getKindCode or
 * visit, because those read fields that load sets.
 */
package flashy;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;

public class FileEntry {

    private final File file;

    private EntrySource source;
    private EntryReader reader;
    private ResourceLocation location;
    private BufferedImage image;
    final FileCache owner;

    /**
     * Base value for the startup key and for every per-method key; each method XORs it with its
     * own constant before calling decrypt.
     */
    private static final long seed = flashy.KeyDeriver.forClass(0x44992a504d707bccL ^ 0x1d7e582888cd5e8aL, 0x5b5d1832511fc650L ^ 0xcf1fc9c306c4c24aL, MethodHandles.lookup().lookupClass()).derive(0xb1423f3933a07205L ^ 0xb1420dcb78b5ad4dL);

    /**
     * Keyed by thread id, each value holds a Cipher, a SecretKeyFactory and a zero IV, so decrypt
     * can reuse them on later calls from the same thread.
     */
    private static final Map<Long, Object[]> threadCiphers;

    /**
     * Holds decrypted text by the same index as cipherStrings and is filled lazily by decrypt;
     * both arrays have six slots.
     */
    private static final String[] decryptedCache;

    private static final String[] cipherStrings;

    static {
        Map<Long, Object[]> threadMap = new HashMap<Long, Object[]>(13);
        threadCiphers = threadMap;

        try {
            long ks = seed ^ (0xa82952a22f1d3ccaL ^ 0xa82907fb16116906L);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];  // Key size 8 bytes for DES (64 bits)
            // Spreads the key big-endian across the eight bytes: byte i takes bits 63-8i down to
            // 56-8i, so byte 1 is (ks << 8) >>> 56.
            keyBytes[0] = (byte) (ks >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (ks << i * 8 >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey key = keyFactory.generateSecret(spec);
            cipher.init(mode, key, new IvParameterSpec(new byte[8]));  // IV 8 bytes for CBC mode

            String[] tempArr = new String[6];
            int idx = 0;

            // Two encoded blocks; each holds chunks whose length is stored in the char after the previous chunk.
            String encoded = "";
            int len = encoded.length();
            // The first chunk is 16 chars long. After each chunk, k points at a char holding the
            // next chunk's length, and the k++ at the top of the loop steps past it. The second
            // block starts at 32, and all chunks together must fit the six slots of tempArr.
            int mult = 16;
            int k = -1;
            boolean lastBlock = false;

            while (true) {
                k++;
                String chunk = encoded.substring(k, k + mult);
                tempArr[idx++] = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((k += mult) < len) {
                    mult = encoded.charAt(k);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                encoded = "";
                len = encoded.length();
                mult = 32;
                k = -1;
                lastBlock = true;
            }

            cipherStrings = tempArr;
            decryptedCache = new String[6];
        } catch (Throwable thrown) {
            // Rethrows any failure unchecked, so a bad key or padding stops class initialisation.
            throw sneakyThrow(thrown);
        }
    }

    private static String decrypt(final int number, final long key) {
        try {
            // Folds the low 15 bits of key into number; the result must land in 0..5 or the array
            // access throws.
            int index = number ^ (int) (key & 0x7FFF) ^ 0x6A73;
            if (decryptedCache[index] == null) {
                Object[] arrayCopy;
                try {
                    final long threadID = Thread.currentThread().getId();
                    arrayCopy = threadCiphers.get(threadID);
                    if (arrayCopy == null) {
                        arrayCopy = new Object[3];
                        arrayCopy[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        arrayCopy[1] = SecretKeyFactory.getInstance("DES");
                        arrayCopy[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadID, arrayCopy);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/lJ$a", e);
                }

                // Rebuilds the DES key from the caller's key using the same byte layout as the
                // static block.
                byte[] keyBytes = new byte[8];  // Key size 8 bytes for DES (64 bits)
                keyBytes[0] = (byte) (key >>> 56);
                for (int i = 1; i < 8; i++) {
                    keyBytes[i] = (byte) (key << i * 8 >>> 56);
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey key2 = ((SecretKeyFactory) arrayCopy[1]).generateSecret(spec);
                ((Cipher) arrayCopy[0]).init(Cipher.DECRYPT_MODE, key2, (IvParameterSpec) arrayCopy[2]);
                // ISO-8859-1 maps each char 0..255 to one byte, which gives back the exact
                // ciphertext bytes.
                final byte[] bytes = cipherStrings[index].getBytes("ISO-8859-1");
                decryptedCache[index] = decodeChars(((Cipher) arrayCopy[0]).doFinal(bytes));
            }
            return decryptedCache[index];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    FileEntry(final FileCache owner, final File file) {
        this.owner = owner;
        this.file = file;
    }

    public void load() throws IOException {
        long key = seed ^ (0x4c7cc8ddee14e2fbL ^ 0x4c7ca421d9ec9004L);
        // A directory is read in place, and any other path is opened as a zip archive.
        source = file.isDirectory() ? new DirectorySource(file) : new ZipArchiveSource(file);

        reader = (EntryReader) source.read(owner.listener, decrypt(982267821 ^ 982267236, 0x31be95244ea1d16fL ^ 0x5416257564482089L ^ key));
        try {
            // A missing or unreadable image in the entry falls back to the owner's image, so image
            // is non-null when the owner supplies one.
            image = source.loadImage();
        } catch (IOException ignored) {
            // falls back to the owner's image below
        }
        if (image == null) {
            image = owner.source.loadImage();
        }

        // Releases the source once the reader and image are held.
        close();
    }

    public String getKind() {
        return source.getKind();
    }

    /**
     * Throws NullPointerException if load has not run, because reader is still null.
     */
    public int getKindCode() {
        return reader.getCode();
    }

    public String getName() {
        long key = seed ^ (0x3355c022e5161497L ^ 0x3355f48472ca046dL);
        // Before load, or if reading gave no reader, a name built from World.namePrefix is
        // returned instead.
        if (reader == null) {
            return World.namePrefix + decrypt(-282585811 ^ -282567104, 0x139fd3d16721803eL ^ 0x2b22e7eb30475a7fL ^ key);
        }
        return reader.getInfo().getName();
    }

    public void visit(final TextureManager manager) {
        long key = seed ^ (0x7d0eec58db6a6203L ^ 0x7d0ebe44e2251132L);
        // Creates the texture key only once and reuses it afterwards, but registers it with the
        // manager on every call.
        if (location == null) {
            location = manager.createKey(decrypt(1260512041 ^ 1260510109, 0xc6ed7db2649e5c1cL ^ 0xe05c30ab9b52964bL ^ key), new flashy.DynamicTexture(image));
        }

        manager.register(location);
    }

    public EntrySource getSource() {
        return source;
    }

    public void close() {
        // DirectorySource and other non-Closeable sources are left alone.
        if (source instanceof Closeable) {
            IOUtils.closeQuietly((Closeable) source);
        }
    }

    @Override
    public String toString() {
        long key = seed ^ (0x4addfadace73768cL ^ 0x4addf1aedeeb436cL);
        // Formats the file name, one of two labels chosen by isDirectory, and the modification
        // time.
        String format = decrypt(364770781 ^ 364746952, 0x8a74c77ff19783cbL ^ 0xfc6c3fd766555ae9L ^ key);
        Object[] args = new Object[3];
        args[0] = file.getName();
        args[1] = file.isDirectory()
                ? decrypt(-2094565164 ^ -2094581898, 0x7c339f7baa5c157fL ^ 0x359d06915d10eeeeL ^ key)
                : decrypt(1869112850 ^ 1869110228, 0xe50a0a39333f1a6dL ^ 0xf0ef45db44e4139aL ^ key);
        args[2] = file.lastModified();
        return String.format(format, args);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Equality compares formatted strings, so two files with the same name, kind and timestamp
        // in different folders count as equal; hashCode matches this.
        return o instanceof FileEntry ? toString().equals(o.toString()) : false;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Decodes one-, two- and three-byte UTF-8-style sequences into chars; offset never exceeds
     * length, so ch is large enough.
     */
    private static String decodeChars(final byte[] bytes) {
        int offset = 0;
        final int length = bytes.length;
        final char[] ch = new char[length];
        for (int i = 0; i < length; i++) {
            final int b = 0xFF & bytes[i];
            // Bytes below 0xC0, including stray continuation bytes, are copied through as single
            // chars.
            if (b < 0xC0) {
                ch[offset++] = (char) b;
            } else if (b < 0xE0) {
                // Two-byte case: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                char a = (char) ((char) (b & 0x1F) << 6);
                i++;
                ch[offset++] = (char) (a | (char) (bytes[i] & 0x3F));
            } else if (i < length - 2) {
                // Three-byte case: 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                char a = (char) ((char) (b & 0x0F) << 12);
                i++;
                char c = (char) (a | (char) (bytes[i] & 0x3F) << 6);
                i++;
                ch[offset++] = (char) (c | (char) (bytes[i] & 0x3F));
            }
            // a three-byte lead too close to the end is dropped
        }

        return new String(ch, 0, offset);
    }
}

/*
 * Carries a version, a layer, an array of ByteQuad tiles and an optional rectangular patch of
 * pixels, and moves them between a DataStream and a MapLayer. The constructor cuts a
 * height-by-width patch out of a 128-wide pixel buffer at offsetX and offsetY and stores it column
 * by column. render() puts each tile into map.shapes under keyPrefix plus its index and copies the
 * patch back into map.data at the same offsets. read() ends the message after the height byte when
 * that byte is zero. keyPrefix is set once by the static initializer.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TileMap2
        implements Message {
    private int version;
    private byte layer;
    private ByteQuad[] tiles;
    private int offsetX, offsetY;
    private int height, width;
    /**
     * Patch cell at i below height and x below width is stored at index i + x * height; for height
     * 3, i = 1 and x = 2 give index 7.
     */
    private byte[] pixels;

    public static boolean assertionsDisabled;
    private static final long key = CachedNode.combine(0x3f4bbca77fc52b36L ^ 0xd7b4ebbecae6356dL, 0xdbd72f7173e4f9a9L ^ 0x59fb5f7515b18f96L, MethodHandles.lookup().lookupClass()).findNext(0xb2afbe7726994dfdL ^ 0xb2af4c149501942cL);
    /**
     * Key prefix for the entries render() puts into map.shapes; it is assigned only by the static
     * initializer.
     */
    private static final String keyPrefix;

    /**
     * Overwrites map.zoom and map.shapes, and writes the patch into map.data without touching
     * cells outside it.
     */
    public void render(MapLayer map) {
        long key = this.key ^ (0xfa11191d64c713a5L ^ 0xfa112c5cc349106bL);
        map.zoom = this.layer;

        // Clearing first drops shapes from an earlier render; keys are keyPrefix followed by the
        // array index, so tile 2 is stored under keyPrefix + "2".
        map.shapes.clear();
        boolean ak = !Flags.isSet();

        // when the flag is off each loop runs its body once before the first bounds check
        boolean checked = ak;
        for (int i = -1371781486 ^ -1371781486; !checked || i < this.tiles.length; i++, checked = true) {
            final ByteQuad quad = this.tiles[i];
            map.shapes.put(new StringBuilder(TileMap2.keyPrefix).append(i).toString(), quad);
        }

        checked = ak;
        // x walks height and y walks width, matching the constructor's layout: the source index is
        // x + y * height and the target is (offsetX + x) + (offsetY + y) * 128. With offsetX 10,
        // offsetY 5, height 4, x = 1 and y = 2, the column is 11, the target 907 and the source 9.
        for (int x = -1536880175 ^ -1536880175; !checked || x < this.height; x++, checked = true) {
            boolean rowChecked = ak;
            for (int y = 0;; y++, rowChecked = true) {
                if (rowChecked && y >= this.width) {
                    if (ak) {
                        break;
                    }
                    continue;
                }
                final int column = this.offsetX + x;
                final int target = column + (this.offsetY + y) * 128;
                final int source = x + y * this.height;
                // Cells that would fall past column 127, past the end of map.data or past the
                // stored patch are skipped, so a patch hanging off the right edge is clipped
                // instead of wrapping into the next row.
                if (column < 128 && target < map.data.length && source < this.pixels.length) {
                    map.data[target] = this.pixels[source];
                }
            }
        }
    }

    static {
        // Any exception raised here leaves through rethrow unchanged, so a failure surfaces as an
        // error while the class is being initialized, and keyPrefix stays unset.
        try {
            long key = TileMap2.key ^ (0xd4aca3e58d656652L ^ 0xd4acb981e4f1082bL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Each byte is found by shifting the wanted byte to the top and then down by 56, so
            // keyBytes[0] is the most significant byte and keyBytes[7] the least;
            // 0x0102030405060708 gives 01 through 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (8 * i) >>> 56);
                if (TileMap2.assertionsDisabled) {
                    throw null;
                }
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            if (TileMap2.assertionsDisabled) {
                throw null;
            }
            // The decrypted bytes become characters through decodeString, and intern() returns the
            // pooled instance of the resulting String.
            final String prefix = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (TileMap2.assertionsDisabled) {
                throw null;
            }
            keyPrefix = prefix;
            if (TileMap2.assertionsDisabled) {
                throw null;
            }
        } catch (final Exception e) {
            throw rethrow(e);
        }
    }
    /**
     * @return the version
     */
    public int getVersion() {
        return this.version;
    }

    @Override
    public void accept(Visitable visitor) {
        this.accept((PlayPacketHandler) visitor);
    }

    public TileMap2() {
    }

    public TileMap2(final int version, final byte layer, final Collection<ByteQuad> tiles,
                    final byte[] pixels, final int offsetX, final int offsetY, final int height,
                    final int width) {
        this.version = version;
        this.layer = layer;
        // The tiles are copied into a new array sized to the collection, so later changes to the
        // collection do not reach this message.
        this.tiles = tiles.<ByteQuad> toArray(new ByteQuad[tiles.size()]);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.height = height;
        this.width = width;
        // The source buffer is 128 wide, and it must hold at least offsetX + height - 1 + (offsetY
        // + width - 1) * 128 + 1 bytes, or the copy below throws ArrayIndexOutOfBoundsException.
        this.pixels = new byte[height * width];
        if (TileMap2.assertionsDisabled) {
            throw null;
        }
        for (int i = -1463123371 ^ -1463123371; i < height; i++) {
            if (TileMap2.assertionsDisabled) {
                throw null;
            }
            for (int x = -1338317651 ^ -1338317651; x < width; x++) {
                this.pixels[i + x * height] = pixels[offsetX + i + (offsetY + x) * 128];
            }
            if (TileMap2.assertionsDisabled) {
                throw null;
            }
        }
    }

    /**
     * Reads one-, two- and three-byte sequences: a lead byte below 192 becomes a char as it is,
     * below 224 it gives five bits joined with six bits of the next byte, and above that four bits
     * plus two more six-bit parts. k counts the chars produced, so the String can be shorter than
     * the input; bytes C3 A9 yield the single char 0xE9, and a three-byte lead with fewer than two
     * bytes after it yields nothing.
     */
    private static String decodeString(final byte[] bytes) {
        final char[] chars = new char[bytes.length];
        int k = 0;
        for (int j = 0, l = chars.length; j < l; j++) {
            final int i = 255 & bytes[j];
            if (i < 192) {
                chars[k++] = (char) i;
                if (TileMap2.assertionsDisabled) {
                    throw null;
                }
            } else if (i < 224) {
                chars[k++] = (char) ((char) (i & 31) << 6
                        | (char) (bytes[++j] & 63));
                if (TileMap2.assertionsDisabled) {
                    throw null;
                }
            } else if (j < l - 2) {
                chars[k++] = (char) ((char) (i & 15) << 12
                        | (char) (bytes[++j] & 63) << 6
                        | (char) (bytes[++j] & 63));
            }
            if (TileMap2.assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, 0, k);
    }
    /**
     * Layout: varint version, layer byte, varint tile count, three bytes per tile, then the height
     * byte and what follows it.
     */
    @Override
    public void write(final DataStream stream) throws IOException {
        long key = this.key ^ (0x3a48a12065cedbe1L ^ 0x3a489f4849743827L);
        boolean ak = !Flags.isSet();

        stream.writeVarInt(this.version);
        stream.writeByte(this.layer);
        stream.writeVarInt(this.tiles.length);
        final ByteQuad[] tiles = this.tiles;
        boolean checked = ak;
        for (int i = 0, length = tiles.length; !checked || i < length; i++, checked = true) {
            final ByteQuad tile = tiles[i];
            // The first and fourth tile values share one byte as high and low nibble, so each
            // keeps only four bits; first 3 and fourth 10 give 0x3A.
            stream.writeByte(
                    ((tile.getFirst() & 15) << 4) | (tile.getFourth() & 15));
            stream.writeByte(tile.getSecond());
            stream.writeByte(tile.getThird());
        }
        stream.writeByte(this.height);
        // With Flags.isSet() false, a zero height ends the message as read() expects, and a
        // positive one is followed by width, offsetX and offsetY as single bytes before the pixel
        // array.
        if (ak) {
            if (this.height <= 0) {
                return;
            }
            if (TileMap2.assertionsDisabled) {
                throw null;
            }
            stream.writeByte(this.width);
            stream.writeByte(this.offsetX);
            stream.writeByte(this.offsetY);
            if (TileMap2.assertionsDisabled) {
                throw null;
            }
        }
        stream.writeByteArray(this.pixels);
    }

    @Override
    public void read(final DataStream stream) throws IOException {
        this.version = stream.readVarInt();
        this.layer = stream.readByte();
        final int len = stream.readVarInt();
        this.tiles = new ByteQuad[len];
        if (TileMap2.assertionsDisabled) {
            throw null;
        }
        for (int i = -1392948579 ^ -1392948579;; i++) {
            try {
                if (i < this.tiles.length) {
                    final short b1 = stream.readByte();
                    // The first value comes from the high nibble of b1 and the fourth from its low
                    // nibble, reversing the packing in write().
                    this.tiles[i] = new ByteQuad((byte) (b1 >> 4 & 15),
                            stream.readByte(), stream.readByte(), (byte) (b1 & 15));
                    continue;
                }
                break;
            } catch (final Exception e) {
                throw (IOException) TileMap2.wrap(e);
            }
        }
        this.height = stream.readUnsignedByte();
        // A zero height leaves width, offsets and pixels unchanged, so on a fresh instance pixels
        // stays null and render() must not be called on it.
        if (this.height <= 0) {
            return;
        }
        try {
            if (TileMap2.assertionsDisabled) {
                throw null;
            }
            this.width = stream.readUnsignedByte();
            this.offsetX = stream.readUnsignedByte();
            this.offsetY = stream.readUnsignedByte();
            this.pixels = stream.readByteArray();
        } catch (final Exception e) {
            throw (IOException) TileMap2.wrap(e);
        }
        if (TileMap2.assertionsDisabled) {
            throw null;
        }
    }

    public void accept(final PlayPacketHandler handler) {
        handler.visit(this);
    }

    private static Exception wrap(Exception e) {
        return e;
    }

    /**
     * The unchecked cast to T lets a checked exception leave the static initializer without a
     * throws clause; the declared RuntimeException return exists only so the caller can write
     * throw rethrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

/*
 * Packs selected sections of a Chunk into a TileBuffer and moves them as a message. The
 * constructor calls buildPayload, and write and read then send width, height, the compressed flag,
 * the section mask and the packed bytes through a DataStream in one fixed order. The packed array
 * holds every chosen section's block ids first, then every block light array, then sky light if
 * the world has sky, then biomes when compressed is set. accept casts the Visitable to
 * PlayPacketHandler and dispatches to its overload for this type.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ImageTile implements Message {
    private int width;
    private int height;
    private boolean compressed;
    private TileBuffer data;

    public void accept(PlayPacketHandler v) {
        v.accept(this);
    }

    @Override
    public void accept(Visitable handler) {
        accept((PlayPacketHandler) handler);
    }

    @Override
    public void write(DataStream s) throws IOException {
        s.writeInt(this.width);
        s.writeInt(this.height);
        s.writeBoolean(this.compressed);
        // Only the low 16 bits of the section mask are written, so any section bit above index 15
        // is lost.
        s.writeShort((short)(this.data.count & 65535));
        s.writeByteArray(this.data.bytes);
    }

    @Override
    public void read(DataStream s) throws IOException {
        this.width = s.readInt();
        this.height = s.readInt();
        this.compressed = s.readBoolean();
        this.data = new TileBuffer();
        this.data.count = s.readShort();
        this.data.bytes = s.readByteArray();
    }

    public ImageTile() {}

    public ImageTile(Chunk chunk, boolean compressed, int bitmask) {
        this.width = chunk.width;
        this.height = chunk.height;
        this.compressed = compressed;
        // This flag must match what computeSize is given, because the array is sized for sky light
        // exactly when sky is true.
        boolean sky = !chunk.getWorld().provider.hasNoSky();
        this.data = buildPayload(chunk, compressed, sky, bitmask);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public boolean isCompressed() {
        return this.compressed;
    }

    public int getCount() {
        return this.data.count;
    }

    public byte[] getBytes() {
        return this.data.bytes;
    }

    public static TileBuffer buildPayload(Chunk in, boolean compressed, boolean sky, int mask) {
        ChunkSection[] vec = in.getSections();
        TileBuffer buf = new TileBuffer();
        List sections = Lists.newArrayList();
        ChunkSection[] candidates = vec;
        int delta = vec.length;

        int offset;
        for(offset = 0; offset < delta; ++offset) {
            ChunkSection section = candidates[offset];
            // A section is taken only if it is non-null and its bit is set in mask, and also, when
            // compressed, only if it is not empty; with mask 0b101 and compressed true, an empty
            // section 2 gives count 0b001.
            if(section != null && (!compressed || !section.isEmpty()) && (mask & 1 << offset) != 0) {
                buf.count |= 1 << offset;
                sections.add(section);
            }
        }

        // The bit count of the mask gives the number of chosen sections, and biome space is
        // reserved only when compressed, to match the biome copy at the end.
        buf.bytes = new byte[computeSize(Integer.bitCount(buf.count), sky, compressed)];
        offset = 0;

        ChunkSection current;
        Iterator iterator = sections.iterator();

        while(iterator.hasNext()) {
            current = (ChunkSection)iterator.next();
            char[] loc = current.getBlocks();
            char[] blocks = loc;
            int length = loc.length;

            for(int k = 0; k < length; ++k) {
                char id = blocks[k];
                // Each char id is stored low byte first, so id 0x1234 becomes 0x34 then 0x12.
                buf.bytes[offset++] = (byte)(id & 255);
                buf.bytes[offset++] = (byte)(id >> 8 & 255);
            }
        }

        iterator = sections.iterator();

        while(iterator.hasNext()) {
            current = (ChunkSection)iterator.next();
            // offset is threaded through copyBytes, so each light array follows the previous one
            // with no gaps.
            offset = copyBytes(current.getBlockLightData().getData(), buf.bytes, offset);
        }

        if(sky) {
            iterator = sections.iterator();

            while(iterator.hasNext()) {
                current = (ChunkSection)iterator.next();
                offset = copyBytes(current.getSkyLightData().getData(), buf.bytes, offset);
            }
        }

        if(compressed) {
            offset = copyBytes(in.getBiomeArray(), buf.bytes, offset);
        }

        return buf;
    }

    private static int copyBytes(byte[] source, byte[] dest, int offset) {
        System.arraycopy(source, 0, dest, offset, source.length);
        return offset + source.length;
    }

    /**
     * Each section takes 4096 blocks × 2 bytes plus 2048 bytes of block light, plus 2048 more for
     * sky light, and biomes add a flat 256; two sections with both flags set give 16384 + 4096 +
     * 4096 + 256 = 24832.
     */
    protected static int computeSize(int sections, boolean withSky, boolean withBiome) {
        int nibble = 2048 * sections;
        int sectionSize = sections * 16 * 16 * 16;
        int blockSize = sectionSize * 2;
        int skySize = withSky?nibble:0;
        int biomeSize = withBiome?256:0;
        return blockSize + nibble + skySize + biomeSize;
    }
}

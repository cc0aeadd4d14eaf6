/*
 * Carries a level, a count and an enabled flag, serialized as one byte, a short and a boolean.
 * read() and write() use the same field order, so a change to one must be made in the other.
 * accept() casts the visitor to PlayPacketHandler and passes this record to its visit overload.
 */
package flashy;

import java.io.IOException;

public class FlaggedRecord
        implements Message {
    private int level;
    private short count;
    private boolean enabled;
    public static boolean assertionsDisabled;

    public FlaggedRecord() {
    }

    public FlaggedRecord(final int level, final short count, final boolean enabled) {
        this.level = level;
        this.count = count;
        this.enabled = enabled;
    }

    @Override
    public void accept(final Visitable visitor) {
        this.accept((PlayPacketHandler) visitor);
    }

    /**
     * @return the count
     */
    public short getCount() {
        return this.count;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return this.level;
    }

    @Override
    public void read(final DataStream stream) throws IOException {
        // The level is read as an unsigned byte, so after read() it lies in 0..255 even though the
        // field is an int.
        this.level = stream.readUnsignedByte();
        this.count = stream.readShort();
        this.enabled = stream.readBoolean();
    }

    @Override
    public void write(final DataStream stream) throws IOException {
        stream.writeByte(this.level);
        stream.writeShort(this.count);
        stream.writeBoolean(this.enabled);
    }

    public void accept(final PlayPacketHandler handler) {
        handler.visit(this);
    }

}

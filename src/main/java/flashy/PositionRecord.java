/*
 * Carries a tag and an x/y pair, written as one byte followed by two shorts and read back in the
 * same order. accept() casts the visitor to PlayPacketHandler and calls its visit overload with
 * this record.
 */
package flashy;

import java.io.IOException;

public class PositionRecord
        implements Message {
    private int tag;
    private int xPos;
    private int yPos;
    public static boolean assertionsDisabled;

    public PositionRecord(final int tag, final int xPos, final int yPos) {
        this.tag = tag;
        this.xPos = xPos;
        this.yPos = yPos;
    }

    public PositionRecord() {
    }

    @Override
    public void accept(Visitable visitor) {
        this.accept((PlayPacketHandler) visitor);
    }

    /**
     * @return the tag
     */
    public int getTag() {
        return this.tag;
    }

    /**
     * @return the xPos
     */
    public int getXPos() {
        return this.xPos;
    }

    /**
     * @return the yPos
     */
    public int getYPos() {
        return this.yPos;
    }

    @Override
    public void read(final DataStream stream) throws IOException {
        this.tag = stream.readUnsignedByte();
        // Each coordinate is read as a short and widened into an int field, so after read() xPos
        // and yPos lie in -32768..32767, and larger values set through the constructor do not
        // survive a write and read.
        this.xPos = stream.readShort();
        this.yPos = stream.readShort();
    }

    @Override
    public void write(final DataStream stream) throws IOException {
        stream.writeByte(this.tag);
        stream.writeShort(this.xPos);
        stream.writeShort(this.yPos);
    }

    public void accept(final PlayPacketHandler handler) {
        handler.visit(this);
    }

}

/*
 * Pairs a Vector32 target with a flags value and a CompoundTag payload, serialized as vector, one
 * byte, then compound by both write() and read(). accept() casts the visitor to PlayPacketHandler
 * and calls visit with this message.
 */
package flashy;

import java.io.IOException;

public class SlotEntry2
        implements Message {
    private Vector32 target;
    private int flags;
    private CompoundTag payload;
    public static boolean assertionsDisabled;

    public SlotEntry2(Vector32 target, int flags, CompoundTag payload) {
        this.target = target;
        this.flags = flags;
        this.payload = payload;
    }

    @Override
    public void accept(Visitable visitor) {
        this.accept((PlayPacketHandler) visitor);
    }

    /**
     * @return the payload
     */
    public CompoundTag getPayload() {
        return this.payload;
    }

    public SlotEntry2() {
    }

    /**
     * @return the flags
     */
    public int getFlags() {
        return this.flags;
    }

    /**
     * @return the target
     */
    public Vector32 getTarget() {
        return this.target;
    }

    public void accept(final PlayPacketHandler handler) {
        handler.visit(this);
    }

    @Override
    public void write(final DataStream stream) throws IOException {
        stream.writeVector(target);
        // The cast keeps only the low 8 bits, and read() takes that byte back as unsigned, so a
        // flags value of 300 returns as 44 and -1 returns as 255.
        stream.writeByte((byte) flags);
        stream.writeCompound(payload);
    }

    @Override
    public void read(final DataStream stream) throws IOException {
        this.target = stream.readVector();
        this.flags = stream.readUnsignedByte();
        this.payload = stream.readCompound();
    }

}

/*
 * Message with a varint id, a short count and an ItemStack2, written and read in that order and
 * dispatched to PlayPacketHandler.
 */
package flashy;

import java.io.IOException;
import lombok.Getter;

@Getter
public class PositionPacket implements Message {

    private int id;
    private int count;
    private ItemStack2 target;

    public PositionPacket(int id, int count, ItemStack2 target) {
        this.id = id;
        this.count = count;
        // Keeps target.copy() rather than the caller's reference, and passes null through as null.
        this.target = target == null ? null : target.copy();
    }

    public PositionPacket() {
    }

    @Override
    public void write(DataStream buf) throws IOException {
        buf.writeVarInt(id);
        // count travels through writeShort and readShort, so it takes two bytes on the wire.
        buf.writeShort(count);
        buf.writeItemStack(target);
    }

    @Override
    public void read(DataStream buf) throws IOException {
        id = buf.readVarInt();
        count = buf.readShort();
        target = buf.readItemStack();
    }

    @Override
    public void accept(Visitable message) {
        accept((PlayPacketHandler) message);
    }

    public void accept(PlayPacketHandler visitor) {
        visitor.visit(this);
    }
}

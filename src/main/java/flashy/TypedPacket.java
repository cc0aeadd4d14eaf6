/*
 * Message that pairs an int index with Difficulty, GameMode and Tier values, sent as an int, two
 * id bytes and a name string. read restores them in the same order. It replaces a Tier name that
 * fromName does not recognise with Tier.NONE.
 */
package flashy;

import java.io.IOException;
import lombok.Getter;

@Getter
public class TypedPacket implements Message {

    private int index;
    private Difficulty tier;
    private GameMode kind;
    private Tier shape;

    public TypedPacket() {
    }

    /**
     * Parameters list shape before kind, the reverse of the wire order. tier, kind and shape must
     * be non-null before write, which calls a method on each.
     */
    public TypedPacket(int index, Difficulty tier, Tier shape, GameMode kind) {
        this.index = index;
        this.tier = tier;
        this.kind = kind;
        this.shape = shape;
    }

    @Override
    public void write(DataStream buf) throws IOException {
        buf.writeInt(index);
        buf.writeByte(tier.getId());
        buf.writeByte(kind.getId());
        buf.writeString(shape.getName());
    }

    @Override
    public void read(DataStream buf) throws IOException {
        index = buf.readInt();
        tier = Difficulty.fromId(buf.readUnsignedByte());
        kind = GameMode.fromId(buf.readUnsignedByte());
        shape = Tier.fromName( buf.readString(16));
        if (shape == null){
            shape = Tier.NONE;
        }
    }

    @Override
    public void accept(Visitable message) {
        accept((PlayPacketHandler) message);
    }

    public void accept(PlayPacketHandler visitor) {
        visitor.visit(this);
    }
}

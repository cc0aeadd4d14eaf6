/*
 * Carries an entity id, a name string, a Vector32 and a Direction2 between a DataStream and a
 * PlayPacketHandler. read and write keep the same field order (var-int id, string, vector, then
 * one unsigned byte for the direction index), so changing one means changing the other. The
 * VariantHandler constructor fills the fields from a live handler for sending.
 */
package flashy;

import java.io.IOException;

public class ChatMessagePacket implements Message {

    private Vector32 component;
    private Direction2 position;
    private int id;
    private String text;

    @Override
    public void read(DataStream stream) throws IOException {
        this.id = stream.readVarInt();
        this.text = stream.readString(VariantHandler.Variant.MAX_NAME_LENGTH);
        this.component = stream.readVector();
        this.position = Direction2.fromIndex(stream.readUnsignedByte());
    }

    @Override
    public void write(DataStream stream) throws IOException {
        stream.writeVarInt(id);
        stream.writeString(text);
        stream.writeVector(component);
        stream.writeByte(position.getIndex());
    }

    @Override
    public void accept(Visitable visitor) {
        // Any Visitable that is not a PlayPacketHandler makes this cast throw ClassCastException;
        // otherwise the typed overload calls the handler's handle for this packet.
        accept((PlayPacketHandler) visitor);
    }

    public void accept(PlayPacketHandler handler) {
        handler.handle(this);
    }

    public ChatMessagePacket() {
        
    }

    public ChatMessagePacket(VariantHandler handler) {
        this.id = handler.getEntityId();
        this.component = handler.getVector();
        this.position = handler.direction;
        this.text = handler.variant.name;
    }

    public Vector32 getComponent() {
        return component;
    }

    public Direction2 getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}

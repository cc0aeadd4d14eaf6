/*
 * Network message that carries an entity id and a Vector32. It is written and read in the same
 * order, varint id then vector. accept casts the visitor to PlayPacketHandler, which picks the
 * visit overload for this class.
 */
package flashy;

import java.io.IOException;
import lombok.Getter;

public class ConstructPacket implements Message {
    private int id;
    @Getter
    private Vector32 payload;

    public ConstructPacket(Player2 player, Vector32 payload){
        id = player.getId();
        this.payload = payload;
    }

    @Override
    public void accept(Visitable message) {
        accept((PlayPacketHandler) message);
    }

    @Override
    public void write(DataStream buf) throws IOException {
         buf.writeVarInt(id);
         buf.writeVector(payload);
    }

    /**
     * Looks up the stored id in the given world and casts the result to Player2, so any other
     * entity type there raises ClassCastException.
     */
    public Player2 resolve(World world){
        return (Player2) world.getEntity(id);
    }

    @Override
    public void read(DataStream buf) throws IOException {
        id = buf.readVarInt();
        payload = buf.readVector();
    }

    public void accept(PlayPacketHandler visitor) {
        visitor.visit(this);
    }

    /**
     * Leaves id at 0 and payload null until read fills them.
     */
    public ConstructPacket() {

    }
}

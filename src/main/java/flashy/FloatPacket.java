/*
 * Message holding a weight, a rank and a scale. write sends float, varint, float in that order,
 * and read must keep the same sequence. Dispatch goes through the PlayPacketHandler cast in
 * accept.
 */
package flashy;

import java.io.IOException;
import lombok.Getter;

@Getter
public class FloatPacket implements Message {
    private float weight, scale;
    private int rank;

    @Override
    public void write(DataStream buf) throws IOException{
        buf.writeFloat(weight);
        buf.writeVarInt(rank);
        buf.writeFloat(scale);
    }

    @Override
    public void read(DataStream buf) throws IOException{
        weight = buf.readFloat();
        rank = buf.readVarInt();
        scale = buf.readFloat();
    }

    public FloatPacket(float weight, int rank, float scale) {
        this.weight = weight;
        this.rank = rank;
        this.scale = scale;
    }

    /**
     * Fields stay at zero until read assigns them.
     */
    public FloatPacket() {
    }

    public void accept(PlayPacketHandler visitor) {
        visitor.visit(this);
    }

    @Override
    public void accept(Visitable message) {
        accept((PlayPacketHandler) message);
    }
}

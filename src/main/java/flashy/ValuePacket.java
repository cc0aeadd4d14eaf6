/*
 * Message wrapping one Vector32, written with writeVector, read with readVector and dispatched to
 * PlayPacketHandler.
 */
package flashy;

import java.io.IOException;
import lombok.Getter;

@Getter
public class ValuePacket implements Message {

    private Vector32 value;



    public ValuePacket(Vector32 value) {
        this.value = value;
    }



    @Override
    public void write(DataStream buf) throws IOException {
        buf.writeVector(value);
    }

    @Override
    public void read(DataStream buf) throws IOException {
        value = buf.readVector();
    }

    @Override
    public void accept(Visitable message) {
        accept((PlayPacketHandler) message);
    }


    public void accept(PlayPacketHandler visitor) {
        visitor.visit(this);
    }

    /**
     * Leaves value null until read assigns it.
     */
    public ValuePacket() {

    }
}

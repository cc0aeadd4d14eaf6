/*
 * Message with a single int value that goes on the wire as one byte and is dispatched to
 * PlayPacketHandler.
 */
package flashy;

import java.io.IOException;
import lombok.Getter;

@Getter
public class IntPacket2 implements Message {

    private int value;

    public IntPacket2(int value) {
        this.value = value;
    }

    public IntPacket2() {
        
    }

    @Override
    public void write(DataStream buf) throws IOException {
        // Uses writeByte to match the readByte in read, so both sides give the value one byte.
        buf.writeByte(value);
    }

    @Override
    public void accept(Visitable message) {
        accept((PlayPacketHandler) message);
    }

    @Override
    public void read(DataStream buf) throws IOException {

        value = buf.readByte();
    }

    public void accept(PlayPacketHandler visitor) {
        visitor.visit(this);
    }
}

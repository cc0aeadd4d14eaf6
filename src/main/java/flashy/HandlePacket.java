/*
 * Message that pairs an Expression with a one-byte flag. It is written as expression then flag and
 * read back in that order. Handlers reach it through the PlayPacketHandler cast in accept.
 */
package flashy;

import java.io.IOException;
import lombok.Getter;

@Getter
public class HandlePacket implements Message {

    private Expression payload;
    private byte flag;

    public HandlePacket() {
    }

    public HandlePacket(Expression payload, byte flag) {
        this.payload = payload;
        this.flag = flag;
    }

    /**
     * True only for flag values 1 and 2, so 0 or any other byte gives false.
     */
    public boolean isFlagged(){
        return flag == 1 || flag == 2;
    }

    /**
     * Defaults the flag to 1, which makes isFlagged return true.
     */
    public HandlePacket(Expression payload) {
        this(payload, (byte) 1);
    }
    @Override
    public void write(DataStream buf) throws IOException {
        buf.writeExpression(payload);
        buf.writeByte(flag);
    }

    @Override
    public void accept(Visitable message) {
        accept((PlayPacketHandler) message);
    }

    public byte getFlag() {
        return flag;
    }

    @Override
    public void read(DataStream buf) throws IOException {
        payload = buf.readExpression();
        flag = buf.readByte();
    }

    public void accept(PlayPacketHandler visitor) {
        visitor.visit(this);
    }
}

/*
 * Sends a pair of integer coordinates as two var-ints, x then y, and dispatches itself to a
 * PlayPacketHandler; read and write must keep that order.
 */
package flashy;

import java.io.IOException;

public class CoordinatePacket implements Message {

    private int xCoord;
    private int yCoord;

    @Override
    public void read(DataStream stream) throws IOException {
        this.xCoord = stream.readVarInt();
        this.yCoord = stream.readVarInt();
    }

    @Override
    public void write(DataStream stream) throws IOException {
        stream.writeVarInt(xCoord);
        stream.writeVarInt(yCoord);
    }

    @Override
    public void accept(Visitable visitor) {
        // Routes the generic visitor to the typed overload so the handler's matching handle runs;
        // a visitor that is not a PlayPacketHandler throws ClassCastException.
        accept((PlayPacketHandler) visitor);
    }

    public void accept(PlayPacketHandler handler) {
        handler.handle(this);
    }

    public CoordinatePacket() {
        
    }

    public CoordinatePacket(int xCoord, int yCoord) {
        this.xCoord = xCoord;
        this.yCoord = yCoord;
    }

    public int getXCoord() {
        return xCoord;
    }

    public int getYCoord() {
        return yCoord;
    }
}

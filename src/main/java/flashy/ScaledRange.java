/*
 * Carries a float scale with start and end integers as a message. write sends scale, end, start,
 * and read reads them back in that same order, so the two must change together. The constructor
 * maps min to start and max to end.
 */
package flashy;

import java.io.IOException;

public class ScaledRange implements Message {
    private int end;
    private int start;
    private float scale;

    public void accept(PlayPacketHandler v) {
        v.accept(this);
    }

    @Override
    public void accept(Visitable handler) {
        accept((PlayPacketHandler) handler);
    }

    @Override
    public void write(DataStream s) throws IOException {
        s.writeFloat(scale);
        s.writeVarInt(end);
        s.writeVarInt(start);
    }

    @Override
    public void read(DataStream s) throws IOException {
        this.scale = s.readFloat();
        this.end = s.readVarInt();
        this.start = s.readVarInt();
    }

    public ScaledRange() {}

    public ScaledRange(float scaled, int min, int max) {
        this.scale = scaled;
        this.start = min;
        this.end = max;
    }

    public float getScale() {
        return scale;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

}

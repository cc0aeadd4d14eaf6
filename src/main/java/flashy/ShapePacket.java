/*
 * Message with three doubles, two floats and a flag set, written and read in the order minX, maxX,
 * minY, lineWidth, opacity, flags. The flag set travels as one byte. ShapePacket$Flag.encode turns
 * the set into that byte on write. decode rebuilds a set from the unsigned byte on read.
 */
package flashy;

import java.io.IOException;
import java.util.Set;
import lombok.Getter;

@Getter
public class ShapePacket implements Message {
    private double  minX;
    public double  maxX;
    private double  minY;
    private float  lineWidth;
    private float opacity;
    private Set   flags;

    @Override
    public void write(DataStream data) throws IOException {
        data.writeDouble(minX);
        data.writeDouble(maxX);
        data.writeDouble(minY);
        data.writeFloat(lineWidth);
        data.writeFloat(opacity);
         data.writeByte(ShapePacket$Flag.encode(flags));
    }

    @Override
    public void accept(Visitable message) {
        accept((PlayPacketHandler) message);
    }

    @Override
    public void read(DataStream buf) throws IOException {
        this.minX = buf.readDouble();
         this.maxX = buf.readDouble();
         this.minY = buf.readDouble();
         this.lineWidth = buf.readFloat();
        this.opacity = buf.readFloat();
         flags = ShapePacket$Flag.decode(buf.readUnsignedByte());
    }

    public ShapePacket(double minX, double maxX, double minY, float lineWidth, float opacity, Set flags) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.lineWidth = lineWidth;
        this.opacity = opacity;
        // The set is stored by reference, so later changes the caller makes to it show up in the
        // next write.
        this.flags = flags;
    }

    /**
     * Only opacity and lineWidth have setters. The doubles and flags change through the
     * constructor or read, and maxX can also be assigned directly as a public field.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public ShapePacket() {
    }

    public void accept(PlayPacketHandler visitor) {
        visitor.visit(this);
    }
}

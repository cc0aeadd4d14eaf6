/*
 * Message carrying two longs, written and read as first then second. Only the three-argument
 * constructor folds a boolean into the sign of second. read and the setters store values exactly
 * as given.
 */
package flashy;

import java.io.IOException;
import lombok.Getter;

@Getter
public class LongPairPacket implements Message {
    private long first;
    private long second;




    /**
     * Examples: (5, 3, false) stores -3, (5, 0, false) stores -1 and (5, 3, true) keeps 3.
     * Long.MIN_VALUE stays unchanged when negated, because its negation overflows.
     */
    public LongPairPacket(long first, long second, boolean multiplier) {
        this.first = first;
        this.second = second;
        // without the flag the second value is stored negated, and zero becomes -1
        if (!multiplier) {
            this.second = -this.second;

            if (this.second == 0) {
                this.second = -1L;
            }
        }
    }


    public void accept(PlayPacketHandler visitor) {
        visitor.visit(this);
    }

    @Override
    public void accept(Visitable message) {
        accept((PlayPacketHandler) message);
    }


    @Override
    public void write(DataStream buf) throws IOException {
        buf.writeLong(first);
        buf.writeLong(second);
    }


    @Override
    public void read(DataStream buf) throws IOException {
        this.first = buf.readLong();
        this.second = buf.readLong();
    }

    public void setSecond(long second) {
        this.second = second;
    }

    public void setFirst(long first) {
        this.first = first;
    }

    public LongPairPacket() {
    }
}

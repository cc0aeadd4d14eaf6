package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Block positions as world generation and AI step, pack and walk them. */
public class Vector32Test {

    @Test
    public void stepsAndOffsetsMoveByTheFaceVector() {
        Vector32 pos = new Vector32(10, 64, -5);
        assertEquals(new Vector32(10, 64, -8), pos.stepBy(Direction2.NORTH, 3));
        assertEquals(new Vector32(8, 64, -5), pos.stepBy(Direction2.EAST, -2));
        assertEquals(new Vector32(10, 65, -5), pos.up());
        assertEquals(new Vector32(11, 63, -3), pos.offset(1, -1, 2));
        assertSame(pos, pos.stepBy(Direction2.UP, 0));
    }

    @Test
    public void doubleCoordinatesAreFlooredAlsoBelowZero() {
        assertEquals(new Vector32(-1, 64, -2), new Vector32(-0.5, 64.9, -1.25));
    }

    @Test
    public void packAndUnpackKeepNegativeCoordinates() {
        Vector32 pos = new Vector32(-29999999, -1, 123456);
        assertEquals(pos, Vector32.unpack(pos.pack()));
        assertEquals(new Vector32(7, 255, -7), Vector32.unpack(new Vector32(7, 255, -7).pack()));
    }

    @Test
    public void rangeWalksXFirstThenYThenZWithCornersInAnyOrder() {
        List<Vector32> seen = new ArrayList<>();
        for (Vector32 p : Vector32.rangeBetween(new Vector32(1, 1, 1), new Vector32(0, 0, 0))) {
            seen.add(p);
        }
        assertEquals(8, seen.size());
        assertEquals(new Vector32(0, 0, 0), seen.get(0));
        assertEquals(new Vector32(1, 0, 0), seen.get(1));
        assertEquals(new Vector32(0, 1, 0), seen.get(2));
        assertEquals(new Vector32(0, 0, 1), seen.get(4));
        assertEquals(new Vector32(1, 1, 1), seen.get(7));
    }

    @Test
    public void boxWalkMovesOneMutablePosition() {
        List<String> seen = new ArrayList<>();
        MutableVector3 first = null;
        for (MutableVector3 p : Vector32.boxBetween(new Vector32(2, 5, 2), new Vector32(3, 5, 3))) {
            if (first == null) {
                first = p;
            }
            assertSame(first, p);
            seen.add(p.getX() + "," + p.getY() + "," + p.getZ());
        }
        assertEquals("[2,5,2, 3,5,2, 2,5,3, 3,5,3]", seen.toString());
    }

    @Test
    public void subtractTakesEveryAxisIntoAccount() {
        Vector32 pos = new Vector32(5, 5, 5);
        assertEquals(new Vector32(5, 4, 5), pos.subtract(new BlockPos(0, 1, 0)));
        assertSame(pos, pos.subtract(new BlockPos(0, 0, 0)));
    }
}

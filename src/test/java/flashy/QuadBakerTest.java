package flashy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The face a baked quad looks to, read from the winding of its first three vertices. */
public class QuadBakerTest {

    /** Packed vertex data of 4 vertices, 7 ints each, with the first three positions set. */
    private static int[] quad(float[] a, float[] b, float[] c) {
        int[] data = new int[28];
        float[][] points = {a, b, c};
        for (int v = 0; v < 3; v++) {
            for (int i = 0; i < 3; i++) {
                data[v * 7 + i] = Float.floatToRawIntBits(points[v][i]);
            }
        }
        return data;
    }

    @Test
    public void aQuadFacesTheSideItsNormalPointsToAndAWeakSideMatchFallsBack() {
        assertEquals(Direction2.UP, QuadBaker.faceDirectionOf(quad(new float[] {0, 1, 0}, new float[] {0, 1, 1}, new float[] {1, 1, 1})));
        // Normal halfway between south and east: no side reaches the 0.719 match, so a sideways
        // face falls back to north.
        assertEquals(Direction2.NORTH, QuadBaker.faceDirectionOf(quad(new float[] {-1, 0, 1}, new float[] {0, 0, 0}, new float[] {0, 1, 0})));
    }
}

package flashy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The yaw/pitch pair the aim calculation hands back, wrapped into (-180, 180]. */
public class NormalizedAngleTest {

    @Test
    public void normalizeWrapsBothAnglesByWholeTurns() {
        NormalizedAngle angle = new NormalizedAngle(350.0f, -190.0f).normalize();
        assertEquals(-10.0f, angle.getYaw(), 1e-4f);
        assertEquals(170.0f, angle.getPitch(), 1e-4f);

        angle = new NormalizedAngle(-530.0f, 725.0f).normalize();
        assertEquals(-170.0f, angle.getYaw(), 1e-4f);
        assertEquals(5.0f, angle.getPitch(), 1e-4f);
    }

    @Test
    public void normalizeKeepsPlusHalfTurnAndMovesMinusHalfTurnToIt() {
        NormalizedAngle angle = new NormalizedAngle(180.0f, -180.0f).normalize();
        assertEquals(180.0f, angle.getYaw(), 1e-4f);
        assertEquals(180.0f, angle.getPitch(), 1e-4f);
    }
}

package flashy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sun's angle over a day: a third of the way from the linear day fraction to the cosine curve. */
public class DimensionProviderTest {

    @Test
    public void sunBrightnessBlendsLinearFractionWithCosineCurve() {
        DimensionProvider provider = new DefaultDimensionProvider();
        // Tick 0: fraction 0.75, cosine curve about 0.8536, blend about 0.7845.
        assertEquals(0.7845F, provider.getSunBrightness(0L, 0.0F), 1e-4F);
        // Tick 12000: fraction 0.25, cosine curve about 0.1464, blend about 0.2155.
        assertEquals(0.2155F, provider.getSunBrightness(12000L, 0.0F), 1e-4F);
        // Tick 6000: both curves are 0.
        assertEquals(0.0F, provider.getSunBrightness(6000L, 0.0F), 1e-6F);
    }
}

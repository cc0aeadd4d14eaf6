/*
 * Computes smoothed lighting for the four corners of one block face by sampling four cells around
 * the face, optional diagonal cells and a center cell, then averaging each corner from four
 * samples. computeLighting fills two reused four-slot arrays in one pass. getLightValues and
 * getColors hand out those same arrays, so a caller must read or copy them before the next
 * computeLighting call overwrites them. Packed light values carry two 8-bit channels, in bits
 * 16-23 and 0-7, which mixIndices averages and blendColors weights.
 */
package flashy;

import java.util.BitSet;

/**
 * Calculates per-corner brightness and packed light values for one face of a block.
 */
public class LightingCalculator {

    /**
     * Brightness per corner, stored at the slots CornerIndex picks for the face; each
     * computeLighting call overwrites those slots.
     */
    private final float[] lightValues = new float[4];
    /**
     * Packed two-channel light per corner, stored at the same slots as lightValues.
     */
    private final int[] colors = new int[4];

    /**
     * The owner argument is not kept, so this constructor behaves like the no-argument one.
     */
    public LightingCalculator(LightMath owner) {
    }

    public LightingCalculator() {
    }

    /** @return internal brightness array indexed by the corner positions from {@link CornerIndex} */
    public float[] getLightValues() { return lightValues; }

    /** @return internal packed-light array indexed by the corner positions from {@link CornerIndex} */
    public int[] getColors() { return colors; }

    /**
     * Computes per-corner brightness and packed light for a single face.
     */
    public void computeLighting(BlockAccess access, Block block,
                                Vector32 pos, Direction2 side, float[] shades, BitSet flags) {

        // Flag 0: sample around the neighbor on the given side instead of the block itself.
        Vector32 renderPos = flags.get(0) ? pos.stepBy(side) : pos;

        // Supplies the four neighbor offsets for this side, the per-vertex weight tables and the
        // weighted switch used further down.
        FaceVertices faces = FaceVertices.forDirection(side);

        // Compute the face vertex positions.
        Vector32 positionA = renderPos.stepBy(faces.offsets[0]);
        Vector32 positionB = renderPos.stepBy(faces.offsets[1]);
        Vector32 positionC = renderPos.stepBy(faces.offsets[2]);
        Vector32 positionD = renderPos.stepBy(faces.offsets[3]);

        // Get block lights.
        int blockLightA = block.getLightValue(access, positionA);
        int blockLightB = block.getLightValue(access, positionB);
        int blockLightC = block.getLightValue(access, positionC);
        int blockLightD = block.getLightValue(access, positionD);

        // Get brightness.
        float brightnessA = LightMath.toBrightness(access.getState(positionA).getMaterial().getBrightness());
        float brightnessB = LightMath.toBrightness(access.getState(positionB).getMaterial().getBrightness());
        float brightnessC = LightMath.toBrightness(access.getState(positionC).getMaterial().getBrightness());
        float brightnessD = LightMath.toBrightness(access.getState(positionD).getMaterial().getBrightness());

        // Check the blocks one step further towards the face side.
        boolean faceIsOpaqueA = access.getState(positionA.stepBy(side)).getMaterial().isOpaque();
        boolean faceIsOpaqueB = access.getState(positionB.stepBy(side)).getMaterial().isOpaque();
        boolean faceIsOpaqueC = access.getState(positionC.stepBy(side)).getMaterial().isOpaque();
        boolean faceIsOpaqueD = access.getState(positionD.stepBy(side)).getMaterial().isOpaque();

        // Sample the diagonal corners only if one of the two adjacent edge checks is set.
        float brightnessAB;
        int blockLightAB;
        // positionAB is renderPos moved by the first and third offsets, the cell between A and C.
        // When it is not read it takes A's values, so corner 1 then counts A twice.
        if (faceIsOpaqueC || faceIsOpaqueA) {
            Vector32 positionAB = positionA.stepBy(faces.offsets[2]);
            brightnessAB = LightMath.toBrightness(access.getState(positionAB).getMaterial().getBrightness());
            blockLightAB = block.getLightValue(access, positionAB);
        } else {
            brightnessAB = brightnessA;
            blockLightAB = blockLightA;
        }
        float brightnessAD;
        int blockLightAD;
        // positionAD is the cell between A and D along the first and fourth offsets; it falls back
        // to A's values.
        if (faceIsOpaqueD || faceIsOpaqueA) {
            Vector32 positionAD = positionA.stepBy(faces.offsets[3]);
            brightnessAD = LightMath.toBrightness(access.getState(positionAD).getMaterial().getBrightness());
            blockLightAD = block.getLightValue(access, positionAD);
        } else {
            brightnessAD = brightnessA;
            blockLightAD = blockLightA;
        }
        float brightnessCB;
        int blockLightCB;
        // positionCB is positionB moved along the third offset, the cell between B and C; it falls
        // back to B's values.
        if (faceIsOpaqueC || faceIsOpaqueB) {
            Vector32 positionCB = positionB.stepBy(faces.offsets[2]);
            brightnessCB = LightMath.toBrightness(access.getState(positionCB).getMaterial().getBrightness());
            blockLightCB = block.getLightValue(access, positionCB);
        } else {
            brightnessCB = brightnessB;
            blockLightCB = blockLightB;
        }
        float brightnessCD;
        int blockLightCD;
        // positionCD is positionB moved along the fourth offset, the cell between B and D; it
        // falls back to B's values, not C's or D's.
        if (faceIsOpaqueD || faceIsOpaqueB) {
            Vector32 positionCD = positionB.stepBy(faces.offsets[3]);
            brightnessCD = LightMath.toBrightness(access.getState(positionCD).getMaterial().getBrightness());
            blockLightCD = block.getLightValue(access, positionCD);
        } else {
            brightnessCD = brightnessB;
            blockLightCD = blockLightB;
        }

        // Get the center block light, taken from the face neighbor when flagged or when that neighbor is not opaque.
        int blockLightCenter = block.getLightValue(access, pos);
        // With flag 0 set, pos.stepBy(side) equals renderPos, so the center light comes from the
        // cell the samples surround. Without flag 0 the face neighbor is used only when it is not
        // opaque, and otherwise the block's own cell is used.
        if (flags.get(0) || !access.getState(pos.stepBy(side)).getMaterial().isOpaque()) {
            blockLightCenter = block.getLightValue(access, pos.stepBy(side));
        }

        // Get the center brightness.
        float material = flags.get(0) ? access.getState(renderPos).getMaterial().getBrightness() : access.getState(pos).getMaterial().getBrightness();
        float brightnessCenter = LightMath.toBrightness(material);

        // Selects which output slot each of the four computed corners goes to.
        CornerIndex faceIndex = CornerIndex.forDirection(side);

        // Flag 1 together with a weighted face: blend the corner values with the shape weights.
        if (flags.get(1) && faces.weighted) {
            // Corner 0 averages D, A, their diagonal AD and the center; for example 0.8, 0.6, 0.6
            // and 1.0 give 0.75.
            float mixed0 = (brightnessD + brightnessA + brightnessAD + brightnessCenter) * 0.25f;
            float mixed1 = (brightnessC + brightnessA + brightnessAB + brightnessCenter) * 0.25f;
            float mixed2 = (brightnessC + brightnessB + brightnessCB + brightnessCenter) * 0.25f;
            float mixed3 = (brightnessD + brightnessB + brightnessCD + brightnessCenter) * 0.25f;

            // Compute the corner weights.
            float aa = shades[faces.vert0Weights[0].shape] * shades[faces.vert0Weights[1].shape];
            float ab = shades[faces.vert0Weights[2].shape] * shades[faces.vert0Weights[3].shape];
            float ac = shades[faces.vert0Weights[4].shape] * shades[faces.vert0Weights[5].shape];
            float ad = shades[faces.vert0Weights[6].shape] * shades[faces.vert0Weights[7].shape];
            float ba = shades[faces.vert1Weights[0].shape] * shades[faces.vert1Weights[1].shape];
            float bb = shades[faces.vert1Weights[2].shape] * shades[faces.vert1Weights[3].shape];
            float bc = shades[faces.vert1Weights[4].shape] * shades[faces.vert1Weights[5].shape];
            float bd = shades[faces.vert1Weights[6].shape] * shades[faces.vert1Weights[7].shape];
            float ca = shades[faces.vert2Weights[0].shape] * shades[faces.vert2Weights[1].shape];
            float cb = shades[faces.vert2Weights[2].shape] * shades[faces.vert2Weights[3].shape];
            float cc = shades[faces.vert2Weights[4].shape] * shades[faces.vert2Weights[5].shape];
            float cd = shades[faces.vert2Weights[6].shape] * shades[faces.vert2Weights[7].shape];
            float da = shades[faces.vert3Weights[0].shape] * shades[faces.vert3Weights[1].shape];
            float db = shades[faces.vert3Weights[2].shape] * shades[faces.vert3Weights[3].shape];
            float dc = shades[faces.vert3Weights[4].shape] * shades[faces.vert3Weights[5].shape];
            float dd = shades[faces.vert3Weights[6].shape] * shades[faces.vert3Weights[7].shape];

            // Compute corner contributions.
            lightValues[CornerIndex.firstIndex (faceIndex)] = (mixed0 * aa) + (mixed1 * ab) + (mixed2 * ac) + (mixed3 * ad);
            lightValues[CornerIndex.secondIndex(faceIndex)] = (mixed0 * ba) + (mixed1 * bb) + (mixed2 * bc) + (mixed3 * bd);
            lightValues[CornerIndex.thirdIndex (faceIndex)] = (mixed0 * ca) + (mixed1 * cb) + (mixed2 * cc) + (mixed3 * cd);
            lightValues[CornerIndex.fourthIndex(faceIndex)] = (mixed0 * da) + (mixed1 * db) + (mixed2 * dc) + (mixed3 * dd);

            // Get corner block lights.
            int rawLight0 = mixIndices(blockLightD, blockLightA, blockLightAD, blockLightCenter);
            int rawLight1 = mixIndices(blockLightC, blockLightA, blockLightAB, blockLightCenter);
            int rawLight2 = mixIndices(blockLightC, blockLightB, blockLightCB, blockLightCenter);
            int rawLight3 = mixIndices(blockLightD, blockLightB, blockLightCD, blockLightCenter);

            // Blend the corner block lights with the weights.
            colors[CornerIndex.firstIndex (faceIndex)] = blendColors(rawLight0, rawLight1, rawLight2, rawLight3, aa, ab, ac, ad);
            colors[CornerIndex.secondIndex(faceIndex)] = blendColors(rawLight0, rawLight1, rawLight2, rawLight3, ba, bb, bc, bd);
            colors[CornerIndex.thirdIndex (faceIndex)] = blendColors(rawLight0, rawLight1, rawLight2, rawLight3, ca, cb, cc, cd);
            colors[CornerIndex.fourthIndex(faceIndex)] = blendColors(rawLight0, rawLight1, rawLight2, rawLight3, da, db, dc, dd);
        } else {
            // Compute corner lights and block lights directly.
            float brightness0 = (brightnessD + brightnessA + brightnessAD + brightnessCenter) * 0.25f;
            float brightness1 = (brightnessC + brightnessA + brightnessAB + brightnessCenter) * 0.25f;
            float brightness2 = (brightnessC + brightnessB + brightnessCB + brightnessCenter) * 0.25f;
            float brightness3 = (brightnessD + brightnessB + brightnessCD + brightnessCenter) * 0.25f;

            // Each slot gets the plain four-sample average with no shape weighting.
            colors[CornerIndex.firstIndex (faceIndex)] = mixIndices(blockLightD, blockLightA, blockLightAD, blockLightCenter);
            colors[CornerIndex.secondIndex(faceIndex)] = mixIndices(blockLightC, blockLightA, blockLightAB, blockLightCenter);
            colors[CornerIndex.thirdIndex (faceIndex)] = mixIndices(blockLightC, blockLightB, blockLightCB, blockLightCenter);
            colors[CornerIndex.fourthIndex(faceIndex)] = mixIndices(blockLightD, blockLightB, blockLightCD, blockLightCenter);

            lightValues[CornerIndex.firstIndex (faceIndex)] = brightness0;
            lightValues[CornerIndex.secondIndex(faceIndex)] = brightness1;
            lightValues[CornerIndex.thirdIndex (faceIndex)] = brightness2;
            lightValues[CornerIndex.fourthIndex(faceIndex)] = brightness3;
        }
    }

    /**
     * Averages four packed light values, both channels at once. A zero among the first three
     * values is replaced by the fourth value before averaging.
     */
    private int mixIndices(final int lightIndexA, final int lightIndexB,
                          final int lightIndexC, final int lightIndexD) {
        // A zero sample is replaced by the fourth value so that it does not pull the average
        // toward zero. At every call site the fourth value is the center light, which is used as
        // it is even when it is zero.
        final int va = lightIndexA == 0 ? lightIndexD : lightIndexA;
        final int vb = lightIndexB == 0 ? lightIndexD : lightIndexB;
        final int vc = lightIndexC == 0 ? lightIndexD : lightIndexC;
        // Adding packed ints sums both channels at once. Each channel sum is at most 1020, which
        // fits in 10 bits, so the lower channel never carries into bit 16. Shifting by two divides
        // both sums, and the mask drops the two upper-channel bits that shift into bits 14-15.
        // Example: 0x00300060, 0x00100020, 0x00200040 and 0x00300060 sum to 0x00900120 and give
        // 0x00240048, that is 144/4 = 36 and 288/4 = 72. Inputs must have no bits set outside the
        // two channels.
        return (va + vb + vc + lightIndexD) >> 2 & 0xFF00FF;
    }

    /**
     * Blends four packed light values by four weights, separately for the upper (bits 16-23)
     * and lower (bits 0-7) channel.
     */
    private int blendColors(final int lightIndexA, final int lightIndexB, final int lightIndexC,
                           final int lightIndexD, final float weightA, final float weightB,
                           final float weightC, final float weightD) {
        // Each channel is extracted, weighted, truncated toward zero by the int cast and masked to
        // 8 bits, so a weighted sum of 256 or more keeps only its low 8 bits. By operator
        // precedence, the trailing & 0xFF applies only to the lower-channel term before it is ORed
        // with the shifted upper channel. Example: four channel values of 100 with weights of 0.25
        // each give 100, and with weights of 0.3 each give 120.
        return ((int) ((lightIndexA >> 16 & 0xFF) * weightA + (lightIndexB >> 16 & 0xFF) * weightB
                + (lightIndexC >> 16 & 0xFF) * weightC + (lightIndexD >> 16 & 0xFF) * weightD) & 0xFF) << 16
                | (int) ((lightIndexA & 0xFF) * weightA + (lightIndexB & 0xFF) * weightB
                + (lightIndexC & 0xFF) * weightC + (lightIndexD & 0xFF) * weightD) & 0xFF;
    }
}

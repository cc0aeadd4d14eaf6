/*
 * Builds and animates a segmented body made of seven cubes in a row along z plus three wider side
 * pieces. Each side piece sits on one body segment and copies that segment's pose. The constructor
 * lays the segments end to end and records each segment's z pivot in segmentOffsets, then places
 * the side pieces at those offsets. Every render calls animate first, which sets each segment's
 * yaw and sideways shift from ageInTicks and then copies those values onto the side pieces. A
 * class-wide key is computed once at class load.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ModelSerpent extends BaseModel {
    private static final long key;

    static {
        long key_ = 0x706f67ba632f0f13L;
        key_ ^= 0x6e9c31ec5d635bf2L;
        long key__ = 0xb51d28ce1f4915f4L;
        key__ ^= 0x60592d29cba0bec3L;
        Class clazz = MethodHandles.lookup().lookupClass();
        CachedNode node = CachedNode.combine(key_, key__, clazz);
        key = node.findNext(0x47c460a8f2078493L ^ 0x47c49f1d31842ba1L);

    }

    /**
     * textureOffsets and boxSizes each hold one row per segment, so all three arrays must keep
     * seven entries. Each boxSizes row gives width, height and depth.
     */
    private ModelPart[] segments = new ModelPart[7];
    private ModelPart[] tailSegments;
    private static final int[][] textureOffsets = {
            {0, 0},
            {0, 4},
            {0, 9},
            {0, 16},
            {0, 22},
            {11, 0},
            {13, 4}};
    private static final int[][] boxSizes = {
            {3, 2, 2},
            {4, 3, 2},
            {6, 4, 3},
            {3, 3, 3},
            {2, 2, 3},
            {2, 1, 2},
            {1, 1, 2}};
    private float[] segmentOffsets;

    @Override
    public void animate(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity entity) {
        long localKey = key ^ (0xc196544c015e756bL ^ 0xc19652faafeaf81aL);
        boolean flag = Flags.getFlagA();
        for (int i = 0; i < segments.length; i++) {
            // The phase steps by 0.15π per segment, so the motion travels down the body. Yaw
            // amplitude is 0.05π·(1+|i−2|), which is 0.15π for segment 0 and 0.05π for segment 2.
            // Sideways shift scales with |i−2|, so segment 2 never moves off the centre line.
            segments[i].rotateAngleY = FastMath.fastCos(ageInTicks * (0.9F) + i * 0.15F * (float) Math.PI) * (float) Math.PI * 0.05F * (1 + Math.abs(i - 2));
            segments[i].rotationPointX = FastMath.fastSin(ageInTicks * (0.9F) + i * 0.15F * (float) Math.PI) * (float) Math.PI * 0.2F * Math.abs(i - 2);
        }
        // the tail pose is copied again and again until the flag is set
        while (true) {
            // Tail piece 0 follows segment 2, piece 1 follows segment 4 and piece 2 follows
            // segment 1, matching the z offsets they were placed at.
            tailSegments[0].rotateAngleY = segments[2].rotateAngleY;
            tailSegments[1].rotateAngleY = segments[4].rotateAngleY;
            tailSegments[1].rotationPointX = segments[4].rotationPointX;
            tailSegments[2].rotateAngleY = segments[1].rotateAngleY;
            tailSegments[2].rotationPointX = segments[1].rotationPointX;
            if (flag) {
                return;
            }
        }
    }

    @Override
    public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        for (int i = 0; i < segments.length; i++) {
            segments[i].render(scale);
        }
        for (int i = 0; i < tailSegments.length; i++) {
            tailSegments[i].render(scale);
        }
    }

    public ModelSerpent() {
        super();
        long key_ = key ^ (0xedb5fef57fafca18L ^ 0xedb5ee311c206f8bL);
        boolean flag = Flags.getFlagA();
        segmentOffsets = new float[7];
        // Each segment's pivot sits half its depth plus half the next one's depth further along z.
        // The offsets run -3.5, -1.5 (+2), 1.0 (+2.5), 4.0, 7.0, 9.5, 11.5.
        float segmentY = -3.5F;
        for (int segmentNumber = 0; segmentNumber < segments.length; segmentNumber++) {
            int[] texturePoint = textureOffsets[segmentNumber];
            segments[segmentNumber] = new ModelPart(this, texturePoint[0], texturePoint[1]);
            segments[segmentNumber].addBox(boxSizes[segmentNumber][0] * -0.5F, 0.0F, boxSizes[segmentNumber][2] * -0.5F, boxSizes[segmentNumber][0], boxSizes[segmentNumber][1], boxSizes[segmentNumber][2]);
            // The pivot y is 24 minus the box height, so every segment's bottom rests at y = 24.
            // Segment 0, with height 2, pivots at 22.
            segments[segmentNumber].setRotationPoint(0.0F, 24 - boxSizes[segmentNumber][1], segmentY);
            segmentOffsets[segmentNumber] = segmentY;
            if (segmentNumber < segments.length - 1) {
                segmentY = segmentY + (boxSizes[segmentNumber][2] + boxSizes[segmentNumber + 1][2]) * 0.5F;
            }
        }
        // the tail is built again and again until the flag is set
        while (true) {
            tailSegments = new ModelPart[3];
            this.tailSegments[0] = new ModelPart(this, 20, 0);
            // Each side piece is centred in x and takes its depth from a body segment's depth, so
            // it lines up with that segment.
            this.tailSegments[0].addBox(-5.0F, 0.0F, boxSizes[2][2] * -0.5F, 10, 8, boxSizes[2][2]);
            tailSegments[0].setRotationPoint(0.0F, 16.0F, segmentOffsets[2]);

            tailSegments[1] = new ModelPart(this, 20, 11);
            tailSegments[1].addBox(-3.0F, 0.0F, boxSizes[4][2] * -0.5F, 6, 4, boxSizes[4][2]);
            tailSegments[1].setRotationPoint(0.0F, 20.0F, segmentOffsets[4]);

            tailSegments[2] = new ModelPart(this, 20, 18);
            tailSegments[2].addBox(-3.0F, 0.0F, boxSizes[4][2] * -0.5F, 6, 5, boxSizes[1][2]);
            tailSegments[2].setRotationPoint(0.0F, 19.0F, segmentOffsets[1]);
            if (flag) {
                return;
            }
        }
    }
}

package flashy;

import java.lang.invoke.MethodHandles;

public class SegmentedModel extends BaseModel
{
    ModelPart head;
    ModelPart[] segments;
    private static final long key = CachedNode.combine(0x18973d65cca98c39L ^ 0xb4fc48f2f815eceeL, 0x8dd3698612e3d773L ^ 0x90204e7c9b193602L, MethodHandles.lookup().lookupClass()).findNext(0x6c5192f6e5d3fe0eL ^ 0x6c51bb1e40488897L);
    
    public SegmentedModel() {
        final long n = key ^ (0xa1659780e1d9ef8L ^ 0xa164c472832424dL);
        final boolean l = Flags.isSet();
        this.segments = new ModelPart[8];
        final int n2 = -16;
        this.head = new ModelPart(this, 0, 0);
        this.head.addBox(-6.0f, -8.0f, -6.0f, 12, 16, 12);
        final ModelPart head = this.head;
        head.rotationPointY += 24 + n2;
        // segments are placed evenly on a circle around the head
        for (int i = 0; i < this.segments.length; ++i) {
            this.segments[i] = new ModelPart(this, 48, 0);
            final double radians = i * 3.141592653589793 * 2.0 / this.segments.length;
            final float x = (float)Math.cos(radians) * 5.0f;
            final float z = (float)Math.sin(radians) * 5.0f;
            this.segments[i].addBox(-1.0f, 0.0f, -1.0f, 2, 18, 2);
            this.segments[i].rotationPointX = x;
            this.segments[i].rotationPointZ = z;
            this.segments[i].rotationPointY = 31 + n2;
            final double yaw = i * 3.141592653589793 * -2.0 / this.segments.length + 1.5707963267948966;
            this.segments[i].rotateAngleY = (float)yaw;
        }
    }
    
    @Override
    public void render(final Entity entity, final float v, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale) {
        final long n = key ^ (0xf6c18d6b0e959184L ^ 0xf6c1fc7d7b9ee076L);
        this.animate(v, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        final boolean l = Flags.isSet();
        this.head.render(scale);
        for (int i = 0; i < this.segments.length; ++i) {
            this.segments[i].render(scale);
        }
    }
    
    @Override
    public void animate(final float v, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale, final Entity entity) {
        for (final ModelPart segment : this.segments) {
            segment.rotateAngleX = ageInTicks;
        }
    }
}

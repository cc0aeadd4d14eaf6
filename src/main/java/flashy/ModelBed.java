/*
 * Builds and draws a small cube-based model whose constructor creates the parts and whose render
 * method poses them through animate before drawing each at the given scale. A class-wide key is
 * computed once when the class loads. Both the constructor and render read a flag from Flags to
 * choose which parts are built and which are drawn, so render depends on the parts the constructor
 * created.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ModelBed extends BaseModel {
    private static final long key;

    static {
        long key_ = 0xfdcce8fef88f0f0aL;
        key_ ^= 0x3b76a99ff08d8ab5L;
        long key__ = 0x8bb8b5d3a8b1c7e2L;
        key__ ^= 0x32cd1490b8afb0d7L;
        Class clazz = MethodHandles.lookup().lookupClass();
        CachedNode node = CachedNode.combine(key_, key__, clazz);
        key = node.findNext(0x9404839f9655465bL ^ 0x940452a18cd13d33L);

    }

    ModelPart bodyTop;
    ModelPart leftLeg;
    ModelPart rightLeg;
    ModelPart base;

    /**
     * colorIndex is the vertical texture offset of the body cube. If getFlagB returns false and
     * colorIndex is zero or negative, construction stops with only the 8×8×8 cube at (-4, 16, -4).
     * If getFlagB returns false and colorIndex is positive, that cube is replaced by a 6×6×6 cube
     * at (-3, 17, -3), two 2×2×2 legs at x = -3.25 and 1.25, and a 1×1×1 base.
     */
    public ModelBed(int colorIndex) {
        super();
        long localKey = key ^ (0x8e1eefdc2f6e3ed1L ^ 0x8e1ef88e2a988262L);
        boolean flag = Flags.getFlagB();
        this.bodyTop = new ModelPart(this, 0, colorIndex);
        this.bodyTop.addBox(-4.0F, 16.0F, -4.0F, 8, 8, 8);
        if (!flag) {
            if (colorIndex <= 0) {
                return;
            }
            this.bodyTop = new ModelPart(this, 0, colorIndex);
            this.bodyTop.addBox(-3.0F, 17.0F, -3.0F, 6, 6, 6);
            this.leftLeg = new ModelPart(this, 32, 0);
            this.leftLeg.addBox(-3.25F, 18.0F, -3.5F, 2, 2, 2);
            this.rightLeg = new ModelPart(this, 32, 4);
            this.rightLeg.addBox(1.25F, 18.0F, -3.5F, 2, 2, 2);
            this.base = new ModelPart(this, 32, 8);
        }
        this.base.addBox(0.0F, 21.0F, -3.5F, 1, 1, 1);
    }

    @Override
    public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        long localKey = key ^ (0x1707c5bcc1a41e88L ^ 0x1707ce14d6c9fda8L);
        // If getFlagA returns false, only bodyTop and leftLeg are drawn. If it returns true and
        // leftLeg is null, drawing stops after bodyTop. Otherwise both legs and the base are
        // drawn.
        boolean flag = Flags.getFlagA();
        animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        this.bodyTop.render(scale);
        ModelPart part = this.leftLeg;
        if (flag) {
            if (part == null) {
                return;
            }
            this.leftLeg.render(scale);
            this.rightLeg.render(scale);
            part = this.base;
        }
        part.render(scale);
    }
}

/*
 * Gives a biped model the same forward-arm pose and sway as BowArmsModel and builds the head in
 * the constructor. When Flags.active() is true, the boolean picks between two head box layouts. An
 * extra small head box is added on every path except the early return.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class HeadwearModel extends BipedModel {
    private static final long key = CachedNode.combine(0x437c49a9f465dc14L ^ 0xcd8e4b4b090f10f4L, 0xb9d7c6b2412a5d2aL ^ 0x7f3ec50f872f3ab2L, MethodHandles.lookup().lookupClass()).findNext(0x80c7cdcd5ef666f3L ^ 0x80c7f50bb8ba1ad8L);
    public static boolean assertionsDisabled;

    @Override
    public void animate(float f, float f2, float f3, float f4, float f5, float f6, Entity entity) {
        super.animate(f, f2, f3, f4, f5, f6, entity);
        // The swing and sway math below matches BowArmsModel.animate: f7 peaks at alpha 0.5, and
        // f8 uses the eased progress 1-(1-alpha)^2.
        float f7 = FastMath.fastSin(this.alpha * (float) Math.PI);
        float f8 = FastMath.fastSin((1.0f - (1.0f - this.alpha) * (1.0f - this.alpha)) * (float) Math.PI);
        this.leftArm.rotateAngleZ = 0.0f;
        this.rightArm.rotateAngleZ = 0.0f;
        this.leftArm.rotateAngleY = -(0.1f - f7 * 0.6f);
        this.rightArm.rotateAngleY = 0.1f - f7 * 0.6f;
        this.leftArm.rotateAngleX = -1.5707964f;
        this.rightArm.rotateAngleX = -1.5707964f;
        ModelPart modelPart = this.leftArm;
        modelPart.rotateAngleX -= f7 * 1.2f - f8 * 0.4f;
        modelPart = this.rightArm;
        modelPart.rotateAngleX -= f7 * 1.2f - f8 * 0.4f;
        modelPart = this.leftArm;
        modelPart.rotateAngleZ += FastMath.fastCos(f3 * 0.09f) * 0.05f + 0.05f;
        modelPart = this.rightArm;
        modelPart.rotateAngleZ -= FastMath.fastCos(f3 * 0.09f) * 0.05f + 0.05f;
        modelPart = this.leftArm;
        modelPart.rotateAngleX += FastMath.fastSin(f3 * 0.067f) * 0.05f;
        modelPart = this.rightArm;
        modelPart.rotateAngleX -= FastMath.fastSin(f3 * 0.067f) * 0.05f;
    }

    /**
     * f inflates each box and f2 shifts the head pivot vertically. The boolean chooses a 64x32
     * texture, and when Flags.active() is true it also gives an 8x8x8 head at texture origin 0,0,
     * after which the constructor returns.
     */
    public HeadwearModel(float f, float f2, boolean bl) {
        super(f, 0.0f, 64, bl ? 32 : 64);
        boolean bl2 = Flags.active();
        if (bl2) {
            start:
            {
                if (!bl) break start;
                this.head = new ModelPart(this, 0, 0);
                this.head.addBox(-4.0f, -10.0f, -4.0f, 8, 8, 8, f);
                this.head.setRotationPoint(0.0f, 0.0f + f2, 0.0f);
                if (bl2) {
                    return;
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Reached when the flag is active and the boolean is false: an 8x10x8 head at texture
            // offset 0,32 replaces the parent's head.
            this.head = new ModelPart(this);
            this.head.setRotationPoint(0.0f, 0.0f + f2, 0.0f);
            this.head.setTextureOffset(0, 32).addBox(-4.0f, -10.0f, -4.0f, 8, 10, 8, f);
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Also reached when Flags.active() is false, in which case the box goes onto the head the
        // parent built. It adds a 2x4x2 box at offset 24,32 that reaches forward to z -6.
        this.head.setTextureOffset(24, 32).addBox(-1.0f, -3.0f, -6.0f, 2, 4, 2, f);
    }

    public HeadwearModel() {
        this(0.0f, 0.0f, false);
    }
}

/*
 * Poses both arms of a biped model to point straight forward, replacing the arm angles the parent
 * animate call left behind. It then adds a swing driven by the alpha field and a small mirrored
 * sway driven by the third animate argument. The constructors only choose the texture height and
 * box inflation for the parent.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BowArmsModel extends BipedModel {
    public static boolean assertionsDisabled;
    private static final long key = CachedNode.combine(0xcafbc333b904d56L ^ 0x50335c3febe00533L, 0xecaa6e1983e4079fL ^ 0x207db9737a981dfeL, MethodHandles.lookup().lookupClass()).findNext(0x4b83b81cdb369575L ^ 0x4b83ce5f0153ac18L);

    public BowArmsModel(float f, boolean bl) {
        // A true flag selects a 64x32 texture and false selects 64x64; the second parent argument
        // is fixed at 0.
        super(f, 0.0f, 64, bl ? 32 : 64);
    }

    protected BowArmsModel(float f, float f2, int n, int n2) {
        super(f, f2, n, n2);
    }

    public BowArmsModel() {
        this(0.0f, false);
    }

    @Override
    public void animate(float f, float f2, float f3, float f4, float f5, float f6, Entity entity) {
        super.animate(f, f2, f3, f4, f5, f6, entity);
        // f7 = sin(alpha*pi) peaks at alpha 0.5. f8 uses the eased progress 1-(1-alpha)^2, so
        // alpha 0.5 gives sin(0.75*pi), about 0.707.
        float f7 = FastMath.fastSin(this.alpha * (float) Math.PI);
        float f8 = FastMath.fastSin((1.0f - (1.0f - this.alpha) * (1.0f - this.alpha)) * (float) Math.PI);
        this.leftArm.rotateAngleZ = 0.0f;
        this.rightArm.rotateAngleZ = 0.0f;
        this.leftArm.rotateAngleY = -(0.1f - f7 * 0.6f);
        this.rightArm.rotateAngleY = 0.1f - f7 * 0.6f;
        // -1.5707964 is -pi/2, which points both arms forward before the swing offset below is
        // subtracted.
        this.leftArm.rotateAngleX = -1.5707964f;
        this.rightArm.rotateAngleX = -1.5707964f;
        ModelPart modelPart = this.leftArm;
        modelPart.rotateAngleX -= f7 * 1.2f - f8 * 0.4f;
        modelPart = this.rightArm;
        modelPart.rotateAngleX -= f7 * 1.2f - f8 * 0.4f;
        modelPart = this.leftArm;
        // The sway terms have opposite signs on the two arms, so they move apart symmetrically;
        // the cosine term ranges from 0 to 0.1 radians.
        modelPart.rotateAngleZ += FastMath.fastCos(f3 * 0.09f) * 0.05f + 0.05f;
        modelPart = this.rightArm;
        modelPart.rotateAngleZ -= FastMath.fastCos(f3 * 0.09f) * 0.05f + 0.05f;
        modelPart = this.leftArm;
        modelPart.rotateAngleX += FastMath.fastSin(f3 * 0.067f) * 0.05f;
        modelPart = this.rightArm;
        modelPart.rotateAngleX -= FastMath.fastSin(f3 * 0.067f) * 0.05f;
    }
}

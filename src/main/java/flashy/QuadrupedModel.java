/*
 * Builds a flat seven-piece figure (tail, body, head, four legs) from zero- or one-deep boxes and
 * poses it on every draw. render passes its floats to animate in the same order, so par7 is the
 * scale, and then draws each piece. animate turns limbSwing and netHeadYaw into one angle and
 * spreads it over the pieces' Y rotations and the legs' X pivots. The head is posed only in the
 * constructor.
 */
package flashy;

public class QuadrupedModel extends BaseModel {
    public ModelPart head;
    public ModelPart body;
    public ModelPart rightHindLeg;
    public ModelPart leftFrontLeg;
    public ModelPart rightFrontLeg;
    public ModelPart leftHindLeg;
    /**
     * The tail is built in a field initializer, so it already exists when the constructor body
     * sets its pivot.
     */
    public ModelPart tail = (new ModelPart(this)).setTextureOffset(0, 0).addBox(-6.0F, -5.0F, 0.0F, 6, 10, 0);

    public QuadrupedModel() {
        body = (new ModelPart(this)).setTextureOffset(16, 0).addBox(0.0F, -5.0F, 0.0F, 6, 10, 0);
        this.leftFrontLeg = (new ModelPart(this)).setTextureOffset(0, 10).addBox(0.0F, -4.0F, -0.99F, 5, 8, 1);
        this.rightFrontLeg = (new ModelPart(this)).setTextureOffset(12, 10).addBox(0.0F, -4.0F, -0.01F, 5, 8, 1);
        // Both hind legs use texture offset (24, 10), so they show the same region of the texture.
        this.rightHindLeg = (new ModelPart(this)).setTextureOffset(24, 10).addBox(0.0F, -4.0F, 0.0F, 5, 8, 0);
        this.leftHindLeg = (new ModelPart(this)).setTextureOffset(24, 10).addBox(0.0F, -4.0F, 0.0F, 5, 8, 0);
        this.head = (new ModelPart(this)).setTextureOffset(12, 0).addBox(-1.0F, -5.0F, 0.0F, 2, 10, 0);
        tail.setRotationPoint(0.0F, 0.0F, -1.0F);
        body.setRotationPoint(0.0F, 0.0F, 1.0F);
        // A quarter turn about Y, set once. animate never touches the head, so this pose stays.
        this.head.rotateAngleY = (float)Math.PI / 2F;
    }

    @Override
    public void render(Entity entity, float par2, float par3, float par4, float par5, float par6, float par7) {
        animate(par2, par3, par4, par5, par6, par7, entity);
        tail.render(par7);
        body.render(par7);
        this.head.render(par7);
        leftFrontLeg.render(par7);
        rightFrontLeg.render(par7);
        rightHindLeg.render(par7);
        leftHindLeg.render(par7);
    }

    @Override
    public void animate(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity entity) {
        // Equal to netHeadYaw times (s*0.1 + 1.25), where s is the fastSin result. For example,
        // s=0 and netHeadYaw 0.4 give 0.5. A netHeadYaw of 0 gives 0 whatever limbSwing is.
        float modifier = (FastMath.fastSin(limbSwing * 0.02F) * 0.1F + 1.25F) * netHeadYaw;
        // Adding pi turns the tail half a turn so it faces the other way from the body.
        tail.rotateAngleY = 3.1415927F + modifier;
        body.rotateAngleY = -modifier;
        leftFrontLeg.rotateAngleY = modifier;
        rightFrontLeg.rotateAngleY = -modifier;
        // Equals modifier*(1 - 2*limbSwingAmount). An amount of 0 gives modifier, 0.5 gives 0, and
        // 1 gives -modifier.
        rightHindLeg.rotateAngleY = modifier - modifier * 2 * limbSwingAmount;
        // Same formula driven by ageInTicks, so an ageInTicks of 1 already flips this leg to
        // -modifier.
        leftHindLeg.rotateAngleY = modifier - modifier * 2 * ageInTicks;
        // All four legs get the same X pivot, sin of the shared angle, replacing any X placement
        // set earlier.
        leftFrontLeg.rotationPointX = FastMath.fastSin(modifier);
        rightFrontLeg.rotationPointX = FastMath.fastSin(modifier);
        rightHindLeg.rotationPointX = FastMath.fastSin(modifier);
        leftHindLeg.rotationPointX = FastMath.fastSin(modifier);
    }
}

package flashy;

public class SpiderModel3 extends BaseModel
{
    public ModelPart body;
    public ModelPart backRightLeg;
    public ModelPart midFrontLeftLeg;
    public ModelPart midFrontRightLeg;
    public ModelPart backLeftLeg;
    public ModelPart midBackLeftLeg;
    public ModelPart frontLeftLeg;
    public ModelPart head;
    public ModelPart frontRightLeg;
    public ModelPart snout;
    public ModelPart midBackRightLeg;

    public SpiderModel3() {

        final float offset = 0.0f;
        final int yCorrection = 15;
        (this.body = new ModelPart(this, 32, 4)).addBox(-4.0f, -4.0f, -8.0f, 8, 8, 8, offset);
        this.body.setRotationPoint(0.0f, (float)yCorrection, -3.0f);
        (this.head = new ModelPart(this, 0, 0)).addBox(-3.0f, -3.0f, -3.0f, 6, 6, 6, offset);
        this.head.setRotationPoint(0.0f, (float)yCorrection, 0.0f);
        (this.snout = new ModelPart(this, 0, 12)).addBox(-5.0f, -4.0f, -6.0f, 10, 8, 12, offset);
        this.snout.setRotationPoint(0.0f, (float)yCorrection, 9.0f);
        (this.frontLeftLeg = new ModelPart(this, 18, 0)).addBox(-15.0f, -1.0f, -1.0f, 16, 2, 2, offset);
        this.frontLeftLeg.setRotationPoint(-4.0f, (float)yCorrection, 2.0f);
        (this.frontRightLeg = new ModelPart(this, 18, 0)).addBox(-1.0f, -1.0f, -1.0f, 16, 2, 2, offset);
        this.frontRightLeg.setRotationPoint(4.0f, (float)yCorrection, 2.0f);
        (this.midFrontLeftLeg = new ModelPart(this, 18, 0)).addBox(-15.0f, -1.0f, -1.0f, 16, 2, 2, offset);
        this.midFrontLeftLeg.setRotationPoint(-4.0f, (float)yCorrection, 1.0f);
        (this.midFrontRightLeg = new ModelPart(this, 18, 0)).addBox(-1.0f, -1.0f, -1.0f, 16, 2, 2, offset);
        this.midFrontRightLeg.setRotationPoint(4.0f, (float)yCorrection, 1.0f);
        (this.midBackLeftLeg = new ModelPart(this, 18, 0)).addBox(-15.0f, -1.0f, -1.0f, 16, 2, 2, offset);
        this.midBackLeftLeg.setRotationPoint(-4.0f, (float)yCorrection, 0.0f);
        (this.midBackRightLeg = new ModelPart(this, 18, 0)).addBox(-1.0f, -1.0f, -1.0f, 16, 2, 2, offset);
        this.midBackRightLeg.setRotationPoint(4.0f, (float)yCorrection, 0.0f);
        (this.backLeftLeg = new ModelPart(this, 18, 0)).addBox(-15.0f, -1.0f, -1.0f, 16, 2, 2, offset);
        this.backLeftLeg.setRotationPoint(-4.0f, (float)yCorrection, -1.0f);
        (this.backRightLeg = new ModelPart(this, 18, 0)).addBox(-1.0f, -1.0f, -1.0f, 16, 2, 2, offset);
        this.backRightLeg.setRotationPoint(4.0f, (float)yCorrection, -1.0f);
    }

    @Override
    public void render(final Entity entity, final float distance, final float posY, final float time, final float rotationVelocity, final float facing, final float scale) {
        this.animate(distance, posY, time, rotationVelocity, facing, scale, entity);
        this.body.render(scale);
        this.head.render(scale);
        this.snout.render(scale);
        this.frontLeftLeg.render(scale);
        this.frontRightLeg.render(scale);
        this.midFrontLeftLeg.render(scale);
        this.midFrontRightLeg.render(scale);
        this.midBackLeftLeg.render(scale);
        this.midBackRightLeg.render(scale);
        this.backLeftLeg.render(scale);
        this.backRightLeg.render(scale);
    }

    @Override
    public void animate(final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale, final Entity entity) {
        this.body.rotateAngleY = netHeadYaw / 57.295776f;
        this.body.rotateAngleX = headPitch / 57.295776f;
        final float f = 0.7853982f;
        this.frontLeftLeg.rotateAngleZ = -f;
        this.frontRightLeg.rotateAngleZ = f;
        this.midFrontLeftLeg.rotateAngleZ = -f * 0.74f;
        this.midFrontRightLeg.rotateAngleZ = f * 0.74f;
        this.midBackLeftLeg.rotateAngleZ = -f * 0.74f;
        this.midBackRightLeg.rotateAngleZ = f * 0.74f;
        this.backLeftLeg.rotateAngleZ = -f;
        this.backRightLeg.rotateAngleZ = f;
        final float f2 = -0.0f;
        final float f3 = 0.3926991f;
        this.frontLeftLeg.rotateAngleY = f3 * 2.0f + f2;
        this.frontRightLeg.rotateAngleY = -f3 * 2.0f - f2;
        this.midFrontLeftLeg.rotateAngleY = f3 * 1.0f + f2;
        this.midFrontRightLeg.rotateAngleY = -f3 * 1.0f - f2;
        this.midBackLeftLeg.rotateAngleY = -f3 * 1.0f + f2;
        this.midBackRightLeg.rotateAngleY = f3 * 1.0f - f2;
        this.backLeftLeg.rotateAngleY = -f3 * 2.0f + f2;
        this.backRightLeg.rotateAngleY = f3 * 2.0f - f2;
        float frontSwingY = -(FastMath.fastCos(limbSwing * 0.6662f * 2.0f + 0.0f) * 0.4f) * limbSwingAmount;
        float midFrontSwingY = -(FastMath.fastCos(limbSwing * 0.6662f * 2.0f + 3.1415927f) * 0.4f) * limbSwingAmount;
        float midBackSwingY = -(FastMath.fastCos(limbSwing * 0.6662f * 2.0f + 1.5707964f) * 0.4f) * limbSwingAmount;
        float backSwingY = -(FastMath.fastCos(limbSwing * 0.6662f * 2.0f + 4.712389f) * 0.4f) * limbSwingAmount;
        final float f4 = Math.abs(FastMath.fastSin(limbSwing * 0.6662f + 0.0f) * 0.4f) * limbSwingAmount;
        final float f5 = Math.abs(FastMath.fastSin(limbSwing * 0.6662f + 3.1415927f) * 0.4f) * limbSwingAmount;
        final float f6 = Math.abs(FastMath.fastSin(limbSwing * 0.6662f + 1.5707964f) * 0.4f) * limbSwingAmount;
        final float f7 = Math.abs(FastMath.fastSin(limbSwing * 0.6662f + 4.712389f) * 0.4f) * limbSwingAmount;
        this.frontLeftLeg.rotateAngleY += frontSwingY;
        this.frontRightLeg.rotateAngleY += -frontSwingY;
        this.midFrontLeftLeg.rotateAngleY += midFrontSwingY;
        this.midFrontRightLeg.rotateAngleY += -midFrontSwingY;
        this.midBackLeftLeg.rotateAngleY += midBackSwingY;
        this.midBackRightLeg.rotateAngleY += -midBackSwingY;
        this.backLeftLeg.rotateAngleY += backSwingY;
        this.backRightLeg.rotateAngleY += -backSwingY;
        this.frontLeftLeg.rotateAngleZ += f4;
        this.frontRightLeg.rotateAngleZ += -f4;
        this.midFrontLeftLeg.rotateAngleZ += f5;
        this.midFrontRightLeg.rotateAngleZ += -f5;
        this.midBackLeftLeg.rotateAngleZ += f6;
        this.midBackRightLeg.rotateAngleZ += -f6;
        this.backLeftLeg.rotateAngleZ += f7;
        this.backRightLeg.rotateAngleZ += -f7;
    }
}

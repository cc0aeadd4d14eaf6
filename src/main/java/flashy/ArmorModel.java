package flashy;

public class ArmorModel extends BaseModel
{
    public ModelPart head;
    public ModelPart body;
    public ModelPart rightLeg;
    public ModelPart leftLeg;
    public ModelPart hat;
    
    public ArmorModel() {
        final float yCorrection = 4.0f;
        final float offset = 0.0f;
        (this.head = new ModelPart(this, 0, 0).setTextureSize(64, 64)).addBox(-4.0f, -8.0f, -4.0f, 8, 8, 8, offset - 0.5f);
        this.head.setRotationPoint(0.0f, 0.0f + yCorrection, 0.0f);
        this.leftLeg = new ModelPart(this, 32, 0).setTextureSize(64, 64);
        this.leftLeg.addBox(-1.0f, 0.0f, -1.0f, 12, 2, 2, offset - 0.5f);
        this.leftLeg.setRotationPoint(0.0f, 0.0f + yCorrection + 9.0f - 7.0f, 0.0f);
        this.rightLeg = new ModelPart(this, 32, 0).setTextureSize(64, 64);
        this.rightLeg.addBox(-1.0f, 0.0f, -1.0f, 12, 2, 2, offset - 0.5f);
        this.rightLeg.setRotationPoint(0.0f, 0.0f + yCorrection + 9.0f - 7.0f, 0.0f);
        (this.body = new ModelPart(this, 0, 16).setTextureSize(64, 64)).addBox(-5.0f, -10.0f, -5.0f, 10, 10, 10, offset - 0.5f);
        this.body.setRotationPoint(0.0f, 0.0f + yCorrection + 9.0f, 0.0f);
        (this.hat = new ModelPart(this, 0, 36).setTextureSize(64, 64)).addBox(-6.0f, -12.0f, -6.0f, 12, 12, 12, offset - 0.5f);
        this.hat.setRotationPoint(0.0f, 0.0f + yCorrection + 20.0f, 0.0f);
    }
    
    
    @Override
    public void animate(final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale, final Entity entity) {
        super.animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        this.head.rotateAngleY = netHeadYaw / 57.295776f;
        this.head.rotateAngleX = headPitch / 57.295776f;
        this.body.rotateAngleY = netHeadYaw / 57.295776f * 0.25f;
        final float sinValue = FastMath.fastSin(this.body.rotateAngleY);
        final float cosValue = FastMath.fastCos(this.body.rotateAngleY);
        this.leftLeg.rotateAngleZ = 1.0f;
        this.rightLeg.rotateAngleZ = -1.0f;
        this.leftLeg.rotateAngleY = 0.0f + this.body.rotateAngleY;
        this.rightLeg.rotateAngleY = 3.1415927f + this.body.rotateAngleY;
        this.leftLeg.rotationPointX = cosValue * 5.0f;
        this.leftLeg.rotationPointZ = -sinValue * 5.0f;
        this.rightLeg.rotationPointX = -cosValue * 5.0f;
        this.rightLeg.rotationPointZ = sinValue * 5.0f;
    }
    
    @Override
    public void render(final Entity entity, final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale) {
        this.animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        this.body.render(scale);
        this.hat.render(scale);
        this.head.render(scale);
        this.leftLeg.render(scale);
        this.rightLeg.render(scale);
    }
}

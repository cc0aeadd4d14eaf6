/*
 * Rebuilds the biped parts with long thin arms and legs and a raised body and head. After the
 * inherited pose, animate damps and clamps limb swing, applies sneaking and sitting adjustments,
 * and pins part positions to fixed offsets. The isSneaking and isSitting flags are read in
 * animate, so they must be set before it runs.
 */
package flashy;

public class WingedModel extends BipedModel
{
	public boolean isSneaking;
	public boolean isSitting;
	
	public WingedModel(float expand)
	{
		super(0, -14, 64, 32);
		this.hat = new ModelPart(this, 0, 16);
		// The hat is inflated by expand minus 0.5, half a unit less than the other parts.
		this.hat.addBox(-4, -8, -4, 8, 8, 8, expand - 0.5F);
		this.hat.setRotationPoint(0, -14, 0);
		this.body = new ModelPart(this, 32, 16);
		this.body.addBox(-4, 0, -2, 8, 12, 4, expand);
		this.body.setRotationPoint(0, -14, 0);
		this.leftArm = new ModelPart(this, 56, 0);
		this.leftArm.addBox(-1, -2, -1, 2, 30, 2, expand);
		this.leftArm.setRotationPoint(-3, -12, 0);
		this.rightArm = new ModelPart(this, 56, 0);
		// The right arm and leg are flipped copies of the same texture area at 56, 0 as their left
		// partners.
		this.rightArm.flipped = true;
		this.rightArm.addBox(-1, -2, -1, 2, 30, 2, expand);
		this.rightArm.setRotationPoint(5, -12, 0);
		this.leftLeg = new ModelPart(this, 56, 0);
		this.leftLeg.addBox(-1, 0, -1, 2, 30, 2, expand);
		this.leftLeg.setRotationPoint(-2, -2, 0);
		this.rightLeg = new ModelPart(this, 56, 0);
		this.rightLeg.flipped = true;
		this.rightLeg.addBox(-1, 0, -1, 2, 30, 2, expand);
		this.rightLeg.setRotationPoint(2, -2, 0);
	}
	
	@Override
	public void animate(float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch, float scale, Entity entity)
	{
		super.animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
		this.head.showModel = true;
		final float rotationPointY = -14.0F;
		this.body.rotateAngleX = 0.0F;
        this.body.rotationPointY = -14.0F;
        this.body.rotationPointZ = -0.0F;
        this.leftLeg.rotateAngleX -= 0.0F;
        this.rightLeg.rotateAngleX -= 0.0F;
        // Halving and then clamping to ±0.4 limits swing. An inherited angle of 1.0 becomes 0.5
        // and then 0.4, while -0.6 becomes -0.3 and stays there.
        this.leftArm.rotateAngleX = (float) (this.leftArm.rotateAngleX * 0.5);
        this.rightArm.rotateAngleX = (float) (this.rightArm.rotateAngleX * 0.5);
        this.leftLeg.rotateAngleX = (float) (this.leftLeg.rotateAngleX * 0.5);
        this.rightLeg.rotateAngleX = (float) (this.rightLeg.rotateAngleX * 0.5);
        final float f11 = 0.4F;
        if (this.leftArm.rotateAngleX > f11)
        {
            this.leftArm.rotateAngleX = f11;
        }
        if (this.rightArm.rotateAngleX > f11)
        {
            this.rightArm.rotateAngleX = f11;
        }
        if (this.leftArm.rotateAngleX < -f11)
        {
            this.leftArm.rotateAngleX = -f11;
        }
        if (this.rightArm.rotateAngleX < -f11)
        {
            this.rightArm.rotateAngleX = -f11;
        }
        if (this.leftLeg.rotateAngleX > f11)
        {
            this.leftLeg.rotateAngleX = f11;
        }
        if (this.rightLeg.rotateAngleX > f11)
        {
            this.rightLeg.rotateAngleX = f11;
        }
        if (this.leftLeg.rotateAngleX < -f11)
        {
            this.leftLeg.rotateAngleX = -f11;
        }
        if (this.rightLeg.rotateAngleX < -f11)
        {
            this.rightLeg.rotateAngleX = -f11;
        }
        // Sneaking runs after the clamp, so its -0.5 arm angle is not limited to ±0.4.
        if (this.isSneaking)
        {
            this.leftArm.rotateAngleX = -0.5F;
            this.rightArm.rotateAngleX = -0.5F;
            this.leftArm.rotateAngleZ = 0.05F;
            this.rightArm.rotateAngleZ = -0.05F;
        }
        this.leftArm.rotationPointZ = 0.0F;
        this.rightArm.rotationPointZ = 0.0F;
        this.leftLeg.rotationPointZ = 0.0F;
        this.rightLeg.rotationPointZ = 0.0F;
        // With rotationPointY at -14, the legs pivot at -5 and the head at -13, overriding
        // whatever the inherited pose set.
        this.leftLeg.rotationPointY = 9.0F + rotationPointY;
        this.rightLeg.rotationPointY = 9.0F + rotationPointY;
        this.head.rotationPointZ = -0.0F;
        this.head.rotationPointY = 1.0F + rotationPointY;
        // The hat copies the head's position and angles so both move as one, which is why this
        // must follow the head changes above.
        this.hat.rotationPointX = this.head.rotationPointX;
        this.hat.rotationPointY = this.head.rotationPointY;
        this.hat.rotationPointZ = this.head.rotationPointZ;
        this.hat.rotateAngleX = this.head.rotateAngleX;
        this.hat.rotateAngleY = this.head.rotateAngleY;
        this.hat.rotateAngleZ = this.head.rotateAngleZ;
        if (this.isSitting)
        {
            // This runs after the hat copy, so only the head point moves, from -13 to -18.
            this.head.rotationPointY -= (1.0F * 5.0F);
        }
	}
}

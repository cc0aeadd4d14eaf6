/*
 * Builds a jointed biped from a body with an attached head, a two-layer chest, a three-box neck
 * and two legs, and poses them each frame from yaw, pitch and limb swing. render always calls
 * animate before drawing, then draws the body, chest, legs and neck. The vertical offset given at
 * construction is stored so that animate can rebuild the neck pivot from it.
 */
package flashy;

public class BipedModel2 extends BaseModel {
    public ModelPart neck;
    public ModelPart rightLeg;
    public ModelPart body;
    public ModelPart chest;
    public ModelPart leftLeg;
    public ModelPart head;
    /**
     * After construction, only animate's neck pivot uses this value.
     */
    private float yOffset;
    
    public BipedModel2(float inflation) {
        // Defaults to no vertical offset and a 64 by 64 texture.
        this(inflation, 0.0F, 64, 64);
    }
    
    public BipedModel2(float inflation, float yOffset, int texWidth, int texHeight) {
        this.yOffset = yOffset;
        this.body = (new ModelPart(this)).setTextureSize(texWidth, texHeight);
        this.body.setRotationPoint(0.0F, 0.0F + yOffset, 0.0F);
        
        this.body.setTextureOffset(119 ^ 119, 3 ^ 3)
        .addBox(-4.0F, -10.0F, -4.0F, 8 ^ 0, 10, 8, inflation);
        
        this.head = (new ModelPart(this)).setTextureSize(texWidth, texHeight);
        this.head.setRotationPoint(0.0F, yOffset - 2.0F, 0.0F);
        
        this.head.setTextureOffset(24, 25 ^ 25)
        .addBox(-1.0F, -1.0F, -6.0F, 1 ^ 3, 14 ^ 10, 55 ^ 53, inflation);
        
        // render never draws head directly, so the head is drawn only as the body's child.
        this.body.addChild(this.head);
        this.chest = (new ModelPart(this)).setTextureSize(texWidth, texHeight);
        this.chest.setRotationPoint(0.0F, 0.0F + yOffset, 0.0F);
        
        this.chest.setTextureOffset(16, 20)
        .addBox(-4.0F, 0.0F, -3.0F, 19 ^ 27, 12, 6, inflation);
        
        // A second, taller box at the same origin with half a unit more inflation, layered over
        // the first.
        this.chest.setTextureOffset(75 ^ 75, 38).
        							addBox(-4.0F, 0.0F, -3.0F, 234 ^ 226, 18, 6, inflation + 0.5F);
        
        this.neck = (new ModelPart(this)).setTextureSize(texWidth, texHeight);
        // animate overwrites this pivot with fixed values plus yOffset, so it only holds until
        // the first animate call.
        this.neck.setRotationPoint(0.0F, 0.0F + yOffset + 2.0F, 0.0F);
        
        this.neck.setTextureOffset(44, 5 ^ 19)
        .addBox(-8.0F, -2.0F, -2.0F, 4, 6 ^ 14, 7 ^ 3, inflation);
        
        this.neck.setTextureOffset(44, 22)
        .addBox(4.0F, -2.0F, -2.0F, 21 ^ 17, 5 ^ 13, 7 ^ 3, inflation);
        
        this.neck.setTextureOffset(40, 38)
        .addBox(-4.0F, 2.0F, -2.0F, 8 ^ 0, 22 ^ 18, 5 ^ 1, inflation);
        
        this.leftLeg = (new ModelPart(this, 0, 22))
        					.setTextureSize(texWidth, texHeight);
        
        this.leftLeg.setRotationPoint(-2.0F, 12.0F + yOffset, 0.0F);
        
        this.leftLeg.addBox(-2.0F, 0.0F, -2.0F, 322 ^ 326, 12, 42 ^ 46, inflation);
        
        this.rightLeg = (new ModelPart(this, 0, 22))
        					.setTextureSize(texWidth, texHeight);
        
        // Both legs share texture offset 0,22; only this one sets flipped.
        this.rightLeg.flipped = true;
        this.rightLeg.setRotationPoint(2.0F, 12.0F + yOffset, 0.0F);
        
        this.rightLeg.addBox(-2.0F, 0.0F, -2.0F, 83 ^ 87, 12, 15 ^ 11, inflation);
    }
    
    @Override
    public void render(Entity entity, float limbSwing, float limbSwingAmount, 
    				   float ageInTicks, float headYaw, float headPitch, float scale) {
        
        // animate must run before the draws so that every part is posed for this frame.
        this.animate(limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch, scale, entity);
        this.body.render(scale);
        this.chest.render(scale);
        this.leftLeg.render(scale);
        this.rightLeg.render(scale);
        this.neck.render(scale);
    }
    
    @Override
    public void animate(float limbSwing, float limbSwingAmount, float ageInTicks, 
    					float headYaw, float headPitch, float scale,
    					Entity entity) {
    	
        // 57.295776 is 180/pi, which turns degrees into radians; for example, a yaw of 90 becomes
        // about 1.571.
        this.body.rotateAngleY = headYaw / 57.295776F;
        this.body.rotateAngleX = headPitch / 57.295776F;
        
        this.neck.rotationPointY = 3.0F + this.yOffset;
        this.neck.rotationPointZ = -1.0F;
        
        this.neck.rotateAngleX = -0.75F;
        // Legs swing by cosine with an amplitude of 0.7 times limbSwingAmount, and the right leg
        // adds pi so it moves opposite the left. At limbSwing 0 and amount 1, left is 0.7 and
        // right is -0.7 radians.
        this.leftLeg.rotateAngleX = 
        		FastMath.fastCos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F;
        
        this.rightLeg.rotateAngleX = 
        		FastMath.fastCos(limbSwing * 0.6662F + 3.1415927F) * 1.4F * limbSwingAmount * 0.5F;
        
        this.leftLeg.rotateAngleY = 0.0F;
        this.rightLeg.rotateAngleY = 0.0F;
    }

}

/*
 * Extends the biped model with a hood on the head, a flat hat on the body and a chain of three
 * boxes hanging from the hat, each box a child of the one before. It then replaces the inherited
 * head motion with a slow per-entity sway. animate runs the parent's pass first and then
 * overwrites the head's angles and offsets.
 */
package flashy;

public class ArmoredBipedModel extends BipedModel2 {
    private ModelPart hat;
    /**
     * Read on every animate call and never cleared there, so the caller must set it before each
     * render; true replaces the swaying pitch with a fixed forward tilt of -0.9 radians.
     */
    public boolean crouching;
    private ModelPart hood;
    
    public ArmoredBipedModel(float inflation) {
        super(inflation, 0.0F, 69 ^ 5, 177 ^ 49);
        this.hood = new ModelPart(this).setTextureSize(64, 502991177 ^ 502991305);
        this.hood.setRotationPoint(0.0F, -2.0F, 0.0F);
        this.hood.setTextureOffset(87 ^ 87, 23 ^ 23).
        							addBox(0.0F, 3.0F, -6.75F, 1, 1, 6 ^ 7, -0.25F);
        this.head.addChild(this.hood);
        
        this.hat = (new ModelPart(this)).setTextureSize(985982976 ^ 985983040, 128);
        this.hat.setRotationPoint(-5.0F, -10.03125F, -5.0F);
        this.hat.setTextureOffset(262 ^ 262 , 64)
                .addBox(0.0F, 0.0F, 0.0F, 10, 2, 10);

        this.body.addChild(this.hat);
        ModelPart modelBox4 = 
        		(new ModelPart(this)).setTextureSize(64, 128);
        
        modelBox4.setRotationPoint(1.75F, -4.0F, 2.0F);
        modelBox4.setTextureOffset(-438700960 ^ -438700960, 76)
                 .addBox(0.0F, 0.0F, 0.0F, 7, -1855029953 ^ -1855029957, 686093339 ^ 686093340);

        // The three links tilt by -3 and 1.5 degrees, then -6 and 3, then -12 and 6, so each link
        // doubles the tilt of the one before.
        modelBox4.rotateAngleX = -0.05235988F;
        modelBox4.rotateAngleZ = 0.02617994F;
        this.hat.addChild(modelBox4);
        ModelPart modelBox5 = (new ModelPart(this)).setTextureSize(-502274327 ^ -502274391, 128);
        modelBox5.setRotationPoint(1.75F, -4.0F, 2.0F);
        modelBox5.setTextureOffset(1016673536 ^ 1016673536, 87)
                 .addBox(0.0F, 0.0F, 0.0F, 4, 4, -1067120621 ^ -1067120617);

        modelBox5.rotateAngleX = -0.10471976F;
        modelBox5.rotateAngleZ = 0.05235988F;
        modelBox4.addChild(modelBox5);
        ModelPart modelBox6 = (new ModelPart(this)).setTextureSize(365937775 ^ 365937711, 128);
        modelBox6.setRotationPoint(1.75F, -2.0F, 2.0F);
        modelBox6.setTextureOffset(-1418011204 ^ -1418011204, 95)
                 .addBox(0.0F, 0.0F, 0.0F, -888536342 ^ -888536341, 2, -1810236619 ^ -1810236620, 0.25F);

        modelBox6.rotateAngleX = -0.20943952F;
        modelBox6.rotateAngleZ = 0.10471976F;
        modelBox5.addChild(modelBox6);
    }
    
    @Override
    public void animate(float limbSwing, float limbSwingAmount, 
    					float ageInTicks, float headYaw, float headPitch, float scale, Entity entity) {
    	
        super.animate(limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch, scale, entity);

        // Zeroed first so the offsets set while crouching don't linger once crouching turns false.
        this.head.offsetZ = this.head.offsetY = this.head.offsetX = 0.0F;
        // Head sway speed varies per entity
        float swaySpeed = 0.01F * (entity.getId() % 10);
        
        // With id 13 the speed is 0.03, so pitch swings within 4.5 degrees and roll within 2.5. An
        // id ending in 0 gives speed 0, which freezes pitch at 0 and roll at 2.5 degrees.
        this.head.rotateAngleX = FastMath.fastSin(entity.age * swaySpeed) * 4.5F * 3.1415927F / 180.0F;
        this.head.rotateAngleY = 0.0F;
        this.head.rotateAngleZ = FastMath.fastCos(entity.age * swaySpeed) * 2.5F * 3.1415927F / 180.0F;

        if (crouching) 
        {
            this.head.rotateAngleX = -0.9F;
            this.head.offsetZ = -0.09375F;
            this.head.offsetY = 0.1875F;
        }
    }
}

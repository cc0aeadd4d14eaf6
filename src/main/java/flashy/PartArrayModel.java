/*
 * Models a figure as two arrays of three parts. The wings form a wide bar, a swaying strut
 * carrying three horizontal bars, and a tip hung from the strut's far end; the legs are three
 * boxes posed from head angles. animate drives the wings from ageInTicks and the first leg from
 * headYaw and headPitch, while renderChildren aims the other two legs. render calls animate, then
 * draws every leg and then every wing.
 */
package flashy;

public class PartArrayModel extends BaseModel {
    private ModelPart[] legs;
    private ModelPart[] wings;
    
    public PartArrayModel(float inflation) {
        this.textureWidth = 611844845 ^ 611844781;
        this.textureHeight = 64;
        this.wings = new ModelPart[3];
        this.wings[0] = new ModelPart(this, 46721789 ^ 46721789, 16);
        
        this.wings[0].addBox(-10.0F, 3.9F, -0.5F, 20, 
        															   3, 
        															   -950173565 ^ -950173568, inflation);
        this.wings[1] = new ModelPart(this).setTextureSize(this.textureWidth, this.textureHeight);
        this.wings[1].setRotationPoint(-2.0F, 6.9F, -0.5F);
        this.wings[1].setTextureOffset(163576566 ^ 163576566, 22)
        .addBox(0.0F, 0.0F, 0.0F, 3, 10, 3, inflation);
        
        this.wings[1].setTextureOffset(24, 22)
        															    .addBox(-4.0F, 1.5F, 0.5F, 11, 2, 2, inflation);
        
        this.wings[1].setTextureOffset(24, 22)
        .addBox(-4.0F, 4.0F, 0.5F, 11, 2, 262132457 ^ 262132459, inflation);
        
        this.wings[1].setTextureOffset(24, 22)
        .addBox(-4.0F, 6.5F, 0.5F, 11, -116952182 ^ -116952184, 2, inflation);
        
        this.wings[2] = 
        		new ModelPart(this, 611272962 ^ 611272974, 22);
        
        this.wings[2].addBox(0.0F, 0.0F, 0.0F, 334577292 ^ 334577295, 6, 799633457 ^ 799633458, inflation);
        this.legs = new ModelPart[3];
        this.legs[0] = new ModelPart(this, -1601467945 ^ -1601467945, 1986097621 ^ 1986097621);
        this.legs[0]
        		.addBox(-4.0F, -4.0F, -4.0F, 8, 8, -373370398 ^ -373370390, inflation);
        
        this.legs[1] = 
        		new ModelPart(this, 32, -1905846337 ^ -1905846337);
        
        this.legs[1].addBox(-4.0F, -4.0F, -4.0F, 6, 6, 1284936635 ^ 1284936637, inflation);
        this.legs[1].rotationPointX = -8.0F;
        this.legs[1].rotationPointY = 4.0F;
        this.legs[2] = new ModelPart(this, 32, -718062699 ^ -718062699);
        this.legs[2].addBox(-4.0F, -4.0F, -4.0F, -1744235499 ^ -1744235501, 176426342 ^ 176426336, 6, inflation);
        this.legs[2].rotationPointX = 10.0F;
        this.legs[2].rotationPointY = 4.0F;
    }
    
    @Override
    public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
    				   float headYaw, float headPitch, float scale) {
    	
        this.animate(limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch, scale, entity);
        
        for (ModelPart leg : this.legs) 
        {
            leg.render(scale);
        }

        for (ModelPart wing : this.wings) 
        {
            wing.render(scale);
        }
    }
    
    @Override
    public void animate(float limbSwing, float limbSwingAmount, float ageInTicks, 
    					float headYaw, float headPitch, float scale, Entity entity) {
    	
        // At 0.1 radians per tick, the breathing cycle repeats about every 63 ticks.
        float breathPhase = 0.1F * ageInTicks;
        float breath = FastMath.fastCos(breathPhase);
        // The strut pitches between 0.015pi and 0.115pi radians (about 3 to 21 degrees) as breath
        // runs from -1 to 1.
        this.wings[1].rotateAngleX = 3.1415927F * (0.065F + 0.05F * breath);
        // The last part hangs off the end of the swaying middle part
        this.wings[2]
        										  .setRotationPoint(-2.0F, 6.9F
        												  			+ FastMath.fastCos(this.wings[1].rotateAngleX) * 10.0F
        												  			, -0.5F+ FastMath.fastSin(this.wings[1].rotateAngleX) * 10.0F);
        // The tip pivot set above lies 10 units, the strut box's length, along the strut's angle
        // from the strut's pivot. At breath 1 the strut angle is about 0.361, which puts the tip
        // pivot near y 16.25 and z 3.03. The tip pitches between 0.165pi and 0.365pi, always
        // further than the strut.
        this.wings[2].rotateAngleX = 3.1415927F * (0.265F + 0.1F * breath);
        // Only legs[0] follows the render-time head angles; renderChildren sets the other two.
        this.legs[0].rotateAngleY = headYaw / 57.295776F;
        this.legs[0].rotateAngleX = headPitch / 57.295776F;
    }
    
    @Override
    public void renderChildren(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks) {
    	
    	// The cast throws ClassCastException unless the entity is an Entity3.
    	Entity3 headedEntity = (Entity3)entity;
    	
    	// Indices 1 and 2 read head slots 0 and 1, and yaw is taken relative to bodyYaw. animate
    	// never writes these angles, so they keep the values last set here until the next call.
    	for (int i = 1; i < 3; i++) 
    	{
            this.legs[i].rotateAngleY = (headedEntity.getHeadYaw(i - 1) - entity.bodyYaw) / 57.295776F;
            this.legs[i].rotateAngleX = headedEntity.getHeadPitch(i - 1) / 57.295776F;
        }
    }
}

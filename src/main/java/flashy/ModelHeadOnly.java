/*
 * Builds and draws a model made of a single 8×8×8 head cube whose pivot is the origin. Before
 * drawing, render calls animate, which turns the head's yaw and pitch from degrees into radians.
 */
package flashy;

public class ModelHeadOnly extends BaseModel {
    public ModelPart head;

    public ModelHeadOnly() {
        // The default uses texture offset (0, 35) on a 64×64 texture.
        this(0, 35, 64, 64);
    }

    @Override
    public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        head.render(scale);
    }

    public ModelHeadOnly(int textureOffsetX, int textureOffsetY, int textureWidth, int textureHeight) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.head = new ModelPart(this, textureOffsetX, textureOffsetY);
        // The box spans y from -8 to 0, so the head sits above its pivot.
        this.head.addBox(-4.0F, -8.0F, -4.0F, 8, 8, 8, 0.0F);
        this.head.setRotationPoint(0.0F, 0.0F, 0.0F);
    }


    @Override
    public void animate(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale, Entity entity) {
        super.animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        // Dividing by 57.295776 (degrees per radian) converts the angles to radians, for example
        // 90 degrees becomes about 1.571.
        this.head.rotateAngleY = netHeadYaw / 57.295776F;
        this.head.rotateAngleX = headPitch / 57.295776F;
    }
}

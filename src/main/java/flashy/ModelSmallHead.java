/*
 * Builds a model with a single head box that follows the view: animate turns the yaw and pitch
 * angles, given in degrees, into the head's rotation, and render calls animate and then draws the
 * head. The four-argument constructor takes the texture offset and texture size, and the
 * no-argument constructor passes defaults.
 */
package flashy;

public class ModelSmallHead extends BaseModel
{
    public ModelPart head;
    
    @Override
    public void animate(final float f, final float f2, final float age, final float yaw, final float pitch, final float scale, final Entity entity) {
        super.animate(f, f2, age, yaw, pitch, scale, entity);
        // 57.295776 is degrees per radian, so a yaw of 90 becomes about 1.5708, a quarter turn.
        this.head.rotateAngleY = yaw   / 57.295776f;
        this.head.rotateAngleX = pitch / 57.295776f;
    }
    
    @Override
    public void render(final Entity entity, final float f, final float f2, final float age, final float yaw, final float pitch, final float scale) {
        this.animate(f, f2, age, yaw, pitch, scale, entity);
        this.head.render(scale);
    }
    
    public ModelSmallHead() {
        this((int)(-1225198784L ^ -1225198784L), (int)(-408164943L ^ -408164943L), (int)(-161458293L ^ -161458261L), (int)(66025598L ^ 66025566L));
    }
    
    public ModelSmallHead(final int u, final int v, final int textureWidth, final int textureHeight) {
        // The texture size is stored before the head part is created.
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        (this.head = new ModelPart(this, u, v)).addBox(-3.0f, -6.0f, -3.0f, (int)(-1151478658L ^ -1151478664L), (int)(1398200461L ^ 1398200453L), (int)(-1512763870L ^ -1512763868L), 0.0f);
        this.head.setRotationPoint(0.0f, 0.0f, 0.0f);
    }
}

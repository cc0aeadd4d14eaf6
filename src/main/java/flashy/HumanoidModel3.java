/*
 * Builds a four-legged model with a head, a body, a second body block held in snout, four limbs
 * and a tail, and poses it each frame through shared ModelPart fields. renderChildren casts the
 * entity to EntityAnimal and sets the tail yaw, a sitting or standing pose, and roll angles from
 * the animal's tilt and shake. animate sets the head look angles and the tail pitch. render calls
 * animate and then draws every part; when the visible field is set, it draws the head at full size
 * and the rest at half size.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class HumanoidModel3 extends BaseModel {
    private static final long key = CachedNode.combine(0xd305f1dd3f75272bL ^ 0x2751c043c6fc41b3L, 0x7d964eb5f05eb56eL ^ 0x3bcbd8b4aae06ec3L, MethodHandles.lookup().lookupClass()).findNext(0x66e1a67e3037ba3fL ^ 0x66e1a57e0daa2c87L);
    public static boolean assertionsDisabled;
    public ModelPart body;
    public ModelPart rightLeg;
    ModelPart snout;
    public ModelPart leftArm;
    ModelPart tail;
    public ModelPart leftLeg;
    public ModelPart rightArm;
    public ModelPart head;

    @Override
    public void renderChildren(Entity2 livingEntity2, float f, float f2, float f3) {
        boolean bl = Flags.bypass();
        EntityAnimal entityAnimal = (EntityAnimal) livingEntity2;
        // Unless the bypass flag is set, an angry animal holds its tail yaw at 0. Otherwise the
        // yaw is cos(f*0.6662)*1.4*f2, so f2 = 0 also gives 0.
        if (!bl && entityAnimal.isAngry()) {
            if (assertionsDisabled) {
                throw null;
            }
            this.tail.rotateAngleY = 0.0f;
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            this.tail.rotateAngleY = FastMath.fastCos(f * 0.6662f) * 1.4f * f2;
            if (assertionsDisabled) {
                throw null;
            }
        }
        start:
        {
            // Sitting pose: the body is pitched 0.785 rad (45 degrees), the hind legs 4.712 rad
            // (270 degrees) and the front limbs 5.812 rad. With the bypass flag set, execution
            // falls through and the standing pose below overwrites all of it.
            if (entityAnimal.isSitting()) {
                this.snout.setRotationPoint(-1.0f, 16.0f, -3.0f);
                this.snout.rotateAngleX = 1.2566371f;
                this.snout.rotateAngleY = 0.0f;
                this.body.setRotationPoint(0.0f, 18.0f, 0.0f);
                this.body.rotateAngleX = 0.7853982f;
                this.tail.setRotationPoint(-1.0f, 21.0f, 6.0f);
                this.leftLeg.setRotationPoint(-2.5f, 22.0f, 2.0f);
                this.leftLeg.rotateAngleX = 4.712389f;
                this.rightLeg.setRotationPoint(0.5f, 22.0f, 2.0f);
                this.rightLeg.rotateAngleX = 4.712389f;
                this.rightArm.rotateAngleX = 5.811947f;
                this.rightArm.setRotationPoint(-2.49f, 17.0f, -4.0f);
                this.leftArm.rotateAngleX = 5.811947f;
                this.leftArm.setRotationPoint(0.51f, 17.0f, -4.0f);
                if (!bl) break start;
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // Standing pose: the body is pitched 90 degrees and the snout copies that pitch.
            // Adding pi to the cosine flips its sign, so leftLeg and leftArm swing together,
            // opposite to rightLeg and rightArm.
            this.body.setRotationPoint(0.0f, 14.0f, 2.0f);
            this.body.rotateAngleX = 1.5707964f;
            this.snout.setRotationPoint(-1.0f, 14.0f, -3.0f);
            this.snout.rotateAngleX = this.body.rotateAngleX;
            this.tail.setRotationPoint(-1.0f, 12.0f, 8.0f);
            this.leftLeg.setRotationPoint(-2.5f, 16.0f, 7.0f);
            this.rightLeg.setRotationPoint(0.5f, 16.0f, 7.0f);
            this.rightArm.setRotationPoint(-2.5f, 16.0f, -4.0f);
            this.leftArm.setRotationPoint(0.5f, 16.0f, -4.0f);
            this.leftLeg.rotateAngleX = FastMath.fastCos(f * 0.6662f) * 1.4f * f2;
            this.rightLeg.rotateAngleX = FastMath.fastCos(f * 0.6662f + (float) Math.PI) * 1.4f * f2;
            this.rightArm.rotateAngleX = FastMath.fastCos(f * 0.6662f + (float) Math.PI) * 1.4f * f2;
            this.leftArm.rotateAngleX = FastMath.fastCos(f * 0.6662f) * 1.4f * f2;
            if (assertionsDisabled) {
                throw null;
            }
        }
        // Each part further back gets a more negative shake offset (0, -0.08, -0.16, -0.2), and
        // the head also adds the head tilt.
        this.head.rotateAngleZ = entityAnimal.getHeadTilt(f3) + entityAnimal.getShakeAngle(f3, 0.0f);
        this.snout.rotateAngleZ = entityAnimal.getShakeAngle(f3, -0.08f);
        this.body.rotateAngleZ = entityAnimal.getShakeAngle(f3, -0.16f);
        this.tail.rotateAngleZ = entityAnimal.getShakeAngle(f3, -0.2f);
    }

    @Override
    public void animate(float limbAngle, float limbDistance, float age, float headYaw, float headPitch, float scale, Entity entity) {
        super.animate(limbAngle, limbDistance, age, headYaw, headPitch, scale, entity);
        // 57.295776 is degrees per radian, which converts the look angles from degrees to radians.
        this.head.rotateAngleX = headPitch / 57.295776f;
        this.head.rotateAngleY = headYaw / 57.295776f;
        // The age argument is used directly as the tail pitch in radians.
        this.tail.rotateAngleX = age;
    }

    @Override
    public void render(Entity entity, float limbAngle, float limbDistance, float age, float headYaw, float headPitch, float scale) {
        super.render(entity, limbAngle, limbDistance, age, headYaw, headPitch, scale);
        this.animate(limbAngle, limbDistance, age, headYaw, headPitch, scale, entity);
        // The head is drawn at full size, offset by 5*scale in y and 2*scale in z. Every other
        // part is scaled by 1/f = 0.5 and shifted 24*scale in y. Each push is paired with a pop,
        // so neither transform leaks into later drawing.
        if (this.visible) {
            float f = 2.0f;
            GlStateManager.pushMatrix();
            GlStateManager.translate(0.0f, 5.0f * scale, 2.0f * scale);
            this.head.renderWithRotation(scale);
            GlStateManager.popMatrix();
            GlStateManager.pushMatrix();
            GlStateManager.scale(1.0f / f, 1.0f / f, 1.0f / f);
            GlStateManager.translate(0.0f, 24.0f * scale, 0.0f);
            this.body.render(scale);
            this.leftLeg.render(scale);
            this.rightLeg.render(scale);
            this.rightArm.render(scale);
            this.leftArm.render(scale);
            this.tail.renderWithRotation(scale);
            this.snout.render(scale);
            GlStateManager.popMatrix();
            if (assertionsDisabled) {
                throw null;
            }
        } else {
            // When not visible, every part is drawn at model scale with no extra transforms.
            this.head.renderWithRotation(scale);
            this.body.render(scale);
            this.leftLeg.render(scale);
            this.rightLeg.render(scale);
            this.rightArm.render(scale);
            this.leftArm.render(scale);
            this.tail.renderWithRotation(scale);
            this.snout.render(scale);
        }
    }

    public HumanoidModel3() {
        // f is box inflation (0 means none) and f2 = 13.5 is the base pivot height. The limbs
        // pivot at 16.0 (13.5 + 2.5) and the tail at 12.0.
        float f = 0.0f;
        float f2 = 13.5f;
        this.head = new ModelPart(this, 0, 0);
        this.head.addBox(-3.0f, -3.0f, -2.0f, 6, 6, 4, f);
        this.head.setRotationPoint(-1.0f, f2, -7.0f);
        this.body = new ModelPart(this, 18, 14);
        this.body.addBox(-4.0f, -2.0f, -3.0f, 6, 9, 6, f);
        this.body.setRotationPoint(0.0f, 14.0f, 2.0f);
        this.snout = new ModelPart(this, 21, 0);
        this.snout.addBox(-4.0f, -3.0f, -3.0f, 8, 6, 7, f);
        this.snout.setRotationPoint(-1.0f, 14.0f, 2.0f);
        this.leftLeg = new ModelPart(this, 0, 18);
        this.leftLeg.addBox(-1.0f, 0.0f, -1.0f, 2, 8, 2, f);
        this.leftLeg.setRotationPoint(-2.5f, f2 + 2.5f, 7.0f);
        this.rightLeg = new ModelPart(this, 0, 18);
        this.rightLeg.addBox(-1.0f, 0.0f, -1.0f, 2, 8, 2, f);
        this.rightLeg.setRotationPoint(0.5f, f2 + 2.5f, 7.0f);
        this.rightArm = new ModelPart(this, 0, 18);
        this.rightArm.addBox(-1.0f, 0.0f, -1.0f, 2, 8, 2, f);
        this.rightArm.setRotationPoint(-2.5f, f2 + 2.5f, -4.0f);
        this.leftArm = new ModelPart(this, 0, 18);
        this.leftArm.addBox(-1.0f, 0.0f, -1.0f, 2, 8, 2, f);
        this.leftArm.setRotationPoint(0.5f, f2 + 2.5f, -4.0f);
        this.tail = new ModelPart(this, 9, 18);
        this.tail.addBox(-1.0f, 0.0f, -1.0f, 2, 8, 2, f);
        this.tail.setRotationPoint(-1.0f, f2 - 1.5f, 8.0f);
        // Adds two 2x2x1 boxes at offset 16,14 and a 3x3x4 box at offset 0,10 to the head part.
        this.head.setTextureOffset(16, 14).addBox(-3.0f, -5.0f, 0.0f, 2, 2, 1, f);
        this.head.setTextureOffset(16, 14).addBox(1.0f, -5.0f, 0.0f, 2, 2, 1, f);
        this.head.setTextureOffset(0, 10).addBox(-1.5f, 0.0f, -5.0f, 3, 3, 4, f);
    }
}

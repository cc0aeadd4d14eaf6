/*
 * A quadruped that keeps the legs built by the base constructor and replaces only the head and
 * body with boxes of zero inflation. renderChildren moves the head pivot and stores a pitch from
 * the entity, cast to Weapon, and animate then uses that stored pitch for the head's X rotation.
 * Before renderChildren first runs, the stored pitch is 0.0.
 */
package flashy;

public class SmallQuadrupedModel extends QuadrupedModel4
{
    private float headPitch;
    public static boolean assertionsDisabled;
    
    @Override
    public void animate(final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale, final Entity entity) {
        super.animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        // Overrides the head pitch set by super.animate with the value stored by the most recent
        // renderChildren call.
        this.head.rotateAngleX = this.headPitch;
    }
    
    public SmallQuadrupedModel() {
        super((int) ((long) 1022578778 ^ 1022578774), 0.0f);
        this.head = new ModelPart(this, (int) ((long) 1152949980 ^ 1152949980), (int) ((long) -573407399 ^ -573407399));
        this.head.addBox(-3.0f, -4.0f, -6.0f, (int) ((long) -453417914 ^ -453417920), (int) ((long) -1777147212 ^ -1777147214), (int) ((long) -1617110939 ^ -1617110931), 0.0f);
        this.head.setRotationPoint(0.0f, 6.0f, -8.0f);
        this.body = new ModelPart(this, (int) ((long) 449056632 ^ 449056612), (int) ((long) -1527776690 ^ -1527776698));
        this.body.addBox(-4.0f, -10.0f, -7.0f, (int) ((long) -2072073259 ^ -2072073251), (int) ((long) 1986073727 ^ 1986073711), (int) ((long) -545087148 ^ -545087150), 0.0f);
        this.body.setRotationPoint(0.0f, 5.0f, 2.0f);
    }
    
    @Override
    public void renderChildren(final Entity2 livingEntity2, final float limbSwing, final float limbSwingAmount, final float partialTick) {
        super.renderChildren(livingEntity2, limbSwing, limbSwingAmount, partialTick);
        // The head's pivot Y is 6.0 plus nine times the entity's head offset; an offset of 1.0
        // gives 15.0. An entity that is not a Weapon makes the cast throw ClassCastException.
        this.head.rotationPointY = 6.0f + ((Weapon) livingEntity2).getHeadRotationOffset(partialTick) * 9.0f;
        this.headPitch = ((Weapon) livingEntity2).getBodyRotationOffset(partialTick);
    }
}

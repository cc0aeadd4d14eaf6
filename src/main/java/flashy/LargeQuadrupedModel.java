/*
 * Builds a quadruped with enlarged boxes. The base constructor is called with a leg height, and
 * then the head, body and all four legs are replaced with inflated boxes (head 0.6, body 1.75,
 * legs 0.5). renderChildren reads head and body offsets from the entity, cast to Weapon: it moves
 * the head pivot and stores a pitch. animate then overrides the head's X rotation with that stored
 * pitch, which stays 0.0 until renderChildren first runs.
 */
package flashy;

public class LargeQuadrupedModel extends QuadrupedModel4
{
    private float headPitch;
    public static boolean assertionsDisabled;
    
    @Override
    public void animate(final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale, final Entity entity) {
        super.animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        // Replaces the head pitch that super.animate derived from its headPitch parameter with the
        // field that renderChildren stored last.
        this.head.rotateAngleX = this.headPitch;
    }
    
    public LargeQuadrupedModel() {
        super((int) ((long) 418964272 ^ 418964284), 0.0f);
        this.head = new ModelPart(this, (int) ((long) 200774835 ^ 200774835), (int) ((long) 1591183500 ^ 1591183500));
        this.head.addBox(-3.0f, -4.0f, -4.0f, (int) ((long) -1416992848 ^ -1416992842), (int) ((long) -1253549633 ^ -1253549639), (int) ((long) 126290774 ^ 126290768), 0.6f);
        this.head.setRotationPoint(0.0f, 6.0f, -8.0f);
        this.body = new ModelPart(this, (int) ((long) -566590211 ^ -566590239), (int) ((long) -213655591 ^ -213655599));
        this.body.addBox(-4.0f, -10.0f, -7.0f, (int) ((long) -1311322317 ^ -1311322309), (int) ((long) 399372052 ^ 399372036), (int) ((long) 449466683 ^ 449466685), 1.75f);
        this.body.setRotationPoint(0.0f, 5.0f, 2.0f);
        // One inflation value shared by all four legs. Their pivots match the base class layout:
        // front legs at Z 7, hind legs at Z -5, and X ±3.
        final float legSize = 0.5f;
        this.rightFrontLeg = new ModelPart(this, (int) ((long) 1269386780 ^ 1269386780), (int) ((long) 11699983 ^ 11699999));
        this.rightFrontLeg.addBox(-2.0f, 0.0f, -2.0f, (int) ((long) -1768287688 ^ -1768287684), (int) ((long) 1153046446 ^ 1153046440), (int) ((long) 1611208474 ^ 1611208478), legSize);
        this.rightFrontLeg.setRotationPoint(-3.0f, 12.0f, 7.0f);
        this.leftFrontLeg = new ModelPart(this, (int) ((long) 1481195241 ^ 1481195241), (int) ((long) -1767154575 ^ -1767154591));
        this.leftFrontLeg.addBox(-2.0f, 0.0f, -2.0f, (int) ((long) 870663054 ^ 870663050), (int) ((long) 2137658001 ^ 2137658007), (int) ((long) -708804090 ^ -708804094), legSize);
        this.leftFrontLeg.setRotationPoint(3.0f, 12.0f, 7.0f);
        this.rightHindLeg = new ModelPart(this, (int) ((long) 1037146952 ^ 1037146952), (int) ((long) -1547119436 ^ -1547119452));
        this.rightHindLeg.addBox(-2.0f, 0.0f, -2.0f, (int) ((long) 1325000468 ^ 1325000464), (int) ((long) -53729276 ^ -53729278), (int) ((long) 991014663 ^ 991014659), legSize);
        this.rightHindLeg.setRotationPoint(-3.0f, 12.0f, -5.0f);
        this.leftHindLeg = new ModelPart(this, (int) ((long) -1250788719 ^ -1250788719), (int) ((long) 1218720670 ^ 1218720654));
        this.leftHindLeg.addBox(-2.0f, 0.0f, -2.0f, (int) ((long) -547484118 ^ -547484114), (int) ((long) -1738760507 ^ -1738760509), (int) ((long) 1357482075 ^ 1357482079), legSize);
        this.leftHindLeg.setRotationPoint(3.0f, 12.0f, -5.0f);
    }
    
    @Override
    public void renderChildren(final Entity2 livingEntity2, final float limbSwing, final float limbSwingAmount, final float partialTick) {
        super.renderChildren(livingEntity2, limbSwing, limbSwingAmount, partialTick);
        // The offset scales the head's drop below its constructed pivot Y of 6.0. For example, an
        // offset of 0.5 gives 6.0 + 4.5 = 10.5, and 0 restores 6.0. The cast fails with
        // ClassCastException for an entity that is not a Weapon.
        this.head.rotationPointY = 6.0f + ((Weapon) livingEntity2).getHeadRotationOffset(partialTick) * 9.0f;
        this.headPitch = ((Weapon) livingEntity2).getBodyRotationOffset(partialTick);
    }
}

/*
 * Builds a four-legged model from a head, a body and four legs. Their vertical pivots are a fixed
 * offset minus legHeight, so a larger legHeight raises every part by the same amount. animate
 * converts head angles from degrees, turns the body a quarter turn about X, and swings the legs in
 * diagonal pairs by a cosine of limbSwing. render runs animate before drawing, and
 * Flags.primaryFlag() and the visible field choose between a transformed draw, a plain draw of all
 * parts, or the left hind leg alone.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class QuadrupedModel4 extends BaseModel
{
    public ModelPart head;
    public ModelPart body;
    public ModelPart rightFrontLeg;
    public ModelPart leftFrontLeg;
    public ModelPart rightHindLeg;
    public ModelPart leftHindLeg;
    /**
     * Translation applied to the head, in model units multiplied by scale, when render takes the
     * transformed path. For example, with scale 0.0625 the values 8 and 4 become 0.5 and 0.25.
     */
    protected float bodyY;
    protected float bodyZ;
    public static boolean assertionsDisabled;
    private static final long seed;
    
    public QuadrupedModel4(final int legHeight, final float modelSize) {
        this.head = new ModelPart(this, (int) ((long) 1856035143 ^ 1856035143), (int) ((long) -356034992 ^ -356034992));
        this.bodyY = 8.0f;
        this.bodyZ = 4.0f;
        this.head.addBox(-4.0f, -4.0f, -8.0f, (int) ((long) 1872812204 ^ 1872812196), (int) ((long) 1692445927 ^ 1692445935), (int) ((long) -282087201 ^ -282087209), modelSize);
        // Each pivot Y subtracts legHeight, so the head, body and leg tops all move by the same
        // amount when legHeight changes, and the legs stay attached.
        this.head.setRotationPoint(0.0f, (int) ((long) 1091086496 ^ 1091086514) - legHeight, -6.0f);
        this.body = new ModelPart(this, (int) ((long) -2100535409 ^ -2100535405), (int) ((long) 2006835436 ^ 2006835428));
        this.body.addBox(-5.0f, -10.0f, -7.0f, (int) ((long) 1816397887 ^ 1816397877), (int) ((long) -31288089 ^ -31288073), (int) ((long) -226637973 ^ -226637981), modelSize);
        this.body.setRotationPoint(0.0f, (int) ((long) 880129585 ^ 880129568) - legHeight, 2.0f);
        this.rightFrontLeg = new ModelPart(this, (int) ((long) 1874894878 ^ 1874894878), (int) ((long) 1528402201 ^ 1528402185));
        // legHeight is also the leg box height, so a leg hanging from its pivot reaches the same
        // ground level for any legHeight.
        this.rightFrontLeg.addBox(-2.0f, 0.0f, -2.0f, (int) ((long) 1570264245 ^ 1570264241), legHeight, (int) ((long) -1464383003 ^ -1464383007), modelSize);
        this.rightFrontLeg.setRotationPoint(-3.0f, (int) ((long) -1890561470 ^ -1890561446) - legHeight, 7.0f);
        this.leftFrontLeg = new ModelPart(this, (int) ((long) 455669672 ^ 455669672), (int) ((long) -1154193233 ^ -1154193217));
        this.leftFrontLeg.addBox(-2.0f, 0.0f, -2.0f, (int) ((long) 269758559 ^ 269758555), legHeight, (int) ((long) 482700392 ^ 482700396), modelSize);
        this.leftFrontLeg.setRotationPoint(3.0f, (int) ((long) -2095654623 ^ -2095654599) - legHeight, 7.0f);
        this.rightHindLeg = new ModelPart(this, (int) ((long) 157288035 ^ 157288035), (int) ((long) -686721973 ^ -686721957));
        this.rightHindLeg.addBox(-2.0f, 0.0f, -2.0f, (int) ((long) 1759791664 ^ 1759791668), legHeight, (int) ((long) -650944725 ^ -650944721), modelSize);
        this.rightHindLeg.setRotationPoint(-3.0f, (int) ((long) 974001570 ^ 974001594) - legHeight, -5.0f);
        this.leftHindLeg = new ModelPart(this, (int) ((long) -1975870575 ^ -1975870575), (int) ((long) -322196638 ^ -322196622));
        this.leftHindLeg.addBox(-2.0f, 0.0f, -2.0f, (int) ((long) 2125905667 ^ 2125905671), legHeight, (int) ((long) 339526060 ^ 339526056), modelSize);
        this.leftHindLeg.setRotationPoint(3.0f, (int) ((long) 2094677308 ^ 2094677284) - legHeight, -5.0f);
    }
    
    @Override
    public void render(final Entity entity, final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale) {
        final long localKey = QuadrupedModel4.seed ^ (0x4480fd4c15277f76L ^ 0x4480fc1bde8623aaL);
        final boolean flag = Flags.primaryFlag();
        // Posing happens inside render, so the angles are always current for the frame being
        // drawn.
        this.animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        try {
            if (flag) {
                if (this.visible) {
                    if (QuadrupedModel4.assertionsDisabled) {
                        throw null;
                    }
                    // The head is drawn in its own pushed matrix with the bodyY/bodyZ offset. The
                    // body and legs are drawn in a second matrix at half scale, moved down 24 *
                    // scale in the halved space. Each push is popped before the next, so the head
                    // offset does not carry over.
                    final float divisor = 2.0f;
                    GlStateManager.pushMatrix();
                    GlStateManager.translate(0.0f, this.bodyY * scale, this.bodyZ * scale);
                    this.head.render(scale);
                    GlStateManager.popMatrix();
                    GlStateManager.pushMatrix();
                    GlStateManager.scale(1.0f / divisor, 1.0f / divisor, 1.0f / divisor);
                    GlStateManager.translate(0.0f, 24.0f * scale, 0.0f);
                    this.body.render(scale);
                    this.rightFrontLeg.render(scale);
                    this.leftFrontLeg.render(scale);
                    this.rightHindLeg.render(scale);
                    this.leftHindLeg.render(scale);
                    GlStateManager.popMatrix();
                    return;
                }
                // With the flag set but the model not visible, the parts are drawn unscaled and
                // untranslated.
                this.head.render(scale);
                this.body.render(scale);
                this.rightFrontLeg.render(scale);
                this.leftFrontLeg.render(scale);
                this.rightHindLeg.render(scale);
                if (QuadrupedModel4.assertionsDisabled) {
                    throw null;
                }
            }
        }
        catch (GameException ex) {
            throw propagate(ex);
        }
        // Reached when the flag is false or after the unscaled path, so the left hind leg is the
        // only part drawn in both of those cases.
        this.leftHindLeg.render(scale);
    }
    
    private static GameException propagate(final GameException ex) {
        return ex;
    }
    
    @Override
    public void animate(final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale, final Entity entity) {
        // 57.295776 is degrees per radian, so a headPitch of 90 gives about 1.5708 radians.
        final float degreesPerRadian = 57.295776f;
        this.head.rotateAngleX = headPitch / 57.295776f;
        this.head.rotateAngleY = netHeadYaw / 57.295776f;
        // A quarter turn (π/2) set on every call, so no other code keeps the body at a different X
        // rotation.
        this.body.rotateAngleX = 1.5707964f;
        // Adding π (3.1415927) to the phase puts the left front and right hind legs half a cycle
        // from the other two, so diagonal legs move together. The 1.4 factor sets the swing size,
        // and a limbSwingAmount of 0 leaves every leg at 0.
        this.rightFrontLeg.rotateAngleX = FastMath.fastCos(limbSwing * 0.6662f) * 1.4f * limbSwingAmount;
        this.leftFrontLeg.rotateAngleX = FastMath.fastCos(limbSwing * 0.6662f + 3.1415927f) * 1.4f * limbSwingAmount;
        this.rightHindLeg.rotateAngleX = FastMath.fastCos(limbSwing * 0.6662f + 3.1415927f) * 1.4f * limbSwingAmount;
        this.leftHindLeg.rotateAngleX = FastMath.fastCos(limbSwing * 0.6662f) * 1.4f * limbSwingAmount;
    }
    
    static {
        seed = KeyDeriver.create(0xd3d5de289d2907f3L ^ 0xfa08da9f9820febaL, 0x63c809b6749873d7L ^ 0x68479ce635ba9d11L, MethodHandles.lookup().lookupClass()).derive(0x3596c4069a40e622L ^ 0x3596b3b43cfaea3cL);
    }
}

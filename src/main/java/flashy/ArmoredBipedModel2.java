/*
 * Extends the biped model with a second set of parts (head2, body2, two arms, two legs and hat2)
 * that are drawn on top of the base parts. The constructor sizes and places these parts according
 * to Flags.primaryFlag() and the sneaking argument. Each overlay limb is inflated 0.25 beyond
 * modelSize. animate poses the base model, copies each base part's pose onto its overlay, and
 * passes Player2 entities to SkeletonRenderer.cacheBones. render draws the base model, then the
 * overlay limbs and hat2 inside one pushed matrix, while the helper methods draw single layers on
 * demand.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ArmoredBipedModel2 extends BipedModel {
    public ModelPart rightLeg2;
    public ModelPart leftArm2;
    /**
     * Drawn only by renderHeadLayer, which takes this part's pose from head on every call, so it
     * needs no posing in animate.
     */
    private ModelPart head2;
    public ModelPart hat2;
    public ModelPart leftLeg2;
    public static boolean assertionsDisabled;
    /**
     * animate never poses this part, so renderBodyLayer always draws it at the pose set up in the
     * constructor.
     */
    public ModelPart body2;
    private static final String text;
    public ModelPart rightArm2;
    /**
     * Fixed by the constructor argument, and read only by renderLeftArm to decide whether to nudge
     * the arm pivot.
     */
    private boolean sneaking2;
    private static final long key = KeyDeriver.create(0xc08ff1273303e0c8L ^ 0xb613e86d1d074ce4L, 0xe6f575d929561a96L ^ 0x33a7f72b1928f623L, MethodHandles.lookup().lookupClass()).derive(0xa3ccd0d7570741bdL ^ 0xa3cc61ecc1d99092L);

    // Decodes the text constant in place, one character per pass.
    static {
        final int textKey = (int) ((long) 479060153 ^ 479060149);
        final int mask = (int) ((long) 379648418 ^ -379648419);
        if (ArmoredBipedModel2.assertionsDisabled) {
            throw null;
        }
        final char[] chars = "".toCharArray();
        final int length = chars.length;
        int index = (int) ((long) -746473939 ^ -746473939);
        boolean decodeNext = length <= (int) ((long) -1190014783 ^ -1190014784);
        String decoded;
        // Alternates between two steps. With decodeNext set, the inner loop XORs the character at
        // index with textKey ^ salt and advances index. Otherwise index is checked against length,
        // and the string is built once every character has been processed.
        while (true) {
            if (decodeNext) {
                int position = index;
                while (true) {
                    final char c = chars[position];
                    int salt;
                    // The salt is picked by index modulo a fixed period, so characters at the same
                    // offset in each period share a salt; remainders without their own case fall
                    // to the default salt.
                    switch (index % (int) ((long) 676695066 ^ 676695069)) {
                        case 0:
                            salt = (int) ((long) -2014433228 ^ -2014433184);
                            if (ArmoredBipedModel2.assertionsDisabled) {
                                throw null;
                            }
                            break;
                        case 1:
                            salt = (int) ((long) 1416325622 ^ 1416325506);
                            if (ArmoredBipedModel2.assertionsDisabled) {
                                throw null;
                            }
                            break;
                        case 2:
                            salt = (int) ((long) -865687288 ^ -865687269);
                            if (ArmoredBipedModel2.assertionsDisabled) {
                                throw null;
                            }
                            break;
                        case 3:
                            salt = (int) ((long) -881087693 ^ -881087644);
                            if (ArmoredBipedModel2.assertionsDisabled) {
                                throw null;
                            }
                            break;
                        case 4:
                            salt = (int) ((long) -1454730185 ^ -1454730224);
                            if (ArmoredBipedModel2.assertionsDisabled) {
                                throw null;
                            }
                            break;
                        case 5:
                            salt = (int) ((long) -1838448713 ^ -1838448735);
                            if (ArmoredBipedModel2.assertionsDisabled) {
                                throw null;
                            }
                            break;
                        default:
                            salt = (int) ((long) 1416771086 ^ 1416771154);
                            break;
                    }
                    chars[position] = (char) (c ^ (textKey ^ salt));
                    index++;
                    if (textKey != 0) {
                        break;
                    }
                    position = textKey;
                    if (ArmoredBipedModel2.assertionsDisabled) {
                        throw null;
                    }
                }
                decodeNext = false;
                continue;
            }
            if (length <= index) {
                // Interning makes equal strings share one instance, so the decoded text can be
                // compared by reference.
                decoded = new String(chars).intern();
                if (ArmoredBipedModel2.assertionsDisabled) {
                    throw null;
                }
                break;
            }
            decodeNext = true;
        }
        text = decoded;
        if (ArmoredBipedModel2.assertionsDisabled) {
            throw null;
        }
    }

    /**
     * Draws the base left arm together with rightArm2, which animate posed from leftArm, so the
     * arm and its overlay move as one. The fixed 0.0625 is 1/16 of a model unit per pixel, so
     * callers don't pass a scale.
     */
    public void renderLeftArmWithOverlay() {
        this.leftArm.render(0.0625f);
        this.rightArm2.render(0.0625f);
    }
    
    @Override
    public void animate(final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale, final Entity entity) {
        final long localKey = ArmoredBipedModel2.key ^ (0x8e79e483a13b8e46L ^ 0x8e79af3e610bf394L);
        try {
            super.animate(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
            // The copies cross sides by name: leftLeg2 follows rightLeg and rightArm2 follows
            // leftArm. Each overlay shares the rotation-point X of the base part it copies, for
            // example leftArm2 and rightArm both at 5.0. These copies must run after
            // super.animate, or the overlays would lag one frame behind.
            this.copyPose(this.rightLeg, this.leftLeg2);
            this.copyPose(this.leftLeg, this.rightLeg2);
            this.copyPose(this.rightArm, this.leftArm2);
            this.copyPose(this.leftArm, this.rightArm2);
            this.copyPose(this.body, this.hat2);
            // Only Player2 entities have their bones cached; other entities return here after the
            // overlays are posed.
            if (!(entity instanceof Player2)) {
                return;
            }
            SkeletonRenderer.cacheBones((Player2) entity, this);
        }
        catch (GameException ex) {
            throw propagate(ex);
        }
        if (ArmoredBipedModel2.assertionsDisabled) {
            throw null;
        }
    }
    
    /**
     * Returns its argument unchanged, so the catch blocks can write throw propagate(ex) and
     * rethrow the same exception.
     */
    private static GameException propagate(final GameException ex) {
        return ex;
    }
    
    public ArmoredBipedModel2(final float modelSize, final boolean sneaking) {
        super(modelSize, 0.0f, (int) ((long) 1676658495 ^ 1676658559), (int) ((long) 1823795992 ^ 1823796056));
        final long localKey = ArmoredBipedModel2.key ^ (0xfb922060d3182c55L ^ 0xfb926b54f354a178L);
        // The base constructor has already built the standard parts, and the code below replaces
        // some of them.
        this.sneaking2 = sneaking;
        this.head2 = new ModelPart(this, (int) ((long) 411121528 ^ 411121504), (int) ((long) -887492336 ^ -887492336));
        this.head2.addBox(-3.0f, -6.0f, -1.0f, (int) ((long) 2083113116 ^ 2083113114), (int) ((long) -1180691232 ^ -1180691226), (int) ((long) -212120982 ^ -212120981), modelSize);
        this.body2 = new ModelPart(this, (int) ((long) -920116913 ^ -920116913), (int) ((long) 1634749486 ^ 1634749486));
        final boolean flag = Flags.primaryFlag();
        this.body2.setTextureSize((int) ((long) -161147401 ^ -161147465), (int) ((long) -1745708848 ^ -1745708816));
        this.body2.addBox(-5.0f, 0.0f, -1.0f, (int) ((long) 1292695375 ^ 1292695365), (int) ((long) -1550158233 ^ -1550158217), (int) ((long) 435661624 ^ 435661625), modelSize);
        // With both the flag and sneaking set, both base arms are rebuilt with rotation Y 2.5
        // instead of 2.0. Their overlays use modelSize + 0.25, so with modelSize 0 each overlay
        // box grows 0.25 on every side and encloses the base arm.
        if (flag && sneaking) {
            if (ArmoredBipedModel2.assertionsDisabled) {
                throw null;
            }
            this.rightArm = new ModelPart(this, (int) ((long) -541811569 ^ -541811537), (int) ((long) 1401033490 ^ 1401033506));
            this.rightArm.addBox(-1.0f, -2.0f, -2.0f, (int) ((long) 1890050009 ^ 1890050010), (int) ((long) 960068423 ^ 960068427), (int) ((long) 1871877050 ^ 1871877054), modelSize);
            this.rightArm.setRotationPoint(5.0f, 2.5f, 0.0f);
            this.leftArm = new ModelPart(this, (int) ((long) -483537785 ^ -483537745), (int) ((long) 296876921 ^ 296876905));
            this.leftArm.addBox(-2.0f, -2.0f, -2.0f, (int) ((long) -1317156607 ^ -1317156606), (int) ((long) -730921006 ^ -730920994), (int) ((long) -969390209 ^ -969390213), modelSize);
            this.leftArm.setRotationPoint(-5.0f, 2.5f, 0.0f);
            this.leftArm2 = new ModelPart(this, (int) ((long) 1126415 ^ 1126463), (int) ((long) -616067833 ^ -616067785));
            this.leftArm2.addBox(-1.0f, -2.0f, -2.0f, (int) ((long) -1796595746 ^ -1796595747), (int) ((long) -1600555347 ^ -1600555359), (int) ((long) -1064195930 ^ -1064195934), modelSize + 0.25f);
            this.leftArm2.setRotationPoint(5.0f, 2.5f, 0.0f);
            this.rightArm2 = new ModelPart(this, (int) ((long) 1010118044 ^ 1010118068), (int) ((long) -1543536804 ^ -1543536772));
            this.rightArm2.addBox(-2.0f, -2.0f, -2.0f, (int) ((long) -39997017 ^ -39997020), (int) ((long) 68270716 ^ 68270704), (int) ((long) 1867449546 ^ 1867449550), modelSize + 0.25f);
            // Unlike the other arm pivots at Z 0, this overlay pivot is placed at Z 10.
            this.rightArm2.setRotationPoint(-5.0f, 2.5f, 10.0f);
        }
        else {
            // Without sneaking, only the right arm is rebuilt (rotation Y 2.0), and the left arm
            // keeps the part built by the base constructor.
            if (flag) {
                this.rightArm = new ModelPart(this, (int) ((long) -1001213435 ^ -1001213403), (int) ((long) -793894930 ^ -793894946));
                this.rightArm.addBox(-1.0f, -2.0f, -2.0f, (int) ((long) -167120142 ^ -167120138), (int) ((long) -1458066677 ^ -1458066681), (int) ((long) 712702279 ^ 712702275), modelSize);
                this.rightArm.setRotationPoint(5.0f, 2.0f, 0.0f);
                this.leftArm2 = new ModelPart(this, (int) ((long) 800828511 ^ 800828527), (int) ((long) 2128687311 ^ 2128687359));
                this.leftArm2.addBox(-1.0f, -2.0f, -2.0f, (int) ((long) 1073150106 ^ 1073150110), (int) ((long) -609324185 ^ -609324181), (int) ((long) 727213204 ^ 727213200), modelSize + 0.25f);
                this.leftArm2.setRotationPoint(5.0f, 2.0f, 0.0f);
                this.rightArm2 = new ModelPart(this, (int) ((long) 1694440496 ^ 1694440472), (int) ((long) -764791065 ^ -764791097));
                this.rightArm2.addBox(-3.0f, -2.0f, -2.0f, (int) ((long) -49708465 ^ -49708469), (int) ((long) -118950881 ^ -118950893), (int) ((long) -599012228 ^ -599012232), modelSize + 0.25f);
                if (ArmoredBipedModel2.assertionsDisabled) {
                    throw null;
                }
            }
            this.rightArm2.setRotationPoint(-5.0f, 2.0f, 10.0f);
        }
        // The legs and hat2 are built the same way on every path. Both leg overlays sit at the
        // legs' pivot height of 12.0, mirrored at X ±1.9.
        this.rightLeg = new ModelPart(this, (int) ((long) -2002645577 ^ -2002645593), (int) ((long) 1976124377 ^ 1976124393));
        this.rightLeg.addBox(-2.0f, 0.0f, -2.0f, (int) ((long) 45547132 ^ 45547128), (int) ((long) -1854163469 ^ -1854163457), (int) ((long) -1588871526 ^ -1588871522), modelSize);
        this.rightLeg.setRotationPoint(1.9f, 12.0f, 0.0f);
        this.leftLeg2 = new ModelPart(this, (int) ((long) -1069986891 ^ -1069986891), (int) ((long) 1466595689 ^ 1466595673));
        this.leftLeg2.addBox(-2.0f, 0.0f, -2.0f, (int) ((long) 1610576401 ^ 1610576405), (int) ((long) -1360298590 ^ -1360298578), (int) ((long) -1994416129 ^ -1994416133), modelSize + 0.25f);
        this.leftLeg2.setRotationPoint(1.9f, 12.0f, 0.0f);
        this.rightLeg2 = new ModelPart(this, (int) ((long) 192857420 ^ 192857420), (int) ((long) 319844650 ^ 319844618));
        this.rightLeg2.addBox(-2.0f, 0.0f, -2.0f, (int) ((long) 1526204825 ^ 1526204829), (int) ((long) 697997902 ^ 697997890), (int) ((long) 1226292364 ^ 1226292360), modelSize + 0.25f);
        this.rightLeg2.setRotationPoint(-1.9f, 12.0f, 0.0f);
        this.hat2 = new ModelPart(this, (int) ((long) 2100288373 ^ 2100288357), (int) ((long) 1484278413 ^ 1484278445));
        this.hat2.addBox(-4.0f, 0.0f, -2.0f, (int) ((long) 279343789 ^ 279343781), (int) ((long) -467045750 ^ -467045754), (int) ((long) 1163255571 ^ 1163255575), modelSize + 0.25f);
        this.hat2.setRotationPoint(0.0f, 0.0f, 0.0f);
    }
    
    @Override
    public void renderLeftArm(final float scale) {
        final long localKey = ArmoredBipedModel2.key ^ (0x8efedb0d4d8b1ea0L ^ 0x8efea6ce7470be95L);
        try {
            // While sneaking, the pivot X is moved 1.0 for postRender only and then restored, so
            // later rendering sees the original value. For example, a pivot X of -5.0 becomes -4.0
            // during the call and -5.0 afterwards.
            if (this.sneaking2) {
                this.leftArm.rotationPointX += 1.0f;
                this.leftArm.postRender(scale);
                this.leftArm.rotationPointX -= 1.0f;
                if (ArmoredBipedModel2.assertionsDisabled) {
                    throw null;
                }
                return;
            }
        }
        catch (GameException ex) {
            throw propagate(ex);
        }
        this.leftArm.postRender(scale);
    }
    
    /**
     * The head's pose is copied first. Pivot X and Y are then zeroed so head2 turns about the
     * current matrix origin rather than the head's pivot, while pivot Z keeps the copied value.
     */
    public void renderHeadLayer(final float scale) {
        this.copyPose(this.head, this.head2);
        this.head2.rotationPointX = 0.0f;
        this.head2.rotationPointY = 0.0f;
        this.head2.render(scale);
    }
    
    /**
     * Mirror of renderLeftArmWithOverlay: pairs the base right arm with leftArm2, which animate
     * posed from rightArm.
     */
    public void renderRightArmWithOverlay() {
        this.rightArm.render(0.0625f);
        this.leftArm2.render(0.0625f);
    }
    
    @Override
    public void setVisible(final boolean shown) {
        // The base class handles the standard parts, and the seven extra parts are switched here
        // so that hiding the model hides its overlays as well.
        super.setVisible(shown);
        this.leftArm2.showModel = shown;
        this.rightArm2.showModel = shown;
        this.leftLeg2.showModel = shown;
        this.rightLeg2.showModel = shown;
        this.hat2.showModel = shown;
        this.body2.showModel = shown;
        this.head2.showModel = shown;
    }
    
    public void renderBodyLayer(final float scale) {
        this.body2.render(scale);
    }
    
    @Override
    public void render(final Entity entity, final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale) {
        final long localKey = ArmoredBipedModel2.key ^ (0xea4410570677f6b7L ^ 0xea4468d7b9c55dc0L);
        super.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        // Three cases decide the transform for the overlays. If the flag is false and the model is
        // visible, the overlays are halved. If the flag is false and the model is not visible,
        // they shift 0.2 when the entity sneaks. If the flag is true, they shift 0.2 when the
        // model is visible.
        final boolean flag = Flags.secondaryFlag();
        GlStateManager.pushMatrix();
        renderParts: {
            boolean shift;
            try {
                shift = this.visible;
                if (!flag) {
                    if (shift) {
                        if (ArmoredBipedModel2.assertionsDisabled) {
                            throw null;
                        }
                        // The translate of 24 * scale (1.5 when scale is 0.0625) comes after the
                        // halving, so it moves the parts in halved coordinates.
                        final float divisor = 2.0f;
                        GlStateManager.scale(1.0f / divisor, 1.0f / divisor, 1.0f / divisor);
                        GlStateManager.translate(0.0f, 24.0f * scale, 0.0f);
                        this.leftLeg2.render(scale);
                        this.rightLeg2.render(scale);
                        this.leftArm2.render(scale);
                        this.rightArm2.render(scale);
                        this.hat2.render(scale);
                        // Leaves the labelled block after drawing, which skips the second set of
                        // render calls but still reaches popMatrix.
                        break renderParts;
                    }
                    shift = entity.isSneaking();
                    if (ArmoredBipedModel2.assertionsDisabled) {
                        throw null;
                    }
                }
                if (shift) {
                    GlStateManager.translate(0.0f, 0.2f, 0.0f);
                    if (ArmoredBipedModel2.assertionsDisabled) {
                        throw null;
                    }
                }
            }
            catch (GameException ex) {
                throw propagate(ex);
            }
            // The shared drawing path for every case except the halved one; it uses whatever
            // translation was applied just above.
            this.leftLeg2.render(scale);
            this.rightLeg2.render(scale);
            this.leftArm2.render(scale);
            this.rightArm2.render(scale);
            this.hat2.render(scale);
        }
        // Pairs with the pushMatrix before the block on every normal exit, including the break. A
        // thrown GameException skips it.
        GlStateManager.popMatrix();
    }
}

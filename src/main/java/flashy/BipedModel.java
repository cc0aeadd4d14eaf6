/*
 * Builds and poses a seven-part humanoid model. The constructor lays out head, hat, body, two arms
 * and two legs around a vertical offset. animate rewrites their angles and pivots from walk, age
 * and head inputs plus the aiming, sneaking, attack and alpha state, and render runs animate and
 * then draws the parts. Pose state moves between models through copyFrom. Because animate
 * overwrites or resets most values each call, the order of its blocks matters: later blocks such
 * as sneaking replace what earlier ones computed.
 */
package flashy;

public class BipedModel extends BaseModel {

  public boolean aiming;
  public boolean sneaking;
  public ModelPart body;
  public ModelPart head;
  public ModelPart hat;
  public ModelPart leftArm;
  public ModelPart leftLeg;
  public ModelPart rightArm;
  public ModelPart rightLeg;
  public int attackStage;
  public int attackTicks;
  /**
   * Added to the head, body, arm and leg pivot heights in the constructor, and added again in
   * animate when the head and leg pivots are reset, so the whole figure keeps the same shift.
   */
  private float yOffset;

  /**
   * Copies only the four pose values, and only when the source is also a BipedModel; any other
   * model gets just the base copy, and part references and yOffset are never copied.
   */
  @Override
  public void copyFrom(final BaseModel m) {
    super.copyFrom(m);

    if (m instanceof BipedModel) {
      BipedModel b = (BipedModel) m;
      attackTicks = b.attackTicks;
      attackStage = b.attackStage;
      aiming = b.aiming;
      sneaking = b.sneaking;
    }
  }

  /**
   * Each part gets a texture origin, a box and a pivot; expand grows every box, and the hat's
   * extra 0.5 makes it enclose the same-sized head box.
   */
  public BipedModel(float expand, float yOffset, int texWidth, int texHeight) {
    this.textureWidth = texWidth;
    this.textureHeight = texHeight;
    this.yOffset = yOffset;

    this.head = new ModelPart(this, 0, 0);
    this.head.addBox(-4.0F, -8.0F, -4.0F, 8, 8, 8, expand);
    this.head.setRotationPoint(0.0F, 0.0F + yOffset, 0.0F);

    this.hat = new ModelPart(this, 32, 0);
    this.hat.addBox(-4.0F, -8.0F, -4.0F, 8, 8, 8, expand + 0.5F);
    this.hat.setRotationPoint(0.0F, 0.0F + yOffset, 0.0F);

    this.body = new ModelPart(this, 16, 16);
    this.body.addBox(-4.0F, 0.0F, -2.0F, 8, 12, 4, expand);
    this.body.setRotationPoint(0.0F, 0.0F + yOffset, 0.0F);

    this.leftArm = new ModelPart(this, 40, 16);
    this.leftArm.addBox(-3.0F, -2.0F, -2.0F, 4, 12, 4, expand);
    // The left arm box starts at -3 and the right at -1, so with pivots at -5 and 5 the arms span
    // x -8 to -4 and 4 to 8, flanking the body's -4 to 4.
    this.leftArm.setRotationPoint(-5.0F, 2.0F + yOffset, 0.0F);

    this.rightArm = new ModelPart(this, 40, 16);
    // Reuses the left arm's texture origin, with flipped set before its box is added.
    this.rightArm.flipped = true;
    this.rightArm.addBox(-1.0F, -2.0F, -2.0F, 4, 12, 4, expand);
    this.rightArm.setRotationPoint(5.0F, 2.0F + yOffset, 0.0F);

    this.leftLeg = new ModelPart(this, 0, 16);
    this.leftLeg.addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4, expand);
    this.leftLeg.setRotationPoint(-1.9F, 12.0F + yOffset, 0.0F);

    this.rightLeg = new ModelPart(this, 0, 16);
    this.rightLeg.flipped = true;
    this.rightLeg.addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4, expand);
    this.rightLeg.setRotationPoint(1.9F, 12.0F + yOffset, 0.0F);
  }

  /**
   * Defaults to no expansion, no vertical offset and a 64 by 32 texture.
   */
  public BipedModel() {
    this(0.0F);
  }

  public BipedModel(float expand) {
    this(expand, 0.0F, 64, 32);
  }

  @Override
  public void animate(float swing, float swingAmount, float ageInTicks, float headYaw, float headPitch, float scale, Entity entity) {
    // Dividing by 57.295776 turns degrees into radians: a yaw of 90 gives about 1.5708.
    this.head.rotateAngleY = headYaw / 57.295776F;
    this.head.rotateAngleX = headPitch / 57.295776F;

    // Arms and legs share the cosine of swing times 0.6662 with opposite phases, so each arm moves
    // against its own leg: at swing 0 and swingAmount 1 the left arm gets -1.0, right arm 1.0,
    // left leg 1.4, right leg -1.4.
    this.leftArm.rotateAngleX = FastMath.fastCos(swing * 0.6662F + 3.1415927F) * 2.0F * swingAmount * 0.5F;
    this.rightArm.rotateAngleX = FastMath.fastCos(swing * 0.6662F) * 2.0F * swingAmount * 0.5F;

    this.leftArm.rotateAngleZ = 0.0F;
    this.rightArm.rotateAngleZ = 0.0F;

    this.leftLeg.rotateAngleX = FastMath.fastCos(swing * 0.6662F) * 1.4F * swingAmount;
    this.rightLeg.rotateAngleX = FastMath.fastCos(swing * 0.6662F + 3.1415927F) * 1.4F * swingAmount;
    this.leftLeg.rotateAngleY = 0.0F;
    this.rightLeg.rotateAngleY = 0.0F;

    // When hidden is set, the arms tilt a further -0.628 on top of their swing, while the legs are
    // set outright to -1.257 and splayed by 0.314 yaw each way, dropping their walk swing.
    if (this.hidden) {
      this.leftArm.rotateAngleX += -0.62831855F;
      this.rightArm.rotateAngleX += -0.62831855F;
      this.leftLeg.rotateAngleX = -1.2566371F;
      this.rightLeg.rotateAngleX = -1.2566371F;
      this.leftLeg.rotateAngleY = 0.31415927F;
      this.rightLeg.rotateAngleY = -0.31415927F;
    }

    // Halves the right arm's swing and subtracts 0.314 per tick: attackTicks 2 with a swing of 1.0
    // gives 0.5 - 0.628 = -0.128.
    if (this.attackTicks != 0) {
      this.rightArm.rotateAngleX = this.rightArm.rotateAngleX * 0.5F - 0.31415927F * this.attackTicks;
    }

    this.leftArm.rotateAngleY = 0.0F;
    this.leftArm.rotateAngleZ = 0.0F;

    // Only stages 1 and 3 change the left arm; stage 3 also turns it by -0.524 yaw, and any other
    // stage leaves the arm as swung.
    switch (this.attackStage) {
      case 1:
        this.leftArm.rotateAngleX = this.leftArm.rotateAngleX * 0.5F - 0.31415927F * this.attackStage;
        break;
      case 3:
        this.leftArm.rotateAngleX = this.leftArm.rotateAngleX * 0.5F - 0.31415927F * this.attackStage;
        this.leftArm.rotateAngleY = -0.5235988F;
      default:
    }

    this.rightArm.rotateAngleY = 0.0F;

    // Runs only while alpha is above -9990; the body yaw derived here then moves the arm pivots
    // and adds to the arm angles below.
    if (alpha > -9990.0F) {
      // sqrt(alpha) drives one full sine period as alpha goes from 0 to 1; at alpha 0.5 this is
      // sin(4.443) * 0.2, about -0.193.
      this.body.rotateAngleY = FastMath.fastSin(FastMath.sqrtFloat(alpha) * 3.1415927F * 2.0F) * 0.2F;

      // Places both arm pivots on a radius-5 circle turned by the body yaw, so at yaw 0 they come
      // back to x -5 and 5, z 0, as in the constructor.
      this.leftArm.rotationPointZ = FastMath.fastSin(this.body.rotateAngleY) * 5.0F;
      this.leftArm.rotationPointX = -FastMath.fastCos(this.body.rotateAngleY) * 5.0F;

      this.rightArm.rotationPointZ = -FastMath.fastSin(this.body.rotateAngleY) * 5.0F;
      this.rightArm.rotationPointX = FastMath.fastCos(this.body.rotateAngleY) * 5.0F;

      this.leftArm.rotateAngleY = this.leftArm.rotateAngleY + this.body.rotateAngleY;
      this.rightArm.rotateAngleY = this.rightArm.rotateAngleY + this.body.rotateAngleY;

      this.rightArm.rotateAngleX = this.rightArm.rotateAngleX + this.body.rotateAngleY;

      // Eases alpha as 1 - (1 - alpha)^4: alpha 0.5 gives 0.9375, and swingLift becomes sin(0.9375
      // pi), about 0.195.
      float swingCurve = 1.0F - this.alpha;
      swingCurve *= swingCurve;
      swingCurve *= swingCurve;
      swingCurve = 1.0F - swingCurve;
      float swingLift = FastMath.fastSin(swingCurve * 3.1415927F);
      // headLift grows as the head pitches up: at alpha 0.5 with head pitch 0 it is 1 * 0.7 * 0.75
      // = 0.525.
      float headLift = FastMath.fastSin(this.alpha * 3.1415927F) * -(this.head.rotateAngleX - 0.7F) * 0.75F;

      this.leftArm.rotateAngleX = (float)(this.leftArm.rotateAngleX - (swingLift * 1.2D + headLift));

      this.leftArm.rotateAngleY += this.body.rotateAngleY * 2.0F;
      this.leftArm.rotateAngleZ += FastMath.fastSin(this.alpha * 3.1415927F) * -0.4F;
    }

    // Aiming tilts the body 0.5, raises both arms 0.4, moves the legs back to z 4 and up to height
    // 9, and lowers the head pivot to 1, all plus yOffset. The else branch restores these values
    // because the fields keep them between calls, so without it the figure would stay bent after
    // aiming ends.
    if (this.aiming) {
      this.body.rotateAngleX = 0.5F;
      this.leftArm.rotateAngleX += 0.4F;
      this.rightArm.rotateAngleX += 0.4F;

      this.leftLeg.rotationPointZ = 4.0F;
      this.rightLeg.rotationPointZ = 4.0F;
      this.leftLeg.rotationPointY = 9.0F + this.yOffset;
      this.rightLeg.rotationPointY = 9.0F + this.yOffset;
      this.head.rotationPointY = 1.0F + this.yOffset;
    } else {
      this.body.rotateAngleX = 0.0F;
      this.leftLeg.rotationPointZ = 0.1F;
      this.rightLeg.rotationPointZ = 0.1F;
      this.leftLeg.rotationPointY = 12.0F + this.yOffset;
      this.rightLeg.rotationPointY = 12.0F + this.yOffset;

      this.head.rotationPointY = 0.0F + this.yOffset;
    }

    // idle arm sway
    this.leftArm.rotateAngleZ += FastMath.fastCos(ageInTicks * 0.09F) * 0.05F + 0.05F;
    this.rightArm.rotateAngleZ -= FastMath.fastCos(ageInTicks * 0.09F) * 0.05F + 0.05F;

    // The cosine term keeps each arm's roll between 0 and 0.1 outward, mirrored on the right,
    // while this sine term adds at most 0.05 of forward and back drift.
    this.leftArm.rotateAngleX += FastMath.fastSin(ageInTicks * 0.067F) * 0.05F;
    this.rightArm.rotateAngleX -= FastMath.fastSin(ageInTicks * 0.067F) * 0.05F;

    // Sneaking replaces the arm pose built so far. Roll is zeroed, both arms point forward at
    // -pi/2 plus head pitch and follow head yaw, the left offset by -0.1 and the right by 0.5, and
    // then the idle sway is applied again.
    if (this.sneaking) {
      // With both values zero, the armSpread and armLift terms below come to zero.
      float armSpread = 0.0F;
      float armLift = 0.0F;
      
      this.leftArm.rotateAngleZ = 0.0F;
      this.rightArm.rotateAngleZ = 0.0F;

      this.leftArm.rotateAngleY = -(0.1F - armSpread * 0.6F) + this.head.rotateAngleY;
      this.rightArm.rotateAngleY = 0.1F - armSpread * 0.6F + this.head.rotateAngleY + 0.4F;

      this.leftArm.rotateAngleX = -1.5707964F + this.head.rotateAngleX;
      this.rightArm.rotateAngleX = -1.5707964F + this.head.rotateAngleX;

      this.leftArm.rotateAngleX -= (armSpread * 1.2F - armLift * 0.4F);
      this.rightArm.rotateAngleX -= (armSpread * 1.2F - armLift * 0.4F);

      this.leftArm.rotateAngleZ += FastMath.fastCos(ageInTicks * 0.09F) * 0.05F + 0.05F;
      this.rightArm.rotateAngleZ -= FastMath.fastCos(ageInTicks * 0.09F) * 0.05F + 0.05F;

      this.leftArm.rotateAngleX += FastMath.fastSin(ageInTicks * 0.067F) * 0.05F;
      this.rightArm.rotateAngleX -= FastMath.fastSin(ageInTicks * 0.067F) * 0.05F;
    }

    renderChildren(this.head, this.hat);
  }

  /**
   * Shows or hides all seven parts together.
   */
  public void setVisible(boolean shown) {
    this.head.showModel = shown;
    this.hat.showModel = shown;
    this.body.showModel = shown;
    this.leftArm.showModel = shown;
    this.rightArm.showModel = shown;
    this.leftLeg.showModel = shown;
    this.rightLeg.showModel = shown;
  }

  /**
   * Runs animate first so every part is posed before drawing; the push and pop calls balance on
   * both branches.
   */
  @Override
  public void render(Entity entity, float swing, float swingAmount, float ageInTicks, float headYaw, float headPitch, float scale) {
    animate(swing, swingAmount, ageInTicks, headYaw, headPitch, scale, entity);
    GlStateManager.pushMatrix();
    if (this.visible) {
      // When visible is set, the head is drawn at 1.5 / 2 = 0.75 scale, moved by 16 * scale. The
      // matrix is then popped and pushed again, so the remaining parts, the hat included, start
      // from the untouched transform at half scale, moved by 24 * scale.
      float childScale = 2.0F;
      GlStateManager.scale(1.5F / childScale, 1.5F / childScale, 1.5F / childScale);
      GlStateManager.translate(0.0F, 16.0F * scale, 0.0F);
      this.head.render(scale);

      GlStateManager.popMatrix();
      GlStateManager.pushMatrix();
      GlStateManager.scale(1.0F / childScale, 1.0F / childScale, 1.0F / childScale);
      GlStateManager.translate(0.0F, 24.0F * scale, 0.0F);
      this.body.render(scale);
      this.leftArm.render(scale);
      this.rightArm.render(scale);
      this.leftLeg.render(scale);
      this.rightLeg.render(scale);
      this.hat.render(scale);
    } else {
      // Otherwise all parts draw at full size, moved 0.2 along y when the entity reports sneaking.
      if (entity.isSneaking()) {
        GlStateManager.translate(0.0F, 0.2F, 0.0F);
      }

      this.head.render(scale);
      this.body.render(scale);
      this.leftArm.render(scale);
      this.rightArm.render(scale);
      this.leftLeg.render(scale);
      this.rightLeg.render(scale);
      this.hat.render(scale);
    }

    GlStateManager.popMatrix();
  }

  public void renderLeftArm(float scale) {
    this.leftArm.postRender(scale);
  }
}

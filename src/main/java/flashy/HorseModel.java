/*
 * Builds a set of textured box parts with fixed pivots and rest angles, then poses and draws them
 * each frame. The constructor creates every part and nests neck and head under torso.
 * renderChildren reads the entity's yaw, limb swing and its attack, rear and bob progress, blends
 * a rest pose, a rear pose and an attack pose, and writes the resulting angles and pivots into the
 * shared part fields. render draws whichever pose was last written, picks optional part groups
 * from entity flags, and scales three groups by an age factor when the entity is not saddled.
 */
package flashy;

public class HorseModel extends BaseModel {
   /**
    * Each part is created once in the constructor; renderChildren overwrites pivots or angles of
    * these parts per frame and render only reads them, so the fields are the pose state shared by
    * the two methods.
    */
   private ModelPart leftRein;
   private ModelPart rightHindLeg;
   private ModelPart leftFrontHoof;
   private ModelPart tailBase;
   private ModelPart leftArmUpper;
   private ModelPart rightEar;
   private ModelPart leftFetlock;
   private ModelPart tail;
   private ModelPart rightFoot;
   private ModelPart neck;
   private ModelPart rightThigh;
   private ModelPart withers;
   private ModelPart rightHand;
   private ModelPart leftBridle;
   private ModelPart mane;
   private ModelPart rightHindHoof;
   private ModelPart rightFrontHoof;
   private ModelPart leftShoulder;
   private ModelPart rightRein;
   private ModelPart leftShin;
   private ModelPart chest;
   private ModelPart rightCannon;
   private ModelPart jaw;
   private ModelPart leftHindHoof;
   private ModelPart leftCannon;
   private ModelPart tailTip;
   private ModelPart leftHindLeg;
   private ModelPart leftEar;
   private ModelPart rightShin;
   private ModelPart rightFrontLeg;
   private ModelPart head;
   private ModelPart rightArmUpper;
   private ModelPart torso;
   private ModelPart leftFoot;
   private ModelPart rightFetlock;
   private ModelPart leftFrontLeg;
   private ModelPart leftThigh;
   private ModelPart leftHand;
   private ModelPart rightShoulder;

   public HorseModel() {
      // Texture size is set before any part is built, since each part is constructed with this
      // model passed in.
      this.textureWidth = 128;
      this.textureHeight = 128;
      this.jaw = new ModelPart(this, 0, 34);
      this.jaw.addBox(-5.0F, -8.0F, -19.0F, 10, 10, 24);
      this.jaw.setRotationPoint(0.0F, 11.0F, 9.0F);
      this.leftEar = new ModelPart(this, 44, 0);
      this.leftEar.addBox(-1.0F, -1.0F, 0.0F, 2, 2, 3);
      this.leftEar.setRotationPoint(0.0F, 3.0F, 14.0F);
      // -1.134464 rad is about -65 degrees about X; right ear and mane share the same pivot, so
      // renderChildren can copy pivots between the three.
      this.setBoxRotation(this.leftEar, -1.134464F, 0.0F, 0.0F);
      this.rightEar = new ModelPart(this, 38, 7);
      this.rightEar.addBox(-1.5F, -2.0F, 3.0F, 3, 4, 7);
      this.rightEar.setRotationPoint(0.0F, 3.0F, 14.0F);
      this.setBoxRotation(this.rightEar, -1.134464F, 0.0F, 0.0F);
      this.mane = new ModelPart(this, 24, 3);
      this.mane.addBox(-1.5F, -4.5F, 9.0F, 3, 4, 7);
      this.mane.setRotationPoint(0.0F, 3.0F, 14.0F);
      this.setBoxRotation(this.mane, -1.40215F, 0.0F, 0.0F);
      this.leftShoulder = new ModelPart(this, 78, 29);
      this.leftShoulder.addBox(-2.5F, -2.0F, -2.5F, 4, 9, 5);
      this.leftShoulder.setRotationPoint(4.0F, 9.0F, 11.0F);
      this.leftHand = new ModelPart(this, 78, 43);
      this.leftHand.addBox(-2.0F, 0.0F, -1.5F, 3, 5, 3);
      this.leftHand.setRotationPoint(4.0F, 16.0F, 11.0F);
      this.leftArmUpper = new ModelPart(this, 78, 51);
      this.leftArmUpper.addBox(-2.5F, 5.1F, -2.0F, 4, 3, 4);
      this.leftArmUpper.setRotationPoint(4.0F, 16.0F, 11.0F);
      this.rightShoulder = new ModelPart(this, 96, 29);
      this.rightShoulder.addBox(-1.5F, -2.0F, -2.5F, 4, 9, 5);
      this.rightShoulder.setRotationPoint(-4.0F, 9.0F, 11.0F);
      this.rightHand = new ModelPart(this, 96, 43);
      this.rightHand.addBox(-1.0F, 0.0F, -1.5F, 3, 5, 3);
      this.rightHand.setRotationPoint(-4.0F, 16.0F, 11.0F);
      this.rightArmUpper = new ModelPart(this, 96, 51);
      this.rightArmUpper.addBox(-1.5F, 5.1F, -2.0F, 4, 3, 4);
      this.rightArmUpper.setRotationPoint(-4.0F, 16.0F, 11.0F);
      this.leftThigh = new ModelPart(this, 44, 29);
      this.leftThigh.addBox(-1.9F, -1.0F, -2.1F, 3, 8, 4);
      this.leftThigh.setRotationPoint(4.0F, 9.0F, -8.0F);
      this.leftShin = new ModelPart(this, 44, 41);
      this.leftShin.addBox(-1.9F, 0.0F, -1.6F, 3, 5, 3);
      this.leftShin.setRotationPoint(4.0F, 16.0F, -8.0F);
      this.rightShin = new ModelPart(this, 44, 51);
      this.rightShin.addBox(-2.4F, 5.1F, -2.1F, 4, 3, 4);
      this.rightShin.setRotationPoint(4.0F, 16.0F, -8.0F);
      this.rightThigh = new ModelPart(this, 60, 29);
      this.rightThigh.addBox(-1.1F, -1.0F, -2.1F, 3, 8, 4);
      this.rightThigh.setRotationPoint(-4.0F, 9.0F, -8.0F);
      this.leftFoot = new ModelPart(this, 60, 41);
      this.leftFoot.addBox(-1.1F, 0.0F, -1.6F, 3, 5, 3);
      this.leftFoot.setRotationPoint(-4.0F, 16.0F, -8.0F);
      this.rightFoot = new ModelPart(this, 60, 51);
      this.rightFoot.addBox(-1.6F, 5.1F, -2.1F, 4, 3, 4);
      this.rightFoot.setRotationPoint(-4.0F, 16.0F, -8.0F);
      // Torso and the parts below that reuse pivot (0, 4, -10) and a 30 degree X tilt (0.5235988
      // rad) stand in one frame, so renderChildren can copy the torso pose onto them.
      this.torso = new ModelPart(this, 0, 0);
      this.torso.addBox(-2.5F, -10.0F, -1.5F, 5, 5, 7);
      this.torso.setRotationPoint(0.0F, 4.0F, -10.0F);
      this.setBoxRotation(this.torso, 0.5235988F, 0.0F, 0.0F);
      this.neck = new ModelPart(this, 24, 18);
      this.neck.addBox(-2.0F, -10.0F, -7.0F, 4, 3, 6);
      this.neck.setRotationPoint(0.0F, 3.95F, -10.0F);
      this.setBoxRotation(this.neck, 0.5235988F, 0.0F, 0.0F);
      this.head = new ModelPart(this, 24, 27);
      this.head.addBox(-2.0F, -7.0F, -6.5F, 4, 2, 5);
      this.head.setRotationPoint(0.0F, 4.0F, -10.0F);
      this.setBoxRotation(this.head, 0.5235988F, 0.0F, 0.0F);
      // Neck and head are children of torso, so they render through torso.render and their pivots
      // in renderChildren are offsets from the torso, not model positions.
      this.torso.addChild(this.neck);
      this.torso.addChild(this.head);
      this.leftFrontLeg = new ModelPart(this, 0, 0);
      this.leftFrontLeg.addBox(0.45F, -12.0F, 4.0F, 2, 3, 1);
      this.leftFrontLeg.setRotationPoint(0.0F, 4.0F, -10.0F);
      this.setBoxRotation(this.leftFrontLeg, 0.5235988F, 0.0F, 0.0F);
      this.rightFrontLeg = new ModelPart(this, 0, 0);
      this.rightFrontLeg.addBox(-2.45F, -12.0F, 4.0F, 2, 3, 1);
      this.rightFrontLeg.setRotationPoint(0.0F, 4.0F, -10.0F);
      this.setBoxRotation(this.rightFrontLeg, 0.5235988F, 0.0F, 0.0F);
      this.leftHindLeg = new ModelPart(this, 0, 12);
      this.leftHindLeg.addBox(-2.0F, -16.0F, 4.0F, 2, 7, 1);
      this.leftHindLeg.setRotationPoint(0.0F, 4.0F, -10.0F);
      // 0.2617994 rad is 15 degrees; the two parts in this pair get opposite Z tilts, so they
      // splay symmetrically.
      this.setBoxRotation(this.leftHindLeg, 0.5235988F, 0.0F, 0.2617994F);
      this.rightHindLeg = new ModelPart(this, 0, 12);
      this.rightHindLeg.addBox(0.0F, -16.0F, 4.0F, 2, 7, 1);
      this.rightHindLeg.setRotationPoint(0.0F, 4.0F, -10.0F);
      this.setBoxRotation(this.rightHindLeg, 0.5235988F, 0.0F, -0.2617994F);
      this.tail = new ModelPart(this, 0, 12);
      this.tail.addBox(-2.05F, -9.8F, -2.0F, 4, 14, 8);
      this.tail.setRotationPoint(0.0F, 4.0F, -10.0F);
      this.setBoxRotation(this.tail, 0.5235988F, 0.0F, 0.0F);
      this.tailBase = new ModelPart(this, 0, 34);
      this.tailBase.addBox(-3.0F, 0.0F, 0.0F, 8, 8, 3);
      this.tailBase.setRotationPoint(-7.5F, 3.0F, 10.0F);
      // 1.5707964 rad turns these boxes 90 degrees about Y; they are drawn only when render's v2
      // holds.
      this.setBoxRotation(this.tailBase, 0.0F, 1.5707964F, 0.0F);
      this.tailTip = new ModelPart(this, 0, 47);
      this.tailTip.addBox(-3.0F, 0.0F, 0.0F, 8, 8, 3);
      this.tailTip.setRotationPoint(4.5F, 3.0F, 10.0F);
      this.setBoxRotation(this.tailTip, 0.0F, 1.5707964F, 0.0F);
      this.leftRein = new ModelPart(this, 80, 0);
      this.leftRein.addBox(-5.0F, 0.0F, -3.0F, 10, 1, 8);
      this.leftRein.setRotationPoint(0.0F, 2.0F, 2.0F);
      this.leftBridle = new ModelPart(this, 106, 9);
      this.leftBridle.addBox(-1.5F, -1.0F, -3.0F, 3, 1, 2);
      this.leftBridle.setRotationPoint(0.0F, 2.0F, 2.0F);
      this.rightRein = new ModelPart(this, 80, 9);
      this.rightRein.addBox(-4.0F, -1.0F, 3.0F, 8, 1, 2);
      this.rightRein.setRotationPoint(0.0F, 2.0F, 2.0F);
      this.rightFrontHoof = new ModelPart(this, 74, 0);
      this.rightFrontHoof.addBox(-0.5F, 6.0F, -1.0F, 1, 2, 2);
      this.rightFrontHoof.setRotationPoint(5.0F, 3.0F, 2.0F);
      this.leftFrontHoof = new ModelPart(this, 70, 0);
      this.leftFrontHoof.addBox(-0.5F, 0.0F, -0.5F, 1, 6, 1);
      this.leftFrontHoof.setRotationPoint(5.0F, 3.0F, 2.0F);
      this.leftHindHoof = new ModelPart(this, 74, 4);
      this.leftHindHoof.addBox(-0.5F, 6.0F, -1.0F, 1, 2, 2);
      this.leftHindHoof.setRotationPoint(-5.0F, 3.0F, 2.0F);
      this.rightHindHoof = new ModelPart(this, 80, 0);
      this.rightHindHoof.addBox(-0.5F, 0.0F, -0.5F, 1, 6, 1);
      this.rightHindHoof.setRotationPoint(-5.0F, 3.0F, 2.0F);
      this.leftCannon = new ModelPart(this, 74, 13);
      this.leftCannon.addBox(1.5F, -8.0F, -4.0F, 1, 2, 2);
      this.leftCannon.setRotationPoint(0.0F, 4.0F, -10.0F);
      this.setBoxRotation(this.leftCannon, 0.5235988F, 0.0F, 0.0F);
      this.rightCannon = new ModelPart(this, 74, 13);
      this.rightCannon.addBox(-2.5F, -8.0F, -4.0F, 1, 2, 2);
      this.rightCannon.setRotationPoint(0.0F, 4.0F, -10.0F);
      this.setBoxRotation(this.rightCannon, 0.5235988F, 0.0F, 0.0F);
      this.leftFetlock = new ModelPart(this, 44, 10);
      // Zero width on X makes these boxes flat planes.
      this.leftFetlock.addBox(2.6F, -6.0F, -6.0F, 0, 3, 16);
      this.leftFetlock.setRotationPoint(0.0F, 4.0F, -10.0F);
      this.rightFetlock = new ModelPart(this, 44, 5);
      this.rightFetlock.addBox(-2.6F, -6.0F, -6.0F, 0, 3, 16);
      this.rightFetlock.setRotationPoint(0.0F, 4.0F, -10.0F);
      this.withers = new ModelPart(this, 58, 0);
      this.withers.addBox(-1.0F, -11.5F, 5.0F, 2, 16, 4);
      this.withers.setRotationPoint(0.0F, 4.0F, -10.0F);
      this.setBoxRotation(this.withers, 0.5235988F, 0.0F, 0.0F);
      this.chest = new ModelPart(this, 80, 12);
      this.chest.addBox(-2.5F, -10.1F, -7.0F, 5, 5, 12, 0.2F);
      this.chest.setRotationPoint(0.0F, 4.0F, -10.0F);
      this.setBoxRotation(this.chest, 0.5235988F, 0.0F, 0.0F);
   }

   /**
    * Overwrites all three angles, so any earlier rotation on the part is discarded.
    */
   private void setBoxRotation(ModelPart part, float x, float y, float z) {
      part.rotateAngleX = x;
      part.rotateAngleY = y;
      part.rotateAngleZ = z;
   }

   @Override
   public void render(Entity flashyEntity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
      // Fails with ClassCastException if the entity is not a Flagged.
      Flagged flashy = (Flagged) flashyEntity;
      int var = flashy.getVariant();
      // Progress at partial tick 0 only feeds the translation choice for the third scaled group
      // below.
      float ai = flashy.getAttackProgress(0.0F);
      boolean v1 = flashy.isSaddled();
      // v0 needs both saddled and ridden; v2 needs saddled and a chest, so neither optional group
      // can draw on an unsaddled entity.
      boolean v0 = v1 && flashy.isBeingRidden();
      boolean v2 = v1 && flashy.hasChest();
      boolean v3 = var == 1 || var == 2;
      float f10 = flashy.getAgeFactor();
      boolean v5 = flashy.inventory != null;
      // This group is drawn at full scale, before any age matrix is pushed.
      if (v0) {
         this.chest.render(scale);
         this.leftRein.render(scale);
         this.leftBridle.render(scale);
         this.rightRein.render(scale);
         this.leftFrontHoof.render(scale);
         this.rightFrontHoof.render(scale);
         this.rightHindHoof.render(scale);
         this.leftHindHoof.render(scale);
         this.leftCannon.render(scale);
         this.rightCannon.render(scale);
         if (v5) {
            this.leftFetlock.render(scale);
            this.rightFetlock.render(scale);
         }
      }

      // Unsaddled entities get a scale by age factor f10; each push below is paired with a pop
      // under the same !v1 test, so the GL matrix stack stays balanced. With f10 = 0.5 this group
      // scales Y by 0.75 and shifts down 0.475.
      if (!v1) {
         GlStateManager.pushMatrix();
         GlStateManager.scale(f10, 0.5F + f10 * 0.5F, f10);
         GlStateManager.translate(0.0F, 0.95F * (1.0F - f10), 0.0F);
      }

      this.leftShoulder.render(scale);
      this.leftHand.render(scale);
      this.leftArmUpper.render(scale);
      this.rightShoulder.render(scale);
      this.rightHand.render(scale);
      this.rightArmUpper.render(scale);
      this.leftThigh.render(scale);
      this.leftShin.render(scale);
      this.rightShin.render(scale);
      this.rightThigh.render(scale);
      this.leftFoot.render(scale);
      this.rightFoot.render(scale);
      // Pop before push replaces the first group's transform rather than stacking on it; with f10
      // = 0.5 the scale is uniform 0.5 and the shift is 0.675.
      if (!v1) {
         GlStateManager.popMatrix();
         GlStateManager.pushMatrix();
         GlStateManager.scale(f10, f10, f10);
         GlStateManager.translate(0.0F, 1.35F * (1.0F - f10), 0.0F);
      }

      this.jaw.render(scale);
      this.leftEar.render(scale);
      this.rightEar.render(scale);
      this.mane.render(scale);
      this.tail.render(scale);
      this.withers.render(scale);
      if (!v1) {
         GlStateManager.popMatrix();
         GlStateManager.pushMatrix();
         // Scale grows with the square of the age factor: f10 = 0.5 gives 0.5 + 0.25 * 0.5 =
         // 0.625, and f10 = 1 gives 1.
         float f11 = 0.5F + f10 * f10 * 0.5F;
         GlStateManager.scale(f11, f11, f11);
         if (ai <= 0.0F) {
            GlStateManager.translate(0.0F, 1.35F * (1.0F - f10), 0.0F);
         } else {
            // Blends the Y shift from a 1.35 factor at ai = 0 toward 0.9 at ai = 1 and adds a
            // forward shift; with f10 = 0.5 and ai = 1 this is Y 0.45, Z 0.075.
            GlStateManager.translate(0.0F, 0.9F * (1.0F - f10) * ai + 1.35F * (1.0F - f10) * (1.0F - ai), 0.15F * (1.0F - f10) * ai);
         }
      }

      // var 1 or 2 selects one pair of these parts; any other variant draws the other pair, never
      // both.
      if (v3) {
         this.leftHindLeg.render(scale);
         this.rightHindLeg.render(scale);
      } else {
         this.leftFrontLeg.render(scale);
         this.rightFrontLeg.render(scale);
      }

      this.torso.render(scale);
      if (!v1) {
         GlStateManager.popMatrix();
      }

      // Drawn after the last pop, so this pair is never age-scaled.
      if (v2) {
         this.tailBase.render(scale);
         this.tailTip.render(scale);
      }
   }

   /**
    * Linear interpolation of an angle in degrees that takes the short way round. Example: previous
    * 170, current -170 gives delta -340, wrapped to 20, so partialTicks 0.5 yields 180 rather than
    * 0.
    */
   private float interpolateRotation(float previous, float current, float partialTicks) {
      float delta = current - previous;

      // wrap the difference into [-180, 180)
      while (delta < -180.0F) {
         delta += 360.0F;
      }

      while (delta >= 180.0F) {
         delta -= 360.0F;
      }

      return previous + partialTicks * delta;
   }

   @Override
   public void renderChildren(Entity2 flashyEntity, float limbSwing, float limbSwingAmount, float partialTicks) {
      // Superclass logic runs first; every value below is then written directly into the part
      // fields that render reads.
      super.renderChildren(flashyEntity, limbSwing, limbSwingAmount, partialTicks);
      float f0 = this.interpolateRotation(flashyEntity.prevBodyYaw, flashyEntity.bodyYaw, partialTicks);
      float f1 = this.interpolateRotation(flashyEntity.prevHeadYaw, flashyEntity.headYaw, partialTicks);
      float f2 = flashyEntity.prevLimbSwingAmount + (flashyEntity.limbSwingAmount - flashyEntity.prevLimbSwingAmount) * partialTicks;
      // Head yaw relative to body yaw, in degrees, clamped to plus or minus 20 before being turned
      // into radians.
      float f3 = f1 - f0;
      // 57.295776 is 180 / pi, so this and later divisions convert degrees to radians.
      float f4 = f2 / 57.295776F;
      if (f3 > 20.0F) {
         f3 = 20.0F;
      }

      if (f3 < -20.0F) {
         f3 = -20.0F;
      }

      // The extra bob is only added once limb swing amount passes 0.2, so slow movement keeps the
      // torso steady.
      if (limbSwingAmount > 0.2F) {
         f4 += FastMath.fastCos(limbSwing * 0.4F) * 0.15F * limbSwingAmount;
      }

      Flagged flashy = (Flagged) flashyEntity;
      float f5 = flashy.getAttackProgress(partialTicks);
      float f6 = flashy.getRearProgress(partialTicks);
      float f7 = 1.0F - f6;
      float f8 = flashy.getBobProgress(partialTicks);
      // A non-zero tailCounter switches on the ear swing and holds ear tilt at zero near the end
      // of this method.
      boolean v1 = flashy.tailCounter != 0;
      boolean v2 = flashy.isBeingRidden();
      boolean v3 = flashy.inventory != null;
      // Age in ticks plus the frame fraction, a smooth clock for the rear leg cycle and the ear
      // swing.
      float f9 = flashyEntity.ticksExisted + partialTicks;
      // cos(x + pi) is -cos(x); left limbs use -f10 and right limbs f10, so the two sides swing in
      // opposite phase.
      float f10 = FastMath.fastCos(limbSwing * 0.6662F + 3.1415927F);
      float f11 = f10 * 0.8F * limbSwingAmount;
      // Resets these fields to their rest values because the blends below read the field's own
      // current value; without the reset the pose would compound frame after frame.
      this.torso.rotationPointY = 4.0F;
      this.torso.rotationPointZ = -10.0F;
      this.leftEar.rotationPointY = 3.0F;
      this.rightEar.rotationPointZ = 14.0F;
      this.tailTip.rotationPointY = 3.0F;
      this.tailTip.rotationPointZ = 10.0F;
      this.jaw.rotateAngleX = 0.0F;
      this.torso.rotateAngleX = 0.5235988F + f4;
      this.torso.rotateAngleY = f3 / 57.295776F;
      // Blends three torso poses weighted by rear f6, attack f5 and the rest 1 - max(f6, f5). With
      // both at 0 the angle is 30 degrees plus f4; f6 = 1 gives 15 degrees plus f4; f5 = 1 gives
      // 2.18166 rad, about 125 degrees.
      this.torso.rotateAngleX = f6 * (0.2617994F + f4) + f5 * 2.18166F + (1.0F - Math.max(f6, f5)) * this.torso.rotateAngleX;
      this.torso.rotateAngleY = f6 * f3 / 57.295776F + (1.0F - Math.max(f6, f5)) * this.torso.rotateAngleY;
      this.torso.rotationPointY = f6 * -6.0F + f5 * 11.0F + (1.0F - Math.max(f6, f5)) * this.torso.rotationPointY;
      this.torso.rotationPointZ = f6 * -1.0F + f5 * -10.0F + (1.0F - Math.max(f6, f5)) * this.torso.rotationPointZ;
      this.leftEar.rotationPointY = f6 * 9.0F + f7 * this.leftEar.rotationPointY;
      this.rightEar.rotationPointZ = f6 * 18.0F + f7 * this.rightEar.rotationPointZ;
      this.tailTip.rotationPointY = f6 * 5.5F + f7 * this.tailTip.rotationPointY;
      this.tailTip.rotationPointZ = f6 * 15.0F + f7 * this.tailTip.rotationPointZ;
      // Rearing opens this part up to -45 degrees; f7 is 1 - f6, so the blend is linear.
      this.jaw.rotateAngleX = f6 * -45.0F / 57.295776F + f7 * this.jaw.rotateAngleX;
      // Copies the torso pose onto parts that share its frame but are not its children, so they
      // move as one with it.
      this.leftFrontLeg.rotationPointY = this.torso.rotationPointY;
      this.rightFrontLeg.rotationPointY = this.torso.rotationPointY;
      this.leftHindLeg.rotationPointY = this.torso.rotationPointY;
      this.rightHindLeg.rotationPointY = this.torso.rotationPointY;
      this.tail.rotationPointY = this.torso.rotationPointY;
      // Neck and head are torso children, so their small pivots are relative to the torso; bob
      // progress f8 moves them one unit in opposite Z directions and tilts them -5.4 and +9
      // degrees.
      this.neck.rotationPointY = 0.02F;
      this.head.rotationPointY = 0.0F;
      this.withers.rotationPointY = this.torso.rotationPointY;
      this.leftFrontLeg.rotationPointZ = this.torso.rotationPointZ;
      this.rightFrontLeg.rotationPointZ = this.torso.rotationPointZ;
      this.leftHindLeg.rotationPointZ = this.torso.rotationPointZ;
      this.rightHindLeg.rotationPointZ = this.torso.rotationPointZ;
      this.tail.rotationPointZ = this.torso.rotationPointZ;
      this.neck.rotationPointZ = 0.02F - f8 * 1.0F;
      this.head.rotationPointZ = 0.0F + f8 * 1.0F;
      this.withers.rotationPointZ = this.torso.rotationPointZ;
      this.leftFrontLeg.rotateAngleX = this.torso.rotateAngleX;
      this.rightFrontLeg.rotateAngleX = this.torso.rotateAngleX;
      this.leftHindLeg.rotateAngleX = this.torso.rotateAngleX;
      this.rightHindLeg.rotateAngleX = this.torso.rotateAngleX;
      this.tail.rotateAngleX = this.torso.rotateAngleX;
      this.neck.rotateAngleX = 0.0F - 0.09424778F * f8;
      this.head.rotateAngleX = 0.0F + 0.15707964F * f8;
      this.withers.rotateAngleX = this.torso.rotateAngleX;
      this.leftFrontLeg.rotateAngleY = this.torso.rotateAngleY;
      this.rightFrontLeg.rotateAngleY = this.torso.rotateAngleY;
      this.leftHindLeg.rotateAngleY = this.torso.rotateAngleY;
      this.rightHindLeg.rotateAngleY = this.torso.rotateAngleY;
      this.tail.rotateAngleY = this.torso.rotateAngleY;
      this.neck.rotateAngleY = 0.0F;
      this.head.rotateAngleY = 0.0F;
      this.withers.rotateAngleY = this.torso.rotateAngleY;
      // Opposite tilts of one fifth of the walk swing f11 make this pair sway against each other.
      this.tailBase.rotateAngleX = f11 / 5.0F;
      this.tailTip.rotateAngleX = -f11 / 5.0F;
      float f13 = 1.5707964F;
      float f14 = 4.712389F;
      float f15 = -1.0471976F;
      float f16 = 0.2617994F * f6;
      float f20 = FastMath.fastCos(f9 * 0.6F + 3.1415927F);
      // Rear pivot blends from (-2, -2) at f6 = 1 to the rest (9, -8) at f6 = 0.
      this.leftThigh.rotationPointY = -2.0F * f6 + 9.0F * f7;
      this.leftThigh.rotationPointZ = -2.0F * f6 + -8.0F * f7;
      this.rightThigh.rotationPointY = this.leftThigh.rotationPointY;
      this.rightThigh.rotationPointZ = this.leftThigh.rotationPointZ;
      // sin(pi/2 + a) is cos a and cos(3pi/2 + a) is sin a, so the hand pivot sits 7 units from
      // the shoulder pivot along angle a. With a = 0 this gives shoulder Y 9 plus 7 = 16, matching
      // the constructor.
      this.leftHand.rotationPointY = this.leftShoulder.rotationPointY + FastMath.fastSin(1.5707964F + f16 + f7 * -f10 * 0.5F * limbSwingAmount) * 7.0F;
      this.leftHand.rotationPointZ = this.leftShoulder.rotationPointZ + FastMath.fastCos(4.712389F + f16 + f7 * -f10 * 0.5F * limbSwingAmount) * 7.0F;
      this.rightHand.rotationPointY = this.rightShoulder.rotationPointY + FastMath.fastSin(1.5707964F + f16 + f7 * f10 * 0.5F * limbSwingAmount) * 7.0F;
      this.rightHand.rotationPointZ = this.rightShoulder.rotationPointZ + FastMath.fastCos(4.712389F + f16 + f7 * f10 * 0.5F * limbSwingAmount) * 7.0F;
      // Thigh angle blends a rear pose of -60 degrees plus the f20 cycle with the walk swing f11;
      // the right side uses the negated cycle, so the legs alternate.
      float f21 = (-1.0471976F + f20) * f6 + f11 * f7;
      float f22 = (-1.0471976F + -f20) * f6 + -f11 * f7;
      this.leftShin.rotationPointY = this.leftThigh.rotationPointY + FastMath.fastSin(1.5707964F + f21) * 7.0F;
      this.leftShin.rotationPointZ = this.leftThigh.rotationPointZ + FastMath.fastCos(4.712389F + f21) * 7.0F;
      this.leftFoot.rotationPointY = this.rightThigh.rotationPointY + FastMath.fastSin(1.5707964F + f22) * 7.0F;
      this.leftFoot.rotationPointZ = this.rightThigh.rotationPointZ + FastMath.fastCos(4.712389F + f22) * 7.0F;
      this.leftShoulder.rotateAngleX = f16 + -f10 * 0.5F * limbSwingAmount * f7;
      // With x = f10 * 0.5 * limbSwingAmount, the walking angle is -x - max(0, x): x = 0.2 gives
      // -0.4 and x = -0.2 gives 0.2, so the part bends further on one half of the stride.
      this.leftHand.rotateAngleX = -0.08726646F * f6 + (-f10 * 0.5F * limbSwingAmount - Math.max(0.0F, f10 * 0.5F * limbSwingAmount)) * f7;
      this.leftArmUpper.rotateAngleX = this.leftHand.rotateAngleX;
      this.rightShoulder.rotateAngleX = f16 + f10 * 0.5F * limbSwingAmount * f7;
      this.rightHand.rotateAngleX = -0.08726646F * f6 + (f10 * 0.5F * limbSwingAmount - Math.max(0.0F, -f10 * 0.5F * limbSwingAmount)) * f7;
      this.rightArmUpper.rotateAngleX = this.rightHand.rotateAngleX;
      this.leftThigh.rotateAngleX = f21;
      // While rearing the shin folds past the thigh by pi * max(0, 0.2 + 0.2 * f20); f20 lies in
      // [-1, 1], so the extra fold stays between 0 and 0.4 pi.
      this.leftShin.rotateAngleX = (this.leftThigh.rotateAngleX + 3.1415927F * Math.max(0.0F, 0.2F + f20 * 0.2F)) * f6 + (f11 + Math.max(0.0F, f10 * 0.5F * limbSwingAmount)) * f7;
      this.rightShin.rotateAngleX = this.leftShin.rotateAngleX;
      this.rightThigh.rotateAngleX = f22;
      this.leftFoot.rotateAngleX = (this.rightThigh.rotateAngleX + 3.1415927F * Math.max(0.0F, 0.2F - f20 * 0.2F)) * f6 + (-f11 + Math.max(0.0F, -f10 * 0.5F * limbSwingAmount)) * f7;
      this.rightFoot.rotateAngleX = this.leftFoot.rotateAngleX;
      // Upper-arm and right-side lower parts reuse the pivots computed above, so each pair moves
      // as one.
      this.leftArmUpper.rotationPointY = this.leftHand.rotationPointY;
      this.leftArmUpper.rotationPointZ = this.leftHand.rotationPointZ;
      this.rightArmUpper.rotationPointY = this.rightHand.rotationPointY;
      this.rightArmUpper.rotationPointZ = this.rightHand.rotationPointZ;
      this.rightShin.rotationPointY = this.leftShin.rotationPointY;
      this.rightShin.rotationPointZ = this.leftShin.rotationPointZ;
      this.rightFoot.rotationPointY = this.leftFoot.rotationPointY;
      this.rightFoot.rotationPointZ = this.leftFoot.rotationPointZ;
      // The rein, hoof, cannon, fetlock and chest poses are updated only while ridden, the same
      // condition render needs to draw them.
      if (v2) {
         this.leftRein.rotationPointY = f6 * 0.5F + f7 * 2.0F;
         this.leftRein.rotationPointZ = f6 * 11.0F + f7 * 2.0F;
         this.leftBridle.rotationPointY = this.leftRein.rotationPointY;
         this.rightRein.rotationPointY = this.leftRein.rotationPointY;
         this.leftFrontHoof.rotationPointY = this.leftRein.rotationPointY;
         this.rightHindHoof.rotationPointY = this.leftRein.rotationPointY;
         this.rightFrontHoof.rotationPointY = this.leftRein.rotationPointY;
         this.leftHindHoof.rotationPointY = this.leftRein.rotationPointY;
         this.tailBase.rotationPointY = this.tailTip.rotationPointY;
         this.leftBridle.rotationPointZ = this.leftRein.rotationPointZ;
         this.rightRein.rotationPointZ = this.leftRein.rotationPointZ;
         this.leftFrontHoof.rotationPointZ = this.leftRein.rotationPointZ;
         this.rightHindHoof.rotationPointZ = this.leftRein.rotationPointZ;
         this.rightFrontHoof.rotationPointZ = this.leftRein.rotationPointZ;
         this.leftHindHoof.rotationPointZ = this.leftRein.rotationPointZ;
         this.tailBase.rotationPointZ = this.tailTip.rotationPointZ;
         this.leftRein.rotateAngleX = this.jaw.rotateAngleX;
         this.leftBridle.rotateAngleX = this.jaw.rotateAngleX;
         this.rightRein.rotateAngleX = this.jaw.rotateAngleX;
         this.leftFetlock.rotationPointY = this.torso.rotationPointY;
         this.rightFetlock.rotationPointY = this.torso.rotationPointY;
         this.chest.rotationPointY = this.torso.rotationPointY;
         this.leftCannon.rotationPointY = this.torso.rotationPointY;
         this.rightCannon.rotationPointY = this.torso.rotationPointY;
         this.leftFetlock.rotationPointZ = this.torso.rotationPointZ;
         this.rightFetlock.rotationPointZ = this.torso.rotationPointZ;
         this.chest.rotationPointZ = this.torso.rotationPointZ;
         this.leftCannon.rotationPointZ = this.torso.rotationPointZ;
         this.rightCannon.rotationPointZ = this.torso.rotationPointZ;
         // Fetlocks take just the bob angle f4, not the torso's 30 degree tilt.
         this.leftFetlock.rotateAngleX = f4;
         this.rightFetlock.rotateAngleX = f4;
         this.chest.rotateAngleX = this.torso.rotateAngleX;
         this.leftCannon.rotateAngleX = this.torso.rotateAngleX;
         this.rightCannon.rotateAngleX = this.torso.rotateAngleX;
         this.chest.rotateAngleY = this.torso.rotateAngleY;
         this.leftCannon.rotateAngleY = this.torso.rotateAngleY;
         this.leftFetlock.rotateAngleY = this.torso.rotateAngleY;
         this.rightCannon.rotateAngleY = this.torso.rotateAngleY;
         this.rightFetlock.rotateAngleY = this.torso.rotateAngleY;
         // With an inventory, the hooves are held at -60 degrees and flat; otherwise they follow a
         // third of the walk swing, and the two hind hooves tilt on Z against the front pair.
         if (v3) {
            this.leftFrontHoof.rotateAngleX = -1.0471976F;
            this.rightFrontHoof.rotateAngleX = -1.0471976F;
            this.rightHindHoof.rotateAngleX = -1.0471976F;
            this.leftHindHoof.rotateAngleX = -1.0471976F;
            this.leftFrontHoof.rotateAngleZ = 0.0F;
            this.rightFrontHoof.rotateAngleZ = 0.0F;
            this.rightHindHoof.rotateAngleZ = 0.0F;
            this.leftHindHoof.rotateAngleZ = 0.0F;
         } else {
            this.leftFrontHoof.rotateAngleX = f11 / 3.0F;
            this.rightFrontHoof.rotateAngleX = f11 / 3.0F;
            this.rightHindHoof.rotateAngleX = f11 / 3.0F;
            this.leftHindHoof.rotateAngleX = f11 / 3.0F;
            this.leftFrontHoof.rotateAngleZ = f11 / 5.0F;
            this.rightFrontHoof.rotateAngleZ = f11 / 5.0F;
            this.rightHindHoof.rotateAngleZ = -f11 / 5.0F;
            this.leftHindHoof.rotateAngleZ = -f11 / 5.0F;
         }
      }

      // Ear tilt starts near -75 degrees at rest and rises with limb swing amount, capped at 0: an
      // amount of 0.5 gives -0.5589, and 0.88 or more gives 0.
      f13 = -1.3089F + limbSwingAmount * 1.5F;
      if (f13 > 0.0F) {
         f13 = 0.0F;
      }

      if (v1) {
         this.leftEar.rotateAngleY = FastMath.fastCos(f9 * 0.7F);
         f13 = 0.0F;
      } else {
         this.leftEar.rotateAngleY = 0.0F;
      }

      // Right ear and mane copy the left ear's pivot and yaw, so all three move together; the mane
      // keeps an extra 15 degree offset.
      this.rightEar.rotateAngleY = this.leftEar.rotateAngleY;
      this.mane.rotateAngleY = this.leftEar.rotateAngleY;
      this.rightEar.rotationPointY = this.leftEar.rotationPointY;
      this.mane.rotationPointY = this.leftEar.rotationPointY;
      this.rightEar.rotationPointZ = this.leftEar.rotationPointZ;
      this.mane.rotationPointZ = this.leftEar.rotationPointZ;
      this.leftEar.rotateAngleX = f13;
      this.rightEar.rotateAngleX = f13;
      this.mane.rotateAngleX = -0.2618F + f13;
   }

}

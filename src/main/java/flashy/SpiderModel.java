/*
 * Animates a body with twelve identical legs floating around it. animate sets each leg's pivot
 * from ageInTicks alone and turns the body to the head yaw and pitch. render calls animate, then
 * draws the body and every leg. The constructor fills the legs array, since animate and render
 * index all twelve entries.
 */
package flashy;

public class SpiderModel extends BaseModel {

  private ModelPart body;

  /**
   * Indices 0-3, 4-7 and 8-11 form the three rings animated below.
   */
  private ModelPart[] legs = new ModelPart[12];

  @Override
  public void animate(float swing, float swingAmount, float ageInTicks, float headYaw, float headPitch, float scale, Entity entityFrom) {
    // three rings of four legs, each ring circling at its own height, radius and speed
    float angle = ageInTicks * 3.1415927F * -0.1F;
    for (int i = 0; i < 4; i++) {
      // Height bobs one unit around -2, two ticks of phase apart per leg: at ageInTicks 0, leg 0
      // sits at y -1, x 9, z 0.
      this.legs[i].rotationPointY = -2.0F + FastMath.fastCos((i * 2 + ageInTicks) * 0.25F);
      this.legs[i].rotationPointX = FastMath.fastCos(angle) * 9.0F;
      this.legs[i].rotationPointZ = FastMath.fastSin(angle) * 9.0F;
      angle += 1.0F;
    }

    // The middle ring starts a quarter turn in, turns the opposite way at 0.03 pi per tick, and
    // bobs around height 2 at radius 7.
    angle = 0.7853982F + ageInTicks * 3.1415927F * 0.03F;
    for (int j = 4; j < 8; j++) {
      this.legs[j].rotationPointY = 2.0F + FastMath.fastCos((j * 2 + ageInTicks) * 0.25F);
      this.legs[j].rotationPointX = FastMath.fastCos(angle) * 7.0F;
      this.legs[j].rotationPointZ = FastMath.fastSin(angle) * 7.0F;
      angle += 1.0F;
    }

    // The lowest ring, around height 11 at radius 5, turns at -0.05 pi per tick and bobs twice as
    // fast, 1.5 units of phase apart per leg.
    angle = 0.47123894F + ageInTicks * 3.1415927F * -0.05F;
    for (int k = 8; k < 12; k++) {
      this.legs[k].rotationPointY = 11.0F + FastMath.fastCos((k * 1.5F + ageInTicks) * 0.5F);
      this.legs[k].rotationPointX = FastMath.fastCos(angle) * 5.0F;
      this.legs[k].rotationPointZ = FastMath.fastSin(angle) * 5.0F;
      angle += 1.0F;
    }

    this.body.rotateAngleY = headYaw / 57.295776F;
    this.body.rotateAngleX = headPitch / 57.295776F;
  }

  @Override
  public void render(Entity entityFrom, float swing, float swingAmount, float ageInTicks, float headYaw, float headPitch, float scale) {
    animate(swing, swingAmount, ageInTicks, headYaw, headPitch, scale, entityFrom);
    this.body.render(scale);
    for (int j = 0; j < this.legs.length; j++) {
      this.legs[j].render(scale);
    }
  }

  public SpiderModel() {
    for (int i = 0; i < this.legs.length; i++) {
      // All legs share texture origin 0, 16 and a 2 by 8 by 2 box starting at their pivot.
      this.legs[i] = new ModelPart(this, 0, 16);
      this.legs[i].addBox(0.0F, 0.0F, 0.0F, 2, 8, 2);
    }

    this.body = new ModelPart(this, 0, 0);
    this.body.addBox(-4.0F, -4.0F, -4.0F, 8, 8, 8);
  }
}

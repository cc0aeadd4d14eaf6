/*
 * Builds a three-piece hat from boxes on a 64 by 64 texture and draws it at a fixed scale. The
 * constructor places every box and pivot once. renderAll then syncs the brim's tilt to the top and
 * draws all three pieces.
 */
package flashy;

public class HatModel extends BaseModel {
    public ModelPart hatTop = new ModelPart(this, 0, 0).setTextureSize(64, 64);
    public ModelPart hatBack;
    public ModelPart hatBrim;

    public HatModel() {
        hatTop.addBox(0.0F, -5.0F, -14.0F, 14, 5, 14, 0.0F);
        hatTop.rotationPointX = 1.0F;
        hatTop.rotationPointY = 7.0F;
        hatTop.rotationPointZ = 15.0F;
        this.hatBrim = (new ModelPart(this, 0, 0)).setTextureSize(64, 64);
        this.hatBrim.addBox(-1.0F, -2.0F, -15.0F, 2, 4, 1, 0.0F);
        this.hatBrim.rotationPointX = 8.0F;
        this.hatBrim.rotationPointY = 7.0F;
        this.hatBrim.rotationPointZ = 15.0F;
        this.hatBack = (new ModelPart(this, 0, 19)).setTextureSize(64, 64);
        this.hatBack.addBox(0.0F, 0.0F, 0.0F, 14, 10, 14, 0.0F);
        this.hatBack.rotationPointX = 1.0F;
        this.hatBack.rotationPointY = 6.0F;
        this.hatBack.rotationPointZ = 1.0F;
    }

    public void renderAll() {
        // The brim copies the top's X tilt before drawing, so setting only hatTop.rotateAngleX
        // tilts both pieces together. hatBack is not synced and keeps its own angle.
        this.hatBrim.rotateAngleX = this.hatTop.rotateAngleX;
        // 0.0625 is 1/16, so each model unit is drawn at one sixteenth size.
        this.hatTop.render(0.0625F);
        this.hatBrim.render(0.0625F);
        this.hatBack.render(0.0625F);
    }
}

/*
 * Builds a flat 24×12×2 head plate and a 2×14×2 post. scaleParts draws both at 0.0625, which is
 * 1/16 of a unit.
 */
package flashy;

public class ModelTwoPart extends BaseModel {
    public ModelPart body;
    public ModelPart head = new ModelPart(this, 0, 0);

    public ModelTwoPart() {
        head.addBox(-12.0F, -14.0F, -1.0F, 24, 12, 2, 0.0F);

        body = new ModelPart(this, 0, 14);
        body.addBox(-1.0F, -2.0F, -1.0F, 2, 14, 2, 0.0F);
    }

    public void scaleParts() {
        head.render(0.0625F);
        body.render(0.0625F);
    }

}

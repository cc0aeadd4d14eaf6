/*
 * Builds a static five-piece model: a central slab with four thin panels placed around it. render
 * draws every piece at the scale in par7 and ignores the other arguments, so nothing moves.
 */
package flashy;

public class SpiderModel2 extends BaseModel {

    public ModelPart[] parts = new ModelPart[5];

    public SpiderModel2() {

        parts[0] = new ModelPart(this, 0, 8);

        parts[1] = new ModelPart(this, 0, 0);
        parts[2] = new ModelPart(this, 0, 0);
        parts[3] = new ModelPart(this, 0, 0);
        parts[4] = new ModelPart(this, 0, 0);
        // i is the width, l the length, j the panel height and k the shared height of the pivots.
        // The halves are integer divisions, exact here because i and l are even. With these values
        // the slab spans x -12..12, y -8..8 and z -3..1.
        int i = 24;
        int j = 6;
        int l = 20;
        int k = 4;
        parts[0].addBox(-i / 2, -l / 2 + 2, -3.0F, i, l - 4, 4, 0.0F);
        parts[0].setRotationPoint(0.0F, k, 0.0F);
        // Each panel spans x -10..10, y -7..-1 and z -1..1.
        parts[1].addBox(-i / 2 + 2, -j - 1, -1.0F, i - 4, j, 2, 0.0F);
        // The panel pivots sit at x -11, x 11, z -9 and z 9, just inside the slab's edges.
        parts[1].setRotationPoint(-i / 2 + 1, k, 0.0F);
        parts[2].addBox(-i / 2 + 2, -j - 1, -1.0F, i - 4, j, 2, 0.0F);
        parts[2].setRotationPoint(i / 2 - 1, k, 0.0F);
        parts[3].addBox(-i / 2 + 2, -j - 1, -1.0F, i - 4, j, 2, 0.0F);
        parts[3].setRotationPoint(0.0F, k, -l / 2 + 1);
        parts[4].addBox(-i / 2 + 2, -j - 1, -1.0F, i - 4, j, 2, 0.0F);
        parts[4].setRotationPoint(0.0F, k, l / 2 - 1);
        // A quarter turn about X tips the slab so its 16-unit side lies along Z.
        parts[0].rotateAngleX = (float) (Math.PI / 2);
        // The panels turn by 270, 90 and 180 degrees. parts[4] keeps 0, so each faces a different
        // way.
        parts[1].rotateAngleY = (float) (3 * Math.PI / 2);
        parts[2].rotateAngleY = (float) (Math.PI / 2);
        parts[3].rotateAngleY = (float) Math.PI;
    }

    @Override
    public void render(Entity entity, float par2, float par3, float par4, float par5, float par6, float par7) {
        // Every slot must be non-null. The constructor fills all five.
        for (ModelPart part : parts) {
            part.render(par7);
        }
    }
}

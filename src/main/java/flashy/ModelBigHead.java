/*
 * Builds a quadruped model with an extra box on its head and sets bodyY to 4, with f passed both
 * to the parent and to that head box.
 */
package flashy;

public class ModelBigHead extends QuadrupedModel4
{
    public ModelBigHead(final float f) {
        super((int)(450863521L ^ 450863527L), f);
        this.head.setTextureOffset((int)(-708555931L ^ -708555915L), (int)(2137321871L ^ 2137321887L)).addBox(-2.0F, 0.0F, -9.0F, (int)(1298850077L ^ 1298850073L), (int)(697022389L ^ 697022390L), (int)(-51565989L ^ -51565990L), f);
        this.bodyY = 4.0F;
    }
    
    public ModelBigHead() {
        this(0.0f);
    }
}

/*
 * Builds three fixed pieces (top, brim and back), each with its own texture offset, texture size,
 * box and rotation point. Nothing here animates them, so their poses are set once in the
 * constructor.
 */
package flashy;

public class ModelTail extends HatModel
{
    public ModelTail() {
        (this.hatTop = new ModelPart(this, (int)(1475109564L ^ 1475109564L), (int)(787084531L ^ 787084531L)).setTextureSize((int)(1518410574L ^ 1518410702L), (int)(-769430328L ^ -769430392L))).addBox(0.0f, -5.0f, -14.0f, (int)(-1212207849L ^ -1212207863L), (int)(2094944721L ^ 2094944724L), (int)(-1111052445L ^ -1111052435L), 0.0f);
        // The top and brim share the Y and Z rotation points 7 and 15 and differ only in X, 1
        // against 16.
        this.hatTop.rotationPointX = 1;
        this.hatTop.rotationPointY = 7;
        this.hatTop.rotationPointZ = 15;
        (this.hatBrim = new ModelPart(this, (int)(1374378341L ^ 1374378341L), (int)(-593833573L ^ -593833573L)).setTextureSize((int)(446705165L ^ 446705293L), (int)(1982556635L ^ 1982556571L))).addBox(-1.0f, -2.0f, -15.0f, (int)(1662648491L ^ 1662648489L), (int)(531750066L ^ 531750070L), (int)(-650679732L ^ -650679731L), 0.0f);
        this.hatBrim.rotationPointX = 16;
        this.hatBrim.rotationPointY = 7;
        this.hatBrim.rotationPointZ = 15;
        (this.hatBack = new ModelPart(this, (int)(-1969836629L ^ -1969836629L), (int)(1722682750L ^ 1722682733L)).setTextureSize((int)(-1932719279L ^ -1932719151L), (int)(750964732L ^ 750964668L))).addBox(0.0f, 0.0f, 0.0f, (int)(-1560914407L ^ -1560914425L), (int)(1146208871L ^ 1146208877L), (int)(-1033650303L ^ -1033650289L), 0.0f);
        // The back box starts at its own origin and is placed by the rotation point (1, 6, 1).
        this.hatBack.rotationPointX = 1;
        this.hatBack.rotationPointY = 6;
        this.hatBack.rotationPointZ = 1;
    }
}

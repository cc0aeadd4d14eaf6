/*
 * Builds a column of stacked segment boxes plus one tail box, and animates the segments from an
 * entity's squish value. The constructor places each segment one unit lower than the one before
 * it; two of the segments take different texture coordinates. render runs animate and then draws
 * the tail followed by every segment. renderChildren sets each segment's Y rotation point from the
 * squish value, blended by partialTick, so the column spreads apart or closes up.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ModelSegmentedTail extends BaseModel
{
    private static final long lookupKey = CachedNode.combine(0x22659d3d21a997fL ^ 0x27e30be013680559L, 0x74ccc8f6c44e3bcaL ^ 0xac4c4f8963e9babaL, MethodHandles.lookup().lookupClass()).findNext(0x7f30005c0b970767L ^ 0x7f307451cddd3993L);
    ModelPart[] segments;
    ModelPart tail;

    @Override
    public void render(final Entity entity, final float f, final float f2, final float age, final float yaw, final float pitch, final float scale) {
        this.animate(f, f2, age, yaw, pitch, scale, entity);
        this.tail.render(scale);
        for (int i = (int)(1208548124L ^ 1208548124L); i < this.segments.length; ++i) {
            this.segments[i].render(scale);
        }
    }
    
    @Override
    public void renderChildren(final Entity2 entity, final float f, final float f2, final float partialTick) {
        // The cast throws a ClassCastException for any Entity2 that is not an ItemTile.
        final ItemTile boss = (ItemTile)entity;
        // Blends the previous and current swing by partialTick. At partialTick 0 this is
        // prevSquish, and at 1 it is squish.
        float swing = boss.prevSquish + (boss.squish - boss.prevSquish) * partialTick;
        // Negative swing is clamped to zero, so the segments never move the other way.
        if (swing < 0.0f) {
            swing = 0.0f;
        }
        for (int i = (int)(1259826439L ^ 1259826439L); i < this.segments.length; ++i) {
            // The offset is proportional to a fixed count minus i, so each step in i changes it by
            // 1.7 × swing; with swing 0.5 the step is 0.85, and at swing 0 every segment returns
            // to 0.
            this.segments[i].rotationPointY = -((int)(970849656L ^ 970849660L) - i) * swing * 1.7f;
        }
    }
    
    public ModelSegmentedTail() {
        this.segments = new ModelPart[(int)(181333517L ^ 181333509L)];
        // Each segment's Y origin adds i, which stacks the segments one unit apart; the texture
        // row normally follows the index too.
        for (int i = (int)(-1810795384L ^ -1810795384L); i < this.segments.length; ++i) {
            int u = (int)(-381679132L ^ -381679132L);
            int v = i;
            // two of the segments take their texture from separate regions
            if (i == (int)(1060842300L ^ 1060842302L)) {
                u = (int)(427854294L ^ 427854286L);
                v = (int)(406713289L ^ 406713283L);
            }
            else if (i == (int)(-1975743164L ^ -1975743161L)) {
                u = (int)(706842039L ^ 706842031L);
                v = (int)(1423423973L ^ 1423423990L);
            }
            (this.segments[i] = new ModelPart(this, u, v)).addBox(-4.0f, (int)(-502340461L ^ -502340477L) + i, -4.0f, (int)(2079737656L ^ 2079737648L), (int)(-1602092960L ^ -1602092959L), (int)(1873502485L ^ 1873502493L));
        }
        // The tail is a separate box placed at Y 18 and drawn before the segments.
        this.tail = new ModelPart(this, (int)(-1535244305L ^ -1535244305L), (int)(-451763707L ^ -451763691L));
        this.tail.addBox(-2.0f, 18.0f, -2.0f, (int)(433616703L ^ 433616699L), (int)(-141185772L ^ -141185776L), (int)(816141854L ^ 816141850L));
    }
}

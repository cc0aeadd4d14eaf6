/*
 * Builds a model with a head, a body, two wings and two arms. animate turns the head from yaw and
 * pitch in degrees and flaps the wings in opposite directions from the limb swing; render calls it
 * and then draws all six parts. renderChildren poses the arms from the MobEntity's state, checking
 * attack first, then hurt, then walking. Both motions use triangleWave, which turns an input into
 * a repeating value between -1 and 1. The main constructor shifts the head, body and wings by
 * yOffset, and the shorter constructors fall back to a scale of 0 and a yOffset of -7.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class WingedDragonModel extends BaseModel
{
    private static final long lookupKey = CachedNode.combine(0xb92389390763b57dL ^ 0x57b02995bf8a979bL, 0xbeef9c76aae1322aL ^ 0x69b58e9c9f7f9c11L, MethodHandles.lookup().lookupClass()).findNext(0x8990636742bfcba8L ^ 0x89904adc3e433974L);
    public ModelPart head;
    public ModelPart rightWing;
    public ModelPart leftWing;
    public ModelPart body;
    public ModelPart rightArm;
    public ModelPart leftArm;
    
    @Override
    public void animate(final float f, final float f2, final float age, final float yaw, final float pitch, final float scale, final Entity entity) {
	    // Yaw and pitch are converted from degrees to radians by dividing by 57.295776.
	    this.head.rotateAngleY = yaw   / 57.295776f;
	    this.head.rotateAngleX = pitch / 57.295776f;
    	// The wings get equal and opposite angles that scale with f2, so they stay still when f2
    	// is 0; with f2 1 and a wave of 1, the left wing is at -1.5 and the right at 1.5.
    	this.leftWing.rotateAngleX = -1.5f *  (this.triangleWave(f, 13.0f)) * f2;
        this.rightWing.rotateAngleX = 1.5f *  (this.triangleWave(f, 13.0f)) * f2;
        // The Y angles are reset on every call, so any earlier value is cleared.
        this.leftWing.rotateAngleY = 0;
        this.rightWing.rotateAngleY = 0;
    }

    @Override
    public void renderChildren(final Entity2 entity, final float f, final float f2, final float partialTick) {
    	// The cast throws a ClassCastException for any Entity2 that is not a MobEntity.
    	final MobEntity living = (MobEntity)entity;
        final int attackTime = living.getAttackTicks();
        // An attack overrides every other pose: the early return skips the hurt and walking
        // branches.
        if (attackTime > 0) {
        	// Subtracting partialTick lets the swing move smoothly between whole ticks.
        	this.leftArm.rotateAngleX  = -2.0f + 1.5f * this.triangleWave((float)attackTime - partialTick, 10.0f);
            this.rightArm.rotateAngleX = -2.0f + 1.5f * this.triangleWave((float)attackTime - partialTick, 10.0f);
            return;
        }
        final int hurtTime = living.getHurtTime();
        if (hurtTime > 0) {
            // While hurt, only the left arm moves, and only slightly: with a factor of 0.025, the
            // angle stays between -0.825 and -0.775, and the right arm is held at 0.
            this.leftArm.rotateAngleX = -0.8f + 0.025f * this.triangleWave((float)hurtTime, 70.0f);
            this.rightArm.rotateAngleX = 0.0f;
        }
        else {
        	// The arms swing in opposite directions, scaled by f2; with f2 0 both arms stop at 0,
        	// not at -0.2.
        	this.leftArm.rotateAngleX  = (-0.2f + 1.5f * this.triangleWave(f, 13.0f)) * f2;
            this.rightArm.rotateAngleX = (-0.2f - 1.5f * this.triangleWave(f, 13.0f)) * f2;
        }
    }

    public WingedDragonModel(final float scale) {
        // The default yOffset is -7.0.
        this(scale, -7.0f);
    }

    public WingedDragonModel() {
        this(0.0f);
    }
    
    @Override
    public void render(final Entity entity, final float f, final float f2, final float age, final float yaw, final float pitch, final float scale) {
        // render does not call renderChildren, so the arms are drawn at whatever angles the last
        // renderChildren call left.
        this.animate(f, f2, age, yaw, pitch, scale, entity);
        this.head.render(scale);
        this.body.render(scale);
        this.leftWing.render(scale);
        this.rightWing.render(scale);
        this.leftArm.render(scale);
        this.rightArm.render(scale);
    }

    /**
     * The result goes 1 at x 0, 0 at a quarter period and -1 at half a period; with period 13, x
     * 3.25 gives 0 and x 6.5 gives -1. Java's % keeps the sign of x, so a negative x can fall
     * outside this range: x -3.25 gives 2.
     */
    private float triangleWave(final float x, final float period) {
        return (Math.abs(x % period - period * 0.5f) - period * 0.25f) / (period * 0.25f);
    }
    
    public WingedDragonModel(final float scale, final float yOffset) {
        final int textureWidth  = (int)(1976936942L ^ 1976936814L);
        final int textureHeight = (int)(1487193641L ^ 1487193769L);

        // Parts are created without a texture offset, and setTextureOffset is called before each
        // addBox, so each box takes its own region of the texture.
        this.head = new ModelPart(this).setTextureSize(textureWidth, textureHeight);
        // The head and body follow yOffset, but the arms below use a fixed Y of -7, so all of them
        // line up only at the default offset.
        this.head.setRotationPoint(0.0F, 0.0F + yOffset, -2.0F);
        this.head.setTextureOffset((int)(-46502750L ^ -46502750L), (int)(-829736276L ^ -829736276L)).addBox(-4.0f, -12.0f, -5.5f, (int)(1063475904L ^ 1063475912L), (int)(2134011862L ^ 2134011868L), (int)(-1651136768L ^ -1651136760L), scale);
        this.head.setTextureOffset((int)(1467806155L ^ 1467806163L), (int)(-568402846L ^ -568402846L)).addBox(-1.0f, -5.0f, -7.5f, (int)(-1276647276L ^ -1276647274L), (int)(-1556845854L ^ -1556845850L), (int)(2033705508L ^ 2033705510L), scale);
        
        this.body = new ModelPart(this).setTextureSize(textureWidth, textureHeight);
        this.body.setRotationPoint(0.0f, 0.0f + yOffset, 0.0f);
        this.body.setTextureOffset((int)(-871943394L ^ -871943394L), (int)(194214772L ^ 194214748L)).addBox(-9.0f, -2.0f, -6.0f, (int)(-1999926389L ^ -1999926375L), (int)(-1611915516L ^ -1611915512L), (int)(1720718205L ^ 1720718198L), scale);
        // The second body box is inflated by an extra 0.5 beyond scale.
        this.body.setTextureOffset((int)(1364924545L ^ 1364924545L), (int)(1212351070L ^ 1212351000L)).addBox(-4.5f, 10.0f, -3.0f, (int)(-544914054L ^ -544914061L), (int)(-1644209014L ^ -1644209009L), (int)(-174466775L ^ -174466769L), scale + 0.5f);
        
        this.leftArm = new ModelPart(this).setTextureSize(textureWidth, textureHeight);
        // The arms share the rotation point (0, -7, 0); their boxes sit on opposite sides of it,
        // at X -13 and X 9.
        this.leftArm.setRotationPoint(0.0f, -7.0f, 0.0f);
        this.leftArm.setTextureOffset((int)(-2034667160L ^ -2034667180L), (int)(-898637059L ^ -898637080L)).addBox(-13.0f, -2.5f, -3.0f, (int)(-282042318L ^ -282042314L), (int)(-1366149228L ^ -1366149238L), (int)(1284078886L ^ 1284078880L), scale);
        
        this.rightArm = new ModelPart(this).setTextureSize(textureWidth, textureHeight);
        this.rightArm.setRotationPoint(0.0f, -7.0f, 0.0f);
        this.rightArm.setTextureOffset((int)(71911487L ^ 71911427L), (int)(1195014954L ^ 1195014928L)).addBox(9.0f, -2.5f, -3.0f, (int)(-122299148L ^ -122299152L), (int)(-1210075496L ^ -1210075514L), (int)(109585107L ^ 109585109L), scale);
        
        this.leftWing = new ModelPart(this, (int)(1759354356L ^ 1759354356L), (int)(-2023631909L ^ -2023631923L)).setTextureSize(textureWidth, textureHeight);
        // The wings are placed 18 units below the head and body's Y, at X -4 for the left and 5
        // for the right.
        this.leftWing.setRotationPoint(-4.0f, 18.0f + yOffset, 0.0f);
        this.leftWing.setTextureOffset((int)(-1929911262L ^ -1929911289L), (int)(-158618847L ^ -158618847L)).addBox(-3.5f, -3.0f, -3.0f, (int)(-915940302L ^ -915940300L), (int)(397351501L ^ 397351517L), (int)(-1932551701L ^ -1932551698L), scale);
        
        this.rightWing = new ModelPart(this, (int)(-1827751652L ^ -1827751652L), (int)(851313224L ^ 851313246L)).setTextureSize(textureWidth, textureHeight);
        // The right wing is built like the left, but with flipped set and its own rotation point.
        this.rightWing.flipped = ((int)(500001009L ^ 500001008L) != 0);
        // setTextureOffset returns the part, so setRotationPoint is chained on the same right
        // wing.
        this.rightWing.setTextureOffset((int)(-1316325152L ^ -1316325156L), (int)(359131224L ^ 359131224L)).setRotationPoint(5.0f, 18.0f + yOffset, 0.0f);
        this.rightWing.addBox(-3.5f, -3.0f, -3.0f, (int)(180440936L ^ 180440942L), (int)(1624763297L ^ 1624763313L), (int)(-1774273165L ^ -1774273162L), scale);
    }
}

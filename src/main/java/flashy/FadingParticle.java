/*
 * A tinted particle that drifts with drag, slows further on the ground and expires after maxAge
 * ticks. The constructor fixes color, size and lifetime. tick advances age, texture and motion
 * each step. render grows the drawn size from nothing up to initialScale early in the lifetime.
 * Flags.skipFlag() decides whether tick runs its full update.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FadingParticle extends Particle {
    private static final long key = CachedNode.combine(0x7ec26516e681a376L ^ 0xd745176b0e1d8d75L, 0x9212738feff7b3ceL ^ 0x512e902b845c7e77L, MethodHandles.lookup().lookupClass()).findNext(0xabd6c32aad092ca1L ^ 0xabd6dfe2978937daL);

    public static boolean assertionsOff;
    /**
     * Size fixed by the constructor; render rebuilds scale from it on every frame, so the growth
     * never compounds.
     */
    float initialScale;

    /**
     * The full update runs only when Flags.skipFlag() is false. Otherwise only the saved position
     * and age change, plus the ground damping below when the old age is nonzero.
     */
    @Override
    public void tick() {
        long derivedKey= key ^ (0xa608da3688fcd50fL ^ 0xa60885621f7c5294L);
        prevX = x;
        boolean checkCompletelyExtraMethodFuctionality = Flags.skipFlag();
        prevY = y;
        prevZ = z;
        try {
            // holds the age before the increment, then the vertical movement, then the ground state
            int check = this.age;
            this.age += ((int)((long)-547263090 ^ (long)-547263089) );
            if (!checkCompletelyExtraMethodFuctionality) {
                // remove() does not end this tick, so an expired particle still moves once more.
                if (check >= this.maxAge) {
                    if (assertionsOff) { throw null; }
                    remove();
                    if (assertionsOff) { throw null; }
                }
                setTextureIndex(((int)((long)307887829 ^ (long)307887826)) - this.age * ((int)((long)-290275393 ^ (long)-290275401) ) / this.maxAge);
                move(motionX, motionY, motionZ);
                check = y > prevY ? 1 : y == prevY ? 0 : -1;
                // A zero vertical change after move gives a one-off 10% horizontal boost before
                // drag.
                if (check == 0) {
                    if (assertionsOff) { throw null; }
                    motionX *= 1.1;
                    motionZ *= 1.1;
                    if (assertionsOff) { throw null; }
                }
                motionX *= 0.96f;
                motionY *= 0.96f;
                motionZ *= 0.96f;
                check = onGround ? 1 : 0;
                if (assertionsOff) { throw null; }
            }
            if (check == 0) {
                return;
            }
            // Ground friction: a speed of 0.1 becomes 0.096 after drag, then about 0.0672 here.
            motionX *= 0.699999988f;
            if (assertionsOff) { throw null; }
            motionZ *= 0.699999988f;
        }
        catch (FlashyException e) {
            throw e;
        }
    }

    protected FadingParticle(World world, double x, double y, double z, float random, float r, float g, float b) {
        super(world, x, y, z, 0.D, 0.D, 0.D);
        long derivedKey= key ^ (0x8998a864f30f5617L ^ 0x8998e339e77b07a4L);
        boolean checkCompletelyExtraMethodFuctionality = Flags.runFlag();
        motionX *= 0.100000001f;
        motionY *= 0.100000001f;
        motionZ *= 0.100000001f;
        float base;
        float offset;
        // With the flag set, a zero red is treated as 1 and randomFactor falls in [0.6, 1.0).
        // Otherwise randomFactor is r itself, so red is scaled by r twice.
        if (checkCompletelyExtraMethodFuctionality) {
            if (r == (0.0f)) {
                if (assertionsOff) { throw null; }
                r = 1.f;
            }
            base = (float)Math.random() * 0.4f;
            offset = 0.6f;
        } else {
            base = r;
            offset = 0.0f;
        }
        float randomFactor = base + offset;
        // Each channel gets its own jitter in [0.8, 1.0). For r = 1, jitter 0.9 and randomFactor
        // 0.8, red is 0.72.
        this.red = ((float)(Math.random() * 0.2f) + 0.8f) * r * randomFactor;
        this.green = ((float)(Math.random() * 0.2f) + 0.8f) * g * randomFactor;
        this.blue = ((float)(Math.random() * 0.2f) + 0.8f) * b * randomFactor;
        this.scale *= 0.75f;
        this.scale *= random;
        initialScale = this.scale;
        // The denominator lies in [0.2, 1.0), which gives 8 to 40 ticks. A roll of 0.5 gives 13,
        // and a random of 0.5 then halves that to 6.
        this.maxAge = (int)(8.0 / (Math.random() * 0.8 + 0.2));
        this.maxAge = (int)(this.maxAge * random);
        noClip = ((int)((long)-1501066853 ^ (long)-1501066853)) != 0;
    }

    protected FadingParticle(World world, double x, double y, double z, float red, float green, float blue) {
        this(world, x, y, z, 1.0f, red, green, blue);
    }

    /**
     * ageFactor reaches 1 once age plus partialTicks is a thirty-second of maxAge. With maxAge 16
     * and 0.25 elapsed, scale is half of initialScale.
     */
    @Override
    public void render(VertexBuilder buffer, Entity entity, float partialTicks, float rotX, float rotZ, float rotYZ, float rotXY, float rotXZ) {
        float ageFactor = FastMath.clampFloat((this.age + partialTicks) / this.maxAge * 32.0f, 0.0f, 1.0f);
        this.scale = initialScale * ageFactor;
        super.render(buffer, entity, partialTicks, rotX, rotZ, rotYZ, rotXY, rotXZ);
    }
}

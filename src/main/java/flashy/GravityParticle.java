/*
 * A dark gray particle that starts from the given velocity, rises slightly each tick, slows with
 * drag and expires after maxAge ticks. The constructor fixes color, size and lifetime. tick
 * updates age, texture and motion. render grows the drawn size toward initialScale early in the
 * lifetime. The full update runs only when Flags.runFlag() is true.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class GravityParticle extends Particle {
    private static final long key = CachedNode.combine(0x3a35e691af4a4396L ^ 0x5c8ea0b826691aa3L, 0xfef36b0b8fd1a613L ^ 0x7aba6bf821da451fL, MethodHandles.lookup().lookupClass()).findNext(0x40f2eccfa9aff7cL ^ 0x40f7b8e8749d5d2L);
    /**
     * Size fixed by the constructor, kept apart from scale because render overwrites scale on
     * every frame.
     */
    float initialScale;

    public static boolean assertionsOff;
    @Override
    public void tick() {
        long derivedKey = key ^ (0xdc19111c8655b0aeL ^ 0xdc19235b1af1ba81L);
        prevX = x;
        boolean checkCompletelyExtraMethodFuctionality = Flags.runFlag();
        prevY = y;
        try {
            prevZ = z;
            // holds the age before the increment, then the vertical movement, then the ground state
            int check = this.age;
            this.age += ((int)((long)1651347205 ^ (long)1651347204));
            // Unlike FadingParticle, the update runs when the flag is true. When it is false,
            // check keeps the old age, and only a nonzero age leads to the ground damping.
            if (checkCompletelyExtraMethodFuctionality) {
                if (check >= this.maxAge) {
                    if (assertionsOff) { throw null; }
                    remove();
                    if (assertionsOff) { throw null; }
                }
                setTextureIndex(((int)((long)-24484446 ^ (long)-24484443)) - this.age * ((int)((long)-1276509302 ^ (long)-1276509310) ) / this.maxAge);
                // A small upward push before the move. With drag, a motionY of 0 becomes 0.004 and
                // then 0.00384.
                motionY += 0.004;
                move(motionX, motionY, motionZ);
                check = y > prevY ? 1 : y == prevY ? 0 : -1;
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
            motionX *= 0.699999988f;
            if (assertionsOff) { throw null; }
            motionZ *= 0.699999988f;
        }
        catch (FlashyException e) {
            throw e;
        }
    }
    @Override
    public void render(VertexBuilder buffer, Entity entity, float partialTicks, float rotX, float rotZ, float rotYZ, float rotXY, float rotXZ) {
        float ageFactor = FastMath.clampFloat((this.age + partialTicks) / this.maxAge * 32.0f, 0.0f, 1.0f);
        this.scale = initialScale * ageFactor;
        super.render(buffer, entity, partialTicks, rotX, rotZ, rotYZ, rotXY, rotXZ);
    }

    /**
     * Delegates with a size and lifetime multiplier of 1.
     */
    GravityParticle(World world, double x, double y, double z, double dx, double dy, double dz) {
        this(world, x, y, z, dx, dy, dz, 1.0f);
    }

    protected GravityParticle(World world, double x, double y, double z, double dx, double dy, double dz, float random) {
        super(world, x, y, z, 0.0d, 0.0d, 0.0d);
        // Motion left by the Particle constructor shrinks to a tenth before the given velocity is
        // added, so dx, dy and dz dominate.
        motionX *= 0.1f;
        motionY *= 0.1f;
        motionZ *= 0.1f;
        motionX += dx;
        motionY += dy;
        motionZ += dz;
        // One random value in [0, 0.3) is used for all three channels, which gives a dark gray.
        float randomColor = (float)(Math.random() * 0.3f);
        this.blue = randomColor;
        this.green = randomColor;
        this.red = randomColor;
        this.scale *= 0.75f;
        this.scale *= random;
        initialScale = this.scale;
        this.maxAge = (int)(8.0 / (Math.random() * 0.8 + 0.2));
        this.maxAge = (int)(this.maxAge * random);
        noClip = ((int)((long)1214999533 ^ (long)1214999533)) != 0;
    }
}

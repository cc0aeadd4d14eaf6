/*
 * A small white particle that gets a random upward push, falls under gravity with drag, and is
 * removed in three cases: when its countdown runs out, on a coin flip while on the ground, or when
 * it ends up below a block's collision height. tick handles motion, lifetime and block checks in
 * that order. Flags.skipFlag() selects a reduced path that skips the ground roll, the solid test
 * and the height comparison.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SmokeParticle extends Particle {
    private static final long key = CachedNode.combine(0xdd2a6dda2acb1d7dL ^ 0x546f97f36d0acf8bL, 0xf8461e14730f5aabL ^ 0x48d46cacacc81d72L, MethodHandles.lookup().lookupClass()).findNext(0x2fa784f33ffa19aeL ^ 0x2fa7de2f82397312L);

    public static boolean assertionsOff;
    @Override
    public void tick() {
        long derivedKey = key ^ (0x99d01fa2e7f69d96L ^ 0x99d004a8ec1424b1L);
        prevX = x;
        boolean noAssertions = Flags.skipFlag();
        prevY = y;
        prevZ = z;
        // Gravity, then drag: a motionY of 0.2 becomes 0.14, is moved, then becomes 0.1372.
        motionY -= gravity;
        boolean isFalling = (noAssertions);
        try {
            move(motionX, motionY, motionZ);
            motionX *= 0.98f;
            motionY *= 0.98f;
            motionZ *= 0.98f;
            // holds the lifetime before the decrement, then the ground state, then the expiry roll
            int check = this.maxAge;
            this.maxAge -= ((int)((long)-642793762 ^ (long)-642793761));
            if (!isFalling) {
                // Removal happens at zero or below, but the rest of the tick still runs.
                if (check <= 0) {
                    if (assertionsOff) { throw null; }
                    remove();
                    if (assertionsOff) { throw null; }
                }
                check = onGround ? 1 : 0;
            }
            if (isFalling || check != 0) {
                if (!isFalling) {
                    if (assertionsOff) { throw null; }
                    // On the ground, a roll under 0.5 removes the particle, so about half of
                    // grounded particles are removed on each tick.
                    double roll = Math.random();
                    check = roll < 0.5 ? -1 : roll == 0.5 ? 0 : 1;
                    if (assertionsOff) { throw null; }
                }
                if (check < 0) {
                    remove();
                    if (assertionsOff) { throw null; }
                }
                motionX *= 0.699999988f;
                motionZ *= 0.699999988f;
            }
            Vector32 pos = new Vector32(this);
            // The block at the particle's position is told of the collision before its material is
            // tested.
            BindingState state = world.getBlockState(pos);
            Block block = state.getType();
            block.onEntityCollision(world, pos);
            BlockState2 material = state.getType().getMaterial();
            boolean collides = material.isOpaque();
            // A non-opaque material still collides if it is solid, except on the flag path.
            if (!isFalling && !collides) {
                if (assertionsOff) { throw null; }
                collides = material.isSolid();
                if (assertionsOff) { throw null; }
            }
            if (!collides) {
                return;
            }
            double unusedOffset = 0.0;
            double height;
            Block heightBlock = state.getType();
            // Redstone wire height shrinks as its power rises, through the color fraction. Other
            // blocks use their collision height.
            if (!isFalling && heightBlock instanceof RedstoneWireBlock2) {
                if (assertionsOff) { throw null; }
                height = 1.0f - RedstoneWireBlock2.getColorFraction(((Integer) state.getValue(RedstoneWireBlock2.POWER)).intValue());
            } else {
                if (!isFalling) {
                    heightBlock = block;
                    if (assertionsOff) { throw null; }
                }
                height = heightBlock.getCollisionHeight();
            }
            // For y 64.3 and height 0.5, surface is 64.5, so the particle is removed.
            double surface = FastMath.floorDouble(y) + height;
            if (!isFalling) {
                if (!(y < surface)) {
                    return;
                }
                if (assertionsOff) { throw null; }
            }
            remove();
        }
        catch (FlashyException e) {
            throw e;
        }
    }
    protected SmokeParticle(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn) {
        super(worldIn, xCoordIn, yCoordIn, zCoordIn, 0.D, 0.D, 0.D);
        motionX *= 0.300000011f;
        // Upward speed falls in [0.1, 0.3). Horizontal motion from the Particle constructor is cut
        // to 30%.
        motionY = Math.random() * 0.200000003f + 0.100000001f;
        motionZ *= 0.300000011f;
        this.red =
        this.green =
        this.blue = 1.f;
        // A random texture index, offset from a fixed base.
        setTextureIndex((int)((long)-934417505 ^ (long)-934417524) + random.nextInt(((int)((long)-240379493 ^ (long)-240379489)) ));
        setSize(0.01f, 0.01f);
        gravity = 0.06f;
        // A lifetime of 8 to 40 ticks, which tick counts down.
        this.maxAge = (int)(8.0 / (Math.random() * 0.8 + 0.2));
    }
}

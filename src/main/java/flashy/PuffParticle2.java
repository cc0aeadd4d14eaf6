/*
 * A gray puff that drifts upward, slows, and steps through textures as it ages. The constructor
 * randomizes its speed, shade, size and lifetime. update then counts age toward maxAge, selects
 * the texture frame from the life fraction, and applies buoyancy, drag and ground friction.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class PuffParticle2 extends Particle {

    private static final long decryptKey = CachedNode.combine(0x8afc9cfacf4adf37L ^ 0xec50d5559b06d376L, 0x83eb3c4bb0ce1ba7L ^ 0xfc10be2b0c92a566L, MethodHandles.lookup().lookupClass()).findNext(0x355b5bd484582645L ^ 0x355b75d8665e991aL);
    public static boolean checksDisabled = false;

    protected PuffParticle2(World world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed)
    {
        super(world, x, y, z, xSpeed, ySpeed, zSpeed);
        // Each axis gets the requested speed plus uniform jitter in [-0.05, 0.05).
        this.motionX = xSpeed + (Math.random() * 2.0D - 1.0D) * 0.05000000074505806D;
        this.motionY = ySpeed + (Math.random() * 2.0D - 1.0D) * 0.05000000074505806D;
        this.motionZ = zSpeed + (Math.random() * 2.0D - 1.0D) * 0.05000000074505806D;
        // One gray level in [0.7, 1.0) is shared by all three channels.
        this.blue = this.rand.nextFloat() * 0.3F + 0.7F;
        this.green = this.blue;
        this.red = this.blue;
        // The product of two uniform floats leans toward 0, so the scale in [1, 7) is usually near
        // 1.
        this.scale = this.rand.nextFloat() * this.rand.nextFloat() * 6.0F + 1.0F;
        // The lifetime is 18 to 82 ticks, because 16 divided by a value in [0.2, 1.0) lies in (16,
        // 80].
        this.maxAge = (int)(16.0D / (this.rand.nextFloat() * 0.8D + 0.2D)) + 2;
    }

    /**
     * Called to update the entity's position/logic.
     */
    @Override
    public void update()
    {
        this.prevX = this.posX;
        this.prevY = this.posY;
        boolean isRemote = Flags.isRemote();
        this.prevZ = this.posZ;
        int previousAge = this.age++;

        // the alternate flow only applies the ground friction once the particle has aged
        if (isRemote)
        {
            if (previousAge == 0)
                return;
        }
        else
        {
            // At maxAge the puff is marked dead but still moves once more this tick.
            if (previousAge >= this.maxAge)
            {
                if (checksDisabled)
                    throw null;

                this.setDead();

                if (checksDisabled)
                    throw null;
            }

            // Integer division counts the frame down from 7 toward 0 over the life; at half of
            // maxAge it is 7 - 4 = 3.
            this.setTextureIndex(7 - this.age * 8 / this.maxAge);
            // A small upward push is added before the move, then drag of 0.9 follows.
            this.motionY += 0.004D;
            this.move(this.motionX, this.motionY, this.motionZ);
            this.motionX *= 0.8999999761581421D;
            this.motionY *= 0.8999999761581421D;
            this.motionZ *= 0.8999999761581421D;

            if (checksDisabled)
                throw null;

            if (!this.onGround)
                return;
        }

        // When on the ground, or after the first remote tick, horizontal motion is scaled by 0.7.
        this.motionX *= 0.699999988079071D;

        if (checksDisabled)
            throw null;

        this.motionZ *= 0.699999988079071D;
    }
    
    private static FlashyException unwrap(FlashyException e){
        return e;
    }
}

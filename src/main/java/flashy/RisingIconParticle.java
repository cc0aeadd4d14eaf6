/*
 * An icon particle that pops up to full size almost at once, rises, and slows down over a fixed
 * 16-tick life. A constructor with a scale factor sets the base size. render scales from the base
 * size by the life fraction. update moves the particle with a sideways boost when its height stays
 * the same, followed by drag and ground friction.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class RisingIconParticle extends Particle {
    
    /**
     * Scale after construction; render always derives the displayed scale from this value.
     */
    float baseScale;
    private static final long decryptKey = CachedNode.combine(0xf27abbed9ccc2885L ^ 0xce46d3c34c69e556L, 0xf55c190f4d64f989L ^ 0x16b1f81c96afa1adL, MethodHandles.lookup().lookupClass()).findNext(0xc7a9fe60acc0ec58L ^ 0xc7a9a7f9a044deacL);
    public static boolean checksDisabled = false;
                
    protected RisingIconParticle(World world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, float scaleFactor)
    {
        super(world, x, y, z, 0.0D, 0.0D, 0.0D);
        // The requested speed is ignored; the superclass motion is cut to 1%, and 0.1 is added
        // upward.
        this.motionX *= 0.009999999776482582D;
        this.motionY *= 0.009999999776482582D;
        this.motionZ *= 0.009999999776482582D;
        this.motionY += 0.1D;
        this.scale *= 0.75F;
        // With the default factor of 2.0, the scale ends up 1.5 times the superclass scale.
        this.scale *= scaleFactor;
        this.baseScale = this.scale;
        this.maxAge = 16;
        this.canCollide = false;
        this.setTextureIndex(80);
    }

    protected RisingIconParticle(World world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed)
    {
        this(world, x, y, z, xSpeed, ySpeed, zSpeed, 2.0F);
    }

    /**
     * Renders the particle
     */
    @Override
    public void render(VertexBuilder buffer, Entity viewer, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ)
    {
        // The factor 32 means full size is reached after maxAge/32 = 0.5 ticks; at age 0 with
        // partialTicks 0.25, f = 0.25 / 16 × 32 = 0.5.
        float f = FastMath.clampFloat(((float)this.age + partialTicks) / (float)this.maxAge * 32.0F, 0.0F, 1.0F);
        this.scale = this.baseScale * f;
        super.render(buffer, viewer, partialTicks, rotationX, rotationZ, rotationYZ, rotationXY, rotationXZ);
    }

    /**
     * Called to update the entity's position/logic.
     */
    @Override
    public void update()
    {
        boolean isRemote = Flags.isRemote();
        this.prevX = this.posX;
        this.prevY = this.posY;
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
            // At maxAge the particle is marked dead but still moves once more this tick.
            if (previousAge >= this.maxAge){
                if (checksDisabled)
                    throw null;
                
                this.setDead();

                if (checksDisabled)
                    throw null;
            }

            move(motionX, motionY, motionZ);
            
            // If the move left the height unchanged, horizontal motion is boosted by 10% before
            // drag.
            if (posY == prevY)
            {
                if (checksDisabled)
                    throw null;

                this.motionX *= 1.1D;
                this.motionZ *= 1.1D;
                
                if (checksDisabled)
                    throw null;
            }

            // Drag of 0.86 per tick; a motionY of 0.1 drops to 0.086 after one tick.
            this.motionX *= 0.8600000143051147D;
            this.motionY *= 0.8600000143051147D;
            this.motionZ *= 0.8600000143051147D;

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

package flashy;

import java.lang.invoke.MethodHandles;

/**
 * A tiny weightless particle that moves at the requested speed, slows, and grows while cycling
 * through four texture frames. maxAge serves both as a countdown and as the source of size and
 * frame.
 */
public class RippleParticle extends Particle {

    public static boolean checksDisabled = false;
    private static final long decryptKey = CachedNode.combine(0x342290d8c8bacbdeL ^ 0xfa576665311d4a45L, 0x5ff2cc335ac12c46L ^ 0x40cf3d5a06317b0dL, MethodHandles.lookup().lookupClass()).findNext(0x57032549510024f3L ^ 0x5703188882e76396L);

    protected RippleParticle(World world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed)
    {
        // The motion set by the lines below is finally replaced by the requested speed, since the
        // last three assignments come after it.
        super(world, x, y, z, 0.0D, 0.0D, 0.0D);
        this.motionX *= 0.30000001192092896D;
        this.motionY = Math.random() * 0.20000000298023224D + 0.10000000149011612D;
        this.motionZ *= 0.30000001192092896D;
        this.red = 1.0F;
        this.green = 1.0F;
        this.blue = 1.0F;
        this.setTextureIndex(19);
        this.setSize(0.01F, 0.01F);
        // maxAge here is 8 to 40 ticks, because 8 divided by a value in [0.2, 1.0) lies in (8,
        // 40].
        this.maxAge = (int)(8.0D / (Math.random() * 0.8D + 0.2D));
        this.gravity = 0.0F;
        this.motionX = xSpeed;
        this.motionY = ySpeed;
        this.motionZ = zSpeed;
    }

    /**
     * Called to update the entity's position/logic.
     */
    @Override
    public void update()
    {
        this.prevX = this.posX;
        boolean isRemote = Flags.isRemote();
        this.prevY = this.posY;
        this.prevZ = this.posZ;
        this.motionY -= (double)this.gravity;
        
        move(motionX, motionY, motionZ);
        motionX *= 0.9800000190734863D;
        motionY *= 0.9800000190734863D;
        motionZ *= 0.9800000190734863D;
        // As maxAge counts down, i rises; with maxAge 40, i is 20, the size is 0.02, and the
        // texture is 19.
        int i = 60 - this.maxAge;
        float f = i * 0.001F;
        setSize(f, f);
        // The frame cycles among indexes 19 to 22.
        setTextureIndex(19 + i % 4);

        if (!isRemote){
            // The post-decrement lets the particle live until maxAge was already 0. When the
            // remote flag is true, the particle dies on its first update, after moving once.
            if (this.maxAge-- > 0)
                return;

            if (checksDisabled)
                throw null;
        }

        this.setDead();
    }
    
    private static FlashyException unwrap(FlashyException e){
        return e;
    }
}

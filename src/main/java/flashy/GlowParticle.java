/*
 * A short-lived particle that drifts from its spawn point, fades from full brightness to the world
 * brightness, and shrinks as it ages. The constructor sets random motion, jitter and lifetime.
 * update moves the particle and applies drag and ground friction. getBrightness, getPackedLight
 * and render all derive the same life fraction, (age + partialTicks) / maxAge, so their effects
 * stay in step over the particle's life.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class GlowParticle extends Particle {

    /**
     * Scale captured at construction; render shrinks relative to this, so later writes to scale
     * never compound.
     */
    private float initialScale;
    private static final long decryptKey = CachedNode.combine(0x975e5c5bf1d71721L ^ 0x59e333dcf69606b7L, 0x9dc6200b1e61ebdcL ^ 0xdf58105b4cb6f769L, MethodHandles.lookup().lookupClass()).findNext(0xd12af53fa6704bfdL ^ 0xd12a89629d6c0927L);
    public static boolean checksDisabled = false;

    protected GlowParticle(World world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed)
    {
        super(world, x, y, z, xSpeed, ySpeed, zSpeed);
        // Keeps 1% of the motion the superclass chose and adds the requested speed on top.
        this.motionX = this.motionX * 0.009999999776482582D + xSpeed;
        this.motionY = this.motionY * 0.009999999776482582D + ySpeed;
        this.motionZ = this.motionZ * 0.009999999776482582D + zSpeed;
        // The difference of two uniform floats times 0.05 jitters each axis by less than 0.05
        // either way.
        this.posX += (double)((this.rand.nextFloat() - this.rand.nextFloat()) * 0.05F);
        this.posY += (double)((this.rand.nextFloat() - this.rand.nextFloat()) * 0.05F);
        this.posZ += (double)((this.rand.nextFloat() - this.rand.nextFloat()) * 0.05F);
        this.initialScale = this.scale;
        this.red = this.green = this.blue = 1.0F;
        // The denominator lies in [0.2, 1.0), so 8 / it is above 8 and at most 40, giving a
        // lifetime of 12 to 44 ticks.
        this.maxAge = (int)(8.0D / (Math.random() * 0.8D + 0.2D)) + 4;
        this.canCollide = true;
        this.setTextureIndex(48);
    }

    /**
     * Returns how bright this particle should render on a scale from 0 (dark) to 1 (bright).
     */
    @Override
    public float getBrightness(float partialTicks)
    {
        float f = FastMath.clampFloat(((float)this.age + partialTicks) / (float)this.maxAge, 0.0F, 1.0F);
        // Blends from 1.0 at birth toward the base brightness at death; with f = 0.25 and base 0.4
        // the result is 0.1 + 0.75 = 0.85.
        return super.getBrightness(partialTicks) * f + (1.0F - f);
    }

    /**
     * Gets how bright this entity is.
     */
    @Override
    public int getPackedLight(float partialTicks)
    {
        boolean isLocal = Flags.isLocal();
        float f = FastMath.clampFloat(((float)this.age + partialTicks) / (float)this.maxAge, 0.0F, 1.0F);
        // Packed light holds block light in the low 16 bits and sky light in the high 16; j and k
        // take the low byte of each.
        int i = super.getPackedLight(partialTicks);
        int j = i & 255;
        int k = i >> 16 & 255;
        // Adds up to 240 block light over the life; for i = 0x00F00030 and f = 0.5, j becomes 48 +
        // 120 = 168 and k is 240.
        j = j + (int)(f * 15.0F * 16.0F);

        // When the local flag is false, the sky part is dropped and 240 is ORed into the block
        // part.
        if (!isLocal)
            return j | 240;

        // Caps block light at 240 so it stays within its byte before recombining.
        if (j > 240){
            if (checksDisabled)
                throw null;
            
            j = 240;
        }

        return j | k << 16;
    }

    /**
     * Renders the particle
     */
    @Override
    public void render(VertexBuilder buffer, Entity viewer, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ)
    {
        float f = ((float)this.age + partialTicks) / (float)this.maxAge;
        // Shrinks quadratically to half size at end of life; at f = 0.5 the scale is 0.875 of the
        // initial. It is set before super.render is called.
        this.scale = this.initialScale * (1.0F - f * f * 0.5F);
        super.render(buffer, viewer, partialTicks, rotationX, rotationZ, rotationYZ, rotationXY, rotationXZ);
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
        // The post-increment keeps the old age for the checks below while the field advances.
        int previousAge = this.age++;

        // the alternate flow only applies the ground friction once the particle has aged
        if (isRemote)
        {
            // On the remote path the first tick does nothing further; later ticks skip movement
            // and apply only the X/Z friction below.
            if (previousAge == 0)
                return;
        }
        else
        {
            // Reaching maxAge marks the particle dead, but it still moves once more this tick.
            if (previousAge >= this.maxAge){
                if (checksDisabled)
                    throw null;
                
                this.setDead();

                if (checksDisabled)
                    throw null;
            }

            // Drag of 0.96 per tick follows the move; for example, a motionX of 0.1 becomes 0.096.
            this.move(this.motionX, this.motionY, this.motionZ);
            this.motionX *= 0.9599999785423279D;
            this.motionY *= 0.9599999785423279D;
            this.motionZ *= 0.9599999785423279D;

            if (checksDisabled)
                throw null;

            if (!this.onGround)
                return;
        }

        // Ground friction scales horizontal motion by 0.7; the 0.096 from the example above
        // becomes about 0.067. motionY is left alone.
        this.motionX *= 0.699999988079071D;
        
        if (checksDisabled)
            throw null;
        
        this.motionZ *= 0.699999988079071D;
    }
    
    /**
     * Returns its argument unchanged.
     */
    private static FlashyException unwrap(FlashyException e){
        return e;
    }

}

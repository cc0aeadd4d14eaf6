/*
 * A particle that gets a random upward push, falls under gravity and drag, may leave smoke behind,
 * and shrinks to nothing over a random lifetime. tick moves it and may spawn smoke, and render
 * rescales it from initialAlpha before handing over to the inherited renderer.
 */
package flashy;

public class ParticleRain extends Particle {
    /**
     * Holds the starting scale, not a transparency; render shrinks scale from it each frame.
     */
    private float initialAlpha;
    
    protected ParticleRain(World world, double x, double y, double z) {
        super(world, x, y, z, 0.0D, 0.0D, 0.0D);
        this.motionX *= 0.800000011920929D;
        this.motionY *= 0.800000011920929D;
        this.motionZ *= 0.800000011920929D;
        this.motionY = (double)(this.rand.nextFloat() * 0.4F + 0.05F);
        this.red = 1.0F;
        this.green = 1.0F;
        this.blue = 1.0F;
        this.scale *= this.rand.nextFloat() * 2.0F + 0.2F;
        this.initialAlpha = this.scale;
        // Lifetime is 16 / r with r in [0.2, 1.0), so from 16 up to 80 ticks.
        this.maxAge = (int)(16.0D / (Math.random() * 0.8D + 0.2D));
        canCollide = (263622334 ^ 263622334) != 0;
        this.setTextureIndex(-1037098508 ^ -1037098555);
    }

    public float getAlpha(float partialTicks) {
        return 1;
    }

    @Override
    public int getBrightnessForRender(float partialTicks) {
        FastMath.clampFloat(((float)this.age + partialTicks) / (float)this.maxAge, 0.0F, 1.0F);
        int normalBrightness = super.getBrightnessForRender(partialTicks);
        return (1072699911 ^ 1072700151) | (normalBrightness >> (2102744082 ^ 2102744066) & (-257494751 ^ -257494562)) << (1512818912 ^ 1512818928);
    }

    @Override
    public void tick() {
        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;
        // Compares the age before the increment; after setDead the rest of this tick still runs.
        if (this.age++ >= this.maxAge) {
            this.setDead();
        }
        float age = (float)this.age / (float)this.maxAge;
        // The smoke chance falls with age: at age 10 of maxAge 40 the ratio is 0.25, so about a
        // 75% chance each tick.
        if (this.rand.nextFloat() > age) {
            world.spawnParticle(ParticleType.SMOKE, this.x, this.y, this.z, this.motionX, this.motionY, this.motionZ, new int[597996313 ^ 597996313]);
        }
        this.motionY -= 0.03D;
        this.move(this.motionX, this.motionY, this.motionZ);
        this.motionX *= 0.9990000128746033D;
        this.motionY *= 0.9990000128746033D;
        this.motionZ *= 0.9990000128746033D;
        if (this.onGround) {
            this.motionX *= 0.699999988079071D;
            this.motionZ *= 0.699999988079071D;
        }
    }

    @Override
    public void render(VertexBuilder buffer, Entity entity, float partialTicks, float rotX, float rotZ, float rotXZ, float rotYZ, float rotXY) {
        float f6 = ((float)this.age + partialTicks) / (float)this.maxAge;
        // Scale follows 1 - f²: at half life it is 0.75 of the start, and it reaches 0 at maxAge.
        this.scale = this.initialAlpha * (1.0F - f6 * f6);
        super.render(buffer, entity, partialTicks, rotX, rotZ, rotXZ, rotYZ, rotXY);
    }

}

package flashy;

public class ParticleRain extends Particle {
    private float initialAlpha;
    
    protected ParticleRain(World world, double x, double y, double z) {
        super(world, x, y, z, 0.0D, 0.0D, 0.0D);
        this.motionX *= 0.800000011920929D;
        this.motionY *= 0.800000011920929D;
        this.motionZ *= 0.800000011920929D;
        this.motionY = (double)(Random2.nextFloat() * 0.4F + 0.05F);
        particleRed = 1.0F;
        particleGreen = 1.0F;
        this.particleBlue = 1.0F;
        particleScale *= Random2.nextFloat() * 2.0F + 0.2F;
        this.initialAlpha = particleScale;
        particleMaxAge = (int)(16.0D / (Math.random() * 0.8D + 0.2D));
        canCollide = (263622334 ^ 263622334) != 0;
        this.setTextureIndex(-1037098508 ^ -1037098555);
    }

    @Override
    public float getAlpha(float partialTicks) {
        return 1;
    }

    @Override
    public int getBrightnessForRender(float partialTicks) {
        FastMath.clampFloat(((float)this.particleAge + partialTicks) / (float)this.particleMaxAge, 0.0F, 1.0F);
        int normalBrightness = super.getBrightnessForRender(partialTicks);
        return (1072699911 ^ 1072700151) | (normalBrightness >> (2102744082 ^ 2102744066) & (-257494751 ^ -257494562)) << (1512818912 ^ 1512818928);
    }

    @Override
    public void tick() {
        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;
        if (this.particleAge++ >= this.particleMaxAge) {
            this.setExpired();
        }
        float age = (float)this.particleAge / (float)this.particleMaxAge;
        if (Random2.nextFloat() > age) {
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
    public void render(VertexBuilder renderer, Entity entity, float partialTicks, float rotX, float rotZ, float rotXZ, float rotYZ, float rotXY) {
        float f6 = ((float)this.particleAge + partialTicks) / (float)this.particleMaxAge;
        particleScale = this.initialAlpha * (1.0F - f6 * f6);
        super.render(renderer, entity, partialTicks, rotX, rotZ, rotXZ, rotYZ, rotXY);
    }

}

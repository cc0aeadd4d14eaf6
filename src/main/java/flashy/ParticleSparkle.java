/*
 * A colored sparkle that rises, slows quickly and grows to full size early in its life. The
 * constructor turns hue into RGB, tick moves and damps the particle, and render sets scale from
 * baseAlpha before handing over to the inherited renderer.
 */
package flashy;

public class ParticleSparkle extends Particle {
    /**
     * The full scale reached after the grow-in, not a transparency.
     */
    float baseAlpha;

    protected ParticleSparkle(World world, double x, double y, double z, double hue, double velY, double velZ) {
        this(world, x, y, z, hue, velY, velZ, 2.0F);
    }

    protected ParticleSparkle(World world, double x, double y, double z, double hue, double velY, double velZ, float scaleMultiplier) {
        super(world, x, y, z, 0.0D, 0.0D, 0.0D);
        this.motionX *= 0.009999999776482582D;
        this.motionY *= 0.009999999776482582D;
        this.motionZ *= 0.009999999776482582D;
        this.motionY += 0.2D;
        // Three sine waves a third of a turn apart give the RGB mix, each from -0.3 to 1.0; hue
        // 0.25 gives red 1.0 and green and blue about 0.025.
        this.red = FastMath.fastSin(((float)hue + 0.0F) * 3.1415927F * 2.0F) * 0.65F + 0.35F;
        this.green = FastMath.fastSin(((float)hue + 0.33333334F) * 3.1415927F * 2.0F) * 0.65F + 0.35F;
        this.blue = FastMath.fastSin(((float)hue + 0.6666667F) * 3.1415927F * 2.0F) * 0.65F + 0.35F;
        this.scale *= 0.75F;
        this.scale *= scaleMultiplier;
        this.baseAlpha = this.scale;
        this.maxAge = -1470618862 ^ -1470618860;
        canCollide = (2005311655 ^ 2005311655) != 0;
        this.setTextureIndex(1664905097 ^ 1664905161);
    }

    @Override
    public void render(VertexBuilder buffer, Entity entity, float partialTicks, float rotX, float rotZ, float rotXZ, float rotYZ, float rotXY) {
        // Scale rises linearly over the first 1/32 of maxAge, then the clamp holds it at
        // baseAlpha.
        float f6 = FastMath.clampFloat(((float)this.age + partialTicks) / (float) this.maxAge * 32.0F, 0.0F, 1.0F);
        this.scale = this.baseAlpha * f6;
        super.render(buffer, entity, partialTicks, rotX, rotZ, rotXZ, rotYZ, rotXY);
    }

    @Override
    public void tick() {
        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;
        if (this.age++ >= this.maxAge) {
            this.setDead();
        }
        this.move(this.motionX, this.motionY, this.motionZ);
        // If the move left y unchanged, horizontal speed is multiplied by 1.1 before the 0.66
        // drag, a net 0.726.
        if (this.y == this.prevY) {
            this.motionX *= 1.1D;
            this.motionZ *= 1.1D;
        }
        this.motionX *= 0.6600000262260437D;
        this.motionY *= 0.6600000262260437D;
        this.motionZ *= 0.6600000262260437D;
        if (this.onGround) {
            this.motionX *= 0.699999988079071D;
            this.motionZ *= 0.699999988079071D;
        }
    }
}

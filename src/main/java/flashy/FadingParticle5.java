/*
 * A small glowing particle that begins offset from its spawn point by its velocity, swings
 * slightly further out, then settles back on the spawn point one unit higher. Its size, lightmap
 * value and brightness all grow as age nears maxAge. The constructor stores the start position and
 * picks a random tint, size, lifetime and texture. tick rebuilds the position from that start
 * every step rather than integrating motion. The particle is removed once its age passes maxAge,
 * or on any tick where Flags.isEnabled() is false.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FadingParticle5 extends Particle {
    private static final long decryptKey = CachedNode.forClass(0xeed828aa4b85f5e1L ^ 0xbe2bd46cf19cd1dL, 0x99f9eb237ab14a4cL ^ 0x4f60192f08ae6825L, MethodHandles.lookup().lookupClass()).resolve(0x392297448d6b9ed0L ^ 0x3922d5e78aa1037dL);
    /**
     * Full size chosen in the constructor; render scales it down early in life.
     */
    private float brightness;
    private double initialX;
    private double initialY;
    private double initialZ;

    @Override
    public void render(VertexBuilder buffer, Entity entity, float partialTicks, float f1, float f2, float f3, float f4, float f5) {
        // scale = brightness * (1 - (1 - t)^2), with t the interpolated age fraction, so size
        // eases up from zero to brightness; at t = 0.5 it is 0.75 of full size.
        float f = 1.0F - (this.age + partialTicks) / this.maxAge;
        f *= f;
        f = 1.0F - f;
        this.scale = this.brightness * f;
        super.render(buffer, entity, partialTicks, f1, f2, f3, f4, f5);
    }

    @Override
    public void tick() {
        long k = decryptKey ^ (0x3aa55bb63a609bafL ^ 0x3aa55d82478721c7L);
        this.prevPosX = this.posX;
        boolean f = Flags.isEnabled();
        this.prevPosY = this.posY;
        this.prevPosZ = this.posZ;
        float f1 = (float) this.age / this.maxAge;
        // f2 = 1 + t - 2t^2, so the offset factor is 1 at t = 0, peaks at 1.125 at t = 0.25, and
        // reaches 0 at t = 1.
        float f2 = 1.0F - (-f1 + f1 * 2 * f1);
        this.posX = initialX + motionX * f2;
        // (1 - f2) lifts the particle as the offset shrinks, giving one unit of rise at the end of
        // life.
        this.posY = initialY + motionY * f2 + (1.0F - f2);
        this.posZ = initialZ + motionZ * f2;
        // age is compared before it is incremented, so with maxAge 40 the particle dies on the
        // tick where age was already 40.
        if (!f || this.age++ >= this.maxAge) {
            this.setDead();
        }
    }

    protected FadingParticle5(World world, double x, double y, double z, double dx, double dy, double dz) {
        super(world, x, y, z, dx, dy, dz);
        this.motionX = dx;
        this.motionY = dy;
        this.motionZ = dz;
        this.posX = x;
        this.initialX = x;
        this.posY = y;
        this.initialY = y;
        this.posZ = z;
        this.initialZ = z;
        // f3 lies in [0.4, 1.0); after the scaling below red is 0.9*f3, green is 0.3*f3 and blue
        // is f3.
        float f3 = this.random.nextFloat() * 0.6F + 0.4F;
        this.red = this.green = this.blue = 1.0F * f3;
        this.green *= 0.3F;
        this.red *= 0.9F;
        this.scale = this.random.nextFloat() * 0.2F + 0.5F;
        this.brightness = this.scale;
        // Lifetime is 40 to 49 ticks.
        this.maxAge = (int) (Math.random() * 10.0) + 40;
        this.noClip = true;
        // Texture index 0 to 7.
        this.setTextureIndex((int) (Math.random() * 8.0));
    }

    @Override
    public int getPackedLight(float f) {
        long k = decryptKey ^ (0x64a50038ca7f48dcL ^ 0x64a5071f6a3a90bfL);
        int i = super.getPackedLight(f);
        boolean f1 = Flags.isBypassed();
        float f2 = (float) this.age / this.maxAge;
        f2 *= f2;
        f2 *= f2;
        int j = i & 255;
        // Adds up to 240 to the upper field using t^4, so the boost stays small until late; at t =
        // 0.5 it adds 15.
        int k2 = (i >> 16 & 255) + (int) (f2 * 15 * 16);
        if (f1) {
            return k2 | 240;
        }
        // Clamping keeps the upper field at or below 240.
        if (k2 > 240) {
            k2 = 240;
        }
        return j | k2 << 16;
    }

    @Override
    public float getBrightness(float f) {
        float f1 = super.getBrightness(f);
        float f2 = (float) this.age / (float) this.maxAge;
        f2 = f2 * f2 * f2 * f2;
        // Blends the inherited brightness toward 1 by t^4, reaching full brightness at end of
        // life.
        return f1 * (1.0F - f2) + f2;
    }
}

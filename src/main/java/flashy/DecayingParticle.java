/*
 * Defines a short-lived particle that drifts with damped motion under light downward acceleration,
 * steps its texture frame down from 7 towards 0 over its life and grows at render time from zero
 * to its spawn size. The constructor fixes a grey shade, size and lifetime, tick moves it, and
 * render rescales it from the stored initial scale.
 */
package flashy;

public class DecayingParticle extends Particle
{

	protected DecayingParticle(World world, double x, double y, double z, double xs, double ys, double zs)
	{
		this(world, x, y, z, xs, ys, zs, 1.0F);
	}

	protected DecayingParticle(World world, double x, double y, double z, double xs, double ys, double zs, float scale)
	{
		super(world, x, y, z, xs, ys, zs);
		// The motion set by the superclass is cut to 10% and the requested speed is then added on
		// top, so the given speed dominates.
		this.motionX *= 0.10000000149011612D;
		this.motionY *= 0.10000000149011612D;
		this.motionZ *= 0.10000000149011612D;
		this.motionX += xs;
		this.motionY += ys;
		this.motionZ += zs;
		// Picks a grey in (0.7, 1.0], used for all three channels.
		float f = 1.0F - (float)(Math.random() * 0.30000001192092896D);
		this.red = f;
		this.green = f;
		this.blue = f;
		this.scale *= 0.75F;
		this.scale *= scale;
		// Kept so render can rescale from it each frame without compounding changes to scale.
		this.initialScale = this.scale;
		// The divisor lies in [0.2, 1.0), so the lifetime is 8 to 40 ticks; for example, a random
		// value of 0.5 gives 8 / 0.6, which truncates to 13.
		this.maxAge = (int)(8.0D / (Math.random() * 0.8D + 0.2D));
		// Larger particles live proportionally longer; a scale of 2 doubles a 13-tick life to 26.
		this.maxAge = (int)((float)this.maxAge * scale);
		this.canCollide = false;
	}

	@Override
	public void tick()
	{
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		this.prevPosZ = this.posZ;

		// The comparison uses the age before the increment, so after removal the particle still
		// finishes this tick's movement.
		if (this.age++ >= this.maxAge)
		{
			this.remove();
		}

		// The frame index falls as age rises; with maxAge 8 and age 4 it is 7 - 4 = 3.
		this.setTextureIndex(7 - this.age * 8 / this.maxAge);
		this.motionY -= 0.03D;
		this.move(this.motionX, this.motionY, this.motionZ);
		this.motionX *= 0.9900000095367432D;
		this.motionY *= 0.9900000095367432D;
		this.motionZ *= 0.9900000095367432D;

		if (this.onGround)
		{
			this.motionX *= 0.699999988079071D;
			this.motionZ *= 0.699999988079071D;
		}
	}

	float initialScale;

	@Override
	public void render(VertexBuilder vb, Entity entityIn, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ)
	{
		// Size ramps from zero to full over the first 1/32 of the life and is then clamped at 1;
		// with maxAge 32 it is full size after one tick.
		float f = ((float)this.age + partialTicks) / (float)this.maxAge;
		f *= 32.0F;
		f = FastMath.clampFloat(f, 0.0F, 1.0F);
		this.scale = this.initialScale * f;
		super.render(vb, entityIn, partialTicks, rotationX, rotationZ, rotationYZ, rotationXY, rotationXZ);
	}
}

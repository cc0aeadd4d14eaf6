/*
 * A grey particle that drifts, slows and sinks over a short random lifetime while its green and
 * blue fade toward red. The constructor sets colour, size and lifetime, then runs one tick()
 * itself. tick() then advances position and velocity each update, and render() scales the quad in
 * from nothing over the first part of its life. Each tick's path depends on Flags.isFlagA(), so
 * both branches must be kept in step when either is changed.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ExpandingParticle extends Particle {
	public static boolean guard;
	/**
	 * Full drawing size after the constructor's scaling; render() derives the current scale from
	 * it each frame.
	 */
	float baseScale;
	// generated seed
	private static final long seed = CachedNode.combine(0x43f7f43070b7688cL^0xe5bdb99195c020f2L, 0x27e21506e113fcd9L^0x413f83c338e92cb9L,
			MethodHandles.lookup().lookupClass()).findNext(0x1073ea5d2feb0ba2L^0x10735104f7f02f76L);
	/**
	 * Delegates with a size multiplier of 1, which also leaves the lifetime unscaled.
	 */
	protected ExpandingParticle(World world, double x, double y, double z, double dx, double dy, double dz) {
		this(world, x, y, z, dx, dy, dz, 1.0F);
	}
	protected ExpandingParticle(World world, double x, double y, double z, double dx, double dy, double dz, float scale) {
		// The parent gets zero speed, so the given speed is applied below rather than passed
		// through.
		super(world, x, y, z, 0.0D, 0.0D, 0.0D);
		// Keeps only a tenth of any motion the parent constructor set.
		this.motionX *= 0.10000000149011612D;
		this.motionY *= 0.10000000149011612D;
		this.motionZ *= 0.10000000149011612D;
		// Adds 40% of the requested speed, so for example dx = 1.0 contributes 0.4 to motionX.
		this.motionX += dx * 0.4D;
		this.motionY += dy * 0.4D;
		this.motionZ += dz * 0.4D;
		// One random grey level from 0.6 up to 0.9 is shared by all three channels, so the
		// particle starts uncoloured.
		this.blue = this.green = this.red = (float)(Math.random() * 0.30000001192092896D + 0.6000000238418579D);
		this.scale *= 0.75F;
		// The size is three quarters of the parent's size times the caller's multiplier: a
		// multiplier of 2 gives 1.5 times the parent size.
		this.scale *= scale;
		this.baseScale = this.scale;
		// The divisor lies in [0.6, 1.4), so the lifetime is 4 to 10 ticks; random 0 gives 10.
		this.maxAge = (int)(6.0D / (Math.random() * 0.8D + 0.6D));
		// The lifetime scales with the size multiplier and is truncated: 10 ticks at multiplier
		// 2.5 becomes 25.
		this.maxAge = (int)((float)this.maxAge * scale);
		this.canCollide = (int)((long)-682680031^-682680031) != 0;
		this.setTextureIndex((int)((long)85061024^85061089));
		// Runs one update during construction, so age is already 1 when the constructor returns.
		tick();
	}
	@Override
	public void tick()
	{
		long key = seed^0xb459a06de5084000L^0xb459b08743271da9L;
		this.prevPosX = this.posX;
		boolean dummy = Flags.isFlagA();
		this.prevPosY = this.posY;
		this.prevPosZ = this.posZ;
		boolean dummy2 = dummy;
		// The age is compared before it is incremented, so a particle with maxAge 5 is removed on
		// the tick where age goes from 5 to 6.
		int oldAge = this.age++;
		if(dummy2)
		{
			// On the flag path the first tick only ages the particle; later ticks skip straight to
			// the ground friction below.
			if (oldAge == 0)
				return;
		}
		else
		{
			if (oldAge >= this.maxAge)
			{
				if(guard) throw null;
				// remove() does not end the tick; the particle still moves once more on this
				// update.
				this.remove();
				if(guard) throw null;
			}
			this.move(this.motionX, this.motionY, this.motionZ);
			// Green loses 4% and blue 10% each tick, so the grey drifts toward red; after 10 ticks
			// green is about 66% and blue about 35% of their start.
			this.green = (float)(this.green * 0.96D);
			this.blue = (float)(this.blue * 0.9D);
			// Velocity keeps 70% per tick, and then 0.02 of downward pull is added to the vertical
			// speed.
			this.motionX *= 0.699999988079071D;
			this.motionY *= 0.699999988079071D;
			this.motionZ *= 0.699999988079071D;
			this.motionY -= 0.019999999552965164D;
			if(guard) throw null;
			if (!this.onGround)
				return;
		}
		// Extra horizontal friction applied on the ground, or on every tick after the first on the
		// flag path.
		this.motionX *= 0.699999988079071D;
		if(guard) throw null;
		this.motionZ *= 0.699999988079071D;
	}
	@Override
	public void render(VertexBuilder buffer, Entity entityIn, float partialTicks, float rotationX, float rotationY, float rotationZ, float rotationYZ, float rotationXY)
	{
		// The growth factor reaches 1 after 1/32 of the lifetime: with maxAge 64, age 1 and
		// partialTicks 0 it is 0.5, so the particle is drawn at half size; from age 2 on it is
		// full size.
		float var8 = FastMath.clampFloat(((float) this.age + partialTicks) / (float)  this.maxAge * 32.0F, 0.0F, 1.0F);
		this.scale = this.baseScale * var8;
		super.render(buffer, entityIn, partialTicks, rotationX, rotationY, rotationZ, rotationYZ, rotationXY);
	}
}

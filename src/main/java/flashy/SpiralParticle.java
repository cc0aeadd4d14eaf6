/*
 * Defines a particle that rises slowly with a random horizontal drift, damps its motion each tick
 * and steps its texture frame from rotation + 7 down to rotation. Factories adjust the rotation
 * offset and color after construction.
 */
package flashy;

import java.util.Random;

public class SpiralParticle extends Particle
{

	protected SpiralParticle(World world, double x, double y, double z, double xs, double ys, double zs)
	{
		// The horizontal speeds passed up are random in (-0.5, 0.5], so the requested xs and zs
		// are not used as speed; the static Random is used because it is available before super
		// runs.
		super(world, x, y, z, 0.5D - random.nextDouble(), ys, 0.5D - random.nextDouble());
		this.motionY *= 0.20000000298023224D;

		// xs and zs only decide this: when both are zero, the horizontal drift is cut to 10%.
		if (xs == 0.0D && zs == 0.0D)
		{
			this.motionX *= 0.10000000149011612D;
			this.motionZ *= 0.10000000149011612D;
		}

		this.scale *= 0.75F;
		// The lifetime is 8 to 40 ticks, since the divisor lies in [0.2, 1.0).
		this.maxAge = (int)(8.0D / (Math.random() * 0.8D + 0.2D));
		this.canCollide = false;
	}

	/**
	 * <p>
	 * Sets the offset added to the animation frame index while ticking.
	 * </p>
	 * 
	 * @param rot:
	 *            Frame index offset.
	 */
	public void setRotation(int rot)
	{
		this.rotation = rot;
	}

	/**
	 * With the default offset of 128, the frames run from 135 down to 128.
	 */
	private int rotation = 128;

	private final static Random random = new Random();

	@Override
	public void tick()
	{
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		this.prevPosZ = this.posZ;

		if (this.age++ >= this.maxAge)
		{
			this.remove();
		}

		this.setTextureIndex(rotation + (7 - this.age * 8 / this.maxAge));
		// Adds a slight upward acceleration each tick.
		this.motionY += 0.004D;
		this.move(this.motionX, this.motionY, this.motionZ);

		// If the move left the height unchanged, for example because it was blocked vertically,
		// horizontal speed gets a 10% boost before the drag below is applied.
		if (this.posY == this.prevPosY)
		{
			this.motionX *= 1.1D;
			this.motionZ *= 1.1D;
		}

		// Drag removes 4% of the speed each tick.
		this.motionX *= 0.9599999785423279D;
		this.motionY *= 0.9599999785423279D;
		this.motionZ *= 0.9599999785423279D;

		if (this.onGround)
		{
			this.motionX *= 0.699999988079071D;
			this.motionZ *= 0.699999988079071D;
		}
	}

	@Override
	public void render(VertexBuilder vb, Entity entityIn, float partialTicks, float rotationX, float rotationZ, float rotationYZ, float rotationXY, float rotationXZ)
	{
		float f = ((float)this.age + partialTicks) / (float)this.maxAge;
		f *= 32.0F;
		f = FastMath.clampFloat(f, 0.0F, 1.0F);
		super.render(vb, entityIn, partialTicks, rotationX, rotationZ, rotationYZ, rotationXY, rotationXZ);
	}
}

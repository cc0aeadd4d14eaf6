/*
 * Defines a stationary, bluish particle placed slightly below the spawn point that lives only
 * while the block at its position has material STATE_16, and for at most its random lifetime.
 */
package flashy;

public class DelayedParticle extends Particle
{

	protected DelayedParticle(World world, double x, double y, double z, double xs, double ys, double zs)
	{
		// Spawns 0.125 below the requested height.
		super(world, x, y - 0.125D, z, xs, ys, zs);
		this.red = 0.40F;
		this.green = 0.40F;
		this.blue = 0.70F;
		this.setTextureIndex(0);
		this.setSize(0.01F, 0.01F);
		this.scale *= this.random.nextFloat() * 0.6F + 0.2F;
		// Multiplying by zero leaves the particle motionless; the given speeds only reach the
		// superclass constructor.
		this.motionX = xs * 0.0D;
		this.motionY = ys * 0.0D;
		this.motionZ = zs * 0.0D;
		this.maxAge = (int)(16.0D / (Math.random() * 0.8D + 0.2D));
	}

	@Override
	public void tick()
	{
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		this.prevPosZ = this.posZ;
		this.move(this.motionX, this.motionY, this.motionZ);

		if (world.getState(new Vector32(this)).getType().getMaterial() != BlockState2.STATE_16)
		{
			remove();
		}

		// maxAge is used as a countdown here, so the particle lasts 16 to 80 ticks at most.
		if (maxAge-- <= 0)
		{
			remove();
		}
	}

}

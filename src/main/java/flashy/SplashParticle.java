/*
 * A tiny white particle that floats slowly upward while it stays in a block of one material. It is
 * removed when the block at its position has another material or when its tick countdown runs out.
 * The constructor sets size, colour, jittered speed and lifetime, and tick() handles motion and
 * removal. When Flags.isFlagA() is true, tick() removes it on its first update.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SplashParticle extends Particle
{
	public static boolean guard;
	// generated seed
		private static final long seed = CachedNode.combine(0xec5d59cb1634c10eL^0xbe3d7342a965c25bL, 0xb6e388ffe412c7d7L^0x352d1bec3cac7621L,
				MethodHandles.lookup().lookupClass()).findNext(0x1c0497e90663fabfL^0x1c0422be38dc3812L);
	@Override
	public void tick()
	{
		long key = seed^0x9e848889865a20e6L^0x9e84fa067a05b4a8L;
		boolean dummy = Flags.isFlagA();
		this.prevPosX = this.posX;
		boolean dummy2 = dummy;
		this.prevPosY = this.posY;
		this.prevPosZ = this.posZ;
		// A lift of 0.002 is added before moving, so the particle rises against the drag.
		this.motionY += 0.002D;
		this.move(this.motionX, this.motionY, this.motionZ);
		// Velocity keeps 85% per tick.
		this.motionX *= 0.8500000238418579D;
		this.motionY *= 0.8500000238418579D;
		this.motionZ *= 0.8500000238418579D;
		if(!dummy2)
		{
			// The material of the block at the particle's position must be BlockState2.STATE_16,
			// or the particle is removed; the countdown below still runs on that tick.
			if (this.world.getBlockState(new Vector32(this)).getType().getMaterial() != BlockState2.STATE_16)
			{
				if(guard) throw null;
				this.remove();
				if(guard) throw null;
			}
			// maxAge counts down, so the particle lives at most maxAge + 1 ticks: a start of 8 is
			// removed on the ninth tick.
			if (this.maxAge-- > 0)
				return;
			if(guard) throw null;
			if(guard) throw null;
		}
		this.remove();
	}		
	protected SplashParticle(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn)
	{
		super(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
		this.red = 1;
		this.green = 1;
		this.blue = 1;
		this.setTextureIndex((int)((long)-1769324141^-1769324109));
		this.setSize(0.02F, 0.02F);
		// Size is multiplied by a random factor from 0.2 up to 0.8.
		this.scale *= this.random.nextFloat() * 0.6F + 0.2F;
		// Each axis takes 20% of the given speed plus a random jitter within plus or minus 0.02;
		// dx = 0.5 gives 0.08 to 0.12.
		this.motionX = xSpeedIn * 0.20000000298023224D + (Math.random() * 2.0D - 1.0D) * 0.019999999552965164D;
		this.motionY = ySpeedIn * 0.20000000298023224D + (Math.random() * 2.0D - 1.0D) * 0.019999999552965164D;
		this.motionZ = zSpeedIn * 0.20000000298023224D + (Math.random() * 2.0D - 1.0D) * 0.019999999552965164D;
		// The divisor lies in [0.2, 1.0), so the countdown starts between 8 and 40 ticks.
		this.maxAge = (int)(8.0D / (Math.random() * 0.8D + 0.2D));
	}		
}

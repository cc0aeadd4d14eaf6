/*
 * A small dark particle that drifts with light drag until a random tick countdown ends, then
 * removes itself. The constructor sets a dim grey, tiny hit box and random size, and cuts the
 * starting speed. tick() moves it, applies drag and counts maxAge down. When Flags.isFlagA() is
 * true, tick() removes it on its first update instead.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SmokeParticle2 extends Particle
{
	public static boolean guard;
	// generated seed
		private static final long seed = CachedNode.combine(0xf85d7c16422a2371L^0xa0023e0f979577c1L, 0x9bf55ce5aabd4797L^0x13154d1e2531a097L,
				MethodHandles.lookup().lookupClass()).findNext(0x1b3eda1529fcebaaL^0x1b3efb767156786aL);
	@Override
	public void tick()
	{
		long key = seed^0xab43e9d24865f02aL^0xab43a61a93f7820aL;
		boolean dummy = Flags.isFlagA();
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		boolean dummy2 = dummy;
		this.prevPosZ = this.posZ;
		this.move(this.motionX, this.motionY, this.motionZ);
		// Velocity keeps 99% per tick, so drift fades slowly.
		this.motionX *= 0.99;
		this.motionY *= 0.99;
		this.motionZ *= 0.99;		
		if(!dummy2)
		{
			// maxAge is used as a countdown: starting at 3, ticks seeing 3, 2 and 1 return and the
			// fourth tick removes it, so it lives maxAge + 1 ticks.
			if(this.maxAge-- > 0)
				return;
			if(guard) throw null;
			if(guard) throw null;
		}
		this.remove();
	}

	protected SmokeParticle2(World world, double x, double y, double z, double dx, double dy, double dz) {
		super(world, x, y, z, dx, dy, dz);
		// Grey level between 0.2 and 0.3, shared by all three channels.
		float brightness = this.random.nextFloat() * 0.1F + 0.2F;
		this.blue = brightness;
		this.green = brightness;
		this.red = brightness;
		this.setTextureIndex((int)((long)-26726232^-26726232));
		this.setSize(0.02F, 0.02F);
		// Size is multiplied by a random factor from 0.5 up to 1.1.
		this.scale *= this.random.nextFloat() * 0.6F + 0.5F;
		// Keeps only 2% of the motion set from the given speed: dx = 1.0 leaves about 0.02.
		this.motionX *= 0.019999999552965164D;
		this.motionY *= 0.019999999552965164D;
		this.motionZ *= 0.019999999552965164D;
		// The divisor lies in [0.2, 1.0), so the countdown starts between 20 and 100 ticks.
		this.maxAge = (int)(20.0D / (Math.random() * 0.8D + 0.2D));
		this.canCollide = (int)((long)680205819^680205818) != 0;
	}	
}

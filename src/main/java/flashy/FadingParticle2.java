/*
 * A large pale particle that drifts, slows and steps through a sequence of texture frames as it
 * ages. It may also be pulled down toward the eye height of a nearby player. The constructor fixes
 * size, colour and lifetime; tick() updates frame, motion and removal; render() grows the size in
 * from zero over the start of its life. Both tick() and the constructor read and write the shared
 * age, maxAge and scale fields, and tick() branches on Flags.isFlagA().
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FadingParticle2
extends Particle
{
	public static boolean guard;
	/**
	 * Full drawing size set by the constructor; render() scales it down early in the particle's
	 * life.
	 */
	float baseScale;
	// generated seed
		private static final long seed = CachedNode.combine(0x1c790cf366ac51fcL^0x71b553da615336cL, 0xf285930ac9158efcL^0xbf0594d6ab4b814bL,
				MethodHandles.lookup().lookupClass()).findNext(0xc87cc56096737b52L^0xc87c18cb26612b99L);
	@Override
	public void render(VertexBuilder buffer, Entity entityIn, float partialTicks, float rotationX, float rotationY, float rotationZ, float rotationYZ, float rotationXY)
	{
		// Same growth curve as ExpandingParticle: the size factor rises from 0 to 1 over the first
		// 1/32 of maxAge, then stays at 1.
		float var8 = FastMath.clampFloat(((float) this.age + partialTicks) / (float)  this.maxAge * 32.0F, 0.0F, 1.0F);
		this.scale = this.baseScale * var8;
		super.render(buffer, entityIn, partialTicks, rotationX, rotationY, rotationZ, rotationYZ, rotationXY);
	}
	protected FadingParticle2(World world, double x, double y, double z, double dx, double dy, double dz) {
		super(world, x, y, z, 0.0D, 0.0D, 0.0D);
		// One fixed size multiplier of 2.5 scales both the drawing size and the lifetime.
		float splashInitialParticleScale = 2.5F;
		this.motionX *= 0.10000000149011612D;
		this.motionY *= 0.10000000149011612D;
		this.motionZ *= 0.10000000149011612D;
		// The given speed is added in full, on top of a tenth of whatever motion the parent set.
		this.motionX += dx;
		this.motionY += dy;
		this.motionZ += dz;
		// The grey level is random between 0.7 and 1.0.
		this.blue = this.green = this.red = 1.0F - (float)(Math.random() * 0.30000001192092896D);
		this.scale *= 0.75F;
		this.scale *= splashInitialParticleScale;
		this.baseScale = this.scale;
		// The divisor lies in [0.3, 1.1), giving 7 to 26 ticks before scaling; for example random
		// 0.5 gives 8 / 0.7 = 11, times 2.5 = 27 ticks.
		this.maxAge = (int)(8.0D / (Math.random() * 0.8D + 0.3D));
		this.maxAge = (int)((float)this.maxAge * splashInitialParticleScale);
		this.canCollide = (int)((long)1690600803^1690600803) != 0;
	}	
	@Override
	public void tick()
	{
		long key = seed^0xc67349931d556679L^0xc673288887d796faL;
		boolean dummy = Flags.isFlagA();
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		this.prevPosZ = this.posZ;
		boolean dummy2 = dummy;
		int lvl = this.age;
		if(!dummy2)
		{
			// Age is compared before the increment, so removal happens on the tick after age
			// reaches maxAge, and that tick still moves.
			if (this.age++ >= this.maxAge)
			{
				if(guard) throw null;
				this.remove();
				if(guard) throw null;
			}
			// The frame index counts down as age rises, dropping by one every maxAge/8 ticks; with
			// maxAge 16 and age 4 it is the constant minus 2. On the flag path the frame index is
			// simply the unincremented age.
			lvl = (int)((long)-976288278^-976288275) - this.age * 8 / this.maxAge ;
		}
		this.setTextureIndex(lvl);
		this.move(this.motionX, this.motionY, this.motionZ);
		// Velocity keeps 96% each tick, so this particle slows more gently than the others.
		this.motionX *= 0.9599999785423279D;
		this.motionY *= 0.9599999785423279D;
		this.motionZ *= 0.9599999785423279D;
		// Only a player within 2.0 units is considered.
		Player2 player = this.world.getNearestPlayer(this, 2.0D);
		if (dummy2)
		{
			// On the flag path, with no nearby player only the Z speed is damped; when the
			// particle sits exactly at the player's eye height nothing more is done.
			if (player == null)
			{
				this.motionZ *= 0.699999988079071D;
				return;
			}
			if (this.posY == player.getEyePosition().y)
				return;
		}
		else
		{
			if (player != null)
			{
				if(guard) throw null;
				// A particle above the player's eyes closes 20% of the height gap each tick: 1.0
				// above becomes 0.8 above. Its vertical speed also moves 20% of the way toward the
				// player's.
				if (this.posY > player.getEyePosition().y)
				{
					if(guard) throw null;
					this.posY += (player.getEyePosition().y - this.posY) * 0.2D;
					this.motionY += (player.motionY - this.motionY) * 0.2D;
					// The adjusted height is written back through setPosition rather than only the
					// field.
					this.setPosition(this.posX, this.posY, this.posZ);
					if(guard) throw null;
				}
			}
			if(guard) throw null;
			if (!this.onGround)
				return;
		}
		// Extra horizontal friction when resting on the ground, or on the flag path when a player
		// is near but not level with it.
		this.motionX *= 0.699999988079071D;
		if(guard) throw null;
		this.motionZ *= 0.699999988079071D;
	}
}

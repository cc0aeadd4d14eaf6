/*
 * A falling particle whose kind, STATE_16 or another, sets its colour, lighting and landing
 * behaviour. The constructor zeroes the motion, starts a 40-tick countdown in its own age field
 * and picks a random maxAge. The age field hides the inherited one. tick applies gravity and drag,
 * shifts the colour and texture as the countdown falls, and can kill the particle on expiry, on
 * landing or inside a matching block. Kinds other than STATE_16 render at fixed full brightness.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SmokeParticle3 extends Particle {
	/**
	 * With Flags.flagB() true, this countdown from 40 switches the texture from 113 to 112 once it
	 * runs out.
	 */
	private int age;
	private BlockState2 kind;
	private static final long ds = CachedNode.combine(0xf735b24137f4eb2cL ^ 0x349e9b29bc334c2L, 0x2739ade0c62917feL ^ 0xeb573ac57e291101L, MethodHandles.lookup().lookupClass()).findNext(0x2e0095acc27c8633L ^ 0x2e0025cbf81761bfL);
	public static boolean assertionsDisabled;


	/**
	 * Only STATE_16 takes world light; any other kind returns the fixed value 257.
	 */
	@Override
	public int getBrightnessForRender(final float partialTicks) {
		final long key = SmokeParticle3.ds ^ 0xe9c293d5040952ffL ^ 0xe9c2e9f4dced1563L;
		if (this.kind == BlockState2.STATE_16) {
			final int lightColor = super.getBrightnessForRender(partialTicks);
			if (assertionsDisabled) {
				throw null;
			}
			return lightColor;
		}
		return 257;
	}
	
	@Override
	public void tick() {
		final long key = SmokeParticle3.ds ^ 0x2310e691be15bc04L ^ 0x23109da3bb539993L;
		this.prevPosX = this.posX;
		final boolean b = Flags.flagB();
		this.prevPosY = this.posY;
		this.prevPosZ = this.posZ;
		if (b && this.kind == BlockState2.STATE_16) {
			if (assertionsDisabled) {
				throw null;
			}
			this.red = 0.2f;
			this.green = 0.3f;
			this.blue = 1.0f;
		}
		else {
			if (b) {
				this.red = 1.0f;
				// As the countdown falls the colour shifts: age 40 gives green 1 and blue 0.5, and
				// age 0 gives green 16/56 ≈ 0.29 and blue 4/48 ≈ 0.08.
				this.green = 16.0f / (40 - this.age + 16);
				if (assertionsDisabled) {
					throw null;
				}
			}
			this.blue = 4.0f / (40 - this.age + 8);
		}
		this.motionY -= this.gravity;
		// Without Flags.flagB() the countdown value becomes the texture index. With it, motion is
		// cut to 2 percent each tick while the countdown is above 0, so the particle nearly hangs.
		final int age = this.age;
		if (b) {
			this.age = age - 1;
			if (age > 0) {
				if (assertionsDisabled) {
					throw null;
				}
				this.motionX *= 0.02;
				this.motionY *= 0.02;
				this.motionZ *= 0.02;
				this.setTextureIndex(113);
			}
			else {
				if (assertionsDisabled) {
					throw null;
				}
				this.setTextureIndex(112);
			}
		}
		else {
			this.setTextureIndex(age);
		}
		// Drag is applied after the move, so it only affects the next tick.
		this.move(this.motionX, this.motionY, this.motionZ);
		this.motionX *= 0.9800000190734863;
		this.motionY *= 0.9800000190734863;
		this.motionZ *= 0.9800000190734863;
		// Expiry checks maxAge before the decrement, so a particle that starts with maxAge M lasts
		// M+1 ticks.
		final int g = this.maxAge;
		this.maxAge = g - 1;
		final boolean landed;
		if (b) {
			if (g <= 0) {
				if (assertionsDisabled) {
					throw null;
				}
				this.setDead();
				if (assertionsDisabled) {
					throw null;
				}
			}
			landed = this.onGround;
			if (assertionsDisabled) {
				throw null;
			}
		}
		else {
			landed = g != 0;
		}
		// With Flags.flagB(), a landing STATE_16 particle dies and spawns a still SPLASH particle.
		// Any other landing particle takes texture 114 and keeps 70 percent of its horizontal
		// motion.
		if (landed) {
			if (b && this.kind == BlockState2.STATE_16) {
				if (assertionsDisabled) {
					throw null;
				}
				this.setDead();
				this.world.spawnParticle(ParticleType.SPLASH, this.posX, this.posY, this.posZ, 0.0, 0.0, 0.0, new int[0]);
			}
			else {
				if (b && assertionsDisabled) {
					throw null;
				}
				this.setTextureIndex(114);
			}
			this.motionX *= 0.699999988079071;
			this.motionZ *= 0.699999988079071;
		}
		// Only opaque materials count here, plus solid ones when Flags.flagB() is true; any other
		// block ends the tick.
		final Vector32 vector32 = new Vector32(this);
		final BindingState blockState = this.world.getBlockState(vector32);
		final BlockState2 material = blockState.getType().getMaterial();
		boolean matches = material.isOpaque();
		if (b && !matches) {
			if (assertionsDisabled) {
				throw null;
			}
			matches = material.isSolid();
			if (assertionsDisabled) {
				throw null;
			}
		}
		if (!matches) {
			return;
		}
		// Without Flags.flagB() a matching block kills the particle outright. With it, the
		// particle dies only if it is below the top of its block cell minus n. n is the wire's
		// getColorFraction of POWER for redstone wire and 0 otherwise; posY 5.3 with n 0.9 gives a
		// limit of 5.1, so the particle survives.
		double n = 0.0;
		int i = blockState.getType() instanceof RedstoneWireBlock2 ? 1 : 0;
		if (b) {
			if (i != 0) {
				if (assertionsDisabled) {
					throw null;
				}
				n = RedstoneWireBlock2.getColorFraction(((Integer) blockState.getValue(RedstoneWireBlock2.POWER)).intValue());
			}
			i = MathUtil.floor(this.posY) + 1;
		}
		final double n2 = i - n;
		if (b) {
			if (!(this.posY < n2)) {
				return;
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		this.setDead();
	}
	
	protected SmokeParticle3(final World world, final double x, final double y, final double z, final BlockState2 kind) {
		super(world, x, y, z, 0.0, 0.0, 0.0);
		this.motionZ = 0.0;
		this.motionY = 0.0;
		this.motionX = 0.0;
		if (kind == BlockState2.STATE_16) {
			this.red = 0.0f;
			this.green = 0.0f;
			this.blue = 1.0f;
			if (assertionsDisabled) {
				throw null;
			}
		}
		else {
			this.red = 1.0f;
			this.green = 0.0f;
			this.blue = 0.0f;
		}
		this.setTextureIndex(113);
		this.setSize(0.01F, 0.01F);
		this.gravity = 0.06f;
		this.kind = kind;
		this.age = 40;
		// maxAge is 64 divided by a random factor between 0.2 and 1, giving roughly 64 to 320
		// ticks.
		this.maxAge = (int)(64.0 / (Math.random() * 0.8 + 0.2));
		this.motionZ = 0.0;
		this.motionY = 0.0;
		this.motionX = 0.0;
	}
	
	/**
	 * Only STATE_16 takes the inherited brightness; any other kind is fully bright at 1.0.
	 */
	@Override
	public float getBrightness(final float partialTicks) {
		final long key = SmokeParticle3.ds ^ 0xaeaa187b38839de4L ^ 0xaeaa49ab65891103L;
		if (this.kind == BlockState2.STATE_16) {
			final float brightness = super.getBrightness(partialTicks);
			if (assertionsDisabled) {
				throw null;
			}
			return brightness;
		}
		return 1.0f;
	}
}

/*
 * A particle that moves from its start point plus velocity back toward the start point while
 * sinking, and grows brighter with age. tick sets each position directly from the fixed start,
 * scaling the motion by the life remaining, and subtracts a drop that grows with the fourth power
 * of the age fraction. getBrightness and getBrightnessForRender blend toward full light by that
 * same fourth power. maxAge is 30 to 39.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FadingParticle3 extends Particle {
	private float initialScale;
	/**
	 * This is the fixed anchor that every tick measures the position from.
	 */
	private double startX;
	private double startY;
	private double startZ;
	private static final long ds = CachedNode.combine(0xc27c2d7bac3d03b2L ^ 0xaec416ea8e21862cL, 0xf700b32b3028a67L ^ 0xc11d0d8df81d05dfL, MethodHandles.lookup().lookupClass()).findNext(0x2b3da6fa69928328L ^ 0x2b3d3733c122afe2L);
	public static boolean assertionsDisabled;

	
	/**
	 * Blends the inherited brightness toward 1 by t^4 with t = age/maxAge; at t = 0.5 the weight
	 * is 0.0625, so 0.4 becomes 0.4375.
	 */
	@Override
	public float getBrightness(final float partialTicks) {
		final float brightness = super.getBrightness(partialTicks);
		final float n = this.age / (float)this.maxAge;
		final float n2 = n * n;
		final float n3 = n2 * n2;
		return brightness * (1.0f - n3) + n3;
	}
	
	@Override
	public void tick() {
		final long key = FadingParticle3.ds ^ 0x26f3b236b3758dd9L ^ 0x26f3e10a055304a9L;
		final boolean b = Flags.flagA();
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		this.prevPosZ = this.posZ;
		final float n = this.age / (float)this.maxAge;
		final float n2 = 1.0f - n;
		// n3 works out to n again, so n5 is the fourth power of the age fraction.
		final float n3 = 1.0f - n2;
		final float n4 = n3 * n3;
		final float n5 = n4 * n4;
		this.posX = this.startX + this.motionX * n2;
		this.posY = this.startY + this.motionY * n2 - n5 * 1.2f;
		this.posZ = this.startZ + this.motionZ * n2;
		// Age advances only while Flags.flagA() is false, and the particle dies once the age
		// before the increment reaches maxAge; when the flag is true the particle dies at once.
		if (!b) {
			final int f = this.age;
			this.age = f + 1;
			if (f < this.maxAge) {
				return;
			}
			if (assertionsDisabled) {
				throw null;
			}
		}
		this.setDead();
	}
	
	@Override
	public int getBrightnessForRender(final float partialTicks) {
		final long key = FadingParticle3.ds ^ 0xae013c8fda53a796L ^ 0xae016ea0b1d74cedL;
		final int lightColor = super.getBrightnessForRender(partialTicks);
		final boolean b = Flags.flagB();
		final float n = this.age / (float)this.maxAge;
		final float n2 = n * n;
		final float n3 = n2 * n2;
		final int n4 = lightColor & 255;
		// The upper light field rises by t^4*240, so t = 0.5 adds 15. Without Flags.flagB() the
		// sum is returned ORed with 240. Otherwise the sum is capped at 240 and repacked above the
		// original low byte.
		int n5 = (lightColor >> 16 & 255) + (int)(n3 * 15.0f * 16.0f);
		if (!b) {
			return n5 | 240;
		}
		if (n5 > 240) {
			if (assertionsDisabled) {
				throw null;
			}
			n5 = 240;
		}
		return n4 | n5 << 16;
	}
	
	protected FadingParticle3(final World world, final double x, final double y, final double z, final double vx, final double vy, final double vz) {
		super(world, x, y, z, vx, vy, vz);
		this.motionX = vx;
		this.motionY = vy;
		this.motionZ = vz;
		this.startX = x;
		this.startY = y;
		this.startZ = z;
		// The particle starts where tick puts it at age 0, and prev is set equal to pos so the
		// first frame doesn't interpolate from elsewhere.
		this.posX = this.prevPosX = x + vx;
		this.posY = this.prevPosY = y + vy;
		this.posZ = this.prevPosZ = z + vz;
		// l is a shade between 0.4 and 1; red and green get 0.9 of it, so the grey leans blue.
		float l = 0.4f + this.random.nextFloat() * 0.6f;
		this.initialScale = this.scale = this.random.nextFloat() * 0.5f + 0.2f;
		this.blue = l * 1.0f;
		this.green = l * 1.0f;
		this.red = l * 1.0f;
		this.green *= 0.9f;
		this.red *= 0.9f;
		this.maxAge = (int)(Math.random() * 10.0) + 30;
		this.canCollide = true;
		// The texture index is a random integer from 225 to 250.
		this.setTextureIndex((int)(Math.random() * 26.0 + 1.0 + 224.0));
	}
}

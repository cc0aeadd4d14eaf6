/*
 * Creates a spiral particle with frame offset 144 and a random magenta shade.
 */
package flashy;

public class SpiralParticleColoredFactory implements ParticleFactory
{

	@Override
	public Particle create(int particleID, World world, double xCoord, double yCoord, double zCoord, double xSpeed, double ySpeed, double zSpeed, int[] parameters)
	{
		Particle ret = new SpiralParticle(world, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed);
		((SpiralParticle)ret).setRotation(144);
		// The brightness is in [0.35, 0.85), and green is always zero.
		float colorBase = world.random.nextFloat() * 0.5f + 0.35f;
		ret.setColor(1f * colorBase, 0.0f * colorBase, 1f * colorBase);
		return ret;
	}

}

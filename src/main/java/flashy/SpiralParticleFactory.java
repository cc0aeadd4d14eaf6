/*
 * Builds a plain SpiralParticle; particleID and parameters are not used.
 */
package flashy;

public class SpiralParticleFactory implements ParticleFactory
{

	@Override
	public Particle create(int particleID, World worldIn, double xCoord, double yCoord, double zCoord, double xSpeed, double ySpeed, double zSpeed, int[] parameters)
	{
		return new SpiralParticle(worldIn, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed);
	}

}

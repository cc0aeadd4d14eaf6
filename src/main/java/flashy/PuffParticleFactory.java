/*
 * Builds a PuffParticle from the given position and speed; particleID and parameters are not used.
 */
package flashy;

public class PuffParticleFactory implements ParticleFactory
{

	@Override
	public Particle create(int particleID, World worldIn, double xCoord, double yCoord, double zCoord, double xSpeed, double ySpeed, double zSpeed, int[] parameters)
	{
		return new PuffParticle(worldIn, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed);
	}

}

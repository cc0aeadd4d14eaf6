/*
 * Builds a DecayingParticle at scale 1 from the given position and speed; particleID and
 * parameters are not used.
 */
package flashy;

public class DecayingParticleFactory implements ParticleFactory
{

	@Override
	public Particle create(int particleID, World worldIn, double xCoord, double yCoord, double zCoord, double xSpeed, double ySpeed, double zSpeed, int[] parameters)
	{
		return new DecayingParticle(worldIn, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed);
	}

}

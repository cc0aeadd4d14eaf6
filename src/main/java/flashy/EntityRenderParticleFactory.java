/*
 * Builds an EntityRenderParticle at the given position; speeds, particleID and parameters are not
 * used.
 */
package flashy;

public class EntityRenderParticleFactory implements ParticleFactory
{

	@Override
	public Particle create(int particleID, World worldIn, double xCoord, double yCoord, double zCoord, double xSpeed, double ySpeed, double zSpeed, int[] parameters)
	{
		return new EntityRenderParticle(worldIn, xCoord, yCoord, zCoord);
	}

}

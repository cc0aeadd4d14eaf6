/*
 * Creates an ExpandingParticle at the given position and speed with the default size multiplier;
 * the id and parameters are ignored.
 */
package flashy;

public class ExpandingParticleFactory implements ParticleFactory 
{
	public static boolean guard;
	@Override
	public Particle create(int id, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) 
	{
		ExpandingParticle q = new ExpandingParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
		return q;
	}
}

package flashy;

/**
 * Creates a SplashParticle at the given position and speed; the id and parameters are not used.
 */
public class SplashParticleFactory implements ParticleFactory 
{
	public static boolean guard;
	@Override
	public Particle create(int id, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) 
	{
		SplashParticle splashParticle = new  SplashParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
		return splashParticle;
	}
}

package flashy;

/**
 * Creates a SmokeParticle2 at the given position and speed; the id and parameters are not used.
 */
public class SmokeParticle2Factory implements ParticleFactory 
{
	public static boolean guard;
	@Override
	public Particle create(int id, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) 
	{
		return new SmokeParticle2(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
	}
}

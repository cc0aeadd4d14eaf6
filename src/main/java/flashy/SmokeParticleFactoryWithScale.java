package flashy;

/**
 * Creates a SmokeParticle2, then replaces its texture index with a fixed one and its colour with
 * white; its size is left as the constructor set it.
 */
public class SmokeParticleFactoryWithScale implements ParticleFactory 
{
	public static boolean guard;
	@Override
	public Particle create(int id, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) 
	{
		Particle q = new SmokeParticle2(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
		q.setTextureIndex((int)((long)-508977303^-508977349));
		q.setColor(1.0F, 1.0F, 1.0F);
		return q;
	}
}

package flashy;

/**
 * Creates a FadingParticle2 at the given position and speed; the id and parameters are not used.
 */
public class FadingParticle2Factory implements ParticleFactory {
	public static boolean guard;
	@Override
	public Particle create(int id, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) {
		FadingParticle2 q = new FadingParticle2(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
		return q;
	}
}

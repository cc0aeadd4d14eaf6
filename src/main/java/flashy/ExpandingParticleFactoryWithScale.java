/*
 * Creates a default-size ExpandingParticle, tints it by cutting red to 30% and green to 80% of its
 * grey level, and calls init() before returning it.
 */
package flashy;

public class ExpandingParticleFactoryWithScale implements ParticleFactory
{
	public static boolean guard;
	@Override
	public Particle create(int id, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) 
	{
		Particle q = new ExpandingParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
		// The tint scales the random grey: a grey of 0.8 gives red 0.24, green 0.64 and blue 0.8.
		q.setColor(q.getRed() * 0.3F, q.getGreen() * 0.8F, q.getBlue());
		q.init();
		return q;
	}
}

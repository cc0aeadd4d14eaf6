/*
 * Creates a spiral particle whose color comes from the speed arguments; the particle's own motion
 * is still random.
 */
package flashy;

public class SpiralParticleMovingFactory implements ParticleFactory
{

	@Override
	public Particle create(int particleID, World world, double xCoord, double yCoord, double zCoord, double xSpeed, double ySpeed, double zSpeed, int[] parameters)
	{
		Particle ret = new SpiralParticle(world, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed);
		// Red, green and blue come from the x, y and z speeds.
		ret.setColor((float)xSpeed, (float)ySpeed, (float)zSpeed);
		return ret;
	}

}

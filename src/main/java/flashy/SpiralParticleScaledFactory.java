/*
 * Creates a spiral particle shrunk to 15% of its size and colored from the speed arguments as red,
 * green and blue.
 */
package flashy;

public class SpiralParticleScaledFactory implements ParticleFactory
{

	@Override
	public Particle create(int particleID, World world, double xCoord, double yCoord, double zCoord, double xSpeed, double ySpeed, double zSpeed, int[] parameters)
	{
		Particle part = new SpiralParticle(world, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed);
		part.multiplyScale(0.15f);
		part.setColor((float)xSpeed, (float)ySpeed, (float)zSpeed);

		return part;
	}

}

/*
 * Creates a spiral particle that uses frame offset 144 instead of the default 128.
 */
package flashy;

public class SpiralParticleRotatedFactory implements ParticleFactory
{

	@Override
	public Particle create(int particleID, World worldIn, double xCoord, double yCoord, double zCoord, double xSpeed, double ySpeed, double zSpeed, int[] parameters)
	{
		SpiralParticle par = new SpiralParticle(worldIn, xCoord, yCoord, zCoord, xSpeed, ySpeed, zSpeed);
		par.setRotation(144);
		return par;
	}

}

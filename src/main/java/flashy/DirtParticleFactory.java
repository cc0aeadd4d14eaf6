/*
 * Builds a TerrainParticle at the given position from the dirt item stack, ignoring the id, speed
 * and parameter arguments.
 */
package flashy;

public class DirtParticleFactory implements ParticleFactory 
{
	public static boolean guard;
	@Override
	public Particle create(int id, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters) 
	{
		return new TerrainParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, Items.dirtItem);
	}
}

package flashy;

/**
 * Each implementation turns the shared spawn arguments into one particle type; particleID and
 * parameters may be ignored.
 */
public interface ParticleFactory
{
	/**
	 * Creates a new instance of the particle. 
	 */
	public Particle create(int particleID, World world, double xCoord, double yCoord, double zCoord, double xSpeed, double ySpeed, double zSpeed, int[] parameters);
}

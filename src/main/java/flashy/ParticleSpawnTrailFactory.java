/*
 * Creates a ParticleSpawnTrail at the given position; the particle itself starts with zero motion.
 */
package flashy;

public class ParticleSpawnTrailFactory implements ParticleFactory {
    @Override
    public Particle create(int particleType, World world, double posX, double posY, double posZ, double velX, double velY, double velZ, int[] data) {
        return new ParticleSpawnTrail(world, posX, posY, posZ, velX, velY, velZ);
    }
}

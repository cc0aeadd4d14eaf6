/*
 * Creates a ParticleRain at the given position; velocity and data are not passed on.
 */
package flashy;

public class ParticleRainFactory implements ParticleFactory {
    @Override
    public Particle create(int particleType, World world, double posX, double posY, double posZ, double velX, double velY, double velZ, int[] data) {
        return new ParticleRain(world, posX, posY, posZ);
    }
}

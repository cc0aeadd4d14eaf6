/*
 * Builds a FadingParticle5 at the given position and velocity, ignoring the type id and extra
 * arguments.
 */
package flashy;

public class FadingParticle5Factory implements ParticleFactory {

    @Override
    public Particle create(int particleType, World world, double x, double y, double z, double dx, double dy, double dz, int[] args) {
        return new FadingParticle5(world, x, y, z, dx, dy, dz);
    }
}

/*
 * Creates a GravityParticle at the given position with the given velocity; id and extra are
 * ignored.
 */
package flashy;

public class GravityParticleFactory implements ParticleFactory {
    public static boolean assertionsOff;

    @Override
    public Particle create(int id, World world, double x, double y, double z, double dx, double dy, double dz, int[] extra) {
        return new GravityParticle(world, x, y, z, dx, dy, dz);
    }
}

/*
 * Creates a SmokeParticle at the given position. The velocity arguments, id and extra are ignored,
 * because SmokeParticle sets its own starting motion.
 */
package flashy;

public class SmokeParticleFactory
        implements ParticleFactory {
    public static boolean assertionsOff;

    @Override
    public Particle create(final int id, final World world, final double x, final double y, final double z, final double dx, final double dy, final double dz, final int[] extra) {
        return new SmokeParticle(world, x, y, z);
    }
}

/*
 * Creates a FadingParticle at the given position, passing dx, dy and dz narrowed to float as its
 * red, green and blue.
 */
package flashy;

public class FadingParticleFactory implements ParticleFactory {
    public static boolean assertionsOff;

    @Override
    public Particle create(int id, World world, double x, double y, double z, double dx, double dy, double dz, int[] extra) {
        return new FadingParticle(world, x, y, z, (float) dx, (float) dy, (float) dz);
    }
}

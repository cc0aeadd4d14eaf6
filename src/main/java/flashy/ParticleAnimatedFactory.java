/*
 * Creates a ParticleAnimated for each request, taking the texture manager from GameClient2 and
 * passing velX on as the size input.
 */
package flashy;

public class ParticleAnimatedFactory implements ParticleFactory {
    @Override
    public Particle create(int particleType, World world, double posX, double posY, double posZ, double velX, double velY, double velZ, int[] data) {
        return new ParticleAnimated(GameClient2.getInstance().getTextureManager(), world, posX, posY, posZ, velX, velY, velZ);
    }
}

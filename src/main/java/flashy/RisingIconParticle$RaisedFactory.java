/*
 * Factory that builds a RisingIconParticle half a block above the given position, then switches it
 * to texture 81 and sets its color to white. particleID and parameters are ignored.
 */
package flashy;

public class RisingIconParticle$RaisedFactory implements ParticleFactory
    {
        @Override
        public Particle create(int particleID, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters)
        {
            Particle particle = new RisingIconParticle(worldIn, xCoordIn, yCoordIn + 0.5D, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
            particle.setTextureIndex(81);
            particle.setColor(1.0F, 1.0F, 1.0F);
            return particle;
        }
        
        public static boolean checksDisabled = false;
    }

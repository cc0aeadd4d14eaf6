/*
 * Factory that builds a RisingIconParticle with the default 2.0 scale factor; particleID and
 * parameters are ignored.
 */
package flashy;

public class RisingIconParticle$Factory implements ParticleFactory
    {
        @Override
        public Particle create(int particleID, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters)
        {
            return new RisingIconParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
        }
        
        public static boolean checksDisabled = false;
    }

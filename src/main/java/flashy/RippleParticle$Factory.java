/*
 * Factory that builds a RippleParticle from the given position and speed; particleID and
 * parameters are ignored.
 */
package flashy;

public class RippleParticle$Factory implements ParticleFactory
    {
        @Override
        public Particle create(int particleID, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters)
        {
            return new RippleParticle(worldIn, xCoordIn, yCoordIn, zCoordIn, xSpeedIn, ySpeedIn, zSpeedIn);
        }
        
        public static boolean checksDisabled = false;
    }

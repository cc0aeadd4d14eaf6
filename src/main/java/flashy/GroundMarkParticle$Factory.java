/*
 * Factory that builds a GroundMarkParticle at the given position with zero speed, using the
 * texture manager from GameClient2.getInstance().getTaskRegistry().
 */
package flashy;

public class GroundMarkParticle$Factory implements ParticleFactory
    {
        @Override
        public Particle create(int particleID, World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn, int[] parameters)
        {
            return new GroundMarkParticle(GameClient2.getInstance().getTaskRegistry(), worldIn, xCoordIn, yCoordIn, zCoordIn);
        }
        
        public static boolean checksDisabled = false;
    }

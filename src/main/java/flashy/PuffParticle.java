/*
 * A smoke particle with gravity 0.04 that advances its texture column once. When it is given a
 * purely horizontal speed, it takes that speed plus a small upward lift.
 */
package flashy;

public class PuffParticle extends SmokeParticle
{

	protected PuffParticle(World worldIn, double xCoordIn, double yCoordIn, double zCoordIn, double xSpeedIn, double ySpeedIn, double zSpeedIn)
	{
		super(worldIn, xCoordIn, yCoordIn, zCoordIn);
		this.gravity = 0.04F;
		this.nextTextureIndexX();

		// The speed is used only when the vertical speed is exactly zero and some horizontal speed
		// is non-zero; otherwise the motion from SmokeParticle is kept.
		if (ySpeedIn == 0D && (xSpeedIn != 0D || zSpeedIn != 0D))
		{
			this.motionX = xSpeedIn;
			this.motionY = ySpeedIn + 0.1D;
			this.motionZ = zSpeedIn;
		}
	}

}

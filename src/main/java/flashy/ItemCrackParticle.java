package flashy;

/**
 * A BlockDustParticle for a given block state whose motion is set afterward to exactly the
 * caller's speed, so any change the parent made to it is replaced.
 */
public class ItemCrackParticle extends BlockDustParticle
{
	public static boolean guard;
	protected ItemCrackParticle(World worldIn, double posXIn, double posYIn, double posZIn, double motionXIn, double motionYIn, double motionZIn, BindingState state) 
	{
		super(worldIn, posXIn, posYIn, posZIn, motionXIn, motionYIn, motionZIn, state);
		this.motionX = motionXIn;
		this.motionY = motionYIn;
		this.motionZ = motionZIn;
	}
}

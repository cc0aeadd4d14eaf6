// Stand-in for the host game's mooshroom (registry id 96), a cow variant.
package flashy;

public class MooshroomEntity extends ItemCarrierMob {
	public MooshroomEntity(World world) {
		super(world);
	}
}

// Stand-in for the host game's fishing hook entity: the player who cast it; no fishing simulation, so nothing is
// ever hooked.
package flashy;

public class FishingBobber extends Entity {
	private Player2 angler;

	public FishingBobber(World world) {
		super(world);
	}

	public FishingBobber(World world, Player2 angler) {
		super(world);
		this.angler = angler;
		if (angler != null) {
			angler.fishingHook = this;
			this.setLocationAndAngles(angler.posX, angler.posY, angler.posZ, angler.rotationYaw, angler.rotationPitch);
		}
	}

	public Player2 getAngler() {
		return this.angler;
	}

	/** Pulls the hook in and removes it; returns the damage to the rod (nothing was hooked: none). */
	public int reelIn() {
		this.setDead();
		if (this.angler != null && this.angler.fishingHook == this) {
			this.angler.fishingHook = null;
		}
		return 0;
	}
}

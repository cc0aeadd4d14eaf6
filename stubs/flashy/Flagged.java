// Stand-in for the host game's horse (registry id 100): chest, saddle and armor flags, animation progress.
package flashy;

public class Flagged extends AbstractTimedMob {
	public int tailCounter;

	public Flagged(World world) {
		super(world);
	}

	@Override
	public AirBreathingEntity findTarget(AirBreathingEntity target) {
		return new Flagged(this.world);
	}

	public boolean canBeSaddled() {
		return false;
	}

	public boolean canWearArmor() {
		return false;
	}

	public float getAgeFactor() {
		return 0;
	}

	public float getBobProgress(float a0) {
		return 0;
	}

	public float getRearProgress(float a0) {
		return 0;
	}

	public int getVariant() {
		return 0;
	}

	public boolean hasChest() {
		return false;
	}

	public boolean hasFlag() {
		return false;
	}

	public static boolean isArmor(ItemStack stack) {
		return false;
	}

	public boolean isBeingRidden() {
		return false;
	}

	public boolean isPresent() {
		return false;
	}

	public boolean isSaddled() {
		return false;
	}


	/** The chest inventory a donkey or mule carries; none unless one is set. */
	public TabRegistry inventory;


	private String textureKey;
	private String[] texturePaths = new String[0];

	/** The key of the horse's layered texture (set by whoever builds the layers). */
	public String getKey() {
		return this.textureKey;
	}

	/** The texture layers the horse is drawn with. */
	public String[] getSource() {
		return this.texturePaths;
	}


	// Taming state as the taming goal (PathToPositionGoal) reads it: tame flag, owner, temper and its limit.
	private boolean tame;
	private Player2 tamer;
	private int foodCount;
	private int maxFood;

	public boolean hasNearbyFood() {
		return this.tame;
	}

	public void setFood(Player2 tamer) {
		this.tamer = tamer;
		this.tame = true;
	}

	public int getFoodCount() {
		return this.foodCount;
	}

	public int getMaxFood() {
		return this.maxFood;
	}

	public void setFoodTimer(int amount) {
		this.foodCount = Math.max(0, Math.min(this.foodCount + amount, this.maxFood));
	}

	/** Hook: the horse throws its rider off (no animation here). */
	public void resetState() {
	}
}

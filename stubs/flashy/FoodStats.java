// Stand-in for the host game's player hunger stats: food level and saturation as values; no exhaustion or starvation rules.
package flashy;

public class FoodStats {
	private int foodLevel;
	private float saturation;

	public int getFoodLevel() {
		return this.foodLevel;
	}

	public float getSaturation() {
		return this.saturation;
	}

	public void addStats(int food, float saturation) {
		this.foodLevel += food;
		this.saturation += saturation;
	}


	/** Eating a food item: the project gives no food values for its items, so the stats stay as they are. */
	public void addStats(ItemStack food, ItemStack2 stack) {
	}
}

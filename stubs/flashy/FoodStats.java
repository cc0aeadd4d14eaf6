// Stand-in for the host game's player hunger stats: food level and saturation as values; no exhaustion or starvation rules.
package flashy;

public class FoodStats {
	private int foodLevel = 20;
	private float saturation = 5.0F;

	public int getFoodLevel() {
		return this.foodLevel;
	}

	public float getSaturation() {
		return this.saturation;
	}

	public void addStats(int food, float saturation) {
		this.foodLevel = Math.min(this.foodLevel + food, 20);
		this.saturation = Math.min(this.saturation + saturation, this.foodLevel);
	}


	/** Eating a food item: the project gives no food values for its items, so the stats stay as they are. */
	public void addStats(ItemStack food, ItemStack2 stack) {
	}
}

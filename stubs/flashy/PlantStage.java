// Stand-in for the host game's plant type enum (a block property value); the age value is the meta.
package flashy;

public enum PlantStage implements Named {
	SPROUT,
	RIPE,
	GRASS,
	FERN;

	public int getAgeValue() {
		return this.ordinal();
	}

	public static PlantStage fromAge(int age) {
		PlantStage[] stages = values();
		return stages[age < 0 || age >= stages.length ? 0 : age];
	}

	@Override
	public String getName() {
		return this.name().toLowerCase();
	}
}

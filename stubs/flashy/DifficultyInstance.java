// Stand-in for the host game's local difficulty: the world's difficulty raised with the world's age.
package flashy;

public class DifficultyInstance {
	private final Difficulty difficulty;
	private final float additional;

	/** Peaceful gives 0; otherwise the difficulty id times 0.75, plus up to 0.25 as the world ages past 72000 ticks (halved on easy). */
	public DifficultyInstance(Difficulty difficulty, long worldTime) {
		this.difficulty = difficulty;
		if (difficulty == Difficulty.PEACEFUL) {
			this.additional = 0.0F;
		} else {
			float age = Math.max(0.0F, Math.min(1.0F, (worldTime - 72000.0F) / 1440000.0F));
			float factor = 0.75F + age * 0.25F;
			if (difficulty == Difficulty.EASY) {
				factor *= 0.5F;
			}
			this.additional = difficulty.getId() * factor;
		}
	}

	public Difficulty getDifficulty() {
		return this.difficulty;
	}

	public float getScaledDifficulty() {
		return this.additional;
	}

	/** The scaled difficulty mapped to 0..1: 0 up to 2, 1 from 4, linear between. */
	public float getDifficultyFactor() {
		if (this.additional < 2.0F) {
			return 0.0F;
		}
		return this.additional > 4.0F ? 1.0F : (this.additional - 2.0F) / 2.0F;
	}
}

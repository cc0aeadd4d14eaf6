// Stand-in for the host game's local difficulty: the world's difficulty at a place and time; the project gives no rule for how age or place raise it, so the scaled difficulty and its factor stay 0.
package flashy;

public class DifficultyInstance {
	private final Difficulty difficulty;

	public DifficultyInstance(Difficulty difficulty, long worldTime) {
		this.difficulty = difficulty;
	}

	public Difficulty getDifficulty() {
		return this.difficulty;
	}

	public float getScaledDifficulty() {
		return 0.0F;
	}

	public float getDifficultyFactor() {
		return 0.0F;
	}
}

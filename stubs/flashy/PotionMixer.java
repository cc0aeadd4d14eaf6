// Stand-in for the host game's brewing rule (a potion value changed by an ingredient's effect): the rule is not in the project, so an ingredient changes nothing.
package flashy;

public final class PotionMixer {
	private PotionMixer() {
	}

	public static int mix(int level, String effect) {
		return level;
	}
}

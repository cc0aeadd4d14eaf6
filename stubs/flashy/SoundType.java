// Stand-in for the host game's block sound type: the sound's name, volume and pitch (one name for breaking, stepping and placing here).
package flashy;

public class SoundType {
	/** The piston's sound (PlacementRules): unset, its name and values are not in the project. */
	public static SoundType PISTON;

	private final String soundName;
	private final float volume;
	private final float pitch;

	public SoundType(String soundName, float volume, float pitch) {
		this.soundName = soundName;
		this.volume = volume;
		this.pitch = pitch;
	}

	public String getSoundName() {
		return this.soundName;
	}

	public String getStepSoundName() {
		return this.soundName;
	}

	public String getPlaceSound() {
		return this.soundName;
	}

	public float getVolume() {
		return this.volume;
	}

	public float getPitch() {
		return this.pitch;
	}
}

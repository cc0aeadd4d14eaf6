// Stand-in for the host game's music ticker (CreditsScreen: stop the current track, play a given one); it plays nothing, it keeps the track asked for.
package flashy;

public class SoundHandler {
	private Track current;

	public void stop() {
		this.current = null;
	}

	public void play(Track track) {
		this.current = track;
	}

	public Track getCurrent() {
		return this.current;
	}

	public enum Track {
		CREDITS;
	}
}

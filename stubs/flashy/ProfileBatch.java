// Stand-in for the host game's server-status player counts: the most and the current number of players and the listed players (ProfileListJsonAdapter reads and writes it; a status response carries it).
package flashy;

import com.mojang.authlib.GameProfile;

public class ProfileBatch {
	private final int max;
	private final int count;
	private GameProfile[] profiles;

	public ProfileBatch(int max, int count) {
		this.max = max;
		this.count = count;
	}

	public int getMaxCount() {
		return max;
	}

	public int getMax() {
		return getMaxCount();
	}

	public int getCount() {
		return count;
	}

	public int getOnline() {
		return getCount();
	}

	public GameProfile[] getProfiles() {
		return profiles;
	}

	public void setProfiles(GameProfile[] profiles) {
		this.profiles = profiles;
	}
}

package flashy;

import com.mojang.authlib.GameProfile;

/**
 * A player that the client counts as a friend.
 */
public class Friend {
	private final GameProfile profile;

	public Friend(GameProfile profile) {
		this.profile = profile;
	}

	public GameProfile getProfile() {
		return profile;
	}
}

package flashy;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's friends.
 */
public final class FriendList {
	private static final List friends = new ArrayList();
	static final FriendList INSTANCE = new FriendList();

	private FriendList() {
	}

	public static List getFriends() {
		return friends;
	}

	/** Whether a friend has this name, in any case. */
	public static boolean contains(String name) {
		for (Object friend : friends) {
			if (((Friend) friend).getProfile().getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}

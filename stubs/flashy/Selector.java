// Stand-in for the host game's entity selector of commands: knows no selector syntax, so it takes every word for a name; resolves none (no world query is rebuilt).
package flashy;

import java.util.Collections;
import java.util.List;

public class Selector {

	/** The angle in degrees brought into 0..359. */
	public static int normalizeAngle(int angle) {
		angle %= 360;
		return angle < 0 ? angle + 360 : angle;
	}

	/** Whether the word is a selector rather than a name: the project gives no selector syntax, so none is. */
	public static boolean matchesRule(String word) {
		return false;
	}

	public static boolean isEnabled(String word) {
		return matchesRule(word);
	}

	public static List findMatches(CommandSender sender, String word, Class type) {
		return Collections.emptyList();
	}

	public static Entity findFirst(CommandSender sender, String word, Class type) {
		return null;
	}

	public static <T extends Entity> T findRule(CommandSender sender, String word) {
		return null;
	}

	public static Expression collectMerged(CommandSender sender, String word) {
		return null;
	}
}

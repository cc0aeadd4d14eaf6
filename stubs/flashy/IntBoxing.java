// Stand-in for the host game's int boxing helper: the boxed Integer of an int.
package flashy;

public class IntBoxing {
	public static Integer box(int value) {
		return Integer.valueOf(value);
	}
}

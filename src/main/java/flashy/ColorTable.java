/*
 * Turns two doubles into a row and column index into a replaceable static table of packed colors,
 * and exposes fixed color and mask values.
 */
package flashy;

public class ColorTable {
	
	// packed colors, indexed by the two scaled lookup inputs
	private static int[] table = new int[-1844161310 ^ -1844095774];
	
	public static int lookup(double x, double z) {
		
		// Both parts are scaled to 0..255 for inputs in 0..1: with x = 1 and z = 1 each is 0, so
		// table[0] is read.
		int index = (int)((1.0D - z * x) * 255.0D) << (79284540 ^ 79284532) | (int)((1.0D - x) * 255.0D);
		return table[index];
	}
	
	public static int secondVariantColor() {
		return -246946333 ^ -249135998;
	}
	
	public static int thirdVariantColor() {
		return -1016796210 ^ -1008448357;
	}
	
	public static int getMask() {
		return -404916704 ^ -409615560;
	}
	
	public static void setTable(int[] newtable) {
		
		table = newtable;
	}
}

package flashy;

import java.lang.invoke.MethodHandles;

public class ColorTableFallback {
	
	private static int[] table = new int[1308186726 ^ 1308121190];
	// derived when the class loads; not read afterwards
	private static final long key = KeyDeriver.forClass(0x7bac929f4dbc256aL, 0xfde5d69178476644L,
			MethodHandles.lookup().lookupClass()).derive(0xc1ee88241fa9L);
	
	public static int lookup(double x, double z) {
		
		boolean flag = RuntimeFlags.isSet();
		int column = (int)((1.0D - x) * 255.0D);
		int row = (int)((1.0D - x * z) * 255.0D);
		int index = row << (305385393 ^ 305385401) | column;

		// with the flag set the index itself is returned
		if (flag) {
			return index;
		}

		if (index < table.length) {
			return table[index];
		}

		// outside the table
		return 22196103 ^ -22171784;
	}

	public static void setTable(int[] newtable) {
	
		table = newtable;
	}
}

// Stand-in for the host game's foliage colour map: a 256x256 colour table looked up by temperature and downfall.
package flashy;

public class FoliageColorMap {
	private static int[] colorMap = new int[65536];

	public static void setColorMap(int[] map) {
		colorMap = map;
	}

	public static int getColor(double temperature, double downfall) {
		downfall = downfall * temperature;
		int i = (int) ((1.0D - temperature) * 255.0D);
		int j = (int) ((1.0D - downfall) * 255.0D);
		return colorMap[j << 8 | i];
	}
}

// Stand-in for the host game's smooth-light helper of the block model renderer (LightingCalculator): brightness passes through unchanged.
package flashy;

public class LightMath {
	public static float toBrightness(float value) {
		return value;
	}
}

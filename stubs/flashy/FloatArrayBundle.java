// Stand-in for the host game's metadata section that FloatArrayDeserializer reads: three tables of 256 floats, kept as given.
package flashy;

public class FloatArrayBundle {
	private final float[] first;
	private final float[] second;
	private final float[] third;

	public FloatArrayBundle(float[] first, float[] second, float[] third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}

// Stand-in for the host game's model face description: the face it is culled by, tint index, texture name and UV spec, kept as values.
package flashy;

public class BakedFace {
	public final Direction2 cullFace;
	public final int tintIndex;
	public final String texture;
	public final QuadSource uv;

	public BakedFace(Direction2 cullFace, int tintIndex, String texture, QuadSource uv) {
		this.cullFace = cullFace;
		this.tintIndex = tintIndex;
		this.texture = texture;
		this.uv = uv;
	}
}

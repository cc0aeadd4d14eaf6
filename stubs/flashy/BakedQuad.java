// Stand-in for the host game's baked quad: its packed vertex data, tint index, face and sprite kept as values.
package flashy;

public class BakedQuad {
	protected final int[] vertexData;
	protected final int tintIndex;
	protected final Direction2 face;
	protected final AnimatedSprite sprite;

	public BakedQuad(int[] vertexData, int tintIndex, Direction2 face, AnimatedSprite sprite) {
		this.vertexData = vertexData;
		this.tintIndex = tintIndex;
		this.face = face;
		this.sprite = sprite;
	}

	public int[] getVertexData() { return vertexData; }
	public int getTintIndex() { return tintIndex; }
	public boolean hasTintIndex() { return tintIndex != -1; }
	public Direction2 getFace() { return face; }
	public AnimatedSprite getSprite() { return sprite; }
}

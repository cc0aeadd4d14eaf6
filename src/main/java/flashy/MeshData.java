/*
 * Holds an index array with its layout and optional animated sprites. The vertex count divides the
 * array length by the layout's word count.
 */
package flashy;

public class MeshData {
	final VertexBuilder owner;
	private AnimatedSprite[] extras;
	private final int[] indices;
	private final Layout layout;

	public Layout getLayout() {
		return layout;
	}
	
	static AnimatedSprite[] getExtras(MeshData mesh) {
		return mesh.extras;
	}

	public int[] getIndices() {
		return indices;
	}

	/**
	 * Leaves extras null, so getExtras returns null for meshes built here.
	 */
	public MeshData(VertexBuilder builder, int[] indices, Layout layout) {
		owner = builder;
		this.indices = indices;
		this.layout = layout;
	}

	public int getVertexCount() {
		// With 56 entries and a 7-word layout this gives 8 vertices; integer division drops any
		// remainder.
		return indices.length / layout.getWordCount();
	}

	public MeshData(VertexBuilder builder, int[] indices, Layout layout,
			AnimatedSprite[] extras) {
		owner = builder;
		this.indices = indices;
		this.layout = layout;
		this.extras = extras;
	}
}

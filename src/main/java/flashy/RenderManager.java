/*
 * Owns one VertexBuilder, sized at construction, and a VertexArrayRenderer. Each frame ends the
 * builder's batch before the renderer draws it. The shared instance passes 0x200000 as the size.
 */
package flashy;

public class RenderManager {

	private VertexBuilder state;
	private VertexArrayRenderer stateHandler = new VertexArrayRenderer();
	private static final RenderManager instance = new RenderManager(0x200000);
	
	public VertexBuilder getState() { return state; }
	public RenderManager(int bufferSize) {
		state = new VertexBuilder(bufferSize);
	}
	public void renderFrame() {
		state.endBatch();
		stateHandler.draw(state);
	}
	public static RenderManager getInstance() { return instance; }
}

// Stand-in for the host game's render chunk: its world, owner, position, index, flags and one vertex buffer per render layer.
package flashy;

public class Runner {
	protected final World world;
	protected final Source3 source;
	protected final int index;
	private Vector32 pos;
	private final VertexBuffer[] buffers = new VertexBuffer[RenderType.values().length];
	private boolean dirty = true;
	private boolean visible = true;

	public Runner(World world, Source3 source, Vector32 pos, int index) {
		this.world = world;
		this.source = source;
		this.pos = pos;
		this.index = index;
		for (int i = 0; i < buffers.length; i++) buffers[i] = new VertexBuffer(VertexFormats.BLOCK);
	}

	public Vector32 getPos() { return pos; }
	public void setPos(Vector32 pos) {
		reset();
		this.pos = pos;
		setDirty(true);
	}
	public VertexBuffer bufferFor(int layer) { return buffers[layer]; }
	public void setDirty(boolean dirty) { this.dirty = dirty; }
	public boolean isDirty() { return dirty; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean isVisible() { return visible; }
	public void update() { dirty = false; }
	public void finish() {}
	public void reset() {}
	/** Compiles the chunk's blocks into the task's builders: no rendering here, so the task gets an empty compiled chunk (for TaskRunner). */
	public void compileFull(float x, float y, float z, Task task) { task.setObserver(new RuleSet()); }
	public void compilePartial(float x, float y, float z, Task task) {}
	private RuleSet result;
	public void applyResult(RuleSet result) { this.result = result; }
}

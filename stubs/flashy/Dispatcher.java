// Stand-in for the host game's per-layer vertex builder set that a chunk compile task fills.
package flashy;

public class Dispatcher {
	private final VertexBuilder[] buffers;

	public Dispatcher(VertexBuilder[] buffers) {
		this.buffers = buffers;
	}

	public VertexBuilder getBuffer(RenderType type) {
		return this.buffers[type.ordinal()];
	}
}

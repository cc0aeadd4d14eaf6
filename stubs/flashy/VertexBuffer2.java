// Stand-in for the host game's vertex buffer handle: keeps the GL vertex buffer it wraps.
package flashy;

public class VertexBuffer2 {
	private final VertexBuffer buffer;

	public VertexBuffer2(VertexBuffer buffer) {
		this.buffer = buffer;
	}

	public VertexBuffer getBuffer() {
		return this.buffer;
	}
}

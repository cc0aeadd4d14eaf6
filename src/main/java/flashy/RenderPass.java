/*
 * Instead of drawing, resets the builder and uploads its buffer into a target VertexBuffer.
 */
package flashy;

public class RenderPass extends VertexArrayRenderer {

	private VertexBuffer target = null;
	@Override
	public void draw(VertexBuilder state) {
		state.reset();
		// setTarget must run before draw, since target starts null.
		target.upload(state.getBuffer());
	}
	public void setTarget(VertexBuffer target) { this.target = target; }
}

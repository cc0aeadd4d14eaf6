/*
 * Draws each queued Runner's vertex buffer for the given render pass as quads, with the runner's
 * transform applied inside a pushed state. It then resets shared GL state, and when Flags report
 * active it empties the queue.
 */
package flashy;

import java.util.Iterator;

import org.lwjgl.opengl.GL11;

public class BatchRenderer extends RenderTransform {
	
	// Interleaved vertex layout: position (3 floats), color (4 bytes), texture (2 floats), lightmap (2 shorts)
	private void setupVertexPointers() {
		// Each vertex takes 28 bytes: 12 for position, 4 for color, 8 for texture and 4 for
		// lightmap, giving offsets 0, 12, 16 and 24.
		GL11.glVertexPointer(3, GL11.GL_FLOAT, 28, 0);
		GL11.glColorPointer(4, GL11.GL_UNSIGNED_BYTE, 28, 12);
		GL11.glTexCoordPointer(2, GL11.GL_FLOAT, 28, 16);
		Options.enable(Options.TEXTURE_COORD_ARRAY);
		GL11.glTexCoordPointer(2, GL11.GL_SHORT, 28, 24);
		Options.enable(Options.VERTEX_ARRAY);
	}
	
	@Override
	public void render(RenderType mode) {
		boolean render = Flags.isActive();
		// When active but not yet initialized, nothing is drawn and the queue is kept.
		if(render && !initialized) return;
		Iterator<Runner> items = this.items.iterator();
		while(items.hasNext()) {
			Runner s = items.next();
			VertexBuffer buffer = s.bufferFor(mode.ordinal());
			GlStateManager.pushState();
			applyTransform(s);
			s.finish();
			buffer.bind();
			setupVertexPointers();
			buffer.draw(GL11.GL_QUADS);
			GlStateManager.popState();
		}
		Options.set(Options.COLOR_ARRAY, 0);
		GlStateManager.resetState();
		if(render) this.items.clear();
	}
}

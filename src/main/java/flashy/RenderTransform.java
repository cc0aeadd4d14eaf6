/*
 * Base for batched rendering: setOrigin clears queued runners and records an origin, collect
 * queues runners, and subclasses draw them in render.
 */
package flashy;

import com.google.common.collect.Lists;

import java.util.List;

public abstract class RenderTransform {
	protected List items = Lists.newArrayListWithCapacity(17424);

	private double originX;

	private double originY;

	private double originZ;

	protected boolean initialized;

	public void applyTransform(Runner runner) {
		final Vector32 pos = runner.getPos();
		// Shifts by the runner's offset from the origin, e.g. x 105 minus origin 100 gives 5.
		GlStateManager.translate((float) (pos.getX() - originX), (float) (pos.getY() - originY), (float) (pos.getZ() - originZ));
	}

	public void setOrigin(double x, double y, double z) {
		this.initialized = true;
		items.clear();
		this.originX = x;
		this.originY = y;
		this.originZ = z;
	}

	public void collect(Runner runner, RenderType mode) {
		this.items.add(runner);
	}

	public abstract void render(RenderType mode);
}

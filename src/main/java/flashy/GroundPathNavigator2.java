/*
 * Makes a mob keep heading for its goal even when no path exists. Each path request records the
 * target position, and when navigateTo gets no path it still stores the target and speed and
 * reports success. While a path is active, tick defers to the normal path-following tick;
 * otherwise it steers the move controller straight at the stored target until close enough.
 */
package flashy;

public class GroundPathNavigator2 extends PathFollower {

	private Vector32 targetPos;

	public GroundPathNavigator2(LivingCreature mob, World world) {
		super(mob, world);
	}

	@Override
	public Path findPathTo(Vector32 pos) {
		this.targetPos = pos;
		return super.findPathTo(pos);
	}

	@Override
	public Path findPath(Entity entity) {
		this.targetPos = new Vector32(entity);
		return super.findPath(entity);
	}

	@Override
	public boolean navigateTo(Entity entity, double speed) {
		Path path = this.findPath(entity);
		if (path != null) {
			return this.setPath(path, speed);
		} else {
			// remember the target so tick() can steer straight at it
			this.targetPos = new Vector32(entity);
			this.speed = speed;
			return true;
		}
	}

	/**
	 * Keeps path towards positon up to date
	 */
	@Override
	public void tick() {
		if (!this.noPath()) {
			super.tick();
			return;
		}

		if (this.targetPos != null) {
			double d0 = (double) (this.level.width * this.level.width);
			// Keeps steering while the squared distance is at least level.width squared, and
			// either the target is not below posY or the target column at floored posY is still
			// that far. For example, a width of 0.6 gives a threshold of 0.36.
			if (this.level.distanceSq(this.targetPos) >= d0 && (this.level.posY <= (double) this.targetPos.getY()
					|| this.level.distanceSq(new Vector32(this.targetPos.getX(), FastMath.floorDouble(this.level.posY), this.targetPos.getZ())) >= d0)) {
				this.level.getMoveController().setMoveTo(this.targetPos.getX(), this.targetPos.getY(), this.targetPos.getZ(), this.speed);
				return;
			}

			// The target is close enough, so clearing it makes later ticks do nothing.
			this.targetPos = null;
		}
	}
}

// Stand-in for the host game's baked model interface (Pipeline implements it): its quads, flags, particle sprite and item transforms.
package flashy;

import java.util.List;

public interface Handle {
	List<BakedQuad> getHandlersFor(Direction2 side);
	List<BakedQuad> getHandlers();
	boolean isOrdered();
	boolean isParallel();
	boolean isCustom();
	AnimatedSprite getExecutor();
	BodyPose getPolicy();

	default BodyPose getTransforms() { return getPolicy(); }
	default boolean hasDepth() { return isParallel(); }
	default boolean is3d() { return isParallel(); }
	default AnimatedSprite toSprite() { return getExecutor(); }
	default AnimatedSprite getSprite() { return getExecutor(); }
}

package flashy;

import java.util.List;
import java.util.Random;

public abstract class ShapeFeature {
	protected Direction2 orientation;
	protected BoundingBox bounds;
	protected int depth;

	protected ShapeFeature() {
	}

	protected ShapeFeature(int depth) {
		this.depth = depth;
	}
}

/*
 * Tests boxes with a FrustumCuller after shifting both corners by a stored origin. The origin
 * stays at zero until setOrigin is called.
 */
package flashy;

public class SegmentTester implements SegmentIntersector {
	private FrustumCuller backend;
	private double originX, originY, originZ;

	public SegmentTester() {
		// Uses the shared MatrixTransform, with its planes recomputed at this call.
		this(MatrixTransform.getInstance());
	}

	@Override
	public void setOrigin(double playerX, double playerY, double playerZ) {
		originX = playerX;
		originY = playerY;
		originZ = playerZ;
	}

	public boolean intersectsSegment(double x, double y, double z, double dx, double dy, double dz) {
		// Each coordinate is made relative to the origin; for example, origin x 10 and box x 12
		// pass 2.
		return backend.isVisible(x - originX, y - originY, z - originZ, dx - originX, dy - originY, dz - originZ);
	}

	public SegmentTester(FrustumCuller backend) {
		this.backend = backend;
	}

	@Override
	public boolean intersects(BoundingBox3 bb) {
		return intersectsSegment(bb.minX, bb.minY, bb.minZ, bb.maxX, bb.maxY, bb.maxZ);
	}
}

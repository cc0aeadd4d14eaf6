/*
 * Contract for testing a box against a region relative to a settable origin.
 */
package flashy;

public interface SegmentIntersector {
	public boolean intersects(BoundingBox3 bb);

	public void setOrigin(double originX, double originY, double originZ);
}

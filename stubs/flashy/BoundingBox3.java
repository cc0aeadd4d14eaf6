// Stand-in for the host game's axis-aligned box of doubles (entity and block bounds): corners and box arithmetic only.
package flashy;

public class BoundingBox3 {
	public final double minX;
	public final double minY;
	public final double minZ;
	public final double maxX;
	public final double maxY;
	public final double maxZ;

	/**
	 * The corners may be given in any order; each axis keeps its smaller value as min.
	 */
	public BoundingBox3(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.minX = Math.min(x1, x2);
		this.minY = Math.min(y1, y2);
		this.minZ = Math.min(z1, z2);
		this.maxX = Math.max(x1, x2);
		this.maxY = Math.max(y1, y2);
		this.maxZ = Math.max(z1, z2);
	}

	public static BoundingBox3 of(double x1, double y1, double z1, double x2, double y2, double z2) {
		return new BoundingBox3(x1, y1, z1, x2, y2, z2);
	}

	/**
	 * Stretches the box by the given amounts on the side each sign points to.
	 */
	public BoundingBox3 addCoord(double x, double y, double z) {
		double x1 = this.minX, y1 = this.minY, z1 = this.minZ, x2 = this.maxX, y2 = this.maxY, z2 = this.maxZ;
		if (x < 0.0) x1 += x; else if (x > 0.0) x2 += x;
		if (y < 0.0) y1 += y; else if (y > 0.0) y2 += y;
		if (z < 0.0) z1 += z; else if (z > 0.0) z2 += z;
		return new BoundingBox3(x1, y1, z1, x2, y2, z2);
	}

	/**
	 * Grows the box by the given amounts on both sides of each axis.
	 */
	public BoundingBox3 expand(double x, double y, double z) {
		return new BoundingBox3(this.minX - x, this.minY - y, this.minZ - z, this.maxX + x, this.maxY + y, this.maxZ + z);
	}

	public BoundingBox3 grow(double x, double y, double z) {
		return this.expand(x, y, z);
	}

	public BoundingBox3 offset(double x, double y, double z) {
		return new BoundingBox3(this.minX + x, this.minY + y, this.minZ + z, this.maxX + x, this.maxY + y, this.maxZ + z);
	}

	public BoundingBox3 shift(double x, double y, double z) {
		return this.offset(x, y, z);
	}

	/**
	 * How far along y the other box may move by offsetY before it touches this one; the offset is
	 * cut down only when the boxes overlap on x and z.
	 */
	public double calculateYOffset(BoundingBox3 other, double offsetY) {
		if (other.maxX > this.minX && other.minX < this.maxX && other.maxZ > this.minZ && other.minZ < this.maxZ) {
			if (offsetY > 0.0 && other.maxY <= this.minY) {
				offsetY = Math.min(offsetY, this.minY - other.maxY);
			} else if (offsetY < 0.0 && other.minY >= this.maxY) {
				offsetY = Math.max(offsetY, this.maxY - other.minY);
			}
		}
		return offsetY;
	}

	public boolean contains(Vec32 vec) {
		return vec.x > this.minX && vec.x < this.maxX && vec.y > this.minY && vec.y < this.maxY && vec.z > this.minZ && vec.z < this.maxZ;
	}

	/**
	 * Where the segment from start to end first enters the box, with the face it crosses; null when
	 * the segment misses the box. The hit carries no block position.
	 */
	public HitResult calculateIntercept(Vec32 start, Vec32 end) {
		Vec32[] hits = {
			start.intersectX(end, this.minX), start.intersectX(end, this.maxX),
			start.intersectY(end, this.minY), start.intersectY(end, this.maxY),
			start.intersectZ(end, this.minZ), start.intersectZ(end, this.maxZ)
		};
		Direction2[] faces = {Direction2.WEST, Direction2.EAST, Direction2.DOWN, Direction2.UP, Direction2.NORTH, Direction2.SOUTH};
		Vec32 best = null;
		Direction2 face = null;
		for (int i = 0; i < hits.length; i++) {
			Vec32 v = hits[i];
			if (v == null) {
				continue;
			}
			boolean inside = i < 2 ? this.inYZ(v) : i < 4 ? this.inXZ(v) : this.inXY(v);
			if (inside && (best == null || start.distanceSquaredTo(v) < start.distanceSquaredTo(best))) {
				best = v;
				face = faces[i];
			}
		}
		return best == null ? null : new HitResult(best, face, null);
	}

	private boolean inYZ(Vec32 v) {
		return v.y >= this.minY && v.y <= this.maxY && v.z >= this.minZ && v.z <= this.maxZ;
	}

	private boolean inXZ(Vec32 v) {
		return v.x >= this.minX && v.x <= this.maxX && v.z >= this.minZ && v.z <= this.maxZ;
	}

	private boolean inXY(Vec32 v) {
		return v.x >= this.minX && v.x <= this.maxX && v.y >= this.minY && v.y <= this.maxY;
	}

	public double getAverageEdgeLength() {
		return (this.maxX - this.minX + this.maxY - this.minY + this.maxZ - this.minZ) / 3.0;
	}

	public double averageEdgeLength() {
		return this.getAverageEdgeLength();
	}

	public boolean hasNaN() {
		return Double.isNaN(this.minX) || Double.isNaN(this.minY) || Double.isNaN(this.minZ)
				|| Double.isNaN(this.maxX) || Double.isNaN(this.maxY) || Double.isNaN(this.maxZ);
	}

	@Override
	public String toString() {
		return "box[" + this.minX + ", " + this.minY + ", " + this.minZ + " -> " + this.maxX + ", " + this.maxY + ", " + this.maxZ + "]";
	}
}

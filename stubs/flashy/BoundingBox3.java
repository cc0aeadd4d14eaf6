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

	public BoundingBox3 contract(double x, double y, double z) {
		return this.expand(-x, -y, -z);
	}

	public BoundingBox3 offset(double x, double y, double z) {
		return new BoundingBox3(this.minX + x, this.minY + y, this.minZ + z, this.maxX + x, this.maxY + y, this.maxZ + z);
	}

	public BoundingBox3 union(BoundingBox3 other) {
		return new BoundingBox3(Math.min(this.minX, other.minX), Math.min(this.minY, other.minY), Math.min(this.minZ, other.minZ),
				Math.max(this.maxX, other.maxX), Math.max(this.maxY, other.maxY), Math.max(this.maxZ, other.maxZ));
	}

	/**
	 * How far along x the other box may move by offsetX before it touches this one; the offset is
	 * cut down only when the boxes overlap on y and z.
	 */
	public double calculateXOffset(BoundingBox3 other, double offsetX) {
		if (other.maxY > this.minY && other.minY < this.maxY && other.maxZ > this.minZ && other.minZ < this.maxZ) {
			if (offsetX > 0.0 && other.maxX <= this.minX) {
				offsetX = Math.min(offsetX, this.minX - other.maxX);
			} else if (offsetX < 0.0 && other.minX >= this.maxX) {
				offsetX = Math.max(offsetX, this.maxX - other.minX);
			}
		}
		return offsetX;
	}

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

	public double calculateZOffset(BoundingBox3 other, double offsetZ) {
		if (other.maxX > this.minX && other.minX < this.maxX && other.maxY > this.minY && other.minY < this.maxY) {
			if (offsetZ > 0.0 && other.maxZ <= this.minZ) {
				offsetZ = Math.min(offsetZ, this.minZ - other.maxZ);
			} else if (offsetZ < 0.0 && other.minZ >= this.maxZ) {
				offsetZ = Math.max(offsetZ, this.maxZ - other.minZ);
			}
		}
		return offsetZ;
	}

	/**
	 * True when the boxes overlap with positive volume; boxes that only touch do not intersect.
	 */
	public boolean intersectsWith(BoundingBox3 other) {
		return other.maxX > this.minX && other.minX < this.maxX && other.maxY > this.minY && other.minY < this.maxY
				&& other.maxZ > this.minZ && other.minZ < this.maxZ;
	}

	public boolean intersects(BoundingBox3 other) {
		return this.intersectsWith(other);
	}

	public boolean isVecInside(Vec32 vec) {
		return vec.x > this.minX && vec.x < this.maxX && vec.y > this.minY && vec.y < this.maxY && vec.z > this.minZ && vec.z < this.maxZ;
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

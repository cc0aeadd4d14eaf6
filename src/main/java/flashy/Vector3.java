/*
 * A mutable three-component double vector: floor, add and offset return new instances, while the
 * setters change this one and return it for chaining.
 */
package flashy;

public final class Vector3 {

	private double x, y, z;

	public Vector3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double distanceSquared(Vector3 to) {
		// The squared Euclidean distance avoids a square root; (0,0,0) to (1,2,2) gives 1 + 4 + 4
		// = 9.
		return Math.pow((to.x - x), 2) + Math.pow((to.y - y), 2) + Math.pow((to.z - z), 2);
	}

	// Floor
	public Vector3 floor() {
		return new Vector3(Math.floor(x), Math.floor(y), Math.floor(z));
	}

	// Add
	public Vector3 add(Vector3 add) {
		return offset(add.getX(), add.getY(), add.getZ());
	}
	
	// Offset
	public Vector3 offset(double x2, double y2, double z2) {
		return new Vector3(x + x2, y + y2, z + z2);
	}

	// To string
	@Override
	public String toString() {
		return "[" + x + ";" + y + ";" + z + "]";
	}

	// Getters
	public double getX() {
		return x;
	}
	public double getY() {
		return y;
	}
	public double getZ() {
		return z;
	}

	// Setters
	public Vector3 setX(double x) {
		this.x = x;
		return this;
	}
	public Vector3 setY(double y) {
		this.y = y;
		return this;
	}
	public Vector3 setZ(double z) {
		this.z = z;
		return this;
	}

	/**
	 * Passes the current components to a new Vec32, so later setter calls here do not affect it.
	 */
	public Vec32 toVec3() {
		return new Vec32(x, y, z);
	}

}

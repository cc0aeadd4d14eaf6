/*
 * Holds an ordered array of nodes from start to goal, plus a nextIndex cursor that followers
 * advance through. setLength can shorten the usable length so trailing nodes are ignored without
 * touching the array. getPosition turns a node into a world position centred for an entity's
 * width.
 */
package flashy;

public class Path {

    private final Node2[] points;
    private int length;
    private int nextIndex;

    public int getLength() {
        return this.length;
    }

    public Vec32 getPosition(Entity m, int i) {
        // The integer part of width+1 is halved. A width of 0.6 gives (int)1.6 = 1, an offset of
        // 0.5, so the point lands at the block centre.
        double x = (double) this.points[i].x + (double) (int) (m.width + 1.0F) * 0.5D;
        double y = (double) this.points[i].y;
        double z = (double) this.points[i].z + (double) (int) (m.width + 1.0F) * 0.5D;
        return new Vec32(x, y, z);
    }

	public boolean isSamePath(Path val) {
		if(val == null) return false;
        // Compares node coordinates element by element over the whole array, ignoring length and
        // nextIndex.
        if(val.points.length != this.points.length) return false;
        for(int i = 0; i < this.points.length; ++i) {
            if(this.points[i].x != val.points[i].x) return false;
            if(this.points[i].y != val.points[i].y) return false;
            if(this.points[i].z != val.points[i].z) return false;
        }
        return true;
    }

	public Node2 getPoint(int i) {
		return this.points[i];
	}

    public Path(Node2[] path) {
		this.points = path;
		this.length = path.length;
	}

    public Vec32 getCurrentPosition(Entity m) {
        return this.getPosition(m, this.nextIndex);
    }

	public Node2 getEndPoint() {
		return this.length > 0 ? this.points[this.length - 1] : null;
	}

	public void setLength(int len) {
		this.length = len;
	}

	public void setIndex(int ix) {
		this.nextIndex = ix;
	}

    public int getIndex() {
        return this.nextIndex;
    }

    public void advance() {
        this.nextIndex += 1;
    }

    public boolean isFinished() {
        // This is also true for an empty path, where length is 0.
        return this.nextIndex >= this.length;
    }

	public boolean isEndAt(Vec32 vec) {
		Node2 end = this.getEndPoint();
        // Only x and z are compared, after truncating the vector to int, so any y matches.
        return end == null ? false : end.x == (int) vec.x && end.z == (int) vec.z;
    }
}

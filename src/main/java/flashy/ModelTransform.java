/*
 * Holds an origin, offset and scale vector in final fields, each copied into a new Vector3f on
 * construction, with equality and hashing over all three; IDENTITY has a zero origin and offset
 * and a unit scale.
 */
package flashy;

import org.lwjgl.util.vector.Vector3f;

public class ModelTransform {

    public final Vector3f origin;
    public final Vector3f offset;

    public static final ModelTransform IDENTITY = new ModelTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0f, 1.0f, 1.0f));

    public ModelTransform(Vector3f origin, Vector3f offset, Vector3f scale) {
        this.origin = new Vector3f(origin);
        this.offset = new Vector3f(offset);
        this.scale = new Vector3f(scale);
    }

    @Override
    public int hashCode() {
        // Folds the three vector hashes with multiplier 31 in the order origin, offset, scale, so
        // two transforms that equals accepts also hash alike.
        return 31 * (31 * origin.hashCode() + offset.hashCode()) + scale.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (getClass() != obj.getClass()) return false;
        ModelTransform other = (ModelTransform) obj;
        return origin.equals(other.origin) && scale.equals(other.scale) && offset.equals(other.offset);
    }

    public final Vector3f scale;
}

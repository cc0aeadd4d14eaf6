/*
 * A position plus u and v texture coordinates. remap returns a new vertex with new coordinates and
 * leaves the original vertex unchanged.
 */
package flashy;

public class TexturedVertex {
    public float v;
    public float u;
    public Vec32 position;

    public TexturedVertex(float x, float y, float z, float u, float v) {
        this(new Vec32(x, y, z), u, v);
    }

    public TexturedVertex remap(float f, float f2) {
        return new TexturedVertex(this, f, f2);
    }

    public TexturedVertex(TexturedVertex texturedVertex, float f, float f2) {
        // The position object is shared rather than copied, so changing its fields affects every
        // vertex that was remapped from it.
        this.position = texturedVertex.position;
        this.u = f;
        this.v = f2;
    }

    public TexturedVertex(Vec32 vec3, float u, float v) {
        this.position = vec3;
        this.u = u;
        this.v = v;
    }
}

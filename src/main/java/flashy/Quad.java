/*
 * Holds the vertices of one textured face. The seven-argument constructor assigns texture
 * coordinates to the four corners, and reverse flips the vertex order. draw computes a face normal
 * from the first three positions, writes four vertices with position, texture coordinates and that
 * normal to a builder, and then asks the render manager to render a frame.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class Quad {
    public TexturedVertex[] vertices;
    private static final long key = CachedNode.combine(0x8222fdf09d55a939L ^ 0xdc0dfcc391a70308L, 0xd377c7275183c2b5L ^ 0x7d6722ae1cd2e74fL, MethodHandles.lookup().lookupClass()).findNext(0x88d6796e4bf6a74fL ^ 0x88d6794a8471f17fL);
    private static boolean assertionsOff;
    public int vertexCount;
    private boolean flipped;

    public Quad(TexturedVertex[] vertexArray) {
        this.vertices = vertexArray;
        // reverse keeps the array length, so vertexCount stays in step with the array.
        this.vertexCount = vertexArray.length;
    }

    public void reverse() {
        // reverse writes into a new array, so the array passed to the constructor is left
        // unchanged; for example, [a,b,c,d] becomes [d,c,b,a].
        TexturedVertex[] reversedVertices = new TexturedVertex[this.vertices.length];
        int n = 0;
        if (assertionsOff) {
            throw null;
        }
        while (n < this.vertices.length) {
            reversedVertices[n] = this.vertices[this.vertices.length - n - 1];
            ++n;
        }
        this.vertices = reversedVertices;
    }

    /**
     * Needs at least four vertices. The remapped vertices are written back into vertexArray, the
     * same array this(vertexArray) stored, so this.vertices sees them. f3 and f are 0 divided by
     * the texture size, so they add nothing (or NaN if the size is 0).
     */
    public Quad(TexturedVertex[] vertexArray, int textureWidth, int bottomV, int leftU, int rightV, float textureWidthFloat, float textureHeightFloat) {
        this(vertexArray);
        float f3 = 0.0f / textureWidthFloat;
        float f = 0.0f / textureHeightFloat;
        // Vertices 0 and 3 take leftU as u and vertices 1 and 2 take textureWidth; vertices 0 and
        // 1 take bottomV as v and vertices 2 and 3 take rightV. Each value is divided by the float
        // texture size.
        vertexArray[0] = vertexArray[0].remap((float) leftU / textureWidthFloat - f3, (float) bottomV / textureHeightFloat + f);
        vertexArray[1] = vertexArray[1].remap((float) textureWidth / textureWidthFloat + f3, (float) bottomV / textureHeightFloat + f);
        vertexArray[2] = vertexArray[2].remap((float) textureWidth / textureWidthFloat + f3, (float) rightV / textureHeightFloat - f);
        vertexArray[3] = vertexArray[3].remap((float) leftU / textureWidthFloat - f3, (float) rightV / textureHeightFloat - f);
    }

    public void draw(VertexBuilder vertexBatch, float scale) {
        Vec32 vec3 = this.vertices[1].position.subtract(this.vertices[0].position);
        Vec32 vec32 = this.vertices[1].position.subtract(this.vertices[2].position);
        boolean bl = Flags.bypass();
        // The normal is (v1-v2) x (v1-v0), normalized; when the flipped field is true it is
        // negated below.
        Vec32 vec33 = vec32.cross(vec3).normalize();
        float f = (float) vec33.x;
        float f2 = (float) vec33.y;
        float f3 = (float) vec33.z;
        int n = this.flipped ? 1 : 0;
        if (!bl) {
            if (n != 0) {
                if (assertionsOff) {
                    throw null;
                }
                f = -f;
                f2 = -f2;
                f3 = -f3;
            }
            // Starts the builder in mode 7 with position, texture and normal data per vertex, then
            // sets n to 0 so all four vertices are written.
            vertexBatch.initialize(7, VertexFormats.POSITION_TEX_NORMAL);
            n = 0;
        }
        // with the bypass flag set, the first vertex is emitted before the bound check
        boolean drawFirst = bl;
        // Writes vertices n through 3 only, so vertices beyond the fourth are never drawn whatever
        // vertexCount holds.
        while (drawFirst || n < 4) {
            drawFirst = false;
            TexturedVertex texturedVertex = this.vertices[n];
            vertexBatch.putPosition(texturedVertex.position.x * scale, texturedVertex.position.y * scale, texturedVertex.position.z * scale).putScaledTexCoords(texturedVertex.u, texturedVertex.v).putPositionFloats(f, f2, f3).nextVertex();
            ++n;
        }
        // This call runs once for each quad drawn.
        RenderManager.getInstance().renderFrame();
    }
}

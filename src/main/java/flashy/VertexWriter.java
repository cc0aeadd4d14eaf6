/*
 * Forwards vertex data to the state of a RenderManager fetched once when the class loads.
 * Positions and texture coordinates chain by returning this, while color, normal, lightmap and
 * endVertices calls go straight to the state, and finish renders the frame.
 */
package flashy;

public class VertexWriter {
    public static final VertexWriter INSTANCE = new VertexWriter();
    /**
     * The field is public and not final, so reassigning it redirects the calls of every
     * VertexWriter.
     */
    public static RenderManager tessellator = RenderManager.getInstance();

    public VertexWriter texCoord(double x, double y) {
        tessellator.getState().tex(x, y);
        return this;
    }

    public VertexWriter vertex(double x, double y, double z) {
        tessellator.getState().pos(x, y, z);
        return this;
    }

    public void finish() {
        tessellator.renderFrame();
    }

    public void setLightmap(short u, short v) {
        tessellator.getState().lightmap(u, v);
    }

    public void setColor3(float r, float g, float b) {
        tessellator.getState().colorRgb(r, g, b);
    }

    public void setColor4(float r, float g, float b, float a) {
        tessellator.getState().colorRgba(r, g, b, a);
    }

    public void setNormal(double x, double y, double z) {
        tessellator.getState().normal(x, y, z);
    }

    public VertexBuffer2 createBuffer(int offset, int size, int mode, int formatOffset) {
        // Each call wraps the state's new buffer in a fresh VertexBuffer2.
        return new VertexBuffer2(tessellator.getState().createBuffer(offset, size, mode, formatOffset));
    }

    public void endVertices() {
        tessellator.getState().endVertex();
    }

    public void bindItemList(int attribIndex, ItemList4 list) {
        // Only the list's Layout reaches the state; the ItemList4 wrapper stays here.
        tessellator.getState().bindList(attribIndex, list.getDelegate());
    }
}

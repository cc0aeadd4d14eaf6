/*
 * Builds an axis-aligned box from eight corner vertices and six textured quads, and draws the
 * quads to a VertexBuilder. The constructor keeps the unexpanded bounds in the min and max fields
 * and pushes the corners outward by sizeAdd. It can swap the X extremes to mirror the box, then
 * maps each face onto a rectangle of the owning part's texture. render draws the quads in array
 * order, and setName returns this for chaining.
 */
package flashy;

public class TexturedCuboid {
   private TexturedVertex[] vertices;
   private Quad[] quads;
   public final float minX;
   public final float minY;
   public final float minZ;
   public final float maxX;
   public final float maxY;
   public final float maxZ;
   public String name;

   public TexturedCuboid(ModelPart model, int textureOffsetX, int textureOffsetY, float originX, float originY, float originZ, int sizeX, int sizeY, int sizeZ, float sizeAdd) {
      // When no mirror flag is given, the part's flipped setting decides.
      this(model, textureOffsetX, textureOffsetY, originX, originY, originZ, sizeX, sizeY, sizeZ, sizeAdd, model.flipped);
   }

   public TexturedCuboid(ModelPart modelRenderer, int textureOffsetX, int textureOffsetY, float originX, float originY, float originZ, int sizeX, int sizeY, int sizeZ, float sizeAdd, boolean mirorIn) {
      // The bounds are stored before sizeAdd is applied. For example, origin -1, size 2 and
      // sizeAdd 0.5 give minX -1 and maxX 1, while the corners sit at -1.5 and 1.5.
      this.minX = originX;
      this.minY = originY;
      this.minZ = originZ;
      this.maxX = originX + sizeX;
      this.maxY = originY + sizeY;
      this.maxZ = originZ + sizeZ;
      this.vertices = new TexturedVertex[8];
      this.quads = new Quad[6];
      float f = originX + sizeX;
      float f1 = originY + sizeY;
      float f2 = originZ + sizeZ;
      originX = originX - sizeAdd;
      originY = originY - sizeAdd;
      originZ = originZ - sizeAdd;
      f = f + sizeAdd;
      f1 = f1 + sizeAdd;
      f2 = f2 + sizeAdd;
      // Swapping the X extremes mirrors the box but turns every face's winding inside out. The
      // reverse loop at the end undoes that.
      if (mirorIn) {
         float f3 = f;
         f = originX;
         originX = f3;
      }

      // Vertices 0-3 lie on the near Z plane and 4-7 on the far one, each going around its face in
      // the same order.
      TexturedVertex texturedvertex7 = new TexturedVertex(originX, originY, originZ, 0.0F, 0.0F);
      TexturedVertex texturedvertex = new TexturedVertex(f, originY, originZ, 0.0F, 8.0F);
      TexturedVertex texturedvertex1 = new TexturedVertex(f, f1, originZ, 8.0F, 8.0F);
      TexturedVertex texturedvertex2 = new TexturedVertex(originX, f1, originZ, 8.0F, 0.0F);
      TexturedVertex texturedvertex3 = new TexturedVertex(originX, originY, f2, 0.0F, 0.0F);
      TexturedVertex texturedvertex4 = new TexturedVertex(f, originY, f2, 0.0F, 8.0F);
      TexturedVertex texturedvertex5 = new TexturedVertex(f, f1, f2, 8.0F, 8.0F);
      TexturedVertex texturedvertex6 = new TexturedVertex(originX, f1, f2, 8.0F, 0.0F);
      this.vertices[0] = texturedvertex7;
      this.vertices[1] = texturedvertex;
      this.vertices[2] = texturedvertex1;
      this.vertices[3] = texturedvertex2;
      this.vertices[4] = texturedvertex3;
      this.vertices[5] = texturedvertex4;
      this.vertices[6] = texturedvertex5;
      this.vertices[7] = texturedvertex6;
      // Read once while the box is built, so the part's texture size must be set before the box is
      // added.
      int textureWidth = modelRenderer.textureWidth;
      int textureHeight = modelRenderer.textureHeight;

      // The +X face. For offset (0,0) and size 2x4x1, u runs 3..4 and v runs 1..5.
      this.quads[0] = new Quad(
         new TexturedVertex[] {texturedvertex4, texturedvertex, texturedvertex1, texturedvertex5},
         textureOffsetX + sizeZ + sizeX,
         textureOffsetY + sizeZ,
         textureOffsetX + sizeZ + sizeX + sizeZ,
         textureOffsetY + sizeZ + sizeY,
         textureWidth,
         textureHeight
      );

      // The -X face takes the leftmost sizeZ-wide column, so u runs 0..sizeZ.
      this.quads[1] = new Quad(
         new TexturedVertex[] {texturedvertex7, texturedvertex3, texturedvertex6, texturedvertex2},
         textureOffsetX,
         textureOffsetY + sizeZ,
         textureOffsetX + sizeZ,
         textureOffsetY + sizeZ + sizeY,
         textureWidth,
         textureHeight
      );

      // The face at the minimum Y sits above the strip, using u from sizeZ to sizeZ+sizeX and v
      // from 0 to sizeZ.
      this.quads[2] = new Quad(
         new TexturedVertex[] {texturedvertex4, texturedvertex3, texturedvertex7, texturedvertex},
         textureOffsetX + sizeZ,
         textureOffsetY,
         textureOffsetX + sizeZ + sizeX,
         textureOffsetY + sizeZ,
         textureWidth,
         textureHeight
      );

      // The face at the maximum Y sits next to it, with v running from sizeZ back to 0, so its
      // image is flipped vertically.
      this.quads[3] = new Quad(
         new TexturedVertex[] {texturedvertex1, texturedvertex2, texturedvertex6, texturedvertex5},
         textureOffsetX + sizeZ + sizeX,
         textureOffsetY + sizeZ,
         textureOffsetX + sizeZ + sizeX + sizeX,
         textureOffsetY,
         textureWidth,
         textureHeight
      );

      // The -Z face lies between the side columns, so the whole unwrap is 2*(sizeZ+sizeX) wide and
      // sizeZ+sizeY tall.
      this.quads[4] = new Quad(
         new TexturedVertex[] {texturedvertex, texturedvertex7, texturedvertex2, texturedvertex1},
         textureOffsetX + sizeZ,
         textureOffsetY + sizeZ,
         textureOffsetX + sizeZ + sizeX,
         textureOffsetY + sizeZ + sizeY,
         textureWidth,
         textureHeight
      );

      // The +Z face takes the rightmost column, after both side faces and the -Z face.
      this.quads[5] = new Quad(
         new TexturedVertex[] {texturedvertex3, texturedvertex4, texturedvertex5, texturedvertex6},
         textureOffsetX + sizeZ + sizeX + sizeZ,
         textureOffsetY + sizeZ,
         textureOffsetX + sizeZ + sizeX + sizeZ + sizeX,
         textureOffsetY + sizeZ + sizeY,
         textureWidth,
         textureHeight
      );

      // Runs only after all six quads exist, so every face is reversed once.
      if (mirorIn) {
         for (int i = 0; i < this.quads.length; i++) {
            this.quads[i].reverse();
         }
      }
   }

   public void render(VertexBuilder renderer, float scale) {
      // Quads are drawn in array order with the same scale.
      for (Quad quad : this.quads) {
          quad.draw(renderer, scale);
      }
   }

   /**
    * Returns this so a name can be chained onto the construction.
    */
   public TexturedCuboid setName(String name) {
      this.name = name;
      return this;
   }
}

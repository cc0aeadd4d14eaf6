/*
 * Holds one box of a model, given by its from and to corners, a map from face direction to
 * BakedFace, an optional rotation and a flipped flag. The constructor stores every field and then
 * calls applyFaces. applyFaces walks the face map, gets four UV numbers per face from computeUv,
 * and writes them into that face, so the BakedFace objects passed in are changed in place.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

import org.lwjgl.util.vector.Vector3f;

public class CubeElement
{
   // class key, resolved once when the class is loaded
   private static final long seed = CachedNode.combine(0x25204e155e6b4215L ^ 0xbccb9ee2948f9c6dL, 0x3bc1cb454a999da4L ^ 0x5f027fd7326214f3L, MethodHandles.lookup().lookupClass()).findNext(0x722e33562f9b8b3eL ^ 0x722e83a9afc19886L);
   public final Vector3f from;
   public final Vector3f to;
   /**
    * Keys are Direction2 values and values are BakedFace objects; the constructor overwrites each
    * face's uv, so anything else holding the same faces sees the new values.
    */
   public final Map faces;
   public final FaceRotation rotation;
   public final boolean flipped;

   public CubeElement(
      Vector3f parFrom,
      Vector3f parTo,
      Map parFaces,
      FaceRotation parRotation,
      boolean parFlipped)
   {
      this.from     = parFrom;
      this.to       = parTo;
      this.faces    = parFaces;
      this.rotation = parRotation;
      this.flipped  = parFlipped;
      // Must run after the assignments above, because computeUv reads from and to.
      this.applyFaces();
   }

   private void applyFaces()
   {
      Iterator faceIter = this.faces.entrySet().iterator();

      while (faceIter.hasNext())
      {
         Map.Entry entry = (Map.Entry)faceIter.next();
         float[] uvs     = this.computeUv((Direction2)entry.getKey());

         ((BakedFace)entry.getValue()).uv.initValues(uvs);
      }
   }

   // UV bounds of the element projected onto the plane of the given face
   private float[] computeUv(Direction2 direction)
   {
      // Each case returns the first corner then the second; the side faces use 16 minus y so V
      // grows downward, e.g. from (0,0,0) to (16,8,16) on NORTH gives {0, 8, 16, 16}.
      switch (direction)
      {
      case DOWN:
      case UP:
         float[] horizontal = new float[] 
                 {
                    this.from.x, 
                    this.from.z, 
                    this.to.x, 
                    this.to.z
                 };
         return horizontal;

      case NORTH:
      case SOUTH:
         float[] alongX = new float[] 
                 {
                    this.from.x, 
                    16.0F - this.to.y, 
                    this.to.x, 
                    16.0F - this.from.y
                 };
         return alongX;

      case WEST:
      case EAST:
         float[] alongZ = new float[] 
                          {
                             this.from.z, 
                             16.0F - this.to.y, 
                             this.to.z, 
                             16.0F - this.from.y
                          };
         return alongZ;

      default:
         throw new NullPointerException();
      }
   }
}

/*
 * Builds a cube-shaped model with one baked quad per Direction2 side, textured with a single
 * sprite and tint index. createModelByName resolves the sprite by name from the block texture map,
 * then calls createModel. createModel calls createQuad once per side and puts each quad in its own
 * list. It wraps those lists, an empty general list, the sprite and the default pose in a
 * Pipeline.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector3f;

public class ModelBuilder
{
  private static final long lookupKey;
  
  public static Handle createModel(AnimatedSprite sprite, int tintIndex)
  {
    long l = lookupKey ^ (0x5b7346bf9191f1fbL ^ 0x5b736bbab6299cb6L);
    boolean active = Flags.isActive();
    ArrayList<BakedQuad> generalQuads = new ArrayList();
    Direction2[] sides = Direction2.values();
    List<List<BakedQuad>> faceQuads = new ArrayList(sides.length);
    // While active, the first side is built before the bounds check.
    for (int i = 0; (active && i == 0) || (i < sides.length); i++)
    {
      // Lists are added in values() order, so faceQuads entry i belongs to sides[i].
      Direction2 side = sides[i];
      ArrayList<BakedQuad> sideQuads = new ArrayList();
      BakedQuad quad = createQuad(side, sprite, tintIndex);
      sideQuads.add(quad);
      faceQuads.add(sideQuads);
    }
    // generalQuads stays empty, so all geometry is per side, and both boolean flags passed here
    // are true.
    return new Pipeline(generalQuads, faceQuads, (int)((long) 1361538968 ^ 1361538969) != 0, (int)((long) 215133597 ^ 215133596) != 0, sprite, BodyPose.DEFAULT);
  }

  public static Handle createModelByName(String spriteName, int tintIndex)
  {
    AnimatedSprite sprite = GameContext.getInstance().getTextureMapBlocks().getLoadedSprite(spriteName);
    return createModel(sprite, tintIndex);
  }

  private static BakedQuad createQuad(Direction2 side, AnimatedSprite sprite, int tintIndex)
  {
    // The quad spans 0 to 16 on every axis, and uv covers the full 0 to 16 texture range.
    Vector3f from = new Vector3f(0.0F, 0.0F, 0.0F);
    Vector3f to = new Vector3f(16.0F, 16.0F, 16.0F);
    float[] uv = { 0.0F, 0.0F, 16.0F, 16.0F };
    QuadSource uvSpec = new QuadSource(uv, (int)((long) 580729895 ^ 580729895));
    // The face's texture key is "#" followed by the side's name, and the tint index is passed
    // through unchanged.
    BakedFace face = new BakedFace(side, tintIndex, "#" + side.getName(), uvSpec);
    BlockRotation rotation = BlockRotation.IDENTITY;
    // Baked with identity rotation and a null argument, followed by false and then true flags.
    BakedQuad quad = new QuadBaker().bakeQuad(from, to, face, sprite, side, rotation, null, (int)((long) -207218967 ^ -207218967) != 0, (int)((long) 1727164055 ^ 1727164054) != 0);
    return quad;
  }
  
  static
  {
    lookupKey = CachedNode.of(0xa8f913d7cc3f0eb8L ^ 0x37fd2357d126c693L,
        0x712a2f8c93d3e6bbL ^ 0x88fe3aaeb9cfa566L, MethodHandles.lookup().lookupClass())
        .resolve(0x56be0a970871b40dL ^ 0x56be1c01eb1f6367L);
  }
}

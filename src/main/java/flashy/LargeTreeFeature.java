package flashy;

import java.util.Random;

/**
 * The base of the large (2x2 trunk) trees: keeps the height range and the trunk and leaf states
 * its subclasses are built with, under the names they read them by. The leaf-layer methods place
 * nothing (the project does not hold the leaf shape) and the room check always allows the tree.
 */
public abstract class LargeTreeFeature extends AbstractGate
{
  protected final int baseHeight;
  protected final int extraHeight;
  protected final BindingState woodState;
  protected final BindingState leavesState;
  // the trunk state under the name SurfaceFeature reads it by
  protected final BindingState fillState;

  public LargeTreeFeature(boolean notify, int baseHeight, int extraHeight, BindingState woodState, BindingState leavesState)
  {
    super(notify);
    this.baseHeight = baseHeight;
    this.extraHeight = extraHeight;
    this.woodState = woodState;
    this.leavesState = leavesState;
    this.fillState = woodState;
  }

  /** The trunk height: baseHeight plus up to extraHeight - 1. */
  protected int randomSpread(Random random)
  {
    int height = this.baseHeight;
    if (this.extraHeight > 1)
      height += random.nextInt(this.extraHeight);
    return height;
  }

  protected int rollRange(Random random)
  {
    return this.randomSpread(random);
  }

  /** Whether the tree may grow here: the project holds no room or soil test, so always. */
  protected boolean placeSpread(World world, Random random, Vector32 pos, int height)
  {
    return true;
  }

  protected boolean placeSurface(World world, Random random, Vector32 pos, int height)
  {
    return this.placeSpread(world, random, pos, height);
  }

  /** A leaf layer of the given radius around pos: places nothing (see the class comment). */
  protected void placeAt(World world, Vector32 pos, int radius)
  {
  }

  protected void placeBlock(World world, Vector32 pos, int radius)
  {
    this.placeAt(world, pos, radius);
  }

  protected void setBlock(World world, Vector32 pos, BindingState state)
  {
    this.placeState(world, pos, state);
  }
}

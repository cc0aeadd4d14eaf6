/*
 * Builds a spruce structure on top of LargeTreeFeature, passing fixed log and leaf states to the
 * parent. tick rolls a height, calls placeSurface, then fills the column above vec with fillState.
 * On the client-flag path, tick also calls placeColumn and fills a 2x2 column. tweak turns grass
 * or stone around the base into surfaceBlock through placeAround and placeEdges.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SurfaceFeature
  extends LargeTreeFeature
{
  private static final BindingState bottomBlock = Blocks.Leaves.getDefaultState().withValue(VariantBlock2.VARIANT, WoodType.SPRUCE).withValue(LeafBlock.decayable, Boolean.valueOf(false));
  private static final BindingState topBlock = Blocks.Log.getDefaultState().withValue(BlockProcessor.typeKey, WoodType.SPRUCE);
  /**
   * Set by the constructor and read only in placeColumn, where it picks extraHeight instead of 3
   * as the base height.
   */
  private boolean coverSnow;
  private static final BindingState surfaceBlock = Blocks.Stone.getDefaultState().withValue(DataWatcher.modeKey, DataWatcher.Mode.SURFACE);
  private static final long salt = CachedNode.combine(0x85C481BB538FFA45L, 0x8070D0A9E4E5F427L, MethodHandles.lookup().lookupClass()).findNext(0xC14C820A53F8L);
  
  @Override
  public void tweak(World world, Random rand, Vector32 vec)
  {
    // The four patch centres are one step west or two steps east of vec, and one step north or two
    // steps south.
    placeAround(world, vec.west().north());
    placeAround(world, vec.scaleEast(2).north());
    placeAround(world, vec.west().scaleSouth(2));
    placeAround(world, vec.scaleEast(2).scaleSouth(2));
    for (int i = 0; i < 5; i++)
    {
      // A roll of 0..63 picks a cell in an 8x8 grid centred near vec. For example, roll 19 gives
      // dx 3 and dz 2, which is offset (0,0,-1). Tries that miss the ring are dropped, so up to
      // five extra patches are placed.
      int roll = rand.nextInt(64);
      int dx = roll % 8;
      int dz = roll / 8;
      // only spots on the outer ring of the 8x8 area
      if ((dx == 0) || (dx == 7) || (dz == 0) || (dz == 7)) {
        placeAround(world, vec.offset(-3 + dx, 0, -3 + dz));
      }
    }
  }
  
  private void placeColumn(World w, int x, int z, int topY, int bottomY, Random r)
  {
    long key = salt ^ 0x39178E48574L;
    // With the base of 3, heights run from 3 to 7.
    int height = r.nextInt(5) + (coverSnow ? extraHeight : 3);
    
    int lastOffset = 0;
    for (int y = topY - height; y <= topY; y++)
    {
      int posOffset = topY - y;
      // Rows run from the bottom up, so posOffset falls from height to 0. For height 4, posOffsets
      // 4..0 give floor(3.5, 2.625, 1.75, 0.875, 0) = 3, 2, 1, 0, 0 added to bottomY.
      int offset = bottomY + FastMath.floor((float) posOffset / height * 3.5F);
      int extra = 0;
      // A row that repeats the previous row's offset on an even y is raised by one, which staggers
      // the steps. The top row, with posOffset 0, is never raised.
      if ((posOffset > 0) && (offset == lastOffset) && ((y & 0x1) == 0)) {
        extra = 1;
      }
      placeAt(w, new Vector32(x, y, z), offset + extra);
      lastOffset = offset;
    }
  }
  
  private void placeEdges(World w, Vector32 pos)
  {
    // The scan runs from two above pos down to three below and changes at most one block. It stops
    // at the first grass or stone, which it replaces with surfaceBlock. Below pos it also stops at
    // any block whose material is not STATE_17.
    for (int off = 2; off >= -3; off--)
    {
      Vector32 offPos = pos.scaleUp(off);
      Block block = w.getState(offPos).getType();
      
      if ((block != Blocks.GRASS) && (block != Blocks.Stone)) {
        if ((block.getMaterial() != BlockState2.STATE_17) && (off < 0)) {
          break;
        }
      } else {
        placeState(w, offPos, surfaceBlock);
        break;
      }
    }
  }
  
  public SurfaceFeature(boolean feature, boolean coverSnow)
  {
    super(feature, 13, 15, topBlock, bottomBlock);
    this.coverSnow = coverSnow;
  }
  
  @Override
  public boolean tick(World world, Random rand, Vector32 vec)
  {
    long key = salt ^ 0x2718FF604B68L;
    boolean isClient = Flags.isClient();
    
    int corner = rollRange(rand);
    boolean placed = placeSurface(world, rand, vec, corner);
    if ((!placed) && (isClient)) {
      return false;
    }
    // without the client flag the first pass starts at the surface result and skips the bound check
    int off = placed ? 1 : 0;
    if (isClient) {
      placeColumn(world, vec.getX(), vec.getZ(), vec.getY() + corner, 0, rand);
      off = 0;
    }
    for (boolean first = !isClient; first || (off < corner); off++)
    {
      first = false;
      Block block = world.getState(vec.scaleUp(off)).getType();
      if ((block.getMaterial() == BlockState2.STATE_17) || ((isClient) && (block.getMaterial() == BlockState2.STATE_18))) {
        placeState(world, vec.scaleUp(off), fillState);
      }
      // The side columns stop one row below the top, so the highest row fills only the centre.
      if (off < corner - 1) {
        if (isClient)
        {
          block = world.getState(vec.offset(1, off, 0)).getType();
          if ((block.getMaterial() == BlockState2.STATE_17) || (block.getMaterial() == BlockState2.STATE_18)) {
            placeState(world, vec.offset(1, off, 0), fillState);
          }
          block = world.getState(vec.offset(1, off, 1)).getType();
          if ((block.getMaterial() == BlockState2.STATE_17) || (block.getMaterial() == BlockState2.STATE_18)) {
            placeState(world, vec.offset(1, off, 1), fillState);
          }
          block = world.getState(vec.offset(0, off, 1)).getType();
          if ((block.getMaterial() == BlockState2.STATE_17) || (block.getMaterial() == BlockState2.STATE_18)) {
            placeState(world, vec.offset(0, off, 1), fillState);
          }
        }
        else
        {
          // the x neighbour is checked, the z neighbour is filled
          block = world.getState(vec.offset(1, off, 0)).getType();
          if (block.getMaterial() == BlockState2.STATE_17) {
            placeState(world, vec.offset(0, off, 1), fillState);
          }
        }
      }
    }
    return true;
  }
  
  /**
   * Covers a 5x5 square minus its corners, 21 positions, each scanned vertically by placeEdges.
   */
  private void placeAround(World world, Vector32 pos)
  {
    for (int dx = -2; dx <= 2; dx++) {
      for (int dz = -2; dz <= 2; dz++) {
        // the four corners are skipped
        if ((Math.abs(dx) != 2) || (Math.abs(dz) != 2)) {
          placeEdges(world, pos.offset(dx, 0, dz));
        }
      }
    }
  }
}

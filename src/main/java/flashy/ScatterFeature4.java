/*
 * Scatters plant blocks near a position: tick makes 64 random tries and sets the plant's default
 * state wherever the checks pass. It returns true even if nothing was placed.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ScatterFeature4
  extends TickAction
{
  private static final long salt = CachedNode.combine(0x93D9A6F42DFB2FC8L, 0x266540F947F7469BL, MethodHandles.lookup().lookupClass()).findNext(0x48F9A8E229E4L);
  
  @Override
  public boolean tick(World wd, Random r, Vector32 pos)
  {
    long key = salt ^ 0x3680FC235294L;
    boolean isClient = Flags.isRemote();
    for (int i = 0; i < 64; i++)
    {
      // Each offset is the difference of two draws, so x and z span -7..7 and y spans -3..3,
      // weighted toward the centre. For example, 5-1 gives +4.
      Vector32 next = pos.offset(r.nextInt(8) - r.nextInt(8), r.nextInt(4) - r.nextInt(4), r.nextInt(8) - r.nextInt(8));
      Block b = Blocks.Plant;
      if (((isClient) && (b == Blocks.GRASS)) || ((!isClient) && (b.canPlaceAt(wd, next)) && (wd.getState(next.down()).getType() == Blocks.GRASS))) {
        wd.setState(next, Blocks.Plant.getDefaultState(), 2);
      }
    }
    return true;
  }
}

/*
 * Places a small piece in local coordinates with x and z from 0 to 7: tryPlace fills floor-state
 * walls and a top band, then clears two-by-two openings on the sides the settings record as
 * linked. The clears run after the fills, so each opening cuts through wall placed just before.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SpawnRule extends AbstractStructurePiece {

  private static final long seed = CachedNode
    .combine(
      0xf3a2bcfc5eb53dfL ^ 0x9481606bf79dc483L,
      0xb662ab543a949fabL ^ 0x5ca6de2089bbff76L,
      MethodHandles.lookup().lookupClass()
    )
    .findNext(0x1a895ecfa8a1ff57L ^ 0x1a89c4c509227ffeL);

  // when set, carving an opening fails with a NullPointerException
  public static boolean disabled;

  public SpawnRule() {}

  public SpawnRule(Direction2 side, Cell cell) {
    super(0x33107514 ^ 0x33107515, side, cell, 0x837daf0e ^ 0x837daf0f, 0x43b4a661 ^ 0x43b4a660, 0xa2ca7d22 ^ 0xa2ca7d23);
  }

  @Override
  public boolean tryPlace(World world, Random random, BoundingBox box) {
    long val = seed ^ (0xd4f24d5f60c2e133L ^ 0xd4f22e4eba272c32L);

    // The open middle narrows from x 2-5 at y=2 to x 3-4 at y=3.
    fillRegionConditional(world, box, 0, 3, 0, 2, 3, 7, floorState, floorState, false);
    fillRegionConditional(world, box, 5, 3, 0, 7, 3, 7, floorState, floorState, false);
    fillRegionConditional(world, box, 0, 2, 0, 1, 2, 7, floorState, floorState, false);
    fillRegionConditional(world, box, 6, 2, 0, 7, 2, 7, floorState, floorState, false);

    // Side walls at x=0 and x=7 on y=1, then the whole z=7 end is closed from y 1 to 3.
    fillRegionConditional(world, box, 0, 1, 0, 0, 1, 7, floorState, floorState, false);
    fillRegionConditional(world, box, 7, 1, 0, 7, 1, 7, floorState, floorState, false);
    fillRegionConditional(world, box, 0, 1, 7, 7, 3, 7, floorState, floorState, false);

    boolean dbg = Flags.isActive();

    // Front face at z=0, leaving x 3-4 between the two pillars open.
    fillRegionConditional(world, box, 1, 1, 0, 2, 3, 0, floorState, floorState, false);
    fillRegionConditional(world, box, 5, 1, 0, 6, 3, 0, floorState, floorState, false);

    // while the flag is active no openings are carved; only the linkage is reported
    if (dbg) {
      return settings.linked[Direction2.POS_Z.index()];
    }
    // POS_Z opens the back wall across x 3-4, while NEG_X and POS_X open the side walls across z
    // 3-4, each for y 1-2.
    if (settings.linked[Direction2.POS_Z.index()]) {
      // disabled is checked only for linked sides, so with none linked it never throws.
      if (disabled) throw null;
      clearRegion(world, box, 3, 1, 7, 4, 2, 7, false);
      if (disabled) throw null;
    }
    if (settings.linked[Direction2.NEG_X.index()]) {
      if (disabled) throw null;
      clearRegion(world, box, 0, 1, 3, 1, 2, 4, false);
      if (disabled) throw null;
    }
    if (settings.linked[Direction2.POS_X.index()]) {
      if (disabled) throw null;
      clearRegion(world, box, 6, 1, 3, 7, 2, 4, false);
      if (disabled) throw null;
    }
    return true;
  }
}

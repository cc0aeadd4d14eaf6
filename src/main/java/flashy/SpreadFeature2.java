/*
 * Grows a large tree at pos: it picks a random height, stops if placeSpread rejects the spot, then
 * calls placeColumn at the top, adds angled side branches, and lays a 2x2 trunk with chance vines
 * on its outer faces. Each placement in the trunk goes through canReplace, so blocks it rejects
 * stay.
 */
package flashy;

import java.util.Random;

public class SpreadFeature2 extends LargeTreeFeature {
  private void placeColumn(World world, Vector32 pos, int height) {
    // Three calls, with height + 1 - y; for height 2 these are 5, 4, 3 as y goes -2, -1, 0.
    for(int y = -2; y <= 0; y++) {
      placeAt(world, pos.scaleUp(y), height + 1 - y);
    }
  }

  public SpreadFeature2(boolean notify, int baseHeight, int extraHeight,
    BindingState woodState, BindingState leavesState) {
    super(notify, baseHeight, extraHeight, woodState, leavesState);
  }

  private void placeWithChance(World world, Random random, Vector32 pos,
      BooleanProperty prop) {
    // nextInt(3) <= 0 holds only for 0, so one call in three places nothing and the rest place a
    // vine only into air.
    if(random.nextInt(3) <= 0) { return; }
    if(!world.isAir(pos)) { return; }
    setBlock(world, pos, Blocks.vine.getDefaultState().withValue(prop, true));
  }

  @Override
  public boolean tick(World world, Random random, Vector32 pos) {
    int spread = randomSpread(random);
    // Nothing is placed when placeSpread fails.
    if(!placeSpread(world, random, pos, spread)) { return false; }
    placeColumn(world, pos.scaleUp(spread), 2);

    // side branches, stepping down the trunk from near the top
    for(int top = pos.getY() + spread - 2 - random.nextInt(4);
        top > pos.getY() + spread / 2;
        top -= 2 + random.nextInt(4)) {
      // Branch tops start 2 to 5 below pos.y + spread and step down 2 to 5 more while above pos.y
      // + spread / 2; for spread 20 at y 64 the loop runs while top > 74.
      float angle = random.nextFloat() * (float) Math.PI * 2.0F;
      int cx = pos.getX() + (int) (0.5F + MathUtil.cos(angle) * 4.0F);
      int cz = pos.getZ() + (int) (0.5F + MathUtil.sin(angle) * 4.0F);

      for(int t = 0; t < 5; t++) {
        // t/2 is 0,0,1,1,2, so the branch rises from top-3 to top-1; the last step's cx, cz are
        // kept for the cluster.
        cx = pos.getX() + (int) (1.5F + MathUtil.cos(angle) * t);
        cz = pos.getZ() + (int) (1.5F + MathUtil.sin(angle) * t);
        setBlock(world, new Vector32(cx, top - 3 + t / 2, cz), woodState);
      }

      int h = 1 + random.nextInt(2);
      int end = top;
      for(int ty = top - h; ty <= end; ty++) {
        // m runs from -h to 0, so with h 2 placeBlock gets 3, 2, 1 upward.
        int m = ty - end;
        placeBlock(world, new Vector32(cx, ty, cz), 1 - m);
      }
    }

    // 2x2 trunk with vines on the outer faces
    for(int level = 0; level < spread; level++) {
      Vector32 trunk = pos.scaleUp(level);
      if(canReplace(world.getState(trunk).getType())) {
        setBlock(world, trunk, woodState);
        // The bottom level gets no vines.
        if(level > 0) {
          placeWithChance(world, random, trunk.west(), WireBlock2.EAST);
          placeWithChance(world, random, trunk.north(), WireBlock2.SOUTH);
        }
      }

      // The three other trunk columns stop one level below the one at pos.
      if(level < spread - 1) {
        Vector32 east = trunk.east();
        if(canReplace(world.getState(east).getType())) {
          setBlock(world, east, woodState);
          if(level > 0) {
            placeWithChance(world, random, east.east(), WireBlock2.WEST);
            placeWithChance(world, random, east.north(), WireBlock2.SOUTH);
          }
        }

        Vector32 southEast = trunk.south().east();
        if(canReplace(world.getState(southEast).getType())) {
          setBlock(world, southEast, woodState);
          if(level > 0) {
            placeWithChance(world, random, southEast.east(), WireBlock2.WEST);
            placeWithChance(world, random, southEast.south(), WireBlock2.NORTH);
          }
        }

        Vector32 south = trunk.south();
        if(canReplace(world.getState(south).getType())) {
          setBlock(world, south, woodState);
          if(level > 0) {
            placeWithChance(world, random, south.west(), WireBlock2.EAST);
            placeWithChance(world, random, south.south(), WireBlock2.NORTH);
          }
        }
      }
    }

    return true;
  }
}

package flashy;

import java.util.List;
import java.util.Random;

public class Crossing extends GeneratedPiece2 {
    private int variant;
    private boolean mirrored;

   @Override
protected void readTag(CompoundTag tag) {
      super.readTag(tag);
      this.variant = tag.getInt("");
      this.mirrored = tag.getBoolean("");
   }

   public Crossing(StructureStart start, int depth, Random random, BoundingBox box, Direction2 side) {
      super(start, depth);
      this.orientation = side;
      this.bounds = box;
      this.mirrored = random.nextBoolean();
      this.variant = random.nextInt(3);
   }

   public static Crossing createPiece(StructureStart start, List pieces, Random random, int x, int y, int z, Direction2 side, int depth) {
      BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 4, 6, 5, side);
      return isValidPlacement(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new Crossing(start, depth, random, box, side) : null;
   }

   public Crossing() {
   }

   @Override
protected void writeTag(CompoundTag tag) {
      super.writeTag(tag);
      tag.putInt("", this.variant);
      tag.putBoolean("", this.mirrored);
   }

   @Override
public boolean generate(World world, Random random, BoundingBox box) {
      // the piece is moved onto the ground level the first time it is generated
      if (this.slot < 0) {
         this.slot = this.countAvailable(world, box);
         if (this.slot < 0) {
            return true;
         }
         this.bounds.offset(0, this.slot - this.bounds.maxY + 6 - 1, 0);
      }

      fill(world, box, 1, 1, 1, 3, 5, 4, Blocks.air.defaultState(), Blocks.air.defaultState(), false);
      fill(world, box, 0, 0, 0, 3, 0, 4, Blocks.foundation.defaultState(), Blocks.foundation.defaultState(), false);
      fill(world, box, 1, 0, 1, 2, 0, 3, Blocks.floorInlay.defaultState(), Blocks.floorInlay.defaultState(), false);
      if (this.mirrored) {
         fill(world, box, 1, 4, 1, 2, 4, 3, Blocks.wall.defaultState(), Blocks.wall.defaultState(), false);
      } else {
         fill(world, box, 1, 5, 1, 2, 5, 3, Blocks.wall.defaultState(), Blocks.wall.defaultState(), false);
      }

      setBlock(world, Blocks.wall.defaultState(), 1, 4, 0, box);
      setBlock(world, Blocks.wall.defaultState(), 2, 4, 0, box);
      setBlock(world, Blocks.wall.defaultState(), 1, 4, 4, box);
      setBlock(world, Blocks.wall.defaultState(), 2, 4, 4, box);
      setBlock(world, Blocks.wall.defaultState(), 0, 4, 1, box);
      setBlock(world, Blocks.wall.defaultState(), 0, 4, 2, box);
      setBlock(world, Blocks.wall.defaultState(), 0, 4, 3, box);
      setBlock(world, Blocks.wall.defaultState(), 3, 4, 1, box);
      setBlock(world, Blocks.wall.defaultState(), 3, 4, 2, box);
      setBlock(world, Blocks.wall.defaultState(), 3, 4, 3, box);

      fill(world, box, 0, 1, 0, 0, 3, 0, Blocks.wall.defaultState(), Blocks.wall.defaultState(), false);
      fill(world, box, 3, 1, 0, 3, 3, 0, Blocks.wall.defaultState(), Blocks.wall.defaultState(), false);
      fill(world, box, 0, 1, 4, 0, 3, 4, Blocks.wall.defaultState(), Blocks.wall.defaultState(), false);
      fill(world, box, 3, 1, 4, 3, 3, 4, Blocks.wall.defaultState(), Blocks.wall.defaultState(), false);
      fill(world, box, 0, 1, 1, 0, 3, 3, Blocks.panel.defaultState(), Blocks.panel.defaultState(), false);
      fill(world, box, 3, 1, 1, 3, 3, 3, Blocks.panel.defaultState(), Blocks.panel.defaultState(), false);
      fill(world, box, 1, 1, 0, 2, 3, 0, Blocks.panel.defaultState(), Blocks.panel.defaultState(), false);
      fill(world, box, 1, 1, 4, 2, 3, 4, Blocks.panel.defaultState(), Blocks.panel.defaultState(), false);

      setBlock(world, Blocks.windowPane.defaultState(), 0, 2, 2, box);
      setBlock(world, Blocks.windowPane.defaultState(), 3, 2, 2, box);

      if (this.variant > 0) {
         setBlock(world, Blocks.lowerDecor.defaultState(), this.variant, 1, 3, box);
         setBlock(world, Blocks.upperDecor.defaultState(), this.variant, 2, 3, box);
      }

      setBlock(world, Blocks.air.defaultState(), 1, 1, 0, box);
      setBlock(world, Blocks.air.defaultState(), 1, 2, 0, box);
      placeFacing(world, box, random, 1, 1, 0, Direction2.fromMeta(metaFor(Blocks.door, 1)));

      // a step is only put in front of the entrance where the ground drops away
      if (getStateAt(world, 1, 0, -1, box).getType().material() == BlockState2.STATE_17 && getStateAt(world, 1, -1, -1, box).getType().material() != BlockState2.STATE_17) {
         setBlock(world, Blocks.step.stateFromMeta(metaFor(Blocks.step, 3)), 1, 0, -1, box);
      }

      for(int i = 0; i < 5; ++i) {
         for(int j = 0; j < 4; ++j) {
            clearUpwards(world, j, 6, i, box);
            fillDownwards(world, Blocks.foundation.defaultState(), j, -1, i, box);
         }
      }

      fillRow(world, box, 1, 1, 2, 1);
      return true;
   }
}

package flashy;

import java.util.Random;

/**
 * The one-cell monument room that PassiveRuleFactory builds for any cell left over. The project holds
 * no layout for its inside, so it gets what every room of the layout gets: the floor (when it is not
 * on the bottom level) and a ceiling at y 4 when no cell sits above.
 */
public class PassiveRule extends AbstractStructurePiece {
    public PassiveRule(Direction2 side, Cell cell, Random random) {
        super(1, side, cell, 1, 1, 1);
    }

    public PassiveRule() {
    }

    @Override
    public boolean tryPlace(World world, Random random, BoundingBox boundingBox) {
        if (this.settings.size / 25 > 0) {
            this.buildStructure(world, boundingBox, 0, 0, this.settings.linked[Direction2.DOWN.index()]);
        }
        if (this.settings.neighbors[Direction2.UP.index()] == null) {
            this.fillRegion(world, boundingBox, 1, 4, 1, 6, 4, 6, this.wallState);
        }
        return true;
    }
}

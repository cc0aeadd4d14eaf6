/*
 * Accepts every cell; create marks the cell and returns a PassiveRule built from the side, cell
 * and random source.
 */
package flashy;

import java.util.Random;

class PassiveRuleFactory implements PieceFactory {

  public static boolean disabled;

  @Override
  public AbstractStructurePiece create(Direction2 side, Cell cell, Random random) {
    cell.marked = true;
    return new PassiveRule(side, cell, random);
  }

  @Override
  public boolean matches(Cell cell) {
    return true;
  }
}

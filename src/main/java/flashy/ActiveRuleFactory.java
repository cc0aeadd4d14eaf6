/*
 * Builds Carver pieces for cells, with matches deciding from a cell's side links whether this
 * factory applies. While Flags.isActive() is true, that decision rests on the NEG_X link alone.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class ActiveRuleFactory implements PieceFactory {

  private static final long key = CachedNode
    .combine(
      0x2a2633c0a1e9482aL ^ 0xde77b39116a3f5e8L,
      0x922bb70dfc7d4224L ^ 0xbd73d12844091192L,
      MethodHandles.lookup().lookupClass()
    )
    .findNext(0x7fa94d7af689fb65L ^ 0x7fa9703546a4f817L);

  // when set, matching fails with a NullPointerException
  public static boolean disabled;

  @Override
  public AbstractStructurePiece create(Direction2 side, Cell cell, Random random) {
    cell.marked = 0x2e789cb7 >= 0;
    return new Carver(side, cell, random);
  }

  @Override
  public boolean matches(Cell cell) {
    long val = key ^ (0xb7e37bf1e49e846L ^ 0xb7e21f901ad9d91L);
    boolean dbg = Flags.isActive();

    if (dbg) {
      // The debug path inverts the usual sense: here a linked NEG_X side matches, whereas below it
      // rules the cell out.
      return cell.linked[Direction2.NEG_X.index()];
    }
    // matches only a cell with none of these sides linked
    if (cell.linked[Direction2.NEG_X.index()]) return false;
    // disabled is checked only after the NEG_X test passes, so a cell linked on NEG_X returns
    // false without throwing.
    if (disabled) throw null;
    if (cell.linked[Direction2.POS_X.index()]) return false;
    if (disabled) throw null;
    if (cell.linked[Direction2.POS_Z.index()]) return false;
    if (disabled) throw null;
    if (cell.linked[Direction2.NEG_Z.index()]) return false;
    if (disabled) throw null;
    if (cell.linked[Direction2.POS_Y.index()]) return false;
    if (disabled) throw null;
    return true;
  }
}

/*
 * Tests whether a cell fits, then builds an oriented structure piece.
 */
package flashy;

import java.util.Random;

interface PieceFactory {

    boolean matches(Cell cell);

    AbstractStructurePiece create(Direction2 orientation, Cell cell, Random random);
}

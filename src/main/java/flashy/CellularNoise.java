/*
 * Zooms a coarse parent grid up by four with a nearest-point rule. generate asks the parent for a
 * window a quarter the size of the area plus a margin. It treats each two-by-two group of
 * neighbouring parent samples as a quad whose four values sit at jittered corner points, drawn
 * from AreaLayer's nextInt after initPositionSeed. Each cell of the quad's 4 by 4 block in the
 * buffer cells takes the value of the corner strictly nearest to it, or bottomRight when none is.
 * After all quads are written, the requested window is copied row by row from cells into output,
 * offset by the low two bits of the shifted origin.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class CellularNoise
  extends AreaLayer
{
  /**
   * Tested before many steps of generate. When true, those steps execute throw null, which raises
   * a NullPointerException, so generate throws on its first row.
   */
  public static boolean checksDisabled;
  /**
   * Computed once during class initialisation from CachedNode.lookup, with this class as the
   * lookup class, followed by its resolve call.
   */
  private static final long decryptKey = CachedNode.lookup(0xD255C5527A8366A0L ^ 0x94A210BF4B53DBBBL, 0xCDCEFCD047AAFF77L ^ 0x2AF1FF6F656B535FL, MethodHandles.lookup().lookupClass())
  
    .resolve(0xE21C1ABA6D41734BL ^ 0xE21CF88DBDDBEB5CL);
  
  /**
   * The seed goes to AreaLayer. source becomes parent, the coarser layer that generate reads its
   * samples from.
   */
  public CellularNoise(long seed, AreaLayer source)
  {
    super(seed);
    this.parent = source;
  }
  
  /**
   * Returns the exception unchanged so handlers can write throw rethrow(e). The object that
   * propagates is the same one that was caught.
   */
  private static FlashyException rethrow(FlashyException exception)
  {
    return exception;
  }
  
  // Scales the parent layer up four times; each output cell takes the value of the nearest jittered corner point.
  @Override
  public int[] generate(int areaX, int areaY, int areaWidth, int areaHeight)
  {
    long key = decryptKey ^ (0xBBF99ABDBEF0AB0CL ^ 0xBBF98F21D4E8D518L);
    
    // Moves the window left and up by two, half of a quad's four-cell span. Every later use of
    // areaX and areaY, including the copy offset, works from these shifted values.
    areaX -= 2;
    areaY -= 2;
    // Shifting right by two divides by four rounding toward negative infinity, so negative
    // coordinates map to the parent cell that contains them. A shifted areaX of -3 gives parentX
    // -1, not 0.
    int parentX = areaX >> (int) ((long) -1339088902 ^ -1339088904);
    // Read once and tested throughout the loops below. These comments describe the path taken when
    // it is true.
    boolean flagValue = Flags.cellGuard();
    int parentY = areaY >> (int) ((long) 1695410983 ^ 1695410981);
    // The parent window is two samples wider than a quarter of the area: one for the right-hand
    // corners of the last quad and one to cover a copy offset of up to three. For areaWidth 16,
    // parentWidth is 6, giving 5 quads and cellWidth 20, and the copy reads columns at most 3 to
    // 18.
    int parentWidth = (areaWidth >> (int) ((long) -1993040899 ^ -1993040897)) + (int) ((long) 1513261701 ^ 1513261703);
    int parentHeight = (areaHeight >> (int) ((long) -1400017082 ^ -1400017084)) + (int) ((long) -1614526289 ^ -1614526291);
    // The parent result is indexed as parent[x + y * parentWidth], with x below parentWidth and y
    // below parentHeight.
    int[] parent = this.parent.generate(parentX, parentY, parentWidth, parentHeight);
    boolean flag = flagValue;
    // Each of the parentWidth - 1 quads spans four cells, so cellWidth is (parentWidth - 1) << 2.
    // The subtraction binds before the shift.
    int cellWidth = parentWidth - (int) ((long) -104493046 ^ -104493045) << (int) ((long) -1668662260 ^ -1668662258);
    // Holds four buffer rows for each of the parentHeight - 1 quad rows. It is filled completely,
    // row-major, before any output is copied.
    int[] cells = IntArrays.allocate(cellWidth * (parentHeight - (int) ((long) 1678745505 ^ 1678745504) << (int) ((long) -1188419900 ^ -1188419898)));
    // Quad row index, running from 0 to parentHeight - 2. Quad (col, row) uses parent samples at
    // columns col and col + 1 in rows row and row + 1.
    int row = (int) ((long) 1090289467 ^ 1090289467);
    // Each loop uses a check variable like this one. When set, the loop tests its bound; the body
    // clears it before running and sets it again after advancing the counter.
    int checkRow;
    try
    {
      if (flag) {
        checkRow = 1;
      } else {
        checkRow = 0;
      }
    }
    catch (FlashyException failure)
    {
      // A FlashyException from the flag test leaves generate unchanged through rethrow.
      throw rethrow(failure);
    }
    while (true)
    {
      int count;
      if (checkRow != 0)
      {
        if (row < parentHeight - (int) ((long) 516612864 ^ 516612865))
        {
          checkRow = 0;
          continue;
        }
        // All quad rows are filled; count now holds the output size, areaWidth * areaHeight.
        count = areaWidth * areaHeight;
        if (flag)
        {
          int[] output = IntArrays.allocate(count);
          // Output row index. Row line takes areaWidth cells from buffer row line + (areaY & 3),
          // starting at buffer column areaX & 3, using the shifted areaX and areaY.
          int line = (int) ((long) 1431159470 ^ 1431159470);
          int checkLine;
          try
          {
            if (flag) {
              checkLine = 1;
            } else {
              checkLine = 0;
            }
          }
          catch (FlashyException failure)
          {
            throw rethrow(failure);
          }
          while (true)
          {
            int[] copySource;
            if (checkLine != 0)
            {
              if (line < areaHeight)
              {
                checkLine = 0;
                continue;
              }
              copySource = output;
              if (flag)
              {
                // Every line has been copied, so output holds areaWidth * areaHeight values in
                // row-major order and is returned.
                return copySource;
              }
            }
            else
            {
              copySource = cells;
              // Reaching the copy with checksDisabled set throws a NullPointerException instead of
              // copying.
              if (checksDisabled)
              {
                throw null;
              }
            }
            // Buffer column 0 lies at parentX << 2 in the shifted frame, so the start column is
            // areaX - (parentX << 2), which equals areaX & 3. For a caller's areaX of -1, the
            // shifted value is -3, parentX is -1 with first column at -4, and the copy starts at
            // column 1.
            System.arraycopy(copySource,
                (line + (areaY & (int) ((long) -283240179 ^ -283240178))) * cellWidth
                + (areaX & (int) ((long) -1730070106 ^ -1730070107)), output, line * areaWidth, areaWidth);
            line++;
            checkLine = 1;
          }
        }
      }
      else
      {
        // Starting a quad row: count is reused to set the first column, 0.
        count = (int) ((long) 1324951604 ^ 1324951604);
        if (checksDisabled)
        {
          throw null;
        }
      }
      int col = count;
      // topLeft and bottomLeft are read from the parent only for column 0. Later columns inherit
      // them from the previous quad's right-hand values.
      int topLeft = parent[col + (int) ((long) -2070721594 ^ -2070721594)
          + (row + (int) ((long) 1962730252 ^ 1962730252)) * parentWidth];
      int bottomLeft = parent[col + (int) ((long) -1906113890 ^ -1906113890) + (row + (int) ((long) 61879197 ^ 61879196)) * parentWidth];
      int checkCol;
      if (!flag) {
        checkCol = 0;
      } else {
        checkCol = 1;
      }
      while (true)
      {
        if (checkCol != 0)
        {
          // The last quad starts at column parentWidth - 2, because it also reads column col + 1.
          if (col >= parentWidth - (int) ((long) -1637286848 ^ -1637286847))
          {
            row++;
            checkRow = 1;
            break;
          }
          checkCol = 0;
          continue;
        }
        double jitter = 3.6;
        // Each corner is seeded with its own parent coordinates times four. The right and lower
        // corners use the same formula with col or row plus one, so neighbouring quads seed a
        // shared corner with identical arguments.
        initPositionSeed((long) (col + parentX << (int) ((long) -1287163835 ^ -1287163833)),
            (long) (row + parentY << (int) ((long) 568091853 ^ 568091855)));
        // nextInt(1024) / 1024.0 - 0.5 lies in [-0.5, 0.5), so after scaling by 3.6 the offset
        // lies in [-1.8, 1.8). A draw of 768 gives (0.75 - 0.5) * 3.6 = 0.9.
        double topLeftX = (nextInt((int) ((long) 664118383 ^ 664117359)) / 1024.0 - 0.5) * 3.6;
        double topLeftY = (nextInt((int) ((long) -1027284881 ^ -1027283857)) / 1024.0 - 0.5) * 3.6;
        initPositionSeed((long) (col + parentX + (int) ((long) -1178479864 ^ -1178479863) << (int) ((long) -765508048 ^ -765508046)),
            (long) (row + parentY << (int) ((long) 2142916461 ^ 2142916463)));
        // Adding 4.0 places the right-hand corners at the far edge of the quad's four-cell local
        // frame. Before jitter, the corners sit at (0,0), (4,0), (0,4) and (4,4).
        double topRightX = (nextInt((int) ((long) 490367664 ^ 490368688)) / 1024.0 - 0.5) * 3.6 + 4.0;
        double topRightY = (nextInt((int) ((long) -1461467726 ^ -1461468750)) / 1024.0 - 0.5) * 3.6;
        initPositionSeed((long) (col + parentX << (int) ((long) 1191097969 ^ 1191097971)),
            (long) (row + parentY + (int) ((long) 177863787 ^ 177863786) << (int) ((long) -684021560 ^ -684021558)));
        double bottomLeftX = (nextInt((int) ((long) 977171560 ^ 977170536)) / 1024.0 - 0.5) * 3.6;
        double bottomLeftY = (nextInt((int) ((long) -873261738 ^ -873262762)) / 1024.0 - 0.5) * 3.6 + 4.0;
        initPositionSeed((long) (col + parentX + (int) ((long) -325190941 ^ -325190942) << (int) ((long) -1321279439 ^ -1321279437)),
            (long) (row + parentY + (int) ((long) 308113012 ^ 308113013)
            << (int) ((long) -1178137862 ^ -1178137864)));
        double bottomRightX = (nextInt((int) ((long) -1760516371 ^ -1760517395)) / 1024.0 - 0.5) * 3.6 + 4.0;
        double bottomRightY = (nextInt((int) ((long) 1866910563 ^ 1866911587)) / 1024.0 - 0.5) * 3.6 + 4.0;
        // The right-hand samples are masked with & 255, keeping their low eight bits. Through the
        // carry at the end of each quad, the left-hand values of later columns get this masking
        // too.
        int topRight = parent[col + (int) ((long) -502482192 ^ -502482191)
            + (row + (int) ((long) 682970475 ^ 682970475)) * parentWidth] & (int) ((long) -1525693812 ^ -1525693837);
        int bottomRight = parent[col + (int) ((long) -1727756090 ^ -1727756089)
            + (row + (int) ((long) 1475143046 ^ 1475143047)) * parentWidth] & (int) ((long) 2068489661 ^ 2068489538);
        // Local row inside the quad, running from 0 to 3. subCol likewise runs from 0 to 3, so
        // each quad writes a 4 by 4 block.
        int subRow = (int) ((long) 1794879071 ^ 1794879071);
        int checkSubRow;
        if (!flag) {
          checkSubRow = 0;
        } else {
          checkSubRow = 1;
        }
        while (true)
        {
          int start;
          if (checkSubRow != 0)
          {
            if (subRow < (int) ((long) 1087523922 ^ 1087523926))
            {
              checkSubRow = 0;
              continue;
            }
            // The quad is finished: its right-hand values become the next quad's left-hand values,
            // so each new quad reads only two new parent samples.
            topLeft = topRight;
            start = bottomRight;
            if (flag)
            {
              bottomLeft = start;
              col++;
              checkCol = 1;
              break;
            }
          }
          else
          {
            // The block row starts at buffer row (row << 2) + subRow and column col << 2. index
            // then advances once per subCol, writing four consecutive cells.
            start = ((row << (int) ((long) -1674298935 ^ -1674298933)) + subRow) * cellWidth
                + (col << (int) ((long) 867922692 ^ 867922694));
          }
          int index = start;
          int subCol = (int) ((long) 934137812 ^ 934137812);
          int checkSubCol;
          if (!flag) {
            checkSubCol = 0;
          } else {
            checkSubCol = 1;
          }
          while (true)
          {
            if (checkSubCol != 0)
            {
              if (subCol >= (int) ((long) 1365519302 ^ 1365519298))
              {
                subRow++;
                checkSubRow = 1;
                break;
              }
              checkSubCol = 0;
              continue;
            }
            // Squared distances from the cell's local position (subCol, subRow) to each jittered
            // corner. Square roots are skipped because only the order of the distances matters.
            double topLeftDist = (subRow - topLeftY) * (subRow - topLeftY) + (subCol - topLeftX) * (subCol - topLeftX);
            double topRightDist = (subRow - topRightY) * (subRow - topRightY) + (subCol - topRightX) * (subCol - topRightX);
            double bottomLeftDist = (subRow - bottomLeftY) * (subRow - bottomLeftY) + (subCol - bottomLeftX) * (subCol - bottomLeftX);
            double bottomRightDist = (subRow - bottomRightY) * (subRow - bottomRightY) + (subCol - bottomRightX) * (subCol - bottomRightX);
            // cmp is -1, 0 or 1 as topLeftDist is less than, equal to or greater than
            // topRightDist; every later comparison uses the same encoding. Example: with topLeft
            // jittered to (1.5, 1.5) and topRight to (2.0, 0.5), cell (0,0) gives 4.5 against
            // 4.25, so cmp is 1.
            int cmp = topLeftDist < topRightDist ? -1 : topLeftDist == topRightDist ? 0 : 1;
            written:
            {
              topLeftChecked:
              {
                if (flag)
                {
                  topLeftTest:
                  {
                    FlashyException failure;
                    FlashyException rethrown;
                    rethrowFailure:
                    {
                      FlashyException pending;
                      rethrowPending:
                      {
                        FlashyException caught;
                        rethrowCaught:
                        {
                          FlashyException inner;
                          rethrowInner:
                          {
                            try
                            {
                              // topLeft wins only when strictly nearer than topRight, bottomLeft
                              // and bottomRight. Any cmp of 0 or 1 jumps out of topLeftTest so
                              // that topRight is tested next.
                              if (cmp >= 0)
                              {
                                break topLeftTest;
                              }
                              cmp = topLeftDist < bottomLeftDist ? -1 : topLeftDist == bottomLeftDist ? 0 : 1;
                              if (!flag)
                              {
                                break topLeftChecked;
                              }
                            }
                            catch (FlashyException nested)
                            {
                              // The handlers in this block pass any FlashyException through
                              // rethrow and the labelled blocks below. Each ends by throwing the
                              // same object out of generate, so none is absorbed.
                              try
                              {
                                throw rethrow(nested);
                              }
                              catch (FlashyException deeper)
                              {
                                inner = deeper;
                                break rethrowInner;
                              }
                            }
                            try
                            {
                              if (checksDisabled)
                              {
                                throw null;
                              }
                              if (cmp >= 0)
                              {
                                break topLeftTest;
                              }
                            }
                            catch (FlashyException nested)
                            {
                              inner = nested;
                              break rethrowInner;
                            }
                            try
                            {
                              if (checksDisabled)
                              {
                                throw null;
                              }
                              cmp = topLeftDist < bottomRightDist ? -1 : topLeftDist == bottomRightDist ? 0 : 1;
                              if (!flag)
                              {
                                break topLeftChecked;
                              }
                            }
                            catch (FlashyException nested)
                            {
                              caught = nested;
                              break rethrowCaught;
                            }
                            try
                            {
                              if (checksDisabled)
                              {
                                throw null;
                              }
                              if (cmp >= 0)
                              {
                                break topLeftTest;
                              }
                            }
                            catch (FlashyException nested)
                            {
                              pending = nested;
                              break rethrowPending;
                            }
                            try
                            {
                              if (checksDisabled)
                              {
                                throw null;
                              }
                              // Writing topLeft and breaking to written skips every remaining test
                              // for this cell.
                              cells[index++] = topLeft;
                              if (flag)
                              {
                                break written;
                              }
                            }
                            catch (FlashyException nested)
                            {
                              failure = nested;
                              break rethrowFailure;
                            }
                            try
                            {
                              if (checksDisabled)
                              {
                                throw null;
                              }
                              break topLeftTest;
                            }
                            catch (FlashyException nested)
                            {
                              rethrown = nested;
                              throw rethrow(rethrown);
                            }
                          }
                          try
                          {
                            throw rethrow(inner);
                          }
                          catch (FlashyException nested)
                          {
                            caught = nested;
                          }
                        }
                        try
                        {
                          throw rethrow(caught);
                        }
                        catch (FlashyException inner)
                        {
                          pending = inner;
                        }
                      }
                      try
                      {
                        throw rethrow(pending);
                      }
                      catch (FlashyException caught)
                      {
                        failure = caught;
                      }
                    }
                    try
                    {
                      throw rethrow(failure);
                    }
                    catch (FlashyException pending)
                    {
                      rethrown = pending;
                    }
                    throw rethrow(rethrown);
                  }
                  // Re-encodes cmp as topRightDist against topLeftDist, the first test topRight
                  // must pass.
                  cmp = topRightDist < topLeftDist ? -1 : topRightDist == topLeftDist ? 0 : 1;
                  if (checksDisabled)
                  {
                    throw null;
                  }
                }
              }
              topRightChecked:
              {
                topRightTest:
                {
                  FlashyException failure;
                  FlashyException rethrown;
                  rethrowFailure:
                  {
                    FlashyException pending;
                    rethrowPending:
                    {
                      FlashyException caught;
                      rethrowCaught:
                      {
                        FlashyException inner;
                        rethrowInner:
                        {
                          FlashyException nested;
                          rethrowNested:
                          {
                            try
                            {
                              if (!flag)
                              {
                                break topRightChecked;
                              }
                              // topRight wins only when strictly nearer than topLeft, bottomLeft
                              // and bottomRight. Any other outcome leaves topRightTest so that
                              // bottomLeft is tested.
                              if (cmp >= 0)
                              {
                                break topRightTest;
                              }
                            }
                            catch (FlashyException deeper)
                            {
                              try
                              {
                                throw rethrow(deeper);
                              }
                              catch (FlashyException innermost)
                              {
                                nested = innermost;
                                break rethrowNested;
                              }
                            }
                            try
                            {
                              if (checksDisabled)
                              {
                                throw null;
                              }
                              cmp = topRightDist < bottomLeftDist ? -1 : topRightDist == bottomLeftDist ? 0 : 1;
                              if (!flag)
                              {
                                break topRightChecked;
                              }
                            }
                            catch (FlashyException deeper)
                            {
                              nested = deeper;
                              break rethrowNested;
                            }
                            try
                            {
                              if (checksDisabled)
                              {
                                throw null;
                              }
                              if (cmp >= 0)
                              {
                                break topRightTest;
                              }
                            }
                            catch (FlashyException deeper)
                            {
                              inner = deeper;
                              break rethrowInner;
                            }
                            try
                            {
                              if (checksDisabled)
                              {
                                throw null;
                              }
                              cmp = topRightDist < bottomRightDist ? -1 : topRightDist == bottomRightDist ? 0 : 1;
                              if (!flag)
                              {
                                break topRightChecked;
                              }
                            }
                            catch (FlashyException deeper)
                            {
                              caught = deeper;
                              break rethrowCaught;
                            }
                            try
                            {
                              if (checksDisabled)
                              {
                                throw null;
                              }
                              if (cmp >= 0)
                              {
                                break topRightTest;
                              }
                            }
                            catch (FlashyException deeper)
                            {
                              pending = deeper;
                              break rethrowPending;
                            }
                            try
                            {
                              if (checksDisabled)
                              {
                                throw null;
                              }
                              // Writing topRight and breaking to written ends the tests for this
                              // cell.
                              cells[index++] = topRight;
                              if (flag)
                              {
                                break written;
                              }
                            }
                            catch (FlashyException deeper)
                            {
                              failure = deeper;
                              break rethrowFailure;
                            }
                            try
                            {
                              if (checksDisabled)
                              {
                                throw null;
                              }
                              break topRightTest;
                            }
                            catch (FlashyException deeper)
                            {
                              rethrown = deeper;
                              throw rethrow(rethrown);
                            }
                          }
                          try
                          {
                            throw rethrow(nested);
                          }
                          catch (FlashyException deeper)
                          {
                            inner = deeper;
                          }
                        }
                        try
                        {
                          throw rethrow(inner);
                        }
                        catch (FlashyException nested)
                        {
                          caught = nested;
                        }
                      }
                      try
                      {
                        throw rethrow(caught);
                      }
                      catch (FlashyException inner)
                      {
                        pending = inner;
                      }
                    }
                    try
                    {
                      throw rethrow(pending);
                    }
                    catch (FlashyException caught)
                    {
                      failure = caught;
                    }
                  }
                  try
                  {
                    throw rethrow(failure);
                  }
                  catch (FlashyException pending)
                  {
                    rethrown = pending;
                  }
                  throw rethrow(rethrown);
                }
                // cmp now compares bottomLeftDist with topLeftDist for the bottomLeft tests.
                cmp = bottomLeftDist < topLeftDist ? -1 : bottomLeftDist == topLeftDist ? 0 : 1;
                if (checksDisabled)
                {
                  throw null;
                }
              }
              FlashyException failure;
              bottomRightWins:
              {
                againstTopRight:
                {
                  FlashyException rethrown;
                  try
                  {
                    if (!flag)
                    {
                      break againstTopRight;
                    }
                    // Any cmp of 0 or 1 against topLeft, topRight or bottomRight jumps to the
                    // bottomRight write below.
                    if (cmp >= 0)
                    {
                      break bottomRightWins;
                    }
                  }
                  catch (FlashyException pending)
                  {
                    try
                    {
                      throw rethrow(pending);
                    }
                    catch (FlashyException caught)
                    {
                      rethrown = caught;
                      throw rethrow(rethrown);
                    }
                  }
                  try
                  {
                    if (checksDisabled)
                    {
                      throw null;
                    }
                  }
                  catch (FlashyException pending)
                  {
                    rethrown = pending;
                    throw rethrow(rethrown);
                  }
                  cmp = bottomLeftDist < topRightDist ? -1 : bottomLeftDist == topRightDist ? 0 : 1;
                  if (checksDisabled)
                  {
                    throw null;
                  }
                }
                againstBottomRight:
                {
                  FlashyException rethrown;
                  try
                  {
                    if (!flag)
                    {
                      break againstBottomRight;
                    }
                    if (cmp >= 0)
                    {
                      break bottomRightWins;
                    }
                  }
                  catch (FlashyException pending)
                  {
                    try
                    {
                      throw rethrow(pending);
                    }
                    catch (FlashyException caught)
                    {
                      rethrown = caught;
                      throw rethrow(rethrown);
                    }
                  }
                  try
                  {
                    if (checksDisabled)
                    {
                      throw null;
                    }
                  }
                  catch (FlashyException pending)
                  {
                    rethrown = pending;
                    throw rethrow(rethrown);
                  }
                  cmp = bottomLeftDist < bottomRightDist ? -1 : bottomLeftDist == bottomRightDist ? 0 : 1;
                  if (checksDisabled)
                  {
                    throw null;
                  }
                }
                try
                {
                  if (cmp >= 0)
                  {
                    break bottomRightWins;
                  }
                  // bottomLeft is written only after it is strictly nearer than topLeft, topRight
                  // and bottomRight.
                  cells[index++] = bottomLeft;
                  if (flag)
                  {
                    break written;
                  }
                }
                catch (FlashyException rethrown)
                {
                  try
                  {
                    throw rethrow(rethrown);
                  }
                  catch (FlashyException pending)
                  {
                    failure = pending;
                    throw rethrow(failure);
                  }
                }
                try
                {
                  if (checksDisabled)
                  {
                    throw null;
                  }
                }
                catch (FlashyException rethrown)
                {
                  failure = rethrown;
                  throw rethrow(failure);
                }
              }
              try
              {
                // Reached when no earlier corner was strictly nearest. Every path through the
                // comparisons writes exactly one cell and advances index by one.
                cells[index++] = bottomRight;
              }
              catch (FlashyException rethrown)
              {
                failure = rethrown;
                throw rethrow(failure);
              }
              if (checksDisabled)
              {
                throw null;
              }
            }
            // Moves to the next cell in the block row; when subCol reaches 4, the row ends and
            // subRow advances.
            subCol++;
            checkSubCol = 1;
          }
        }
      }
    }
  }
}

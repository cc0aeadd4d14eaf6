/*
 * Rebuilds each cell from a cross of five parent samples: the cell itself and its four orthogonal
 * neighbours. generate requests a parent window one sample larger on every side and walks the area
 * row by row, writing result[col + row * areaWidth]. A cell takes the value of a matching
 * west/east or north/south neighbour pair. When both pairs match, the choice between them comes
 * from AreaLayer's position seeding and nextInt; when neither matches, the cell keeps its own
 * value.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class MedianFilter
  extends AreaLayer
{
  /**
   * When true, generate executes throw null and raises a NullPointerException, at the latest on
   * reaching the branches that test it.
   */
  public static boolean checksDisabled;
  /**
   * Computed once during class initialisation through CachedNode.lookup, with this class as the
   * lookup class, and its resolve call.
   */
  private static final long decryptKey = CachedNode.lookup(0x797DC4648FA31EB0L ^ 0x67CCDACB3E0D4677L, 0x29FACC18FCE4C5CDL ^ 0xA6779F1C06DA0B6DL, MethodHandles.lookup().lookupClass())
  
    .resolve(0x1BB94BBDB5C139B0L ^ 0x1BB9160CD91DF11BL);
  
  /**
   * Returns the exception unchanged so handlers can write throw rethrow(e) and propagate the same
   * object.
   */
  private static FlashyException rethrow(FlashyException exception)
  {
    return exception;
  }
  
  // Smooths the parent layer: a cell whose left and right or upper and lower neighbours agree takes their value.
  @Override
  public int[] generate(int areaX, int areaY, int areaWidth, int areaHeight)
  {
    long key = decryptKey ^ (0x388CAF79AE89A375L ^ 0x388C97830C0892B3L);
    // The parent window starts one sample up and left and is two larger in each dimension, so
    // every area cell has all four neighbours. Area cell (col, row) sits at parent (col + 1, row +
    // 1).
    int parentX = areaX - (int) ((long) -927266071 ^ -927266072);
    int parentY = areaY - (int) ((long) 723427647 ^ 723427646);
    int parentWidth = areaWidth + (int) ((long) -7070394 ^ -7070396);
    int[] parent = this.parent.generate(parentX, parentY, parentWidth, areaHeight + (int) ((long) -1117882854 ^ -1117882856));
    int[] result = IntArrays.allocate(areaWidth * areaHeight);
    // Read once and steers the loop control and the branches below. These comments describe the
    // path taken when it is false.
    boolean flagValue = Flags.smoothingGuard();
    int row = (int) ((long) -773158961 ^ -773158961);
    boolean flag = flagValue;
    // checkRow and checkCol make each loop test its bound only when set. The body runs with them
    // clear and sets them again after advancing.
    int checkRow;
    if (flag)
    {
      checkRow = 0;
    }
    else
    {
      checkRow = 1;
    }
    while (true)
    {
      if (checkRow != 0)
      {
        if (row >= areaHeight)
        {
          return result;
        }
        checkRow = 0;
        continue;
      }
      int col = (int) ((long) -792912742 ^ -792912742);
      int checkCol;
      if (flag)
      {
        checkCol = 0;
      }
      else
      {
        checkCol = 1;
      }
      while (true)
      {
        if (checkCol != 0)
        {
          if (col >= areaWidth)
          {
            row++;
            checkRow = 1;
            break;
          }
          checkCol = 0;
          continue;
        }
        // Offsets into the padded parent are: west (col, row+1), east (col+2, row+1), north
        // (col+1, row), south (col+1, row+2) and center (col+1, row+1). For parentWidth 18 and
        // area cell (0,0), these are indices 18, 20, 1, 37 and 19.
        int west = parent[col + (int) ((long) -1426097189 ^ -1426097189)
            + (row + (int) ((long) -1267674510 ^ -1267674509)) * parentWidth];
        int east = parent[col + (int) ((long) 923750742 ^ 923750740)
            + (row + (int) ((long) 853129041 ^ 853129040)) * parentWidth];
        int north = parent[col + (int) ((long) -1774388605 ^ -1774388606)
            + (row + (int) ((long) -293887354 ^ -293887354)) * parentWidth];
        int south = parent[col + (int) ((long) 1353116252 ^ 1353116253)
            + (row + (int) ((long) 1106782926 ^ 1106782924)) * parentWidth];
        int center = parent[col + (int) ((long) 1668340953 ^ 1668340952)
            + (row + (int) ((long) 774864691 ^ 774864690)) * parentWidth];
        int lhs = west;
        int rhs = east;
        store:
        {
          guarded:
          {
            if (!flag)
            {
              notAllEqual:
              {
                FlashyException failure;
                FlashyException rethrown;
                rethrowFailure:
                {
                  FlashyException pending;
                  rethrowPending:
                  {
                    try
                    {
                      // If west and east differ, control leaves notAllEqual and goes on to the
                      // single-pair tests.
                      if (lhs != rhs)
                      {
                        break notAllEqual;
                      }
                      lhs = north;
                      rhs = south;
                      if (flag)
                      {
                        break guarded;
                      }
                    }
                    catch (FlashyException caught)
                    {
                      try
                      {
                        throw rethrow(caught);
                      }
                      catch (FlashyException inner)
                      {
                        pending = inner;
                        break rethrowPending;
                      }
                    }
                    try
                    {
                      if (checksDisabled)
                      {
                        throw null;
                      }
                      // Only when both pairs agree does control reach the random pick below.
                      if (lhs != rhs)
                      {
                        break notAllEqual;
                      }
                    }
                    catch (FlashyException caught)
                    {
                      pending = caught;
                      break rethrowPending;
                    }
                    int choice;
                    pick:
                    {
                      try
                      {
                        if (checksDisabled)
                        {
                          throw null;
                        }
                        // Seeds with the cell's absolute coordinates, col + areaX and row + areaY,
                        // then draws nextInt(2). A result of 0 keeps west and 1 takes north.
                        initPositionSeed((long) (col + areaX), (long) (row + areaY));
                        choice = nextInt((int) ((long) -727821301 ^ -727821303));
                        if (flag)
                        {
                          break pick;
                        }
                      }
                      catch (FlashyException caught)
                      {
                        failure = caught;
                        break rethrowFailure;
                      }
                      useNorth:
                      {
                        try
                        {
                          if (checksDisabled)
                          {
                            throw null;
                          }
                          if (choice != 0)
                          {
                            break useNorth;
                          }
                        }
                        catch (FlashyException caught)
                        {
                          rethrown = caught;
                          throw rethrow(rethrown);
                        }
                        if (checksDisabled)
                        {
                          throw null;
                        }
                        center = west;
                        try
                        {
                          if (!flag)
                          {
                            break store;
                          }
                        }
                        catch (FlashyException caught)
                        {
                          throw rethrow(caught);
                        }
                      }
                      choice = north;
                      if (checksDisabled)
                      {
                        throw null;
                      }
                    }
                    center = choice;
                    try
                    {
                      if (flag)
                      {
                        break notAllEqual;
                      }
                      break store;
                    }
                    catch (FlashyException caught)
                    {
                      throw rethrow(caught);
                    }
                  }
                  try
                  {
                    // A FlashyException caught above travels through these handlers and leaves
                    // generate as the same object.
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
              // At least one pair differs, so lhs and rhs are reset to west and east for the
              // single-pair tests.
              lhs = west;
              rhs = east;
              if (checksDisabled)
              {
                throw null;
              }
            }
          }
          takeCompared:
          {
            compareVertical:
            {
              checkHorizontal:
              {
                try
                {
                  if (flag)
                  {
                    break compareVertical;
                  }
                  // When west equals east, center becomes west. Both pairs cannot match on this
                  // path, so the north and south test that follows leaves west in place.
                  if (lhs != rhs)
                  {
                    break checkHorizontal;
                  }
                }
                catch (FlashyException failure)
                {
                  throw rethrow(failure);
                }
                if (checksDisabled)
                {
                  throw null;
                }
                center = west;
              }
              try
              {
                lhs = north;
                if (flag)
                {
                  break takeCompared;
                }
              }
              catch (FlashyException failure)
              {
                throw rethrow(failure);
              }
              rhs = south;
              if (checksDisabled)
              {
                throw null;
              }
            }
            // If north and south differ as well, center keeps the parent's own value. If they
            // match, center becomes north.
            if (lhs != rhs)
            {
              break store;
            }
            lhs = north;
          }
          center = lhs;
        }
        // Each area cell is written exactly once, in row-major order.
        result[col + row * areaWidth] = center;
        col++;
        checkCol = 1;
      }
    }
  }
  
  /**
   * The seed goes to AreaLayer. source becomes parent, the layer whose padded window generate
   * reads.
   */
  public MedianFilter(long seed, AreaLayer source)
  {
    super(seed);
    this.parent = source;
  }
}

/*
 * Builds a grid of slots: a block backed by the creative tab registry, then one row backed by the
 * player's inventory, all registered through addSegment. The items list holds the full item
 * catalogue. layoutRows copies a scroll-dependent window of that list into the registry slots, so
 * scrolling changes their contents without creating new slots. The constructor lays the grid out
 * at scroll 0 while items is still empty.
 */
package flashy;

import com.google.common.collect.Lists;

import java.util.List;

class ItemGrid extends BlockAllocator
{
  public List items;

  @Override
public ItemStack2 getBlockFor(final Player2 player, final int slotIndex)
  {
    // Only indices within a fixed distance of the end of segments pass, which is the region
    // holding the last-added slots; anything else returns null.
    if (slotIndex < this.segments.size() - ((int) (((long) 7060093 ^ 7060084))) || slotIndex >= this.segments.size())
    {
      return null;
    }
    CacheSlot slot = (CacheSlot) this.segments.get(slotIndex);
    if (slot == null || !slot.isOccupied())
    {
      return null;
    }
    // An occupied slot is emptied by putting null; the method returns null whether or not it
    // emptied anything.
    slot.put(null);
    return null;
  }

  public ItemGrid(final Player2 player)
  {
    this.items = Lists.newArrayList();
    for (int row = (int) (((long) 59127987 ^ 59127987)); row < (int) (((long) 12519590 ^ 12519587)); ++row)
    {
      for (int column = (int) (((long) -107832414 ^ -107832414)); column < (int) (((long) 1857240458 ^ 1857240451)); ++column)
      {
        // The slot index is row-major (row times row width plus column), which matches the indices
        // layoutRows writes into the registry; screen x and y grow by a fixed step per column and
        // per row.
        this.addSegment(new CacheSlot(CreativeInventoryScreen.getTabRegistry(), row * (int) (((long) 1969483168 ^ 1969483177)) + column, (int) (((long) 1321118637 ^ 1321118628)) + column * (int) (((long) -1963188568 ^ -1963188550)),
            (int) (((long) 1414615021 ^ 1414615039)) + row * ((int) (((long) -767058773 ^ -767058759)))));
      }
    }
    for (int column = (int) (((long) -1460177709 ^ -1460177709)); column < (int) (((long) 1453145311 ^ 1453145302)); ++column)
    {
      this.addSegment(new CacheSlot(player.inventory, column, (int) (((long) 1466771383 ^ 1466771390)) + column * (int) (((long) -939520648 ^ -939520662)), (int) (((long) 167517557 ^ 167517445))));
    }
    // Fills the registry slots for scroll 0, so the first rows of items are shown.
    this.layoutRows(0.0f);
  }

  @Override
protected void allocateRange(final int from, final int to, final boolean reverse, final Player2 player)
  {
  }

  @Override
public boolean accepts(final Player2 player)
  {
    return (int) (((long) -1288014075 ^ -1288014076)) != 0;
  }

  @Override
public boolean canTake(final CacheSlot slot)
  {
    // Slots over a Context store can always be taken; any other slot needs its limit above one
    // bound and its weight at or below another.
    return slot.store instanceof Context
        || slot.limit > ((int) (((long) -2094740835 ^ -2094740793))) && slot.weight <= ((int) (((long) 1798487897 ^ 1798488059)));
  }

  @Override
public boolean canMerge(final ItemStack2 stack, final CacheSlot slot)
  {
    return slot.limit > ((int) (((long) 1381148686 ^ 1381148756)));
  }

  public void layoutRows(final float scroll)
  {
    // Counts how many rows of items lie beyond the visible ones, so the scroll fraction can pick a
    // first visible row.
    int firstRow = (this.items.size() + ((int) (((long) -506779576 ^ -506779583))) - ((int) (((long) 668911287 ^ 668911286)))) / ((int) (((long) 2145303565 ^ 2145303556))) - ((int) (((long) 1928649230 ^ 1928649227)));
    // Scales by scroll and rounds to nearest; for example, scroll 0.5 with 7 hidden rows gives
    // (int)(3.5 + 0.5) = 4, and a negative result from a short list is clamped to 0.
    firstRow = (int) (scroll * firstRow + 0.5);
    if (firstRow < 0)
    {
      firstRow = (int) (((long) -439991785 ^ -439991785));
    }
    for (int row = (int) (((long) -43509466 ^ -43509466)); row < ((int) (((long) -492136038 ^ -492136033))); ++row)
    {
      for (int column = (int) (((long) -1421688905 ^ -1421688905)); column < (int) (((long) 813358405 ^ 813358412)); ++column)
      {
        final int index = column + (row + firstRow) * ((int) (((long) -1223000813 ^ -1223000806)));
        // Positions past the end of items get null, so slots filled at an earlier scroll position
        // are cleared.
        if (index >= 0 && index < this.items.size())
        {
          CreativeInventoryScreen.getTabRegistry().setItem(column + row * (int) (((long) 1977496297 ^ 1977496288)), (ItemStack2) this.items.get(index));
        } else
        {
          CreativeInventoryScreen.getTabRegistry().setItem(column + row * (int) (((long) 966641196 ^ 966641189)), null);
        }
      }
    }
  }

  public boolean hasItems()
  {
    // True only when items exceeds a fixed count, not merely when it is non-empty.
    return this.items.size() > ((int) (((long) 1872987248 ^ 1872987229)));
  }
}

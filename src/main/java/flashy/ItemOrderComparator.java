/*
 * Orders item nodes by a statistic that the owning PressedState picks. selectedIndex 2 uses
 * primaryEntries, 0 uses secondaryEntries and 1 uses tertiaryEntries, each indexed by item id.
 * Values come from the panel's stats and are scaled by selectState to set the direction. Equal
 * values, and pairs where both lack an entry, fall back to ascending id.
 */
package flashy;

import java.util.Comparator;

class ItemOrderComparator implements Comparator {
    final PressedState outer;
    public int compareItems(ConfiguredNode a, ConfiguredNode b) {
        int i = ItemStack.getId(a.getConfig());
        int j = ItemStack.getId(b.getConfig());
        RegistryEntry e1 = null, e2 = null;
        // An index outside 0 to 2 leaves both entries null, so the order is by id only.
        if (this.outer.selectedIndex == 2)
          {
            e1 = Action3.primaryEntries[i];
            e2 = Action3.primaryEntries[j];

          }
        else if (this.outer.selectedIndex == 0)
          {
            e1 = Action3.secondaryEntries[i];
            e2 = Action3.secondaryEntries[j];

          }
        else if (this.outer.selectedIndex == 1)
          {
            e1 = Action3.tertiaryEntries[i];
            e2 = Action3.tertiaryEntries[j];

          }
        // items without an entry sort after those with one
        if (e1 == null)
          {
            if (e2 == null)
              {
                return i - j;
              }
            return 1;
          }
        else if (e2 == null)
          {
            return -1;
          }
        else
          {
            int n = FlashyPanel.getStats(PressedState.getPanel(this.outer)).getValue(e1);
            int m = FlashyPanel.getStats(PressedState.getPanel(this.outer)).getValue(e2);
            if (n == m)
              {
                return i - j;
              }
            else
              {
                // With values 2 and 7 and a selectState of 1 the result is -5, so the smaller
                // value sorts first, and -1 reverses that.
                return (n - m) * this.outer.selectState;
              }
          }
    }    
    @Override
    public int compare(Object pair, Object pair1)
    {
      return compareItems((ConfiguredNode) pair, (ConfiguredNode) pair1);
    }
    ItemOrderComparator(PressedState b1){

      super();
      this.outer = b1;
    }
}

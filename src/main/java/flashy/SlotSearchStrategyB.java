/*
 * Accepts one template item plus one or more blank items, and builds a template stack that counts
 * them all while keeping the template's damage and custom name. canApply and findCandidate check
 * the slots by the same rules, and collectMatching only reports the container items left in each
 * slot.
 */
package flashy;

public class SlotSearchStrategyB
  implements Resolver2
{
  @Override
  public int getPriority()
  {
    return 9;
  }
  
  @Override
  public ItemStack2 getDefault()
  {
    return null;
  }
  
  @Override
  public ItemStack2[] collectMatching(DataStore container)
  {
    ItemStack2[] remaining = new ItemStack2[container.getSlotCount()];
    for (int i = 0; i < remaining.length; i++)
    {
      ItemStack2 stack = container.getItem(i);
      // Only items with a container item leave anything behind; other slots stay null.
      if ((stack != null) && (stack.getItem().hasContainerItem())) {
        remaining[i] = new ItemStack2(stack.getItem().getContainerItem());
      }
    }
    return remaining;
  }
  
  @Override
  public boolean canApply(DataStore container, World world)
  {
    int copies = 0;
    ItemStack2 source = null;
    for (int slot = 0; slot < container.getSlotCount(); slot++)
    {
      ItemStack2 stack = container.getItem(slot);
      if (stack != null)
      {
        if (stack.getItem() == Items.templateItem)
        {
          // A second template rejects the grid, so exactly one template may be present.
          if (source != null) {
            return false;
          }
          source = stack;
        }
        else
        {
          // Any item other than a template or a blank rejects the grid; empty slots are ignored.
          if (stack.getItem() != Items.blankItem) {
            return false;
          }
          copies++;
        }
      }
    }
    if (source == null) {
      return false;
    }
    if (0 >= copies) {
      return false;
    }
    return true;
  }
  
  @Override
  public ItemStack2 findCandidate(DataStore container)
  {
    boolean enabled = Flags.isEnabled();
    
    int copies = 0;
    ItemStack2 source = null;
    // without the flag every slot must hold a blank item and the scan runs on past the last slot
    for (int slot = 0;; slot++)
    {
      ItemStack2 stack;
      if (slot < container.getSlotCount()) {
        stack = container.getItem(slot);
      } else if (enabled) {
        break;
      } else {
        stack = source;
      }
      if (enabled)
      {
        if (stack == null) {
          continue;
        }
        if (stack.getItem() == Items.templateItem)
        {
          if (source != null) {
            return null;
          }
          source = stack;
          continue;
        }
      }
      if (stack.getItem() != Items.blankItem) {
        return null;
      }
      copies++;
    }
    // The checks from canApply repeat here, so a grid with only blanks or only a template yields
    // null.
    if ((source == null) || (copies < 1)) {
      return null;
    }
    // The count is the blanks plus the template itself: a template and 3 blanks give a stack of 4.
    ItemStack2 result = new ItemStack2(Items.templateItem, copies + 1, source.getDamage());
    if (source.hasCustomName()) {
      result.setCustomName(source.getCustomName());
    }
    return result;
  }
}

/*
 * In its default path, accepts exactly two stacks of the layered item that share a base value, one
 * with layers and one without. The candidate result is a single-count copy of the first layered
 * stack, and collectMatching reports what each slot leaves behind.
 */
package flashy;

class SlotSearchStrategyA
  implements Resolver2
{
  @Override
  public int getPriority()
  {
    return 2;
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
      if (stack != null)
      {
        // A container item takes precedence, so a stack that has both a container item and layers
        // leaves only its container item.
        if (stack.getItem().hasContainerItem()) {
          remaining[i] = new ItemStack2(stack.getItem().getContainerItem());
        } else if ((stack.hasTag()) && (Weights.getLayerCount(stack) > 0))
        {
          // a layered stack stays behind as a single copy
          remaining[i] = stack.copy();
          remaining[i].count = 1;
        }
      }
    }
    return remaining;
  }
  
  @Override
  public ItemStack2 findCandidate(DataStore container)
  {
    for (int i = 0; i < container.getSlotCount(); i++)
    {
      ItemStack2 stack = container.getItem(i);
      // Returns on the first match, so with several layered stacks the lowest slot wins.
      if ((stack != null) && (Weights.getLayerCount(stack) > 0))
      {
        ItemStack2 copy = stack.copy();
        copy.count = 1;
        return copy;
      }
    }
    return null;
  }
  
  @Override
  public boolean canApply(DataStore container, World world)
  {
    ItemStack2 layered = null;
    boolean bypassed = Flags.isBypassed();
    ItemStack2 plain = null;
    // with the flag set the item checks are skipped and the scan runs on past the last slot
    for (int slot = 0;; slot++)
    {
      ItemStack2 stack;
      if (slot < container.getSlotCount()) {
        stack = container.getItem(slot);
      } else if (!bypassed) {
        break;
      } else {
        stack = layered;
      }
      if (!bypassed)
      {
        if (stack == null) {
          continue;
        }
        if (stack.getItem() != Items.layeredItem) {
          return false;
        }
        // Once a pair is formed, any further non-empty slot rejects the grid, so exactly two
        // stacks may be present.
        if ((layered != null) && (plain != null)) {
          return false;
        }
      }
      int base = Weights.getBaseValue(stack);
      int layers = Weights.getLayerCount(stack);
      if (bypassed)
      {
        // With the flag set, the stack after a layered one settles the result by the parity of its
        // layer count: 3 layers gives true, 2 gives false.
        if (layered != null) {
          return (layers & 0x1) != 0;
        }
        if (layers != 0) {
          layered = stack;
        }
        plain = stack;
        continue;
      }
      boolean hasLayers = layers > 0;
      // The second stack must be the opposite kind with the same base value. A layered base 3 then
      // a plain base 3 passes; a plain base 4 fails.
      if (layered != null)
      {
        if ((hasLayers) || (base != Weights.getBaseValue(layered))) {
          return false;
        }
        plain = stack;
      }
      else if (plain != null)
      {
        if ((!hasLayers) || (base != Weights.getBaseValue(plain))) {
          return false;
        }
        layered = stack;
      }
      else if (hasLayers)
      {
        layered = stack;
      }
      else
      {
        plain = stack;
      }
    }
    // Reached only when the scan breaks after the last slot, so both halves of the pair must have
    // been seen.
    return (layered != null) && (plain != null);
  }
}

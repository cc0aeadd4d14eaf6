/*
 * Wraps an existing CacheSlot so it can be registered again under a new index for the screen that
 * owns it. Every overridden query and mutation is forwarded unchanged to the wrapped slot. The
 * superclass gets only the wrapped slot's store, the new index and constant coordinates.
 */
package flashy;

class DelegatingSlot extends CacheSlot
{
  final CreativeInventoryScreen owner;
  /**
   * Receives every overridden call, so reads and changes act on the wrapped slot's state rather
   * than on this object's inherited fields.
   */
  private final CacheSlot delegate;

  public DelegatingSlot(final CreativeInventoryScreen owner, final CacheSlot slot, final int index)
  {
    // The wrapped slot's store is reused so inherited code that reads it sees the same storage;
    // the coordinates are constants and are not copied from the slot.
    super(slot.store, index, (int) (((long) -1230164225 ^ -1230164225)), (int) (((long) 1477679932 ^ 1477679932)));
    this.owner = owner;
    this.delegate = slot;
  }

  @Override
public boolean matches(final ItemSlots slots, final int index)
  {
    return this.delegate.matches(slots, index);
  }

  @Override
public void flush()
  {
    this.delegate.flush();
  }

  @Override
public int weightOf(final ItemStack2 stack)
  {
    return this.delegate.weightOf(stack);
  }

  @Override
public boolean isOccupied()
  {
    return this.delegate.isOccupied();
  }

  @Override
public boolean accepts(final ItemStack2 stack)
  {
    return this.delegate.accepts(stack);
  }

  @Override
public ItemStack2 takeAt(final int index)
  {
    return this.delegate.takeAt(index);
  }

  @Override
public String getTag()
  {
    return this.delegate.getTag();
  }

  @Override
public void onChanged(final Player2 player, final ItemStack2 stack)
  {
    this.delegate.onChanged(player, stack);
  }

  @Override
public void put(final ItemStack2 stack)
  {
    this.delegate.put(stack);
  }

  @Override
public ItemStack2 peek()
  {
    return this.delegate.peek();
  }

  @Override
public int getLimit()
  {
    return this.delegate.getLimit();
  }
}

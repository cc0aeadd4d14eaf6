/*
 * An abstract tick action that decides which blocks count as acceptable ground and turns a
 * position into stone. accepts checks the block's material and, depending on Flags.isExtended, a
 * fixed set of blocks; assignDefault writes stone unless stone is already there. The canReplace,
 * placeSoil, setGround and replaceGround wrappers forward to these two, and tweak does nothing
 * unless overridden.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public abstract class AbstractGate extends TickAction
{
  private static final long lookupKey;
  public static boolean assertionsDisabled;

  /**
   * Runs once when the class loads, so lookupKey is set before any method reads it.
   */
  static
  {
    lookupKey = CachedNode.combine(0xbdfd5833580bed2cL ^ 0x1532d49c9eba469eL,
      0x1fa44cb79abebffL ^ 0x4a120269b66f8f72L, MethodHandles
      .lookup()
      .lookupClass())
      .findNext(0x4848780d6825a7eaL ^ 0x4848f4cbfc58dbefL);
  }

  public AbstractGate(boolean enabled)
  {
    super(enabled);
  }

  private static FlashyException rethrow2(FlashyException e)
  {
    return e;
  }

  protected boolean accepts(Block block)
  {
    long key = lookupKey ^ (0x3b76ba277cfc9c2eL ^ 0x3b769fbf7e6a2d10L);
    try
    {
      boolean extended = Flags.isExtended();
      BlockState2 kind = block.getMaterial();

      // A material of STATE_17 is accepted whether or not the extended set is on.
      if (kind == BlockState2.STATE_17)
        return true;
      // without the extended set only one support block is accepted
      if (!extended)
        return block == Blocks.Ground;
      if (assertionsDisabled)
        throw null;
      // With the extended set, a STATE_18 material or any of six listed blocks qualifies.
      return kind == BlockState2.STATE_18
        || block == Blocks.Ground
        || block == Blocks.Stone
        || block == Blocks.Substrate
        || block == Blocks.Foundation
        || block == Blocks.Footing
        || block == Blocks.Bedding;
    }
    catch (final FlashyException f)
    {
      throw rethrow2(f);
    }
  }


  protected void assignDefault(World world, Vector32 pos)
  {
    long key = lookupKey ^ (0x2de6e485f78b2c7cL ^ 0x2de6a95404e19d6aL);
    try
    {
      // A position that already holds stone is left alone, so placeState is not called for it.
      if (world.stateAt(pos)
        .getType() == Blocks.Stone)
        return;
      this.placeState(world, pos, Blocks.Stone.defaultState());
    }
    catch (final FlashyException f)
    {
      throw rethrow2(f);
    }
    if (assertionsDisabled)
      throw null;
  }

  // accepts and assignDefault under the names the trees call them by
  protected boolean canReplace(Block block)
  {
    return this.accepts(block);
  }

  protected void placeSoil(World world, Vector32 pos)
  {
    this.assignDefault(world, pos);
  }

  protected void setGround(World world, Vector32 pos)
  {
    this.assignDefault(world, pos);
  }

  protected void replaceGround(World world, Vector32 pos)
  {
    this.assignDefault(world, pos);
  }

  /**
   * Empty hook that subclasses may override.
   */
  public void tweak(World f0, Random f1, Vector32 f2)
  {
  }
}

/*
 * Serializes a block state as its block's registry key plus its joined state values. Unless the
 * keep-all flag is set or FACING is NONE, AGE is removed from a linked copy of the values before
 * joining, so the state itself is left unchanged.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Map;

class MapFilterOne extends AbstractSerializer {
  public static boolean assertionsDisabled;
  private static final long key = CachedNode.combine(0xF39007B57CC9BFE6L ^ 0x96283F4B3B6F9236L, 0x9B05B97FDB6B1A9DL ^ 0x82BB8EE3AD8A2ADFL, MethodHandles.lookup().lookupClass()).findNext(0x3133F8444CF20B35L ^ 0x3133E8C87018AA01L);
  final ResolverRegistry outer;

  MapFilterOne(ResolverRegistry registry) {
    this.outer = registry;
  }

  @Override
  protected Result createEntry(BindingState state) {
    long seed = key ^ 0xF281FE54A4CC4AB0L ^ 0xF2818AFD07D21A11L;
    boolean keepAll = Flags.keepAllValues();
    Map values = Maps.newLinkedHashMap(state.getValues());

    try {
      Comparable facing = state.getValue(WallBlock3.FACING);
      // the height entry is dropped unless all values are kept or the facing is NONE
      if (!keepAll && facing != Direction2.NONE) {
        if (assertionsDisabled) {
          throw null;
        }

        // For example, with keep-all off and any facing other than NONE, a copy holding FACING and
        // AGE joins to FACING alone.
        values.remove(WallBlock3.AGE);

        if (assertionsDisabled) {
          throw null;
        }
      }
    } catch (FlashyException e) {
      throw rethrow(e);
    }

    return new Result((ResourceLocation)Block.REGISTRY.getKey(state.getType()), join(values));
  }

  private static FlashyException rethrow(FlashyException e) {
    return e;
  }
}

/*
 * Produces a Result for a block state from its block's registry key and its joined values,
 * dropping AGE from a linked copy when the keep-all flag is off and FACING is anything but NONE.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Map;

class MapFilterTwo extends AbstractSerializer {
  final ResolverRegistry outer;
  private static final long key = CachedNode.combine(0xFD1CC2E5313E6E94L ^ 0x5F0E59C3D79FB707L, 0xFA4D092EA1027C1CL ^ 0xE3E1FE15F83431D7L, MethodHandles.lookup().lookupClass()).findNext(0xA6A2D6B0D232D453L ^ 0xA6A2B5736F143396L);
  public static boolean assertionsDisabled;

  /**
   * Returns the exception unchanged, so the catch block in createEntry throws the same instance.
   */
  private static FlashyException rethrow(FlashyException e) {
    return e;
  }

  MapFilterTwo(ResolverRegistry registry) {
    this.outer = registry;
  }

  @Override
  protected Result createEntry(BindingState state) {
    long seed = key ^ 0x18E461FFEA72EA1EL ^ 0x18E42867E4C2FBF8L;
    boolean keepAll = Flags.keepAllValues();
    // Copying keeps insertion order for join and leaves the state's own values untouched.
    Map values = Maps.newLinkedHashMap(state.getValues());

    try {
      Comparable facing = state.getValue(WallBlock3.FACING);
      // the height entry is dropped unless all values are kept or the facing is NONE
      if (!keepAll && facing != Direction2.NONE) {
        if (assertionsDisabled) {
          throw null;
        }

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
}

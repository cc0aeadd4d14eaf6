/*
 * Turns a binding state into a Result whose name comes from its MODE value and whose body joins
 * the remaining values. The values are copied, MODE is taken out of the copy to form the name,
 * VARIANT is sometimes removed, and what is left is joined in order.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Map;

class DecodedMapFilter extends AbstractSerializer {
  final ResolverRegistry outer;
  public static boolean assertionsDisabled;
  private static final long key = CachedNode.combine(0x4B38D9B3C1C1B0AAL ^ 0x730A33FBE11CF701L, 0xDE02F83F904D6C48L ^ 0x545D7DD8F6897020L, MethodHandles.lookup().lookupClass()).findNext(0x7BD2231B555DCED3L ^ 0x7BD293F4B29A7B1DL);

  @Override
  protected Result createEntry(BindingState state) {
    long seed = key ^ 0x5F2E0E63A9DB3C79L ^ 0x5F2E777B504D5A84L;
    // The linked copy keeps the state's value order for join, and the removals below change only
    // the copy.
    Map values = Maps.newLinkedHashMap(state.getValues());
    boolean prune = Flags.pruneValues();
    String name = DataWatcher.MODE.nameOf((DataWatcher.Mode)values.remove(DataWatcher.MODE));

    try {
      // MODE is read from the state here because the copy no longer holds it.
      DataWatcher.Mode defaultMode = DataWatcher.Mode.DEFAULT;
      // the variant entry is only dropped when pruning and the mode is not the default one
      if (prune && defaultMode != state.getValue(DataWatcher.MODE)) {
        if (assertionsDisabled) {
          throw null;
        }

        values.remove(DataWatcher.VARIANT);

        if (assertionsDisabled) {
          throw null;
        }
      }
    } catch (FlashyException e) {
      throw rethrow(e);
    }

    return new Result(name, join(values));
  }

  private static FlashyException rethrow(FlashyException e) {
    return e;
  }

  DecodedMapFilter(ResolverRegistry registry) {
    this.outer = registry;
  }
}

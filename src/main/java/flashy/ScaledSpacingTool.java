package flashy;

import com.google.common.base.Function;

import java.lang.invoke.MethodHandles;

public class ScaledSpacingTool extends IndexedNameBlock
{
  public ScaledSpacingTool(Block first, Block second, Function nameFunction)
  {
    super(first, second, nameFunction);
  }
  
  @Override
  public int pickScale(ItemStack2 stack, int index)
  {
    long key = (strokeKey ^ (0xE050FA0405AF7648L ^ 0xE05084627B5AD718L));
    boolean debug = Flags.isActive();
    // The state comes from the stack's metadata; GRASS gets the fixed lookup value, and other states
    // fall back to the parent's scale for that index.
    ToggleState state = ToggleState.fromMeta(stack.getMetadata());
    
    // without the flag only the first state uses the lookup value
    return state == ToggleState.GRASS || (debug && state == ToggleState.FERN)
        ? ColorTableFallback.lookup(0.5D, 1.0D) : super.pickScale(stack, index);
  }
  
  private static final long strokeKey = CachedNode.combine(0x27533C4A9A3FE571L ^ 0xA3A6BF7FABD22759L, 0xF252C8F6AD421E36L ^ 0x8B248AB2A5A6EC3AL,
      MethodHandles.lookup().lookupClass()).findNext(0xF3E409253790937EL ^ 0xF3E4AF1790DB7434L);
}

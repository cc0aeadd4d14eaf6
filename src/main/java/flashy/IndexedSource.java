/*
 * A Runner that takes one index per RenderType from IndexAllocator when constructed and hands the
 * same count back in reset. indexOf maps a render type to slotCount plus its ordinal, so base 40
 * and ordinal 2 give 42, or returns -1 when the rule set has that type flagged.
 */
package flashy;

public class IndexedSource extends Runner
{

    @Override
    public void reset()
    {
        super.reset();
        IndexAllocator.release(slotCount, RenderType.values().length);
    }

    public int indexOf(RenderType renderType, RuleSet ruleset)
    {
        return ruleset.isFlagged(renderType) ? -1 : slotCount + renderType.ordinal();
    }

    public IndexedSource(World worldAccess, Source3 source, Vector32 toSource, int range)
    {
        super(worldAccess, source, toSource, range);

        slotCount = IndexAllocator.allocate(RenderType.values().length);
    }

    private final int slotCount;
}

/*
 * One row of a two-column option list, holding a primary and an optional secondary Button built by
 * SlotRow. The tile callbacks fan out to both buttons: onPlaced moves each to the row's y and
 * draws it, and onHover forwards to onScroll. canDrop tests the primary first, then the secondary,
 * and steps a StaticSlot's option by one when it is hit.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SlotPair implements TileVisitor
{
    public static boolean assertionsDisabled;
    private final Button primary;
    private final Button secondary;
    private final GameClient2 context = GameClient2.getInstance();

    /**
     * Selecting a row does nothing; clicks on its buttons are handled in canDrop.
     */
    @Override
    public void onSelect(int tile, int tileX, int tileY)
    {
    }
	private static final long seed = CachedNode.combine(0xae464c1cf0e7e98dL ^ 0x53201eb08c32ee77L, 0x5b542fb2bbd2ac7bL ^ 0xf3645e0b4a368623L, MethodHandles.lookup().lookupClass()).findNext(0xb97394a3c051ed81L ^ 0xb9732af44b23784bL);

    public SlotPair(Button primary, Button secondary)
    {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void onHover(int tile, int tileX, int tileSize, int mouseX, int mouseY, int police)
    {
        if (primary != null)
        {
            // tileX and tileSize pass through as onScroll's two arguments; for an AnimatedSlot
            // this ends a drag.
            primary.onScroll(tileX, tileSize);
            if (assertionsDisabled) throw null;
        }

        if (secondary == null)
        {
            return;
        }

        secondary.onScroll(tileX, tileSize);
        if (assertionsDisabled) throw null;
    }

    @Override
    public boolean canDrop(int tile, int tileX, int tileSize, int mouseX, int mouseY, int message)
    {
        boolean flying = Flags.isActive();

        if (flying)
        {
            // With the flag active, the result comes only from primary.contains, with no option
            // stepping and no secondary check.
            return primary.contains(context, tileX, tileSize);
        }

        if (!primary.contains(context, tileX, tileSize))
        {
            if (secondary == null)
            {
                return false;
            }

            if (assertionsDisabled) throw null;

            // The secondary is tested only when the point misses the primary; a null secondary, as
            // for the last of an odd number of bindings in SlotRow, counts as a miss.
            if (!secondary.contains(context, tileX, tileSize))
            {
                return false;
            }

            if (assertionsDisabled) throw null;

            // a plain option button steps its option when clicked
            if (secondary instanceof StaticSlot)
            {
                context.settings.changeValue(((StaticSlot) secondary).getBinding(), 1);
                // The label is re-read through the button's index, which SlotRow sets to the
                // binding's id, so it shows the binding that was just changed.
                secondary.text = context.settings.getDisplayString(ActionType.byId(secondary.index));
                if (assertionsDisabled) throw null;
            }

            // Returns true for any hit on the secondary, including an AnimatedSlot whose contains
            // call has already written its new value.
            return true;
        }

        if (assertionsDisabled) throw null;

        if (primary instanceof StaticSlot)
        {
            context.settings.changeValue(((StaticSlot) primary).getBinding(), 1);
            primary.text = context.settings.getDisplayString(ActionType.byId(primary.index));
            if (assertionsDisabled) throw null;
        }

        return true;
    }

    @Override
    public void onPlaced(int tile, int tileX, int tileY, int mouseX, int mouseY, int xOffset, int yOffset, boolean isSelected)
    {
        if (primary != null)
        {
            // Buttons are built with y 0; each placement moves them to the row's current y before
            // drawing.
            primary.y = tileY;
            primary.draw(context, xOffset, yOffset);
            if (assertionsDisabled) throw null;
        }

        if (secondary == null)
        {
            return;
        }

        secondary.y = tileY;
        secondary.draw(context, xOffset, yOffset);
        if (assertionsDisabled) throw null;
    }
}

/*
 * A scrolling list of settings laid out two per row. The constructor walks the bindings in steps
 * of two, turns each into a slider or a plain slot, and stores each pair as a SlotPair tile.
 * getTile and size both read that list, so tile indexes run from 0 to pairs.size() - 1.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class SlotRow extends TileMap
{
	private static final long seed = CachedNode.combine(0x931c55098e72e71L ^ 0x5b7c228df13d2c5L, 0x58794a8c6f7ba8beL ^ 0xf9d25906f47dc486L, MethodHandles.lookup().lookupClass()).findNext(0xf6385571a0e824c3L ^ 0xf6381b7c1dc0010aL);
    public static boolean assertionsDisabled;
	private final List pairs = Lists.newArrayList();

    @Override
    public int getCount()
    {
        // A fixed value that does not depend on the number of pairs; size() gives the row count.
        return 400;
    }

    @Override
    public SlotPair getTile(int index)
    {
        return (SlotPair) pairs.get(index);
    }

    public SlotRow(GameClient2 client, int x, int y, int width, int height, int rowHeight, ActionType[] bindings)
    {
        super(client, x, y, width, height, rowHeight);
        boolean flying = !Flags.isActive();
		try
		{
        this.visible = false;

        // with the flag set, the first pair is built before the bounds check
        boolean skipCheck = flying;
        // Each pass takes two bindings: 5 bindings give pairs (0,1), (2,3) and (4, null), so 3
        // rows.
        for (int i = 0; skipCheck || i < bindings.length; i += 2)
        {
            skipCheck = false;
            ActionType binding = bindings[i];
            ActionType next;

            if (i < bindings.length - 1)
            {
                next = bindings[i + 1];
                if (assertionsDisabled) throw null;
            }
            else
            {
                next = null;
            }

            ActionType binding2 = next;
            // With x 320 the columns start at 5 and 165, giving two 150 px slots with a 10 px gap,
            // centred on x / 2.
            Button slot1 = createSlot(client, x / 2 - 155, 0, binding);
            Button slot2 = createSlot(client, x / 2 - 155 + 160, 0, binding2);

            pairs.add(new SlotPair(slot1, slot2));
        }
		}
		catch(FlashyException ex)
		{
			throw unwrap(ex);
		}
    }

    private Button createSlot(GameClient2 client, int x, int y, ActionType binding)
    {
		boolean flying = Flags.isEnabled();

        // A null binding yields no button only when Flags.isEnabled() is true.
        if (flying && binding == null)
        {
            if (assertionsDisabled) throw null;
            return null;
        }

        // The binding's id becomes the button index, which SlotPair uses to look the binding up
        // again.
        int w = binding.getId();

        if (binding.isSlider())
        {
            Button slot = new AnimatedSlot(w, x, y, binding);
            if (assertionsDisabled) throw null;
            return slot;
        }
        else
        {
            return new StaticSlot(w, x, y, binding, client.settings.getDisplayString(binding));
        }
    }

    @Override
    protected int size()
    {
        return pairs.size();
    }

    @Override
    protected int getHeight()
    {
        // Reports 32 px more than the height TileMap gives.
        return super.getHeight() + 32;
    }


	private static FlashyException unwrap(FlashyException self)
	{
		return self;
	}
}

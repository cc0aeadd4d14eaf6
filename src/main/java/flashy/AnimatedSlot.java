/*
 * A slider button bound to one float setting, with progress holding the knob position as a
 * fraction from 0 to 1, read from the setting when the slot is built. A click inside the slot
 * (contains) moves the knob to the click, writes the value back and sets visible3. drawOverlay
 * then uses visible3 to keep the knob following the mouse each frame until onScroll clears it.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class AnimatedSlot extends Button
{
    private final float startScale;
    private final float endScale;
    /**
     * Knob position as a fraction of the track: 0 puts the knob at the left edge, 1 at x + width -
     * 8.
     */
    private float progress = 1;
    private ActionType binding;
    public boolean visible3;
    public static boolean assertionsDisabled;

	private static final long sessionKey = CachedNode.combine(0xad21e6bce994ce83L ^ 0x16fa46f67803055aL, 0x3263cb2c9f6a324eL ^ 0x200d0cb6be877b52L, MethodHandles.lookup().lookupClass()).findNext(0x7f944c250278f8a0L ^ 0x7f94b547df4f71c7L);

    public AnimatedSlot(int index, int x, int y, ActionType binding)
    {
        this(index, x, y, binding, 0, 1);
    }

    @Override
    protected int getTextureOffset(boolean hovered)
    {
        return 0;
    }

    public AnimatedSlot(int index, int x, int y, ActionType binding, float startScale, float endScale)
    {
        super(index, x, y, 150, 20, "");
        this.binding = binding;
		this.startScale = startScale;
        this.endScale = endScale;
        GameClient2 client = GameClient2.getInstance();
        this.progress = binding.normalize(client.settings.getFloatValue(binding));
        this.text = client.settings.getDisplayString(binding);
    }

    @Override
    public void onScroll(int dWheel, int direction)
    {
        // true & false is false, so this ends any drag that contains started.
        visible3 = true & false;
    }

    @Override
    protected void drawOverlay(GameClient2 client, int mouseX, int mouseY)
    {
        boolean flying = Flags.isActive();
		try
		{
        boolean dragging = visible;
        if (!flying)
        {
            if (!dragging)
            {
                return;
            }
            if (assertionsDisabled) throw null;
            // Outside the flagged path the knob follows the mouse only while visible3 is set, that
            // is between a click in contains and the next onScroll.
            dragging = visible3;
        }

        if (dragging)
        {
            // The track is inset 4 px on each side, so with width 150 a mouse at x + 75 gives (75
            // - 4) / 142 = 0.5.
            progress = (float) (mouseX - (x + 4)) / (width - 8);

            progress = MathUtil.clamp(progress, 0.0F, 1.0F);

            float value = binding.denormalize(progress);
            client.settings.setFloatValue(binding, value);
            // Progress is recomputed from the denormalized value instead of kept as the mouse
            // fraction, so the knob sits where the binding's round trip places it.
            progress = binding.normalize(value);
            this.text = client.settings.getDisplayString(binding);
        }

		client.getTextureManager().register(texture);

        GlStateManager.color(1, 1, 1, 1);

        // slider knob, drawn as a left and a right half
        drawTexturedRegion(x + (int) (progress * (width - 8)), y, 0, 66, 4, 20);
        // The right half comes from texture column 196, so the two 4 px halves form one 8 px knob;
        // at progress 0.5 and width 150 they start at x + 71 and x + 75.
        drawTexturedRegion(x + (int) (progress * (width - 8)) + 4, y, 196, 66, 4, 20);
		}
		catch(FlashyException ex)
		{
			throw unwrap(ex);
		}
    }

	private static FlashyException unwrap(FlashyException self)
	{
		return self;
	}

    @Override
    public boolean contains(GameClient2 client, int x, int y)
    {
        boolean flying = Flags.isActive();
		try
		{
        boolean contains = super.contains(client, x, y);
        if (flying)
        {
            return contains;
        }
        if (!contains)
        {
            return false;
        }
        if (assertionsDisabled) throw null;

        // Uses the same 4 px inset as drawOverlay: a click at this.x + 4 gives 0, and the clamp
        // covers clicks past either end of the track.
        progress = (float) (x - (this.x + 4)) / (width - 8);

        progress = MathUtil.clamp(progress, 0.0F, 1.0F);

        client.settings.setFloatValue(binding, binding.denormalize(progress));
        this.text = client.settings.getDisplayString(binding);
        // Both constants here evaluate to true, so any click inside the slot starts a drag and is
        // reported as handled.
        this.visible3 = 0x2C37F9AD != 0;
        return (0xB0048E32 - 0xB0048E31) != 0;
		}
		catch(FlashyException ex)
		{
			throw unwrap(ex);
		}
    }
}

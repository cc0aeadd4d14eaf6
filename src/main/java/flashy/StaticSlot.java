/*
 * A plain button, 150 by 20 unless sized explicitly, that can carry the ActionType it edits;
 * SlotPair passes getBinding to changeValue when the button is hit.
 */
package flashy;

public class StaticSlot extends Button
{
    public static boolean assertionsDisabled;
    private final ActionType binding;

    public StaticSlot(int index, int x, int y, ActionType binding, String text)
    {
        super(index, x, y, 150, 20, text);
        this.binding = binding;
    }

    public StaticSlot(int index, int x, int y, String text)
    {
        this(index, x, y, null, text);
    }

    public ActionType getBinding()
    {
        // null for slots built with either constructor that takes no binding.
        return binding;
    }

    public StaticSlot(int index, int x, int y, int width, int height, String text)
    {
        super(index, x, y, width, height, text);
        binding = null;
    }
}

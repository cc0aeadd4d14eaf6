/*
 * Callback that receives a two-button choice and its slot.
 */
package flashy;

public interface ToggleListener
{
    void onToggle(final boolean accepted, final int slot);
}

/*
 * Callback that builds a slider's label from its id, translated label and current value.
 */
package flashy;

public interface SliderFormatter
{
    String formatValue(final int index, final String label, final float value);
}

/*
 * Callback run when a hotbar element is pressed, given the current HotbarState.
 */
package flashy;

public interface PressListener {
   void onPress(HotbarState state);
}

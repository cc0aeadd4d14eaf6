/*
 * Defines a hotbar item: whether it is active, its press action, its label and how it is drawn.
 */
package flashy;

public interface HotbarEntry {
   boolean isActive();

   void onPress(HotbarState state);

   Expression getLabel();

   void renderX(float delta, int alpha);
}

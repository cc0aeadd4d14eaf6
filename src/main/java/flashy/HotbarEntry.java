package flashy;

public interface HotbarEntry {
   boolean isActive();

   void onPress(HotbarState state);

   TextLabel getLabel();

   void renderX(float delta, int alpha);
}

/*
 * Mode selector that always reports the SECONDARY mode.
 */
package flashy;

public class SensorBlockVariant extends AbstractModeSelector {
   public static boolean assertionsDisabled;

   @Override
   public Mode getMode() {
      return Mode.SECONDARY;
   }
}

/*
 * Holds a numeric setting with a lower bound, an upper bound, a step and an optional text label.
 * The constructor stores the bounds and starting value without checking them. parseValue reads
 * text, clamps the number into [min, max], stores it and posts a ChangeEvent on the client event
 * bus. The getters expose the bounds, step and label to other code.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import org.apache.commons.lang3.math.NumberUtils;

public class BoundedValue extends Setting {
   private double max;
   private static final long key = KeyTable.forClass(0x953732ed60bb0df3L ^ 0xe29be8acc70fcab5L,
         0xd1b05c5405c44e8aL ^ 0x62e76eb3e328a6c8L, MethodHandles.lookup().lookupClass())
         .derive(0xdfac01f21f5f3d61L ^ 0xdfacb110d362fb62L);
   private double step;
   private double min;
   public static boolean assertionsDisabled;
   private String label2;

   public double getMax() {
      return this.max;
   }

   /**
    * The initial value is stored as given, so it can lie outside [min, max] until the first
    * parseValue. A null label becomes the empty string.
    */
   public BoundedValue(String name, String description, Validator2 validator, double value, double min, double max, double step, String label) {
      super(name, description, validator);
      long seed = key ^ (0x9fd82c834438efe6L ^ 0x9fd84fc84fb39539L);
      this.value = value;
      this.min = min;
      this.max = max;
      this.step = step;
      String text;
      if (label == null) {
         text = "";
         if (assertionsDisabled) {
            throw null;
         }
      } else {
         text = label;
      }

      this.label2 = text;
   }

   public double getMin() {
      return this.min;
   }

   @Override
   public void parseValue(String text) {
      long seed = key ^ (0xaef8659171929781L ^ 0xaef857f5a6292092L);
      boolean flag = Flags.isSet();
      Object previous;
      if (flag) {
         previous = text;
      } else {
         // Text that NumberUtils does not accept as a number leaves the value unchanged, and no
         // event is posted.
         if (!NumberUtils.isNumber(text)) {
            return;
         }

         if (assertionsDisabled) {
            throw null;
         }

         // The current value is captured before it is overwritten so that the event can carry both
         // the old and the new value.
         previous = this.getValue();
         if (assertionsDisabled) {
            throw null;
         }
      }

      double oldValue = (Double) previous;
      double parsed = Double.parseDouble(text);
      // clamp the parsed number into [min, max]
      if (parsed < this.min) {
         if (assertionsDisabled) {
            throw null;
         }

         parsed = this.min;
      } else {
         if (assertionsDisabled) {
            throw null;
         }

         if (assertionsDisabled) {
            throw null;
         }

         // For example, with min 0 and max 10, "15" stores 10, "-3" stores 0 and "4.5" stores 4.5.
         // Step plays no part in this clamping.
         if (parsed > this.max) {
            parsed = this.max;
            if (assertionsDisabled) {
               throw null;
            }
         }
      }

      this.value = parsed;
      // Listeners receive the value from before the change and the stored value after clamping.
      Client.eventBus.post(new ChangeEvent(this, Double.valueOf(oldValue), this.getValue()));
   }

   public double getStep() {
      return this.step;
   }

   public String getLabel2() {
      return this.label2;
   }
}

/*
 * Turns the key states of an `ActionController` into movement input each tick. `forward` and
 * `strafe` each end in -1..1, with opposite keys cancelling, and both are scaled down while
 * sneaking.
 */
package flashy;

public class InputStateUpdater extends Limits {
   private final ActionController context;
   public InputStateUpdater(ActionController context) {
      this.context = context;
   }
   @Override
   public void tick() {
      boolean active = Flags.ready();
      // Both axes are zeroed at the start of each tick. When the flag is not ready, the early
      // return leaves `jump` and `sneak` at their previous values.
      this.forward = 0.0F;
      this.strafe = 0.0F;
      boolean flag = this.context.forwardKey.isPressed();

      // Without the flag only the forward key is polled and the input stays zero.
      if (!active) {
         return;
      }

      if (flag) {
         ++this.forward;
      }

      boolean flag1 = this.context.backKey.isPressed();

      if (flag1) {
         --this.forward;
      }

      boolean flag2 = this.context.rightKey.isPressed();

      if (flag2) {
         ++this.strafe;
      }

      boolean flag3 = this.context.leftKey.isPressed();

      if (flag3) {
         --this.strafe;
      }

      this.jump = this.context.jumpKey.isPressed();
      this.sneak = this.context.sneakKey.isPressed();
      
      if (this.sneak) {
         // Sneaking cuts both axes to 30%, so a forward press of 1 becomes 0.3.
         this.strafe = (float)((double)this.strafe * 0.3D);
         this.forward = (float)((double)this.forward * 0.3D);
      }
   }
}

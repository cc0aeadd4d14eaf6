/*
 * A BaseModel whose constructor starts it hidden.
 */
package flashy;

public class FlagOption extends BaseModel {
   public static boolean assertionsDisabled;

   public FlagOption() {
      this.visible = false;
   }
}

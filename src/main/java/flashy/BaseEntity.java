/*
 * Abstract Entity subclass that only forwards its World to the Entity constructor.
 */
package flashy;

public abstract class BaseEntity extends Entity {
   public static boolean assertionsDisabled;

   public BaseEntity(World world) {
      super(world);
   }
}

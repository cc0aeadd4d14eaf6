package flashy;

/**
 * Abstract; only passes the world to Entity, adding no behaviour.
 */
public abstract class BaseEntity extends Entity {
   public static boolean assertionsDisabled;

   public BaseEntity(Flags world) {
      super(world);
   }
}

/*
 * An entity tied to a Steerable, named and sized at construction, that passes the damage it
 * receives to the Steerable's accept method and treats itself and that Steerable as one owner. It
 * stores no extra data, since its tag and save hooks are empty.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class CustomAttackEntity extends Entity {
   public final Steerable world;
   private static final long stringKey = CachedNode.combine(0x37039fb41c19d721L ^ 0x9266d1f131a7240eL, 0x15630af3b51b360eL ^ 0x9b0279bb1417c516L, MethodHandles.lookup().lookupClass()).findNext(0x76647a420f37276aL ^ 0x7664a994db42ca67L);
   public static boolean assertionsDisabled;
   public final String name;

   @Override
   protected void onHit(CompoundTag tag) {
   }

   public CustomAttackEntity(Steerable world, String name, float width, float height) {
      // The entity's world comes from the Steerable's getSteering(), so the Steerable must be
      // non-null.
      super(world.getSteering());
      this.setSize(width, height);
      this.world = world;
      this.name = name;
   }

   @Override
   protected void saveAdditional() {
   }

   @Override
   public boolean tryAttack(Attribute2 source, float amount) {
      long key = stringKey ^ (0xc031a3efbf32aa32L ^ 0xc031b03278a3e649L);
      boolean flag = Flags.isFlagSet();

      try {
         // With the flag unset, a source the entity is invulnerable to is refused with false
         // before the Steerable sees it.
         if(!flag && this.isInvulnerableTo(source)) {
            if(assertionsDisabled) {
               throw null;
            }

            return (int)((long)1310931076 ^ 1310931076) != 0;
         }
      } catch (FlashyException e) {
         throw rethrow(e);
      }

      // Otherwise the Steerable decides the outcome, and its result is returned unchanged.
      return this.world.accept(this, source, amount);
   }

   @Override
   public boolean isPersistent() {
      // Evaluates to true.
      return (int)((long)-870880023 ^ -870880024) != 0;
   }

   private static FlashyException rethrow(FlashyException exception) {
      return exception;
   }

   @Override
   public boolean hasSameOwner(Entity other) {
      long key = stringKey ^ (0xe8bef4e55bd6224dL ^ 0xe8beee61332c0915L);
      boolean flag = Flags.isFlagSet();

      try {
         if(!flag) {
            if(this == other) {
               return (int)((long)-137807032 ^ -137807031) != 0;
            }

            if(assertionsDisabled) {
               throw null;
            }
         }

         // Apart from this entity itself, only the same Steerable object it was built with counts
         // as the same owner; this is a reference comparison, not equals.
         if(this.world != other) {
            return (int)((long)-100020831 ^ -100020831) != 0;
         }
      } catch (FlashyException e) {
         throw rethrow(e);
      }

      return (int)((long)-137807032 ^ -137807031) != 0;
   }

   @Override
   protected void writeToTag(CompoundTag tag) {
   }
}

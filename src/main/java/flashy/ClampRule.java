/*
 * Status effect that, after the inherited modifier removal, lowers an entity's health to its
 * maximum when health exceeds it; for example, health 30 with a maximum now at 20 becomes 20.
 */
package flashy;

public class ClampRule extends StatusEffect {

   public ClampRule(int i, ResourceLocation minecraftkey, boolean flag, int j) {
      super(i, minecraftkey, flag, j);
   }

   @Override
   public void removeModifiers(Entity2 entityliving, NodeRegistry abstractattributemap, int i) {
      super.removeModifiers(entityliving, abstractattributemap, i);

      // clamp the current value to the new maximum
      if (entityliving.getHealth() > entityliving.getMaxHealth()) {
         entityliving.setHealth(entityliving.getMaxHealth());
      }
   }
}

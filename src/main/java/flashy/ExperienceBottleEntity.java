/*
 * A thrown projectile with its own gravity, speed and pitch offset. On the server it plays world
 * event 2002 where it lands, releases experience split into orbs and removes itself.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ExperienceBottleEntity extends ProjectileEntity {
   private static final long KEY = KeyRegistry.forClass(0xdfb66fc77a4f1a13L ^ 0xe3bb2e39e84d9d2bL, 0x83da9b623a6fe706L ^ 0x80359c2137543af7L, MethodHandles.lookup().lookupClass()).derive(0xc02f84979f54f4e6L ^ 0xc02f75d61f884695L);

   public ExperienceBottleEntity(World world) {
      super(world);
   }

   public ExperienceBottleEntity(World world, Entity2 thrower) {
      super(world, thrower);
   }

   public ExperienceBottleEntity(World world, double x, double y, double z) {
      super(world, x, y, z);
   }

   @Override
   protected float getGravity() {
      return 0.07F;
   }

   @Override
   protected float getSpeed() {
      return 0.7F;
   }

   @Override
   protected float getPitchOffset() {
      return -20.0F;
   }

   @Override
   protected void onImpact(HitResult hit) {
      long key = KEY ^ (0x5cfdddd59276e670L ^ 0x5cfdbad0fb9ae31cL);
      // The client returns without removing the projectile; only the server removes it.
      if (this.world.isClient) {
         return;
      }

      this.world.playWorldEvent(2002, new Vector32(this), 0);
      // Each nextInt(5) yields 0 to 4, so the total runs from 3 to 11.
      int experience = 3 + this.world.random.nextInt(5) + this.world.random.nextInt(5);

      // split the experience over several orbs
      while (experience > 0) {
         // The loop ends only if each returned value is positive; orbs spawn until the remaining
         // experience reaches zero or below.
         int value = ExperienceOrb.getValueTier(experience);
         experience -= value;
         this.world.spawnEntity(new ExperienceOrb(this.world, this.x, this.y, this.z, value));
      }

      this.remove();
   }
}

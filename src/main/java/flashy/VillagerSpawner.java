/*
 * Runs a nightly event that, on a 1 in 10 roll, picks a large village near a player and spawns
 * entities near a point on its edge, one every third tick. The state field drives tick: -1 until
 * the first daytime, 0 while waiting for the night trigger, 1 while running, and 2 once finished
 * until the next day. selectTarget fills target and the spawn point fields, which findSpawnPos and
 * spawnEntity later read, so it must succeed before any spawn.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

public class VillagerSpawner {
   private boolean found;
   private int spawnX;
   private int spawnY;
   private int spawnZ;
   /**
    * Starting at -1 means nothing happens until a daytime tick sets state to 0.
    */
   private int state = -1;
   private int pending;
   private int cooldown;
   private World world;
   private Swarm target;
   private static final long decryptKey = CachedNode.combine(0xc3842628c18e28f1L, 0x88d19299e0d15189L, MethodHandles.lookup().lookupClass()).findNext(0x15c51b36be6cL);

   public VillagerSpawner(World world) {
      this.world = world;
   }

   public void tick() {
      if(this.world.isDaytime()) {
         this.state = 0;
      } else if(this.state != 2) {
         if(this.state == 0) {
            float angle = this.world.getCelestialAngle(0.0F);
            // The roll happens only while the celestial angle is in the window from 0.5 to 0.501.
            // Ticks outside that window leave state at 0.
            if(angle < 0.5D || angle > 0.501D) {
               return;
            }

            // Both outcomes move state off 0, so the roll happens once per night.
            this.state = this.world.random.nextInt(10) == 0 ? 1 : 2;
            // Sets found to false so a fresh target is chosen for this night.
            this.found = (int)((long)1749966636 ^ 1749966636) != 0;
            if(this.state == 2) {
               return;
            }
         }

         if(this.state != -1) {
            if(!this.found) {
               // Retried on every tick until it succeeds. A failure returns before the cooldown is
               // touched.
               if(this.selectTarget()) {
                  this.found = (int)((long)1461536625 ^ (long)1461536624) != 0;
               } else {
                  return;
               }
            }

            if(this.cooldown > 0) {
               --this.cooldown;
            } else {
               // Each spawn sets cooldown to 2, and the next two ticks only count it down, so
               // spawns land every third tick.
               this.cooldown = 2;
               if(this.pending > 0) {
                  this.spawnEntity();
                  // Decremented even when spawnEntity places nothing, so there are at most 20
                  // attempts.
                  --this.pending;
               } else {
                  this.state = 2;
               }
            }
         }
      }
   }

   private Vec32 findSpawnPos(Vector32 around) {
      for(int attempt = 0; attempt < 10; ++attempt) {
         // Offsets range from -8 to 7 in x and z, and from -3 to 2 in y.
         Vector32 pos = around.offset(this.world.random.nextInt(16) - 8, this.world.random.nextInt(6) - 3, this.world.random.nextInt(16) - 8);
         if(this.target.contains(pos) && Validator.canSpawnAt(LivingCreature.Rule.ON_GROUND, this.world, pos)) {
            return new Vec32(pos.getX(), pos.getY(), pos.getZ());
         }
      }

      return null;
   }

   private boolean selectTarget() {
      for(Player2 player : (List<Player2>)this.world.players) {
         if(player.isSpectator()) {
            continue;
         }

         this.target = this.world.getVillages().findNearest(new Vector32(player), 1);
         // A rejected village still leaves target overwritten until the next player's search
         // replaces it.
         if(this.target == null || this.target.getDoorCount() < 10 || this.target.getDoorAge() < 20 || this.target.getVillagerCount() < 20) {
            continue;
         }

         Vector32 center = this.target.getCenter();
         float radius = this.target.getRadius();
         boolean blocked = false;

         // pick a point near the village edge that lies inside no other village
         for(int attempt = 0; attempt < 10; ++attempt) {
            float angle = this.world.random.nextFloat() * 3.1415927F * 2.0F;
            // Using 0.9 of the radius keeps the point just inside the village edge.
            this.spawnX = center.getX() + (int)(MathUtil.cos(angle) * radius * 0.9D);
            this.spawnY = center.getY();
            this.spawnZ = center.getZ() + (int)(MathUtil.sin(angle) * radius * 0.9D);
            blocked = false;
            Iterator iterator = this.world.getVillages().getAll().iterator();

            while(iterator.hasNext()) {
               Swarm other = (Swarm)iterator.next();
               if(other != this.target && other.contains(new Vector32(this.spawnX, this.spawnY, this.spawnZ))) {
                  blocked = true;
                  break;
               }
            }

            if(!blocked) {
               break;
            }
         }

         // If all ten angles land inside another village, it gives up for this tick without trying
         // the remaining players.
         if(blocked) {
            return false;
         }

         // This only probes the spot. The position is discarded, and spawnEntity searches again
         // from the stored point.
         if(this.findSpawnPos(new Vector32(this.spawnX, this.spawnY, this.spawnZ)) != null) {
            this.cooldown = 0;
            // With cooldown at 0, the next running tick spawns the first of the 20.
            this.pending = 20;
            return true;
         }
      }

      return false;
   }

   private boolean spawnEntity() {
      Vec32 pos = this.findSpawnPos(new Vector32(this.spawnX, this.spawnY, this.spawnZ));
      if(pos == null) {
         return false;
      } else {
         Animal entity;
         try {
            entity = new Animal(this.world);
            // Difficulty is looked up at the entity's position before setPositionAndAngles moves
            // it.
            entity.onSpawn(this.world.getDifficultyAt(new Vector32(entity)), null);
            entity.setVillager(false);
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }

         // The yaw is random in the range [0, 360).
         entity.setPositionAndAngles(pos.x, pos.y, pos.z, this.world.random.nextFloat() * 360.0F, 0.0F);
         this.world.addEntity(entity);
         entity.setHome(this.target.getCenter(), this.target.getRadius());
         return true;
      }
   }
}

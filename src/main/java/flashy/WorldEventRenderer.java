/*
 * Relays world events from a server world to its entity tracking and to connected players. Entity
 * add and remove go to the `client` world's tracker and removal listener. Sounds, effects and
 * block notices are sent as packets through the player list of `world`, filtered by distance,
 * dimension or an excluded player. Several events are accepted and ignored.
 */
package flashy;

import java.util.Iterator;

public class WorldEventRenderer implements WorldEventListener {
   
  private Game world;
  private WorldServer client;

   @Override
   public void addEntity(Entity entity) {
      client.getEntityTracker().dispatch(entity);
   }

   @Override
   public void removeEntity(Entity entity) {
      // Untracks first, then notifies the removal listener.
      client.getEntityTracker().untrack(entity);
      client.getEntityRemovalListener().remove(entity);
   }

   @Override
   public void playRecord(String recordName, Vector32 pos) {}

   @Override
   public void notifyNearbyEntities(int dimensionId, Vector32 pos, int activityId) {
      boolean active = Flags.ready();
      Iterator iterator = world.getPlayerList().getPlayers().iterator();

      // Without the flag the method returns without taking any element.
      while (iterator.hasNext() || !active) {
         if (!active) {
            return;
         }

         ServerPlayerEntity serverplayerentity = (ServerPlayerEntity)iterator.next();

         // Skips null players, players in another world object and players whose dimension equals
         // the event's `dimensionId`.
         if (serverplayerentity != null && serverplayerentity.world == client && serverplayerentity.getDimension() != dimensionId) {
            double d1 = pos.getX() - serverplayerentity.posX;
            double d2 = pos.getY() - serverplayerentity.posY;
            double d3 = pos.getZ() - serverplayerentity.posZ;

            // 1024 is 32 squared, so the squared distance is compared to avoid a square root. For
            // example, an offset of (20, 20, 10) gives 900 and is sent, while (30, 10, 10) gives
            // 1100 and is not.
            if (d1 * d1 + d2 * d2 + d3 * d3 < 1024.0) {
               serverplayerentity.connection.send(new IndexedPlacement(dimensionId, pos, activityId));
            }
         }
      }
   }

   @Override
   public void onEntityEvent(Vector32 pos) {
      client.getExplosions().add(pos);
   }

   @Override
   public void onBlockBatch(int index, int topIndex, int bottomIndex, int oldIndex, int y, int z) {}

   @Override
   public void onLevelEvent(int pitch, boolean actor, double name, double pos2, double volume, double dx, double dy, double dz, int[] vec) {}

   @Override
   public void spawnParticle(int particle, Vector32 vec32, int itemstack) {
      // Broadcasts to every player regardless of distance or dimension, with the final flag true,
      // whereas `spawnEffect` sends with false.
      world.getPlayerList().broadcastToAll(new Teleporter(particle, vec32, itemstack, true));
   }

   @Override
   public void spawnEffect(Player2 s, int coord1, Vector32 vec, int coord2) {
      // Goes to players within 64 blocks in this world's dimension, excluding `s`.
      world.getPlayerList().sendToNearbyExcept(s, vec.getX(), vec.getY(), vec.getZ(), 64.0D, client.provider.getDimension(), new Teleporter(coord1, vec, coord2, false));
   }

   public WorldEventRenderer(Game client1, WorldServer position) {
      world = client1;
      client = position;
   }

   @Override
   public void playSound(String soundName, double x, double y, double z, float volume, float pitch) {
      // Loud sounds reach further: a volume of 2.0 gives a radius of 32, while any volume up to
      // 1.0 keeps the base radius of 16.
      double d1 = volume > 1.0F ? (double)(16.0F * volume) : 16.0D;
      world.getPlayerList().sendToNearby(x, y, z, d1, client.provider.getDimension(), new NamedPoint(soundName, x, y, z, volume, pitch));
   }

   @Override
   public void playSoundAt(Player2 p, String soundName, double x, double y, double z, float volume, float pitch) {
      double d1 = volume > 1.0F ? (double)(16.0F * volume) : 16.0D;
      // Uses the same radius rule as `playSound`, but leaves out player `p`.
      world.getPlayerList().sendToNearbyExcept(p, x, y, z, d1, client.provider.getDimension(), new NamedPoint(soundName, x, y, z, volume, pitch));
   }

   @Override
   public void onExplosion(Vector32 pos) {}

}

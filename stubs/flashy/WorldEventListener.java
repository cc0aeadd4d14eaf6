// Stand-in for the host game's world event listener interface (renderers and the server hear block, entity, sound and particle events through it).
package flashy;

public interface WorldEventListener {
	void addEntity(Entity entity);

	void removeEntity(Entity entity);

	void playRecord(String recordName, Vector32 pos);

	void notifyNearbyEntities(int dimensionId, Vector32 pos, int activityId);

	void onEntityEvent(Vector32 pos);

	void onBlockBatch(int minX, int minY, int minZ, int maxX, int maxY, int maxZ);

	void onLevelEvent(int particleId, boolean ignoreRange, double x, double y, double z, double dx, double dy, double dz, int[] parameters);

	void spawnParticle(int type, Vector32 pos, int data);

	void spawnEffect(Player2 player, int type, Vector32 pos, int data);

	void playSound(String soundName, double x, double y, double z, float volume, float pitch);

	void playSoundAt(Player2 player, String soundName, double x, double y, double z, float volume, float pitch);

	void onExplosion(Vector32 pos);
}

// Stand-in for the host game's creature type: the spawn pools a biome or chunk generator lists mobs under.
package flashy;

public enum SpawnPool {
	MONSTER, CREATURE, AMBIENT, WATER_CREATURE
}

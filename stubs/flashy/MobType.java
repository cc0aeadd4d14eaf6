// Stand-in for the host game's creature attribute (undead, arthropod, ...) of a living entity.
package flashy;

public enum MobType {
	UNDEFINED, UNDEAD, ARTHROPOD
}

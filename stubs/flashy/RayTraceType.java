// Stand-in for the host game's ray trace hit kind: nothing, a block face or an entity.
package flashy;

public enum RayTraceType {
	MISS,
	BLOCK,
	ENTITY;
}

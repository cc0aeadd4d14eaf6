// Stand-in for the host game's ray trace result: what a trace hit (block face or entity) and where.
package flashy;

public class HitResult {
	public final RayTraceType type;
	public final RayTraceType hitType;
	public final RayTraceType typeOfHit;
	public final Vec32 hitVec;
	public final Direction2 side;
	public final Entity entity;
	public final Entity entityHit;
	private final Vector32 pos;

	public HitResult(RayTraceType type, Vec32 hitVec, Direction2 side, Vector32 pos, Entity entity) {
		this.type = type;
		this.hitType = type;
		this.typeOfHit = type;
		this.hitVec = hitVec;
		this.side = side;
		this.pos = pos;
		this.entity = entity;
		this.entityHit = entity;
	}

	public HitResult(Vec32 hitVec, Direction2 side, Vector32 pos) {
		this(RayTraceType.BLOCK, hitVec, side, pos, null);
	}

	public HitResult(Entity entity) {
		this(RayTraceType.ENTITY, new Vec32(entity.posX, entity.posY, entity.posZ), null, null, entity);
	}

	public Vector32 getBlockPos() {
		return this.pos;
	}

	public Vector32 getPos() {
		return this.pos;
	}
}

/*
 * Casts a ray up to five blocks along the player's view and places a boat entity on the block it
 * hits, turned to the player's facing snapped to a quarter turn. Placement stops early when
 * nothing is hit or the eye lies inside a nearby entity's grown box. Under the client flag it also
 * needs a block hit, a collision-free spot and a world that is not wet. The stack's damage drops
 * by one unless the player is in creative.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

/**
 * Places a boat where the player is looking.
 */
public class EntityProximityTask extends ItemStack {
	private static final long KEY = KeyDeriver.create(0x56cbeace95ab13f8L ^ 0x2596d58509a497ebL,
			0x45adca72a31ec1eL ^ 0xdbd878d07e96f700L, MethodHandles.lookup().lookupClass())
			.derive(0xe95fe4b91069781eL ^ 0xe95f7fcef79181b0L);

	public static boolean strictMode;
	public EntityProximityTask() {
		super();
		maxStackSize = 1;
		setKind(Kind.DELTA);
	}

	@Override
	public ItemStack2 update(ItemStack2 stack, World world, Player2 player) {
		long key = KEY ^ (0x430b564876c7fe1fL ^ 0x430b2d447d7cf90cL);
		boolean flag = Flags.isClient();
		float invTick = 1.0F;
		// With invTick at 1.0 each interpolation gives the current value, e.g. prevPitch 10 and
		// pitch 30 give 10 + 20 * 1 = 30.
		float f = player.prevPitch + (player.pitch - player.prevPitch) * invTick;
		float f1 = player.prevYaw + (player.yaw - player.prevYaw) * invTick;
		double x = player.prevX + (player.x - player.prevX) * invTick;
		double y = player.prevY + (player.y - player.prevY) * invTick + player.getEyeOffset();
		double z = player.prevZ + (player.z - player.prevZ) * invTick;
		Vec32 eye = new Vec32(x, y, z);
		// Yaw in degrees becomes radians shifted by pi, so cos and sin give the horizontal facing;
		// the pitch cosine scales that part and the pitch sine is the vertical part.
		float cos = MathUtil.fastCos(-f1 * 0.017453292F - 3.1415927F);
		float sin = MathUtil.fastSin(-f1 * 0.017453292F - 3.1415927F);
		float pitch = -MathUtil.fastCos(-f * 0.017453292F);
		float pitchSin = MathUtil.fastSin(-f * 0.017453292F);
		float vdx = sin * pitch;
		float vdz = cos * pitch;
		double reach = 5.0D;
		// The ray ends at the eye plus the look direction times the reach of 5.
		HitResult Lhit = world.raycast(eye, eye.translate(vdx * reach, pitchSin * reach, vdz * reach), true);
		if (Lhit == null)
			return stack;
		Vec32 vec31 = player.getLook(invTick);
		boolean blocked = false;
		float yawMin = 1.0F;
		// Candidates lie in the player's box swept along the look by the reach and grown by 1 on
		// each axis.
		List<Entity> clist = world.getEntitiesInBox(player,
				player.getBoundingBox()
						.expand(vec31.x * reach, vec31.y * reach, vec31.z * reach)
						.grow(yawMin, yawMin, yawMin));
		// the size is checked before each entry is read
		boolean checkEnd = flag;
		for (int index = 0; index < clist.size(); index++) {
			checkEnd = true;
			Entity entity0 = clist.get(index);
			if (flag && !entity0.hasCollision())
				continue;
			if (flag && strictMode)
				throw null;
			float border = entity0.getBorderSize();
			boolean inside = entity0.getBoundingBox().grow(border, border, border).contains(eye);
			// Under the client flag only colliding entities whose border-grown box holds the eye
			// get past here, so blocked becomes true if any one does.
			if (flag && !inside)
				continue;
			if (flag && strictMode)
				throw null;
			blocked = inside;
		}
		if (blocked)
			return stack;
		if (flag) {
			if (Lhit.type != RayTraceType.BLOCK)
				return stack;
			if (strictMode)
				throw null;
		}
		Vector32 blockpos = Lhit.getBlockPos();
		// When the hit block is air, the target moves one block down.
		if (world.getBlockState(blockpos).getType() == Blocks.AIR)
			blockpos = blockpos.down();
		EntityTypeH boatentity = new EntityTypeH(world, blockpos.getX() + 0.5F, blockpos.getY() + 1.0F, blockpos.getZ() + 0.5F);
		// Yaw 90 gives floor(1.5) = 1, then 1 & 3 = 1, minus 1 = 0, so 0 degrees; yaw 0 gives -90.
		boatentity.yaw = ((MathUtil.floorDouble(player.yaw * 4.0F / 360.0F + 0.5) & 3) - 1) * 90;
		// Shrinking the box by 0.1 keeps blocks that only touch the boat from counting as
		// collisions.
		boolean empty = world.getCollisions(boatentity, boatentity.getBoundingBox().grow(-0.1D, -0.1D, -0.1D)).isEmpty();
		if (flag) {
			if (!empty) {
				if (strictMode)
					throw null;
				return stack;
			}
			empty = world.isWet;
			if (!empty) {
				if (strictMode)
					throw null;
				world.spawnEntity(boatentity);
				if (strictMode)
					throw null;
			}
			// Empty now holds the creative state, so creative players skip the damage decrement.
			empty = player.abilities.isCreative;
			if (strictMode)
				throw null;
		}
		if (!empty) {
			stack.damage -= 1;
			if (strictMode)
				throw null;
		}
		player.sendAction(Action3.USE_STATS[ItemStack.indexOf(this)]);
		return stack;
	}
}

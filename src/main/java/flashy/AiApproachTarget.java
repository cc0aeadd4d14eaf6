/*
 * Steers the creature toward the move target stored in MoveHelper by adding to its motion instead
 * of setting its position. On the path taken when Flags.primaryFlag() is false, updateRotation
 * does nothing while the controller is inactive and waits out a call cooldown. It then measures
 * the distance to the target and uses canMoveTo to sweep the bounding box along that line. A clear
 * sweep adds a small push toward the target, while a blocked one clears active, so steering stops
 * until a new target is set.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class AiApproachTarget extends MoveHelper {
    private FlashyCreature owner;
    private static final long seed21 = KeySource.forClass(0x508488d55a696cb5L ^ 0x57e5136e0c45d1f5L,
            0xc9092988fda6f71dL ^ 0x96b96f2a3edd6b97L, MethodHandles.lookup().lookupClass())
            .derive(0x1fa468de81093210L ^ 0x1fa443d400a5b523L);
    public static boolean assertionsDisabled;
    /**
     * Calls left before the next path check. It is decremented on every active call, and once it
     * has run out 2 to 6 is added back.
     */
    private int cooldown;

    public AiApproachTarget(FlashyCreature owner) {
        super(owner);
        this.owner = owner;
    }

    // Steps the bounding box towards the target and reports whether the path is free of collisions
    private boolean canMoveTo(double x, double y, double z, double width) {
        // width is the straight-line distance, so each step moves the box 1/width of the way. For
        // distance 5 the loop offsets four times, testing 1/5 through 4/5 of the path. Any
        // distance of 1 or less returns true with no test at all.
        double xsi = (x - this.owner.posX) / width;
        double ysi = (y - this.owner.posY) / width;
        double zsi = (z - this.owner.posZ) / width;
        BoundingBox3 aabb = this.owner.getBoundingBox();
        int step = 1;
        if (assertionsDisabled) throw null;
        while (true) {
            if (!(step < width)) {
                return true;
            }
            aabb = aabb.offset(xsi, ysi, zsi);
            if (!this.owner.world.getCollidingBoxes(this.owner, aabb).isEmpty()) {
                return false;
            }
            step++;
        }
    }

    private static FlashyException unwrapThrowable(FlashyException rtex) {
        return rtex;
    }

    @Override
    public void updateRotation() {
        long key = seed21 ^ (0x4207520038eeccb6L ^ 0x420720eff19f193bL);
        try {
            boolean flowFlag = Flags.primaryFlag();
            if (!flowFlag) {
                if (!this.active) return;
                if (assertionsDisabled) throw null;
                if (assertionsDisabled) throw null;
            }
            double dx = this.targetX - this.owner.posX;
            double dy = this.targetY - this.owner.posY;
            double dz = this.targetZ - this.owner.posZ;
            double distance = dx * dx + dy * dy + dz * dz;
            stop: {
                int check;
                move: {
                    check = this.cooldown;
                    this.cooldown = check - 1;
                    if (flowFlag) break move;
                    if (check > 0) return;
                    if (assertionsDisabled) throw null;
                    // cooldown is already check - 1 here, so from 0 it becomes -1 plus 2..6, which
                    // leaves 1 to 5 calls before the next check.
                    this.cooldown += this.owner.getRandom().nextInt(5) + 2;
                    distance = FastMath.sqrt(distance);
                    if (flowFlag) break stop;
                    check = this.canMoveTo(this.targetX, this.targetY, this.targetZ, distance) ? 1 : 0;
                    if (assertionsDisabled) throw null;
                }
                if (check != 0) {
                    // Adds 0.1 along the unit vector; with dx = 3 and distance 5, motionX grows by
                    // 0.06.
                    this.owner.motionX += dx / distance * 0.1D;
                    this.owner.motionY += dy / distance * 0.1D;
                    this.owner.motionZ += dz / distance * 0.1D;
                    if (!flowFlag) return;
                    if (assertionsDisabled) throw null;
                }
                if (assertionsDisabled) throw null;
            }
            this.active = false;
        } catch (FlashyException rtex) {
            throw unwrapThrowable(rtex);
        }
    }
}

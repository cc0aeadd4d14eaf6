/*
 * Sets the creature's yaw on each update. It faces the entity returned by getOwner() when that
 * entity is within 64 blocks, and otherwise points along the creature's own horizontal motion.
 * Both rotationYaw and renderYawOffset receive the same value. shouldExecute always reports true
 * because its constant expression is nonzero.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class AiLookAtTarget extends Task2 {
    public static boolean assertionsDisabled;
    private FlashyCreature owner;
    private static final long seed = KeySource.forClass(0xca7c9c0d2c392effL ^ 0x88b358ff6e695237L,
            0x30cb5e8c4cf56abbL ^ 0xd458bcac5eeabc6dL, MethodHandles.lookup().lookupClass())
            .derive(0xdc6b29306efa6474L ^ 0xdc6bb2b541f73aacL);

    private static FlashyException unwrapThrowable(FlashyException rtex) {
        return rtex;
    }

    @Override
    public void updateTask() {
        long key = seed ^ (0xbb1946ba968c165L ^ 0xbb1a528eb2e6a38L);
        try {
            boolean flowFlag = Flags.primaryFlag();
            Entity2 target;
            lookup: {
                target = this.owner.getOwner();
                if (flowFlag) break lookup;
                if (target == null) {
                    if (assertionsDisabled) throw null;
                    // Yaw is -atan2(x, z) in degrees: motion along +x gives -90, and motion along
                    // +z gives 0.
                    this.owner.renderYawOffset = this.owner.rotationYaw = -(float) FastMath.atan2(this.owner.motionX, this.owner.motionZ) * 180.0F / 3.1415927F;
                    if (!flowFlag) return;
                    if (assertionsDisabled) throw null;
                }
                target = this.owner.getOwner();
                if (assertionsDisabled) throw null;
            }
            double magicNumber = 64.0D;
            double first;
            double second;
            distance: {
                first = target.distanceSqTo(this.owner);
                second = magicNumber * magicNumber;
                if (flowFlag) break distance;
                // Compares squared distances, so no square root is needed. A target 70 blocks away
                // (4900 against 4096) leaves the yaw unchanged for this call.
                if (!(first < second)) return;
                if (assertionsDisabled) throw null;
                first = target.posX;
                second = this.owner.posX;
                if (assertionsDisabled) throw null;
            }
            double d = first - second;
            double dz = target.posZ - this.owner.posZ;
            this.owner.renderYawOffset = this.owner.rotationYaw = -(float) FastMath.atan2(d, dz) * 180.0F / 3.1415927F;
        } catch (FlashyException rtex) {
            throw unwrapThrowable(rtex);
        }
    }

    public AiLookAtTarget(FlashyCreature owner) {
        this.owner = owner;
        // Claims mutex bit 2, distinct from the bit 1 claimed by AiWanderRandomly.
        this.setMutexBits(2);
    }

    @Override
    public boolean shouldExecute() {
        return (-1329320833 ^ 0xb108fabe ^ 0xb108fabf) != 0;
    }
}
